/*
 * Carries a version number, an update description, a link flag and a link address across
 * components as a Parcelable. The constructor reads the four values in the order writeToParcel
 * writes them.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersBean implements Parcelable {
    public String VerNo;
    public String UpdateDesc;
    public boolean IsLink;
    public String LinkAddr;

    protected VersBean(Parcel in) {
        VerNo = in.readString();
        UpdateDesc = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        IsLink = in.readByte() != 0;
        LinkAddr = in.readString();
    }

    public static final Creator<VersBean> CREATOR = new Creator<VersBean>() {
        @Override
        public VersBean createFromParcel(Parcel in) {
            return new VersBean(in);
        }

        @Override
        public VersBean[] newArray(int size) {
            return new VersBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VerNo);
        dest.writeString(UpdateDesc);
        dest.writeByte((byte) (IsLink ? 1 : 0));
        dest.writeString(LinkAddr);
    }
}
