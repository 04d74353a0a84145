/*
 * Inflates one parking-point info-window view at construction and reuses it on every call. create
 * fills in the title, the locate time and the address, and formats a stay duration in seconds as
 * days, hours, minutes and seconds. It then sizes the background to the measured content height
 * and returns that same view. Because the view is shared, each create call overwrites what the
 * previous call showed.
 */
package cn.zalvotec.map.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

public class InfoWindowCreater {

    View mInfoWindowView;
    private TextView mTvWindowBubbleAddress;
    private TextView mTvWindowBubbleTitle;
    private TextView mTvWindowBubbleEndtime;
    private TextView mTvWindowBubbleDay;
    private RelativeLayout rl_container;
    private LinearLayout ll_bg;

    /**
     * The view is inflated with no parent, so WRAP_CONTENT layout params are set by hand; it would
     * otherwise have none.
     */
    public InfoWindowCreater(Context context) {
        mInfoWindowView = View.inflate(context, R.layout.baidu_parking_point_infowindow, null);
        //指定view的大小
        ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mInfoWindowView.setLayoutParams(params);
        //绑定UI
        mTvWindowBubbleAddress = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_address);
        mTvWindowBubbleTitle = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_title);
        mTvWindowBubbleEndtime = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_endtime);
        mTvWindowBubbleDay = (TextView) mInfoWindowView.findViewById(R.id.tv_window_bubble_day);
        rl_container = (RelativeLayout) mInfoWindowView.findViewById(R.id.rl_container);
        ll_bg = (LinearLayout) mInfoWindowView.findViewById(R.id.ll_bg);
    }

    /**
     * 数据填充
     */
    public View create(String title, TrackLogModel model, String address) {
        //标题与时间
        mTvWindowBubbleTitle.setText(title);
        mTvWindowBubbleEndtime.setText(model.LocateTime1);
        //计算停车时间
        int time = model.StayTime;
        StringBuffer parkTimeSb = new StringBuffer();
        int hours = time / 3600;
        if (hours != 0) {
            if (hours >= 24) {
                parkTimeSb.append(hours / 24 + "天");
                int resthours = hours % 24;
                if (resthours > 0) {
                    parkTimeSb.append(resthours + "小时");
                } else if (resthours == 0) {
                    parkTimeSb.append("0小时");
                }
            } else {
                parkTimeSb.append(hours + "小时");
            }
        }

        int minutes = (time / 60) % 60;
        parkTimeSb.append(minutes + "分钟");

        int seconds = time % 60;
        parkTimeSb.append(seconds + "秒");

        mTvWindowBubbleDay.setText(parkTimeSb.toString());

        mTvWindowBubbleAddress.setText(address);
        //重新调整气泡背景高度
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_container.measure(widthSpec, heightSpec);
        int measuredHeight = rl_container.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = ll_bg.getLayoutParams();
        layoutParams.height = measuredHeight;
        return mInfoWindowView;
    }

}
