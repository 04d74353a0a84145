/*
 * Implements device queries against the HTTP API through mHttpUtil.executeVolley, which blocks and
 * returns the reply text. Each query builds a path, parses the reply with the JSON parsers or
 * Gson, and wraps the outcome in Observable.just. Several queries add the stored account name and
 * the Md5Utils hash of the password, and read MyApplication.industryCode to narrow results.
 * Failures mostly come back as empty lists or default objects, not exceptions. saveSelectedDevice
 * writes the chosen device into MyApplication statics and SPUtils preferences, and other screens
 * read it from there.
 */
package com.zalvotec.appelectrocar.module.device;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.OneKeyFenceAndLockedEntity;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.TerFence;
import com.zalvotec.appelectrocar.parse.FenceListParse;
import com.zalvotec.appelectrocar.parse.ListDeviceParse;
import com.zalvotec.appelectrocar.parse.MapPositionMessageParse;
import com.zalvotec.appelectrocar.util.Md5Utils;
import com.zalvotec.appelectrocar.util.SPUtils;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceModuleImpl extends MyBaseModuleImpl {
    /**
     * Shared Gson instance, used to map the fence-key order and the order-send reply.
     */
    private Gson mGson = new Gson();

    /**
     * Returns one page of the user's devices. sort and sortWay are passed as sortField and
     * sortWay, and condition is a URL-encoded filter clause.
     */
    public Observable<ArrayList<Device>> getDeviceList(int page,int pageSize,String sort,String sortWay,String condition,String agenId) {
        ArrayList<Device> mDeviceListDatas = new ArrayList<Device>();
        String industryCode = TextUtils.isEmpty(MyApplication.industryCode) ? "" : MyApplication.industryCode;
        String pathTemp = "ter/GetPagingByUser?pageIndex=" + page + "&pageSize=" + pageSize + "&sortField=" + sort + "&sortWay=" + sortWay+"&account=" + MyApplication.userName+"&password="+ Md5Utils.encode(MyApplication.passWord);
        // Appends an industry filter in encoded form, where + stands for a space and %3d for =.
        // For example, a null condition with code X becomes "+AND+IndustryCode+%3dX".
        if (!TextUtils.isEmpty(industryCode)) {
            if (TextUtils.isEmpty(condition))
                condition = "+AND+IndustryCode+%3d" + industryCode;
            else
                condition += "+AND+IndustryCode+%3d" + industryCode;
        }
        // A null condition sends no parameter. An empty condition with no industry code still
        // sends an empty condition=.
        if (condition != null)
            pathTemp += "&condition=" + condition;
        if (agenId != null && !agenId.equals(""))
            pathTemp += "&agentId=" + agenId;
        int reNum = 0;
        // Tries at most twice, and stops early once a parse gives a non-empty list. If a later
        // attempt's reply is null or not JSON, the list from the earlier attempt is kept.
        while (reNum < 2 && (mDeviceListDatas == null || mDeviceListDatas.size() == 0)) {
            String result = mHttpUtil.executeVolley("get", pathTemp, null);
            JSONObject objResult = null;
            if (result != null){
                try {
                    objResult = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (objResult != null) {
                mDeviceListDatas = ListDeviceParse.parseDeviceJson(objResult, MyApplication.context);
            }
            reNum++;
        }
        return Observable.just(mDeviceListDatas);
    }

    /**
     * Returns one page of collected devices, keeping only those with a position and replacing
     * LocateType with a readable label.
     */
    public Observable<ArrayList<MoreDeviceListEntity>>getMoreDeviceList(int pageIndex,int pageSize,int condition,String agentId,boolean isSearchAgain){
        ArrayList<MoreDeviceListEntity> mDeviceListDatas = new ArrayList<MoreDeviceListEntity>();
        try {
            String unLockCondition = "ter/GetCollectionPagingByUser?pageIndex=" + pageIndex + "&pageSize="
                    + pageSize + "&account=" + MyApplication.userName+"&password="+ Md5Utils.encode(MyApplication.passWord)+"&agentId=" + agentId +
                    (TextUtils.isEmpty(MyApplication.industryCode) ? "" : "&IndustryCode=" + MyApplication.industryCode)
                    +"&Condition="+condition;
            String result = mHttpUtil.executeVolley("get", unLockCondition, null);
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                JSONArray jsnItms = obj.optJSONArray("Items");
                // A reply without Items throws inside the try, so the method returns the empty
                // list.
                if (jsnItms.length() > 0) {
                    ArrayList<MoreDeviceListEntity> tList = new ArrayList<MoreDeviceListEntity>();
                    Gson gson = new Gson();
                    for (int c = 0; c < jsnItms.length(); c++) {
                        JSONObject obj2 = jsnItms.optJSONObject(c);
                        MoreDeviceListEntity mDevice = gson.fromJson(obj2.toString(), MoreDeviceListEntity.class);
                        // Drops devices whose latitude and longitude are both exactly 0.0.
                        if(mDevice.Latitude!=0.0||mDevice.Longitude!=0.0){
                        if (mDevice.LocateType != null&&mDevice.LocateType.length()>0) {
                            String locate = "";
                            // For a non-empty LocateType, "1".endsWith matches only the exact text
                            // "1". Codes 1, 4 and 5 share the same label, and unknown codes get
                            // weizhi.
                            if ("1".endsWith(mDevice.LocateType))
                                locate = MyApplication.context.getResources().getString(R.string.wei_xin_station);
                            else if ("2".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.base_station);
                            } else if ("4".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.wei_xin_station);
                            } else if ("5".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.wei_xin_station);
                            } else if ("8".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.nashi);
                            } else if ("3".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.type_24G_text);
                            } else if ("6".endsWith(mDevice.LocateType)) {
                                locate = MyApplication.context.getResources().getString(R.string.wifi_text);
                            }else {
                                locate = MyApplication.context.getResources().getString(R.string.weizhi);
                            }
                                mDevice.LocateType = locate;
                        }
                            tList.add(mDevice);
                        }
                    }
                    mDeviceListDatas.addAll(tList);
                }else{
                    // Retries once by recursing with condition 2 and the flag set to false. For
                    // example, an empty first page of condition 1 becomes a request for condition
                    // 2.
                    if (condition == 1 && pageIndex == 1 && isSearchAgain) {
                        return getMoreDeviceList(pageIndex,pageSize,2,agentId, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(mDeviceListDatas);
    }

    /**
     * The raw reply, which may be a timeout marker, goes straight to the parser. A null parse
     * result becomes a blank Device.
     */
    public Observable<Device> getDeviceLocationMsg(String terId) {
        String path = "ter/GetTerLocation?id=" + terId+ "&key=YOUR_API_KEY";
        String obj = mHttpUtil.executeVolley("get", path, null);
        Device mDevice = MapPositionMessageParse.parsePositionDeviceJson(obj, MyApplication.context);
        if (mDevice != null) {
            return Observable.just(mDevice);
        }else {
            return Observable.just(new Device());
        }
    }

    public Observable<String> getAddressForLatLng(double latitude,double longitude){
        // 经度纬度换详细地址
        String result = mHttpUtil.executeVolley("get", "geocoder/GetAddrByCulture?lat="    +latitude+ "&lng="+longitude+"&poiCount=2&key=YOUR_API_KEY", null);
        String temparyAddress = "";
        // Rejects the timeout marker and any reply containing "Exception". Otherwise it drops the
        // first and last character, so a JSON string reply "X" yields X.
        if (!result.equals("com.android.volley.TimeoutError") && !result.contains("Exception")) {
            temparyAddress = result.substring(1, result.length() - 1);
            return Observable.just(temparyAddress);
        }else{
            return Observable.just("");
        }
    }

    //同步方法
    public String getAddressForLatLngNormal(double latitude,double longitude){
        // 经度纬度换详细地址
        String result = mHttpUtil.executeVolley("get", "geocoder/GetAddrByCulture?lat="    +latitude+ "&lng="+longitude+"&poiCount=2&key=YOUR_API_KEY", null);
        String temparyAddress = "";
        // Same check and trimming as the Observable version, but it blocks and returns "" on
        // failure.
        if (!result.equals("com.android.volley.TimeoutError") && !result.contains("Exception")) {
            temparyAddress = result.substring(1, result.length() - 1);
            return temparyAddress;
        }else{
            return temparyAddress;
        }
    }

    /**
     * Makes two requests in order: fence list, then fence key. It fills whichever parts succeed
     * into one entity.
     */
    public Observable<OneKeyFenceAndLockedEntity> getOneKeyFenceAndisLocked(String terId) {
        OneKeyFenceAndLockedEntity resultEntity = new OneKeyFenceAndLockedEntity();
        // terId must be null or numeric text, because Integer.valueOf runs outside any try.
        if(terId!=null){
            resultEntity.terId=Integer.valueOf(terId);
        }
        String path2 = "TerFence/GetListByTerId?terid=" + terId+ "&key=YOUR_API_KEY";
        String obj2 = mHttpUtil.executeVolley("get", path2, null);
            ArrayList<TerFence> fenceList = FenceListParse.parseFenceList(obj2,true);
            if (fenceList.size() > 0) {
                resultEntity.terFence.addAll(fenceList);
            }
        String terIdUserIdUrl = "fence/GetFenceKey?terid=" + terId+ "&key=YOUR_API_KEY";
        String oneKeyFenceAndLockedObject = mHttpUtil.executeVolley("get", terIdUserIdUrl, null);
        DeviceOrder oneKeyFenceObj = null;
        try {
            // The order sits at ExtraData.terOrder. If any level is missing, the error is caught
            // and deviceOrder keeps its default.
            JSONObject lockedUnLockedObj = new JSONObject(oneKeyFenceAndLockedObject).optJSONObject("ExtraData").optJSONObject("terOrder");
            oneKeyFenceObj = mGson.fromJson(lockedUnLockedObj.toString(), DeviceOrder.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(oneKeyFenceObj!=null){
            resultEntity.deviceOrder=oneKeyFenceObj;
        }
        return Observable.just(resultEntity);
    }

    /**
     * Name and type name must be non-null, because both are trimmed. The terminal id is stored as
     * text.
     */
    public void saveSelectedDevice(Device device) {
        if (device != null) {
            MyApplication.terId = device.getTerId();
            MyApplication.imeiNumber = device.getImeiNo();
            MyApplication.terName = device.getTerName().trim();
            MyApplication.terTypeName = device.getTerTypeName().trim();
            MyApplication.ownerId=device.getOwnerId();
            MyApplication.classId=device.getClassId();
            SPUtils.putString(MyApplication.context, "IMEI_NUMBER", MyApplication.imeiNumber);
            SPUtils.putString(MyApplication.context, "TER_ID", MyApplication.terId + "");
            SPUtils.putString(MyApplication.context, "TER_NAME", MyApplication.terName);
            SPUtils.putString(MyApplication.context, "TER_TYPE_NAME", MyApplication.terTypeName);
            SPUtils.putString(MyApplication.context, "TER_owner_Id", MyApplication.ownerId);
            SPUtils.putString(MyApplication.context, "TER_class_Id", MyApplication.classId);
        } else {
            // A null device clears only the stored preferences; the MyApplication fields keep
            // their previous values.
            SPUtils.putString(MyApplication.context, "IMEI_NUMBER", "");
            SPUtils.putString(MyApplication.context, "TER_ID", "");
            SPUtils.putString(MyApplication.context, "TER_NAME", "");
            SPUtils.putString(MyApplication.context, "TER_TYPE_NAME", "");
            SPUtils.putString(MyApplication.context, "TER_owner_Id", "");
            SPUtils.putString(MyApplication.context, "TER_class_Id", "");
        }
    }

    /**
     * Posts the order code and value with the account credentials. Any exception returns a blank
     * OrderResult.
     */
    public Observable<OrderResult> sendOrderLocked(DeviceOrder deviceOrder){
        try {
            JSONObject obj=new JSONObject();
            obj.put("terId",deviceOrder.TerId);
            obj.put("orderCode",deviceOrder.OrderCode);
            obj.put("orderValue",deviceOrder.OrderValue);
            obj.put("account", MyApplication.userName);
            obj.put("password",Md5Utils.encode(MyApplication.passWord));
            String oneKeyFenceAndLockedObject = mHttpUtil.executeVolley("post", "sendorder/PostDisarmFortification", obj);
            OrderResult oneKeyFenceObj = mGson.fromJson(oneKeyFenceAndLockedObject, OrderResult.class);
            return Observable.just(oneKeyFenceObj);
        }catch (Exception e){
            e.printStackTrace();
        }
        return Observable.just(new OrderResult());
    }



}
