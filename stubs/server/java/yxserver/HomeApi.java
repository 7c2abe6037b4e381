// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static yxserver.AccountApi.arr;
import static yxserver.AccountApi.str;
import static yxserver.AccountApi.teacher;

/** Home page, notices, system messages, points and the mall, help pages, feedback. */
public class HomeApi {
    /** Secret of the mall sign: the app's Constants.TOKEN. */
    public static final String MALL_TOKEN = "teacher-api-token";
    static final int PAGE = 10;
    public static JsonArray notices;
    public static JsonObject docs;
    public static JsonArray feedback;

    public static void register(YXServer s) {
        notices = s.seed.getAsJsonArray("notices").deepCopy();
        docs = s.seed.getAsJsonObject("docs").deepCopy();
        feedback = new JsonArray();

        s.route("indexUrl", p -> {
            JsonObject t = teacher(p);
            JsonObject info = new JsonObject();
            info.addProperty("org_name", str(t, "org_name"));
            info.addProperty("headimg", str(t, "headimg"));
            info.addProperty("addr", str(t, "teach_addr"));
            for (String[] a : ProfileApi.AUTH) info.add(a[1], ProfileApi.brief(t, a[0]));
            JsonArray visitors = new JsonArray();
            JsonArray all = arr(t, "visitors");
            for (int i = 0; i < all.size() && i < 10; i++) visitors.add(all.get(i));
            JsonObject d = new JsonObject();
            d.add("info", info);
            d.add("visitors", visitors);
            return d;
        });
        s.route("getNoticeUrl", p -> notices);
        s.route("getSystemMessage", p -> {
            JsonArray all = arr(teacher(p), "messages");
            int page = p.get("page") == null ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) out.add(all.get(i));
            return out;
        });
        s.route("getSystemMessageVisited", p -> {
            for (JsonObject t : AccountApi.teachers.values()) {
                for (JsonElement m : arr(t, "messages")) {
                    if (str(m.getAsJsonObject(), "id").equals(p.get("msg_id"))) {
                        m.getAsJsonObject().addProperty("visited", "2");
                        return null;
                    }
                }
            }
            throw new YXServer.Fail("消息不存在");
        });
        s.route("getMallScoreDetailUrl", p -> {
            JsonObject pts = points(teacher(p));
            int page = p.get("perpage") == null ? 1 : Math.max(1, Integer.parseInt(p.get("perpage")));
            JsonArray all = arr(pts, "list");
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) list.add(all.get(i));
            JsonObject d = new JsonObject();
            d.addProperty("school_score", str(pts, "school_score"));
            d.addProperty("yixue_score", str(pts, "yixue_score"));
            d.add("list", list);
            return d;
        });
        s.page("getMallUrl", HomeApi::mall);
        s.page("getMallExchDet", p -> doc("getMallExchDet"));
        for (String d : new String[]{"getDocAbout", "getDocAgreement", "getDocPay", "getDocRights", "getDocComment", "getDocNorm", "getDocAq"}) {
            s.page(d, p -> doc(d));
        }
        s.route("getFeedbackUrl", p -> {
            String info = p.get("info");
            if (info == null || info.trim().isEmpty()) throw new YXServer.Fail("反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("uid", AccountApi.uidOf(p));
            f.addProperty("info", info);
            f.addProperty("ctime", YXServer.now());
            feedback.add(f);
            return null;
        });
    }

    static JsonObject points(JsonObject t) {
        if (!t.has("points")) {
            JsonObject pts = new JsonObject();
            pts.addProperty("school_score", "0");
            pts.addProperty("yixue_score", "0");
            pts.add("list", new JsonArray());
            t.add("points", pts);
        }
        return t.getAsJsonObject("points");
    }

    private static YXServer.Raw doc(String name) {
        JsonObject d = docs.getAsJsonObject(name);
        return html(str(d, "title"), str(d, "body"));
    }

    /** The shop page for the user named in the sign: Base64(MD5(TOKEN + rand + uid + time) + "-" + rand + "-" + uid + "-" + time). */
    private static YXServer.Raw mall(Map<String, String> p) {
        String[] f;
        try {
            f = new String(YXServer.b64(p.get("sign")), StandardCharsets.UTF_8).split("-");
        } catch (RuntimeException e) {
            f = new String[0];
        }
        if (f.length != 4 || !f[0].equalsIgnoreCase(YXServer.md5(MALL_TOKEN + f[1] + f[2] + f[3]))
                || !AccountApi.teachers.containsKey(f[2])) {
            return html("积分商城", "<p>签名无效，请从应用内重新进入积分商城。</p>");
        }
        JsonObject t = teacher(f[2]);
        JsonObject pts = points(t);
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(str(t, "org_name").isEmpty() ? str(t, "mobile") : str(t, "org_name"))).append("，您好</p>");
        b.append("<p>一学积分：<b>").append(esc(str(pts, "yixue_score"))).append("</b></p>");
        b.append("<p>学校积分：<b>").append(esc(str(pts, "school_score"))).append("</b></p>");
        b.append("<h3>积分记录</h3><ul>");
        for (JsonElement e : arr(pts, "list")) {
            JsonObject r = e.getAsJsonObject();
            b.append("<li>").append(esc(str(r, "ctime"))).append(" ").append(esc(str(r, "info")))
                    .append(" ").append(esc(str(r, "score"))).append("</li>");
        }
        return html("积分商城", b.append("</ul>").toString());
    }

    static YXServer.Raw html(String title, String body) {
        return new YXServer.Raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
