/*
 * Holds one agent node with its device totals and a nested subAgentList, which Gson fills from
 * AgentListRequest. It implements both Parcelable and Serializable, so it can be passed between
 * Android components either way.
 */
package cn.zalvotec.device.data.romote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class AgentModel implements Parcelable, Serializable {
    public int state;
    public int AgentID;
    public int AgentLevel;
    public String AgentName;
    public int ParentID;
    public int TerAllCount;
    public int TerOnlineCount;
    public List<AgentModel> subAgentList;
    /**
     * The constants are the distinct ints 0, 1 and 2. Because state defaults to 0, an unset state
     * equals EXPANDED.
     */
    public static final int EXPANDED = 0;
    public static final int COLLAPSED = 1;
    public static final int HIDDEN = 2;

    /**
     * Fields are read in exactly the order writeToParcel writes them. state and subAgentList are
     * not in the parcel, so a copy rebuilt here has state 0 and a null subAgentList.
     */
    protected AgentModel(Parcel in) {
        AgentID = in.readInt();
        AgentLevel = in.readInt();
        AgentName = in.readString();
        ParentID = in.readInt();
        TerAllCount = in.readInt();
        TerOnlineCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(AgentID);
        dest.writeInt(AgentLevel);
        dest.writeString(AgentName);
        dest.writeInt(ParentID);
        dest.writeInt(TerAllCount);
        dest.writeInt(TerOnlineCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AgentModel> CREATOR = new Parcelable.Creator<AgentModel>() {
        @Override
        public AgentModel createFromParcel(Parcel in) {
            return new AgentModel(in);
        }

        @Override
        public AgentModel[] newArray(int size) {
            return new AgentModel[size];
        }
    };
}
