/*
 * ListView adapter over a list of Alarm that fills item_alarm_list rows, reusing recycled views.
 * setData stores the given list reference and notifies the list, and getData hands back that same
 * list, so changes made through it appear only after the next notify.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警列表：设备名、时间、内容；未读的标红点、标题加粗
 */
public class AlarmListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Starting with an empty list lets getCount work before setData is ever called.
     */
    private List<Alarm> mData = new ArrayList<>();

    public AlarmListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public List<Alarm> getData() {
        return mData;
    }

    public void setData(List<Alarm> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Alarm getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries values from another alarm, which is why the typeface and
        // the visibility are set in both directions below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alarm_list, parent, false);
        }
        Alarm alarm = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_alarm_ter_name);
        name.setText(alarm.TerName);
        name.setTypeface(null, alarm.IsRead ? Typeface.NORMAL : Typeface.BOLD);
        // A server time in the form yyyy-MM-ddTHH:mm:ss.fff becomes yyyy-MM-dd HH:mm:ss; text of
        // 19 characters or fewer is left as it is.
        String time = alarm.CreateTime == null ? "" : alarm.CreateTime.replace("T", " ");
        ((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(time.length() > 19 ? time.substring(0, 19) : time);
        ((TextView) convertView.findViewById(R.id.tv_alarm_content))
                .setText(alarm.PushContent == null ? alarm.AlarmContent : alarm.PushContent);
        // INVISIBLE keeps the dot's space, so read and unread rows line up.
        convertView.findViewById(R.id.iv_alarm_unread).setVisibility(alarm.IsRead ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
