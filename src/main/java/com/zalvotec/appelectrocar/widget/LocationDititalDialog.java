/*
 * Bottom sheet that shows a device's location details: fix and last-contact times, stay time,
 * speed, two satellite counts, the location type, and a signal icon with its value. setData
 * inflates and binds the layout on its first call, then fills every view from the given Device on
 * each call. The content view is set only in setData, so it must run before the sheet is shown.
 */
package com.zalvotec.appelectrocar.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.zalvotec.appelectrocar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationDititalDialog extends BottomSheetDialog {

    private TextView tv_location_details_location_time;
    private TextView tv_location_details_call_time;
    private TextView tv_location_details_stay_time;
    private TextView tv_location_details_speed;
    private TextView tv_location_details_beidou;
    private TextView tv_location_details_gps;
    private TextView tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private ImageView iv_location_details_signal;
    private ImageView iv_close;
    /**
     * Stays null until the first setData, which marks whether the layout has been inflated.
     */
    private View mView_location_details;
    public LocationDititalDialog(@NonNull Context context) {
        super(context);
    }

    public void setData(Device device) {
        if (mView_location_details == null) {
            mView_location_details = View.inflate(getContext(),R.layout.dialog_location_details, null);

            tv_location_details_location_time=mView_location_details.findViewById(R.id.tv_location_details_location_time);
            tv_location_details_call_time=mView_location_details.findViewById(R.id.tv_location_details_call_time);
            tv_location_details_stay_time=mView_location_details.findViewById(R.id.tv_location_details_stay_time);
            tv_location_details_speed=mView_location_details.findViewById(R.id.tv_location_details_speed);
            tv_location_details_beidou=mView_location_details.findViewById(R.id.tv_location_details_beidou);
            tv_location_details_gps=mView_location_details.findViewById(R.id.tv_location_details_gps);
            tv_location_details_signal=mView_location_details.findViewById(R.id.tv_location_details_signal);
            tv_location_details_location_type=mView_location_details.findViewById(R.id.tv_location_details_location_type);
            iv_location_details_signal=mView_location_details.findViewById(R.id.iv_location_details_signal);
            iv_close=mView_location_details.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(mView_location_details);
        }
        // dateFormat returns "" for null or unparsable times.
        tv_location_details_location_time.setText(dateFormat(device.LocateTime));
        tv_location_details_call_time.setText(dateFormat(device.LastComTime));
        String RunStatusName=device.RunStatusName;
        // RunStatusName must not be null here. A status containing the localized moving text, the
        // literal "null" or "行驶" shows a stay time of "0".
        if (RunStatusName.contains(getContext().getResources().getString(R.string.moving))||RunStatusName.contains("null")||RunStatusName.contains("行驶")){
            tv_location_details_stay_time.setText("0");
        }else {
            String stop=device.StopTimeSpan;
            if (stop!=null){
                if (stop.contains("秒")){
                    // The Chinese form keeps everything up to the first "分" and drops the seconds,
                    // so "1小时5分30秒" becomes "1小时5分". With no "分", indexOf gives -1 and the result
                    // is "".
                    stop=stop.substring(0,stop.indexOf("分")+1);
                }else if (stop.contains("Second")){
                    // The first regex shortens each word to its first letter, and the second
                    // removes the seconds part. For example, "2Hour5Minute30Second" becomes
                    // "2H5M30S" and then "2H5M".
                    stop =stop.replaceAll("(?<=[a-zA-Z]).*?(?=(\\d+|$))","");
                    stop =stop.replaceAll("\\d+(s|S)","");
                }else {
                    // Any other format is shown as it is.
                    stop=device.StopTimeSpan;
                }
            }else {
                stop="";
            }
            tv_location_details_stay_time.setText(stop);
        }
        tv_location_details_speed.setText(device.Speed+"km/h");
        tv_location_details_beidou.setText(String.valueOf(device.DipperRate));
        tv_location_details_gps.setText(String.valueOf( device.GpsRate));
        int LocateType = device.LocateType;
        String LocateText="";
        // LocateType 2 shows locate_type_jizhan and 6 shows locate_type_wifi; every other value
        // shows locate_type_weixing.
        switch (LocateType){
            case 2:
                LocateText=getContext().getResources().getString(R.string.locate_type_jizhan);
                break;
            case 6:
                LocateText=getContext().getResources().getString(R.string.locate_type_wifi);
                break;
            default:
                LocateText=getContext().getResources().getString(R.string.locate_type_weixing);
                break;
        }
        tv_location_details_location_type.setText(LocateText);
        int[] signal = new int[]{R.mipmap.signal0,R.mipmap.signal1,R.mipmap.signal2,R.mipmap.signal3,R.mipmap.signal4};
        // GsmRate is capped at 33, and the capped value is written back into the caller's Device.
        device.GsmRate = device.GsmRate > 33 ? 33 : device.GsmRate;
        // 33 / 4 gives 8 in integer division, so the index is rate / 8. For example, 20 maps to
        // signal2, and both 32 and 33 map to signal4. GsmRate is expected to be at least 0.
        int index = device.GsmRate / (33 / (signal.length - 1));
        iv_location_details_signal.setImageResource(signal[index]);
        tv_location_details_signal.setText( String.valueOf(device.GsmRate));
    }

    /**
     * dateFormat2 parses full timestamps with seconds, and dateFormat1 writes them back without
     * the seconds.
     */
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String dateFormat(String dateStr) {
        if (dateStr==null){
            return "";
        }
        Date date = null;
        try {
            date = dateFormat2.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Empty text or the string "null" fails to parse, so all three cases give ""; a valid
        // "yyyy-MM-dd HH:mm:ss" comes back as "yyyy-MM-dd HH:mm".
        if (!(dateStr != null && !dateStr.isEmpty() && !dateStr.equals("null") && date != null)) {
            return "";
        }
        return dateFormat1.format(date);
    }

}
