/*
 * Drop-down popup that lists devices near the top of the screen. The constructor copies the given
 * devices into its own list, which backs a PopAdapter on a plain ListView and sends row taps to
 * the caller's listener. refreshData replaces that list in place. showPopup creates the
 * PopupWindow on its first successful call and shows it again on later calls. dismiss expects that
 * window to exist already.
 */
package com.zalvotec.appelectrocar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ScreenUtil;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.adapter.PopAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出滴的自定义界面
 */
public class PopupDeviceList {

    private Context mContext;
    private ListView mPopLV;
    private PopupWindow mPopWindow;
    /**
     * The popup's own list, so later changes to the caller's list only appear after refreshData.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private PopAdapter mAdapter;
    private DisplayMetrics displayMetrics;

    public PopupDeviceList(Context context, AdapterView.OnItemClickListener listener, List<Device> list) {
        this.mPopLV =new ListView(context);
        this.mContext = context;
        // A null list leaves the popup empty, and showPopup then declines to show it.
        if (null != list) {
            mDeviceList.addAll(list);
        }
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);
        mAdapter = new PopAdapter(mContext, mDeviceList);
        mPopLV.setAdapter(mAdapter);
        mPopLV.setOnItemClickListener(listener);
    }

    /**
     * 显示自定义的pop
     */
    public void showPopup(View v) {
        // With no devices nothing is shown, and on a first call the window is not created either.
        if (null == mDeviceList || mDeviceList.size() <= 0) {
            return;
        }

        // Width is fixed on the first show. More than four devices caps the height at 180dp,
        // checked on every show. mContext must be an Activity.
        if (null == mPopWindow) {
            if (displayMetrics == null){
                displayMetrics = new DisplayMetrics();
            }

            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, on a 1080px-wide screen at density 3: 1080 − 630 = 450px wide.
            int listWidth = displayMetrics.widthPixels - ScreenUtil.dip2px(mContext, 210);//作为参照的宽度
            if (mDeviceList.size() > 4) {
                int listHeight = ScreenUtil.dip2px(mContext, 180);
                mPopWindow = new PopupWindow(mPopLV, listWidth, listHeight, false);
            } else {
                mPopWindow = new PopupWindow(mPopLV, listWidth, WindowManager.LayoutParams.WRAP_CONTENT, false);
            }
        }
        // The height is worked out again on each show, so a device count changed through
        // refreshData takes effect.
        mPopWindow.setHeight(mDeviceList.size() > 4 ? ScreenUtil.dip2px(mContext, 180) : WindowManager.LayoutParams.WRAP_CONTENT);

        // 不允许在外点击
        mPopWindow.setOutsideTouchable(false);
        // 使其聚集
        mPopWindow.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopWindow.setBackgroundDrawable(new ColorDrawable());

        // This drawable replaces the ColorDrawable set just before it, so the window always has a
        // non-null background.
        mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.mipmap.pulldown_bg_user_main));
        // The popup is centered horizontally at the top, 60dp down.
        mPopWindow.showAtLocation(v, Gravity.TOP, 0, ScreenUtil.dip2px(mContext, 60));

        if (null != mPopWindow) {
            mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the window dismiss it and are consumed; all other touches
                    // pass through.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPopWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }


    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    public void refreshData(List<Device> devices) {
        mDeviceList.clear();
        // devices must not be null.
        mDeviceList.addAll(devices);

        // The adapter shares mDeviceList, so this notification is enough to redraw the rows.
        mAdapter.notifyDataSetChanged();
    }

}
