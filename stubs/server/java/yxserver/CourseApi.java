// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static yxserver.OrderApi.*;

/** Courses of each teacher: the three add steps, list, find, update, delete. */
public class CourseApi {
    public static final List<JsonObject> courses = new ArrayList<>();
    static int nextId = 1, nextPicId = 1;
    static YXServer server;
    static final String[] FIELDS = {"teach_way", "age_min", "age_max", "student_min", "student_max", "begin_time", "period_num",
            "period_length", "price", "old_price", "intro", "info"};

    public static void register(YXServer s) {
        server = s;
        courses.clear();
        for (JsonObject c : seedList(s, "courses")) {
            JsonArray pics = new JsonArray();
            for (JsonElement e : c.has("pics") ? c.getAsJsonArray("pics") : new JsonArray()) {
                JsonObject ph = new JsonObject();
                ph.addProperty("id", String.valueOf(nextPicId++));
                ph.addProperty("path", e.getAsString());
                pics.add(ph);
            }
            c.add("pics", pics);
            courses.add(defaults(c));
            nextId = Math.max(nextId, Integer.parseInt(str(c, "course_id")) + 1);
        }
        s.route("getCourseListUrl", p -> {
            String uid = need(p, "id");
            List<JsonObject> mine = new ArrayList<>();
            for (int i = courses.size() - 1; i >= 0; i--)
                if (uid.equals(str(courses.get(i), "uid"))) mine.add(courses.get(i));
            JsonArray list = new JsonArray();
            for (JsonObject c : slice(mine, Math.max(1, intOf(get(p, "page"), 1)), 10)) {
                JsonObject r = new JsonObject();
                r.addProperty("course_id", str(c, "course_id"));
                r.addProperty("title", str(c, "course_name"));
                r.addProperty("course_type_id", str(c, "course_type"));
                r.addProperty("course_type", typeStr(c));
                r.addProperty("teach_way", wayStr(c));
                r.addProperty("publish_state", str(c, "save_type"));
                r.addProperty("publish_state_str", saveStr(c));
                r.addProperty("price", str(c, "price"));
                r.addProperty("old_price", str(c, "old_price"));
                JsonArray pics = c.getAsJsonArray("pics");
                if (pics.size() > 0) r.addProperty("img", str(pics.get(0).getAsJsonObject(), "path"));
                r.addProperty("begin", str(c, "begin_time"));
                r.addProperty("age_group", str(c, "age_min").isEmpty() && str(c, "age_max").isEmpty() ? ""
                        : str(c, "age_min") + "-" + str(c, "age_max") + "岁");
                list.add(r);
            }
            JsonObject data = new JsonObject();
            data.addProperty("desc", "可发布一对一课程和班课，点击课程可修改");
            data.add("list", list);
            return data;
        });
        s.route("getFindCourse", p -> {
            JsonObject d = course(p).deepCopy();
            d.addProperty("course_type_str", typeStr(d));
            d.addProperty("teach_way_str", wayStr(d));
            d.addProperty("save_type_str", saveStr(d));
            JsonArray fn = fn(str(d, "cate_ids"));
            d.add("fn_android", fn);
            StringBuilder name = new StringBuilder();
            for (JsonElement e : fn)
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("data")) {
                    String cn = str(c.getAsJsonObject(), "name");
                    name.append("、").append(str(e.getAsJsonObject(), "name")).append("不限".equals(cn) ? "" : "-" + cn);
                }
            d.addProperty("cate_name", name.length() > 0 ? name.substring(1) : "");
            if ("2".equals(str(d, "course_type"))) {
                d.addProperty("is_discount", d.getAsJsonArray("discount").size() > 0 ? "有优惠（点击设置优惠信息）" : "无优惠");
                d.addProperty("isYouhui", d.getAsJsonArray("discount").size() > 0);
            }
            return d;
        });
        s.route("getAddCourse", p -> {
            String step = need(p, "step"), uid = need(p, "id");
            if ("1".equals(step)) {
                JsonObject c = byId(get(p, "course_id"));
                if (c == null || !uid.equals(str(c, "uid"))) {
                    c = new JsonObject();
                    c.addProperty("course_id", String.valueOf(nextId++));
                    c.addProperty("uid", uid);
                    c.addProperty("ctime", now());
                    c.addProperty("course_type", "2".equals(need(p, "course_type")) ? "2" : "1");
                    courses.add(defaults(c));
                }
                c.addProperty("course_name", need(p, "course_name").trim());
                String type = "2".equals(need(p, "course_type")) ? "2" : "1";
                if (!type.equals(str(c, "course_type"))) {
                    c.addProperty("course_type", type);
                    c.remove("discount");
                    c.remove("discount_rate");
                    defaults(c);
                }
                c.addProperty("cate_ids", get(p, "cate_ids"));
                JsonObject r = new JsonObject();
                r.addProperty("insert_id", str(c, "course_id"));
                return r;
            }
            JsonObject c = course(p);
            if (!uid.equals(str(c, "uid"))) throw new YXServer.Fail("课程不存在");
            update(c, p);
            return null;
        });
        s.route("getLessonUpDate", p -> {
            JsonObject c = course(p);
            if (!get(p, "id").isEmpty() && !p.get("id").equals(str(c, "uid"))) throw new YXServer.Fail("课程不存在");
            if (p.containsKey("course_name")) c.addProperty("course_name", need(p, "course_name").trim());
            if (p.containsKey("cate_ids")) c.addProperty("cate_ids", get(p, "cate_ids"));
            update(c, p);
            return null;
        });
        s.route("getCourseSheetUrl", p -> {
            String uid = need(p, "id");
            JsonArray times = AccountApi.arr(AccountApi.teacher(uid), "teach_times"), res = new JsonArray();
            List<JsonObject> sorted = new ArrayList<>();
            for (JsonElement e : times) sorted.add(e.getAsJsonObject());
            sorted.sort(Comparator.comparing(t -> hm(str(t, "stime"))));
            Calendar cal = Calendar.getInstance();
            for (int n = 0; n < 7; n++, cal.add(Calendar.DATE, 1)) {
                int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
                String date = fmt(cal.getTimeInMillis(), "yyyy-MM-dd");
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("weekday", ProfileApi.WEEK[w]);
                for (String k : new String[]{"am", "pm", "evening"}) day.add(k, new JsonArray());
                for (JsonObject t : sorted) {
                    if (ProfileApi.weekIndex(str(t, "weekday")) != w) continue;
                    String st = hm(str(t, "stime")), et = hm(str(t, "etime")), item = lesson(uid, date, st, et);
                    JsonObject slot = new JsonObject();
                    slot.addProperty("time_id", String.valueOf(times.asList().indexOf(t) + 1));
                    slot.addProperty("time", st + "-" + et);
                    slot.addProperty("state", item == null ? "0" : "1");
                    if (item != null) slot.addProperty("item", item);
                    day.getAsJsonArray(st.compareTo("12:00") < 0 ? "am" : st.compareTo("18:00") < 0 ? "pm" : "evening").add(slot);
                }
                res.add(day);
            }
            return res;
        });
        s.route("getCourseDeleteUrl", p -> {
            if (!courses.remove(course(p))) throw new YXServer.Fail("课程不存在");
            return null;
        });
    }

    static String hm(String t) {
        t = t.trim();
        return t.indexOf(':') == 1 ? "0" + t.substring(0, 4) : t.length() > 5 ? t.substring(0, 5) : t;
    }

    /** The name of the teacher's published course with a lesson on date overlapping st-et, or null. */
    static String lesson(String uid, String date, String st, String et) {
        for (JsonObject c : courses) {
            if (!uid.equals(str(c, "uid")) || !"2".equals(str(c, "save_type"))) continue;
            for (JsonElement e : c.getAsJsonArray("syllabus")) {
                JsonObject l = e.getAsJsonObject();
                String b = hm(str(l, "courseBeginTime")), end = hm(str(l, "courseEndTime"));
                if (end.isEmpty()) end = b;
                if (date.equals(str(l, "courseDate")) && !b.isEmpty() && b.compareTo(et) < 0
                        && (end.compareTo(st) > 0 || b.compareTo(st) >= 0)) return str(c, "course_name");
            }
        }
        return null;
    }

    static JsonObject course(Map<String, String> p) {
        JsonObject c = byId(p.containsKey("course_id") ? need(p, "course_id") : need(p, "id"));
        if (c == null) throw new YXServer.Fail("课程不存在");
        return c;
    }

    static JsonObject byId(String id) {
        for (JsonObject c : courses) if (id.equals(str(c, "course_id"))) return c;
        return null;
    }

    static JsonObject defaults(JsonObject c) {
        boolean one = "2".equals(str(c, "course_type"));
        for (String k : FIELDS) if (!c.has(k)) c.addProperty(k, "");
        for (String k : new String[]{"course_name", "cate_ids"}) if (!c.has(k)) c.addProperty(k, "");
        if (!c.has("ctime")) c.addProperty("ctime", now());
        if (!c.has("save_type")) c.addProperty("save_type", "1");
        if (!c.has("discount_rate")) c.addProperty("discount_rate", one ? "100" : "0");
        if (!c.has("discount")) {
            if (one) c.add("discount", new JsonArray());
            else c.addProperty("discount", "1");
        }
        if (!c.has("syllabus")) c.add("syllabus", new JsonArray());
        if (!c.has("pics")) c.add("pics", new JsonArray());
        return c;
    }

    /** Step 2 and 3 of the add wizard and both edit screens: each field that was sent replaces the stored one. */
    static void update(JsonObject c, Map<String, String> p) {
        for (String k : FIELDS) if (p.containsKey(k)) c.addProperty(k, get(p, k).trim());
        if (p.containsKey("discount_rate")) c.addProperty("discount_rate", String.valueOf(intOf(get(p, "discount_rate"), 100)));
        if (p.containsKey("discount")) {
            if ("2".equals(str(c, "course_type"))) {
                JsonArray d = arr(get(p, "discount"));
                int i = 1;
                for (JsonElement e : d) e.getAsJsonObject().addProperty("id", String.valueOf(i++));
                c.add("discount", d);
            } else c.addProperty("discount", get(p, "discount"));
        }
        if (p.containsKey("syllabus")) c.add("syllabus", arr(get(p, "syllabus")));
        if (p.containsKey("save_type")) c.addProperty("save_type", "2".equals(get(p, "save_type")) ? "2" : "1");
        JsonArray pics = c.getAsJsonArray("pics");
        if (p.containsKey("pics")) {
            JsonArray sent = arr(get(p, "pics")), kept = new JsonArray();
            boolean listed = false;
            for (JsonElement e : sent) {
                if (e.isJsonObject()) {
                    listed = true;
                    String id = str(e.getAsJsonObject(), "id");
                    for (JsonElement old : pics) if (id.equals(str(old.getAsJsonObject(), "id"))) kept.add(old);
                } else {
                    byte[] b;
                    try {
                        b = YXServer.b64(e.getAsString());
                        if (b.length == 0) throw new IllegalArgumentException();
                    } catch (IllegalArgumentException x) {
                        throw new YXServer.Fail("图片格式不正确");
                    }
                    JsonObject ph = new JsonObject();
                    ph.addProperty("id", String.valueOf(nextPicId++));
                    ph.addProperty("path", server.saveFile(b, "jpg"));
                    kept.add(ph);
                }
            }
            if (!listed) {
                JsonArray all = pics.deepCopy();
                all.addAll(kept);
                kept = all;
            }
            pics = kept;
        }
        if (p.containsKey("del_img_ids")) {
            JsonArray del = arr(get(p, "del_img_ids")), left = new JsonArray();
            for (JsonElement old : pics)
                if (!del.contains(old.getAsJsonObject().get("id"))) left.add(old);
            pics = left;
        }
        c.add("pics", pics);
    }

    static String typeStr(JsonObject c) {
        return "2".equals(str(c, "course_type")) ? "一对一" : "班课";
    }

    static String saveStr(JsonObject c) {
        return "2".equals(str(c, "save_type")) ? "已发布" : "未发布";
    }

    static String wayStr(JsonObject c) {
        switch (str(c, "teach_way")) {
            case "1": return "老师指定地点";
            case "2": return "平台教室";
            case "3": return "协商地点";
            case "4": return "老师上门";
            case "5": return "学生上门";
            case "6": return "平台教室";
            default: return "";
        }
    }

    /** The chosen categories as a tree [{id,pid,name,icon,data:[{id,pid,name}]}]; a parent id alone means "不限". */
    static JsonArray fn(String cateIds) {
        JsonArray res = new JsonArray();
        for (String id : cateIds.split(",")) {
            for (JsonElement pe : ProfileApi.subjects) {
                JsonObject parent = pe.getAsJsonObject(), child = null;
                if (id.equals(str(parent, "id"))) {
                    child = new JsonObject();
                    child.addProperty("id", id);
                    child.addProperty("pid", id);
                    child.addProperty("name", "不限");
                    child.addProperty("type", "NO_LIMIT");
                } else for (JsonElement ce : parent.getAsJsonArray("data"))
                    if (id.equals(str(ce.getAsJsonObject(), "id"))) child = ce.getAsJsonObject();
                if (child == null) continue;
                JsonObject group = null;
                for (JsonElement g : res) if (str(parent, "id").equals(str(g.getAsJsonObject(), "id"))) group = g.getAsJsonObject();
                if (group == null) {
                    group = new JsonObject();
                    for (String k : new String[]{"id", "pid", "name", "icon"}) group.addProperty(k, str(parent, k));
                    group.add("data", new JsonArray());
                    res.add(group);
                }
                JsonObject ch = new JsonObject();
                for (String k : new String[]{"id", "pid", "name", "type"}) if (child.has(k)) ch.addProperty(k, str(child, k));
                group.getAsJsonArray("data").add(ch);
            }
        }
        return res;
    }
}
