// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts: SMS codes, login, register, password reset, the current app version. */
public class AccountApi {
    /** Teacher records by uid: account fields plus the profile that ProfileApi and HomeApi keep in them. */
    public static final Map<String, JsonObject> teachers = new LinkedHashMap<>();
    /** Codes by purpose + ":" + mobile (purpose: login, register, reset). */
    public static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Long> expires = new HashMap<>();
    public static JsonObject version;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(YXServer s) {
        teachers.clear();
        codes.clear();
        expires.clear();
        for (JsonElement t : s.seed.getAsJsonArray("teachers")) {
            teachers.put(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject().deepCopy());
        }
        version = s.seed.getAsJsonObject("version").deepCopy();

        s.route("getVersion", p -> version);
        s.route("SEND_CODE_SMS_LOGIN", p -> {
            String mobile = p.get("mobile");
            if (!valid(mobile)) throw new YXServer.Fail("手机号码不正确");
            if (byMobile(mobile) == null) throw new YXServer.Fail("该手机号尚未注册");
            sendCode("login", mobile);
            return null;
        });
        s.route("Login", AccountApi::login);
        s.route("sendVcode", p -> {
            String mobile = p.get("mobile");
            if (!valid(mobile)) throw new YXServer.Fail(11101, "手机号码错误");
            if (byMobile(mobile) != null) throw new YXServer.Fail(11102, "手机号码已被注册");
            sendCode("register", mobile);
            return null;
        });
        s.route("loadRegist", p -> {
            String mobile = p.get("mobile");
            if (!valid(mobile)) throw new YXServer.Fail(1102, "手机号码不合法");
            if (byMobile(mobile) != null) throw new YXServer.Fail(1101, "该手机号已注册");
            if (!useCode("register", mobile, p.get("vcode"))) throw new YXServer.Fail(1105, "验证码不正确");
            String pwd = p.get("password");
            if (pwd == null || pwd.isEmpty()) throw new YXServer.Fail(1104, "密码不符合规范");
            int id = 0;
            for (String uid : teachers.keySet()) id = Math.max(id, Integer.parseInt(uid));
            JsonObject t = new JsonObject();
            t.addProperty("id", ++id);
            t.addProperty("mobile", mobile);
            t.addProperty("password", pwd.toLowerCase());
            t.addProperty("role", p.get("role") == null ? "2" : p.get("role"));
            t.addProperty("ctime", YXServer.now());
            teachers.put(String.valueOf(id), t);
            return idOf(t);
        });
        s.route("lPW_sendcode", p -> {
            String mobile = p.get("mobile");
            if (!valid(mobile)) throw new YXServer.Fail(11101, "手机号码错误");
            if (byMobile(mobile) == null) throw new YXServer.Fail(11333, "手机号不存在");
            sendCode("reset", mobile);
            return null;
        });
        s.route("lostPassWord", p -> {
            JsonObject t = byMobile(p.get("mobile"));
            if (t == null) throw new YXServer.Fail(11333, "手机号尚未注册");
            if (!useCode("reset", p.get("mobile"), p.get("vcode"))) throw new YXServer.Fail(11301, "验证码错误");
            String pwd = p.get("password");
            if (pwd == null || pwd.isEmpty()) throw new YXServer.Fail(11302, "服务器更新数据失败");
            t.addProperty("password", pwd.toLowerCase());
            return null;
        });
    }

    private static Object login(Map<String, String> p) {
        String mobile = p.get("mobile");
        JsonObject t = byMobile(mobile);
        if ("2".equals(p.get("type")) && p.get("vcode") != null) {
            if (t == null) throw new YXServer.Fail(1201, "该手机号尚未注册");
            if (!useCode("login", mobile, p.get("vcode"))) throw new YXServer.Fail("验证码错误");
        } else {
            String pwd = p.get("password");
            if (t == null || pwd == null || !pwd.equalsIgnoreCase(t.get("password").getAsString())) {
                throw new YXServer.Fail(1201, "用户名或密码错误");
            }
        }
        if (p.get("device") != null) t.addProperty("device", p.get("device"));
        return idOf(t);
    }

    private static JsonObject idOf(JsonObject t) {
        JsonObject d = new JsonObject();
        d.addProperty("id", t.get("id").getAsInt());
        return d;
    }

    private static boolean valid(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static JsonObject byMobile(String mobile) {
        for (JsonObject t : teachers.values()) {
            if (t.get("mobile").getAsString().equals(mobile)) return t;
        }
        return null;
    }

    /** The teacher record of a uid (from "uid" or "id"); fails when there is none. */
    public static JsonObject teacher(Map<String, String> p) {
        return teacher(uidOf(p));
    }

    public static String uidOf(Map<String, String> p) {
        return p.get("uid") != null ? p.get("uid") : p.get("id");
    }

    public static JsonObject teacher(String uid) {
        JsonObject t = uid == null ? null : teachers.get(uid.trim());
        if (t == null) throw new YXServer.Fail("用户不存在");
        return t;
    }

    private static void sendCode(String purpose, String mobile) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(purpose + ":" + mobile, code);
        expires.put(purpose + ":" + mobile, System.currentTimeMillis() + 10 * 60 * 1000);
        System.out.println("[YXServer] SMS code (" + purpose + ") for " + mobile + ": " + code);
    }

    private static boolean useCode(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        Long until = expires.get(key);
        if (code == null || !code.equals(codes.get(key)) || until == null || until < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(key);
        expires.remove(key);
        return true;
    }

    /** A string field of a record, "" when absent. */
    public static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An array field of a record, created empty when absent. */
    public static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /** Next numeric id over the "id" fields of the given records. */
    public static int nextId(Iterable<JsonElement> items) {
        int id = 0;
        for (JsonElement e : items) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        return id + 1;
    }
}
