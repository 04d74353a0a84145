/*
 * Single callback delivering the OrderModel of a clicked list item.
 */
package cn.zalvotec.order.adapter;

import cn.zalvotec.order.data.remote.model.OrderModel;

public interface OnItemClickListener {
    void onItemClick(OrderModel orderModel);
}
