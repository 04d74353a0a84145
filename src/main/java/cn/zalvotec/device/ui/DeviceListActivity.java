/*
 * Shows a paged device list that can be filtered by run status, sorted, switched to another agent
 * and, for users without the agent role, used to pick one device for the caller. The filter
 * buttons, sort popup, agent picker, pull-to-refresh and load-more each set the shared query
 * fields (condition, sortField, sortWay, agentId, pageIndex) and then call refreshData. Results
 * come back only through the observer set up in subscribeUI, which replaces the list on page 1 and
 * appends on later pages. onCreate fetches the user before initView and subscribeUI because both
 * read it, and subscribeUI creates the view model that refreshData needs.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;
import cn.zalvotec.device.widget.SortPopupWindow;
import cn.zalvotec.device.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.device.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used to match the agent picker's reply in onActivityResult.
     */
    private static final int AGENT_REQUEST_CODE = 404;

    private HeaderAndFooterWrapper mWrapper;

    /**
     * Backing list shared with the adapter, so it is cleared and appended in place, never
     * replaced.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private RefreshLayout mSrfRefresh;
    private AppBarLayout mAppBarLayout;
    private RecyclerView mRecyclerView;
    private SortPopupWindow mSortPopupWindow;
    private TextView mTvSort;
    private TextView mTvUserName;
    private TextView mTvItemCounts;

    private DeviceListViewModel mDeviceListViewModel;
    private String mCallId;
    /**
     * Total matching items reported by the latest response; load-more stops once the list holds
     * this many.
     */
    int totalSize=0;
    /**
     * Selected filter button, 1 to 4, which the result observer turns into the count label title.
     */
    int buttonID=1;
    /**
     * Query state reused by every refreshData call; each UI action changes only its own fields.
     */
    String sortField="VirSortField";
    String condition="";
    String sortWay ="";
    /**
     * Page numbers start at 1, and page 1 makes the observer clear the list before adding results.
     */
    int pageIndex=1;
    int pageSize=15;
    String agentId="";
    private  RadioGroup mRgDeviceListCondition ;
    /**
     * Mirrors the view model's loading flag; it blocks load-more and agent switching while a
     * request runs.
     */
    private boolean mIsLoading=false;
    private User mUser;
    /**
     * Set only when a user without the agent role taps a device; onDestroy sends it back to the
     * caller.
     */
    private Device mDevice=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        mCallId = getIntent().getStringExtra("callId");

        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build().call()
                .getDataItem("user_key_user");

        initView();

        addListener(R.id.rl_return,R.id.iv_head_agent,R.id.ll_user_name, R.id.iv_head_right,R.id.ll_sort);

        subscribeUI();

    }

    private void initView() {

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.car_list);
        mSortPopupWindow = new SortPopupWindow();
        mSortPopupWindow.initPopupWindow(this,mOnItemClickListener);

        mSrfRefresh = (RefreshLayout) findViewById(R.id.srf_refresh);
        mSrfRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mSrfRefresh.setProgressViewOffset(true, -20, 100);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this, mDeviceList);
        mWrapper = new HeaderAndFooterWrapper(deviceListAdapter);
        mRecyclerView.setAdapter(mWrapper);

        // Users with the agent role open another screen with the tapped device, while all other
        // users close this screen so onDestroy can return the device.
        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                if("agent".equalsIgnoreCase(mUser.Role)){
                    CC.obtainBuilder("component_app").setActionName("app_open_agent_main").addParam("device_key_selected_device",device).build().call();
                }else{
                    mDevice=device;
                    finish();
                }
            }
        });

        mAppBarLayout= (AppBarLayout) findViewById(R.id.appbar_layout);
        mRgDeviceListCondition = (RadioGroup)findViewById(R.id.rg_device_list_condition);
        // The first button is checked here, before addListener attaches the checked-change
        // listener, so no request starts while the view model is still unset.
        RadioButton radioButton = (RadioButton)mRgDeviceListCondition.getChildAt(0);
        radioButton.setChecked(true);
        mTvItemCounts = (TextView) findViewById(R.id.tv_item_counts);

        mTvUserName = (TextView) findViewById(R.id.tv_userName);
        String agentName;

        // The label shows a fixed string for the listed trial account, the account name for
        // agents, and the default group text for anyone else.
        if ("electrombiletest".equalsIgnoreCase(mUser.Account)) {
            agentName = getString(R.string.ti_yan_account);
        } else if ("agent".equalsIgnoreCase(mUser.Role)){
            agentName = mUser.Account;
        } else {
            agentName = getString(R.string.default_groups);
        }
        mTvUserName.setText(agentName);
        mTvSort = (TextView) findViewById(R.id.tv_sort);


        // Only agents can switch agent, so the header agent icon is hidden for other roles.
        if (!"agent".equalsIgnoreCase(mUser.Role)) {
            findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        }

    }

    @Override
    public void addListener(@IdRes int... viewIds) {
        super.addListener(viewIds);

        // Both scrolling and app bar movement recheck canRefresh, so pull-to-refresh is enabled
        // only when the list and app bar are both at rest at the top.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mSrfRefresh.setEnabled(canRefresh());
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mSrfRefresh.setEnabled(canRefresh());
            }
        });

        mRgDeviceListCondition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is read again from the group, so the current checked button decides
                // the filter.
                checkedId = group.getCheckedRadioButtonId();
                if (checkedId == R.id.rb_type_all) {
                    condition ="";
                    buttonID=1;
                } else if (checkedId == R.id.rb_type_online) {
                    // These fragments are sent as condition and also form part of the type string
                    // the observer checks, so a changed filter makes responses to older requests
                    // be ignored.
                    condition =" AND RunStatus in (1,2)";
                    buttonID=2;
                } else if (checkedId == R.id.rb_type_offline) {
                    condition =" AND RunStatus =3";
                    buttonID=3;
                } else if (checkedId == R.id.rb_type_others) {
                    condition =" AND RunStatus =9";
                    buttonID=4;
                }
                // A new filter starts again from page 1, so its results replace the list rather
                // than being appended.
                pageIndex=1;
                refreshData();
            }
        });

        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                pageIndex=1;
                refreshData();
            }
        });

            mSrfRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // While a request is running, the load indicator is simply cleared; an empty
                    // list or one already holding totalSize items shows no more data.
                    if(mIsLoading){
                        mSrfRefresh.setLoading(false);
                    } else if (mDeviceList.size()==0||mDeviceList.size()>=totalSize) {
                        mSrfRefresh.setNoMoreData();
                    } else{
                        // With 30 items and pageSize 15 this asks for page 3, while 20 items gives
                        // 20 / 15 + 1 = 2.
                        pageIndex = mDeviceList.size() / pageSize + 1; // a page that failed is asked for again
                        refreshData();
                    }
                }
            });

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_return) {//返回
            finish();
        } else if (viewId == R.id.ll_sort) {//排序
            mSortPopupWindow.show(findViewById(R.id.ll_sort), ScreenUtil.dip2px(this,-30),ScreenUtil.dip2px(this,-20));
        } else if (viewId == R.id.iv_head_agent || viewId == R.id.ll_user_name) {//切换机构
            // Switching agent is ignored during a load, so the list is not reloaded for a new
            // agent while a request is running.
            if (mIsLoading) {
                return;
            }
            Intent intent = new Intent(this, AgentListActivity.class);
            startActivityForResult(intent, AGENT_REQUEST_CODE);
        } else if (viewId == R.id.iv_head_right) {//搜索
            Intent intentSearch = new Intent(this,SearchActivity.class);
            startActivity(intentSearch);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's tag is shown as the current sort label.
            String sort=(String) view.getTag();
            mTvSort.setText(sort);

            // Positions 0 to 2 map to a sort field and direction, and only the last-communication
            // sort is descending. Other positions keep the previous sort but still reload from
            // page 1.
            switch (position){
                case 0:
                    sortField = "VirSortField";
                    sortWay ="";
                    break;
                case 1:
                    sortField="TerName";
                    sortWay ="";
                    break;
                case 2:
                    sortField="LastComTime";
                    sortWay="DESC";
                    break;
                default:
                    break;
            }
           pageIndex=1;

            refreshData();
        }
    };

    private void subscribeUI() {
        mDeviceListViewModel = ViewModelProviders.of(
                this, new DeviceListViewModel.Factory(new DeviceRepository(),mUser))
                .get(DeviceListViewModel.class);

        // These defaults match the first request made below, and the observer's type check relies
        // on sortField and condition matching that request.
        sortField = "VirSortField";
        condition ="";
        sortWay ="";
        agentId = mUser.AgentID;
         // The first request is page 1 with 15 items, the same as pageSize.
         mDeviceListViewModel.getDeviceList(1, 15, sortField, sortWay, condition,agentId,true).observe(this, new Observer<DeviceListModel>() {
            @Override
            public void onChanged(@Nullable DeviceListModel deviceListModel) {
                // Ignore results that belong to an outdated sort/filter request
                if(!deviceListModel.type.equals(sortField+condition)){
                    return;
                }
              // The count label is updated on every accepted response, including later pages.
              totalSize=deviceListModel.TotalItems;
                    String title ="";
                    switch(buttonID){
                        case 1:
                            title="全部";
                            break;
                        case 2:
                            title="在线";
                            break;
                        case 3:
                            title="离线";
                            break;
                        case 4:
                            title="其他";
                            break;
                        default:
                    }
                    mTvItemCounts.setText(title+"("+totalSize+")");

                // Page 1 replaces the list and later pages append, so after a filter, sort, agent
                // or refresh change the old rows are dropped.
                if (pageIndex == 1) {
                    mDeviceList.clear();
                }
                mDeviceList.addAll(deviceListModel.Items);
                mWrapper.notifyDataSetChanged();
                // Both the pull-refresh and the load-more indicators are cleared, whichever of
                // them started the request.
                mSrfRefresh.setRefreshing(false);
                mSrfRefresh.setLoading(false);

            }
        });

        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                mIsLoading=isLoading;
                if(isLoading){
                    mLoadingDialog.show();
                    // Filter buttons are disabled during a load and enabled again when it ends.
                    for(int i=0;i<mRgDeviceListCondition.getChildCount();i++){
                        mRgDeviceListCondition.getChildAt(i).setEnabled(false);
                    }
                }else{
                    mLoadingDialog.dismiss();
                    for(int i=0;i<mRgDeviceListCondition.getChildCount();i++){
                        mRgDeviceListCondition.getChildAt(i).setEnabled(true);
                    }
                }

            }
        });

    }

    /**
     * The returned value is not used here; results reach the screen only through the observer
     * registered in subscribeUI.
     */
    private void refreshData() {

        mDeviceListViewModel.getDeviceList(pageIndex, pageSize, sortField, sortWay, condition,agentId,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_REQUEST_CODE && resultCode == RESULT_OK) {

            // A missing AgentID extra becomes 0, giving agentId "0".
            int id = data.getIntExtra("AgentID",0);
            String agentName = data.getStringExtra("AgentName");

             agentId = String.valueOf(id);
            mTvUserName.setText(agentName);
            pageIndex = 1;
            refreshData();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canRefresh() {

        // getY() == 0 means the app bar is fully expanded, and canScrollVertically(-1) being false
        // means the list is scrolled to its top.
        boolean canRefresh = !mRecyclerView.canScrollVertically(-1) && mAppBarLayout.getY() == 0;

        return canRefresh;
    }

    @Override
    protected void onDestroy() {
        // The caller identified by mCallId always gets a result when this screen is destroyed: the
        // picked device on success, otherwise an error with an empty message.
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
        super.onDestroy();

    }
}
