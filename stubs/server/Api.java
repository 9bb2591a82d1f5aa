// Stands in for the tracking platform's data and answers: cloud API, personal/company API, video, LBS, news, violations.
package server;

import static java.util.stream.Collectors.toList;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * The platform's data (seed.json, then what the app writes) and one handler per HTTP path. Every
 * answer is computed from the data and the request. Callers hold the lock of this object.
 */
class Api {
    static final Gson GSON = new Gson();
    private static final String LOGIN_FIRST = "登录已失效，请重新登录";
    private static final String EXPIRED = "该车服务已到期，请您及时续费";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One HTTP request: its parameters and cookies; the handler may set the cookie and type. */
    static class Req {
        final Map<String, String> q;
        final List<String> cookies;
        final String base;
        String cookie;
        String type;

        Req(Map<String, String> q, List<String> cookies, String base) {
            this.q = q;
            this.cookies = cookies;
            this.base = base;
        }

        String p(String key) {
            String v = q.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return q.containsKey(key);
        }
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A cloud call that is refused with this message (flag 0). */
    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final String center;
    private final JsonObject seed, defaults;
    private final List<JsonObject> companies, groups, vehicles, alarms, records, photos, audios;
    private final Map<String, List<double[]>> tracks = new HashMap<>();
    private final Map<String, JsonObject> fences = new HashMap<>(), insurance = new HashMap<>(), pending = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    final List<String> registrations = new ArrayList<>();
    final List<String> videoCalls = new ArrayList<>();

