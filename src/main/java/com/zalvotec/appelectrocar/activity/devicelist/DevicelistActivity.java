/*
 * Shows a paged device list for the logged-in user that can be filtered by run status through
 * radio tabs, sorted from a popup, refreshed by pulling down and extended by pulling up at the
 * footer. On creation it either fetches page 1 through DeviceViewModel or, if the per-user cache
 * in DeviceListDao is recent, shows the cached rows and restores the query state that finish()
 * saved in SPUtils. Every request goes through attemptGetDeviceList, which is gated by isLoading.
 * Results come back asynchronously in mGetDeviceListObserver, which replaces or appends to mDatas,
 * writes the cache, stamps its time and clears isLoading. onDestroy keeps the first visible row in
 * the static mScrollCount so a later instance can scroll back to it.
 */
package com.zalvotec.appelectrocar.activity.devicelist;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.adapter.DeviceListAdapter;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.base.MyBaseAdapter;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.RefreshLayout;
import com.zalvotec.appelectrocar.custom.RightLayoutDialog;
import com.zalvotec.appelectrocar.dao.devicelist.DeviceListDao;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.DensityUtil;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.norbenex.arch.ModuleResult;

public class DevicelistActivity extends BaseActivity {

    private RelativeLayout rl_return;
    private LinearLayout rl_sort;
    private TextView tv_sort;
    private TextView tv_item_counts;
    private LoadingDialog mDialog;
    /**
     * Set by attemptGetDeviceList and cleared by the observer; while true, new requests are
     * dropped and tab changes are reverted.
     */
    private boolean isLoading;
    /**
     * Cache age limit in milliseconds (30 * 1000 = 30 s); an older cached list is refetched in
     * initData instead of restoring the saved query state.
     */
    private int mAutoRefreshTime = 30 * 1000;
    /**
     * Backing list handed to DeviceListAdapter in initData, so it must be changed in place and
     * followed by notifyDataSetChanged on mAdapter.
     */
    private List<Device> mDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RadioGroup rg_device_list_condition;
    /**
     * Child index of the checked tab in rg_device_list_condition (0 all to 3 other), used to
     * re-check that tab when a change is refused.
     */
    private int mSelectedIndex;
    /**
     * Label placed before the total in tv_item_counts, giving text such as "All (42)".
     */
    private String mCurrentTypeString;
    private RefreshLayout srl_refresh;
    private ListView mPopLv;
    private ArrayList<String> listPopup;
    private PopupWindow mPopWindow;

    private TextView tv_userName;
    private TextView tv_title;
    private ImageView iv_head_right;

    /**
     * Index of the chosen sort entry (0 to 2); PopupAdapter colors that row.
     */
    private int mPopupPosition = 0;
    /**
     * Static, so it outlives one instance: onDestroy stores the first visible position and
     * initData scrolls there when cached rows are shown.
     */
    private static int mScrollCount = 0;
    /**
     * Set in onDestroy so a result that arrives late does not write to the views.
     */
    private boolean isDestroy = false;

    private HttpUtil http;
    protected RightLayoutDialog contactDialog;

