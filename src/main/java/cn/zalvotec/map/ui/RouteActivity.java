/*
 * Shows a device's route history as a paged, pull-to-refresh list over a date range that starts as
 * the last 90 days and can be replaced from a calendar screen. onCreate reads the selected device
 * from the intent and builds the widgets. subscribeUI then computes the default range and
 * subscribes to the view model's loading flag and route-list results. Refresh, load-more and a new
 * range all call getRouteList again with the shared page and range fields and discard its return
 * value, relying on the observer registered in subscribeUI. For each route that observer receives,
 * two reverse-geocoding requests fill in the start and end addresses.
 */
package cn.zalvotec.map.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.adapter.RouterAdapter;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.viewmodel.RouteViewModel;
import cn.zalvotec.map.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.map.widget.refresh.RefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史轨迹列表
 */
public class RouteActivity extends BaseActivity {


    /**
     * Request code for the calendar screen; onActivityResult treats any successful result whose
     * code is not OPEN_TRAIL_REPLAY as a calendar result.
     */
    public static final int OPEN_CALENDAR = 11038;
    /**
     * Request code checked in onActivityResult; a successful result for it is passed back to this
     * screen's caller with RESULT_OK, and the screen finishes.
     */
    public static final int OPEN_TRAIL_REPLAY = 11036;


    /**
     * Range handed to CalendarActivity as its initial selection; both values are set in
     * subscribeUI to the default range.
     */
    private String mStartTime;
    private String mEndTime;

    /**
     * Terminal id sent with every list request and to the calendar; it stays "0" when the intent
     * carries no device.
     */
    private String mTerId = "0";
    private String mTerName = "";

    /**
     * Backing list shared by reference with RouterAdapter; it is cleared or appended in place, and
     * each change is followed by notifyDataSetChanged on the wrapper.
     */
    private List<RouteModel> mRouteModelList = new ArrayList<>();
    private RecyclerView mRvRoute;
    private RouteViewModel mRouteViewModel;
    private HeaderAndFooterWrapper mRouteAdapter;
    private View mLlRouteNoRoute;
    private Device mDevice;
    /**
     * Page number starting at 1, reset to 1 on refresh or a new range and incremented on each
     * load-more; mPageTotal is the page size sent with it.
     */
    private int mPageIndex = 1;
    private int mPageTotal = 10;
    private RefreshLayout mRflRefresh;
    /**
     * Mirrors the view model's loading flag so that load-more and pull-to-refresh are blocked
     * while a request is running.
     */
    private Boolean mIsLoading;
    /**
     * Range actually sent to the server, as yyyy-MM-dd HH:mm:ss strings; a calendar result
     * replaces it.
     */
    private String requestStartTime;
    private String requestEndTime;
    /**
     * Length in days of the default range built in subscribeUI.
     */
    private int mPreRequestTime = 90; //天

