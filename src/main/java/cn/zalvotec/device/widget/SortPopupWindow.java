/*
 * Shows a drop-down of three sort choices (default, name, time) under an anchor view and reports
 * the chosen row to the caller's listener. initPopupWindow must run before show, because it
 * creates the PopupWindow, the list and the item strings that the adapter reads. The row last
 * clicked is kept in mPosition, and the adapter draws that row in the highlight color.
 */
package cn.zalvotec.device.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;

import java.util.ArrayList;
import java.util.List;

public class SortPopupWindow {

    private List<String> mPopupItemList;
    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    private Context mContext;

    public void initPopupWindow(Context context, AdapterView.OnItemClickListener onItemClickListener){
        mContext = context;
        mPopupWindowListView = new ListView(context);
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(context.getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);
        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(context.getResources().getString(R.string.default_sort));
        mPopupItemList.add(context.getResources().getString(R.string.name_sort));
        mPopupItemList.add(context.getResources().getString(R.string.time_sort));
        mPopupWindowListView.setAdapter(popupAdapter);
        // The PopupWindow is created only once, and later calls keep the existing window.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(context,120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopupWindow.setOutsideTouchable(true);
        // The popup gets a background drawable so that, with outside touch enabled, a tap outside
        // it can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the popup closes, so the next time the rows are
                // drawn the new choice is highlighted. The caller's listener runs last, after the
                // popup has closed.
                mPosition = position;
                if(mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                onItemClickListener.onItemClick(parent,view,position,id);
            }
        });
    }

    public void show(View anchor,int xoff, int yoff){
        // Does nothing while the popup is already showing, so a repeated tap on the anchor does
        // not reopen it.
        if(!mPopupWindow.isShowing()){
            mPopupWindow.showAsDropDown(anchor,xoff,yoff);
        }
    }

    /**
     * Starts at 0, so the default-sort row is highlighted until another row is clicked.
     */
    private int mPosition;

    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public String getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated every time instead of reusing convertView. As a result, a row
            // that is not selected never keeps the highlight color from an earlier use.
            TextView tv = (TextView) View.inflate(mContext, R.layout.item_device_pop, null);
            String str = mPopupItemList.get(position);
            tv.setText(str);
            if (mPosition == position) {
                tv.setTextColor(mContext.getResources().getColor(R.color.main_light_blue));
            }
            tv.setTag(str);
            return tv;
        }
    };

}
