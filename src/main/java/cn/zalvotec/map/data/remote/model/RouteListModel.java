package cn.zalvotec.map.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * One page of trips; TotalItems is the total over all pages.
 */
public class RouteListModel extends BaseModel {
    public int CurrentPage;
    public int ItemsPerPage;
    public int TotalPages;
    public int TotalItems;
    public List<RouteModel> Items;
}