    Api(JsonElement seedJson, String center) {
        this.center = center;
        seed = seedJson.getAsJsonObject();
        defaults = seed.getAsJsonObject("defaults");
        companies = list("companies");
        groups = list("groups");
        vehicles = list("vehicles");
        long now = System.currentTimeMillis();
        // "ago" in the seed is minutes (records: days) before the start; kept as the time "t"
        alarms = at(repeated(list("alarms")), now, 60_000L);
        photos = at(list("photos"), now, 60_000L);
        audios = at(list("audios"), now, 60_000L);
        records = at(list("records"), now, 86_400_000L);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tracks").entrySet()) {
            List<double[]> points = new ArrayList<>();
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                double[] a = GSON.fromJson(p, double[].class);
                points.add(new double[]{a[0], a[1], a[2], now - a[3] * 60_000L});
            }
            tracks.put(e.getKey(), points);
        }
        seed.getAsJsonObject("insurance").entrySet().forEach(e -> insurance.put(e.getKey(), e.getValue().getAsJsonObject()));
        cloud();
        personalAndCompany();
        others();
    }

    /** The answer for a path (null: no such path): a JsonElement, a String or bytes. */
    Object handle(String path, Req r) throws Exception {
        Handler h = routes.get(path);
        if (h == null && path.startsWith("img/")) {
            r.type = "image/png";
            return png(120, 80, path.hashCode());
        }
        if (h == null && path.startsWith("news/doc/")) {
            JsonObject item = seed.getAsJsonArray("news").get(Integer.parseInt(path.substring(9))).getAsJsonObject();
            r.type = "text/html;charset=utf-8";
            return "<html><body><h3>" + s(item, "title") + "</h3><p>" + s(item, "text") + "</p></body></html>";
        }
        try {
            return h == null ? null : h.handle(r);
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ---- cloud API (TRACKING_HTTP_URL) ----

    private void cloud() {
        on("login/AppLogin/login.json", r -> {
            JsonObject c = find(companies, "user", r.p("user"));
            if (c == null || !s(c, "password").equals(r.p("psw"))) {
                return fail("用户名或密码错误");
            }
            r.cookie = session("c" + s(c, "userId"));
            return ok("登录成功", o("name", s(c, "user"), "password", s(c, "password"),
                    "userId", n(c, "userId"), "accountType", n(c, "accountType")));
        });
        on("login/AppSingleLogin/login.json", r -> {
            JsonObject v = find(vehicles, "plate", r.p("plate"));
            if (v == null || !v.has("password") || !s(v, "password").equals(r.p("psw"))) {
                return fail("车牌号或密码错误");
            }
            r.cookie = session("v" + s(v, "id"));
            return ok("登录成功", o("VehID", n(v, "id"), "CarType", s(v, "type")));
        });
        on("app/App/getVehGroups2.json", r -> ok("", map(where(groups, g -> s(g, "company").equals(company(r))),
                g -> o("vehGroupName", s(g, "name"), "vehGroupID", n(g, "id"), "fVehGroupID", n(g, "parent"),
                        "subVehicleCount", inGroup(s(g, "id"), false).size(), "vehicleCount", inGroup(s(g, "id"), true).size()))));
        on("app/App/LoadVehicles.json", r -> {
            List<JsonObject> list = inGroup(r.p("groupId"), false);
            String now = String.valueOf(System.currentTimeMillis());
            return ok("", o("data", map(list, this::cloudVehicle), "allVehicleTotal", list.size(),
                    "onLineCount", where(list, Api::online).size(), "offLineCount", where(list, Api::offline).size(),
                    "expireCount", where(list, v -> st(v) == 5).size(), "pmt", now, "vmt", now));
        });
        on("http/Monitor/AlarmQuery.json", r -> ok("", o("alarm", map(where(mine(r), v -> st(v) == 4),
                v -> o("P", s(v, "plate"), "T", join(v.getAsJsonArray("alarms")), "V", s(v, "id"))))));
        on("app/App/AddUpVehicleStatusCount.json", r -> {
            List<JsonObject> all = fleet(company(r));
            return ok("", o("groupList", map(where(groups, g -> s(g, "company").equals(company(r))), g -> o("groupId", s(g, "id"),
                    "onLine", where(inGroup(s(g, "id"), true), Api::online).size(), "total", inGroup(s(g, "id"), true).size())),
                    "allVehicleCount", all.size(), "allOnlineCount", where(all, Api::online).size(),
                    "allOffLineCount", where(all, Api::offline).size(), "allExpiredCount", where(all, v -> st(v) == 5).size()));
        });
        on("app/App/SearchVehicle.json", r -> {
            String key = r.p("charSeq");
            Function<JsonObject, Integer> type = v -> key.isEmpty() ? 0 : s(v, "plate").contains(key) ? 1
                    : s(v, "terminalNo").contains(key) ? 2 : s(v, "sim").contains(key) ? 3 : 0;
            return ok("", map(where(mine(r), v -> type.apply(v) > 0), v -> o("vehicleId", s(v, "id"), "plate", s(v, "plate"),
                    "vehicleStatus", s(v, "status"), "type", type.apply(v), "terminalType", s(v, "type"))));
        });
        on("app/App/getAlarmInfo.json", r -> {
            JsonObject v = vehicle(r.p("id"));
            return ok("", map(alarmsOf(v, r.p("startTime"), r.p("endTime"), a -> !s(a, "key").equals("acc")),
                    a -> o("a", s(v, "plate"), "b", s(v, "type"), "c", time(t(a)), "e", s(a, "type"))));
        });
        on("app/App/getVehDetail.json", r -> {
            JsonObject v = vehicle(r.p("id"));
            int loc = n(v, "loc");
            return ok("", o("a", s(v, "plate"), "b", s(v, "type"), "c", groupName(v), "d", s(v, "terminalNo"),
                    "e", time(fix(v)), "f", s(v, "lon"), "g", s(v, "lat"), "h", s(v, "speed"), "i", s(v, "heading"),
                    "j", s(v, "mileage") + "km", "m", moving(v) ? "开" : "关",
                    "n", loc == 1 ? "GPS定位" : loc == 4 ? "基站定位" : loc == 5 ? "WiFi定位" : "不定位",
                    "u", s(v, "battery"), "v", join(v.getAsJsonArray("alarms")), "w", s(v, "sim"), "x", s(v, "serviceCode")));
        });
        on("app/App/QueryVehicleInfo.json", r -> ok("", cloudVehicle(vehicle(r.p("vehicleId")))));
        on("app/App/GetVehicleInfo.json", r -> {
            JsonObject v = vehicle(r.p("vehicleId"));
            JsonObject info = o("groupId", s(v, "group"), "groupName", groupName(v),
                    "terminalType", s(v, "type"), "ipAddress", center);
            for (String k : Arrays.asList("iccid", "plate", "sim", "terminalNo", "installDate", "owner", "brand", "engineNo",
                    "frameNo", "license", "address", "serviceCode", "installPerson", "installPlace", "phone", "remark")) {
                info.addProperty(k, s(v, k));
            }
            return ok("", info);
        });
        Handler update = r -> {
            JsonObject data = JsonParser.parseString(r.p("jsonData")).getAsJsonObject();
            JsonObject v = vehicle(s(data, "vehicleId"));
            for (String k : Arrays.asList("plate", "installDate", "owner", "brand", "engineNo", "frameNo", "license",
                    "address", "serviceCode", "installPerson", "installPlace", "phone", "remark")) {
                if (data.has(k)) {
                    v.addProperty(k, s(data, k));
                }
            }
            return ok("修改成功", null);
        };
        on("app/App/UpdateVehicleBaseInfo.json", update);
        on("app/AppSingle/UpdateVehicleBaseInfo.json", update);
        on("app/App/GetVehicleRemainingPower.json", r -> {
            int percent = r.p("percent").isEmpty() ? 30 : Integer.parseInt(r.p("percent"));
            return ok("", map(where(mine(r), v -> n(v, "battery") <= percent && st(v) != 5), v -> o("vehicleId", s(v, "id"),
                    "plate", s(v, "plate"), "lastPower", s(v, "battery"), "vehicleStatus", st(v) == 2 ? "2" : online(v) ? "1" : "3")));
        });
        on("app/App/A5PassBackInfoQuery.json", r -> {
            JsonObject v = vehicle(r.p("id"));
            return ok("", o("TimeBackInterval", setting(v, "backInterval"), "AwakenTime", setting(v, "awaken")));
        });
        on("app/App/backSet.json", r -> {
            JsonObject v = vehicle(r.p("vehId"));
            v.addProperty("awaken", r.p("AwakenTime"));
            v.addProperty("backInterval", r.p("BackInterval"));
            return ok("设置成功", null);
        });
        on("app/App/CommandDown.json", this::command);
        on("app/App/commandDown.json", this::command);
        on("app/App/PollCmdAudiImg.json", r -> {
            JsonObject v = veh(r.p("vehicleId"));
            String key = r.p("vehicleId") + "/" + r.p("nowTime");
            JsonObject c = pending.get(key);
            if (v == null || c == null || !online(v)) {
                pending.remove(key);
                return ok("", v == null || c == null ? "8" : "7");
            }
            if (r.p("pollType").equals("1")) {
                return ok("", "2");
            }
            pending.remove(key);
            boolean audio = s(c, "kind").equals("AUDIOBACK");
            (audio ? audios : photos).add(o("v", n(v, "id"), "t", System.currentTimeMillis(), "interval", n(c, "seconds")));
            return ok("", audio ? "3" : "5");
        });
        on("app/App/ImgFileInfoList.json", r -> {
            JsonObject answer = ok("", map(of(photos, r.p("vehicleId")), p -> o("crateTime", s(p, "t"), "size", String.valueOf(photo(p).length))));
            answer.add("list", answer.get("obj"));
            return answer;
        });
        on("app/App/GetImgFileStream.json", r -> {
            r.type = "image/png";
            JsonObject p = find(of(photos, r.p("vehicleId")), "t", r.p("fileId"));
            // Serves a one-colour PNG made from the photo's time, not an image taken by a camera.
            return p == null ? new byte[0] : photo(p);
        });
        on("app/App/AudioInfoList.json", r -> ok("", map(of(audios, r.p("vehicleId")),
                a -> o("crateTime", s(a, "t"), "interval", s(a, "interval")))));
        on("app/App/GetAudioInfo.json", r -> {
            r.type = "audio/wav";
            JsonObject a = find(of(audios, r.p("vehicleId")), "t", r.p("fileId"));
            // Gives a generated 440 Hz tone as long as the requested seconds (at least one), not a
            // recording from the vehicle.
            return a == null ? new byte[0] : wav(n(a, "interval"));
        });
        on("app/App/getVehInfo.json", r -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(GSON.toJson(map(vehicles, this::cloudVehicle)).getBytes(StandardCharsets.UTF_8));
            }
            r.type = "application/json";
            return bytes.toByteArray();
        });
        on("app/AppSingle/GetGroupNote.json", r -> ok("", o("notice", s(companyOf(single(r)), "notice"))));
        on("app/AppSingle/GetGroupInfo.json", r -> ok("", o("groupName", groupName(single(r)),
                "phone", s(companyOf(single(r)), "phone"))));
        on("app/AppSingle/accQuery.json", r -> {
            JsonObject v = vehicle(r.p("vid"));
            return ok("", map(newestFirst(alarmsOf(v, "", "", a -> s(a, "key").equals("acc"))),
                    a -> o("time", time(t(a)), "address", s(v, "addr"))));
        });
        on("app/AppSingle/alarmQuery.json", r -> {
            JsonObject v = vehicle(r.p("vid"));
            return ok("", map(newestFirst(alarmsOf(v, "", "", a -> s(a, "key").equals(r.p("type")))),
                    a -> o("time", time(t(a)), "address", s(v, "addr"), "speed", s(a, "speed"), "direct", s(a, "dir"))));
        });
        on("app/AppSingle/addTrackRecord.json", r -> addRecord(r.p("vid"), r.p("type"), r.p("money"), r.p("remark"))
                ? ok("添加成功", null) : fail("请输入正确的金额"));
        on("app/AppSingle/getTrackRecord.json", r ->
                ok("", monthRecords(s(vehicle(r.p("vid")), "id"), r.p("time"), "type", "money", "insertTime", "remark")));
        Handler track = r -> ok("", map(track(veh(r.p("vehicleId")), r.p("from"), r.p("to")),
                p -> o("a", p[1], "o", p[0], "g", Math.round(p[4] * 10) / 10.0, "t", time((long) p[3]), "s", (int) p[2],
                        "i", "1", "e", p[2] > 0 ? "0" : "1", "x", p[2] > 0 ? 1 : 2, "d", (int) p[5])));
        on("http/Vehicle/getVehTrackMongo.json", track);
        on("app/AppSingle/getVehTrackMongo.json", track);
        on("app/AppSingle/modifyPwd.json", r -> {
            JsonObject v = veh(r.p("vid"));
            if (v == null || !s(v, "password").equals(r.p("oldPwd"))) {
                return fail("原密码错误");
            }
            if (r.p("newPwd").isEmpty()) {
                return fail("新密码不能为空");
            }
            v.addProperty("password", r.p("newPwd"));
            return ok("修改成功", null);
        });
        on("http/CarVehicle/GetRealTimeByVehListState.json", r -> ok("", map(vehicle(r.p("vehicleId")).getAsJsonArray("related"), id -> {
            JsonObject w = veh(id.getAsString());
            JsonObject item = o("V", s(w, "id"), "P", s(w, "plate"), "Z", st(w) == 5 ? 4 : st(w) == 2 ? 2 : online(w) ? 1 : 3);
            if (st(w) == 4) {
                item.addProperty("B", join(w.getAsJsonArray("alarms")));
            }
            return item;
        })));
        on("http/ClientCd149/GetInsuranceList.json", r ->
                ok("", seed.get(r.p("type").equals("1") ? "insuranceCompanies" : "insuranceTypes")));
        on("http/ClientCd149/GetInsuranceAndMaintain.json", r -> {
            JsonObject saved = insurance.get(r.p("vehicleId"));
            return ok("", saved != null ? saved : o("insurance", blank("insuranceCompany", "insuranceNum", "insuranceType",
                    "nextCompany", "nextInsuranceType", "registerDate", "remark", "remindSetting", "totalMoney"),
                    "maintain", blank("firstDate", "nextDate", "firstInterval", "firstMileage", "nextMileage", "remark",
                            "serviceContent", "serviceInterval", "serviceNum")));
        });
        on("http/ClientCd149/AddOrUpdateInsuranceAndMaintain.json", r -> {
            insurance.put(s(vehicle(r.p("vehicleId")), "id"), o("insurance", JsonParser.parseString(r.p("insuranceJson")),
                    "maintain", JsonParser.parseString(r.p("maintainJson"))));
            return ok("保存成功", null);
        });
        on("http/Monitor/QueryA5MSetInfo.json", r -> {
            String[] a5m = setting(vehicle(r.p("vehicleId")), "a5m").split("\\|");
            return ok("", o("mode", Integer.parseInt(a5m[1]), "time", a5m[0]));
        });
        on("http/Monitor/QueryIntervalTime.json", r -> ok("", setting(vehicle(r.p("vehicleId")), "interval")));
        on("http/Monitor/QueryAcarSetInfo.json", r -> {
            String[] acar = setting(vehicle(r.p("vehicleId")), "acar").split(",");
            return ok("", o("btIsOn", acar[0], "alarmCount", acar[1], "alarmInterval", acar[2]));
        });
        on("http/Push/AppRegister.json", this::register);
        on("http/SafetyZone/GetVehicleCircle.json", r -> {
            JsonObject f = fences.get(r.p("vehicleId"));
            return f == null ? o("flag", 1, "msg", "该车没有设置围栏")
                    : ok("查询成功", o("radii", n(f, "radius"), "lon", d(f, "lon"), "lat", d(f, "lat")));
        });
        on("http/SafetyZone/SetVehicleCircle.json", r -> {
            setFence(s(vehicle(r.p("vehicleId")), "id"), r.p("radii"), r.p("lon"), r.p("lat"));
            return o("flag", 1, "msg", "操作成功");
        });
    }

    private Object command(Req r) {
        JsonObject v = vehicle(r.p("vehicleId"));
        if (st(v) == 5) {
            return fail(EXPIRED);
        }
        String msg = r.p("commandMsg");
        switch (r.p("commandType")) {
            case "OFFOIL":
            case "ONOIL":
                v.addProperty("oilCut", r.p("commandType").equals("OFFOIL"));
                break;
            case "ACARSET":
                String[] now = setting(v, "acar").split(","), set = msg.split(",", -1);
                v.addProperty("acar", set[0].trim().equals("0") ? "0," + set[1].trim() + "," + set[2].trim() : "1," + now[1] + "," + now[2]);
                break;
            case "A5MSET":
                v.addProperty("a5m", msg);
                break;
            case "INTERVAL":
                v.addProperty("interval", msg.replace("|", ""));
                break;
            case "FIXEDBACK":
                v.addProperty("fixedBack", msg);
                break;
            case "AUDIOBACK":
            case "PHOTOGRAPH":
                String[] audio = msg.split(",");
                pending.put(s(v, "id") + "/" + r.p("nowTime"), o("kind", r.p("commandType"),
                        "seconds", audio.length > 1 ? Integer.parseInt(audio[1].trim()) : 0));
                break;
            case "NAMED":
            case "PHONELISTEN":
                break;
            default:
                return fail("不支持的指令");
        }
        return ok("指令发送成功", null);
    }

    // ---- personal/company API (TRACKING_COMMON_URL) ----

    private void personalAndCompany() {
        on("common/validate", r -> {
            if (r.has("cph")) {
                JsonObject v = find(vehicles, "plate", r.p("cph"));
                if (v == null || !v.has("password") || !s(v, "password").equals(r.p("psw"))) {
                    return o("ErrorCode", 0, "Detail", "车牌号或密码错误");
                }
                return o("VehID", n(v, "id"), "Token", session("v" + s(v, "id")), "Cph", s(v, "plate"));
            }
            JsonObject c = find(companies, "user", r.p("user"));
            if (c == null || !s(c, "password").equals(r.p("psw"))) {
                return o("ErrorCode", 0, "Detail", "用户名或密码错误");
            }
            return o("Uid", s(c, "userId"), "Token", session("c" + s(c, "userId")));
        });
        on("common/Vehicle", r -> {
            JsonObject v = veh(r.p("uid"));
            if (r.has("oldpassword")) {
                if (v == null || !s(v, "password").equals(r.p("oldpassword"))) {
                    return o("ErrorCode", 0, "Detail", "原密码错误");
                }
                v.addProperty("password", r.p("newpassword"));
                return "true";
            }
            if (r.has("index")) {
                List<JsonObject> out = map(fleet(r.p("uid")), w -> o("A", s(w, "id"), "B", s(w, "owner"), "C", s(w, "plate"),
                        "D", s(w, "devType"), "E", s(w, "group"), "F", s(w, "sim"), "G", s(w, "cameras"),
                        "H", online(w) ? "null" : "离线" + dur(n(w, "minutes"))));
                return r.p("index").equals("0") && !out.isEmpty() ? out : o("IsOver", true);
            }
            return v == null || st(v) == 5 ? o("IsOver", true) : o("C", s(v, "plate"), "H", s(v, "remark"), "D", s(v, "devType"),
                    "B", s(v, "sim"), "F", s(v, "terminalNo"), "G", s(v, "cameras"));
        });
        on("common/VehGroup", r -> {
            List<JsonObject> out = map(where(groups, g -> s(g, "company").equals(r.p("uid"))),
                    g -> o("VehGroupID", n(g, "id"), "VehGroupName", s(g, "name"), "FVehGroupID", n(g, "parent")));
            return out.isEmpty() ? o("IsOver", true) : out;
        });
        on("common/Install", r -> {
            List<JsonObject> vs = r.has("Cph") ? where(vehicles, v -> s(v, "plate").equals(r.p("Cph")))
                    : r.p("isGroup").equals("true") ? inGroup(r.p("id"), true) : where(vehicles, v -> s(v, "id").equals(r.p("id")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : vs) {
                out.addAll(map(alarmsOf(v, r.p("from"), r.p("to"), a -> !s(a, "key").equals("acc") && s(a, "type").contains(r.p("type"))),
                        a -> o("N", s(v, "plate"), "O", groupName(v), "F", time(t(a)),
                                "J", s(a, "speed"), "G", s(a, "type"))));
            }
            return page(out, r.p("index"), 50);
        });
        on("common/WakeUp", r -> {
            JsonObject v = veh(r.p("vehid"));
            String who = sessions.getOrDefault(r.p("token"), "");
            if (who.isEmpty() || !who.substring(1).equals(r.p("uid"))) {
                return o("ErrorCode", 0, "Detail", LOGIN_FIRST);
            }
            if (v == null || !r.has("AwakenTime")) {
                return v == null ? "false" : o("TimeBackInterval", setting(v, "backInterval"), "AwakenTime", setting(v, "awaken"));
            }
            v.addProperty("awaken", r.p("AwakenTime"));
            v.addProperty("backInterval", r.p("BackInterval"));
            return "true";
        });
        on("common/Circle", r -> {
            String id = r.p("uid");
            JsonObject f = fences.get(id);
            if (veh(id) == null || r.has("getcircle")) {
                return veh(id) == null ? "false" : f == null ? "null"
                        : o("Radius", n(f, "radius"), "Longitude", d(f, "lon"), "Latitude", d(f, "lat"));
            }
            setFence(id, r.has("deleteCircle") ? "0" : r.p("radius"), r.p("longitude"), r.p("latitude"));
            return "true";
        });
        on("common/tally", r -> r.has("Date") ? monthRecords(r.p("uid"), r.p("Date"), "Type", "Money", "Time", "Remark")
                : String.valueOf(addRecord(r.p("uid"), r.p("type"), r.p("money"), r.p("remark"))));
        on("common/GetHistory", r -> {
            List<double[]> points = track(veh(r.p("ID")), r.p("from"), r.p("to"));
            List<JsonObject> out = new ArrayList<>();
            for (double[] p : points) {
                out.add(o("Id", r.p("ID"), "Latitude", p[1], "Longitude", p[0], "Time", time((long) p[3]),
                        "Velocity", (int) p[2], "RunMile", (int) p[4], "Angle", (int) p[5],
                        "Component", (p[2] > 0 ? "行驶" : "停车") + ",GPS定位"));
            }
            return page(out, r.p("index"), 100);
        });
        on("common/remind", r -> {
            JsonObject v = veh(r.p("uid"));
            Predicate<JsonObject> kind = r.has("getacc") ? a -> s(a, "key").equals("acc")
                    : a -> !s(a, "key").equals("acc") && s(a, "type").contains(r.p("alarm"));
            return map(alarmsOf(v, "", "", kind), a -> o("Time", time(t(a)), "Lat", s(v, "lat"), "Lng", s(v, "lon"),
                    "addr", s(v, "addr"), "Alarm", s(a, "type"), "Velocity", s(a, "speed"), "Angle", s(a, "dir")));
        });
        on("common/Illegal", this::violationList);
        on("common/AppRegister.json", this::register);
    }

    // ---- invite, video, update, LBS, news, violations ----

    private void others() {
        on("invite/", r -> {
            for (JsonElement code : seed.getAsJsonArray("invites")) {
                if (code.getAsString().equalsIgnoreCase(r.p("Invite"))) {
                    return o("web", r.base + "common/", "center", center, "login", "ad.png", "load", "start.png",
                            "VideoPort", r.base + "video/");
                }
            }
            return o("ErrorCode", 0, "Detail", "邀请码不存在");
        });
        on("video/", r -> {
            videoCalls.add(r.p("simID") + "," + r.p("cmdType") + "," + r.p("devChn"));
            JsonObject v = vehicles.stream().filter(w -> r.p("simID").equals(s(w, "sim")) || r.p("simID").equals(s(w, "terminalNo"))).findFirst().orElse(null);
            // the reply's last digit (open: the one before ".m3u8") is the 0-based line
            int line = r.p("devChn").isEmpty() ? 0 : Integer.parseInt(r.p("devChn")) - 1;
            if (r.p("cmdType").equals("1")) {
                return v == null || !online(v) ? "open fail:device 3G not online," + line
                        : line < 0 || line >= n(v, "cameras") ? "open fail:no such channel," + line
                        : "open ok:" + r.base + "video/live/" + s(v, "sim") + "_" + line + ".m3u8";
            }
            return r.p("cmdType").equals("2") ? "close ok:" + line : "heartbeat ok";
        });
        on("update/version.xml", r -> {
            r.type = "text/xml;charset=utf-8";
            return "<address>cloud_lgcl," + System.getProperty("tracking.update.version", s(seed, "version")) + "," + r.base + "update/cloud_lgcl.apk</address>";
        });
        // the download named above: a few bytes of the stand-in's own, not an installable package
        on("update/cloud_lgcl.apk", r -> {
            r.type = "application/vnd.android.package-archive";
            return ("stand-in update " + System.getProperty("tracking.update.version", s(seed, "version"))).getBytes(StandardCharsets.UTF_8);
        });
        on("LbsMulti/v1.json", r -> {
            StringBuilder out = new StringBuilder();
            for (String cell : (r.has("MoreLBS") ? r.p("MoreLBS") : r.p("MoreLBSShow")).split(";")) {
                String[] f = cell.split(",");
                JsonElement at = f.length > 3 ? seed.getAsJsonObject("cells").get(f[2] + "," + f[3]) : null;
                double[] p = at == null ? new double[2] : GSON.fromJson(at, double[].class);
                out.append(out.length() > 0 ? ":" : "").append(p[0]).append(',').append(p[1]);
            }
            return r.has("MoreLBS") ? out.toString() : "OK" + out;
        });
        on("charge/", r -> {
            r.type = "text/html;charset=utf-8";
            return "<html><body><h3>流量续费</h3></body></html>";
        });
        on("news/api", r -> {
            JsonArray news = seed.getAsJsonArray("news");
            int limit = r.p("limit").isEmpty() ? news.size() : Integer.parseInt(r.p("limit"));
            int first = Math.max(0, (r.p("page").isEmpty() ? 0 : Integer.parseInt(r.p("page")) - 1) * limit);
            List<JsonObject> out = new ArrayList<>();
            for (int i = first; i < news.size() && out.size() < limit; i++) {
                out.add(o("title", s(news.get(i).getAsJsonObject(), "title"), "docurl", r.base + "news/doc/" + i,
                        "imgurl", r.base + "img/news" + i + ".png"));
            }
            return o("list", out);
        });
        on("illegal/", r -> {
            JsonElement list = seed.getAsJsonObject("violations").get(r.p("lsprefix") + r.p("lsnum"));
            return r.p("lsnum").isEmpty() ? o("status", "201", "msg", "车牌号不能为空") : o("status", "0", "msg", "ok",
                    "result", o("lsprefix", r.p("lsprefix"), "lsnum", r.p("lsnum"), "list", list == null ? new JsonArray() : list));
        });
        on("illegal/Illegal", this::violationList);
    }

    private Object violationList(Req r) {
        JsonElement list = seed.getAsJsonObject("violations").get(r.p("hphm"));
        return map(list == null ? new JsonArray() : list.getAsJsonArray(), e -> {
            JsonObject item = e.getAsJsonObject();
            return o("city_name", s(item, "city"), "fen", s(item, "score"), "info", s(item, "content"),
                    "occur_area", s(item, "address"), "occur_date", s(item, "time"));
        });
    }

    private Object register(Req r) {
        registrations.add(GSON.toJson(r.q));
        return o("ret", "OK", "msg", "注册成功");
    }

    // ---- TCP centre ----

    boolean centreLogin(String login) {
        String[] f = login.split(",");
        return f.length == 2 && (f[0].equals("1") ? find(companies, "userId", f[1]) : f[0].equals("2") ? veh(f[1]) : null) != null;
    }

    /** "1,<uid>": the company's vehicles; "2,<vehicle>": that one. */
    String realtime(String who) {
        String[] f = who.split(",");
        List<JsonObject> list = f.length < 2 ? new ArrayList<>() : f[0].equals("1") ? fleet(f[1]) : where(vehicles, v -> s(v, "id").equals(f[1]));
        return GSON.toJson(map(list, v -> {
            int p = st(v);
            String state = p == 1 ? "行驶" : p == 2 ? "停车" : p == 4 ? "报警" : p == 5 ? "过期" : "离线";
            return o("A", time(fix(v)), "B", d(v, "lon"), "C", d(v, "lat"), "D", n(v, "speed"), "E", n(v, "heading"),
                    "F", s(v, "id"), "G", (p == 4 ? 0x100 : 0) | (online(v) ? 0x10 : 0) | (moving(v) ? 1 : 0),
                    "H", "[" + join(v.getAsJsonArray("alarms")) + "]", "I", state + "[" + n(v, "minutes") + ",0]",
                    "J", n(v, "loc"), "K", n(v, "battery") + "%");
        }));
    }

    /** Vehicle, location, state and alarm sections of "label=value" texts. */
    String detail(String id) {
        JsonObject v = veh(id);
        if (v == null) {
            return "[]";
        }
        int loc = n(v, "loc");
        String cut = v.has("oilCut") && v.get("oilCut").getAsBoolean() ? "断开" : "正常";
        List<String> alarm = map(v.getAsJsonArray("alarms"), a -> "报警=" + a.getAsString());
        return GSON.toJson(Arrays.asList(
                Arrays.asList("车牌号=" + s(v, "plate"), "车辆类型=" + s(v, "model"), "终端类型=" + s(v, "type"),
                        "所属分组=" + groupName(v), "终端号=" + s(v, "terminalNo")),
                Arrays.asList("定位时间=" + time(fix(v)), "经度=" + s(v, "lon"), "纬度=" + s(v, "lat"), "速度=" + s(v, "speed") + "km/h",
                        "方向=" + s(v, "heading") + "度", "里程=" + s(v, "mileage") + "Km", "海拔=-1Km",
                        "行驶状态=" + (moving(v) ? "行驶" : online(v) ? "停车" : "离线")),
                Arrays.asList("ACC=" + (moving(v) ? "开" : "关"), "定位=" + (loc == 0 ? "未定位" : "已定位"), "功能=正常",
                        "车辆=" + (st(v) == 5 ? "过期" : online(v) ? "在线" : "离线"),
                        "定位方式=" + (loc == 1 ? "GPS" : loc == 4 ? "LBS" : loc == 5 ? "WiFi" : "无"),
                        "载重=空载", "油路=" + cut, "电路=" + cut, "电量=" + s(v, "battery") + "%"),
                alarm));
    }

    /** "<vehicle>,<1|2>,": video on/off for a company login, fuel cut/restore for a vehicle login. */
    String control(String login, String body) {
        String[] f = body.split(",");
        JsonObject v = veh(f[0]);
        boolean on = f.length > 1 && f[1].equals("1");
        String head = f[0] + "," + (f.length > 1 ? f[1] : "") + ",";
        if (v == null || st(v) == 5 || !online(v)) {
            return head + (v == null ? "车辆不存在" : st(v) == 5 ? EXPIRED : "设备不在线，指令发送失败");
        }
        if (login.startsWith("1,")) {
            return head + (on ? "视频已打开" : "视频已关闭");
        }
        v.addProperty("oilCut", on);
        return head + (on ? "断油电指令已下发" : "恢复油电指令已下发");
    }

    /** "<vehicle>": clears its fence alarms; answers "1,<vehicle>" or "0,<vehicle>". */
    String cancelFenceAlarm(String id) {
        JsonObject v = veh(id);
        if (v == null) {
            return "0," + id;
        }
        v.add("alarms", GSON.toJsonTree(map(v.getAsJsonArray("alarms"), JsonElement::getAsString).stream()
                .filter(a -> !a.contains("区域")).collect(toList())));
        return "1," + id;
    }

    // ---- data ----

    private List<JsonObject> list(String key) {
        return map(seed.getAsJsonArray(key), JsonElement::getAsJsonObject);
    }

    /** An item with "repeat": n stands for n items, each "every" minutes before the last. */
    private static List<JsonObject> repeated(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            for (int i = 0; i < (item.has("repeat") ? n(item, "repeat") : 1); i++) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("ago", n(item, "ago") + i * n(item, "every"));
                out.add(copy);
            }
        }
        return out;
    }

    private static List<JsonObject> at(List<JsonObject> items, long now, long unit) {
        items.forEach(item -> item.addProperty("t", now - n(item, "ago") * unit));
        return items;
    }

    private static <T, R> List<R> map(Iterable<T> items, Function<T, R> f) {
        return StreamSupport.stream(items.spliterator(), false).map(f).collect(toList());
    }

    private static List<JsonObject> where(Collection<JsonObject> items, Predicate<JsonObject> test) {
        return items.stream().filter(test).collect(toList());
    }

    private static JsonObject find(Collection<JsonObject> items, String key, String value) {
        return items.stream().filter(item -> s(item, key).equals(value)).findFirst().orElse(null);
    }

    private JsonObject veh(String id) {
        return find(vehicles, "id", id.trim());
    }

    /** The vehicle, or the call is refused. */
    private JsonObject vehicle(String id) {
        JsonObject v = veh(id);
        if (v == null) {
            throw new Refused("车辆不存在");
        }
        return v;
    }

    private List<JsonObject> of(List<JsonObject> items, String vehicle) {
        return where(items, item -> s(item, "v").equals(vehicle));
    }

    private String session(String subject) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, subject);
        return token;
    }

    private String subject(Req r) {
        return r.cookies.stream().filter(sessions::containsKey).map(sessions::get).findFirst().orElse("");
    }

    /** The company of the session, or the call is refused. */
    private String company(Req r) {
        if (!subject(r).startsWith("c")) {
            throw new Refused(LOGIN_FIRST);
        }
        return subject(r).substring(1);
    }

    /** The vehicle of a personal session, or the call is refused. */
    private JsonObject single(Req r) {
        if (!subject(r).startsWith("v")) {
            throw new Refused(LOGIN_FIRST);
        }
        return vehicle(subject(r).substring(1));
    }

    /** The vehicles the session may see: a company's fleet or its one vehicle. */
    private List<JsonObject> mine(Req r) {
        return subject(r).startsWith("c") ? fleet(company(r)) : Arrays.asList(single(r));
    }

    private List<JsonObject> fleet(String company) {
        return where(vehicles, v -> s(find(groups, "id", s(v, "group")), "company").equals(company));
    }

    private String groupName(JsonObject v) {
        return s(find(groups, "id", s(v, "group")), "name");
    }

    private JsonObject companyOf(JsonObject v) {
        return find(companies, "userId", s(find(groups, "id", s(v, "group")), "company"));
    }

    /** The vehicles of a group; deep: with those of its subgroups. */
    private List<JsonObject> inGroup(String group, boolean deep) {
        return where(vehicles, v -> {
            JsonObject g = find(groups, "id", s(v, "group"));
            while (deep && g != null && !s(g, "id").equals(group)) {
                g = find(groups, "id", s(g, "parent"));
            }
            return g != null && s(g, "id").equals(group);
        });
    }

    private static int st(JsonObject v) {
        return n(v, "status");
    }

    private static boolean online(JsonObject v) {
        return st(v) == 1 || st(v) == 2 || st(v) == 4;
    }

    private static boolean offline(JsonObject v) {
        return st(v) == 0 || st(v) == 3;
    }

    private static boolean moving(JsonObject v) {
        return (st(v) == 1 || st(v) == 4) && n(v, "speed") > 0;
    }

    /** Time of the last fix: just now when online, else "minutes" ago. */
    private static long fix(JsonObject v) {
        return System.currentTimeMillis() - (online(v) ? 30_000L : n(v, "minutes") * 60_000L);
    }

    private String setting(JsonObject v, String key) {
        return v.has(key) ? s(v, key) : s(defaults, key);
    }

    /** The vehicle object of the cloud API (short keys). */
    private JsonObject cloudVehicle(JsonObject v) {
        int p = st(v);
        String label = p == 1 ? "行驶" : p == 2 ? "停车" : "报警";
        JsonObject out = o("a", s(v, "id"), "c", s(v, "plate"), "d", s(v, "type"), "e", s(v, "group"),
                "g", p == 0 ? "从未上线" : online(v) ? label + "：" + dur(n(v, "minutes")) : String.valueOf(n(v, "minutes") * 60_000L),
                "h", n(v, "signal"), "i", d(v, "lon"), "j", d(v, "lat"), "k", n(v, "speed"),
                "l", join(v.getAsJsonArray("alarms")), "m", n(v, "heading"), "n", s(v, "loc"), "o", n(v, "battery"),
                "p", p, "car", v.getAsJsonArray("related").size(), "PT", fix(v), "EP", s(v, "expire"));
        if (v.has("lbs")) {
            out.addProperty("r", s(v, "lbs"));
        }
        return out;
    }

    /** The vehicle's alarms in [from, to] (texts; empty: open), oldest first. */
    private List<JsonObject> alarmsOf(JsonObject v, String from, String to, Predicate<JsonObject> test) {
        long start = parse(from, 0), end = parse(to, Long.MAX_VALUE);
        return of(alarms, s(v, "id")).stream().filter(a -> t(a) >= start && t(a) <= end && test.test(a))
                .sorted(Comparator.comparingLong(Api::t)).collect(toList());
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparingLong(Api::t).reversed());
        return list;
    }

    /**
     * Track points in [from, to]: {lon, lat, speed, time, km, heading}; km counts from the
     * vehicle's mileage along the points, heading points to the next one.
     */
    private List<double[]> track(JsonObject v, String from, String to) {
        List<double[]> out = new ArrayList<>(), points = v == null ? null : tracks.get(s(v, "id"));
        long start = parse(from, 0), end = parse(to, Long.MAX_VALUE);
        double km = v == null ? 0 : d(v, "mileage");
        for (int i = 0; points != null && i < points.size(); i++) {
            double[] p = points.get(i), a = points.get(Math.max(0, Math.min(i, points.size() - 2))), b = points.get(Math.min(i + 1, points.size() - 1));
            km += i > 0 ? distance(points.get(i - 1), p) : 0;
            if (p[3] >= start && p[3] <= end) {
                out.add(new double[]{p[0], p[1], p[2], p[3], km, (Math.toDegrees(Math.atan2(b[0] - a[0], b[1] - a[1])) + 360) % 360});
            }
        }
        return out;
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static Object page(List<JsonObject> all, String index, int size) {
        int first = (index.isEmpty() ? 0 : Integer.parseInt(index)) * size;
        return first >= all.size() ? o("IsOver", true) : all.subList(first, Math.min(all.size(), first + size));
    }

    private void setFence(String vehicle, String radius, String lon, String lat) {
        int r = (int) Double.parseDouble(radius.isEmpty() ? "0" : radius);
        if (r <= 0) {
            fences.remove(vehicle);
        } else {
            fences.put(vehicle, o("radius", r, "lon", Double.parseDouble(lon), "lat", Double.parseDouble(lat)));
        }
    }

    private boolean addRecord(String vehicle, String type, String money, String remark) {
        if (veh(vehicle) == null || !money.matches("\\d+(\\.\\d+)?")) {
            return false;
        }
        records.add(o("v", vehicle, "type", type, "money", Math.round(Double.parseDouble(money)), "remark", remark,
                "t", System.currentTimeMillis()));
        return true;
    }

    /** A month's ("yyyy-MM") records by type: [{Type, Ratio, Detail:[...]}], detail keys as asked. */
    private List<JsonObject> monthRecords(String vehicle, String month, String type, String money, String time, String remark) {
        Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
        List<JsonObject> inMonth = where(of(records, vehicle), rec -> time(t(rec)).startsWith(month));
        inMonth.forEach(rec -> byType.computeIfAbsent(s(rec, "type"), k -> new ArrayList<>()).add(o(type, s(rec, "type"),
                money, n(rec, "money"), time, time(t(rec)), remark, s(rec, "remark"))));
        double total = inMonth.stream().mapToInt(rec -> n(rec, "money")).sum();
        return map(byType.entrySet(), e -> o("Type", e.getKey(), "Detail", e.getValue(), "Ratio", String.format("%.1f%%",
                total == 0 ? 0 : 100 * e.getValue().stream().mapToInt(x -> n(x, money)).sum() / total)));
    }

    private static byte[] photo(JsonObject p) {
        return png(64, 48, s(p, "t").hashCode());
    }

    /** A plain PNG of one colour. */
    private static byte[] png(int w, int h, int seed) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, (seed * 0x9E3779B1) & 0xFFFFFF);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A WAV recording: 8 kHz, 8 bit, mono, a 440 Hz tone. */
    private static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * Math.max(seconds, 1);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }

    // ---- JSON and time helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static long t(JsonObject o) {
        return o.get("t").getAsLong();
    }

    private static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject blank(String... keys) {
        JsonObject o = new JsonObject();
        Arrays.stream(keys).forEach(k -> o.addProperty(k, ""));
        return o;
    }

    private static String join(JsonArray items) {
        return String.join(",", map(items, JsonElement::getAsString));
    }

    private static JsonObject ok(String msg, Object obj) {
        JsonObject o = o("flag", 1, "msg", msg);
        if (obj != null) {
            o.add("obj", GSON.toJsonTree(obj));
        }
        return o;
    }

    private static JsonObject fail(String msg) {
        return o("flag", 0, "msg", msg);
    }

    /** Minutes as the app writes durations: "1天2时5分", "2时5分", "5分". */
    private static String dur(int minutes) {
        int day = minutes / 1440, hour = minutes / 60 % 24, min = minutes % 60;
        return day > 0 ? day + "天" + hour + "时" + min + "分" : hour > 0 ? hour + "时" + min + "分" : min + "分";
    }

    static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    /** "yyyy-MM-dd HH:mm[:ss]" (also with %20), "yyyy-MM-dd" or "yyyy-MM"; empty gives the default. */
    static long parse(String text, long otherwise) {
        Matcher m = Pattern.compile("\\d+").matcher(text.replace("%20", " "));
        int[] f = {0, 1, 1, 0, 0, 0};
        int i = 0;
        while (i < 6 && m.find()) {
            f[i++] = Integer.parseInt(m.group());
        }
        return i == 0 ? otherwise
                : LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
