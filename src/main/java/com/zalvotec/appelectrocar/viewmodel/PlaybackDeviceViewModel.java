/*
 * Requests playback track data for a terminal through PlaybackDeviceModule, either by a start and
 * stop time or by a route argument. Each request runs in a pooled task. Its ModuleResult is a map
 * of String to Object whose keys are set by the module, and it lands in that request's own
 * LiveData. Clearing uses shutdownNow, so pending requests are abandoned rather than finished.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.module.PlaybackDevice.PlaybackDeviceModule;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class PlaybackDeviceViewModel extends BaseViewModel {
    ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    public final MutableLiveData<ModuleResult<HashMap<String,Object>>> getPlaybackDeviceListFromStartAndEndTimeResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<HashMap<String,Object>>> getPlaybackDeviceListFromRouteResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<String>> getAddressFromLatLngResult = new MutableLiveData<>();

    /**
     * The time strings and filterLbs are passed to the module unparsed and unchecked.
     */
    public void getPlaybackDeviceListFromStartAndEndTime(final int terid,final int filterLbs,final String timeStart,final String timeStop){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HashMap<String,Object>> resultCall = getModule(PlaybackDeviceModule.class).getPlaybackDeviceListFromStartAndEndTime(terid,filterLbs,timeStart,timeStop);
                resultCall.enqueue(new ModuleCallback<HashMap<String,Object>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String,Object>> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        getPlaybackDeviceListFromStartAndEndTimeResult.setValue(result);
                    }
                });
            }
        });
    }
    public void getPlaybackDeviceListFromRoute(final int terid,final int filterLbs,final String diJiCiXinCheng){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HashMap<String,Object>> resultCall = getModule(PlaybackDeviceModule.class).getPlaybackDeviceListFromRoute(terid,filterLbs,diJiCiXinCheng);
                resultCall.enqueue(new ModuleCallback<HashMap<String,Object>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String,Object>> result) {
                        getPlaybackDeviceListFromRouteResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * Cancels only at the module. Tasks still queued in the pool will start their requests
     * afterwards.
     */
    public void cancelHttpRequest(){
        getModule(PlaybackDeviceModule.class).cancelHttpRequest();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdownNow drops queued tasks and interrupts running ones, so queued playback requests
        // never start and their LiveData is never set.
        mThreadPool.shutdownNow();
    }
}