    /**
     * Holds the geocoding subscriptions so onDestroy can cancel them all at once.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        if (mDevice != null) {
            mTerId = String.valueOf(mDevice.TerId);
            mTerName = mDevice.TerName;
        }

        // initView must run before subscribeUI because the observers use mRflRefresh,
        // mRouteAdapter and mLlRouteNoRoute; addListener sends these two clicks to onClick.
        initView();

        addListener(R.id.iv_head_right,R.id.rl_return);

        subscribeUI();
    }


    private void initView() {
        ImageView ivCalendar = (ImageView) findViewById(R.id.iv_head_right);
        ivCalendar.setImageResource(R.mipmap.icon_calendar);
        ivCalendar.setVisibility(View.VISIBLE);
        TextView tvRoute = (TextView)findViewById(R.id.tv_title);
        tvRoute.setText(getString(R.string.playback_history_route));
        mRvRoute = (RecyclerView) findViewById(R.id.rv_route);

        // The wrapper is the adapter that gets notified; the inner adapter holds the same
        // mRouteModelList, so changes to the list show without copying.
        mRouteAdapter = new HeaderAndFooterWrapper(new RouterAdapter(this, mRouteModelList, mTerId, mTerName,mDevice));

        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvRoute.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRvRoute.setHasFixedSize(true);
        mRvRoute.setAdapter(mRouteAdapter);

        //实现下拉刷新

        mRflRefresh = (RefreshLayout) findViewById(R.id.rfl_refresh);
        mRflRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mRflRefresh.setProgressViewOffset(true, -20, 100);
        // Pull-to-refresh is enabled only while the list is at its top (it cannot scroll further
        // up) and no request is running, so the swipe does not fight normal list scrolling.
        mRvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mIsLoading){
                    mRflRefresh.setEnabled(false);
                }else {
                    boolean enable = !recyclerView.canScrollVertically(-1);
                    mRflRefresh.setEnabled(enable);
                }
            }
        });
        mRflRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mIsLoading){
                    return;
                }
                // The page is advanced before the request, e.g. from 1 to 2, and the observer
                // appends that page after the items already shown.
                mPageIndex++;
                mRouteViewModel.getRouteList(mPageIndex, mPageTotal, requestStartTime, requestEndTime, mTerId);
            }
        });
        mRflRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before page 1 is requested, so the observer's addAll starts
                // from empty.
                mPageIndex = 1;
                mRouteModelList.clear();
                mRouteAdapter.notifyDataSetChanged();
                mRouteViewModel.getRouteList(mPageIndex, mPageTotal, requestStartTime, requestEndTime, mTerId);
            }
        });

        mLlRouteNoRoute = findViewById(R.id.ll_route_no_route);
    }


    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.rl_return) {
            finish();
        }else if (resId == R.id.iv_head_right) {
            //跳转到日历页面
            Intent toCalendar = new Intent(this, CalendarActivity.class);
            toCalendar.putExtra("terId", mTerId);
            toCalendar.putExtra("startTime", mStartTime);
            toCalendar.putExtra("endTime",mEndTime);
            startActivityForResult(toCalendar,OPEN_CALENDAR);
        }
    }

    private void subscribeUI(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = new Date(System.currentTimeMillis());
        requestEndTime = sdf.format(endDate);

        Calendar cal = Calendar.getInstance();

        cal.setTime(endDate);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - mPreRequestTime);
        requestStartTime = sdf.format(cal.getTime());

        mStartTime = requestStartTime;
        mEndTime = requestEndTime;
        // The factory injects a MapRepository; ViewModelProviders keeps one RouteViewModel for
        // this activity's scope.
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new MapRepository())).get(RouteViewModel.class);

        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // Stored before the dialog is toggled so that the scroll and load listeners see
                // the current state.
                mIsLoading = isLoading;
                if (mIsLoading){
                    mLoadingDialog.show();
                }else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // This first request's LiveData is the only one observed; later getRouteList calls ignore
        // their return value.
        mRouteViewModel.getRouteList(mPageIndex, mPageTotal, requestStartTime, requestEndTime, mTerId).observe(this, new Observer<RouteListModel>() {
            @Override
            public void onChanged(@Nullable RouteListModel routeListModel) {
                // Both indicators are stopped before the result is checked, so even an empty
                // result ends the spinner.
                mRflRefresh.setRefreshing(false);
                mRflRefresh.setLoading(false);
                // For an empty result with no network connection, only a connection toast is shown
                // and the list is left as it is; otherwise the list is cleared and the empty-state
                // view is shown.
                if (routeListModel.TotalItems == 0) {
                    new NetworkUtil();
                    if (!NetworkUtil.checkNetwork(RouteActivity.this)){
                        ToastHelper.showToast(getString(cn.zalvotec.base.R.string.check_net));
                        return;
                    }
                    ToastHelper.showToast(getString(R.string.no_route));
                    mRouteModelList.clear();
                    mRouteAdapter.notifyDataSetChanged();
                    mLlRouteNoRoute.setVisibility(View.VISIBLE);
                    return;
                }else {
                    mLlRouteNoRoute.setVisibility(View.GONE);
                }

                // Items are appended, so page 2 lands after page 1; each new route then gets one
                // geocoding request for its start and one for its end.
                mRouteModelList.addAll(routeListModel.Items);
                mRouteAdapter.notifyDataSetChanged();
                for (int i =0 ; i < routeListModel.Items.size();i++){
                    final RouteModel routeModel = routeListModel.Items.get(i);
                    getAdrByLatlng(routeModel,true);
                    getAdrByLatlng(routeModel,false);
                }
            }
        });
    }

    /**
     * Reverse-geocodes the start point (isStart true) or the end point of one route and stores the
     * text on that RouteModel. getUrl builds the lat, lng, key and poiCount parameters and returns
     * the relative path. The request runs on the computation scheduler and delivers on the main
     * thread, where the model is updated and the whole list is redrawn.
     */
    private void getAdrByLatlng(final RouteModel routeModel, final boolean isStart){
        mDisposables.add(new StringRequest(){

            @Override
            public String getUrl() {
                Map<String,String> params = new HashMap<>();
                params.put("lat",String.valueOf(isStart? routeModel.SGpsLat :routeModel.EGpsLat));
                params.put("lng",String.valueOf(isStart? routeModel.SGpsLng :routeModel.EGpsLng));
                params.put("key","YOUR_GEOCODER_KEY");
                params.put("poiCount","2");
                addParams(params);
                return "api/geocoder/GetAddrByCulture";
            }
        }.request(true, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // A "404" body is ignored and the address keeps its previous value;
                        // otherwise double quotes are stripped, so a quoted string response
                        // becomes plain text.
                        if (!"404".equals(result)) {
                            if (isStart) {
                                routeModel.startAdr = result.replace("\"", "");
                            } else {
                                routeModel.endAdr =result.replace("\"", "");
                            }
                            mRouteAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Failures are only logged; the route keeps whatever address it had.
                        LogUtil.e(e.getMessage());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposing first cancels pending geocoding so no callback redraws the adapter after the
        // activity is gone.
        mDisposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns are ignored, so data is read only on RESULT_OK.
        if(resultCode != RESULT_OK){
            return;
        }
        if (requestCode == OPEN_TRAIL_REPLAY){
            setResult(RESULT_OK);
            finish();
        }else {
            // The calendar's range replaces the request range, and the list reloads from page 1
            // starting empty.
            requestStartTime = data.getStringExtra("startTime");
            requestEndTime = data.getStringExtra("endTime");

            mPageIndex = 1;
            mRouteModelList.clear();
            mRouteAdapter.notifyDataSetChanged();
            mRouteViewModel.getRouteList(mPageIndex, mPageTotal, requestStartTime, requestEndTime, mTerId);
        }
    }
}
