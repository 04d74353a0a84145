/*
 * Shows saved accounts in a dropdown PopupWindow below an anchor view. The constructor builds a
 * divider-less ListView backed by PopAdapter and sends row clicks to the given listener. setData
 * fills both the adapter and a local copy that is used only for sizing. showPopup acts as a
 * toggle: a visible popup is dismissed, an empty list shows nothing, and otherwise the window is
 * created once at screen width minus 50dp, capped at four rows of height, and shown. The context
 * must be an Activity, because showPopup casts it to read the display metrics.
 */
package cn.zalvotec.user.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.user.R;
import cn.zalvotec.user.adapter.PopAdapter;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

public class PopupAccountList {

    private PopupWindow mPopWindow;
    private ListView mPopLV;
    private Context mContext;
    /**
     * A local copy of the accounts, read only by showPopup to decide whether to show and how tall
     * to make the window.
     */
    List<UserBean> mAccountPasswordList = new ArrayList<>();
    private final PopAdapter mAdapter;
    private DisplayMetrics displayMetrics;

    public PopupAccountList(Context context, AdapterView.OnItemClickListener listener) {
        mPopLV = new ListView(context);
        mContext = context;
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);

        mAdapter = new PopAdapter(mContext);
        mPopLV.setAdapter(mAdapter);
        mPopLV.setOnItemClickListener(listener);
    }

    public void setData(List<UserBean> data) {
        mAccountPasswordList.clear();
        mAccountPasswordList.addAll(data);
        // The adapter gets the caller's list itself, while mAccountPasswordList holds its own
        // copied entries.
        mAdapter.setData(data);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mAdapter.setOnPopItemClickListener(listener);
    }

    public void showPopup(View view) {
        // Calling this while the popup is showing closes it instead, so the same anchor tap opens
        // and closes the list.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return;
        }

        if (mAccountPasswordList == null || mAccountPasswordList.size() <= 0) {
            return;
        }

        if (mPopWindow == null) {
            if (displayMetrics == null)
                displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, on a 1080px-wide screen where 50dp is 150px, popWidth = 930.
            int popWidth = displayMetrics.widthPixels - ScreenUtil.dip2px(mContext, 50);
            // More than four accounts: limit the height to four rows
            if (mAccountPasswordList.size() > 4) {
                // More than four accounts cap the height at 202dp, and the list scrolls inside it.
                int height = ScreenUtil.dip2px(mContext, 50 * 4 + 2);
                mPopWindow = new PopupWindow(mPopLV, popWidth, height, false);
            } else {
                mPopWindow = new PopupWindow(mPopLV, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            }
            // The adapter receives the window once, when it is created.
            mAdapter.setPopWindow(mPopWindow);

        }
        // Height is recomputed on every show because setData can change the list size after the
        // window exists; width stays as first computed.
        mPopWindow.setHeight(mAccountPasswordList.size() > 4 ? ScreenUtil.dip2px(mContext, 50 * 4 + 2) : ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.mipmap.rectangle2));
        // Drops the popup 4px right of and 10px above the anchor's bottom-left corner.
        mPopWindow.showAsDropDown(view, 4, -10);

        if (mPopWindow != null) {
            mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touches outside the window dismiss it and are consumed; all other touches
                    // return false and reach the list normally.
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
        // mPopWindow is null until showPopup has created it, so this may only be called after a
        // first show.
        mPopWindow.dismiss();
    }

    /**
     * Row-level callback that PopAdapter receives through setOnPopItemClickListener, separate from
     * the ListView item click listener.
     */
    public interface OnPopItemClickListener {
        void onPopItemClick(int position);
    }
}
