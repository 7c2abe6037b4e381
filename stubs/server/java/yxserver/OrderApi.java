// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Course orders (the teacher sells), every order's state, and the comments on finished orders. */
public class OrderApi {
    /** Every order, course (goods_type 1/2, seller = teacher) and classroom (goods_type 3, buyer = teacher). */
    public static final List<JsonObject> orders = new ArrayList<>();
    public static final List<JsonObject> comments = new ArrayList<>();
    static int nextOrderId = 1, nextCommentId = 1;
    static final long PAY_LIMIT = 24 * 3600 * 1000L;
    static final String[] SUMMARY_ALIASES = {"data_num", "dataNum", "total_page", "totalPage"};

    public static void register(YXServer s) {
        orders.clear();
        comments.clear();
        for (JsonObject o : seedList(s, "orders")) {
            if (o.has("slot_plan")) RentalApi.plan(o);
            fill(o);
            orders.add(o);
            nextOrderId = Math.max(nextOrderId, Integer.parseInt(str(o, "orders_id")) + 1);
        }
        for (JsonObject c : seedList(s, "comments")) {
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, Integer.parseInt(str(c, "id")) + 1);
        }
        s.route("getOrderSelectUrl", p -> list(p, "seller_uid"));
        s.route("getOrderBuyerUrl", p -> list(p, "buyer_uid"));
        s.route("getOrderMidifyPriceUrl", p -> {
            JsonObject o = unpaid(p, "seller_uid");
            String pay = need(p, "total_pay").trim();
            try {
                if (Double.parseDouble(pay) < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new YXServer.Fail("价格格式不正确");
            }
            o.addProperty("total_pay", pay);
            return null;
        });
        s.route("getOrderCloseUrl", p -> {
            end(unpaid(p, "seller_uid"), "7", "close_time", need(p, "cause"));
            return null;
        });
        s.route("getOrderCancelUrl", p -> {
            end(unpaid(p, "buyer_uid"), "5", "cancel_time", need(p, "cause"));
            return null;
        });
        s.route("getOrderCourseConfirmUrl", p -> {
            JsonObject o = mine(p, "seller_uid");
            String type = str(o, "orders_type");
            if (!"2".equals(type) && !"3".equals(type) || "1".equals(str(o, "refund_state")))
                throw new YXServer.Fail("该订单不能确认上课");
            int n;
            try {
                n = Integer.parseInt(need(p, "confirm_num").trim());
            } catch (NumberFormatException e) {
                throw new YXServer.Fail("课时数不正确");
            }
            if (n <= num(o, "confirmed_num") || n > num(o, "goods_num"))
                throw new YXServer.Fail("课时数应大于已确认课时且不超过购买课时");
            o.addProperty("confirming_num", String.valueOf(n));
            o.addProperty("is_refuse_confirm", "0");
            o.addProperty("confirm_refuse_cause", "");
            if ("2".equals(type)) {
                setState(o, "3");
                if (str(o, "begin_time").isEmpty()) o.addProperty("begin_time", now());
            }
            return null;
        });
        s.route("getCommentPeddingUrl", p -> pending(need(p, "id")));
        s.route("getCommentListUrl", p -> {
            String uid = need(p, "id");
            String[] levels = {"best", "well", "poor"};
            JsonObject pool = new JsonObject(), data = new JsonObject();
            for (String k : levels) pool.add(k, new JsonArray());
            int total = 0, sum = 0;
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i);
                if (!uid.equals(str(c, "from_uid"))) continue;
                JsonObject v = c.deepCopy(), o = find(str(c, "orders_id")), r = null, t = ProfileApi.teacher(str(c, "to_uid"));
                boolean room = "3".equals(str(c, "goods_type"));
                if (room) for (JsonObject x : RentalApi.rooms) if (str(c, "to_uid").equals(str(x, "uid"))) r = x;
                v.addProperty("to_user_name", o != null ? str(o, uid.equals(str(o, "seller_uid")) ? "buyer_name" : "seller_name")
                        : r != null ? str(r, "realname") : t != null ? str(t, "realname") : "");
                v.addProperty("headimg", o != null && o.has("orders_img") ? str(o, "orders_img") : r != null ? str(r, "headimg") : "");
                v.addProperty("is_room", room ? "1" : "0");
                if (!v.has("is_com")) v.addProperty("is_com", "0");
                pool.getAsJsonArray(levels[Math.min(3, Math.max(1, num(c, "overall"))) - 1]).add(v);
                total++;
                sum += num(c, "com_one") + num(c, "com_two") + num(c, "com_three");
            }
            int best = pool.getAsJsonArray("best").size();
            data.addProperty("best_num", String.valueOf(best));
            data.addProperty("well_num", String.valueOf(pool.getAsJsonArray("well").size()));
            data.addProperty("poor_num", String.valueOf(pool.getAsJsonArray("poor").size()));
            data.addProperty("total", String.valueOf(total));
            data.addProperty("rate_best", (total == 0 ? 0 : best * 100 / total) + "%");
            data.addProperty("whole_avg", String.format(java.util.Locale.ROOT, "%.1f", total == 0 ? 0 : sum / (3.0 * total)));
            data.addProperty("stay_num", String.valueOf(pending(uid).size()));
            data.add("comment", pool);
            return data;
        });
        s.route("getCommentAddUrl", p -> {
            String from = need(p, "from_id");
            JsonObject o = find(need(p, "orders_id"));
            if (o == null) throw new YXServer.Fail("订单不存在");
            boolean seller = from.equals(str(o, "seller_uid"));
            if (!seller && !from.equals(str(o, "buyer_uid")) || !"4".equals(str(o, "orders_type")))
                throw new YXServer.Fail("该订单不能评价");
            if (commentOf(from, str(o, "orders_id")) != null) throw new YXServer.Fail("您已评价过该订单");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(nextCommentId++));
            c.addProperty("from_uid", from);
            c.addProperty("from_name", str(o, seller ? "seller_name" : "buyer_name"));
            c.addProperty("to_uid", seller ? str(o, "buyer_uid") : str(o, "seller_uid"));
            c.addProperty("orders_id", str(o, "orders_id"));
            c.addProperty("pid", get(p, "pid").isEmpty() ? str(o, "goods_id") : get(p, "pid"));
            c.addProperty("goods_type", str(o, "goods_type"));
            c.addProperty("for_name", str(o, "orders_name"));
            c.addProperty("com_type", get(p, "com_type"));
            c.addProperty("time", now());
            c.addProperty("is_com", "0");
            rate(c, p);
            comments.add(c);
            return null;
        });
        s.route("getCommentUpdateUrl", p -> {
            String id = need(p, "id");
            for (JsonObject c : comments)
                if (id.equals(str(c, "id"))) {
                    if (!need(p, "uid").equals(str(c, "from_uid"))) throw new YXServer.Fail("只能修改自己的评价");
                    if ("1".equals(str(c, "is_com"))) throw new YXServer.Fail("每条评价只能修改一次");
                    rate(c, p);
                    c.addProperty("is_com", "1");
                    return null;
                }
            throw new YXServer.Fail("评价不存在");
        });
    }

    /** The finished orders uid sold or bought that uid has not commented on yet. */
    static JsonArray pending(String uid) {
        JsonArray res = new JsonArray();
        for (JsonObject o : orders) {
            boolean seller = uid.equals(str(o, "seller_uid"));
            if (!"4".equals(str(o, "orders_type")) || !seller && !uid.equals(str(o, "buyer_uid"))
                    || commentOf(uid, str(o, "orders_id")) != null)
                continue;
            JsonObject e = new JsonObject();
            e.addProperty("id", str(o, "orders_id"));
            for (String k : new String[]{"goods_id", "goods_type", "buyer_uid", "com_type"})
                e.addProperty(k, str(o, k));
            e.addProperty("goods_name", str(o, "orders_name"));
            e.addProperty("last_confirm_time", str(o, "complete_time"));
            e.addProperty("img", o.has("orders_img") ? str(o, "orders_img") : "");
            e.addProperty("buyer", str(o, "buyer_name"));
            if (!seller) {
                e.addProperty("seller", str(o, "seller_name"));
                e.addProperty("seller_uid", str(o, "seller_uid"));
            }
            res.add(e);
        }
        return res;
    }

    static Object list(Map<String, String> p, String side) {
        tick();
        String uid = need(p, "uid"), type = get(p, "type");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (uid.equals(str(o, side)) && (type.isEmpty() || type.equals(str(o, "orders_type"))))
                rows.add(view(o, uid));
        }
        int size = 10, page = Math.max(1, intOf(get(p, "page"), 1));
        JsonObject summary = new JsonObject();
        summary.addProperty("type", type);
        summary.addProperty("page", String.valueOf(page));
        String total = String.valueOf(rows.size()), pages = String.valueOf(Math.max(1, (rows.size() + size - 1) / size));
        for (String k : SUMMARY_ALIASES) summary.addProperty(k, k.startsWith("total") ? pages : total);
        JsonObject data = new JsonObject();
        data.add("summary", summary);
        JsonArray list = new JsonArray();
        for (JsonObject o : slice(rows, page, size)) list.add(o);
        data.add("list", list);
        return data;
    }

    /** A copy for one viewer: countdown, is_comment from that viewer's side, no inner fields. */
    public static JsonObject view(JsonObject o, String uid) {
        JsonObject v = o.deepCopy();
        v.remove("deadline");
        v.remove("slots");
        if ("1".equals(str(o, "orders_type"))) {
            long left = Math.max(0, o.get("deadline").getAsLong() - System.currentTimeMillis()) / 60000;
            v.addProperty("countdown", "剩余" + left / 60 + "小时" + left % 60 + "分");
        } else v.addProperty("countdown", "");
        v.addProperty("is_comment", commentOf(uid, str(o, "orders_id")) == null ? "0" : "1");
        return v;
    }

    /** Moves orders that time moves: unpaid past the deadline closes; a paid rental starts and ends with its slots. */
    public static void tick() {
        long ms = System.currentTimeMillis();
        for (JsonObject o : orders) {
            String t = str(o, "orders_type");
            if ("1".equals(t) && o.get("deadline").getAsLong() < ms) {
                end(o, "6", "close_time", "超时未付款");
            } else if (o.has("slots") && o.getAsJsonArray("slots").size() > 0 && ("2".equals(t) || "3".equals(t))) {
                JsonArray sl = o.getAsJsonArray("slots");
                long first = sl.get(0).getAsLong() * 1000, last = sl.get(sl.size() - 1).getAsLong() * 1000 + 3600000;
                if ("2".equals(t) && ms >= first) {
                    setState(o, "3");
                    o.addProperty("begin_time", fmt(first, "yyyy-MM-dd HH:mm"));
                    t = "3";
                }
                if ("3".equals(t) && ms >= last) {
                    setState(o, "4");
                    o.addProperty("complete_time", fmt(last, "yyyy-MM-dd HH:mm:ss"));
                }
            }
        }
    }

    static void end(JsonObject o, String state, String timeKey, String reason) {
        o.addProperty("orders_type", "5");
        o.addProperty("orders_state", state);
        o.addProperty("orders_state_str", stateStr(state));
        o.addProperty(timeKey, now());
        o.addProperty("over_reason", reason);
    }

    static void setState(JsonObject o, String t) {
        o.addProperty("orders_type", t);
        o.addProperty("orders_state", t);
        o.addProperty("orders_state_str", stateStr(t));
    }

    static String stateStr(String st) {
        switch (st) {
            case "1": return "待付款";
            case "2": return "待开始";
            case "3": return "进行中";
            case "4": return "已完成";
            case "5": return "已取消";
            case "10": return "已退款";
            default: return "已关闭";
        }
    }

    /** Puts the keys every order row reads, for seeded and new orders alike. */
    public static void fill(JsonObject o) {
        String t = str(o, "orders_type"), gt = str(o, "goods_type");
        if (!o.has("orders_state")) o.addProperty("orders_state", t);
        if (!o.has("orders_state_str")) o.addProperty("orders_state_str", stateStr(str(o, "orders_state")));
        if (!o.has("goods_type_str")) o.addProperty("goods_type_str", "3".equals(gt) ? "教室" : "1".equals(gt) ? "一对一" : "班课");
        if (!o.has("orders_sn")) o.addProperty("orders_sn", fmt(System.currentTimeMillis(), "yyyyMMdd") + (100000 + Integer.parseInt(str(o, "orders_id"))));
        if (!o.has("old_pay")) o.addProperty("old_pay", str(o, "total_pay"));
        if (!o.has("com_type")) o.addProperty("com_type", "3".equals(gt) ? "3" : "2");
        for (String k : new String[]{"refund_state", "is_refuse_confirm", "confirmed_num", "confirming_num"})
            if (!o.has(k)) o.addProperty(k, "0");
        for (String k : new String[]{"orders_name", "buyer_name", "buyer_mobile", "seller_name", "seller_mobile", "teach_addr",
                "teach_way", "classroom_area", "refund_refuse_cause", "confirm_refuse_cause", "ctime", "pay_time", "cancel_time",
                "close_time", "refund_apply_time", "refund_time", "begin_time", "complete_time", "first_rent_time", "over_reason", "rent_date"})
            if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("rent_time")) o.add("rent_time", new JsonArray());
        if (str(o, "orders_img").isEmpty()) o.remove("orders_img");
        if ("1".equals(t) && !o.has("deadline")) o.addProperty("deadline", System.currentTimeMillis() + PAY_LIMIT);
    }

    public static JsonObject find(String id) {
        for (JsonObject o : orders) if (id.equals(str(o, "orders_id"))) return o;
        return null;
    }

    static JsonObject mine(Map<String, String> p, String side) {
        tick();
        JsonObject o = find(need(p, "orders_id"));
        if (o == null || !need(p, "uid").equals(str(o, side))) throw new YXServer.Fail("订单不存在");
        return o;
    }

    static JsonObject unpaid(Map<String, String> p, String side) {
        JsonObject o = mine(p, side);
        if (!"1".equals(str(o, "orders_type"))) throw new YXServer.Fail("只能操作未支付的订单");
        return o;
    }

    public static JsonObject commentOf(String from, String orderId) {
        for (JsonObject c : comments)
            if (from.equals(str(c, "from_uid")) && orderId.equals(str(c, "orders_id"))) return c;
        return null;
    }

    static void rate(JsonObject c, Map<String, String> p) {
        String all = need(p, "all_com");
        if (!all.matches("[123]")) throw new YXServer.Fail("请选择评价");
        c.addProperty("overall", all);
        for (String k : new String[]{"com_one", "com_two", "com_three"}) {
            int v = intOf(need(p, k), 0);
            if (v < 1 || v > 5) throw new YXServer.Fail("请给每一项打分");
            c.addProperty(k, String.valueOf(v));
        }
        c.addProperty("info", need(p, "info"));
    }

    static int num(JsonObject o, String k) {
        return intOf(str(o, k), 0);
    }

    // ---- helpers shared by CourseApi and RentalApi ----

    public static String get(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    public static String need(Map<String, String> p, String k) {
        String v = get(p, k);
        if (v.trim().isEmpty()) throw new YXServer.Fail("缺少参数" + k);
        return v;
    }

    public static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int intOf(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public static JsonArray arr(String json) {
        if (json == null || json.trim().isEmpty()) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw new YXServer.Fail("数据格式不正确");
        }
    }

    public static <T> List<T> slice(List<T> rows, int page, int size) {
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    public static List<JsonObject> seedList(YXServer s, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (s.seed.has(key)) for (JsonElement e : s.seed.getAsJsonArray(key)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    public static String now() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
