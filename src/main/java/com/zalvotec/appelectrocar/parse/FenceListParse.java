/*
 * Turns a JSON array of fence records into TerFence objects, reading each element's nested Fence
 * object. In normal mode every element becomes a fully populated fence; in one-key mode only the
 * region strings, id and name are copied. Values are read with opt getters, so absent fields
 * become empty strings or 0 rather than errors.
 */
package com.zalvotec.appelectrocar.parse;

import com.zalvotec.appelectrocar.entity.TerFence;

import java.util.ArrayList;

import org.json.JSONArray;

public class FenceListParse
{
    /**
     * Null input returns null rather than an empty list. If parsing fails partway, the list holds
     * the entries added before the failure. In one-key mode, only fences whose name equals
     * imei (the selected device's IMEI) are kept.
     */
    public static ArrayList<TerFence> parseFenceList(String obj, boolean isOneKeyFence, String imei)
    {
        ArrayList<TerFence> list = new ArrayList<TerFence>();

        if(obj == null)
            list = null;
        else {
            try {
                // Text that is not a JSON array throws here, and the catch returns the still-empty
                // list.
                JSONArray array = new JSONArray(obj);
                if (array != null) {
                    int lg = array.length();

                    for (int i = 0; i < lg; i++) {
                        // An element without a Fence object makes optJSONObject return null, and
                        // the call chain throws; the catch then ends the loop.
                        String fenceName = array.optJSONObject(i).optJSONObject("Fence").optString("Name");

                        if (!isOneKeyFence)
                        {
                            TerFence terFence = new TerFence();
                            terFence.setAlarmType(array.optJSONObject(i).optJSONObject("Fence").optString("AlarmType"));
                            terFence.setFenceId(array.optJSONObject(i).optJSONObject("Fence").optInt("FenceId"));
                            terFence.setFenceName(fenceName);
                            terFence.setFenceType(array.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
                            terFence.setBaiduLatLngRadius(array.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
                            terFence.setGoogleLatLngRadius(array.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
                            terFence.setCoordType(array.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
                            terFence.setCreateTime(array.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
                            terFence.setCreateUser(array.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
                            terFence.setUpdateTime(array.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
                            terFence.setUpdateUser(array.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
                            terFence.setRemark(array.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
                            terFence.setTerCount(array.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
                            list.add(terFence);
                        }


                        // Both branches test the flag, so each element is added at most once; a
                        // null imei never matches because equals is called on fenceName.
                        if (isOneKeyFence && fenceName.equals(imei))
                        {
                            TerFence terFence = new TerFence();
                            String BRegion   = array.optJSONObject(i).optJSONObject("Fence").optString("BRegion");
                            String GRegion   = array.optJSONObject(i).optJSONObject("Fence").optString("MRegion");
                            // The id is read from the outer array element rather than its Fence
                            // object; optInt gives 0 when the outer element has no numeric
                            // FenceId.
                            int fenceId      = array.optJSONObject(i).optInt("FenceId");
                            terFence.setBaiduLatLngRadius(BRegion);
                            terFence.setFenceId(fenceId);
                            terFence.setFenceName(fenceName);
                            terFence.setGoogleLatLngRadius(GRegion);
                            list.add(terFence);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  list;
    }
}
