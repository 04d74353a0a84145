/*
 * Wraps the device module's remote requests and hands back each result through a MutableLiveData
 * owned by the repository, so repeated calls to one method refill the same holder instead of
 * making a new one. Each method sets the shared isLoading flag to true, subscribes to its request
 * on the computation scheduler, and observes on the main thread, where both the success and the
 * error consumer set isLoading back to false. A success value is pushed into the matching holder.
 * An error is only logged, so the holder keeps whatever value it had before.
 */
package cn.zalvotec.device.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.AgentListRequest;
import cn.zalvotec.device.data.romote.DeviceInfoRequest;
import cn.zalvotec.device.data.romote.DeviceListRequest;
import cn.zalvotec.device.data.romote.DevicePhotoRequest;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class DeviceRepository {
    MutableLiveData<DeviceListModel> deviceList;
    MutableLiveData<List<AgentModel>> agentList;
    MutableLiveData<DeviceInfoModel> deviceInfo;
    MutableLiveData<BaseModel> saveDeviceInfo;
    MutableLiveData<List<DevicePhotoModel>> photoList;
    /**
     * One flag covers every request, so when two requests overlap, the first one to finish already
     * sets it to false while the other is still running.
     */
    MutableLiveData<Boolean> isLoading;

    /**
     * Every holder starts with no value, so an observer receives nothing until the first request
     * that feeds it succeeds.
     */
    public DeviceRepository() {
        deviceList = new MutableLiveData<>();
        agentList = new MutableLiveData<>();
        isLoading = new MutableLiveData<>();
        deviceInfo = new MutableLiveData<>();
        saveDeviceInfo = new MutableLiveData<>();
        photoList = new MutableLiveData<>();
    }

    /**
     * subscribe's Disposable is discarded, which is what CheckResult would flag, so nothing in
     * this class can dispose the subscription. With refresh true, the four-argument overload gets
     * the params' "account" value. With refresh false, the plain request() is used.
     */
    @SuppressLint("CheckResult")
    public LiveData<DeviceListModel> getDeviceList(final Map<String, String> params, boolean refresh) {
        DeviceListRequest request = new DeviceListRequest();
        request.addParams(params);
        // LiveData.setValue must run on the main thread, so this method and every other method
        // here that sets isLoading must be called from the main thread.
        isLoading.setValue(true);
        (refresh ? request.request(true, params.get("account"), 15, true) : request.request())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel deviceListModel) throws Exception {
                        // Built when the response arrives, from the captured map, so later changes
                        // the caller makes to params are picked up. For example, sortField "name"
                        // and condition "asc" give "nameasc". A missing key concatenates as
                        // "null", giving "nullasc".
                        String type = params.get("sortField") + params.get("condition");
                        isLoading.setValue(false);
                        // The tag is set before setValue, so observers see it on the first
                        // delivery of this model.
                        deviceListModel.type = type;
                        deviceList.setValue(deviceListModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        // On failure deviceList is not touched, so observers are not notified and
                        // keep the last successful list.
                        LogUtil.e(throwable.getMessage());
                    }
                });

        // Returned at once, before the request completes; the value arrives later on the main
        // thread.
        return deviceList;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    /**
     * Unlike getDeviceList, this always uses the four-argument overload, with the "account" entry
     * from params.
     */
    @SuppressLint("CheckResult")
    public LiveData<List<AgentModel>> getAgentList(Map<String, String> params) {
        AgentListRequest request = new AgentListRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request(true, params.get("account"), 30, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AgentModel>>() {
                    @Override
                    public void accept(List<AgentModel> agentModels) throws Exception {
                        isLoading.setValue(false);
                        agentList.setValue(agentModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return agentList;
    }

    /**
     * Uses the no-argument request() after adding params; the result replaces any earlier value in
     * deviceInfo.
     */
    @SuppressLint("CheckResult")
    public LiveData<DeviceInfoModel> getDeviceInfo(Map<String, String> params) {
        DeviceInfoRequest request = new DeviceInfoRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceInfoModel>() {
                    @Override
                    public void accept(DeviceInfoModel deviceInfoModel) throws Exception {
                        isLoading.setValue(false);
                        deviceInfo.setValue(deviceInfoModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return deviceInfo;
    }

    /**
     * Sends the caller's JSON string as the body of an anonymous StringRequest for
     * "api/ter/putcar". The raw response string is parsed with Gson into a BaseModel and posted to
     * saveDeviceInfo.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveDeviceInfo(String json) {
        StringRequest request = new StringRequest() {

            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/ter/putcar";
            }
        };
        request.addJsonParam(json);
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) throws Exception {
                        // The loading flag is cleared before parsing, so it is already false if
                        // Gson then throws on the response.
                        isLoading.setValue(false);
                        // The raw response is logged at error level before it is parsed.
                        LogUtil.e(data);
                        BaseModel msg = new Gson().fromJson(data, BaseModel.class);
                        saveDeviceInfo.setValue(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return saveDeviceInfo;
    }

    /**
     * Same flow as saveDeviceInfo but for "api/ter/put". The parsed result goes into the
     * saveDeviceInfo holder, the one saveDeviceInfo also returns, so observers of either returned
     * LiveData see responses from both methods.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveDeviceName(String json) {
        StringRequest request = new StringRequest() {

            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/ter/put";
            }
        };
        request.addJsonParam(json);
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String data) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(data);
                        BaseModel msg = new Gson().fromJson(data, BaseModel.class);
                        saveDeviceInfo.setValue(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return saveDeviceInfo;
    }

    /**
     * Here isLoading is set before addParams. Both steps run synchronously before request(), so
     * their order does not change the outcome.
     */
    @SuppressLint("CheckResult")
    public LiveData<List<DevicePhotoModel>> getPhotoList(Map<String, String> params) {
        DevicePhotoRequest request = new DevicePhotoRequest();
        isLoading.setValue(true);
        request.addParams(params);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DevicePhotoModel>>() {
                    @Override
                    public void accept(List<DevicePhotoModel> photos) throws Exception {
                        isLoading.setValue(false);
                        // The list from the request is stored as delivered, so observers get that
                        // same list object.
                        photoList.setValue(photos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return photoList;
    }
}
