package cn.zalvotec.map.data.remote.model;

/**
 * Gson binds by exact field name, including case, as in startAdr and endAdr. Renaming a field
 * stops it being filled. Keys absent from the JSON leave 0 or null.
 */
public class RouteModel {
    /*TravelID	int	行程ID
    TerId	int	终端ID
    AgentId	int	代理Id
    StartTime	string	暂未使用
    EndTime	string	暂未使用
    StatisTime	string	统计日期
    CreateTime	string	创建日期
    startAdr	string	起点位置
    endAdr	string	终点位置
    SGpsLat	double	起点Lat
    SGpsLng	double	起点Lng
    EGpsLat	double	终点Lat
    EGpsLng	double	终点Lng
    STrackLogID	int	暂未使用
    ETrackLogID	int	暂未使用
    TrackPointCount	int	暂未使用
    OverSpeedTimes	int	超速次数
    QuickStopsTimes	int	急减速次数
    QuickStartsTimes	int	急加速次数
    MaxSpeed	double	最大速度
    TravelMileage	double	行驶里程
    TotalMileage	double	总里程
    IsTraveling	int	是否在行驶（0不在1在）
    HisAvgSpeed	int	历史平均速度
    AvgSpeed	double	平均速度
    HisMaSpeed	int	历史最大速度
    Interval	int	发动机架势时间间隔(s)
    NoTravelTime	string	怠速时间
    AvgOil	int	平均油耗
    RemainOil	int	剩余油量
    FuelOil	int	燃油表里程*/
    public int TravelID;
    public int TerId;
    public int AgentId;
    public String StartTime;
    public String EndTime;
    public String StatisTime;
    public String CreateTime;
    public String startAdr;
    public String endAdr;
    public double SGpsLat;
    public double SGpsLng;
    public double EGpsLat;
    public double EGpsLng;
    public int STrackLogID;
    public int ETrackLogID;
    public int TrackPointCount;
    public int OverSpeedTimes;
    public int QuickStopsTimes;
    public int QuickStartsTimes;
    public double MaxSpeed;
    public double TravelMileage;
    public double TotalMileage;
    /**
     * Only 0 (not traveling) or 1 (traveling), per the table above.
     */
    public int IsTraveling;
    public int HisAvgSpeed;
    public double AvgSpeed;
    public int HisMaSpeed;
    /**
     * In seconds.
     */
    public int Interval;
    public String NoTravelTime;
    public int AvgOil;
    public int RemainOil;
    public int FuelOil;
    /**
     * Not listed in the table above. It is filled only if the response has this key.
     */
    public String IntervalDesc;
}
