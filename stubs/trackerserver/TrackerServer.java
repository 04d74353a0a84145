/* Stand-in for the tracker web API server (http://webapi.tracker.example:81/), which is not rebuilt
   because the real one also commands the GPS trackers. Serves the endpoints the app calls from the
   state in State, seeded from /trackerserver/seed.json. */
package trackerserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import trackerserver.State.Agent;
import trackerserver.State.Alarm;
import trackerserver.State.AlarmType;
import trackerserver.State.Dev;
import trackerserver.State.Fence;
import trackerserver.State.OrderDef;
import trackerserver.State.Photo;
import trackerserver.State.Pt;
import trackerserver.State.Settings;
import trackerserver.State.User;

public class TrackerServer {
    static final String DND_CLOSE = "00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    private static final String[] STATUS = {"", "行驶", "静止", "离线"};
    private static final String[] ROADS = {"科技南路", "深南大道", "滨海大道", "学府路", "沙河西路", "白石路", "高新南一道", "后海大道"};
    private static TrackerServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private State st = new State();

    private static class Out {
        final int code;
        final String type;
        final byte[] body;

        Out(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private TrackerServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "tracker-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized TrackerServer start() {
        return start(81);
    }

    public static synchronized TrackerServer start(int port) {
        if (running == null) {
            try {
                running = new TrackerServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (TrackerServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    public synchronized void reset() {
        st = new State();
    }

    /** Raises an alarm of the seeded alarm type {@code alarmType} for a device at its current position. */
    public synchronized void addAlarm(String terId, int alarmType, String text) {
        Dev d = st.devs.get(Integer.parseInt(terId.trim()));
        if (d == null) throw new IllegalArgumentException("no device " + terId);
        long now = System.currentTimeMillis();
        st.addAlarm(d, alarmType, text, now, st.now(d, now));
    }

    public static void main(String[] a) throws InterruptedException {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 81);
        System.out.println("tracker stand-in server on 127.0.0.1:" + running.port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Out o;
        try {
            Req r = new Req(ex, port);
            synchronized (this) {
                o = route(r, System.currentTimeMillis());
            }
        } catch (RuntimeException e) {
            o = json(500, fail("server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", o.type);
        ex.sendResponseHeaders(o.code, o.body.length == 0 ? -1 : o.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(o.body);
        }
    }

    private Out route(Req r, long now) {
        switch (r.path) {
            case "auth/getuservalidate": return login(r);
            case "userinfo/putpassword": return putPassword(r);
            case "ter/getpagingbyuser": return deviceList(r, false, now);
            case "ter/getcollectionpagingbyuser": return deviceList(r, true, now);
            case "agent/getall": return agents(r, now);
            case "ter/getdetail": return detail(r);
            case "ter/putcar": return putCar(r);
            case "ter/put": return rename(r);
            case "ter/getterlocation": return location(r, now);
            case "ter/getterstatus": return status(r);
            case "fence/getfencekey": return fenceKey(r);
            case "fence/saveonekey": return saveFence(r);
            case "fence/delete": return deleteFence(r);
            case "terfence/getlistbyterid": return fenceList(r);
            case "sendorder/postdisarmfortification":
            case "sendorder/post":
            case "sendorder/postspec": return sendOrder(r, now);
            case "order/getlist": return orderList(r);
            case "geocoder/getaddrbyculture": return geocode(r);
            case "ter/getterpic": return json(200, dev(r) == null ? "" : dev(r).avatar);
            case "ter/deleteterpic": return deleteAvatar(r);
            case "ter/uploadpic": return uploadAvatar(r);
            case "customerinfo/getpicturelist": return photos(r);
            case "customerinfo/uploadpicture": return uploadPhoto(r, now);
            case "customerinfo/deletepicture": return deletePhoto(r);
            case "tracklog/gettracklog": return trail(r, now);
            case "tracklog/getlist": return lastTrips(r, now);
            case "travellog/getpagetravellog": return tripPage(r, now);
            case "travellog/getdatetravel": return tripDays(r, now);
            case "tracklog/gettrackcountinfo": return statistics(r, now);
            case "ter/getbatterystatisticsinfo": return battery(r, now);
            case "userdevicesetting/postdonotdisturb":
            case "userdevicesetting/postwarnstylesetting":
            case "userdevicesetting/postwarnsetting": return saveSetting(r);
            case "userdevicesetting/getdonotdisturb":
            case "userdevicesetting/getwarnstylesetting": return getSetting(r);
            case "usersetting/getwarnsetting": return warnTypes(r);
            case "teralarm/getlistbyuser": return alarmList(r, now);
            case "teralarm/getnewcountbyuserid": return alarmCount(r);
            case "app/getlist": return versions(r);
            default: return file(r);
        }
    }

    // ---- user ----

    private User auth(Req r) {
        User u = r.get("account") == null ? null : st.users.get(r.get("account").trim());
        String p = r.get("password");
        if (u == null || p == null) return null;
        return p.equalsIgnoreCase(u.md5) || State.md5(p).equals(u.md5) ? u : null;
    }

    private Out login(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        Map<String, Object> x = m("Account", u.Account, "Role", u.Role, "AgentID", String.valueOf(u.AgentID),
                "UserId", String.valueOf(u.UserId), "UIStyle", 1);
        return json(200, m("IsSuccess", true, "Msg", "登录成功", "ExtraData", x));
    }

    private Out putPassword(Req r) {
        User u = r.get("account") == null ? null : st.users.get(r.get("account").trim());
        String old = r.get("OldPassword", "password", "oldPsw"), nw = r.get("NewPassword", "newPsw");
        if (u == null || old == null || !(old.equalsIgnoreCase(u.md5) || State.md5(old).equals(u.md5))) {
            return json(200, fail("原密码错误"));
        }
        if (nw == null || r.get("ConfirmPassword") != null && !nw.equals(r.get("ConfirmPassword"))) {
            return json(200, fail("两次输入的新密码不一致"));
        }
        if (nw.matches("[0-9a-fA-F]{32}")) {
            u.md5 = nw.toLowerCase();
        } else if (nw.matches("[a-zA-Z0-9_]{6,32}")) {
            u.md5 = State.md5(nw);
        } else {
            return json(200, fail("新密码格式不正确"));
        }
        return json(200, ok("密码修改成功"));
    }

    // ---- devices ----

    private List<Dev> visible(User u, String agentId) {
        if (!"agent".equalsIgnoreCase(u.Role)) {
            List<Dev> out = new ArrayList<>();
            for (Dev d : st.devs.values()) if (u.Account.equalsIgnoreCase(d.Owner)) out.add(d);
            return out;
        }
        int a = u.AgentID;
        if (agentId != null && agentId.trim().matches("\\d+")) {
            a = Integer.parseInt(agentId.trim());
            boolean inTree = false;
            for (Agent x : st.subtree(u.AgentID)) inTree |= x.AgentID == a;
            if (!inTree) return new ArrayList<>();
        }
        return st.devicesOf(a);
    }

    private Dev own(User u, int terId) {
        for (Dev d : visible(u, null)) if (d.TerId == terId) return d;
        return null;
    }

    private Dev dev(Req r) {
        String id = r.get("terid", "id");
        try {
            return id == null ? null : st.devs.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> device(Dev d, long now) {
        Pt p = st.now(d, now);
        int rs = st.runStatus(d, now);
        Agent ag = st.agents.get(d.AgentID);
        User owner = d.Owner == null ? null : st.users.get(d.Owner);
        String stop = rs == 1 || p == null ? "" : State.span((now - p.t) / 1000);
        String name = rs <= 3 ? STATUS[rs] : "未定位";
        Alarm last = null;
        for (Alarm a : st.alarms) if (a.terId == d.TerId && a.time <= now && (last == null || a.time > last.time)) last = a;
        double lat = p == null ? 0 : p.lat, lng = p == null ? 0 : p.lng;
        Map<String, Object> m = m("IsSuccess", true, "Msg", "", "TerId", d.TerId, "TerName", d.TerName, "IMEI", d.IMEI,
                "TerTypeCode", d.TerTypeCode, "Icon", "");
        m.putAll(coords(lat, lng));
        m.putAll(m("LocateTime", p == null ? "" : State.fmt(p.t, State.SEC), "LocateType", p == null ? 0 : p.type,
                "Speed", rs == 1 ? State.r1(p.speed) : 0.0, "Direction", p == null ? 0f : p.dir,
                "PowerRate", d.PowerRate, "RunStatus", rs, "RunStatusName", name,
                "DipperRate", d.DipperRate, "GpsRate", d.GpsRate, "GsmRate", d.GsmRate,
                "LastComTime", State.fmt(st.lastCom(d, now), State.SEC), "StopTimeSpan", stop,
                "StopTime", stop.isEmpty() ? "" : State.fmt(p.t, State.SEC),
                "FullStatusDescription", stop.isEmpty() ? name : name + " " + stop,
                "AlarmContent", last == null ? "" : st.alarmType(last.type).Text,
                "AlarmTime", last == null ? "" : State.fmt(last.time, State.SEC),
                "AgentName", ag == null ? "" : ag.AgentName, "AgentId", d.AgentID,
                "UserId", owner == null ? 0 : owner.UserId, "OwnerId", owner == null ? 0 : owner.UserId,
                "IsAttent", d.IsAttent, "Collection", d.IsAttent ? "1" : "0", "IndustryCode", d.IndustryCode));
        return m;
    }

    private static Map<String, Object> coords(double lat, double lng) {
        boolean none = lat == 0 && lng == 0;
        // Each system gets one constant shift added to the GPS position, the same everywhere on
        // the map. The published GCJ-02 and BD-09 transforms vary with position, so these values
        // will not match points converted by those systems.
        return m("Latitude", State.r6(lat), "Longitude", State.r6(lng),
                "BLatitude", none ? 0.0 : State.r6(lat + State.B_LAT), "BLongitude", none ? 0.0 : State.r6(lng + State.B_LNG),
                "MLatitude", none ? 0.0 : State.r6(lat + State.M_LAT), "MLongitude", none ? 0.0 : State.r6(lng + State.M_LNG));
    }

    private Out deviceList(Req r, boolean collect, long now) {
        User u = auth(r);
        if (u == null) return json(200, m("IsSuccess", false, "Msg", "用户名或密码错误", "Items", null));
        List<Map<String, Object>> rows = new ArrayList<>();
        int industry = r.num("IndustryCode", 0);
        for (Dev d : visible(u, r.get("agentid"))) {
            Map<String, Object> j = device(d, now);
            boolean keep = collect ? !"1".equals(r.or("condition", "2").trim()) || d.IsAttent : matches(r.get("condition"), j, d);
            if (keep && (industry == 0 || d.IndustryCode == industry)) rows.add(j);
        }
        String sort = r.or("sortField", "");
        String key = sort.equalsIgnoreCase("TerName") ? "TerName" : sort.equalsIgnoreCase("LastComTime") ? "LastComTime" : "TerId";
        Comparator<Map<String, Object>> c = key.equals("TerId") ? Comparator.comparingInt(j -> (Integer) j.get(key))
                : Comparator.comparing(j -> (String) j.get(key));
        rows.sort("desc".equalsIgnoreCase(r.or("sortWay", "").trim()) ? c.reversed() : c);
        return json(200, page(rows, r.num("pageIndex", 1), r.num("pageSize", 20)));
    }

    /** Applies the client's SQL-like condition: RunStatus in (..) / = n, IndustryCode = n, TerName/IMEI like '..'. */
    private static boolean matches(String cond, Map<String, Object> j, Dev d) {
        if (cond == null) return true;
        int rs = (Integer) j.get("RunStatus");
        Matcher m = Pattern.compile("(?i)RunStatus\\s*in\\s*\\(([^)]*)\\)").matcher(cond);
        while (m.find()) {
            if (!Arrays.asList(m.group(1).replace(" ", "").split(",")).contains(String.valueOf(rs))) return false;
        }
        m = Pattern.compile("(?i)RunStatus\\s*=\\s*(\\d+)").matcher(cond);
        while (m.find()) if (Integer.parseInt(m.group(1)) != rs) return false;
        m = Pattern.compile("(?i)IndustryCode\\s*=\\s*(\\d+)").matcher(cond);
        while (m.find()) if (Integer.parseInt(m.group(1)) != 0 && Integer.parseInt(m.group(1)) != d.IndustryCode) return false;
        m = Pattern.compile("(?i)(\\w+)\\s+like\\s+'((?:[^']|'')*)'").matcher(cond);
        boolean any = false, hit = false;
        while (m.find()) {
            any = true;
            Object v = j.get(m.group(1).equalsIgnoreCase("IMEI") ? "IMEI" : "TerName");
            String kw = m.group(2).replace("''", "'").replace("%", "").toLowerCase();
            hit |= v != null && v.toString().toLowerCase().contains(kw);
        }
        return !any || hit;
    }

    private static Map<String, Object> page(List<?> rows, int index, int size) {
        index = Math.max(1, index);
        size = size <= 0 ? Math.max(1, rows.size()) : size;
        int from = Math.min(rows.size(), (index - 1) * size), to = Math.min(rows.size(), from + size);
        return m("IsSuccess", true, "Msg", "", "CurrentPage", index, "ItemsPerPage", size,
                "TotalPages", (rows.size() + size - 1) / size, "TotalItems", rows.size(), "Context", null,
                "Items", new ArrayList<>(rows.subList(from, to)));
    }

    private Out agents(Req r, long now) {
        User u = auth(r);
        if (u == null) return json(401, fail("用户名或密码错误"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (!"agent".equalsIgnoreCase(u.Role)) return json(200, out);
        for (Agent a : st.subtree(u.AgentID)) {
            int all = 0, online = 0;
            for (Dev d : st.devicesOf(a.AgentID)) {
                all++;
                int rs = st.runStatus(d, now);
                if (rs == 1 || rs == 2) online++;
            }
            out.add(m("AgentID", a.AgentID, "AgentLevel", st.level(a), "AgentName", a.AgentName, "ParentID", a.ParentID,
                    "TerAllCount", all, "TerOnlineCount", online));
        }
        return json(200, out);
    }

    private Out detail(Req r) {
        Dev d = dev(r);
        if (d == null) return json(404, fail("设备不存在"));
        long day = 86400000L;
        Map<String, Object> car = m("Contact", d.Contact, "Tel", d.Tel, "PlateNo", d.PlateNo, "SetupTime", d.SetupTime,
                "BuyTime", d.BuyTime, "Remark", d.Remark);
        return json(200, m("IsSuccess", true, "Msg", "", "TerId", d.TerId, "IMEI", d.IMEI, "TerName", d.TerName,
                "TerTypeCode", d.TerTypeCode, "BrandCode", d.BrandCode, "Mobile", d.Mobile, "Contact", d.Contact,
                "Tel", d.Tel, "PlateNo", d.PlateNo, "SetupTime", d.SetupTime, "BuyTime", d.BuyTime,
                "InNetTime", State.fmt(st.t0 - d.InNetDaysAgo * day, State.ISO),
                "ExpireTime", State.fmt(st.t0 + d.ExpireDaysAhead * day, State.ISO), "Remark", d.Remark, "Car", car));
    }

    private Out putCar(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        JsonObject mo = r.obj("model");
        if (mo == null) return json(200, fail("缺少车辆资料"));
        String id = Req.str(mo, "TerId");
        Dev d = id == null ? null : own(u, (int) Double.parseDouble(id));
        if (d == null) return json(200, fail("设备不存在或无权限"));
        String buy = Req.str(mo, "BuyTime");
        JsonObject car = mo.has("Car") && mo.get("Car").isJsonObject() ? mo.getAsJsonObject("Car") : null;
        if (Req.str(car, "BuyTime") != null) buy = Req.str(car, "BuyTime");
        if (Req.str(mo, "Contact") != null) d.Contact = Req.str(mo, "Contact");
        if (Req.str(mo, "Tel") != null) d.Tel = Req.str(mo, "Tel");
        if (Req.str(mo, "PlateNo") != null) d.PlateNo = Req.str(mo, "PlateNo");
        if (Req.str(mo, "SetupTime") != null) d.SetupTime = Req.str(mo, "SetupTime");
        if (Req.str(mo, "Remark") != null) d.Remark = Req.str(mo, "Remark");
        if (buy != null) d.BuyTime = buy;
        return json(200, ok("保存成功"));
    }

    private Out rename(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        Dev d = own(u, r.num("TerId", 0));
        String name = r.get("TerName");
        if (d == null) return json(200, fail("设备不存在或无权限"));
        if (name == null || name.trim().isEmpty()) return json(200, fail("设备名称不能为空"));
        d.TerName = name.trim();
        return json(200, ok("修改成功"));
    }

    private Out location(Req r, long now) {
        Dev d = dev(r);
        return d == null ? json(200, fail("设备不存在")) : json(200, device(d, now));
    }

    private Out status(Req r) {
        Dev d = dev(r);
        if (d == null) return json(200, fail("设备不存在"));
        return json(200, m("IsSuccess", true, "Msg", "", "TerId", d.TerId, "Temp", d.Temp, "OutVoltage", d.OutVoltage,
                "RemainOilPer", d.PowerRate, "EnduranceMileage", State.r1(d.PowerRate * d.RangeKm / 100)));
    }

    // ---- fences and arm state ----

    private Out fenceKey(Req r) {
        Dev d = dev(r);
        Fence f = d == null ? null : d.fence;
        Map<String, Object> fence = f == null ? m("FenceId", 0) : m("FenceId", f.id, "Name", f.name, "BRegion", f.region,
                "AlarmType", f.alarmType, "TerId", d.TerId);
        boolean lock = d != null && supports(d, "1061") != null;
        Map<String, Object> order = m("TerId", d == null ? 0 : d.TerId, "OrderCode", lock ? "1061" : "",
                "OrderValue", d == null ? "0" : d.Armed);
        return json(200, m("IsSuccess", d != null, "Msg", d == null ? "设备不存在" : "", "ExtraData", m("fence", fence, "terOrder", order)));
    }

    private Out saveFence(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        Dev d = own(u, r.num("TerId", 0));
        String region = r.get("BRegion");
        if (d == null) return json(200, fail("设备不存在或无权限"));
        if (region == null || !region.trim().matches("-?[\\d.]+,-?[\\d.]+;\\d+")) return json(200, fail("围栏区域格式错误"));
        Fence f = new Fence();
        f.id = st.nextId++;
        f.name = r.or("FenceName", d.IMEI);
        f.region = region.trim();
        f.alarmType = r.num("AlarmType", 2);
        f.created = System.currentTimeMillis();
        d.fence = f;
        return json(200, m("IsSuccess", true, "Msg", "设置成功", "ExtraData", f.id));
    }

    private Out deleteFence(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        int id = r.num("id", -1);
        for (Dev d : visible(u, null)) {
            if (d.fence != null && d.fence.id == id) {
                d.fence = null;
                return json(200, ok("删除成功"));
            }
        }
        return json(200, fail("围栏不存在"));
    }

    private Out fenceList(Req r) {
        Dev d = dev(r);
        List<Object> out = new ArrayList<>();
        if (d != null && d.fence != null) {
            Fence f = d.fence;
            String[] p = f.region.split("[,;]");
            double lng = Double.parseDouble(p[0]) - State.B_LNG + State.M_LNG, lat = Double.parseDouble(p[1]) - State.B_LAT + State.M_LAT;
            String t = State.fmt(f.created, State.ISO);
            out.add(m("FenceId", f.id, "TerId", d.TerId, "Fence", m("Name", f.name, "AlarmType", String.valueOf(f.alarmType),
                    "FenceId", f.id, "FenceType", 1, "BRegion", f.region, "MRegion", State.r6(lng) + "," + State.r6(lat) + ";" + p[2],
                    "CoordType", 2, "CreateTime", t, "CreateUser", "", "UpdateTime", t, "UpdateUser", "", "Remark", "", "TerCount", 1)));
        }
        return json(200, out);
    }

    // ---- orders ----

    private OrderDef supports(Dev d, String code) {
        String c = code.replaceAll("(?i)VK", "");
        for (String o : d.Orders) {
            if (o.equalsIgnoreCase(code) || o.replaceAll("(?i)VK", "").equals(c)) return st.orders.get(o);
        }
        return null;
    }

    private Out sendOrder(Req r, long now) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        Dev d = own(u, r.num("terId", 0));
        String code = r.or("orderCode", ""), value = r.get("orderValue");
        value = value == null ? "" : value;
        if (d == null) return json(200, fail("设备不存在或无权限"));
        OrderDef o = supports(d, code);
        if (o == null) return json(200, fail("设备不支持该指令"));
        if (st.runStatus(d, now) == 3) return json(200, fail("设备离线，指令发送失败"));
        if (o.OrderCode.replaceAll("(?i)VK", "").equals("1061")) {
            d.Armed = "1".equals(value.trim()) ? "1" : "0";
            value = d.Armed;
        } else if (o.OrderType != 0 && (o.Description.startsWith("查询") || o.OrderCode.endsWith("1032"))) {
            Map<String, Object> j = device(d, now);
            value = "IMEI:" + d.IMEI + "\r定位时间:" + j.get("LocateTime") + "\r经纬度:" + j.get("Latitude") + ","
                    + j.get("Longitude") + "\r状态:" + j.get("RunStatusName") + "\r电量:" + d.PowerRate + "%";
        }
        d.orderValues.put(o.OrderCode, value);
        return json(200, ok("指令发送成功"));
    }

    private Out orderList(Req r) {
        Dev d = dev(r);
        List<Object> out = new ArrayList<>();
        if (d == null) return json(200, out);
        for (String c : d.Orders) {
            OrderDef o = st.orders.get(c);
            if (o == null) continue;
            String v = c.replaceAll("(?i)VK", "").equals("1061") ? d.Armed : d.orderValues.getOrDefault(c, "null");
            out.add(m("TerId", d.TerId, "OrderCode", o.OrderCode, "OrderType", o.OrderType, "ControlType", o.ControlType,
                    "OptionValues", nz(o.OptionValues), "OptionLabels", nz(o.OptionLabels), "DefaultValue", nz(o.DefaultValue),
                    "OrderValue", v, "Description", nz(o.Description), "HelpText", nz(o.HelpText)));
        }
        return json(200, out);
    }

    // ---- geocoder, pictures ----

    private Out geocode(Req r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.or("lat", "0"));
            lng = Double.parseDouble(r.or("lng", "0"));
        } catch (NumberFormatException e) {
            lat = lng = 0;
        }
        if (lat == 0 && lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return new Out(404, "text/plain; charset=utf-8", "404".getBytes(StandardCharsets.UTF_8));
        }
        long a = Math.round(lat * 1000), b = Math.round(lng * 1000);
        int h = (int) Math.abs((a * 31 + b) % 1000003);
        String addr = (lat > 22.4 && lat < 22.9 && lng > 113.7 && lng < 114.4 ? "广东省深圳市" + (lng < 113.9 ? "宝安区" : lng < 114.0 ? "南山区" : "福田区") : "")
                + ROADS[h % ROADS.length] + (h % 300 + 1) + "号";
        if (r.num("poiCount", 0) > 0) addr += "附近" + (char) ('A' + h % 6) + "座";
        return json(200, addr);
    }

    private Out deleteAvatar(Req r) {
        Dev d = dev(r);
        if (d == null) return json(200, fail("设备不存在"));
        d.avatar = "";
        return json(200, ok("删除成功"));
    }

    private Out uploadAvatar(Req r) {
        Dev d = dev(r);
        if (d == null) return json(200, fail("设备不存在"));
        if (r.file == null) return json(200, fail("没有上传文件"));
        d.avatar = "http://" + r.host + "/files/" + st.put(r.file, r.fileType);
        return json(200, m("IsSuccess", true, "Msg", "上传成功", "ExtraData", d.avatar));
    }

    private Out photos(Req r) {
        Dev d = dev(r);
        List<Object> out = new ArrayList<>();
        if (d == null) return json(200, out);
        for (int i = d.photos.size() - 1; i >= 0; i--) {
            Photo p = d.photos.get(i);
            String t = State.fmt(p.created, State.ISO);
            out.add(m("PicId", p.id, "CId", p.cid, "Thumbnail", p.url, "OriginalPic", p.url, "ImgType", p.type,
                    "CreateTime", t, "UpdateTime", t));
        }
        return json(200, out);
    }

    private Out uploadPhoto(Req r, long now) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        Dev d = own(u, r.num("terid", 0));
        if (d == null) return json(200, fail("设备不存在或无权限"));
        if (r.file == null) return json(200, fail("没有上传文件"));
        Photo p = new Photo();
        p.id = st.nextId++;
        p.cid = u.UserId;
        p.type = r.num("type", 0);
        p.url = "http://" + r.host + "/files/" + st.put(r.file, r.fileType);
        p.created = now;
        d.photos.add(p);
        return json(200, m("IsSuccess", true, "Msg", "上传成功", "ExtraData", p.id));
    }

    private Out deletePhoto(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        int id = r.num("PicId", r.num("id", -1));
        for (Dev d : visible(u, null)) {
            if (d.photos.removeIf(p -> p.id == id)) return json(200, ok("删除成功"));
        }
        return json(200, fail("图片不存在"));
    }

    // ---- trails, trips, statistics ----

    private Map<String, Object> point(Dev d, Pt p, double km) {
        Map<String, Object> m = m("TerId", d.TerId, "IMEI", d.IMEI, "TerName", d.TerName, "TerTypeCode", d.TerTypeCode);
        m.putAll(coords(p.lat, p.lng));
        m.putAll(m("LocateTime", State.fmt(p.t, State.ISO), "LocateTime1", State.fmt(p.t, State.SEC),
                "CreateTime", State.fmt(p.t, State.SEC), "Speed", State.r1(p.speed), "Direction", p.dir,
                "LocateType", p.type, "StayTime", p.stay, "Mileage", Math.round(km * 1000) / 1000.0,
                "PowerRate", d.PowerRate, "RunStatus", p.last ? 2 : 1, "RunStatusName", p.last ? STATUS[2] : STATUS[1],
                "StopTimeSpan", p.stay > 0 ? State.span(p.stay) : "", "GpsRate", d.GpsRate, "GsmRate", d.GsmRate,
                "DipperRate", d.DipperRate, "IsAttent", d.IsAttent));
        return m;
    }

    private List<Map<String, Object>> pointRows(Dev d, List<Pt> pts, boolean noLbs, int top) {
        List<Map<String, Object>> out = new ArrayList<>();
        Pt prev = null;
        for (Pt p : pts) {
            if (noLbs && p.type == 2) continue;
            if (out.size() >= top) break;
            out.add(point(d, p, prev == null ? 0 : State.km(prev.lat, prev.lng, p.lat, p.lng)));
            prev = p;
        }
        return out;
    }

    private Out trail(Req r, long now) {
        Dev d = dev(r);
        if (d == null) return json(200, new ArrayList<>());
        long t1 = State.parse(r.get("locateTime1"), 0), t2 = State.parse(r.get("locateTime2"), now);
        if (r.get("locateTime2") != null && r.get("locateTime2").trim().length() == 16) t2 += 59999;
        List<Pt> pts = new ArrayList<>();
        for (Pt p : st.points(d, now)) if (p.t >= t1 && p.t <= t2) pts.add(p);
        return json(200, pointRows(d, pts, "2".equals(r.or("excLocateType", "0").trim()), r.num("top", 2000)));
    }

    private Out lastTrips(Req r, long now) {
        Dev d = dev(r);
        if (d == null) return json(200, m("IsSuccess", false, "Msg", "设备不存在", "TrackPointList", new ArrayList<>()));
        int n = r.num("topnum", 11);
        n = Math.max(1, n > 10 ? n - 10 : n);
        List<List<Pt>> tr = st.tracks(d, now);
        List<Pt> pts = new ArrayList<>();
        for (List<Pt> l : tr.subList(Math.max(0, tr.size() - n), tr.size())) pts.addAll(l);
        List<Map<String, Object>> rows = pointRows(d, pts, "2".equals(r.or("excLocateType", "0").trim()), Integer.MAX_VALUE);
        return json(200, m("IsSuccess", true, "Msg", rows.size() < 2 ? "没有轨迹" : "", "TrackPointList", rows));
    }

    /** The trips of a device started within [from, to], oldest first. */
    private List<Map<String, Object>> trips(Dev d, long from, long to, long now) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<List<Pt>> tr = st.tracks(d, now);
        for (int i = 0; i < tr.size(); i++) {
            List<Pt> l = tr.get(i);
            Pt s = l.get(0), e = l.get(l.size() - 1);
            if (s.t < from || s.t > to) continue;
            double km = 0, max = 0;
            for (Pt p : l) {
                km += p.km;
                max = Math.max(max, p.speed);
            }
            int sec = (int) ((e.t - s.t) / 1000);
            out.add(m("TravelID", d.TerId * 100 + i, "TerId", d.TerId, "AgentId", d.AgentID,
                    "StartTime", State.fmt(s.t, State.ISO), "EndTime", State.fmt(e.t, State.ISO),
                    "StatisTime", State.fmt(s.t, State.DAY), "CreateTime", State.fmt(e.t, State.ISO),
                    "SGpsLat", State.r6(s.lat), "SGpsLng", State.r6(s.lng), "EGpsLat", State.r6(e.lat), "EGpsLng", State.r6(e.lng),
                    "TrackPointCount", l.size(), "MaxSpeed", State.r1(max), "TravelMileage", State.r2(km),
                    "AvgSpeed", sec > 0 ? State.r1(km / (sec / 3600.0)) : 0.0, "Interval", sec,
                    "IntervalDesc", State.span(sec), "IsTraveling", e.last ? 0 : 1));
        }
        return out;
    }

    private Out tripPage(Req r, long now) {
        Dev d = dev(r);
        List<Map<String, Object>> rows = d == null ? new ArrayList<>()
                : trips(d, State.parse(r.get("starttime"), 0), State.parse(r.get("endtime"), now), now);
        java.util.Collections.reverse(rows);
        return json(200, page(rows, r.num("pageIndex", 1), r.num("pageSize", 10)));
    }

    private Out tripDays(Req r, long now) {
        Dev d = dev(r);
        Set<String> days = new java.util.TreeSet<>();
        if (d != null) {
            for (Map<String, Object> t : trips(d, State.parse(r.get("starttime"), 0), State.parse(r.get("endtime"), now), now)) {
                days.add((String) t.get("StatisTime"));
            }
        }
        List<Object> out = new ArrayList<>();
        for (String s : days) out.add(m("Tdate", s));
        return json(200, out);
    }

    private Out statistics(Req r, long now) {
        Dev d = dev(r);
        if (d == null) return json(200, m("IsSuccess", false, "Msg", "设备不存在", "ExtraData", new ArrayList<>()));
        String type = r.or("QueryType", "3").trim();
        Map<String, double[]> sums = new TreeMap<>();
        for (Map<String, Object> t : trips(d, State.parse(r.get("StartTime"), 0), State.parse(r.get("EndTime"), now), now)) {
            LocalDateTime s = LocalDateTime.parse((String) t.get("StartTime"), State.ISO);
            String k = type.equals("1") ? s.getYear() + "" : type.equals("2") ? String.format("%d-%02d", s.getYear(), s.getMonthValue())
                    : s.toLocalDate().toString();
            double[] v = sums.computeIfAbsent(k, x -> new double[6]);
            v[0] = s.getYear();
            v[1] = s.getMonthValue();
            v[2] = type.equals("1") ? s.getYear() : type.equals("2") ? s.getMonthValue() : s.getDayOfMonth();
            v[3] += (Double) t.get("TravelMileage");
            v[4] += (Integer) t.get("Interval");
            v[5]++;
        }
        List<Object> rows = new ArrayList<>();
        for (double[] v : sums.values()) {
            rows.add(m("TimeYear", (int) v[0], "TimeMonth", (int) v[1], "TimeNumber", (int) v[2], "SumTotalMileage", State.r2(v[3]),
                    "SumAvgSpeed", v[4] > 0 ? State.r1(v[3] / (v[4] / 3600)) : 0.0, "SumInterval", (int) v[4], "SumCount", (int) v[5]));
        }
        return json(200, m("IsSuccess", true, "Msg", "", "ExtraData", rows));
    }

    private Out battery(Req r, long now) {
        Dev d = dev(r);
        if (d == null) return json(200, fail("设备不存在"));
        long from = State.parse(r.get("startTime"), now - 30 * 86400000L), to = State.parse(r.get("endTime"), now);
        Map<String, Double> km = new TreeMap<>();
        for (long t = from; t <= to; t += 86400000L) km.put(State.fmt(t, State.DAY), 0.0);
        for (Map<String, Object> t : trips(d, from, to + 86400000L - 1, now)) {
            km.computeIfPresent((String) t.get("StatisTime"), (k, v) -> v + (Double) t.get("TravelMileage"));
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Double> e : km.entrySet()) {
            rows.add(m("Date", e.getKey(), "Voltage", State.r1(d.OutVoltage - 0.08 * e.getValue()), "Mileage", State.r2(e.getValue())));
        }
        return json(200, m("IsSuccess", true, "Msg", "", "TerId", d.TerId, "Temp", d.Temp, "Voltage", d.OutVoltage,
                "Battery", d.PowerRate, "MileageLife", State.r1(d.PowerRate * d.RangeKm / 100), "Items", rows));
    }

    // ---- messages ----

    private Settings settings(User u) {
        Settings s = st.settings.get(u.Account);
        if (s == null) {
            s = new Settings();
            s.Account = u.Account;
            st.settings.put(u.Account, s);
        }
        return s;
    }

    private Out saveSetting(Req r) {
        User u = auth(r);
        if (u == null) return json(200, fail("用户名或密码错误"));
        String v = r.or("settingValue", "");
        Settings s = settings(u);
        if (r.path.endsWith("donotdisturb")) s.DoNotDisturb = v;
        else if (r.path.endsWith("warnstylesetting")) s.WarnStyle = v;
        else s.WarnSetting = v;
        return json(200, ok("操作成功"));
    }

    private Out getSetting(Req r) {
        User u = r.get("account") == null ? null : st.users.get(r.get("account").trim());
        if (u == null) return json(200, fail("用户不存在"));
        Settings s = settings(u);
        String v = r.path.endsWith("donotdisturb") ? (s.DoNotDisturb == null ? DND_CLOSE : s.DoNotDisturb)
                : (s.WarnStyle == null ? "1,1" : s.WarnStyle);
        return json(200, m("IsSuccess", true, "Msg", "", "SettingValue", v));
    }

    private Set<String> enabledCodes(User u) {
        String w = settings(u).WarnSetting;
        Set<String> on = new HashSet<>();
        for (AlarmType a : st.alarmTypes) if (w == null) on.add(a.Code);
        if (w != null) for (String c : w.split(",")) if (!c.trim().isEmpty()) on.add(c.trim());
        return on;
    }

    private Out warnTypes(Req r) {
        User u = r.get("account") == null ? null : st.users.get(r.get("account").trim());
        if (u == null) return json(200, fail("用户不存在"));
        Set<String> on = enabledCodes(u);
        List<Object> out = new ArrayList<>();
        for (AlarmType a : st.alarmTypes) out.add(m("Id", a.Id, "Code", a.Code, "Text", a.Text, "IsOpen", on.contains(a.Code) ? 1 : 0));
        return json(200, out);
    }

    private List<Alarm> alarms(User u, long from, long to, String cond) {
        Set<String> codes = new HashSet<>();
        if (cond != null) for (String c : cond.split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
        Set<Integer> ids = new HashSet<>();
        for (Dev d : visible(u, null)) ids.add(d.TerId);
        List<Alarm> out = new ArrayList<>();
        for (Alarm a : st.alarms) {
            if (ids.contains(a.terId) && a.time >= from && a.time <= to && (codes.isEmpty() || codes.contains(st.alarmType(a.type).Code))) out.add(a);
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    private User userById(String id) {
        for (User u : st.users.values()) if (String.valueOf(u.UserId).equals(id == null ? "" : id.trim())) return u;
        return null;
    }

    private Out alarmList(Req r, long now) {
        User u = r.get("password") != null ? auth(r) : userById(r.get("UserId"));
        if (u == null) return json(200, m("IsSuccess", false, "Msg", "用户名或密码错误", "Items", null));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Alarm a : alarms(u, State.parse(r.get("starttime"), 0), State.parse(r.get("endtime"), now), r.get("condition"))) {
            Dev d = st.devs.get(a.terId);
            AlarmType t = st.alarmType(a.type);
            rows.add(m("AlarmId", a.id, "TerId", a.terId, "TerName", d.TerName, "IMEI", d.IMEI, "AlarmType", a.type,
                    "Code", t.Code, "AlarmContent", t.Text, "PushContent", a.text, "CreateTime", State.fmt(a.time, State.ISO),
                    "Latitude", State.r6(a.lat), "Longitude", State.r6(a.lng)));
        }
        return json(200, page(rows, r.num("pageIndex", 1), r.num("pageSize", 500)));
    }

    private Out alarmCount(Req r) {
        User u = userById(r.get("UserId"));
        if (u == null) return new Out(400, "text/plain; charset=utf-8", "Error: unknown user".getBytes(StandardCharsets.UTF_8));
        int n = alarms(u, State.parse(r.get("StartTime"), 0), State.parse(r.get("EndTime"), System.currentTimeMillis()), r.get("condition")).size();
        return json(200, n);
    }

    // ---- app version, files ----

    private Out versions(Req r) {
        State.App a = st.app;
        Map<String, Object> v = m("VerNo", a.VerNo, "LinkAddr", "http://" + r.host + "/download/" + a.File.toLowerCase(),
                "UpdateDesc", a.UpdateDesc, "ForceUpdate", a.ForceUpdate, "IsLink", a.IsLink);
        return json(200, m("IsSuccess", true, "Msg", "", "Vers", Arrays.asList(v)));
    }

    private Out file(Req r) {
        if (r.path.startsWith("files/") && st.files.containsKey(r.path.substring(6))) {
            String id = r.path.substring(6);
            return new Out(200, st.fileTypes.get(id), st.files.get(id));
        }
        if (r.path.equals("download/" + st.app.File.toLowerCase())) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    // The download is a ZIP archive holding only assets/version.txt. It has no
                    // AndroidManifest.xml, so Android cannot install it, even though it is served
                    // with the APK content type.
                    z.putNextEntry(new ZipEntry("assets/version.txt"));
                    z.write((st.app.VerNo + "\n" + st.app.UpdateDesc + "\n").getBytes(StandardCharsets.UTF_8));
                }
                return new Out(200, "application/vnd.android.package-archive", b.toByteArray());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return json(404, fail("no such endpoint: " + r.path));
    }

    // ---- helpers ----

    private Out json(int code, Object o) {
        return new Out(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok(String msg) {
        return m("IsSuccess", true, "Msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return m("IsSuccess", false, "Msg", msg);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
