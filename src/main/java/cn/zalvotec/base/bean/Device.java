/*
 * Holds one device's position, status and signal values and passes it between Android components
 * through a Parcel. The parcel constructor and writeToParcel must list the same 22 values in the
 * same order. Every other field, including the inherited IsSuccess and Msg, is not parcelled and
 * comes back as 0, false or null. getDataFrom refreshes an existing object from another one and
 * leaves its local extras as they were.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zalvotec.base.base.BaseModel;

public class Device extends BaseModel implements Parcelable {


    public double BLatitude;

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means adding it at the same
     * position in both methods.
     */
    protected Device(Parcel in) {
        BLatitude = in.readDouble();
        BLongitude = in.readDouble();
        IMEI = in.readString();
        Latitude = in.readDouble();
        LocateTime = in.readString();
        LocateType = in.readInt();
        Longitude = in.readDouble();
        PowerRate = in.readInt();
        RunStatus = in.readInt();
        RunStatusName = in.readString();
        Speed = in.readDouble();
        TerId = in.readInt();
        TerName = in.readString();
        TerTypeCode = in.readString();
        AgentName = in.readString();
        DipperRate = in.readInt();
        GpsRate = in.readInt();
        GsmRate = in.readInt();
        LastComTime = in.readString();
        StopTimeSpan = in.readString();
        UserId = in.readInt();
        address = in.readString();
    }

    /**
     * Required by Parcelable. newArray returns an array of null entries for the framework to fill.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public double BLongitude;
    public String IMEI;
    public double Latitude;
    public String LocateTime;
    public int LocateType;
    public double Longitude;
    public int PowerRate;
    public int RunStatus;
    public String RunStatusName;
    public double Speed;
    public int TerId;
    public String TerName;
    public String TerTypeCode;
    public String AgentName;
    public int DipperRate;
    public int GpsRate;
    public int GsmRate;
    public String LastComTime;
    public String StopTimeSpan;
    public int UserId;

    /**
     * Apart from address, the fields from here down are not written to the Parcel, so they reset
     * to 0 or null on the receiving side.
     */
    public double straightLength;//直线距离
    public double wayLength;//驾车行驶距离
    public DeviceStatus deviceStatus;//状态信息
    public String address;
    public float Direction;
    public Device preDevice;
    public Device nextDevice;
    public double phoneLag;
    public double phoneLog;
    public String picUrl;//图片路径
    public DeviceFence deviceFence;//围栏对象

    /**
     * 将另一台对象的数据赋值到此对象
     */
    public void getDataFrom(Device d) {
        // Copies the 21 values that the parcel carries, except address. The distances, links,
        // fence and other extras keep their current values. A null d throws NullPointerException.
        this.BLatitude = d.BLatitude;
        this.BLongitude = d.BLongitude;
        this.IMEI = d.IMEI;
        this.Latitude = d.Latitude;
        this.LocateTime = d.LocateTime;
        this.LocateType = d.LocateType;
        this.Longitude = d.Longitude;
        this.PowerRate = d.PowerRate;
        this.RunStatus = d.RunStatus;
        this.RunStatusName = d.RunStatusName;
        this.Speed = d.Speed;
        this.TerId = d.TerId;
        this.TerName = d.TerName;
        this.TerTypeCode = d.TerTypeCode;
        this.AgentName = d.AgentName;
        this.DipperRate = d.DipperRate;
        this.GpsRate = d.GpsRate;
        this.GsmRate = d.GsmRate;
        this.LastComTime = d.LastComTime;
        this.StopTimeSpan = d.StopTimeSpan;
        this.UserId = d.UserId;
    }


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(BLatitude);
        dest.writeDouble(BLongitude);
        dest.writeString(IMEI);
        dest.writeDouble(Latitude);
        dest.writeString(LocateTime);
        dest.writeInt(LocateType);
        dest.writeDouble(Longitude);
        dest.writeInt(PowerRate);
        dest.writeInt(RunStatus);
        dest.writeString(RunStatusName);
        dest.writeDouble(Speed);
        dest.writeInt(TerId);
        dest.writeString(TerName);
        dest.writeString(TerTypeCode);
        dest.writeString(AgentName);
        dest.writeInt(DipperRate);
        dest.writeInt(GpsRate);
        dest.writeInt(GsmRate);
        dest.writeString(LastComTime);
        dest.writeString(StopTimeSpan);
        dest.writeInt(UserId);
        // address is written last even though it is declared among the extra fields, and
        // getDataFrom does not copy it.
        dest.writeString(address);
    }

    /**
     * For filling a Device field by field. Every value starts as 0, false or null.
     */
    public Device() {
    }
}
