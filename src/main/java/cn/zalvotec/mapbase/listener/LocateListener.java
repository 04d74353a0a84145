/*
 * Single callback that receives one LocationData from the location code.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

public interface LocateListener {
    void receiveLocationData(LocationData locationData);
}
