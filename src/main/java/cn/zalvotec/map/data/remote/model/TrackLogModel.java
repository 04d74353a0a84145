package cn.zalvotec.map.data.remote.model;

/**
 * One track point of api/tracklog/gettracklog and getlist. Mileage is km since the previous
 * point, StayTime the seconds parked there.
 */
public class TrackLogModel {
    public double Latitude;
    public double Longitude;
    public double BLatitude;
    public double BLongitude;
    public String LocateTime;
    public String LocateTime1;
    public int LocateType;
    public double Speed;
    public double Mileage;
    public int StayTime;
    public String Msg;
}
