/*
 * Plain mutable holder for a coordinate pair plus the accuracy, coordinate type, fix type, address
 * parts and panorama id that location and panorama code fill in and read.
 */
package cn.zalvotec.mapbase.model;

import com.baidu.mapapi.model.LatLng;

/**
 * Coordinates of geographic
 */
public class LocationData {
    public double latitude;
    public double longitude;
    public float radius;// 定位精度半径
    public String coorType;// 坐标类型
    public int locType;// 定位结果类型
    public String addrStr;// 获取地址信息
    public String country;// 获取国家
    public String province;// 获取省份
    public String city;// 获取城市
    public String district;// 获取区县
    public String street;// 获取街道信息
    public String pid;


    public LocationData(){

    }
    public LocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections still compare by
     * identity. The comparison is exact on both doubles and requires a non-null argument.
     */
    public boolean equals(LocationData locationData) {
        return locationData.latitude == latitude && locationData.longitude == longitude;
    }

    /**
     * Passes latitude first, unlike the panorama calls that take longitude first.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
