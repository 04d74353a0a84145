/*
 * Polls a server every 30 seconds for alarms raised for the signed-in user, and turns new ones
 * into a broadcast and a status-bar notification. Each start stores the user's identity through
 * initData. onHandleIntent then runs a blocking loop on the IntentService worker thread: it builds
 * a time window, requests one alarm page and waits on the service's own monitor. The nested
 * receiver writes alert and notification settings into the private preference file
 * userMsgLastUpdateTime, under keys prefixed with a user id, and can wake the loop early with
 * notifyAll. onDestroy clears the static isRun flag and wakes the loop so it ends.
 */
package com.zalvotec.appelectrocar.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvotec.appelectrocar.R;

import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.utils.TimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 轮询获取当前用户是否有新的报警
 */
public class PollGetService extends IntentService {

    private String mUserName = null;
    private String mUserPwd = null;
    /**
     * Prefix for the per-user preference keys and the UserId sent with each request; the loop
     * exits once it no longer matches the USER_ID_for_push_thread value held in SPUtil.
     */
    private String mUserId = null;
    public static final String TAG = "PollGetService";

    private Vibrator mVibrator;

    /**
     * Static, so it is shared by every instance; initData sets it true, onDestroy sets it false,
     * and the poll loop checks it before each round.
     */
    public static boolean isRun = true;

    /**
     * Created when the service object is constructed on the main thread, so posts run there;
     * showNotification uses it to show the toast from the worker thread.
     */
    private Handler mHandler = new Handler();

    private PollGetBroadcastReceiver mPollGetBroadcastReceiver;

    // 30秒后重新刷新轮询获取的时间
    private static final int mReGetTime = 30 * 1000;
    // 查询几天之前的数据
    private static final int toOldDayCount = -1;
    /**
     * Cleared after the first toast, so one service instance shows the new-message toast at most
     * once.
     */
    private boolean isNotice = true;

    // 用于条件查询时使用
    private String mCondition = "";
    /**
     * Set by initCondition when any message type is switched off; mCondition then carries the
     * comma-separated codes of the types still on, otherwise mCondition is empty.
     */
    private boolean mIsAddCondition = false;

    /**
     * Appended to the request as IndustryCode only when non-empty.
     */
    private String industryCode = null;

    /**
     * The name passed to super names the IntentService worker thread that runs onHandleIntent.
     */
    public PollGetService() {
        super("PollGetService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mPollGetBroadcastReceiver == null) {
            mPollGetBroadcastReceiver = new PollGetBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter("action_send_refresh_time");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these settings updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPollGetBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPollGetBroadcastReceiver, filter);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // super.onStart queues the intent for onHandleIntent on the worker thread; initData then
        // also runs here on the main thread, so the user fields and isRun are refreshed at once,
        // even while an earlier loop is still running.
        super.onStart(intent, startId);
        LogUtil.e(TAG + ": onStart");
        initData(intent);
    }

