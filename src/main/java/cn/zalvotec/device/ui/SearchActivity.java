/*
 * Screen that searches devices through the device list view model, or, when an "AGENT_LIST" map is
 * passed in, filters that map's agents by name locally. onCreate reads the extra and the current
 * user first, because initView, the history key and the device query depend on them. A
 * per-account, per-mode search history is read from preferences in initData. Each search moves its
 * keyword to the front of that history, and the overridden finish writes up to 50 entries back.
 * Choosing an agent ends the screen with that agent's id and name as the result.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.adapter.SimpleAgentListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtHeadSearchBody;
    private View mRlHistoryContent;
    private ArrayAdapter<String> mHistoryAdapter;
    private View mIvClean;
    private DeviceListViewModel mDeviceListViewModel;
    private LiveData<DeviceListModel> mVirSortField;
    private DeviceListAdapter mDeviceListAdapter;
    private SimpleAgentListAdapter mSimpleAgentListAdapter;
    private boolean mIsLoading;
    private User mUser;
    private List<Device> mDeviceList = new ArrayList<>();
    private List<AgentModel> mAgentSearchResult = new ArrayList<>();
    private List<String> mSearchHistory = new ArrayList<>();
    //传递过来的是否是代理商页面过来
    private boolean mIsAgentList = false;
    private Map<Integer, AgentModel> mAgentModelMap;


    /**
     * Tapping a history row copies that entry into the search box and reruns search, which also
     * moves the entry to the front of the history.
     */
    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String s = mSearchHistory.get(i);
            mEtHeadSearchBody.setText(s);
            search();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra leaves the map null and selects device mode. A present map selects agent
        // mode, and its values are the only data searched.
        mAgentModelMap = (HashMap<Integer, AgentModel>) getIntent().getSerializableExtra("AGENT_LIST");
        mIsAgentList = mAgentModelMap == null ? false : true;
        // The user comes from a CC component call. Its Account is part of the history key, and its
        // AgentID scopes the device query.
        mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        initView();

        // This must run after initView, because the overridden addListener attaches watchers to
        // mEtHeadSearchBody, which initView assigns.
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.iv_delete_history, R.id.iv_clean);

        initData();

        subscribeUI();

    }


    private void initView() {
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(mIsAgentList ? R.string.agentlist_hint_input_agent_name : R.string.search_device_list_hint);
        mRlHistoryContent = findViewById(R.id.rl_history_content);
        ListView lv_search_history_list = findViewById(R.id.lv_search_history_list);
        // The adapter wraps mSearchHistory itself, so changes to that list show up only after
        // notifyDataSetChanged.
        mHistoryAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, mSearchHistory);
        lv_search_history_list.setAdapter(mHistoryAdapter);
        lv_search_history_list.setOnItemClickListener(mOnHistoryItemClickListener);

        mIvClean = findViewById(R.id.iv_clean);
        RecyclerView rv_search_list = findViewById(R.id.rv_search_list);
        rv_search_list.setLayoutManager(new LinearLayoutManager(this));
        // Only the adapter for the current mode is created and the other stays null. mDeviceList
        // is filled only in device mode and mAgentSearchResult only in agent mode, so each adapter
        // is notified only in its own mode.
        if (mIsAgentList) {
            mSimpleAgentListAdapter = new SimpleAgentListAdapter(this, mAgentSearchResult);
            rv_search_list.setAdapter(mSimpleAgentListAdapter);
            //返回用户界面
            mSimpleAgentListAdapter.setOnItemClickLitener(new SimpleAgentListAdapter.OnItemClickLitener() {
                @Override
                public void onItemSearchClick(AgentModel model) {
                    // Agents with no devices cannot be picked; a toast is shown and the screen
                    // stays open.
                    if (model.TerAllCount == 0) {
                        ToastHelper.showToast(getString(R.string.agentlist_click_as_no_devices));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("AgentID", model.AgentID);
                    intent.putExtra("AgentName", model.AgentName);
                    // finish is overridden, so returning a result here also saves the search
                    // history.
                    SearchActivity.this.setResult(RESULT_OK, intent);
                    SearchActivity.this.finish();
                }
            });

        } else {
            mDeviceListAdapter = new DeviceListAdapter(this, mDeviceList);
            rv_search_list.setAdapter(mDeviceListAdapter);

        }
    }

    @Override
    public void addListener(@IdRes int... id) {
        super.addListener(id);

        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is visible only while the box holds text.
                if (charSequence.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action runs the same search as the search button. Both
                // branches return false, so the event is not reported as consumed.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    search();
                    return false;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_head_search_btn) {
            search();
        } else if (id == R.id.iv_clean) {
            // Clearing is ignored while a request is loading, the same guard search uses.
            if (mIsLoading) {
                return;
            }
            // Empties whichever result list has items, resets the box, and shows the history panel
            // again if it has entries.
            if (mDeviceList.size() > 0) {
                mDeviceList.clear();
                mDeviceListAdapter.notifyDataSetChanged();
            } else if (mAgentSearchResult.size() > 0) {
                mAgentSearchResult.clear();
                mSimpleAgentListAdapter.notifyDataSetChanged();
            }
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            if (mSearchHistory.size() > 0) {
                mRlHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // The key is the mode prefix plus the account, e.g. account "abc" in device mode gives
            // "deviceSearchHistoryabc". Both the stored value and the in-memory list are wiped.
            final String historyKey = (mIsAgentList ? "agentSearchHistory" : "deviceSearchHistory") + mUser.Account;
            SPUtil.putString(historyKey, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        final String historyKey = (mIsAgentList ? "agentSearchHistory" : "deviceSearchHistory") + mUser.Account;
        String searchHistoryStr = SPUtil.getString(historyKey, null);

        if (searchHistoryStr == null || searchHistoryStr.isEmpty()) {
            return;
        }
        // String.split drops trailing empty strings, so the stored "a,b," yields ["a","b"].
        String[] split = searchHistoryStr.split(",");
        // The history panel is shown only when stored history is non-empty.
        mRlHistoryContent.setVisibility(View.VISIBLE);
        for (String historyItem : split) {
            mSearchHistory.add(historyItem);
        }
        mHistoryAdapter.notifyDataSetChanged();

    }

    private void subscribeUI() {
        // The factory hands the repository and user to the view model; ViewModelProviders returns
        // the same instance for this activity across configuration changes.
        mDeviceListViewModel = ViewModelProviders
                .of(this, new DeviceListViewModel.Factory(new DeviceRepository(), mUser))
                .get(DeviceListViewModel.class);

        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The loading state is mirrored into mIsLoading, which gates search and clearing,
                // and it shows or hides the inherited loading dialog.
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

    }

    private void search() {

        // A new search is ignored while a request is still running.
        if (mIsLoading) {
            return;
        }

        String keyWord = mEtHeadSearchBody.getText().toString().trim();

        // A blank or whitespace-only keyword neither searches nor enters the history.
        if (keyWord.isEmpty()) {
            return;
        }


        if (mIsAgentList) {
            searchAgent(keyWord);
        } else {
            searchDevice(keyWord);
        }

        // Duplicates are moved rather than repeated: history [b, a] searched with "a" becomes [a,
        // b].
        if (mSearchHistory.contains(keyWord)) {
            mSearchHistory.remove(keyWord);
        }

        mSearchHistory.add(0, keyWord);
        mHistoryAdapter.notifyDataSetChanged();
        // The history panel is hidden once a search has been issued.
        mRlHistoryContent.setVisibility(View.GONE);
    }

    private void searchDevice(String keyWord) {
        // 单引号转义，避免关键字破坏查询条件
        String escapedKeyWord = keyWord.replace("'", "''");
        // The keyword is matched as a substring of TerName or IMEI. For example, O'Neil is written
        // into the clause as O''Neil.
        String option = "And ( TerName like '%" + escapedKeyWord + "%' or IMEI like '%" + escapedKeyWord + "%' )";
        // The first search creates the LiveData and attaches the observer that fills mDeviceList.
        if (mVirSortField == null) {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30, "VirSortField", "", option, mUser.AgentID, false);
            mVirSortField.observe(this, new Observer<DeviceListModel>() {
                @Override
                public void onChanged(@Nullable DeviceListModel deviceListModel) {
                    mDeviceList.clear();
                    // Results replace the previous list. An empty result leaves the list cleared
                    // and shows a toast.
                    if (deviceListModel.Items.size() > 0) {
                        mDeviceList.addAll(deviceListModel.Items);
                    } else {
                        ToastHelper.showToast(getString(R.string.search_device_list_error_text));
                    }
                    mDeviceListAdapter.notifyDataSetChanged();
                }
            });

        } else {
            mVirSortField = mDeviceListViewModel.getDeviceList(1, 30, "VirSortField", "", option, mUser.AgentID, false);
        }

    }

    private void searchAgent(String keyWord) {
        if (mAgentModelMap == null) {
            ToastHelper.showToast(getString(R.string.no_data));
        }
        // Matching is a case-sensitive substring test on AgentName, e.g. "North" matches "North
        // Depot" but not "north depot".
        mAgentSearchResult.clear();

        Collection<AgentModel> agentModels = mAgentModelMap.values();
        for (AgentModel agentModel : agentModels) {
            LogUtil.e(keyWord + ":" + agentModel.AgentName);
            if (agentModel.AgentName.contains(keyWord)) {
                mAgentSearchResult.add(agentModel);
            }
        }

        // A toast tells the user when no agent matched; the emptied list is still redrawn.
        if (mAgentSearchResult.size() == 0) {
            ToastHelper.showToast(getString(R.string.agentlist_not_find_you_need_agent_name));
        }

        mSimpleAgentListAdapter.notifyDataSetChanged();

    }


    @Override
    public void finish() {
        List<String> newList;
        // Only the first 50 entries are saved. New searches are inserted at index 0, so these are
        // the most recent.
        if (mSearchHistory.size() > 50) {
            newList = mSearchHistory.subList(0, 50);
        } else {
            newList = mSearchHistory;
        }
        // Each entry is followed by a comma, e.g. [a, b] is stored as "a,b,", which initData
        // splits back into two entries.
        StringBuffer stringBuffer = new StringBuffer();
        for (String item : newList) {
            stringBuffer.append(item);
            stringBuffer.append(",");
        }
        final String historyKey = (mIsAgentList ? "agentSearchHistory" : "deviceSearchHistory") + mUser.Account;
        SPUtil.putString(historyKey, stringBuffer.toString());
        super.finish();
    }


}
