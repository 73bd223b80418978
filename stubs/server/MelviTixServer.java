package com.melvitix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A stand-in for the app's server, which can't be had: a small working replacement that answers
 * every URL of the app's UrlApi under /youth/ in the app's envelope
 * {"status": 0, "message": "...", "data": ...} (status != 0 is an error, -10 an unknown sign-in
 * token). Its state lives in memory, seeded from stubs/server/seed.json (the path is relative to
 * the working directory, the project root); pictures are served from stubs/server/pics. The SMS
 * gateway is a stand-in too: SMS and verification codes are printed on stdout.
 * <p>
 * In-process: {@link #start(int)} (0 = a free port; binds 127.0.0.1, returns the port) and
 * {@link #stop()}. Alone: main with the port as argument (default 8080). The app reaches it with
 * -Dmelvitix.server=http://127.0.0.1:PORT/youth/
 */
public class MelviTixServer {
    private static final String ROOT = "/youth/";
    private static final File DIR = new File("stubs/server");
    /** Entries of the app's sex_arrays and marry_arrays: gender and isMarried index them. */
    private static final int SEXES = 2;
    private static final int MARRIAGES = 2;
    private static final String[] COUNTS = {"totalcount", "youthcount", "yecount", "yrcount", "account",
            "sccount", "rccount", "kycount", "oacount", "punishcount", "leavecount", "incount"};

    private static HttpServer server;
    private static final Random random = new Random();

    private static Map<Long, JSONObject> leagues;
    private static Map<Long, JSONObject> users;
    private static Map<Long, JSONObject> activities;
    private static Map<Long, JSONObject> notices;
    private static JSONArray interests;
    private static JSONArray activityTypes;
    /** sign-in token -> user id; registration token -> user id of the account being registered */
    private static Map<String, Long> tokens;
    private static Map<String, Long> registrations;
    /** cellphone + ":" + codetype -> SMS code; user id -> verification code for publishing */
    private static Map<String, String> smsCodes;
    private static Map<Long, String> publishCodes;
    /** noticeId + ":" + userId -> {read, attend, name, leagueName, telephone, note} */
    private static Map<String, JSONObject> receipts;
    private static long nextUserId;
    private static long nextNoticeId;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server: http://127.0.0.1:" + port + ROOT);
    }

    public static synchronized int start(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, MelviTixServer::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- seed ----

    private static void load() throws IOException {
        JSONObject seed = JSON.parseObject(new String(read(new FileInputStream(new File(DIR, "seed.json"))), "UTF-8"));
        leagues = byId(seed.getJSONArray("leagues"));
        users = byId(seed.getJSONArray("users"));
        activities = byId(seed.getJSONArray("activities"));
        notices = byId(seed.getJSONArray("notices"));
        interests = seed.getJSONArray("interests");
        activityTypes = seed.getJSONArray("activityTypes");
        for (JSONObject user : users.values()) {
            user.put("leagues", longs(user.getJSONArray("leagues")));
            user.put("active", true);
        }
        for (JSONObject activity : activities.values()) {
            activity.put("publishDate", date(activity.getString("publishDate")));
        }
        for (JSONObject notice : notices.values()) {
            notice.put("leagueIds", longs(notice.getJSONArray("leagueIds")));
            notice.put("publishDate", date(notice.getString("publishDate")));
            notice.put("publisher", users.get(notice.getLong("publisherId")).getString("name"));
        }
        tokens = new HashMap<>();
        registrations = new HashMap<>();
        smsCodes = new HashMap<>();
        publishCodes = new HashMap<>();
        receipts = new HashMap<>();
        JSONArray seeded = seed.getJSONArray("receipts");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            JSONObject receipt = seeded.getJSONObject(i);
            receipts.put(receipt.remove("noticeId") + ":" + receipt.remove("userId"), receipt);
        }
        nextUserId = Collections.max(users.keySet()) + 1;
        nextNoticeId = Collections.max(notices.keySet()) + 1;
    }

    private static Map<Long, JSONObject> byId(JSONArray array) {
        Map<Long, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < array.size(); i++) {
            map.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
        return map;
    }

    private static List<Long> longs(JSONArray array) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getLong(i));
        }
        return list;
    }

    private static long date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(ROOT.length()).replaceAll("/+", "/");
        path = path.replaceAll("^/|/$", "");
        if (path.startsWith("pics/")) {
            picture(exchange, new File(path).getName());
            return;
        }
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(method)) {
            form(new String(read(exchange.getRequestBody()), "UTF-8"), params);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        int code = 200;
        try {
            Object data = route(method + " " + path, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + ROOT);
            reply.put("status", 0);
            reply.put("message", "ok");
            reply.put("data", data);
        } catch (Fail fail) {
            reply.put("status", fail.status);
            reply.put("message", fail.getMessage());
            reply.put("data", null);
            code = fail.status == 404 ? 404 : 200;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("status", 1);
            reply.put("message", "服务器错误: " + e);
            reply.put("data", null);
        }
        System.out.println("[server] " + method + " " + path + " " + params + " -> " + reply.get("status"));
        byte[] body = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void picture(HttpExchange exchange, String name) throws IOException {
        File file = new File(DIR, "pics/" + name);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = read(new FileInputStream(file));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static Object route(String request, Map<String, String> p, String base) {
        switch (request) {
            case "POST user/getCode": return getCode(p);
            case "POST user/register/step1": return registerStep1(p);
            case "POST user/register/step2/takeinpart": return registerJoin(p);
            case "POST user/register/step2/updateuserinfo": return registerProfile(p);
            case "POST user/_active": return activate(p);
            case "POST user/login": return login(p);
            case "POST user/findpwd": return findPassword(p);
            case "GET user/info": return userInfo(user(p));
            case "POST user/_update": return updateUser(user(p), p);
            case "POST user/addLeague": return addLeague(user(p), p);
            case "POST user/accout": return account(user(p), p);
            case "GET user/interestList": return interestList();
            case "GET leagues/_my": return myLeagues(user(p));
            case "GET leagues/_search": return searchLeagues(user(p), p);
            case "GET leagues/_searchbycode": return leagueByCode(p);
            case "GET leagues/_rank": user(p); return rank(p);
            case "POST notices/verification": return publishCode(user(p));
            case "POST notices/_add": return addNotice(user(p), p);
            case "GET notices/_publish": return publishedNotices(user(p), p);
            case "GET notices/_receive": return receivedNotices(user(p), p);
            case "GET notices/receivers": user(p); return receivers(p);
            case "GET activities": return activityList(p, base, null);
            case "GET activities/_search": return activityList(p, base, p.get("keyword"));
            case "GET activities/_type": return activityTypes;
            default: break;
        }
        String[] s = request.split("[ /]");
        if (s.length == 3 && "GET".equals(s[0]) && "leagues".equals(s[1])) {
            user(p);
            return leagueDetail(league(s[2]));
        }
        if (s.length == 4 && "GET".equals(s[0]) && "leagues".equals(s[1]) && "children".equals(s[3])) {
            user(p);
            return children(league(s[2]));
        }
        if (s.length == 4 && "notices".equals(s[1]) && "GET _publish".equals(s[0] + " " + s[3])) {
            return publishedNotice(user(p), notice(s[2]));
        }
        if (s.length == 4 && "notices".equals(s[1]) && "GET _receive".equals(s[0] + " " + s[3])) {
            return receivedNotice(user(p), notice(s[2]), p);
        }
        if (s.length == 4 && "notices".equals(s[1]) && "POST _receipt".equals(s[0] + " " + s[3])) {
            return receipt(user(p), notice(s[2]), p);
        }
        if (s.length == 3 && "GET".equals(s[0]) && "activities".equals(s[1])) {
            JSONObject activity = activities.get(number(s[2], -1));
            if (activity == null) {
                throw new Fail(1, "活动不存在");
            }
            activity.put("pv", activity.getLongValue("pv") + 1);
            return activityInfo(activity, base);
        }
        throw new Fail(404, "not found: " + request);
    }

    // ---- helpers ----

    private static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JSONObject user(Map<String, String> p) {
        Long id = p.get("token") == null ? null : tokens.get(p.get("token"));
        if (id == null) {
            throw new Fail(-10, "登录已失效，请重新登录");
        }
        return users.get(id);
    }

    private static JSONObject registering(Map<String, String> p) {
        Long id = p.get("token") == null ? null : registrations.get(p.get("token"));
        if (id == null) {
            throw new Fail(1, "注册信息已失效，请重新注册");
        }
        return users.get(id);
    }

    private static JSONObject byPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (user.getString("cellPhone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(JSONObject o, String key) {
        return (List<Long>) o.get(key);
    }

    private static JSONObject league(String id) {
        JSONObject league = id == null ? null : leagues.get(number(id, -1));
        if (league == null) {
            throw new Fail(1, "团组织不存在");
        }
        return league;
    }

    private static JSONObject notice(String id) {
        JSONObject notice = notices.get(number(id, -1));
        if (notice == null) {
            throw new Fail(1, "通知不存在");
        }
        return notice;
    }

    private static List<JSONObject> childrenOf(long id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject league : leagues.values()) {
            if (league.getLongValue("parentId") == id) {
                list.add(league);
            }
        }
        return list;
    }

    private static void subtree(long id, List<JSONObject> into) {
        if (!into.contains(leagues.get(id))) {
            into.add(leagues.get(id));
            for (JSONObject child : childrenOf(id)) {
                subtree(child.getLongValue("id"), into);
            }
        }
    }

    private static Map<String, String> names(List<Long> ids) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Long id : ids) {
            map.put("" + id, leagues.get(id).getString("name"));
        }
        return map;
    }

    private static String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int size = (int) number(p.get("pageSize"), 10);
        int from = (int) Math.max(0, (number(p.get("pageIndex"), 1) - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private static void newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("publishDate"), a.getLongValue("publishDate"));
            }
        });
    }

    /** Keeps a valid index of an array with the given size, else the current value. */
    private static int index(String value, int size, int current) {
        long i = number(value, -1);
        return i >= 0 && i < size ? (int) i : current;
    }

    /** Interest ids as the screens send them (comma separated) to the stored form (space separated). */
    private static String interestIds(String value) {
        StringBuilder ids = new StringBuilder();
        for (String id : (value == null ? "" : value).split("[,\\s]+")) {
            if (interestName(id) != null) {
                ids.append(ids.length() > 0 ? " " : "").append(id);
            }
        }
        return ids.toString();
    }

    private static String interestName(String id) {
        for (int i = 0; i < interests.size(); i++) {
            if (interests.getJSONObject(i).getString("id").equals(id)) {
                return interests.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    // ---- accounts ----

    private static Object getCode(Map<String, String> p) {
        String phone = p.get("cellphone");
        if (blank(phone)) {
            throw new Fail(1, "手机号不能为空");
        }
        JSONObject user = byPhone(phone);
        boolean registered = user != null && user.getBooleanValue("active");
        if ("1".equals(p.get("codetype")) && registered) {
            throw new Fail(1, "该手机号已注册");
        }
        if ("2".equals(p.get("codetype")) && !registered) {
            throw new Fail(1, "该手机号未注册");
        }
        String code = code();
        smsCodes.put(phone + ":" + p.get("codetype"), code);
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return null;
    }

    private static void checkSmsCode(String phone, String type, String code) {
        if (blank(code) || !code.equals(smsCodes.get(phone + ":" + type))) {
            throw new Fail(1, "验证码错误");
        }
        smsCodes.remove(phone + ":" + type);
    }

    private static Object registerStep1(Map<String, String> p) {
        String phone = p.get("cellphone");
        if (blank(phone) || blank(p.get("password"))) {
            throw new Fail(1, "手机号和密码不能为空");
        }
        JSONObject user = byPhone(phone);
        if (user != null && user.getBooleanValue("active")) {
            throw new Fail(1, "该手机号已注册");
        }
        checkSmsCode(phone, "1", p.get("verfication"));
        if (user == null) {
            user = new JSONObject();
            user.put("id", nextUserId++);
            users.put(user.getLong("id"), user);
        }
        user.put("cellPhone", phone);
        user.put("password", p.get("password"));
        user.put("xingetoken", p.get("xingetoken"));
        user.put("name", "");
        user.put("gender", 0);
        user.put("isMarried", 0);
        user.put("fullTime", 0);
        user.put("interestId", "");
        user.put("leagues", new ArrayList<Long>());
        user.put("ismessage", 1);
        user.put("isnotice", 1);
        user.put("active", false);
        String token = UUID.randomUUID().toString();
        registrations.put(token, user.getLong("id"));
        JSONObject data = new JSONObject();
        data.put("token", token);
        return data;
    }

    private static Object leagueByCode(Map<String, String> p) {
        if (!registrations.containsKey(p.get("token"))) {
            user(p);
        }
        for (JSONObject league : leagues.values()) {
            if (league.getString("code").equalsIgnoreCase(("" + p.get("code")).trim())) {
                JSONObject data = new JSONObject();
                data.put("id", league.getLong("id"));
                data.put("name", league.getString("name"));
                return data;
            }
        }
        throw new Fail(1, "团组织编号不存在");
    }

    private static void join(JSONObject user, Map<String, String> p) {
        JSONObject league = league(p.get("organid"));
        if (!league.getString("code").equalsIgnoreCase(("" + p.get("organcode")).trim())) {
            throw new Fail(1, "团组织编号不正确");
        }
        if (ids(user, "leagues").contains(league.getLong("id"))) {
            throw new Fail(1, "已经加入该团组织");
        }
        ids(user, "leagues").add(league.getLong("id"));
    }

    private static Object registerJoin(Map<String, String> p) {
        join(registering(p), p);
        return null;
    }

    private static Object registerProfile(Map<String, String> p) {
        JSONObject user = registering(p);
        if (blank(p.get("name"))) {
            throw new Fail(1, "姓名不能为空");
        }
        user.put("name", p.get("name"));
        user.put("gender", index(p.get("gender"), SEXES, 0));
        user.put("isMarried", index(p.get("isMarried"), MARRIAGES, 0));
        user.put("email", p.get("email"));
        user.put("telephone", p.get("telephone"));
        user.put("birthday", p.get("birthday"));
        user.put("position", p.get("position"));
        user.put("interestId", interestIds(p.get("interest")));
        return null;
    }

    private static Object activate(Map<String, String> p) {
        JSONObject user = registering(p);
        if (ids(user, "leagues").isEmpty()) {
            throw new Fail(1, "请先加入团组织");
        }
        if (blank(user.getString("name"))) {
            throw new Fail(1, "请先填写个人信息");
        }
        user.put("active", true);
        registrations.remove(p.get("token"));
        return null;
    }

    private static Object login(Map<String, String> p) {
        JSONObject user = byPhone(p.get("username"));
        if (user == null || !user.getString("password").equals(p.get("password"))) {
            throw new Fail(1, "用户名或密码错误");
        }
        if (!user.getBooleanValue("active")) {
            throw new Fail(1, "账号尚未激活，请完成注册");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getLong("id"));
        JSONObject data = new JSONObject();
        data.put("id", user.getLong("id"));
        data.put("account", user.getString("cellPhone"));
        data.put("token", token);
        data.put("name", user.getString("name"));
        data.put("cellPhone", user.getString("cellPhone"));
        data.put("leagues", JSON.toJSONString(names(ids(user, "leagues"))));
        return data;
    }

    private static Object findPassword(Map<String, String> p) {
        JSONObject user = byPhone(p.get("phonenum"));
        if (user == null || !user.getBooleanValue("active")) {
            throw new Fail(1, "该手机号未注册");
        }
        if (blank(p.get("newpwd"))) {
            throw new Fail(1, "密码不能为空");
        }
        checkSmsCode(p.get("phonenum"), "2", p.get("code"));
        user.put("password", p.get("newpwd"));
        return null;
    }

    private static Object userInfo(JSONObject user) {
        JSONObject data = new JSONObject();
        for (String key : new String[] {"name", "birthday", "gender", "isMarried", "workunit", "position",
                "interestId", "fullTime", "email", "cellPhone", "telephone", "ismessage", "isnotice"}) {
            data.put(key, user.get(key));
        }
        StringBuilder names = new StringBuilder();
        for (String id : user.getString("interestId").split(" ")) {
            if (interestName(id) != null) {
                names.append(names.length() > 0 ? "," : "").append(interestName(id));
            }
        }
        data.put("interest", names.toString());
        return data;
    }

    private static Object updateUser(JSONObject user, Map<String, String> p) {
        user.put("gender", index(p.get("gender"), SEXES, user.getIntValue("gender")));
        user.put("isMarried", index(p.get("isMarried"), MARRIAGES, user.getIntValue("isMarried")));
        user.put("fullTime", index(p.get("fulltime"), 2, user.getIntValue("fullTime")));
        user.put("ismessage", index(p.get("isMessage"), 2, user.getIntValue("ismessage")));
        user.put("isnotice", index(p.get("isNotice"), 2, user.getIntValue("isnotice")));
        for (String key : new String[] {"birthday", "workunit", "position", "email", "telephone"}) {
            if (p.containsKey(key)) {
                user.put(key, p.get(key));
            }
        }
        if (p.containsKey("interest")) {
            user.put("interestId", interestIds(p.get("interest")));
        }
        return null;
    }

    private static Object addLeague(JSONObject user, Map<String, String> p) {
        join(user, p);
        return null;
    }

    private static Object interestList() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < interests.size(); i++) {
            JSONObject item = new JSONObject();
            item.put(interests.getJSONObject(i).getString("id"), interests.getJSONObject(i).getString("name"));
            data.add(item);
        }
        return data;
    }

    // ---- organisations ----

    private static Object myLeagues(JSONObject user) {
        return names(ids(user, "leagues"));
    }

    private static Object leagueDetail(JSONObject league) {
        JSONObject data = new JSONObject();
        for (String key : new String[] {"id", "name", "rank", "leader", "telephone", "email"}) {
            data.put(key, league.get(key));
        }
        for (String key : COUNTS) {
            data.put(key, league.getJSONObject("counts").getLongValue(key));
        }
        return data;
    }

    private static Object children(JSONObject league) {
        List<Long> ids = new ArrayList<>();
        boolean leaf = true;
        for (JSONObject child : childrenOf(league.getLongValue("id"))) {
            ids.add(child.getLong("id"));
            leaf = leaf && childrenOf(child.getLongValue("id")).isEmpty();
        }
        JSONObject data = new JSONObject();
        data.put("leagues", names(ids));
        data.put("total", ids.size());
        data.put("isLeaf", leaf);
        return data;
    }

    private static Object searchLeagues(JSONObject user, Map<String, String> p) {
        List<JSONObject> mine = new ArrayList<>();
        for (Long id : ids(user, "leagues")) {
            subtree(id, mine);
        }
        String keyword = blank(p.get("keyword")) ? "" : p.get("keyword").trim().toLowerCase();
        long rank = number(p.get("rank"), 0);
        List<Long> found = new ArrayList<>();
        for (JSONObject league : mine) {
            if (league.getString("name").toLowerCase().contains(keyword)
                    && (rank == 0 || league.getLongValue("rank") == rank)) {
                found.add(league.getLong("id"));
            }
        }
        return names(found);
    }

    private static Object rank(Map<String, String> p) {
        JSONObject data = new JSONObject();
        data.put("rank", league(p.get("leagueId")).getString("rank"));
        return data;
    }

    private static Object receivers(Map<String, String> p) {
        JSONObject league = league(p.get("leagueId"));
        List<JSONObject> list = new ArrayList<>();
        if (!"1".equals(p.get("onlychildren"))) {
            list.add(league);
        }
        list.addAll(childrenOf(league.getLongValue("id")));
        JSONArray data = new JSONArray();
        for (JSONObject item : list) {
            JSONObject org = new JSONObject();
            org.put("id", item.getLong("id"));
            org.put("leagueName", item.getString("name"));
            org.put("rank", item.getIntValue("rank"));
            org.put("checked", false);
            org.put("showArrow", item != league && !childrenOf(item.getLongValue("id")).isEmpty());
            data.add(org);
        }
        return data;
    }

    // ---- notices ----

    private static Object publishCode(JSONObject user) {
        String code = code();
        publishCodes.put(user.getLong("id"), code);
        System.out.println("[SMS to " + user.getString("cellPhone") + "] 发布通知验证码 " + code);
        return null;
    }

    private static Object addNotice(JSONObject user, Map<String, String> p) {
        if (blank(p.get("title")) || blank(p.get("content"))) {
            throw new Fail(1, "标题和内容不能为空");
        }
        JSONObject league = league(p.get("leagueId"));
        List<Long> receivers = new ArrayList<>();
        for (String id : ("" + p.get("leagueIds")).split(",")) {
            if (!blank(id)) {
                receivers.add(league(id).getLong("id"));
            }
        }
        if (receivers.isEmpty()) {
            throw new Fail(1, "请选择接收组织");
        }
        if (league.getIntValue("rank") == 1) {
            String code = publishCodes.get(user.getLong("id"));
            if (code == null || !code.equals(p.get("verification"))) {
                throw new Fail(1, "验证码错误");
            }
            publishCodes.remove(user.getLong("id"));
        }
        JSONObject notice = new JSONObject();
        notice.put("id", nextNoticeId++);
        notice.put("type", "1".equals(p.get("type")) ? 1 : 0);
        notice.put("title", p.get("title"));
        notice.put("content", p.get("content"));
        notice.put("leagueId", league.getLong("id"));
        notice.put("publisherId", user.getLong("id"));
        notice.put("publisher", user.getString("name"));
        notice.put("publishDate", System.currentTimeMillis());
        notice.put("pv", 0);
        notice.put("leagueIds", receivers);
        notices.put(notice.getLong("id"), notice);
        System.out.println("[push] 新通知 \"" + notice.getString("title") + "\" 发往 " + names(receivers).values());
        return null;
    }

    private static JSONObject noticeInfo(JSONObject notice) {
        JSONObject data = new JSONObject();
        for (String key : new String[] {"id", "type", "title", "content", "publishDate", "publisher", "pv"}) {
            data.put(key, notice.get(key));
        }
        data.put("leagueName", leagues.get(notice.getLong("leagueId")).getString("name"));
        return data;
    }

    /**
     * The notices the user published, as the given organisation or any of theirs: the notices tab
     * and my published notices both send this.
     */
    private static Object publishedNotices(JSONObject user, Map<String, String> p) {
        List<Long> from = blank(p.get("leagueId")) ? ids(user, "leagues")
                : Collections.singletonList(league(p.get("leagueId")).getLong("id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject notice : notices.values()) {
            if (from.contains(notice.getLong("leagueId")) && notice.getLongValue("publisherId") == user.getLongValue("id")) {
                list.add(notice);
            }
        }
        newestFirst(list);
        JSONArray data = new JSONArray();
        for (JSONObject notice : page(list, p)) {
            data.add(noticeInfo(notice));
        }
        return data;
    }

    private static Object publishedNotice(JSONObject user, JSONObject notice) {
        notice.put("pv", notice.getLongValue("pv") + 1);
        JSONObject data = noticeInfo(notice);
        JSONArray attenders = new JSONArray();
        JSONArray absentees = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : receipts.entrySet()) {
            JSONObject receipt = entry.getValue();
            if (entry.getKey().startsWith(notice.getLong("id") + ":") && receipt.getIntValue("attend") != -1) {
                JSONObject person = new JSONObject();
                for (String key : new String[] {"leagueName", "name", "telephone", "note"}) {
                    person.put(key, receipt.getString(key));
                }
                (receipt.getIntValue("attend") == 1 ? attenders : absentees).add(person);
            }
        }
        data.put("attenders", attenders.toJSONString());
        data.put("absentees", absentees.toJSONString());
        return data;
    }

    /** The organisation through which the user receives the notice, or null. */
    private static Long receivingLeague(JSONObject user, JSONObject notice, String leagueId) {
        for (Long id : ids(notice, "leagueIds")) {
            if (ids(user, "leagues").contains(id) && (blank(leagueId) || id == number(leagueId, -1))) {
                return id;
            }
        }
        return null;
    }

    private static JSONObject receiptOf(JSONObject notice, JSONObject user) {
        String key = notice.getLong("id") + ":" + user.getLong("id");
        JSONObject receipt = receipts.get(key);
        if (receipt == null) {
            receipt = new JSONObject();
            receipt.put("read", false);
            receipt.put("attend", -1);
            receipts.put(key, receipt);
        }
        return receipt;
    }

    private static JSONObject receiveInfo(JSONObject user, JSONObject notice, Long league) {
        JSONObject receipt = receiptOf(notice, user);
        JSONObject data = noticeInfo(notice);
        data.put("attend", receipt.getIntValue("attend"));
        data.put("receipt", receipt.getBooleanValue("read"));
        data.put("receiveLeagueId", league);
        return data;
    }

    private static Object receivedNotices(JSONObject user, Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject notice : notices.values()) {
            if (receivingLeague(user, notice, p.get("leagueId")) != null) {
                list.add(notice);
            }
        }
        newestFirst(list);
        JSONArray data = new JSONArray();
        for (JSONObject notice : page(list, p)) {
            data.add(receiveInfo(user, notice, receivingLeague(user, notice, p.get("leagueId"))));
        }
        return data;
    }

    private static Object receivedNotice(JSONObject user, JSONObject notice, Map<String, String> p) {
        Long league = receivingLeague(user, notice, p.get("leagueId"));
        if (league == null) {
            league = receivingLeague(user, notice, null);
        }
        if (league == null) {
            throw new Fail(1, "没有收到该通知");
        }
        receiptOf(notice, user).put("read", true);
        return receiveInfo(user, notice, league);
    }

    private static Object receipt(JSONObject user, JSONObject notice, Map<String, String> p) {
        if (receivingLeague(user, notice, null) == null) {
            throw new Fail(1, "没有收到该通知");
        }
        JSONObject receipt = receiptOf(notice, user);
        receipt.put("read", true);
        receipt.put("attend", "1".equals(p.get("attend")) ? 1 : 0);
        receipt.put("name", p.get("userName"));
        receipt.put("leagueName", p.get("leagueName"));
        receipt.put("telephone", p.get("telephone"));
        receipt.put("note", p.get("note") == null ? "" : p.get("note"));
        return null;
    }

    private static Object account(JSONObject user, Map<String, String> p) {
        String leagueId = p.get("leagueId");
        long published = 0;
        long unread = 0;
        for (JSONObject notice : notices.values()) {
            if (notice.getLongValue("publisherId") == user.getLongValue("id")
                    && (blank(leagueId) || notice.getLongValue("leagueId") == number(leagueId, -1))) {
                published++;
            }
            if (receivingLeague(user, notice, leagueId) != null && !receiptOf(notice, user).getBooleanValue("read")) {
                unread++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("leagueId", number(leagueId, 0));
        data.put("leaguePosition", user.getString("position"));
        data.put("publishNoticeCount", published);
        data.put("receiveNoticeCount", unread);
        return data;
    }

    // ---- activities ----

    private static JSONObject activityInfo(JSONObject activity, String base) {
        JSONObject data = new JSONObject();
        for (String key : new String[] {"id", "title", "content", "publishDate", "pv"}) {
            data.put(key, activity.get(key));
        }
        String pic = activity.getString("pic");
        data.put("pic", blank(pic) ? "" : base + "pics/" + pic);
        data.put("leagueName", leagues.get(activity.getLong("leagueId")).getString("name"));
        return data;
    }

    private static Object activityList(Map<String, String> p, String base, String keyword) {
        long type = number(p.get("type"), 0);
        String word = keyword == null ? "" : keyword.trim().toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject activity : activities.values()) {
            if ((type == 0 || activity.getLongValue("type") == type)
                    && (activity.getString("title") + activity.getString("content")).toLowerCase().contains(word)) {
                list.add(activity);
            }
        }
        newestFirst(list);
        JSONArray data = new JSONArray();
        for (JSONObject activity : page(list, p)) {
            data.add(activityInfo(activity, base));
        }
        return data;
    }
}
