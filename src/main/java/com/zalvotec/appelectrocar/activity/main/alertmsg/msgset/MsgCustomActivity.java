/*
 * Lets the user switch each alarm type on or off for message notifications. On start it reads the
 * user's saved choices from SharedPreferences. A background task then fetches the alarm types from
 * the server and merges the saved on/off state into them; mDatas feeds the list, and mCustomData,
 * keyed by code, holds the state to save. Saving either stores the choices locally and broadcasts
 * them to the poll service, or, when the push type is not 1, posts the open codes to the server
 * first and stores them locally only if the server reports success.
 */
package com.zalvotec.appelectrocar.activity.main.alertmsg.msgset;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.alertmsg.MainPollGetMsgCenterFragment;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.MsgWarn;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.util.EntityUtil;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.Md5Utils;
import com.zalvotec.appelectrocar.util.NetworkUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCustomActivity extends BaseActivity {
    /**
     * Appended to the user id to form the SharedPreferences key, and also used as the extra name
     * for the settings map in the broadcast.
     */
    public static final String MSG_CUSTOM_ONOFF = "msg_custom_onoff";
    private ArrayList<MsgWarn> mDatas = new ArrayList<>();
    private ListView lv_msg_custom_onoff;
    private MyAdapter mAdapter = new MyAdapter();
    private Button btn_save;
    /**
     * Filled with every loaded type during the load and updated on each checkbox change, so it
     * holds the full state that gets saved.
     */
    private HashMap<String, MsgWarn> mCustomData = new HashMap<>();//保存到服务器数据
    private HashMap<String, MsgWarn> mCustomDataNative = new HashMap<>();//本地存储数据
    public LoadingDialog loadingDialog;
    private HttpUtil mHttpUtil;
    private String mCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_custom);

        initView();
        initListen();

        // The key starts with MyApplication.userId, so stored choices are kept per user. When
        // nothing is stored, mCustomDataNative stays empty and every type loads as open.
        String customDataNativeStr = SPUtils.getString(this, MyApplication.userId + MSG_CUSTOM_ONOFF, null);
        if (customDataNativeStr != null) {
            mCustomDataNative = (HashMap<String, MsgWarn>) EntityUtil.stringToObject(customDataNativeStr);//本地字符串转集合
            LogUtil.e("PollGetServiceF", mCustomDataNative.toString());
        }

        // Must be created before the load task starts, because doInBackground uses it.
        mHttpUtil = new HttpUtil(this.getApplicationContext());//网络请求
        //初始化数据
        new MyAsyncTask(1).execute();

    }

    private void initView() {
        ((TextView) (findViewById(R.id.tv_title))).setText(R.string.new_msg_custom);

        lv_msg_custom_onoff = ((ListView) (findViewById(R.id.lv_msg_custom_onoff)));
        lv_msg_custom_onoff.setDivider(null);
        lv_msg_custom_onoff.setAdapter(mAdapter);

        btn_save = ((Button) (findViewById(R.id.btn_save)));
    }

    private void initListen() {
        //返回监听
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存数据
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("PollGetServiceF", mCustomData.toString());
                // Push type 1 keeps the setting only on the device. Any other value sends it to
                // the server, and the local save then waits for a successful reply in
                // onPostExecute.
                if (MainPollGetMsgCenterFragment.mPushType == 1) {
                    saveDataToNative();
                    finish();
                } else {
                    //保存到服务器
                    new MyAsyncTask(2).execute();
                }
            }
        });
    }

    /**
     * 保存数据到本地
     */
    private void saveDataToNative() {
        // The whole map is serialised into one string under the same per-user key that onCreate
        // reads, so the next visit restores these states.
        String customDataNativeStr = EntityUtil.objectToString(mCustomData);//网络集合转本地字符串
        SPUtils.putString(this, MyApplication.userId + MSG_CUSTOM_ONOFF, customDataNativeStr);
        // Sends two broadcasts to the same action, both limited to this package. The first carries
        // the user id and the settings map; the second carries only the refresh_alert_count flag.
        Intent intentMsgCustomMap = new Intent("com.zalvotec.appelectrocar.service.PollGetService");
        intentMsgCustomMap.setPackage(getPackageName());
        intentMsgCustomMap.putExtra("UserId",MyApplication.userId);
        intentMsgCustomMap.putExtra(MSG_CUSTOM_ONOFF, mCustomData);
        sendBroadcast(intentMsgCustomMap);
        Intent intentRefresh = new Intent("com.zalvotec.appelectrocar.service.PollGetService");
        intentRefresh.setPackage(getPackageName());
        intentRefresh.putExtra("refresh_alert_count", true);
        sendBroadcast(intentRefresh);
    }

    /**
     * 初始化自定义报警条件
     */
    private String initCondition(HashMap<String, MsgWarn> mCustomMsgMap) {
        // mIsAddCondition becomes true if any type is switched off, and only then is mCondition
        // set to the comma-joined codes of the open types; otherwise it is empty. Example: A open,
        // B off and C open give "A,C", in HashMap iteration order. If all types are open, the
        // result is "". The returned text list follows the same rule.
        boolean mIsAddCondition = false;
        String tempCondition = "";
        String customMsgHint = "";
        Set<String> keys = mCustomMsgMap.keySet();
        for (String key : keys) {
            MsgWarn temp = mCustomMsgMap.get(key);
            if (temp.getIsOpen() == 0) {
                mIsAddCondition = true;
            } else {
                if (tempCondition.length() > 0) {
                    tempCondition = tempCondition + "," + temp.getCode();
                    customMsgHint = customMsgHint + "," + temp.getText();
                } else {
                    tempCondition = tempCondition + temp.getCode();
                    customMsgHint = customMsgHint + temp.getText();
                }
            }
        }

        if (mIsAddCondition) {
            mCondition = tempCondition;
        } else {
            mCondition = "";//恢复默认状态为空字符串
            customMsgHint = "";
        }
        return customMsgHint;
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding mHttpUtil requests before the activity is torn down.
        mHttpUtil.cancleHttpRequest();
        super.onDestroy();
    }

    //自定义适配器
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row gets a ViewHolder stored as its tag; a recycled row reuses the holder
            // instead of looking up its views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MsgCustomActivity.this, R.layout.item_msg_custom_onoff, null);
                holder.tv_msg = ((TextView) convertView.findViewById(R.id.tv_msg));
                holder.cb_onoff = ((CheckBox) convertView.findViewById(R.id.cb_onoff));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MsgWarn msgWarn = mDatas.get(position);
            // The listener is cleared before setChecked, so that binding a recycled row does not
            // fire the previous item's listener and overwrite that item's state.
            holder.cb_onoff.setOnCheckedChangeListener(null);
            holder.tv_msg.setText(msgWarn.getText());
            if (msgWarn.getIsOpen() == 0) {
                holder.cb_onoff.setChecked(false);
            } else {
                holder.cb_onoff.setChecked(true);
            }
            final CheckBox tempCb = holder.cb_onoff;
            holder.cb_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts closed types in mDatas during the scan. Once the running count equals
                    // the size minus one, the change is refused with a toast and the box is
                    // checked again; that second setChecked fires this listener with true and
                    // stores isOpen 1. The tapped item still has isOpen 1 during the scan.
                    // Example: with 3 types and two already closed, the count reaches 2 and the
                    // change is reverted; with one closed it is not. With a single type, size
                    // minus one is 0, so the check fails on the first open item.
                    if (!isChecked) {//关闭时判断
                        int closeCount = 0;
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i).getIsOpen() == 0) {
                                closeCount++;
                            }
                            if (closeCount == mDatas.size() - 1) {
                                MyToast.makeText(R.string.close_error_only_one);
                                tempCb.setChecked(true);
                                return;
                            }
                        }
                    }
                    if (isChecked) {
                        msgWarn.setIsOpen(1);
                    } else {
                        msgWarn.setIsOpen(0);
                    }
                    // The list and mCustomData hold the same MsgWarn object, so putting it under
                    // its code keeps the saved state in step with what the row shows.
                    mCustomData.put(msgWarn.getCode(), msgWarn);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tv_msg;
            CheckBox cb_onoff;
        }
    }

    public class MyAsyncTask extends AsyncTask<String, String, Object> {
        private int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A single dialog is created lazily and reused by every task run; onPostExecute
            // dismisses it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MsgCustomActivity.this);
            }
            loadingDialog.show();
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(MsgCustomActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (1 == type) {
                    ArrayList<MsgWarn> list = new ArrayList<>();
                    // Load branch: returns the list for the screen, or null if the request or the
                    // JSON parsing throws, because the catch falls through to return null.
                    String json = mHttpUtil.executeVolley("get", "usersetting/getwarnsetting?account=" + MyApplication.userName + "&key=YOUR_API_KEY", null);
                    JSONArray ja = new JSONArray(json);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jb = ja.getJSONObject(i);
                        MsgWarn warn = new MsgWarn();
                        warn.setId(jb.getInt("Id"));
                        warn.setCode(jb.getString("Code"));
                        warn.setText(jb.getString("Text"));
                        // Each type defaults to open, and a stored state for the same code
                        // replaces that default. Code QTGJ is left out of both the list and
                        // mCustomData.
                        warn.setIsOpen(1);
                        if (!warn.getCode().equals("QTGJ")) {//跳过QTGJ报警
                            if (mCustomDataNative.get(warn.getCode()) != null) {//有本地数据
                                MsgWarn nativeWarn = mCustomDataNative.get(warn.getCode());
                                warn.setIsOpen(nativeWarn.getIsOpen());
                                mCustomData.put(warn.getCode(), warn);
                            } else {//无本地数据
                                mCustomData.put(warn.getCode(), warn);
                            }
                            list.add(warn);
                        }
                    }
                    LogUtil.e("PollGetServiceF", "mDatas=" + list.toString());
                    return list;

                } else if (2 == type) {//保存到服务器
                    // Only the mCondition side effect is used; the returned hint is ignored.
                    // mCondition becomes settingValue and is empty when all types are open.
                    initCondition(mCustomData);

                    JSONObject obj = new JSONObject();
                    obj.put("account", MyApplication.userName);
                    obj.put("password", Md5Utils.encode(MyApplication.passWord));
                    obj.put("DeviceId", Tools.getMyUUID(MyApplication.context));
                    obj.put("settingValue", mCondition);
                    // Returns the raw response string, which onPostExecute parses as an
                    // OrderResult.
                    return mHttpUtil.executeVolley("post", "UserDeviceSetting/PostWarnSetting",obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (1 == type) {
                    if (result != null) {
                        // mDatas is appended to, not replaced, and the save button is shown only
                        // after a successful load.
                        mDatas.addAll((ArrayList<MsgWarn>) result);
                        mAdapter.notifyDataSetChanged();
                        btn_save.setVisibility(View.VISIBLE);
                    } else {
                        btn_save.setVisibility(View.GONE);
                        MyToast.makeText("加载失败");
                    }
                } else if (2 == type) {
                    // A failed request leaves result null, and Gson then gives a null OrderResult,
                    // which shows the save-failed toast.
                    String json = (String) result;
                    Gson gson = new Gson();
                    OrderResult backResult = gson.fromJson(json, OrderResult.class);
                    if (backResult == null) {
                        MyToast.makeText("保存失败");
                    } else if (backResult.IsSuccess) {//成功保存到服务器
                        MyToast.makeText(backResult.Msg);
                        // The local copy and the broadcasts happen only after the server confirms
                        // success.
                        saveDataToNative();//保存到本地
                        finish();
                    } else {
                        MyToast.makeText(backResult.Msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try block, so the dialog closes even when handling the result
            // throws.
            loadingDialog.dismiss();
        }
    }
}
