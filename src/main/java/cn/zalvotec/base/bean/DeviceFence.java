/*
 * Plain data model for a one-key fence and arming-state reply. The reply nests a further
 * DeviceFence under ExtraData, and that inner object carries the fence area and the terminal
 * order.
 */
package cn.zalvotec.base.bean;

import cn.zalvotec.base.base.BaseModel;

import java.io.Serializable;

/**
 * 一键围栏与设防状态：ExtraData{fence, terOrder}
 */
public class DeviceFence extends BaseModel implements Serializable {

    /**
     * Holds the payload object, whose fence and terOrder fields carry the actual data.
     */
    public DeviceFence ExtraData;
    public Fence fence;
    public TerOrder terOrder;

    public static class Fence implements Serializable {
        public int FenceId;
        public String BRegion;
    }

    public static class TerOrder implements Serializable {
        public int TerId;
        public String OrderCode;
        public String OrderValue;
    }
}
