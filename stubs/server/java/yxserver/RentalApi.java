// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static yxserver.OrderApi.*;

/** Venues' classrooms: search, detail, rentable days and hourly slots, picks, classroom orders. */
public class RentalApi {
    public static final List<JsonObject> rooms = new ArrayList<>();
    /** uid|room|day -> picked slot ids. */
    static final Map<String, Set<String>> picks = new HashMap<>();
    static final int DAYS = 14;
    static final String[] DEVICES = {"无线网络", "写字板", "投影仪", "音响", "饮水机", "空调", "镜子", "摄像头", "灯光", "木地板", "香蕉地板"};
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static void register(YXServer s) {
        rooms.clear();
        picks.clear();
        rooms.addAll(seedList(s, "classrooms"));
        s.route("getRentClassRoom", p -> {
            String ids = get(p, "ids"), day = get(p, "rent_time"), area = get(p, "area"), sort = get(p, "sort");
            boolean here = !get(p, "x").isEmpty() && !get(p, "y").isEmpty();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : rooms) {
                if (!"2".equals(str(r, "publish_state")) || !ids.isEmpty() && !hasMajor(r, ids)) continue;
                double a = Double.parseDouble(str(r, "area"));
                if ("1".equals(area) && a >= 20 || "2".equals(area) && (a < 20 || a > 50)
                        || "3".equals(area) && (a < 50 || a > 100) || "4".equals(area) && a <= 100) continue;
                if (!day.isEmpty() && freeOn(r, day) == 0) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "uid", "realname", "headimg", "mobile", "area", "price", "volume", "rent_type"})
                    row.addProperty(k, str(r, k));
                JsonArray imgs = r.getAsJsonArray("imgs");
                if (imgs.size() > 0) row.addProperty("imgs", imgs.get(0).getAsString());
                row.addProperty("fn", fnOf(r));
                row.add("major", r.get("major"));
                if (here) {
                    long m = Math.round(dist(Double.parseDouble(get(p, "x")), Double.parseDouble(get(p, "y")),
                            r.get("lat").getAsDouble(), r.get("lng").getAsDouble()));
                    row.addProperty("dist", String.valueOf(m));
                    row.addProperty("dist_info", m < 1000 ? m + "m" : String.format("%.1fkm", m / 1000.0));
                } else {
                    row.addProperty("dist", "");
                    row.addProperty("dist_info", "");
                }
                found.add(row);
            }
            found.sort((a, b) -> "price".equals(sort) ? Integer.compare(num(a, "price"), num(b, "price"))
                    : "volume".equals(sort) ? Integer.compare(num(b, "volume"), num(a, "volume"))
                    : here ? Long.compare(Long.parseLong(str(a, "dist")), Long.parseLong(str(b, "dist"))) : 0);
            JsonArray info = new JsonArray();
            for (JsonObject r : slice(found, Math.max(1, intOf(get(p, "perpage"), 1)), 10)) info.add(r);
            JsonObject data = new JsonObject();
            data.add("info", info);
            return data;
        });
        s.route("getRentClassRoomDetail", p -> {
            JsonObject r = room(need(p, "id")), d = new JsonObject();
            for (String k : new String[]{"id", "uid", "area", "price", "addr", "volume", "info"}) d.addProperty(k, str(r, k));
            JsonArray imgs = r.getAsJsonArray("imgs");
            d.addProperty("imgs", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
            d.add("imgs_array", imgs);
            int free = 0;
            for (long day : days()) free += freeOn(r, String.valueOf(day));
            d.addProperty("is_rent", "2".equals(str(r, "publish_state")) && free > 0 ? "1" : "0");
            JsonArray dev = new JsonArray();
            List<String> has = java.util.Arrays.asList(str(r, "devices").split(","));
            for (int i = 0; i < DEVICES.length; i++) {
                JsonObject e = new JsonObject();
                e.addProperty("id", String.valueOf(i + 1));
                e.addProperty("name", DEVICES[i]);
                e.addProperty("is_device", has.contains(String.valueOf(i + 1)) ? "1" : "0");
                dev.add(e);
            }
            d.add("new_device", dev);
            d.add("major", r.get("major"));
            List<JsonObject> coms = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i);
                if ("3".equals(str(c, "goods_type")) && str(r, "id").equals(str(c, "pid"))) coms.add(c);
            }
            JsonArray info = new JsonArray();
            for (JsonObject c : slice(coms, Math.max(1, intOf(get(p, "perpage"), 1)), 10)) {
                JsonObject e = new JsonObject();
                e.addProperty("id", str(c, "id"));
                e.addProperty("student_name", str(c, "from_name"));
                e.addProperty("student_id", str(c, "from_uid"));
                e.addProperty("from_id", str(c, "from_uid"));
                e.addProperty("to_uid", str(c, "to_uid"));
                e.addProperty("project_id", str(c, "pid"));
                e.addProperty("course_cate_id", "");
                e.addProperty("course_cate_name", str(c, "for_name"));
                e.addProperty("role", "2");
                e.addProperty("ctime", str(c, "time"));
                String o = str(c, "overall");
                e.addProperty("comment", "1".equals(o) ? "好评" : "2".equals(o) ? "中评" : "差评");
                for (String k : new String[]{"info", "com_one", "com_two", "com_three", "overall"}) e.addProperty(k, str(c, k));
                info.add(e);
            }
            JsonObject com = new JsonObject();
            com.addProperty("num", String.valueOf(coms.size()));
            com.add("info", info);
            d.add("com", com);
            return d;
        });
        s.route("getRentTimeDays", p -> {
            room(need(p, "id"));
            JsonArray res = new JsonArray();
            for (long day : days()) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(day * 1000);
                JsonObject e = new JsonObject();
                e.addProperty("date", fmt(day * 1000, "MM-dd") + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
                e.addProperty("timestamp", String.valueOf(day));
                res.add(e);
            }
            return res;
        });
        s.route("getRentTimesOfDay", p -> {
            String uid = need(p, "uid");
            JsonObject r = room(need(p, "id"));
            JsonObject sel = JsonParser.parseString(need(p, "selected")).getAsJsonObject();
            String selDay = str(sel, "day_time");
            if (!selDay.isEmpty()) {
                Set<String> set = new TreeSet<>();
                for (JsonElement e : sel.getAsJsonArray("time"))
                    if (!"false".equals(e.getAsString())) set.add(e.getAsString());
                Set<String> ok = slotsOf(r, selDay).keySet();
                if (!ok.containsAll(set)) throw new YXServer.Fail("时间段不存在");
                picks.put(uid + "|" + str(r, "id") + "|" + selDay, set);
            }
            JsonArray res = new JsonArray();
            String day = get(p, "time");
            if (day.isEmpty()) return res;
            Set<String> mine = picks.getOrDefault(uid + "|" + str(r, "id") + "|" + day, new HashSet<>());
            Set<String> taken = taken(r);
            for (Map.Entry<String, String> e : slotsOf(r, day).entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("time_res", e.getKey());
                t.addProperty("time", e.getValue());
                t.addProperty("state", unavailable(e.getKey(), taken) ? "1" : mine.contains(e.getKey()) ? "2" : "0");
                res.add(t);
            }
            return res;
        });
        s.route("getAddCourseOrderUrl", p -> {
            String uid = need(p, "buyer_uid");
            if (!"classroom".equals(need(p, "goods_type"))) throw new YXServer.Fail("商品类型不正确");
            JsonObject r = room(need(p, "goods_id"));
            if (!"2".equals(str(r, "publish_state"))) throw new YXServer.Fail("该教室暂不出租");
            TreeSet<Long> want = new TreeSet<>();
            for (JsonElement e : arr(need(p, "select_times"))) want.add(Long.parseLong(e.getAsString()));
            if (want.isEmpty()) throw new YXServer.Fail("请选择租用时间");
            Set<String> taken = taken(r);
            Map<String, List<String>> byDay = new LinkedHashMap<>();
            for (long t : want) {
                String label = null;
                for (long day : days()) if (label == null) label = slotsOf(r, String.valueOf(day)).get(String.valueOf(t));
                if (label == null) throw new YXServer.Fail("时间段不存在");
                if (unavailable(String.valueOf(t), taken)) throw new YXServer.Fail("所选时间已被预订，请重新选择");
                byDay.computeIfAbsent(fmt(t * 1000, "yyyy-MM-dd"), k -> new ArrayList<>()).add(label);
            }
            JsonObject o = new JsonObject();
            o.addProperty("orders_id", String.valueOf(nextOrderId++));
            o.addProperty("orders_type", "1");
            o.addProperty("goods_type", "3");
            o.addProperty("goods_id", str(r, "id"));
            o.addProperty("goods_num", String.valueOf(want.size()));
            o.addProperty("total_pay", String.valueOf(want.size() * num(r, "price")));
            o.addProperty("orders_name", fnOf(r));
            o.addProperty("orders_img", r.getAsJsonArray("imgs").size() > 0 ? r.getAsJsonArray("imgs").get(0).getAsString() : "");
            o.addProperty("classroom_area", str(r, "area"));
            o.addProperty("teach_addr", str(r, "addr"));
            o.addProperty("teach_way", "按小时");
            o.addProperty("seller_uid", str(r, "uid"));
            o.addProperty("seller_name", str(r, "realname"));
            o.addProperty("seller_mobile", str(r, "mobile"));
            o.addProperty("buyer_uid", uid);
            JsonObject me = AccountApi.teachers.get(uid);
            o.addProperty("buyer_name", me == null ? "" : str(me, "org_name"));
            o.addProperty("buyer_mobile", me == null ? "" : str(me, "mobile"));
            o.addProperty("use_for", get(p, "use_for"));
            o.addProperty("ctime", now());
            JsonArray slots = new JsonArray();
            for (long t : want) slots.add(t);
            o.add("slots", slots);
            rentTime(o, byDay);
            fill(o);
            orders.add(o);
            for (Set<String> set : picks.values()) for (long t : want) set.remove(String.valueOf(t));
            return view(o, uid);
        });
        s.route("getClassRoomListUrl", p -> {
            String uid = get(p, "uid").isEmpty() ? need(p, "id") : get(p, "uid");
            JsonArray res = new JsonArray();
            List<Long> d = days();
            for (JsonObject r : rooms) {
                if (!uid.equals(str(r, "uid"))) continue;
                JsonObject e = new JsonObject();
                e.addProperty("classroom_id", str(r, "id"));
                for (String k : new String[]{"rent_type", "volume", "area", "price", "publish_state"}) e.addProperty(k, str(r, k));
                e.addProperty("publish_state_str", "2".equals(str(r, "publish_state")) ? "已发布" : "未发布");
                JsonArray imgs = r.getAsJsonArray("imgs");
                e.addProperty("imgs", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
                e.addProperty("fn", fnOf(r));
                e.addProperty("end", fmt(d.get(d.size() - 1) * 1000, "yyyy-MM-dd"));
                res.add(e);
            }
            return res;
        });
        s.route("getArtUserHome", p -> {
            String uid = need(p, "uid");
            for (JsonObject r : rooms) {
                if (uid.equals(str(r, "uid"))) {
                    JsonObject d = new JsonObject();
                    for (String k : new String[]{"uid", "realname", "headimg", "mobile", "addr", "info"}) d.addProperty(k, str(r, k));
                    return d;
                }
            }
            throw new YXServer.Fail("机构不存在");
        });
        s.route("getClassRoomDeleteUrl", p -> {
            rooms.remove(room(need(p, "id")));
            return null;
        });
    }

    /** Seeded classroom orders give slot_plan [day offset, first hour, hours]; the slots are made relative to today. */
    static void plan(JsonObject o) {
        JsonArray pl = o.getAsJsonArray("slot_plan");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(days().get(0) * 1000);
        c.add(Calendar.DAY_OF_MONTH, pl.get(0).getAsInt());
        long day = c.getTimeInMillis() / 1000;
        JsonArray slots = new JsonArray();
        Map<String, List<String>> byDay = new LinkedHashMap<>();
        List<String> labels = new ArrayList<>();
        for (int h = pl.get(1).getAsInt(), i = 0; i < pl.get(2).getAsInt(); i++, h++) {
            slots.add(day + h * 3600L);
            labels.add(label(h));
        }
        byDay.put(fmt(day * 1000, "yyyy-MM-dd"), labels);
        o.add("slots", slots);
        o.addProperty("goods_num", String.valueOf(slots.size()));
        o.remove("slot_plan");
        o.addProperty("ctime", now());
        if (o.has("pay_time")) o.addProperty("pay_time", now());
        rentTime(o, byDay);
    }

    static void rentTime(JsonObject o, Map<String, List<String>> byDay) {
        JsonArray rt = new JsonArray();
        for (Map.Entry<String, List<String>> e : byDay.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("date", e.getKey());
            JsonArray ts = new JsonArray();
            for (String t : e.getValue()) ts.add(t);
            d.add("times", ts);
            rt.add(d);
        }
        o.add("rent_time", rt);
        o.addProperty("rent_date", String.join(",", byDay.keySet()));
        String first = fmt(o.getAsJsonArray("slots").get(0).getAsLong() * 1000, "yyyy-MM-dd HH:mm");
        o.addProperty("first_rent_time", first);
        if (!o.has("begin_time")) o.addProperty("begin_time", first);
    }

    static JsonObject room(String id) {
        for (JsonObject r : rooms) if (id.equals(str(r, "id"))) return r;
        throw new YXServer.Fail("教室不存在");
    }

    static boolean hasMajor(JsonObject r, String id) {
        for (JsonElement m : r.getAsJsonArray("major")) if (id.equals(str(m.getAsJsonObject(), "id"))) return true;
        return false;
    }

    static String fnOf(JsonObject r) {
        List<String> l = new ArrayList<>();
        for (JsonElement m : r.getAsJsonArray("major")) l.add(str(m.getAsJsonObject(), "cname"));
        return String.join("、", l);
    }

    /** Local midnights (unix seconds) of the rentable days, today first. */
    static List<Long> days() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<Long> l = new ArrayList<>();
        for (int i = 0; i < DAYS; i++, c.add(Calendar.DAY_OF_MONTH, 1)) l.add(c.getTimeInMillis() / 1000);
        return l;
    }

    /** The hourly slots of a day (its midnight, or a yyyy-MM-dd date) within the room's opening hours: id -> label. */
    static Map<String, String> slotsOf(JsonObject r, String day) {
        Map<String, String> m = new LinkedHashMap<>();
        for (long d : days()) {
            if (!day.equals(String.valueOf(d)) && !day.equals(fmt(d * 1000, "yyyy-MM-dd"))) continue;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(d * 1000);
            for (int h = r.has("open") ? num(r, "open") : 8; h < (r.has("close") ? num(r, "close") : 21); h++) {
                c.set(Calendar.HOUR_OF_DAY, h);
                m.put(String.valueOf(c.getTimeInMillis() / 1000), label(h));
            }
        }
        return m;
    }

    static String label(int h) {
        return String.format("%02d:00-%02d:00", h, h + 1);
    }

    /** Slot ids booked by this room's orders that are not cancelled. */
    static Set<String> taken(JsonObject r) {
        tick();
        Set<String> t = new HashSet<>();
        for (JsonObject o : orders)
            if ("3".equals(str(o, "goods_type")) && str(r, "id").equals(str(o, "goods_id")) && !"5".equals(str(o, "orders_type"))
                    && o.has("slots"))
                for (JsonElement e : o.getAsJsonArray("slots")) t.add(e.getAsString());
        return t;
    }

    static boolean unavailable(String slot, Set<String> taken) {
        return taken.contains(slot) || Long.parseLong(slot) * 1000 < System.currentTimeMillis();
    }

    static int freeOn(JsonObject r, String day) {
        Set<String> taken = taken(r);
        int n = 0;
        for (String t : slotsOf(r, day).keySet()) if (!unavailable(t, taken)) n++;
        return n;
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
