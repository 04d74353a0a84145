/*
 * Fetches track-playback points for one terminal and returns them in a map wrapped in an
 * Observable. Each method builds a tracklog GET path and calls mHttpUtil.executeVolley, which
 * hands back the reply as a String. It then parses each JSON point with
 * MapPlaybackMessageParse.parsePositionDeviceJson into a Device list. The map uses two keys:
 * "result_error_or_cancel", which is empty on success, and "result_array". Both methods reset the
 * static MapPlaybackMessageParse.mile before parsing, so calls running at the same time share that
 * counter.
 */
package com.zalvotec.appelectrocar.module.PlaybackDevice;

import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.parse.MapPlaybackMessageParse;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackDeviceModuleImpl extends MyBaseModuleImpl {
    double totalMiles = 0 ;
    /**
     * Returns the points logged between timeStart and timeStop. A null reply yields a map with no
     * keys at all. A timeout or cancel marker, or any exception, yields an empty list plus an
     * error text.
     */
    public Observable<HashMap<String, Object>> getPlaybackDeviceListFromStartAndEndTime(int terid, int filterLbs,String timeStart, String timeStop) {
               HashMap<String,Object> map = new HashMap<String, Object>();
               ArrayList<Device> listDevices = new ArrayList<Device>();
                try {
                    // Encodes both times so spaces and colons survive the query string; for
                    // example a space becomes + and a colon becomes %3A.
                    String timeStart_utf = URLEncoder.encode(timeStart, "utf-8");
                    String timeStop_utf = URLEncoder.encode(timeStop, "utf-8");
                    String path = "tracklog/gettracklog?terid=" +terid+"&excLocateType="+filterLbs+ "&locateTime1=" + timeStart_utf + "&locateTime2=" + timeStop_utf + "&top=2000&key=YOUR_API_KEY";
                    String result = mHttpUtil.executeVolley("get",path, null);
                    if (result != null) {

                        // executeVolley reports a timeout or a cancel by returning the Volley
                        // error class name as the reply text, so those exact strings are checked
                        // before any parsing.
                        if (!"com.android.volley.TimeoutError".equals(result) && !"com.android.volley.CancelRequestError".equals(result)) {
                            JSONArray array = new JSONArray(result);
                            int arr = array.length();
                            // Caps parsing at 9999 points; for example a 12000-element array keeps
                            // only its first 9999 entries.
                            if (arr > 9999){
                                arr = 9999;
                            }
                            // Resets the parser's shared mileage before the first point, so each
                            // playback starts counting from zero.
                            MapPlaybackMessageParse.mile = 0;
                            for (int c = 0; c < arr; c++) {
                                JSONObject obj2 = array.getJSONObject(c);
                                Device mDevice=MapPlaybackMessageParse.parsePositionDeviceJson(obj2.toString(), MyApplication.context);
                                listDevices.add(mDevice);
                            }
                            // An empty error string marks success. Callers can tell it apart from
                            // a null reply, which leaves both keys absent.
                            map.put("result_error_or_cancel","");
                            map.put("result_array",listDevices);
                        } else {
                            map.put("result_error_or_cancel",result);
                            map.put("result_array",listDevices);
                        }
                        return Observable.just(map);
                    } else {
                        return Observable.just(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The list is replaced because points parsed before the failure may already be
                    // in listDevices; a fresh empty list is returned instead.
                    map.put("result_error_or_cancel",e.toString());
                    map.put("result_array",new ArrayList<Device>());
                }
                return Observable.just(map);
    }

    //根据行程次数来获取轨迹回放数据
    public Observable<HashMap<String, Object>> getPlaybackDeviceListFromRoute(int terid, int filterLbs,String diJiCiXinCheng) {
               HashMap<String,Object> map = new HashMap<String, Object>();
               ArrayList<Device> listDevices = new ArrayList<Device>();
                try {
                    // diJiCiXinCheng goes into topnum without encoding, so it must already be safe
                    // for a query string.
                    String path = "tracklog/getlist?terid=" +terid+ "&topnum=" + diJiCiXinCheng + "&key=YOUR_API_KEY&excLocateType="+filterLbs;
                    String result = mHttpUtil.executeVolley("get",path, null);
                    if (result != null) {
                        if (!"com.android.volley.TimeoutError".equals(result) && !"com.android.volley.CancelRequestError".equals(result)) {
                            JSONObject obj = new JSONObject(result);
                            // org.json reads a JSON null back as the text "null", so a null
                            // TrackPointList returns an empty map. A missing key reads as "",
                            // which fails in the JSONArray constructor and lands in the catch.
                            if (obj.optString("TrackPointList") == null || obj.optString("TrackPointList").equals("null")) {
                                return Observable.just(map);
                            }
                            JSONArray array = new JSONArray(obj.optString("TrackPointList"));
                            int arr = array.length();
                            if (arr > 9999){
                                arr = 9999;
                            }
                            MapPlaybackMessageParse.mile = 0;
                            for (int c = 0; c < arr; c++) {
                                JSONObject obj2 = array.getJSONObject(c);
                                Device mDevice=MapPlaybackMessageParse.parsePositionDeviceJson(obj2.toString(), MyApplication.context);
                                listDevices.add(mDevice);
                            }
                            map.put("result_error_or_cancel","");
                            map.put("result_array",listDevices);
                        } else {
                            map.put("result_error_or_cancel",result);
                            map.put("result_array",listDevices);
                        }
                        return Observable.just(map);
                    } else {
                        return Observable.just(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("result_error_or_cancel",e.toString());
                    map.put("result_array",new ArrayList<Device>());
                }
                return Observable.just(map);
    }



}
