/*
 * Shows alarm messages in a list that merges three sources: alarms observed from the local
 * database, alarms fetched from the network through the view model, and single alarms delivered by
 * broadcast. Most of the work runs only when mIndex is 0, so setTitle must be called before the
 * view is created, or no receiver is registered and no data is loaded. mShowAlarmList is the one
 * list shared by the database observer, the network observer, the receiver, the clear dialog and
 * onDestroy, and each change is pushed to the adapter with setData. Each network result stores a
 * per-user refresh start time in SPUtil, and the next request reads it back.
 */
package cn.zalvotec.msg.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmListAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.utils.TimeUtil;
import cn.zalvotec.msg.viewmodel.MsgViewModel;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MsgFragment extends Fragment implements View.OnClickListener {

    private View mRootView;
    private ListView mLvDetails;
    /**
     * Backing list for the adapter. Network batches and broadcast alarms are inserted at the
     * front, and database rows are appended at the end.
     */
    private List<Alarm> mShowAlarmList;
    private AlarmListAdapter mAlarmListAdapter;
    private MsgReceiver mMsgReceiver;
    /**
     * Tab position set by setTitle, and -1 until then. Only 0 loads data or registers a receiver;
     * 1 and 2 only change the title.
     */
    private int mIndex = -1;
    private User mUser;
    private MsgViewModel mMsgViewModel;
    private MsgRepository mMsgRepository;
    /**
     * Added in days to the current time when no refresh time is stored, so the first request
     * covers the last three days.
     */
    private static final int toOldDayCount = -3;
    private View mRlNullMsg;
    private boolean mIsAgent;
    /**
     * Request window bounds in yyyy-MM-dd HH:mm:ss form, set by resetTimeGetNetData.
     */
    private String mStartTime, mEndTime;
    /**
     * Created only when mIndex is 0 and attached to each getAlarm result, so subscribeUI must
     * build it before resetTimeGetNetData runs.
     */
    private Observer<List<Alarm>> mNetObserver;
    public static final int FINISH_NEXT_PAGE_REQUEST_CODE = 102;
    /**
     * Static, so it is shared by every instance; it is set to true when a view is created and
     * nothing in this class sets it back.
     */
    public static boolean VISIBLE;

    public MsgFragment() {
        mShowAlarmList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VISIBLE = true;

        mRootView = inflater.inflate(R.layout.fragment_msg, container, false);

        // mUser supplies the role check below and the UserId prefix of every SPUtil key used in
        // this class.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");

        // The match ignores case, so any casing of agent selects the agent broadcast action and
        // the network fetch in subscribeUI.
        mIsAgent = "agent".equalsIgnoreCase(mUser.Role);

        // The receiver is kept in a field so onDestroy can unregister it; only the alarm tab
        // creates one.
        if (mIndex == 0) {
            mMsgReceiver = new MsgReceiver();
            IntentFilter filter = new IntentFilter();
            if (mIsAgent)
                filter.addAction("action_send_agent_alarm_count");
            else
                filter.addAction("action_send_user_alarm_count");

            // Only PollGetService sends these counts; from Android 13 no other app may deliver them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mMsgReceiver, filter);
            }
        }

        // initView must run before subscribeUI, because the observers created there write to the
        // adapter and the empty view set up here.
        initView();
        addListener();
        subscribeUI();

        return mRootView;
    }

    private void initView() {

        mLvDetails = mRootView.findViewById(R.id.lv_details);
        mAlarmListAdapter = new AlarmListAdapter(getContext());
        mLvDetails.setAdapter(mAlarmListAdapter);
        mLvDetails.setOnItemClickListener(mOnItemClickListener);
        mRlNullMsg = mRootView.findViewById(R.id.rl_null_msg);

    }

    /**
     * Each id given must exist in mRootView. onCreateView passes none, so no click listener is
     * attached there.
     */
    protected void addListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = mRootView.findViewById(id);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Marks the tapped alarm read at once, then passes it as an extra to the detail screen. The
     * screen is started through the activity, so the result comes back to the activity with
     * FINISH_NEXT_PAGE_REQUEST_CODE.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Alarm alarm = mAlarmListAdapter.getData().get(position);
            alarm.IsRead = true;
            mAlarmListAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), MessageInfoActivity.class);
            intent.putExtra("alarm_key", alarm);
            getActivity().startActivityForResult(intent, FINISH_NEXT_PAGE_REQUEST_CODE);
        }
    };

    private void subscribeUI() {

        // The host activity must be a BaseActivity. Any loading dialog it is still showing is
        // closed before the subscriptions start.
        if (((BaseActivity) getActivity()).mLoadingDialog.isShow())
            ((BaseActivity) getActivity()).mLoadingDialog.dismiss();

        mMsgRepository = new MsgRepository(getContext().getApplicationContext(), mUser);
        // The factory hands the repository to the view model; ViewModelProviders returns the
        // existing view model for this fragment on later calls.
        mMsgViewModel = ViewModelProviders.of(this, new MsgViewModel.Factory(mMsgRepository)).get(MsgViewModel.class);

        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // Mirrors the view model's loading state onto the activity's dialog.
                if (loading)
                    ((BaseActivity) getActivity()).mLoadingDialog.show();
                else
                    ((BaseActivity) getActivity()).mLoadingDialog.dismiss();
            }
        });

        if (mIndex == 0)
            mNetObserver = new Observer<List<Alarm>>() {
                @Override
                public void onChanged(@Nullable final List<Alarm> alarmList) {
                    // An empty result leaves both the list and the stored refresh time unchanged.
                    if (alarmList.size() == 0) return;
                    if (alarmList.size() > 1)
                        Collections.sort(alarmList, new Comparator<Alarm>() {
                            @Override
                            public int compare(Alarm o1, Alarm o2) {
                                // A new formatter is made for each comparison because
                                // SimpleDateFormat keeps state while it parses.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date1, date2;
                                try {
                                    date1 = simpleDateFormat.parse(o1.CreateTime.replace("T", " ").substring(0, 19));
                                    date2 = simpleDateFormat.parse(o2.CreateTime.replace("T", " ").substring(0, 19));
                                    if (date1.getTime() > date2.getTime())
                                        return -1;
                                    else if (date1.getTime() < date2.getTime())
                                        return 1;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    LogUtil.e(e.getMessage());
                                }
                                return 0;
                            }
                        });
                    // After the sort, index 0 holds the newest alarm, and its time in milliseconds
                    // becomes the stored start of the next request window.
                    String time = alarmList.get(0).CreateTime.replace("T", " ").substring(0, 19);
                    LogUtil.e(time);
                    long startTime = convertTimeToLong(time);
                    // Prefixing the key with UserId keeps a separate refresh time for each user;
                    // resetTimeGetNetData reads it back.
                    SPUtil.putLong(mUser.UserId + "refresh_start_time", startTime);


                    // Broadcasts the new start time, in milliseconds, under
                    // action_send_refresh_time.
                    Intent intent = new Intent("action_send_refresh_time");
                    intent.putExtra("refresh_start_time", startTime);
                    getContext().sendBroadcast(intent);

                    // The new batch goes in front of the alarms already shown, and the empty view
                    // is hidden.
                    mShowAlarmList.addAll(0, alarmList);
                    mRlNullMsg.setVisibility(View.GONE);
                    mAlarmListAdapter.setData(mShowAlarmList);
                }
            };

        // Resets this user's new-alarm counter when the tab is set up.
        SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
        // The database load runs for every role; only agents also make a network request
        // afterwards.
        getDataFromDB();

        if (mIsAgent) {
            ((BaseActivity) getActivity()).mLoadingDialog.show();
            resetTimeGetNetData();
        }
    }

    private void getDataFromDB() {
        // Each emission's rows are appended after the current items. The empty view shows only
        // while the combined list is empty.
        if (mIndex == 0)
            mMsgRepository.queryAlarms().observe(this, new Observer<List<Alarm>>() {
                @Override
                public void onChanged(@Nullable List<Alarm> dbAlarmList) {
                    mShowAlarmList.addAll(dbAlarmList);
                    mRlNullMsg.setVisibility(mShowAlarmList.size() > 0 ? View.GONE : View.VISIBLE);
                    mAlarmListAdapter.setData(mShowAlarmList);
                }
            });

    }

    /**
     * 请求网络数据
     * 开始时间为上次刷新时间，没有时为当前时间的3天前
     * 结束时间为当前时间
     */
    public void resetTimeGetNetData() {
        if (mIndex == 0) {
            // 0 is the default when nothing is stored for this user, and it is also what
            // convertTimeToLong returns on a parse failure.
            long startRe = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0);
            if (startRe == 0) {
                Calendar instance = Calendar.getInstance();
                instance.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                startRe = instance.getTimeInMillis();
            } else {
                // Moving the start one second past the newest alarm already received keeps that
                // alarm out of the window. For a stored value T, the window starts at T + 1000 ms
                // and ends now.
                startRe += 1000;
            }
            mStartTime = TimeUtil.getStringFromLong(startRe);
            mEndTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
            // Each call observes a new LiveData with the same mNetObserver; the window bounds are
            // followed by the arguments 1 and 500.
            mMsgViewModel.getAlarm(mStartTime, mEndTime, 1, 500).observe(this, mNetObserver);
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone. Any exception while parsing returns 0.
     */
    public static Long convertTimeToLong(String time) {
        long timeLong;
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdr.parse(time);
            timeLong = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return timeLong;

    }

    /**
     * Maps tab index 0, 1 or 2 to its title. Any other index, including the initial -1, gives an
     * empty string.
     */
    public String getTitle() {
        String title = "";
        switch (mIndex) {
            case 0:
                title = "告警";
                break;
            case 1:
                title = "流量卡";
                break;
            case 2:
                title = "公告";
                break;
        }
        return title;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the alarm tab is hidden, every shown alarm counts as read. The adapter is
        // null-checked because this can be called before the view exists.
        if (!isVisibleToUser) {
            switch (mIndex) {
                case 0:
                    for (Alarm alarm : mShowAlarmList) {
                        alarm.IsRead = true;
                    }
                    if (mAlarmListAdapter != null) mAlarmListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    }

    /**
     * An empty list shows a toast and no dialog. On confirm, the shown list, the adapter and the
     * stored alarms are all cleared, and the empty view is shown.
     */
    public void cleanMsg() {
        if (mShowAlarmList.size() == 0) {
            ToastHelper.showToast(getString(R.string.message_null));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.clearmessage));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mShowAlarmList.clear();
                mAlarmListAdapter.setData(mShowAlarmList);
                mMsgRepository.delectAll();
                mRlNullMsg.setVisibility(View.VISIBLE);
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Must be called before onCreateView, because index 0 decides there whether the receiver and
     * the observers are set up.
     */
    public void setTitle(int index) {
        mIndex = index;
    }

    @Override
    public void onDestroy() {
        // Only the alarm tab registers a receiver, so only then is there one to unregister.
        if (null != mMsgReceiver) {
            getActivity().unregisterReceiver(mMsgReceiver);
        }
        for (Alarm alarm : mShowAlarmList) {
            alarm.IsRead = true;
        }
        // Writes the list back with every item marked read. The repository is null if subscribeUI
        // never ran.
        if (mMsgRepository != null)
            mMsgRepository.insertAlarms(mShowAlarmList);
        super.onDestroy();

    }

    /**
     * Being an inner class, it uses the fragment's fields and list directly. A positive
     * new_alarm_count makes agents refetch the window from the stored refresh time, while users
     * reset their counter and get the alarm parsed from NEW_ALARM_CONTENT inserted at the top as
     * unread.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs for every broadcast this receiver gets, before the count is checked.
            notificationManager.cancelAll();

            if (intent.getIntExtra("new_alarm_count", 0) > 0) {
                if (mIsAgent) {
                    resetTimeGetNetData();
                } else {
                    SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
                    String alarmString = intent.getStringExtra("NEW_ALARM_CONTENT");
                    Gson gson = new Gson();
                    // Gson fills Alarm's fields from the JSON keys of the same name; IsRead is
                    // then forced to false.
                    Alarm alarm = gson.fromJson(alarmString, Alarm.class);
                    alarm.IsRead = false;
                    mShowAlarmList.add(0, alarm);
                    mAlarmListAdapter.setData(mShowAlarmList);
                }
            }
        }
    }
}
