/*
 * Lets the user search devices by name or IMEI, keeps a per-user search history with the newest
 * term first, and offers a 15-digit number found on the clipboard as a one-tap search. The search
 * button, the keyboard search action, a history tap and the clipboard popup all lead into
 * attemptGetSearchDeviceList. That method records the term, builds an encoded filter and asks
 * DeviceViewModel for the first page, and the results come back through mGetDeviceListObserver.
 * The history lives in mSearchHistoryList, is loaded from shared preferences in initData and is
 * written back as a comma-joined string in onPause. The isLoading flag and the loading dialog
 * bracket each request, so only one search runs at a time.
 */
package com.zalvotec.appelectrocar.activity.devicelist;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.adapter.DeviceListAdapter;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.base.MyBaseAdapter;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import xyz.norbenex.arch.ModuleResult;

public class DeviceSearchActivity extends BaseActivity {
    /**
     * Prefix of the shared-preferences key; the user name is appended so each account keeps its
     * own history.
     */
    private static final String DEVICE_SEARCH_HISTORY = "device_search_history";
    private TextView tv_head_search_btn; // 搜索按钮
    private ImageView iv_clear_et; // 清除搜索框
    private EditText et_head_search_body; // 搜索框
    private RecyclerView rv_search_device_list; // 搜索结果列表

    private RelativeLayout rl_history_content; // 搜索历史内容布局
    private ImageView iv_delete_history; // 删除搜索历史记录
    private ListView lv_search_history_list; // 搜索历史记录列表

