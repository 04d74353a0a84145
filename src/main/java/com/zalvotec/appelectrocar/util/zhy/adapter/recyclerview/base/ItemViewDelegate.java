/*
 * Describes one row kind: its layout, which items it matches, and how it binds them.
 */
package com.zalvotec.appelectrocar.util.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();
    boolean isForViewType(T item, int position);
    void convert(ViewHolder holder, T item, int position);
}
