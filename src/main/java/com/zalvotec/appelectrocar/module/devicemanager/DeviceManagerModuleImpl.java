/*
 * Loads a terminal's configurable orders from order/getlist and sends one order to sendorder/post
 * or sendorder/postspec. Each is a blocking request through mHttpUtil, wrapped in a one-item
 * Observable. Credentials come from MyApplication's stored user name and MD5-hashed password, sent
 * in the query string for reads and in the JSON body for the send. Both list readers copy the same
 * six string fields per entry, and only getDeviceOrderList also sorts the entries into switches,
 * commands and parameters. On success, postDeviceOrder updates the given DeviceOrder's OrderValue
 * in place.
 */
package com.zalvotec.appelectrocar.module.devicemanager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.biz.DeviceOrderBiz;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.util.Md5Utils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManagerModuleImpl    extends MyBaseModuleImpl {

    /**
     * Returns a map keyed mOnOffList, mOrderList and mParmsList. It is empty when the reply is
     * null or anything throws during parsing, so callers must handle missing keys.
     */
    public  Observable<HashMap<String, ArrayList<DeviceOrder>>> getDeviceOrderList(int terid){
        HashMap<String, ArrayList<DeviceOrder>> map =new HashMap<>();
        ArrayList<DeviceOrder> mOnOffList = new ArrayList<>();
        ArrayList<DeviceOrder> mOrderList = new ArrayList<>();
        ArrayList<DeviceOrder> mParmsList = new ArrayList<>();
        try {
            String url = "order/getlist?terid=" + terid + "&account=" + MyApplication.userName    + "&password=" + Md5Utils.encode(MyApplication.passWord);
            String result = mHttpUtil.executeVolley("get", url, null);
            if (result != null) {
                JSONArray jarr = new JSONArray(result);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    DeviceOrder order = new DeviceOrder();

                    // getString throws JSONException if any of these keys is absent, which
                    // abandons the whole list, not only this entry.
                    order.DefaultValue = obj.getString("DefaultValue");
                    order.HelpText = obj.getString("HelpText");
                    order.Description = obj.getString("Description");
                    order.OptionLabels = obj.getString("OptionLabels");
                    order.OrderCode = obj.getString("OrderCode");
                    order.OrderValue = obj.getString("OrderValue");

                    String controlType = obj.getString("ControlType");
                    String orderType = obj.getString("OrderType");
                    String optionValues = obj.getString("OptionValues");
                    // OptionValues is comma separated, so a value with one comma, such as "a,b",
                    // splits into two options and marks a two-state control.
                    String[] options = optionValues.split(",");

                    // The branch order decides the list. A radio control with exactly two options
                    // goes to mOnOffList; otherwise a non-zero OrderType goes to mOrderList;
                    // everything else lands in mParmsList. Code 1072 fails both guards, so it is
                    // always a parameter. Example: a radio with "a,b" and code 1072 skips the
                    // first two branches and becomes a parameter.
                    if (controlType.equals("radio") && options.length == 2
                            && !order.OrderCode.equals("1072")) {
                        mOnOffList.add(order);
                    } else if (!orderType.equals("0")
                            && !order.OrderCode.equals("1072")) {
                        mOrderList.add(order);
                    } else {
                        mParmsList.add(order);
                    }
                }
                // The lists are put only after the loop completes, so a throw partway through
                // leaves the map with none of them.
                map.put("mOnOffList",mOnOffList);
                map.put("mOrderList",mOrderList);
                map.put("mParmsList",mParmsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(map);
    }

    /**
     * Same request and field copying as getDeviceOrderList, but every entry stays in one list in
     * server order. Because entries are added as they are read, a throw mid-loop returns the
     * entries parsed so far.
     */
    public  Observable<ArrayList<DeviceOrder>> getDeviceOrderArrayList(int terid){
        ArrayList<DeviceOrder> mOrderList = new ArrayList<>();
        try {
            String url = "order/getlist?terid=" + terid + "&account=" + MyApplication.userName
                    + "&password=" + Md5Utils.encode(MyApplication.passWord);
            String result = mHttpUtil.executeVolley("get", url, null);
            if (result != null) {
                JSONArray jarr = new JSONArray(result);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    DeviceOrder order = new DeviceOrder();
                    order.DefaultValue = obj.getString("DefaultValue");
                    order.HelpText = obj.getString("HelpText");
                    order.Description = obj.getString("Description");
                    order.OptionLabels = obj.getString("OptionLabels");
                    order.OrderCode = obj.getString("OrderCode");
                    order.OrderValue = obj.getString("OrderValue");
                    mOrderList.add(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return   Observable.just(mOrderList);
    }

    /**
     * Sends mOrder.NewValue for terid. On a successful reply it also rewrites mOrder.OrderValue
     * according to mView's type, so the caller's object reflects what was applied. A null mView
     * leaves OrderValue untouched.
     */
    public  Observable<OrderResult> postDeviceOrder(int terid,DeviceOrder mOrder,View mView){
        OrderResult orderResult =new OrderResult();
        try {
            JSONObject mJson = new JSONObject();
            mJson.put("terId", terid);
            mJson.put("orderCode", mOrder.OrderCode);
            mJson.put("orderValue", mOrder.NewValue);
            mJson.put("account", MyApplication.userName);
            mJson.put("password", Md5Utils.encode(MyApplication.passWord));

            String mUrl = "";
            // The helper's result is compared against strings. Codes 1072, 1081 and 1087 go to
            // sendorder/postspec, and all others go to sendorder/post.
            if (DeviceOrderBiz.paserOrderCodeToInt(mOrder.OrderCode)
                    .equals("1072")
                    || DeviceOrderBiz
                    .paserOrderCodeToInt(mOrder.OrderCode).equals(
                            "1081")
                    || DeviceOrderBiz
                    .paserOrderCodeToInt(mOrder.OrderCode).equals(
                            "1087"))
                mUrl = "sendorder/postspec";
            else
                mUrl = "sendorder/post";

            String result = mHttpUtil.executeVolley("post", mUrl, mJson);
            // A null reply keeps the default OrderResult and skips the view-driven update.
            if (result != null) {
                Gson gson =new Gson();
                orderResult = gson.fromJson(result, OrderResult.class);

                if (mView != null) {
                    // These updates run only when IsSuccess is true. A CheckBox gives "1" or "0"
                    // from its checked state, an EditText gives its current text, and a
                    // RadioButton gives the sent NewValue. Any other view type leaves OrderValue
                    // unchanged.
                    if (mView instanceof CheckBox) {
                        CheckBox cb = (CheckBox) mView;
                        if (orderResult.IsSuccess) {
                            if (cb.isChecked())
                                mOrder.OrderValue = "1";
                            else
                                mOrder.OrderValue = "0";
                        }
                    } else if (mView instanceof EditText) {
                        EditText et = (EditText) mView;
                        if (orderResult.IsSuccess)
                            mOrder.OrderValue = et.getText().toString();
                    } else if (mView instanceof RadioButton) {
                        if (orderResult.IsSuccess) {
                            mOrder.OrderValue = mOrder.NewValue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(orderResult);
    }
}