    /**
     * Handles action_send_refresh_time broadcasts: the extras are tested in order and only the
     * first one present is applied, each written with commit so the poll loop reads the new value
     * on its next round.
     */
    public class PollGetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferences sp = context.getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);

            // A non-zero refresh_start_time replaces the stored start point, so the next poll
            // counts only alarms after it; this branch keys by the current mUserId, not a UserId
            // extra.
            if (intent.getLongExtra("refresh_start_time", 0) != 0) {

                long refreshStartTime = intent.getLongExtra("refresh_start_time", 0);
                sp.edit().putLong(mUserId + "newMsgStartTime", refreshStartTime).commit();

            } else if (intent.getStringExtra("MSG_WARN_SET") != null) {

                // Expects at least two comma-separated fields; for "1,0" voice is stored as on and
                // vibration as off.
                String[] warnSet = intent.getStringExtra("MSG_WARN_SET").split(",");
                sp.edit().putBoolean(mUserId + "value_voice", "1".equals(warnSet[0])).putBoolean(mUserId + "value_vibrate", "1".equals(warnSet[1])).commit();

            } else if (intent.getStringExtra("Role") != null) {

                // The role, do-not-disturb, voice and custom-setting branches key their values by
                // the UserId extra rather than by mUserId.
                String UserId = intent.getStringExtra("UserId");
                String Role = intent.getStringExtra("Role");
                sp.edit().putString(UserId + "Role", Role).commit();

            } else if (intent.getStringExtra("mian_da_rao_value") != null) {

                String UserId = intent.getStringExtra("UserId");
                String mianDaRaoValue = intent.getStringExtra("mian_da_rao_value");
                sp.edit().putString(UserId + "mian_da_rao_value", mianDaRaoValue).commit();

            } else if (intent.getBooleanExtra("from_voice_set", false)) {

                String UserId = intent.getStringExtra("UserId");
                // The flags are read from extras whose names carry the user id prefix, the same
                // form as the preference keys they are written to.
                boolean valueVoice = intent.getBooleanExtra(UserId + "value_voice", false);
                boolean valueVibrate = intent.getBooleanExtra(UserId + "value_vibrate", false);
                sp.edit().putBoolean(UserId + "value_voice", valueVoice).commit();
                sp.edit().putBoolean(UserId + "value_vibrate", valueVibrate).commit();
                LogUtil.e("PollGetServiceE: 收到广播（keyVoice=" + UserId + "value_voice " + "valueVoice=" + valueVoice + " keyVibrate=" + UserId + "value_vibrate " + "valueVibrate=" + valueVibrate);

            } else if (intent.getStringExtra("voice_value_item") != null) {

                String UserId = intent.getStringExtra("UserId");
                String valueVoiceItem = intent.getStringExtra("voice_value_item");
                sp.edit().putString(UserId + "voice_value_item", valueVoiceItem).commit();
                LogUtil.e("PollGetServiceE: 收到广播（keyVoice=" + UserId + "voice_value_item " + "valueVoiceItem=" + valueVoiceItem);

            } else if (intent.getSerializableExtra("msg_custom_onoff") != null) {

                String UserId = intent.getStringExtra("UserId");
                // Stored as JSON so onHandleIntent can restore it after a restart; initCondition
                // rebuilds mCondition so the next request already uses the new filter.
                HashMap<String, MsgSetModel> mCustomData = (HashMap<String, MsgSetModel>) intent.getSerializableExtra("msg_custom_onoff");
                sp.edit().putString(UserId + "msg_custom_onoff", new Gson().toJson(mCustomData)).commit();
                initCondition(mCustomData);
                LogUtil.e("PollGetServiceE: 收到广播（keyCustomData=" + UserId + "msg_custom_onoff " + "mCustomData=" + mCustomData);

            } else if (intent.getBooleanExtra(REFRESH_ALERT_COUNT, false)) {
                // Locks the same monitor the poll loop waits on, so notifyAll ends the 30-second
                // wait and a new count is fetched at once.
                synchronized (PollGetService.this) {
                    PollGetService.this.notifyAll();
                }
            }
        }
    }

    /**
     * Boolean extra asking the running loop to poll immediately.
     */
    public static final String REFRESH_ALERT_COUNT = "refresh_alert_count";

    /**
     * Blocks the worker thread for as long as the loop runs, so intents queued later are handled
     * only after it returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtil.e(TAG + ": onHandleIntent");

        // A null intent arrives when the system restarts the sticky service; the worker then
        // returns without polling.
        if (intent == null) {
            LogUtil.e(TAG + ": intent为空，结束PollGetService");
            return;
        }

        boolean stopRun = intent.getBooleanExtra("stopRun", false);

        if (stopRun) {
            LogUtil.e(TAG + ": 收到stopService Intent，停止运行");
            return;
        }

        // 初始化数据
        initData(intent);

        SharedPreferences sp = getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);
        // Restores the custom message settings last saved by the receiver, so the filter survives
        // a restart.
        String srilzeableString = sp.getString(mUserId + "msg_custom_onoff", null);
        if (srilzeableString != null) {
            HashMap<String, MsgSetModel> mCustomMsgMap = new Gson().fromJson(srilzeableString, new TypeToken<HashMap<String, MsgSetModel>>() {
            }.getType());
            initCondition(mCustomMsgMap);
        }

        while (isRun) {

            String sp_USER_ID = SPUtil.getString("USER_ID_for_push_thread", null);
            // A different login or a cleared value changes USER_ID_for_push_thread; the loop then
            // returns instead of polling for the old user.
            if (sp_USER_ID == null || !sp_USER_ID.equals(mUserId)) {
                LogUtil.e("PollGetServiceC: userId不同，结束当前线程！！！！！！");
                return;
            }

            long newMsgStartTime = sp.getLong(mUserId + "newMsgStartTime", (long) 0);
            String mStartTime;
            // With no stored start point the window begins one day back (toOldDayCount is -1): a
            // poll at 09:30 covers alarms since 09:30 the previous day.
            if (newMsgStartTime == 0) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = formatter.format(c.getTime());
                mStartTime = dateString;
            } else {
                // One second past the last alarm seen, so that alarm is not counted again; a
                // stored 10:00:00 gives a start of 10:00:01.
                mStartTime = TimeUtil.getStringFromLong(newMsgStartTime + 1000);
            }
            String mEndTime = TimeUtil.getStringFromLong(System.currentTimeMillis());

            LogUtil.e("PollGetServiceA: 报警数量 开始时间=" + mStartTime + ",结束时间=" + mEndTime);

            try {
                // blockingFirst holds the worker thread until the request emits; onRequestError
                // returns "Error " plus the code, text that contains "rror" and is therefore not
                // parsed below.
                String json = new StringRequest() {
                    @Override
                    protected String onRequestError(int code, String message) {
                        return "Error " + code;
                    }

                    @Override
                    public String getUrl() {
                        // pageSize=1 asks for a single item per page, so TotalItems gives the
                        // count and Items supplies the alarm sent with the broadcast; the times
                        // are URL-encoded because they contain a space and colons.
                        return "api/TerAlarm/GetListByUser?pageSize=1&UserId=" + mUserId + "&StartTime=" + URLEncoder.encode(mStartTime) + "&EndTime=" + URLEncoder.encode(mEndTime) + "&condition=" + mCondition + (TextUtils.isEmpty(industryCode) ? "" : "&IndustryCode=" + industryCode) + "&key=" + "YOUR_API_KEY";
                    }
                }.request().blockingFirst();

                LogUtil.e("PollGetServiceA: 报警数量=" + json + ",mUserId=" + mUserId);
                // Only a body without "rror" is parsed; a body that is not the alarm page makes the
                // parse throw, which the catch below logs before the loop waits and retries.
                if (json != null && !json.contains("rror")) {

                    JsonObject page = JsonParser.parseString(json).getAsJsonObject();
                    // Agents and ordinary users get different broadcast actions, chosen from the
                    // role stored for this user; a missing role counts as a user.
                    Intent alertCountIntent = new Intent("agent".equalsIgnoreCase(sp.getString(mUserId + "Role", null)) ? "action_send_agent_alarm_count" : "action_send_user_alarm_count");
                    int newAlertCount = page.get("TotalItems").getAsInt();
                    alertCountIntent.putExtra("new_alarm_count", newAlertCount);
                    // The start time is sent only when a stored start point existed, not for the
                    // one-day default window.
                    if (newMsgStartTime != 0) {
                        alertCountIntent.putExtra("mStartTime", TimeUtil.getStringFromLong(newMsgStartTime));
                    }
                    alertCountIntent.putExtra("mEndTime", mEndTime);

                    String haveNewMessage = getResources().getString(R.string.have_duoshao_alert_msg);

                    // Only a positive count is broadcast, with the newest alarm; the next poll starts after it.
                    if (newAlertCount > 0) {
                        JsonObject newest = page.getAsJsonArray("Items").get(0).getAsJsonObject();
                        alertCountIntent.putExtra("NEW_ALARM_CONTENT", newest.toString());
                        // Moving the stored start to the newest alarm's CreateTime makes the next
                        // window begin one second after it.
                        sp.edit().putLong(mUserId + "newMsgStartTime", TimeUtil.convertTimeToLong(newest.get("CreateTime").getAsString())).commit();
                        sendBroadcast(alertCountIntent);
                        // have_duoshao_alert_msg is used as a format string filled with the alarm
                        // count.
                        showNotification(String.format(haveNewMessage, newAlertCount));
                    }
                }
            } catch (Exception e) {
                // The stack trace is rendered to a string so it goes through LogUtil; the loop
                // then still waits and retries.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                String string = stringWriter.toString();
                LogUtil.e("Error: " + string);
            }
            try {
                // wait releases the monitor and returns after 30 seconds, or earlier when the
                // receiver or onDestroy calls notifyAll; either way the loop re-checks isRun.
                synchronized (this) {
                    wait(mReGetTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.e(TAG + ":  111111 获取时间段内消息数量while循环结束");
    }

    /**
     * With no userName extra, identity is read back from SPUtil, as on a sticky restart. Otherwise
     * the extras are taken and saved to SPUtil, so later restarts and the loop's user check find
     * them.
     */
    private void initData(Intent intent) {
        PollGetService.isRun = true;
        String mUserId = this.mUserId;
        if (intent == null || intent.getStringExtra("userName") == null) {
            mUserName = SPUtil.getString("account", null);
            //获取密码
            mUserPwd = SPUtil.getString("password", null);
            //获取用户ID
            this.mUserId = SPUtil.getString("USER_ID_for_push_thread", null);
            //获取行业ID
            industryCode = SPUtil.getString("industryCode", null);

        } else {
            mUserName = intent.getStringExtra("userName");
            mUserPwd = intent.getStringExtra("password");
            this.mUserId = intent.getStringExtra("userId");
            industryCode = intent.getStringExtra("industryCode");
            // Stores the role under the new user id, where the loop reads it to choose the
            // broadcast action.
            getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE).edit().putString(this.mUserId + "Role", intent.getStringExtra("Role")).commit();

            //保存用户名称
            SPUtil.putString("account", mUserName);
            //SP存储：USER_ID_for_push_thread=userId
            SPUtil.putString("USER_ID_for_push_thread", this.mUserId);
            //保存行业ID
            SPUtil.putString("industryCode", industryCode);

            // A non-zero RefreshStartTime seeds the start of the poll window for this user.
            if (intent.getLongExtra("RefreshStartTime", 0) != 0) {
                LogUtil.e("GetuiSdkDemo: 收到个推失效切换get轮询方法！！！！！！");
                long refreshStartTime = intent.getLongExtra("RefreshStartTime", 0);
                getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE).edit().putLong(this.mUserId + "newMsgStartTime", refreshStartTime).commit();
            }
        }
    }

    /**
     * Only entries with IsOpen 0 turn filtering on; the condition then lists the Code of every
     * other entry, joined by commas in HashMap order. Example: A open with code 1, B closed with
     * code 2, C open with code 3 gives "1,3" or "3,1"; with every entry open the condition is
     * empty.
     */
    private void initCondition(HashMap<String, MsgSetModel> map) {
        mIsAddCondition = false;
        String tempCondition = "";
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            MsgSetModel value = map.get(key);
            if (value.IsOpen == 0) {
                mIsAddCondition = true;
                continue;
            }
            if (tempCondition.length() > 0) {
                tempCondition += ("," + value.Code);
            } else {
                tempCondition += (value.Code);
            }
        }
        if (mIsAddCondition) {
            mCondition = tempCondition;
        } else {
            mCondition = "";
        }
    }

    /**
     * Shows a new-alarm notification in the status bar, honouring the
     * do-not-disturb, sound and vibration settings.
     *
     * @param message notification text
     */
    private void showNotification(CharSequence message) {

        //得到免打扰设置值
        SharedPreferences sp = getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);
        // Missing settings default to no do-not-disturb, sound on and vibration on.
        String mianDaRaoValue = sp.getString(mUserId + "mian_da_rao_value", "");
        boolean valueVoice = sp.getBoolean(mUserId + "value_voice", true);
        boolean valueVibrate = sp.getBoolean(mUserId + "value_vibrate", true);
        String voiceValueItem = sp.getString(mUserId + "voice_value_item", null);
        boolean isShowNotify = true;

        // "open" suppresses every notification; "night" suppresses it while TimeUtil reports the
        // current time inside 22:00 to 08:00.
        if (mianDaRaoValue.equals("open")) {
            isShowNotify = false;
        } else if (mianDaRaoValue.equals("night")) {
            if (TimeUtil.isCurrentInTimeScope(22, 0, 8, 0)) {
                isShowNotify = false;
            } else {
                isShowNotify = true;
            }
        }

        if (!isShowNotify) {
            LogUtil.e("PollGetService: 在免打扰时间段内，不弹通知");
        } else {
            LogUtil.e("PollGetService: 在免打扰时间段之外，弹通知");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This legacy Notification only collects defaults and sound, which are copied into the
            // builder below.
            Notification notification = new Notification(R.mipmap.ic_launcher, getResources().getString(R.string.jiankong), System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_LIGHTS;

            //声音设置
            if (valueVoice) {
                // Without a chosen item the system default sound is used; "0" picks the device's
                // current notification ringtone; any other value leaves sound unset.
                if (voiceValueItem == null) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else if (voiceValueItem.equals("0")) {
                    notification.sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
                }
            } else {
                notification.sound = null;
            }
            //振动设置
            if (valueVibrate) {
                if (mVibrator == null) {
                    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                // Wait 100 ms, vibrate 400, pause 100, vibrate 400; -1 plays the pattern once.
                // Vibration is started here directly, not through the notification.
                long[] pattern = {100, 400, 100, 400};
                mVibrator.vibrate(pattern, -1);
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 闪光
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 5000;// 闪光时间，毫秒
            CharSequence contentTitle = getResources().getString(R.string.onlinemsg);
            CharSequence contentText = message;
            // 设置通知显示信息

            Intent notificationIntent = new Intent(getApplicationContext(), MessageActivity.class);
            notificationIntent.putExtra("title", getString(R.string.msg_center_text));
            notificationIntent.putExtra("show_head_default", false);
            notificationIntent.putExtra("isFromPollGet", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras.
            PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a channel is required; its id is TAG, and creating it again does not
                // change the importance of an existing channel.
                NotificationChannel channel = new NotificationChannel(TAG, getString(R.string.jiankong), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, TAG);
            } else {
                builder = new Notification.Builder(this);
            }
            Notification noti = builder.setTicker(
                    getString(R.string.jiankong)).setWhen(System.currentTimeMillis()).setSmallIcon(
                    R.mipmap.ic_launcher).setDefaults(notification.defaults).setSound(notification.sound).setAutoCancel(
                    true).setLights(Color.BLUE, 5000, 2000)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentItent).build();

            // The fixed id 1 makes each new alarm replace the previous notification.
            notificationManager.notify(1, noti);
            // Toasts need a looper thread, so the toast is posted to the main-thread handler
            // rather than shown from the worker.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isNotice) {
                        ToastHelper.showToast(getResources().getString(R.string.newmessage));
                        isNotice = false;
                    }
                }
            });
        }//考虑免打扰设置
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int val = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        PowerManager.WakeLock m_wakeObj = pm.newWakeLock(val, "");
        m_wakeObj.acquire(2000);
        m_wakeObj.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static flag and notifying the monitor lets a waiting loop wake and leave
        // the while loop.
        PollGetService.isRun = false;
        synchronized (this) {
            this.notifyAll();
        }
        if (mPollGetBroadcastReceiver != null) {
            unregisterReceiver(mPollGetBroadcastReceiver);
        }
        LogUtil.e(TAG + ":  222222 onDestroy() PollGetService服务结束");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calls onStart instead of super.onStartCommand, so the intent is queued and initData
        // runs. START_STICKY asks the system to restart the service with a null intent after it is
        // killed.
        onStart(intent, startId);
        return START_STICKY;
    }
}