    /**
     * 1-based page number sent with each request; load-more raises it, and refresh, tab, sort and
     * handler paths set it back to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private String sortField = "VirSortField";
    private String sortWay = "";
    private String condition = "";
    private String agentId = "";
    private HeaderAndFooterWrapper mAdapter;
    private DeviceViewModel mDeviceViewModel;
    private AppBarLayout appBarLayout;
    /**
     * True only while a footer load-more is pending; it hides the loading dialog and makes the
     * observer append rather than replace.
     */
    private boolean isLoadMore = false;
    private DeviceListDao mDeviceListDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        mDeviceListDao = new DeviceListDao(this);
        // Order matters: initData needs the views and the view model, and initListen comes last so
        // that the tab checked by initNativeData does not fire the change listener and start a
        // request.
        initView();
        initModel();
        initData();
        initListen();
    }

    private void initView() {
        RelativeLayout rl_head = findViewById(R.id.head);
        // Below API 19 the header height is forced to 48 dp, converted to pixels by DensityUtil.
        if (Build.VERSION.SDK_INT < 19) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
            lp.height = DensityUtil.dip2px(DevicelistActivity.this, 48);
            rl_head.setLayoutParams(lp);
        }

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.car_list));
        rl_return = findViewById(R.id.rl_return);
        rl_sort = findViewById(R.id.ll_sort);
        tv_sort = findViewById(R.id.tv_sort);
        iv_head_right = findViewById(R.id.iv_head_right);
        iv_head_right.setVisibility(View.VISIBLE);
        rg_device_list_condition = findViewById(R.id.rg_device_list_condition);
        tv_userName = findViewById(R.id.tv_userName);
        // This one account name gets a fixed label; other users whose role is not "agent" see the
        // default group label, and agents see their own user name.
        if ("electrombiletest".equalsIgnoreCase(MyApplication.userName)) {
            tv_userName.setText(R.string.ti_yan_account);
        } else {
            if (!"agent".equals(MyApplication.role)) {
                tv_userName.setText(R.string.default_groups);
            } else {
                tv_userName.setText(MyApplication.userName);
            }
        }
        tv_item_counts = findViewById(R.id.tv_item_counts);
        mRecyclerView = findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        srl_refresh = findViewById(R.id.srf_refresh);
        srl_refresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        srl_refresh.setProgressViewOffset(true, -20, 100);
        // Pull-to-refresh stays enabled only while the list is at its top and the app bar is not
        // moved; canRefresh is re-evaluated on every scroll and every app bar offset change.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                srl_refresh.setEnabled(canRefresh());
            }
        });
        appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                srl_refresh.setEnabled(canRefresh());
            }
        });
    }

    private void initModel() {
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        // Bound to this activity's lifecycle; each result of getDeviceList is delivered to
        // mGetDeviceListObserver.
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    /**
     * Restores the query state that finish() wrote under "<userId>-deviceListRequestData"; an
     * empty string means nothing was saved, and unparsable JSON is logged and leaves the defaults.
     */
    private void initNativeData() {
        String nativeData = SPUtils.getString(this, MyApplication.userId+"-deviceListRequestData", "");
        if (!TextUtils.isEmpty(nativeData)) {
            try {
                JSONObject json = new JSONObject(nativeData);
                json.optString("userId");
                // Missing keys fall back to 0 for the optInt reads and to an empty string for the
                // optString reads.
                int pageIndex = json.optInt("pageIndex");
                int mSelectedIndex = json.optInt("mSelectedIndex");
                String mCurrentTypeString = json.optString("mCurrentTypeString");
                String condition = json.optString("condition");
                String sortText = json.optString("sortText");
                int mPopupPosition = json.optInt("mPopupPosition");
                String sortField = json.optString("sortField");
                String sortWay = json.optString("sortWay");

                this.pageIndex = pageIndex;
                this.mSelectedIndex = mSelectedIndex;
                this.mCurrentTypeString = mCurrentTypeString;
                this.condition = condition;
                tv_sort.setText(sortText);
                this.mPopupPosition = mPopupPosition;
                this.sortField = sortField;
                this.sortWay = sortWay;
                // The tab is found by child position, so the radio buttons must be direct children
                // in the same order as the indexes set in initListen.
                RadioButton radioButton = (RadioButton) rg_device_list_condition.getChildAt(mSelectedIndex);
                radioButton.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        mPopLv = new ListView(this);
        mPopLv.setDividerHeight(1);
        mPopLv.setDivider(getResources().getDrawable(R.drawable.main_icon_sheet_split_line_1px));
        mPopLv.setEnabled(true);
        mPopLv.setBackgroundResource(R.drawable.pulldown_bg);
        // The order of these three entries must match positions 0, 1 and 2 in mPopLv's item click
        // listener.
        listPopup = new ArrayList<String>();
        listPopup.add(getResources().getString(R.string.default_sort));
        listPopup.add(getResources().getString(R.string.name_sort));
        listPopup.add(getResources().getString(R.string.time_sort));
        mPopLv.setAdapter(new PopupAdapter());

        // The wrapper adds header and footer support around DeviceListAdapter, which shares mDatas
        // and the view model.
        mAdapter = new HeaderAndFooterWrapper<>(new DeviceListAdapter(this, mDatas, mDeviceViewModel));
        mRecyclerView.setAdapter(mAdapter);

        // Reload from the server when there is no cached list or the cache is stale; otherwise restore the saved query state
        ArrayList<Device> listDevice = mDeviceListDao.getObject(Integer.valueOf(MyApplication.userId));
        // The timestamp is kept per userId, like the cached list.
        if (listDevice == null || listDevice.size() == 0 || System.currentTimeMillis() - SPUtils.getLong(this, MyApplication.userId + "-listDeviceTime", 0) > mAutoRefreshTime) {
            // A fresh fetch starts at the top on page 1, so the saved scroll position is dropped.
            mScrollCount = 0;
            pageIndex=1;
            attemptGetDeviceList();
        }else {
            initNativeData();
        }

        // Cached rows are shown even when a refetch was just started; for example, with a 45 s old
        // cache a request for page 1 is sent, the old rows show meanwhile, and the observer later
        // clears and replaces them.
        if (listDevice != null && listDevice.size() > 0) {
            mDatas.addAll(listDevice);
            mAdapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(mCurrentTypeString)) {
                mCurrentTypeString = getString(R.string.all);
            }
            // The total after the label is read from the first cached row.
            tv_item_counts.setText(mCurrentTypeString + " (" + mDatas.get(0).getTotalItems() + ")");
            if (mScrollCount != 0) {
                mRecyclerView.scrollToPosition(mScrollCount);
            }
        }
    }

    private void initListen() {
        srl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A pull at the footer goes through refreshLvFootState, which decides whether
                // another page exists.
                refreshLvFootState();
            }
        });
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1; if a request is already running,
                // attemptGetDeviceList ignores this one and that request's result stops the
                // spinner.
                pageIndex = 1;
                attemptGetDeviceList();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the switch, so a sort chosen from the popup opened here is fetched
                // from page 1.
                pageIndex = 1;
                switch (v.getId()) {
                    case R.id.rl_return:
                        finish();
                        break;
                    case R.id.ll_sort:
                        // Tapping the sort bar toggles the popup; a dismissed window is set to
                        // null so showPopwindow creates a new one.
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                            mPopWindow = null;
                        } else {
                            showPopwindow();
                        }
                        break;
                }
            }
        };
        rl_return.setOnClickListener(listener);
        rl_sort.setOnClickListener(listener);
        iv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicelistActivity.this,DeviceSearchActivity.class);
                // The extra tells DeviceSearchActivity that it was opened from this list.
                intent.putExtra("isFromDeviceList",true);
                startActivity(intent);
            }
        });
        rg_device_list_condition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // While a request is pending the new tab is refused by checking the previous one
                // again at mSelectedIndex.
                if (!isLoading) {
                    pageIndex = 1;
                    switch (checkedId) {
                        case R.id.rb_all:
                            condition = "";
                            mSelectedIndex = 0;
                            mCurrentTypeString = getString(R.string.all);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_on_line:
                            // Each tab sets a URL-encoded fragment that restricts RunStatus and is
                            // sent as the condition argument; the "all" tab sends an empty
                            // condition.
                            condition = "+AND+RunStatus+in+(1%2c2)";
                            mSelectedIndex = 1;
                            mCurrentTypeString = getString(R.string.online);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_off_line:
                            condition = "%20AND%20RunStatus%20%3D3";
                            mSelectedIndex = 2;
                            mCurrentTypeString = getString(R.string.offline);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_other:
                            condition = "%20AND%20RunStatus%20%3D9";
                            mSelectedIndex = 3;
                            mCurrentTypeString = getString(R.string.other);
                            attemptGetDeviceList();
                            break;
                    }
                } else {
                    RadioButton radioButton = (RadioButton) rg_device_list_condition.getChildAt(mSelectedIndex);
                    radioButton.setChecked(true);
                }
            }
        });
        mPopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the listPopup order; only the time sort sends "DESC" as
                // sortWay.
                if (position == 0) {
                    tv_sort.setText(getResources().getString(R.string.default_sort));
                    sortField = "VirSortField";
                    sortWay = "";
                    mPopupPosition = 0;
                    attemptGetDeviceList();
                } else if (position == 1) {
                    tv_sort.setText(getResources().getString(R.string.name_sort));
                    sortField = "TerName";
                    sortWay = "";
                    mPopupPosition = 1;
                    attemptGetDeviceList();
                } else {
                    tv_sort.setText(getResources().getString(R.string.time_sort));
                    sortField = "LastComTime";
                    sortWay = "DESC";
                    mPopupPosition = 2;
                    attemptGetDeviceList();
                }
                // The window is set to null after dismissing so the next tap builds a new one.
                mPopWindow.dismiss();
                mPopWindow = null;
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    public void finish() {
        // Saves the current query state under the per-user key; initNativeData reads it back the
        // next time the cache is fresh enough to be used.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", MyApplication.userId);
            json.put("pageIndex", pageIndex);
            json.put("mSelectedIndex", mSelectedIndex);
            json.put("mCurrentTypeString", mCurrentTypeString);
            json.put("condition",condition);
            // The sort label is stored as its displayed text so it can go straight back into
            // tv_sort.
            json.put("sortText",tv_sort.getText().toString());
            json.put("mPopupPosition",mPopupPosition);
            json.put("sortField",sortField);
            json.put("sortWay",sortWay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPUtils.putString(this, MyApplication.userId+"-deviceListRequestData", json.toString());
        super.finish();
    }

    /**
     * Expects msg.obj to be a String array with an agent id at index 0 and a title at index 1; it
     * resets paging, sort and filter to their defaults and then fetches the list for that agent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pageIndex = 1;
            sortField = "VirSortField";
            sortWay = "";
            condition = "";
            String[] content = (String[]) msg.obj;
            agentId = content[0];
            tv_title.setText(content[1]);
            attemptGetDeviceList();
        }
    };
    /**
     * Sole entry point for requests: calls made while isLoading is true do nothing. The dialog is
     * created once and shown except during load-more, and the current page, sort, condition and
     * agent are sent to the view model.
     */
    private void attemptGetDeviceList() {
        if (!isLoading) {
            isLoading = true;
            if (mDialog == null) {
                mDialog = new LoadingDialog(this);
            }
            if (!isLoadMore) {
                mDialog.show();
            }
            mDeviceViewModel.getDeviceList(pageIndex, pageSize, sortField, sortWay, condition, agentId);
        }
    }

    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> result) {
            // data is the device page returned for the request; null or empty is handled in the
            // else branch.
            ArrayList<Device>list = result.data;
                if (TextUtils.isEmpty(mCurrentTypeString)) {
                    mCurrentTypeString = getString(R.string.all);
                }
                if (list != null && list.size() > 0) {
                    try {
                        if (!isDestroy) {
                            tv_item_counts.setText(mCurrentTypeString + " (" + list.get(0).getTotalItems() + ")");
                            // A fresh query or page 1 replaces the rows, and a later page is
                            // appended; for example, 15 rows plus a 15-row page 2 give 30 rows.
                            if (!isLoadMore || pageIndex==1) {
                                mDatas.clear();
                            }
                            mDatas.addAll(list);
                            // The whole accumulated list is cached for this user and timestamped,
                            // so reopening within 30 s shows these rows without a fetch.
                            mDeviceListDao.insertObject((ArrayList<Device>) mDatas, Integer.valueOf(MyApplication.userId));
                            SPUtils.putLong(DevicelistActivity.this, MyApplication.userId + "-listDeviceTime", System.currentTimeMillis());
                            mAdapter.notifyDataSetChanged();
                        }
                        isLoadMore = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                    srl_refresh.setRefreshing(false);
                    srl_refresh.setLoading(false);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    isLoading = false;
                } else {
                    if (!isLoadMore) {
                        mDatas.clear();
                        mDeviceListDao.insertObject((ArrayList<Device>) mDatas, Integer.valueOf(MyApplication.userId));
                        mAdapter.notifyDataSetChanged();
                        tv_item_counts.setText(mCurrentTypeString + " (0" + ")");
                    } else if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // This reset runs after both branches, so the flags and spinners are cleared
                // whether rows arrived or not.
                isLoadMore = false;
                isLoading = false;
                mDialog.dismiss();
                srl_refresh.setRefreshing(false);
                srl_refresh.setLoading(false);
            }
    };

    /**
     * If a request is pending, only the footer spinner is stopped. Otherwise the next page is
     * requested while fewer rows are held than the total on the first row; with a total of 40 and
     * 30 rows held, page 3 is requested, and at 40 the footer shows no more data.
     */
    private void refreshLvFootState() {
        if (isLoading) {
            srl_refresh.setLoading(false);
        } else {
            if (mDatas.size() != 0 && mDatas.size() < mDatas.get(0).getTotalItems()) {
                pageIndex++;
                isLoadMore = true;
                attemptGetDeviceList();
            } else {
                srl_refresh.setNoMoreData();
            }
        }
    }

    /**
     * Returns false when the list can still scroll toward its top (direction -1) or when the app
     * bar's y is not 0.
     */
    private boolean canRefresh() {
        if (mRecyclerView.canScrollVertically(-1) || appBarLayout.getY() != 0) {
            return false;
        }
        return true;
    }

    private void showPopwindow() {
        if (mPopWindow == null) {
            // Built once and reused while not null; the width is 120 dp, the height wraps the
            // list, and the popup is focusable.
            mPopWindow = new PopupWindow(mPopLv, DensityUtil.dip2px(DevicelistActivity.this, 120),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a tap outside the popup
        // dismiss it.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // Shown under the sort bar, shifted by -90 px horizontally and -50 px vertically.
        mPopWindow.showAsDropDown(rl_sort, -90, -50);
    }

    @Override
    public void onDestroy() {
        // Set first so that results arriving during teardown no longer update views or the cache.
        isDestroy = true;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if(layoutManager != null && layoutManager instanceof LinearLayoutManager){
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            linearManager.findLastVisibleItemPosition();
            // The first visible row is kept in the static field, which initData scrolls back to
            // when the next instance shows cached rows.
            int firstItemPosition = linearManager.findFirstVisibleItemPosition();
            mScrollCount = firstItemPosition;
        }
        // Pending requests of the contact dialog and of the HTTP helper are cancelled before the
        // activity goes away.
        if(contactDialog!=null) {
            contactDialog.mHttpUtil.cancelAllRequest();
            contactDialog.hide();
        }

        if (http != null) {
            http.cancleHttpRequest();
        }

        LogUtil.e("mDialog", "dismiss");
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Backs the sort popup with the three strings in listPopup, and colors the row at
     * mPopupPosition with main_light_blue to mark the current sort.
     */
    public class PopupAdapter extends MyBaseAdapter {
        @Override
        public int getCount() {
            return listPopup.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) View.inflate(DevicelistActivity.this, R.layout.item_device_pop, null);
            textView.setText(listPopup.get(i));
            if (mPopupPosition == i) {
                textView.setTextColor(getResources().getColor(R.color.main_light_blue));
            }
            return textView;
        }
    }
}
