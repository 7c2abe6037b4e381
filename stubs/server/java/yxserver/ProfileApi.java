// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static yxserver.AccountApi.arr;
import static yxserver.AccountApi.str;

/** Teacher profile, experience, album, video, certifications, subjects and teaching times. */
public class ProfileApi {
    /** Certification type -> profile key. */
    static final String[][] AUTH = {{"21", "auth_name"}, {"22", "auth_edu"}, {"23", "auth_major"}, {"24", "auth_teacher"}};
    static final String[] STATES = {"未认证", "审核中", "未通过", "已认证"};
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    static final String[] FIELDS = {"org_name", "tea_sex", "tea_age", "mobile", "education", "school", "specialization",
            "teach_age", "teach_addr", "teachLocateAddr", "isTeaOrg", "headimg"};
    /** The subject tree: [{id, pid, name, icon, level, data:[{id, pid, name, level}]}]. */
    public static JsonArray subjects;
    private static YXServer server;

    public static void register(YXServer s) {
        server = s;
        subjects = s.seed.getAsJsonArray("subjects").deepCopy();

        s.route("orgEditUrl", p -> profile(AccountApi.teacher(p)));
        s.route("getUpDateTea", ProfileApi::update);
        s.route("getUpdataArea", p -> {
            JsonObject t = AccountApi.teacher(p);
            for (String k : new String[]{"province", "city", "county", "x", "y"}) t.addProperty(k, p.get(k));
            t.addProperty("teach_addr", p.get("place") == null ? "" : p.get("place"));
            t.addProperty("teachLocateAddr", p.get("locateAddr") == null ? "" : p.get("locateAddr"));
            return null;
        });

        s.route("getExper", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(AccountApi.teacher(p), "expers")) {
                JsonObject x = e.getAsJsonObject().deepCopy();
                x.addProperty("time", str(x, "stime") + " 至 " + str(x, "etime"));
                out.add(x);
            }
            return out;
        });
        s.route("getAddExper", p -> {
            JsonObject x = new JsonObject();
            x.addProperty("id", String.valueOf(nextId("expers")));
            setExper(x, p);
            arr(AccountApi.teacher(p), "expers").add(x);
            return x;
        });
        s.route("getExperUpDate", p -> {
            JsonObject x = find("expers", p.get("id"));
            if (x == null) throw new YXServer.Fail(124001, "经历不存在");
            setExper(x, p);
            return x;
        });
        s.route("getDeleteExper", p -> {
            if (!remove(arr(AccountApi.teacher(p), "expers"), p.get("ids"))) throw new YXServer.Fail(112001, "删除失败");
            return null;
        });

        s.route("getAlbumSelectUrl", p -> arr(AccountApi.teacher(p), "album"));
        s.route("getAlbumAddUrl", p -> {
            JsonArray album = arr(AccountApi.teacher(p), "album");
            JsonArray added = new JsonArray();
            for (JsonElement pic : YXServer.jsonArray(p.get("pics"))) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", String.valueOf(nextId("album")));
                photo.addProperty("path", server.saveFile(YXServer.b64(pic.getAsString()), "jpg"));
                album.add(photo);
                added.add(photo);
            }
            return added;
        });
        s.route("getAlbumDeleteUrl", p -> {
            boolean any = false;
            for (String id : String.valueOf(p.get("ids")).split(",")) {
                for (JsonObject t : AccountApi.teachers.values()) any |= remove(arr(t, "album"), id.trim());
            }
            if (!any) throw new YXServer.Fail("照片不存在");
            return null;
        });
        s.route("uploadVideo", p -> {
            if (p.get("file") == null) throw new YXServer.Fail("没有视频文件");
            JsonObject v = new JsonObject();
            v.addProperty("url", server.saveFile(YXServer.b64(p.get("file")), "mp4"));
            v.addProperty("thumb", p.get("thumb") == null ? "" : server.saveFile(YXServer.b64(p.get("thumb")), "jpg"));
            return v;
        });

        s.route("getAuthAuditUrl", p -> {
            JsonObject a = auth(AccountApi.teacher(p), p.get("type"));
            JsonObject out = new JsonObject();
            out.addProperty("state", str(a, "state"));
            out.addProperty("state_str", stateStr(a));
            out.add("images", arr(a, "images"));
            out.addProperty("cardid", str(a, "cardid"));
            out.addProperty("user_name", str(a, "user_name"));
            return out;
        });
        s.route("getAuthorUrl", p -> {
            JsonObject a = auth(AccountApi.teacher(p), p.get("type"));
            JsonObject value = JsonParser.parseString(p.get("value")).getAsJsonObject();
            JsonArray images = new JsonArray();
            for (JsonElement pic : value.getAsJsonArray("pics")) {
                images.add(server.saveFile(YXServer.b64(pic.getAsString()), "jpg"));
            }
            a.add("images", images);
            if (value.has("boss")) a.addProperty("user_name", value.get("boss").getAsString());
            if (value.has("cardID")) a.addProperty("cardid", value.get("cardID").getAsString());
            a.addProperty("state", "1");
            // IdentityFragment wants the code as the string "0"
            return new YXServer.Raw("application/json; charset=utf-8", "{\"code\":\"0\",\"msg\":\"ok\",\"data\":null}");
        });

        s.route("getUserMajorCategory", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : subjects) out.add(withCname(e.getAsJsonObject(), true));
            return out;
        });
        s.route("getUserMajorCategorySelected", p -> selected(AccountApi.teacher(p)));
        s.route("getUserMajorAdd", p -> {
            JsonArray list = YXServer.jsonArray(p.get("list"));
            AccountApi.teacher(p).add("majors", list);
            return list;
        });

        s.route("getShouKeTime", p -> {
            JsonArray list = YXServer.jsonArray(p.get("list"));
            for (JsonElement e : list) {
                if (weekIndex(str(e.getAsJsonObject(), "weekday")) < 0) throw new YXServer.Fail(131001, "星期不正确");
            }
            AccountApi.teacher(p).add("teach_times", list);
            return null;
        });
        s.route("getSelectedShouKeTime", p -> days(AccountApi.teacher(p)));
    }

    /** Sets a certification's state ("2" rejected, "3" approved): the review the app itself has no screen for. */
    public static void audit(String uid, String type, String state) {
        auth(AccountApi.teacher(uid), type).addProperty("state", state);
    }

    /** For the other areas: a teacher's profile plus id and realname, or null for an unknown uid. */
    public static JsonObject teacher(String uid) {
        JsonObject t = uid == null ? null : AccountApi.teachers.get(uid.trim());
        if (t == null) return null;
        JsonObject d = profile(t);
        d.addProperty("id", str(t, "id"));
        d.addProperty("realname", str(t, "org_name"));
        return d;
    }

    /** For the other areas: the subject tree. */
    public static JsonArray categories() {
        return subjects;
    }

    static JsonObject profile(JsonObject t) {
        JsonObject d = new JsonObject();
        for (String k : FIELDS) d.addProperty(k, str(t, k));
        d.addProperty("exper", experSummary(t));
        d.addProperty("album_num", String.valueOf(arr(t, "album").size()));
        d.addProperty("teach_major", majorSummary(t));
        d.addProperty("teach_time", timeSummary(t));
        for (String[] a : AUTH) d.add(a[1], brief(t, a[0]));
        if (t.has("videoSource") && t.get("videoSource").isJsonObject()) d.add("videoSource", t.get("videoSource"));
        return d;
    }

    private static Object update(java.util.Map<String, String> p) {
        JsonObject t = AccountApi.teacher(p);
        String type = p.get("type");
        String value = p.get("value") == null ? "" : p.get("value");
        if ("realname".equals(type)) t.addProperty("org_name", value);
        else if ("age".equals(type)) t.addProperty("tea_age", value);
        else if ("school".equals(type)) t.addProperty("school", value);
        else if ("major".equals(type)) t.addProperty("specialization", value);
        else if ("teach_age".equals(type)) t.addProperty("teach_age", value);
        else if ("sex".equals(type)) t.addProperty("tea_sex", value);
        else if ("education".equals(type)) t.addProperty("education", value);
        else if ("belong".equals(type)) t.addProperty("isTeaOrg", "2".equals(value) ? "1" : "0");
        else if ("found_time".equals(type)) t.addProperty("found_time", value);
        else if ("headimg".equals(type)) {
            t.addProperty("headimg", server.saveFile(YXServer.b64(YXServer.jsonArray(value).get(0).getAsString()), "jpg"));
        } else if ("videoSource".equals(type)) {
            JsonObject v = JsonParser.parseString(value).getAsJsonObject();
            if (v.size() == 0) t.remove("videoSource");
            else t.add("videoSource", v);
        } else throw new YXServer.Fail(203004, "未知的修改类型");
        return null;
    }

    /** The certification record of a type (21-24), created unsubmitted when absent. */
    public static JsonObject auth(JsonObject t, String type) {
        boolean known = false;
        for (String[] a : AUTH) known |= a[0].equals(type);
        if (!known) throw new YXServer.Fail("认证类型不正确");
        if (!t.has("auth")) t.add("auth", new JsonObject());
        JsonObject all = t.getAsJsonObject("auth");
        if (!all.has(type)) {
            JsonObject a = new JsonObject();
            a.addProperty("state", "0");
            all.add(type, a);
        }
        return all.getAsJsonObject(type);
    }

    /** {state, state_str} of a certification, as the profile and the home page show it. */
    public static JsonObject brief(JsonObject t, String type) {
        JsonObject a = auth(t, type);
        JsonObject b = new JsonObject();
        b.addProperty("state", str(a, "state"));
        b.addProperty("state_str", stateStr(a));
        return b;
    }

    private static String stateStr(JsonObject a) {
        int i = "0123".indexOf(str(a, "state"));
        return i < 0 || str(a, "state").length() != 1 ? "" : STATES[i];
    }

    private static void setExper(JsonObject x, java.util.Map<String, String> p) {
        for (String k : new String[]{"stime", "etime", "info"}) x.addProperty(k, p.get(k) == null ? "" : p.get(k));
    }

    private static String experSummary(JsonObject t) {
        JsonObject latest = null;
        for (JsonElement e : arr(t, "expers")) {
            if (latest == null || str(e.getAsJsonObject(), "stime").compareTo(str(latest, "stime")) > 0) latest = e.getAsJsonObject();
        }
        return latest == null ? "" : str(latest, "info");
    }

    /** Next id over one list kind of every teacher, so that ids sent without a uid stay unique. */
    private static int nextId(String key) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject t : AccountApi.teachers.values()) for (JsonElement e : arr(t, key)) all.add(e);
        return AccountApi.nextId(all);
    }

    private static JsonObject find(String key, String id) {
        for (JsonObject t : AccountApi.teachers.values()) {
            for (JsonElement e : arr(t, key)) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean remove(JsonArray a, String id) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "id").equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static JsonObject withCname(JsonObject node, boolean children) {
        JsonObject o = node.deepCopy();
        o.addProperty("cname", str(o, "name"));
        if (children) {
            JsonArray kids = new JsonArray();
            for (JsonElement k : arr(node.deepCopy(), "data")) kids.add(withCname(k.getAsJsonObject(), false));
            o.add("data", kids);
        }
        return o;
    }

    /** The teacher's majors (saved by names) as a tree: chosen children under their parents. */
    static JsonArray selected(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(t, "majors")) {
            String pn = str(e.getAsJsonObject(), "parent_name");
            String sn = str(e.getAsJsonObject(), "son_name");
            JsonObject parent = null;
            for (JsonElement s : subjects) if (str(s.getAsJsonObject(), "name").equals(pn)) parent = s.getAsJsonObject();
            if (parent == null) continue;
            JsonObject group = null;
            for (JsonElement g : out) if (str(g.getAsJsonObject(), "name").equals(pn)) group = g.getAsJsonObject();
            if (group == null) {
                group = withCname(parent, false);
                group.add("data", new JsonArray());
                out.add(group);
            }
            JsonObject son = null;
            for (JsonElement c : arr(parent.deepCopy(), "data")) if (str(c.getAsJsonObject(), "name").equals(sn)) son = c.getAsJsonObject();
            if (son == null) {
                son = new JsonObject();
                son.addProperty("id", "不限".equals(sn) ? str(parent, "id") : "-2");
                son.addProperty("pid", str(parent, "id"));
                son.addProperty("name", sn);
                son.addProperty("level", "2");
                if ("不限".equals(sn)) son.addProperty("type", "NO_LIMIT");
            }
            group.getAsJsonArray("data").add(withCname(son, false));
        }
        return out;
    }

    private static String majorSummary(JsonObject t) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : arr(t, "majors")) {
            String sn = str(e.getAsJsonObject(), "son_name");
            sb.append(sb.length() > 0 ? "、" : "").append(str(e.getAsJsonObject(), "parent_name"));
            if (!"不限".equals(sn)) sb.append("-").append(sn);
        }
        return sb.toString();
    }

    /** Index 0 (Sunday) to 6 of a weekday key: 0-7, English names or Chinese day names. */
    static int weekIndex(String key) {
        String k = key.trim().toLowerCase();
        if (k.matches("\\d")) return Integer.parseInt(k) % 7;
        String[] en = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        for (int i = 0; i < 7; i++) if (k.startsWith(en[i])) return i;
        String cn = "日一二三四五六";
        if (k.length() > 0 && cn.indexOf(k.charAt(k.length() - 1)) >= 0 && (k.startsWith("周") || k.startsWith("星期"))) {
            return cn.indexOf(k.charAt(k.length() - 1));
        }
        return -1;
    }

    static JsonArray days(JsonObject t) {
        JsonArray out = new JsonArray();
        for (int n = 1; n <= 7; n++) {
            int i = n % 7;
            JsonObject day = null;
            for (JsonElement e : arr(t, "teach_times")) {
                JsonObject slot = e.getAsJsonObject();
                if (weekIndex(str(slot, "weekday")) != i) continue;
                if (day == null) {
                    day = new JsonObject();
                    day.addProperty("weekday", str(slot, "weekday"));
                    day.addProperty("weekday_str", WEEK[i]);
                    day.add("list", new JsonArray());
                    out.add(day);
                }
                JsonObject time = new JsonObject();
                time.addProperty("stime", str(slot, "stime"));
                time.addProperty("etime", str(slot, "etime"));
                day.getAsJsonArray("list").add(time);
            }
        }
        return out;
    }

    private static String timeSummary(JsonObject t) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement d : days(t)) sb.append(sb.length() > 0 ? "、" : "").append(str(d.getAsJsonObject(), "weekday_str"));
        return sb.toString();
    }
}
