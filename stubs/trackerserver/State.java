/* Stand-in for the tracker web API (helper of TrackerServer): the server's state, loaded from
   /trackerserver/seed.json with times relative to the load, and the track points and trips
   computed from each device's seeded trips (one point a minute along a route). */
package trackerserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class State {
    static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final long MIN = 60000L;

    static class User {
        String Account, Password, Role;
        int AgentID, UserId;
        transient String md5;
    }

    static class Agent {
        int AgentID, ParentID;
        String AgentName;
    }

    static class OrderDef {
        String OrderCode, ControlType, OptionValues, OptionLabels, DefaultValue, Description, HelpText;
        int OrderType;
    }

    static class AlarmType {
        int Id;
        String Code, Text;
    }

    static class Settings {
        String Account, WarnSetting, DoNotDisturb, WarnStyle;
    }

    static class TripSeed {
        String Route;
        boolean Reverse;
        int StartMinAgo, Minutes;
    }

    static class AlarmSeed {
        int MinAgo, Type;
        String Text;
    }

    static class Dev {
        int TerId, AgentID, PowerRate, GpsRate, GsmRate, DipperRate, IndustryCode, OfflineMinAgo;
        int LocateType = 1, InNetDaysAgo, ExpireDaysAhead;
        String IMEI, TerName, TerTypeCode, Owner, Mobile, Contact, Tel, PlateNo, SetupTime, BuyTime, Remark, BrandCode;
        String Armed = "0";
        boolean IsAttent, OneKeyFence;
        double Temp, OutVoltage, RangeKm;
        List<String> Orders = new ArrayList<>();
        List<TripSeed> Trips = new ArrayList<>();
        List<AlarmSeed> Alarms = new ArrayList<>();
        transient List<Trip> trips = new ArrayList<>();
        transient Map<String, String> orderValues = new HashMap<>();
        transient Fence fence;
        transient String avatar = "";
        transient List<Photo> photos = new ArrayList<>();
        transient long lastCom;
    }

    static class Trip {
        long start, end;
        double[][] path;
    }

    static class Pt {
        long t;
        double lat, lng, speed, km;
        float dir;
        int type, stay;
        boolean last;
    }

    static class Fence {
        int id, alarmType;
        String name, region;
        long created;
    }

    static class Photo {
        int id, cid, type;
        String url;
        long created;
    }

    static class Alarm {
        int id, terId, type;
        String text;
        long time;
        double lat, lng;
    }

    static class App {
        String VerNo, UpdateDesc, ForceUpdate, File;
        boolean IsLink;
    }

    static class Seed {
        List<Agent> agents;
        List<User> users;
        Map<String, double[][]> routes;
        List<OrderDef> orders;
        List<AlarmType> alarmTypes;
        List<Settings> settings;
        App app;
        List<Dev> devices;
    }

    final long t0 = System.currentTimeMillis();
    final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<Integer, Agent> agents = new LinkedHashMap<>();
    final Map<Integer, Dev> devs = new TreeMap<>();
    final Map<String, OrderDef> orders = new LinkedHashMap<>();
    final List<AlarmType> alarmTypes;
    final Map<String, Settings> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<Alarm> alarms = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final App app;
    int nextId = 5000;

    State() {
        InputStream in = State.class.getResourceAsStream("/trackerserver/seed.json");
        if (in == null) throw new IllegalStateException("/trackerserver/seed.json not on the class path");
        Seed s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        for (Agent a : s.agents) agents.put(a.AgentID, a);
        for (User u : s.users) {
            u.md5 = md5(u.Password);
            users.put(u.Account, u);
        }
        for (OrderDef o : s.orders) orders.put(o.OrderCode, o);
        alarmTypes = s.alarmTypes;
        for (Settings st : s.settings) settings.put(st.Account, st);
        app = s.app;
        for (Dev d : s.devices) {
            devs.put(d.TerId, d);
            d.lastCom = d.OfflineMinAgo > 0 ? t0 - d.OfflineMinAgo * MIN : 0;
            for (TripSeed ts : d.Trips) {
                Trip t = new Trip();
                t.start = t0 - ts.StartMinAgo * MIN;
                t.end = t.start + ts.Minutes * MIN;
                double[][] p = s.routes.get(ts.Route).clone();
                if (ts.Reverse) java.util.Collections.reverse(java.util.Arrays.asList(p));
                t.path = p;
                d.trips.add(t);
            }
            d.trips.sort((a, b) -> Long.compare(a.start, b.start));
            for (AlarmSeed as : d.Alarms) {
                long t = t0 - as.MinAgo * MIN;
                addAlarm(d, as.Type, as.Text, t, now(d, t));
            }
            if (d.OneKeyFence) {
                Pt p = now(d, t0);
                if (p != null) {
                    Fence f = new Fence();
                    f.id = nextId++;
                    f.name = d.IMEI;
                    f.alarmType = 2;
                    f.region = r6(p.lng + B_LNG) + "," + r6(p.lat + B_LAT) + ";300";
                    f.created = t0;
                    d.fence = f;
                }
            }
        }
    }

    void addAlarm(Dev d, int type, String text, long t, Pt p) {
        Alarm a = new Alarm();
        a.id = nextId++;
        a.terId = d.TerId;
        a.type = type;
        a.text = text != null && !text.isEmpty() ? text : d.TerName + " " + alarmType(type).Text;
        a.time = t;
        a.lat = p == null ? 0 : p.lat;
        a.lng = p == null ? 0 : p.lng;
        alarms.add(a);
    }

    AlarmType alarmType(int id) {
        for (AlarmType a : alarmTypes) if (a.Id == id) return a;
        AlarmType a = new AlarmType();
        a.Id = id;
        a.Code = "QTGJ";
        a.Text = "告警";
        return a;
    }

    // Fixed offsets from GPS (WGS84) to the "Mars" (GCJ-02) and Baidu (BD-09) coordinates.
    static final double M_LAT = -0.0028, M_LNG = 0.0049, B_LAT = M_LAT + 0.0060, B_LNG = M_LNG + 0.0065;

    /** Points of every trip started by {@code now}, one per trip, the ongoing one ending at now. */
    List<List<Pt>> tracks(Dev d, long now) {
        List<List<Pt>> out = new ArrayList<>();
        for (int i = 0; i < d.trips.size(); i++) {
            Trip t = d.trips.get(i);
            if (t.start > now) break;
            long end = Math.min(t.end, now);
            List<Pt> pts = new ArrayList<>();
            double total = length(t.path);
            for (long ts = t.start; ; ts += MIN) {
                long at = Math.min(ts, end);
                double[] ll = along(t.path, total * (at - t.start) / (double) (t.end - t.start));
                Pt p = new Pt();
                p.t = at;
                p.lat = ll[0];
                p.lng = ll[1];
                p.type = pts.size() % 10 == 5 && at < end ? 2 : d.LocateType;
                if (!pts.isEmpty()) {
                    Pt q = pts.get(pts.size() - 1);
                    p.km = km(q.lat, q.lng, p.lat, p.lng);
                    p.speed = at > q.t ? p.km / ((at - q.t) / 3600000.0) : 0;
                    p.dir = bearing(q.lat, q.lng, p.lat, p.lng);
                    if (pts.size() == 1) q.dir = p.dir;
                }
                pts.add(p);
                if (at >= end) break;
            }
            Pt last = pts.get(pts.size() - 1);
            if (t.end <= now) {
                long next = i + 1 < d.trips.size() ? Math.min(d.trips.get(i + 1).start, now) : now;
                last.stay = (int) Math.max(0, (next - last.t) / 1000);
                last.last = true;
            }
            out.add(pts);
        }
        return out;
    }

    List<Pt> points(Dev d, long now) {
        List<Pt> all = new ArrayList<>();
        for (List<Pt> l : tracks(d, now)) all.addAll(l);
        return all;
    }

    /** The device's latest fix at {@code now}, or null when it never located. */
    Pt now(Dev d, long now) {
        List<List<Pt>> tr = tracks(d, now);
        if (tr.isEmpty()) return null;
        List<Pt> l = tr.get(tr.size() - 1);
        return l.get(l.size() - 1);
    }

    boolean moving(Dev d, long now) {
        for (Trip t : d.trips) if (t.start <= now && now < t.end) return true;
        return false;
    }

    int runStatus(Dev d, long now) {
        if (d.OfflineMinAgo > 0) return 3;
        if (now(d, now) == null) return 9;
        return moving(d, now) ? 1 : 2;
    }

    long lastCom(Dev d, long now) {
        return d.lastCom > 0 ? d.lastCom : now;
    }

    List<Agent> subtree(int agentId) {
        List<Agent> out = new ArrayList<>();
        Agent a = agents.get(agentId);
        if (a == null) return out;
        out.add(a);
        for (int i = 0; i < out.size(); i++) {
            for (Agent c : agents.values()) if (c.ParentID == out.get(i).AgentID) out.add(c);
        }
        return out;
    }

    int level(Agent a) {
        int n = 1;
        while (agents.containsKey(a.ParentID) && n < 50) {
            a = agents.get(a.ParentID);
            n++;
        }
        return n;
    }

    List<Dev> devicesOf(int agentId) {
        List<Dev> out = new ArrayList<>();
        for (Agent a : subtree(agentId)) {
            for (Dev d : devs.values()) if (d.AgentID == a.AgentID) out.add(d);
        }
        out.sort((x, y) -> x.TerId - y.TerId);
        return out;
    }

    String put(byte[] data, String type) {
        String id = String.valueOf(nextId++);
        files.put(id, data);
        fileTypes.put(id, type == null ? "application/octet-stream" : type);
        return id;
    }

    static double length(double[][] p) {
        double s = 0;
        for (int i = 1; i < p.length; i++) s += km(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1]);
        return s;
    }

    static double[] along(double[][] p, double dist) {
        for (int i = 1; i < p.length; i++) {
            double seg = km(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1]);
            if (dist <= seg || i == p.length - 1) {
                double f = seg == 0 ? 0 : Math.min(1, dist / seg);
                return new double[]{p[i - 1][0] + (p[i][0] - p[i - 1][0]) * f, p[i - 1][1] + (p[i][1] - p[i - 1][1]) * f};
            }
            dist -= seg;
        }
        return p[0];
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static float bearing(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double y = Math.sin((lng2 - lng1) * r) * Math.cos(lat2 * r);
        double x = Math.cos(lat1 * r) * Math.sin(lat2 * r) - Math.sin(lat1 * r) * Math.cos(lat2 * r) * Math.cos((lng2 - lng1) * r);
        return (float) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static double r6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static LocalDateTime ldt(long t) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault());
    }

    static String fmt(long t, DateTimeFormatter f) {
        return ldt(t).format(f);
    }

    /** Accepts yyyy-MM-dd[ HH:mm[:ss]] (or a 'T' separator); returns def when absent or bad. */
    static long parse(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        s = s.trim().replace('T', ' ');
        if (s.length() > 19) s = s.substring(0, 19);
        try {
            if (s.length() == 10) return LocalDate.parse(s, DAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (s.length() == 16) s += ":00";
            return LocalDateTime.parse(s, SEC).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String span(long sec) {
        long d = sec / 86400, h = sec % 86400 / 3600, m = sec % 3600 / 60, s = sec % 60;
        return (d > 0 ? d + "天" : "") + (d > 0 || h > 0 ? h + "小时" : "") + m + "分" + s + "秒";
    }

    static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