    private DeviceViewModel mDeviceViewModel;
    /**
     * Set when a request starts and cleared by the result observer; while it is true, new search
     * attempts are ignored.
     */
    private boolean isLoading;
    private LoadingDialog mDialog;
    /**
     * Computed at construction and again in initData, so the key uses MyApplication.userName as it
     * stands when the screen is set up.
     */
    private String mSpTag = DEVICE_SEARCH_HISTORY + MyApplication.userName;
    private MyHistoryAdapter mHistoryAdapter;
    private DeviceListAdapter mDeviceListAdapter;
    private List<Device> mDeviceListDatas = new ArrayList<>();
    /**
     * Holds the search terms with the newest first; the history adapter reads this list directly,
     * so every change must be followed by notifyDataSetChanged.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    /**
     * The clipboard popup and its pending show task are kept in fields so onPause can cancel the
     * task and dismiss the popup.
     */
    private PopupWindow mClipPopWindow;
    private Runnable mShowPopRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);

        // Order matters: initView must find the views before listeners are attached, and initModel
        // must create the view model before initData passes it to DeviceListAdapter. The observer
        // field is already set, because field initializers run at construction, before onCreate.
        initView();
        initListener();
        initModel();
        initData();
    }

    private void initView() {
        findViewById(R.id.rl_head_search).setVisibility(View.VISIBLE);

        tv_head_search_btn = (TextView) findViewById(R.id.tv_head_search_btn);
        iv_clear_et = (ImageView) findViewById(R.id.iv_clear_et);
        et_head_search_body = (EditText) findViewById(R.id.et_head_search_body);
        et_head_search_body.setHint(R.string.search_device_list_hint);

        rl_history_content = (RelativeLayout) findViewById(R.id.rl_history_content);
        iv_delete_history = (ImageView) findViewById(R.id.iv_delete_history);
        lv_search_history_list = (ListView) findViewById(R.id.lv_search_history_list);
        rv_search_device_list = (RecyclerView) findViewById(R.id.rv_search_list);
        rv_search_device_list.setLayoutManager(new LinearLayoutManager(this));

        mDialog = new LoadingDialog(this);
        setupInputLayout();
    }

    private void initListener() {
        iv_clear_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_head_search_body.setText("");
            }
        });

        tv_head_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptGetSearchDeviceList();
            }
        });
        et_head_search_body.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    attemptGetSearchDeviceList();
                }
                // Returning false lets the keyboard's default handling of the action continue
                // after the search starts.
                return false;
            }
        });

        et_head_search_body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box hides the result list: the history panel appears if there is
                // any history, otherwise both panels are hidden. Typing only toggles the clear
                // icon and leaves the panels as they are.
                if (s.length() == 0) {
                    if (mSearchHistoryList.size() < 1) {
                        showHistoryList(false, true);
                    } else {
                        showHistoryList(true, false);
                    }
                    iv_clear_et.setVisibility(View.GONE);
                } else {
                    iv_clear_et.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv_delete_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSearchActivity.this);
                builder.setMessage(getResources().getString(R.string.confirm_clear_history))
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // initData treats an empty string as no history, and onPause does
                                // not overwrite it because it skips saving an empty list.
                                SPUtils.putString(DeviceSearchActivity.this, mSpTag, "");
                                mSearchHistoryList.clear();
                                mHistoryAdapter.notifyDataSetChanged();
                                showHistoryList(false, true);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null).show();
            }
        });

        // 点击历史记录中的item，直接发起搜索
        lv_search_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clickHistoryText = mSearchHistoryList.get(position);
                et_head_search_body.setText(clickHistoryText);
                // Puts the cursor after the text; setText above has already fired onTextChanged
                // with non-empty text, so the clear icon shows.
                et_head_search_body.setSelection(clickHistoryText.length());
                attemptGetSearchDeviceList();
            }
        });
    }

    private void initModel() {
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    private void initData() {
        mSpTag = DEVICE_SEARCH_HISTORY + MyApplication.userName;
        mDeviceListAdapter = new DeviceListAdapter(this, mDeviceListDatas, mDeviceViewModel);
        rv_search_device_list.setAdapter(mDeviceListAdapter);

        mHistoryAdapter = new MyHistoryAdapter();
        lv_search_history_list.setAdapter(mHistoryAdapter);

        // The stored format is the terms joined by commas, newest first, so "abc,123" becomes
        // [abc, 123]; a value without a comma is a single term.
        String deviceSearchHistory = SPUtils.getString(this, mSpTag, "");
        if (!TextUtils.isEmpty(deviceSearchHistory)) {
            if (deviceSearchHistory.contains(",")) {
                String[] historys = deviceSearchHistory.split(",");
                for (String history : historys) {
                    mSearchHistoryList.add(history);
                }
            } else {
                mSearchHistoryList.add(deviceSearchHistory);
            }
            // The history panel starts visible only when saved history exists; otherwise the
            // layout's initial visibility stands.
            showHistoryList(true, false);
        }
    }

    /**
     * isAllGone wins over isShowHistory: (any, true) hides both panels, (true, false) shows
     * history only, and (false, false) shows results only.
     */
    private void showHistoryList(boolean isShowHistory, boolean isAllGone) {
        if (isAllGone) {
            rl_history_content.setVisibility(View.GONE);
            rv_search_device_list.setVisibility(View.GONE);
        } else {
            if (isShowHistory) {
                rl_history_content.setVisibility(View.VISIBLE);
                rv_search_device_list.setVisibility(View.GONE);
            } else {
                rl_history_content.setVisibility(View.GONE);
                rv_search_device_list.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 搜索车辆
     */
    private void attemptGetSearchDeviceList() {
        // Blocks a second request while one is pending and ignores an empty box.
        if (isLoading || TextUtils.isEmpty(et_head_search_body.getText().toString()))
            return;
        isLoading = true;
        String search = et_head_search_body.getText().toString();
        // Moves a repeated term to the front instead of duplicating it: with history [x, y, z],
        // searching y gives [y, x, z], while a new term w gives [w, x, y, z].
        for (int i = 0; i < mSearchHistoryList.size(); i++) {
            if (search.equals(mSearchHistoryList.get(i))) {
                mSearchHistoryList.remove(i);
                break;
            }
        }
        mSearchHistoryList.add(0, search);
        mHistoryAdapter.notifyDataSetChanged();
        showHistoryList(false, false);

        // Old results are cleared before the request, so they are not shown beside the new term
        // while it loads.
        mDeviceListDatas.clear();
        mDeviceListAdapter.notifyDataSetChanged();

        // 转义单引号，避免搜索内容破坏查询条件
        String escapedSearch = search.replace("'", "''");
        // The same term is matched as a substring of either the name or the IMEI; for abc the
        // condition reads And ( TerName like '%abc%' or IMEI like '%abc%' ).
        String condition = "And ( TerName like '%" + escapedSearch + "%' or IMEI like '%" + escapedSearch + "%' )";
        try {
            // UTF-8 URL encoding turns spaces into + and % into %25; if it threw, the unencoded
            // condition would be sent.
            condition = URLEncoder.encode(condition, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The observer dismisses the dialog and also clears isLoading.
        mDialog.show();
        // Requests page 1 with up to 30 devices sorted by VirSortField; the answer arrives
        // asynchronously through getDeviceListResult.
        mDeviceViewModel.getDeviceList(1, 30, "VirSortField", "", condition, null);
    }

    /**
     * 获取设备列表的结果
     */
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> result) {
            // A null or empty list counts as no match and only shows a toast, so the result list
            // cleared before the request stays empty.
            ArrayList<Device> list = result.data;
            if (list != null && list.size() > 0) {
                try {
                    mDeviceListDatas.clear();
                    mDeviceListDatas.addAll(list);
                    mDeviceListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
            } else {
                String msg = getS(R.string.search_device_list_error_text);
                MyToast.makeText(msg);
            }
            // Runs for both outcomes, so a search that finds nothing does not block the next one.
            isLoading = false;
            mDialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 检测当前剪贴板中是否存在imei
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard.hasPrimaryClip()) {
            ClipData abc = myClipboard.getPrimaryClip();
            // Only the first clip item is read; a clip without text gives null, which is mapped to
            // an empty string and then fails the check below.
            ClipData.Item item = abc.getItemAt(0);
            CharSequence clipText = item.getText();
            String text = clipText == null ? "" : clipText.toString();
            String telRegex = "\\d{15}"; // imei格式：15位数字
            // String.matches needs the whole text to match, so it must be exactly fifteen digits
            // with nothing around them; 16 digits or a leading space fail.
            boolean matches = text.matches(telRegex);
            if (matches) {
                // 剪贴板存在imei
                // 判断如何输入框已有此账号或者搜索历史中已有相同账号
                if (!text.equals(et_head_search_body.getText().toString())) {
                    // Any history entry equal to the clipboard text suppresses the popup, so a
                    // number stops being suggested once it has been searched.
                    boolean isAccountExist = false;
                    for (String str : mSearchHistoryList) {
                        if (text.equals(str)) {
                            isAccountExist = true;
                        }
                    }

                    if (isAccountExist == false) {
                        //创建一个宿主是TextView的PopupWindow，然后让PopupWindow依附于你输入文本框的EditText，让其显示在输入文本框的EditText正下方
                        TextView tv = new TextView(this);
                        tv.setBackgroundResource(R.drawable.tip_bg);
                        tv.setText(getString(R.string.maybe_search_device) + text);
                        tv.setMaxLines(1);
                        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                        // The last argument makes the popup non-focusable, so the search box keeps
                        // keyboard focus while the hint is shown.
                        final PopupWindow mPopWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                        mPopWindow.setOutsideTouchable(true);
                        // On older platform versions, a PopupWindow closes on outside touches only
                        // when it has a background drawable.
                        mPopWindow.setBackgroundDrawable(new ColorDrawable());
                        mClipPopWindow = mPopWindow;
                        mShowPopRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mPopWindow.showAsDropDown(et_head_search_body);
                            }
                        };
                        // The popup is shown 400 ms later from the search box's message queue;
                        // onPause removes this task if the screen leaves before then.
                        et_head_search_body.postDelayed(mShowPopRunnable, 400);
                        // 复制到输入框并进行搜索
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                et_head_search_body.setText(text);
                                et_head_search_body.setSelection(text.length());
                                mPopWindow.dismiss();
                                // The popup is dismissed before searching, and the search adds the
                                // number to history, which stops the popup from returning on the
                                // next resume.
                                attemptGetSearchDeviceList();
                            }
                        });
                        // 延迟10秒消失
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPopWindow != null && mPopWindow.isShowing())
                                    mPopWindow.dismiss();
                            }
                        }, 10 * 1000);
                    }
                }
            }
        }
        // Runs on every resume, whether or not a popup was created.
        et_head_search_body.requestFocus();
    }

    @Override
    protected void onPause() {
        // Cancelling the pending show stops the popup from appearing over a paused screen.
        if (mShowPopRunnable != null) {
            et_head_search_body.removeCallbacks(mShowPopRunnable);
            mShowPopRunnable = null;
        }
        if (mClipPopWindow != null && mClipPopWindow.isShowing())
            mClipPopWindow.dismiss();
        mClipPopWindow = null;
        // Saves at most the 50 newest terms, so 60 entries keep indexes 0 to 49; a comma goes
        // before every term except the first, giving "a,b,c" for [a, b, c].
        if (mSearchHistoryList.size() != 0) {
            String historys = "";
            final int SAVE_HISTORY_MAX_NUM = 50;
            int count = (mSearchHistoryList.size() > SAVE_HISTORY_MAX_NUM) ? SAVE_HISTORY_MAX_NUM : mSearchHistoryList.size();
            for (int i = 0; i < count; i++) {
                String history = mSearchHistoryList.get(i);
                if (i != 0)
                    historys = historys + ",";
                historys = historys + history;
            }
            SPUtils.putString(this, mSpTag, historys);
        }
        // Saving happens before super.onPause, each time the screen leaves the foreground.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rows follow mSearchHistoryList in order, so index 0 is the latest search, and that index is
     * also what the item click handler reads by position.
     */
    class MyHistoryAdapter extends MyBaseAdapter {
        @Override
        public int getCount() {
            return mSearchHistoryList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new android.R.layout.simple_list_item_1 row on each call and styles it as
            // gray 13dp text.
            TextView tv = (TextView) View.inflate(DeviceSearchActivity.this, android.R.layout.simple_list_item_1, null);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setText(mSearchHistoryList.get(position));
            return tv;
        }
    }
}
