/*
 * Carries one device's detail record, which Gson parses in DeviceInfoRequest: thirteen flat fields
 * plus a nested Car object. It implements Parcelable so the record can be passed between Android
 * components.
 */
package cn.zalvotec.device.data.romote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeviceInfoModel implements Parcelable {
    public int TerId;
    public String IMEI;
    public String TerName;
    public String TerTypeCode;
    public String Mobile;
    public String Contact;
    public String Tel;
    public String PlateNo;
    public String SetupTime;
    public String BuyTime;
    public String InNetTime;
    public String ExpireTime;
    public String Remark;
    /**
     * Gson fills Car from a nested JSON object of the same name.
     */
    public CarBean Car;


    /**
     * The read order must match writeToParcel field for field: one int, then twelve strings, then
     * the serializable Car. Swapping two string reads would silently put values into the wrong
     * fields.
     */
    protected DeviceInfoModel(Parcel in) {
        TerId = in.readInt();
        IMEI = in.readString();
        TerName = in.readString();
        TerTypeCode = in.readString();
        Mobile = in.readString();
        Contact = in.readString();
        Tel = in.readString();
        PlateNo = in.readString();
        SetupTime = in.readString();
        BuyTime = in.readString();
        InNetTime = in.readString();
        ExpireTime = in.readString();
        Remark = in.readString();
        // The cast is needed because readSerializable returns Serializable. A Car that was null
        // when written reads back as null.
        Car = (CarBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TerId);
        dest.writeString(IMEI);
        dest.writeString(TerName);
        dest.writeString(TerTypeCode);
        dest.writeString(Mobile);
        dest.writeString(Contact);
        dest.writeString(Tel);
        dest.writeString(PlateNo);
        dest.writeString(SetupTime);
        dest.writeString(BuyTime);
        dest.writeString(InNetTime);
        dest.writeString(ExpireTime);
        dest.writeString(Remark);
        dest.writeSerializable(Car);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeviceInfoModel> CREATOR = new Parcelable.Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel in) {
            return new DeviceInfoModel(in);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };


    /**
     * CarBean implements Serializable so that DeviceInfoModel can write it with writeSerializable
     * instead of parcelling it field by field.
     */
    public static class CarBean implements Serializable {
        public String BuyTime;
    }
}
