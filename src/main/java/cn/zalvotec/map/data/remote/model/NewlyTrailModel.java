package cn.zalvotec.map.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * The points of the last trip(s), api/tracklog/getlist.
 */
public class NewlyTrailModel extends BaseModel {
    public List<TrackLogModel> TrackPointList;
}
