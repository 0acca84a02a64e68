/*
 * Stand-in for the barber app's HTTP API (the real server can't be had here). It keeps barbers,
 * stores, members, orders, schedules, notices, withdrawals and works in memory, seeded relative
 * to today on every start, checks each request's sign (MD5 of data + timestamp) and answers the
 * JSON shapes the screens parse: {"IsSucceed", "Data", "Err"}. Nothing is persisted.
 * In-process: ApiServer.start(port) ... stop(). Alone: java apistub.ApiServer [port] (8088).
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The API stand-in: one HttpServer on 127.0.0.1, one handler, a switch over the paths.
 */
public class ApiServer implements HttpHandler {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] TIMES = {"09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
            "15:00", "16:00", "17:00", "18:00", "19:00", "20:00"};
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** Service types: id, name, price. */
    private static final String[][] SERVICES = {{"1", "精剪", "68.00"}, {"2", "洗剪吹", "88.00"},
            {"3", "烫发", "268.00"}, {"4", "染发", "328.00"}};

    private static ApiServer running;

    private final HttpServer server;
    private LocalDate today;
    /** The shop's rest day: no services and no schedule. */
    private LocalDate restDay;
    private final Map<String, String[]> stores = new LinkedHashMap<>(); // id -> id,name,address,city
    private final Map<String, Barber> barbers = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    /** Orders as answered, plus barber_id, store_id and service_id. */
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final Set<String> noticeRead = new HashSet<>(); // barberId|noticeId
    private final List<JSONObject> withdrawals = new ArrayList<>();
    private final Set<String> closedSlots = new HashSet<>(); // barberId|yyyy-MM-dd|HH:mm
    private final Map<String, Set<String>> collectors = new HashMap<>(); // barberId -> member ids
    private int uploads;

    static class Barber {
        String id, name, tel, pwd, headimgurl, year, description, tags, openid = "";
        int desstatus = 1, nicknamestatus = 1, editstatus = 1;
        List<String> stores, manages, photos = new ArrayList<>();
        Map<String, Double> balance = new HashMap<>(); // store id -> allmoney
    }

    static class Member {
        String id, nickname, mobile, headimgurl;
        Map<String, Integer> tags = new LinkedHashMap<>();
    }

    /** A request: the signed data JSON and the form fields. */
    static class Req {
        JSONObject data = new JSONObject();
        Map<String, String> form = new HashMap<>();

        /** The field from the data JSON, else the form field, else "". */
        String field(String name) {
            if (data.has(name) && !data.isNull(name)) {
                return data.optString(name);
            }
            String v = form.get(name);
            return v == null ? "" : v;
        }
    }

    private ApiServer(int port) throws Exception {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port with fresh data, stopping one already running. */
    public static synchronized ApiServer start(int port) {
        if (running != null) {
            running.stop();
        }
        try {
            running = new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        synchronized (ApiServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port);
        System.out.println("  13800000001 / 123456  王磊, manager of two stores (barbers, schedules, finance)");
        System.out.println("  13800000002 / 123456  李娜, plain barber");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        try {
            Req req = new Req();
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            try {
                req.data = new JSONObject(req.form.getOrDefault("data", ""));
            } catch (Exception e) {
                // data that is no JSON object carries no fields
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, req);
            }
            if (answer == null) {
                code = 404;
                body = "Not Found";
            } else {
                body = answer.toString();
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for path, or null for an unknown path. A wrong sign gets the refusal 签名错误. */
    private JSONObject answer(String path, Req r) throws Exception {
        if (!isKnown(path)) {
            return null;
        }
        if (!md5(r.form.getOrDefault("data", "") + r.form.getOrDefault("timestamp", "")).equals(r.form.get("sign"))) {
            return fail("签名错误");
        }
        if (path.equals("/api.php/Index/login")) {
            for (Barber b : barbers.values()) {
                if (b.tel.equals(r.field("tel")) && b.pwd != null && b.pwd.equals(r.field("pwd"))) {
                    return ok(new JSONObject().put("id", b.id).put("name", b.name)
                            .put("headimgurl", b.headimgurl).put("tel", b.tel)
                            .put("service_num", "" + serviceNum(b.id)));
                }
            }
            return fail("手机号或密码错误");
        }
        if (path.equals("/api.php/Index/getsevenday")) {
            JSONArray days = new JSONArray();
            LocalDate now = LocalDate.now();
            for (int i = 0; i < 7; i++) {
                LocalDate d = now.plusDays(i);
                days.put(new JSONObject().put("date", d.format(DateTimeFormatter.ofPattern("MM-dd")))
                        .put("fullDate", d.toString()).put("w", WEEK[d.getDayOfWeek().getValue() - 1]));
            }
            return ok(days);
        }
        Barber b = barbers.get(r.field("barber_id"));
        if (b == null) {
            return fail("用户不存在");
        }
        switch (path) {
            case "/api.php/Index/myServices": {
                JSONArray list = new JSONArray();
                for (JSONObject o : ordersOf(b.id, "1", true)) {
                    list.put(o);
                }
                int unread = 0;
                for (JSONObject n : notices) {
                    unread += noticeRead.contains(b.id + "|" + n.getInt("id")) ? 0 : 1;
                }
                return ok(new JSONObject().put("notice_unread", "" + unread).put("unservice_orders", list));
            }
            case "/api.php/Index/startService":
            case "/api.php/Index/endService": {
                JSONObject o = order(b.id, r.field("order_id"));
                if (o == null) {
                    return fail("订单不存在");
                }
                boolean start = path.endsWith("startService");
                if (!o.getString("status").equals("1")) {
                    return fail(start ? "订单状态不可开始服务" : "订单未在服务中");
                }
                if (start && o.getString("service_lock").equals("1")) {
                    return fail("订单已在服务中");
                }
                if (!start && !o.getString("service_lock").equals("1")) {
                    return fail("订单未在服务中");
                }
                String now = LocalDateTime.now().format(DATE_TIME);
                if (start) {
                    o.put("service_lock", "1").put("service_start_time", now);
                    return ok("服务已开始");
                }
                o.put("status", "2").put("service_end_time", now);
                return ok("订单已完成");
            }
            case "/api.php/Index/assesstags": {
                Member m = members.get(r.field("member_id"));
                if (m == null) {
                    return fail("会员不存在");
                }
                if (r.field("tags").isEmpty()) {
                    return fail("请选择标签");
                }
                for (String t : r.field("tags").split(",")) {
                    if (!t.isEmpty()) {
                        m.tags.merge(t, 1, Integer::sum);
                    }
                }
                return ok("评价成功");
            }
            case "/api.php/Index/statistic": {
                LocalDate now = LocalDate.now();
                double[] sum = new double[4];
                int[] n = new int[4];
                for (JSONObject o : ordersOf(b.id, "2", false)) {
                    LocalDate d = LocalDate.parse(o.getString("service_end_time").substring(0, 10));
                    boolean[] in = {d.equals(now.minusDays(1)), d.equals(now),
                            d.withDayOfMonth(1).equals(now.withDayOfMonth(1).minusMonths(1)),
                            d.withDayOfMonth(1).equals(now.withDayOfMonth(1))};
                    for (int i = 0; i < 4; i++) {
                        if (in[i]) {
                            sum[i] += Double.parseDouble(o.getString("totalpay"));
                            n[i]++;
                        }
                    }
                }
                JSONObject data = new JSONObject();
                String[] keys = {"yesterday", "today", "lastMonth", "thisMonth"};
                for (int i = 0; i < 4; i++) {
                    data.put(keys[i], new JSONObject().put("totalprice", money(sum[i])).put("amount", n[i]));
                }
                return ok(data);
            }
            case "/api.php/Hgj/orderList": {
                String status = r.field("status");
                List<JSONObject> all = ordersOf(b.id, null, false);
                all.sort(Comparator.comparing((JSONObject o) -> o.optString("service_time")).reversed());
                List<JSONObject> shown = new ArrayList<>();
                int[] tabs = new int[3];
                for (JSONObject o : all) {
                    String s = o.optString("status");
                    // the 已关闭 tab (status 3) holds the expired ("3") and the closed ("0") orders
                    String tab = s.equals("0") ? "3" : s;
                    tabs[Integer.parseInt(tab) - 1]++;
                    if (status.equals("100") || status.equals(tab)) {
                        shown.add(o);
                    }
                }
                JSONObject tabNum = new JSONObject().put("100", all.size()).put("1", tabs[0])
                        .put("2", tabs[1]).put("3", tabs[2]);
                return ok(new JSONObject().put("tabNum", tabNum)
                        .put("data", page(shown, r.field("p"), toInt(r.field("pageSize"), 10))));
            }
            case "/api.php/Hgj/orderInfo": {
                JSONObject o = order(b.id, r.field("order_id"));
                return o == null ? fail("订单不存在") : ok(o);
            }
            case "/api.php/Index/memberdetails": {
                Member m = members.get(r.field("member_id"));
                if (m == null) {
                    return fail("会员不存在");
                }
                JSONObject last = null;
                int times = 0;
                for (JSONObject o : orders) {
                    if (o.getString("member_id").equals(m.id) && !o.getString("status").equals("0")) {
                        if (o.getString("status").equals("2")) {
                            times++;
                        }
                        if (last == null || o.getString("service_time").compareTo(last.getString("service_time")) > 0) {
                            last = o;
                        }
                    }
                }
                StringBuilder tags = new StringBuilder();
                for (Map.Entry<String, Integer> t : m.tags.entrySet()) {
                    tags.append(tags.length() == 0 ? "" : ",").append(t.getKey()).append(':').append(t.getValue());
                }
                JSONObject d = new JSONObject().put("nickname", m.nickname).put("mobile", m.mobile)
                        .put("cometimes", "" + times).put("headimgurl", m.headimgurl).put("tags", tags.toString())
                        .put("barber_name", "").put("service_name", "").put("service_time", "").put("store_name", "");
                if (last != null) {
                    d.put("barber_name", barbers.get(last.getString("barber_id")).name)
                            .put("service_name", last.getString("service_name"))
                            .put("service_time", last.getString("service_time"))
                            .put("store_name", stores.get(last.getString("store_id"))[1]);
                }
                return ok(d);
            }
            case "/api.php/Index/getservices": {
                JSONArray list = new JSONArray();
                for (String[] s : servicesOn(workDate(r.field("work_date")))) {
                    list.put(new JSONObject().put("id", s[0]).put("name", s[1]));
                }
                return ok(list);
            }
            case "/api.php/Index/myTime": {
                String service = r.field("service_id").isEmpty() ? r.field("services_id") : r.field("service_id");
                LocalDate d = workDate(r.field("work_date"));
                JSONArray times = new JSONArray();
                for (String t : servicesOn(d).length == 0 ? new String[0] : TIMES) {
                    int status = slot(b.id, d, t);
                    JSONObject booking = booking(b.id, d, t);
                    // booked for this service: order and customer; booked for another one or
                    // closed: busy
                    boolean mine = booking != null && booking.getString("service_id").equals(service);
                    times.put(new JSONObject().put("time", t).put("status", status)
                            .put("order_id", mine ? booking.getString("order_id") : "")
                            .put("nickname", mine ? booking.getString("nickname") : "")
                            .put("is_busy", status != 1 && !mine ? 1 : 0));
                }
                return ok(new JSONObject().put("times", times));
            }
            case "/Api/Barber/mystore": {
                JSONArray list = new JSONArray();
                for (String id : b.manages) {
                    list.put(new JSONObject().put("id", id).put("name", stores.get(id)[1]));
                }
                return ok(new JSONObject().put("store", list));
            }
            case "/Api/Barber/barberlist": {
                if (!stores.containsKey(r.field("store_id"))) {
                    return fail("门店不存在");
                }
                JSONArray list = new JSONArray();
                for (Barber x : barbers.values()) {
                    if (x.stores.contains(r.field("store_id"))) {
                        list.put(new JSONObject().put("barber_id", x.id).put("name", x.name)
                                .put("headimgurl", x.headimgurl).put("year", x.year).put("tags", x.tags)
                                .put("service_num", "" + serviceNum(x.id)));
                    }
                }
                return ok(list);
            }
            case "/Api/Barber/barberschedule": {
                LocalDate d = workDate(r.field("workdate"));
                JSONArray list = new JSONArray();
                for (String t : servicesOn(d).length == 0 ? new String[0] : TIMES) {
                    list.put(new JSONObject().put("time", t).put("status", slot(b.id, d, t)));
                }
                return ok(list);
            }
            case "/Api/Barber/addcloseorder": {
                Barber target = barbers.get(r.field("close_id"));
                if (!b.manages.contains(r.field("store_id"))) {
                    return fail("无权操作该门店");
                }
                if (target == null) {
                    return fail("理发师不存在");
                }
                LocalDate d = workDate(r.field("workdate"));
                String t = r.field("closetime");
                if (!Arrays.asList(TIMES).contains(t) || servicesOn(d).length == 0) {
                    return fail("该时段不可设置");
                }
                int status = slot(target.id, d, t);
                boolean close = r.field("type").equals("1");
                if (status == 2) {
                    return fail("该时段已有预约，不可修改");
                }
                if (close != (status == 1)) {
                    return fail(close ? "该时段已是不可接单状态" : "该时段已是可接单状态");
                }
                String key = target.id + "|" + d + "|" + t;
                if (close) {
                    closedSlots.add(key);
                } else {
                    closedSlots.remove(key);
                }
                return ok("").put("Msg", close ? "已设为不可接单" : "已设为可接单");
            }
            case "/Api/Barber/storemoney": {
                double[] m = storeMoney(b, r.field("store_id"));
                return ok(new JSONObject().put("allmoney", m[0]).put("djmoney", m[1]).put("ktxmoney", Math.round((m[0] - m[1]) * 100) / 100.0));
            }
            case "/Api/Barber/txlist": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = withdrawals.size() - 1; i >= 0; i--) {
                    JSONObject w = withdrawals.get(i);
                    if (w.getString("barber_id").equals(b.id)
                            && (r.field("store_id").isEmpty() || w.getString("store_id").equals(r.field("store_id")))) {
                        list.add(w);
                    }
                }
                return ok(new JSONObject().put("list", page(list, r.field("p"), 10)));
            }
            case "/Api/Barber/createtx": {
                String store = r.field("store_id");
                if (!b.balance.containsKey(store)) {
                    return fail("请选择店铺");
                }
                if (b.openid.isEmpty()) {
                    return fail("请先绑定微信");
                }
                double amount;
                try {
                    amount = Double.parseDouble(r.field("money"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                double[] m = storeMoney(b, store);
                if (amount <= 0) {
                    return fail("提现金额有误");
                }
                if (amount > m[0] - m[1] + 0.001) {
                    return fail("提现金额超过可提现金额");
                }
                withdrawals.add(withdrawal(b.id, store, "0", amount, m[0] - m[1] - amount,
                        LocalDateTime.now().format(DATE_TIME)));
                return ok("提现申请已提交");
            }
            case "/Api/Barber/bindweixin": {
                if (r.field("code").isEmpty()) {
                    return fail("微信授权失败");
                }
                // The openid is made locally from an MD5 of the code, with no call to WeChat, so
                // the same code always gives the same openid. A real WeChat sign-in code is
                // exchanged with WeChat's servers for the openid.
                b.openid = "o" + md5("wx" + r.field("code")).substring(0, 27);
                return ok(new JSONObject().put("openid", b.openid));
            }
            case "/Api/Barber/mywphoto":
                return ok(new JSONObject().put("editstatus", b.editstatus).put("photos", new JSONArray(b.photos)));
            case "/Api/Index/appUpload2": {
                if (!isImage(r.field("img"))) {
                    return fail("图片上传失败");
                }
                return ok(new JSONObject().put("imgurl", "/uploads/works/" + b.id + "_" + (++uploads) + ".jpg"));
            }
            case "/Api/Barber/savephoto": {
                b.photos.clear();
                for (String p : r.field("photos").split(",")) {
                    if (!p.isEmpty()) {
                        b.photos.add(p);
                    }
                }
                b.editstatus = 2;
                return ok("保存成功，请等待审核");
            }
            case "/api.php/Index/barberInfo": {
                JSONArray list = new JSONArray();
                for (String id : b.stores) {
                    String[] s = stores.get(id);
                    list.put(new JSONObject().put("store_name", s[1]).put("address", s[2]).put("city", s[3]));
                }
                return ok(new JSONObject().put("barber_name", b.name).put("tel", b.tel).put("app_openid", b.openid)
                        .put("headimgurl", b.headimgurl).put("service_num", "" + serviceNum(b.id))
                        .put("callCenters", "4008001234").put("year", b.year).put("desstatus", b.desstatus)
                        .put("nicknamestatus", b.nicknamestatus).put("hasstore", b.manages.isEmpty() ? 0 : 1)
                        .put("description", b.description).put("have_closedorder", b.manages.isEmpty() ? "" : "1")
                        .put("stores", list).put("tags", b.tags));
            }
            case "/api.php/Index/headImgUpload": {
                if (!isImage(r.field("imgBase64Str"))) {
                    return fail("头像上传失败");
                }
                b.headimgurl = "/uploads/head/" + b.id + "_" + (++uploads) + ".jpg";
                return ok("上传成功");
            }
            case "/Api/Index/savedes": {
                if (r.field("year").isEmpty() || r.field("description").isEmpty()) {
                    return fail("请填写从业年数和个人简介");
                }
                b.year = r.field("year");
                b.description = r.field("description");
                b.desstatus = 2;
                return ok("提交成功，请等待审核");
            }
            case "/api.php/Index/editPwd": {
                if (!r.field("oldPwd").equals(b.pwd)) {
                    return fail("原密码错误");
                }
                if (!r.field("newPwd1").equals(r.field("newPwd2"))) {
                    return fail("两次输入的新密码不一致");
                }
                if (r.field("newPwd1").length() < 6) {
                    return fail("请输入6-20位的密码");
                }
                b.pwd = r.field("newPwd1");
                return ok("密码修改成功");
            }
            case "/api.php/Hgj/noticeList": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    JSONObject n = notices.get(i);
                    list.add(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title"))
                            .put("time", n.getString("time"))
                            .put("isread", noticeRead.contains(b.id + "|" + n.getInt("id")) ? "1" : "0"));
                }
                return ok(page(list, r.field("p"), toInt(r.field("pageSize"), 15)));
            }
            case "/api.php/Hgj/noticeInfo": {
                for (JSONObject n : notices) {
                    if (("" + n.getInt("id")).equals(r.field("notice_id"))) {
                        noticeRead.add(b.id + "|" + n.getInt("id"));
                        return ok(n);
                    }
                }
                return fail("公告不存在");
            }
            case "/api.php/Index/myorders": {
                List<JSONObject> done = ordersOf(b.id, "2", false);
                done.sort(Comparator.comparing((JSONObject o) -> o.optString("service_end_time")).reversed());
                List<JSONObject> rows = new ArrayList<>();
                Set<String> customers = new HashSet<>();
                for (JSONObject o : done) {
                    customers.add(o.getString("member_id"));
                    rows.add(new JSONObject().put("member_id", o.getString("member_id"))
                            .put("membername", o.getString("nickname")).put("memberheadimgurl", o.getString("userheadimgurl"))
                            .put("service_name", o.getString("service_name")).put("total_price", o.getString("total_price"))
                            .put("service_time", o.getString("service_time")));
                }
                return ok(new JSONObject().put("count", "" + customers.size())
                        .put("members", page(rows, r.field("p"), toInt(r.field("pageSize"), 15))));
            }
            case "/api.php/Index/mytoporders": {
                Map<String, JSONObject> rows = new LinkedHashMap<>();
                for (JSONObject o : ordersOf(b.id, "2", false)) {
                    Member m = members.get(o.getString("member_id"));
                    JSONObject row = rows.get(m.id);
                    if (row == null) {
                        row = new JSONObject().put("member_id", m.id).put("membername", m.nickname)
                                .put("memberheadimgurl", m.headimgurl).put("countnumber", 0).put("lasttime", "")
                                .put("is_collect", collectors.getOrDefault(b.id, new HashSet<>()).contains(m.id) ? 1 : 0);
                        rows.put(m.id, row);
                    }
                    row.put("countnumber", row.getInt("countnumber") + 1);
                    if (o.getString("service_end_time").compareTo(row.getString("lasttime")) > 0) {
                        row.put("lasttime", o.getString("service_end_time"));
                    }
                }
                List<JSONObject> top = new ArrayList<>(rows.values());
                top.sort(Comparator.comparing((JSONObject o) -> o.optInt("countnumber"))
                        .thenComparing(o -> o.optString("lasttime")).reversed());
                JSONArray list = new JSONArray();
                for (int i = 0; i < top.size() && i < 10; i++) {
                    list.put(top.get(i).put("countnumber", "" + top.get(i).getInt("countnumber")));
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    private static final List<String> PATHS = Arrays.asList("/api.php/Index/login", "/api.php/Index/myServices",
            "/api.php/Index/startService", "/api.php/Index/endService", "/api.php/Index/assesstags",
            "/api.php/Index/statistic", "/api.php/Hgj/orderList", "/api.php/Hgj/orderInfo",
            "/api.php/Index/memberdetails", "/api.php/Index/getsevenday", "/api.php/Index/getservices",
            "/api.php/Index/myTime", "/Api/Barber/mystore", "/Api/Barber/barberlist", "/Api/Barber/barberschedule",
            "/Api/Barber/addcloseorder", "/Api/Barber/storemoney", "/Api/Barber/txlist", "/Api/Barber/createtx",
            "/Api/Barber/bindweixin", "/Api/Barber/mywphoto", "/Api/Index/appUpload2", "/Api/Barber/savephoto",
            "/api.php/Index/barberInfo", "/api.php/Index/headImgUpload", "/Api/Index/savedes",
            "/api.php/Index/editPwd", "/api.php/Hgj/noticeList", "/api.php/Hgj/noticeInfo",
            "/api.php/Index/myorders", "/api.php/Index/mytoporders");

    private static boolean isKnown(String path) {
        return PATHS.contains(path);
    }

    // ---- answers and small helpers ----

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("IsSucceed", true).put("Data", data).put("Err", "");
    }

    private static JSONObject fail(String err) throws Exception {
        return new JSONObject().put("IsSucceed", false).put("Data", "").put("Err", err);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    /** Page p (from 1; less counts as 1) of size rows. */
    private static JSONArray page(List<JSONObject> list, String p, int size) {
        JSONArray out = new JSONArray();
        int from = (Math.max(toInt(p, 1), 1) - 1) * size;
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    private static boolean isImage(String base64) {
        try {
            return !base64.isEmpty() && Base64.getMimeDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private LocalDate workDate(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    /** Service types offered on a day: none on the rest day, 染发 only on even days from today. */
    private String[][] servicesOn(LocalDate d) {
        if (d.equals(restDay)) {
            return new String[0][];
        }
        return Math.floorMod(d.toEpochDay() - today.toEpochDay(), 2) == 0 ? SERVICES : Arrays.copyOf(SERVICES, 3);
    }

    /** The unserved or completed order of a barber at a day and time, or null. */
    private JSONObject booking(String barberId, LocalDate d, String time) throws Exception {
        for (JSONObject o : orders) {
            String s = o.getString("status");
            if (o.getString("barber_id").equals(barberId) && (s.equals("1") || s.equals("2"))
                    && o.getString("service_time").equals(d + " " + time)) {
                return o;
            }
        }
        return null;
    }

    /** Slot status: 2 booked, 3 closed, 1 open. */
    private int slot(String barberId, LocalDate d, String time) throws Exception {
        if (booking(barberId, d, time) != null) {
            return 2;
        }
        return closedSlots.contains(barberId + "|" + d + "|" + time) ? 3 : 1;
    }

    /** A barber's orders with a status (null: all), by service time. */
    private List<JSONObject> ordersOf(String barberId, String status, boolean ascending) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.getString("barber_id").equals(barberId) && (status == null || o.getString("status").equals(status))) {
                list.add(o);
            }
        }
        if (ascending) {
            list.sort(Comparator.comparing(o -> o.optString("service_time")));
        }
        return list;
    }

    private JSONObject order(String barberId, String orderId) throws Exception {
        for (JSONObject o : orders) {
            if (o.getString("order_id").equals(orderId) && o.getString("barber_id").equals(barberId)) {
                return o;
            }
        }
        return null;
    }

    private int serviceNum(String barberId) throws Exception {
        return ordersOf(barberId, "2", false).size();
    }

    /** {allmoney, djmoney} of a barber for one store, or all his stores when store is empty. */
    private double[] storeMoney(Barber b, String store) throws Exception {
        double all = 0;
        double pending = 0;
        for (Map.Entry<String, Double> e : b.balance.entrySet()) {
            if (store.isEmpty() || e.getKey().equals(store)) {
                all += e.getValue();
            }
        }
        for (JSONObject w : withdrawals) {
            if (w.getString("barber_id").equals(b.id) && w.getString("status").equals("0")
                    && (store.isEmpty() || w.getString("store_id").equals(store))) {
                pending += Double.parseDouble(w.getString("money"));
            }
        }
        return new double[]{Math.round(all * 100) / 100.0, Math.round(pending * 100) / 100.0};
    }

    // ---- seed ----

    private void seed() throws Exception {
        today = LocalDate.now();
        restDay = today.plusDays(3);
        stores.put("1", new String[]{"1", "剪刀侠·中山路店", "中山路88号", "青岛市"});
        stores.put("2", new String[]{"2", "剪刀侠·香港路店", "香港中路36号", "青岛市"});

        Barber manager = barber("1", "王磊", "13800000001", "123456", "8", "男士短发,烫染造型", "1", "2");
        manager.manages = Arrays.asList("1", "2");
        manager.description = "从业八年，擅长男士短发与烫染造型。";
        manager.photos.addAll(Arrays.asList("/uploads/works/1_a.jpg", "/uploads/works/1_b.jpg", "/uploads/works/1_c.jpg"));
        manager.balance.put("1", 2680.0);
        manager.balance.put("2", 1520.5);
        Barber plain = barber("2", "李娜", "13800000002", "123456", "3", "女士长发,编发", "1");
        plain.nicknamestatus = 2;
        plain.editstatus = 2;
        plain.photos.add("/uploads/works/2_a.jpg");
        barber("3", "赵强", "13800000003", null, "5", "渐变推剪", "1");
        barber("4", "陈晨", "13800000004", null, "2", "洗剪吹", "2");

        String[] names = {"张先生", "刘女士", "陈先生", "杨女士", "黄先生", "周女士", "吴先生", "徐女士",
                "孙先生", "马女士", "朱先生", "胡女士"};
        for (int i = 0; i < names.length; i++) {
            Member m = new Member();
            m.id = "" + (101 + i);
            m.nickname = names[i];
            m.mobile = "1391234" + String.format("%04d", 101 + i);
            m.headimgurl = "http://wx.service.example/uploads/member/" + m.id + ".jpg";
            members.put(m.id, m);
        }
        members.get("101").tags.put("准时", 3);
        members.get("101").tags.put("健谈", 1);
        members.get("102").tags.put("爱干净", 2);
        members.get("103").tags.put("挑剔", 1);
        members.get("103").tags.put("准时", 2);
        members.get("109").tags.put("安静", 1);
        collectors.put("1", new HashSet<>(Arrays.asList("101", "103")));
        collectors.put("2", new HashSet<>(Arrays.asList("109")));

        LocalDate t = today;
        LocalDate lastMonth = t.withDayOfMonth(1).minusMonths(1);
        // manager: unserved today (one in service) and in the coming days
        order("1", 0, t, "10:00", 0, "1", "0");
        order("1", 1, t, "11:00", 1, "1", "1");
        order("1", 2, t, "14:00", 2, "1", "0");
        int[] ahead = {1, 2, 4, 5};
        for (int k = 0; k < ahead.length; k++) {
            order("1", 3 + k, t.plusDays(ahead[k]), TIMES[1 + 2 * k], k, "1", "0");
        }
        // manager: completed today, yesterday, earlier this month, last month, two months ago
        int c = 0;
        order("1", c++ % 7, t, "09:00", 0, "2", "1");
        order("1", c++ % 7, t, "12:00", 1, "2", "1");
        order("1", c++ % 7, t.minusDays(1), "10:00", 0, "2", "1");
        order("1", c++ % 7, t.minusDays(1), "15:00", 3, "2", "1");
        for (int k = 0; k < 3; k++) {
            LocalDate d = t.minusDays(2 + k);
            order("1", c++ % 7, d.getMonth() == t.getMonth() ? d : t, TIMES[7 + k], k, "2", "1");
        }
        for (int k = 0; k < 8; k++) {
            order("1", c++ % 7, lastMonth.plusDays(k * 3), TIMES[1 + k], k % 4, "2", "1");
        }
        order("1", c++ % 7, lastMonth.minusMonths(1).plusDays(5), "10:00", 1, "2", "1");
        order("1", c % 7, lastMonth.minusMonths(1).plusDays(12), "16:00", 0, "2", "1");
        // manager: expired and closed
        order("1", 7, t.minusDays(3), "11:00", 0, "3", "0");
        order("1", 8, lastMonth.plusDays(15), "14:00", 2, "3", "0");
        order("1", 9, t.minusDays(1), "17:00", 1, "0", "0");
        order("1", 10, lastMonth.plusDays(20), "11:00", 3, "0", "0");
        // plain barber
        order("2", 8, t, "11:00", 0, "1", "0");
        order("2", 9, t.plusDays(2), "10:00", 1, "1", "0");
        order("2", 10, t, "09:00", 1, "2", "1");
        order("2", 8, t.minusDays(1), "14:00", 0, "2", "1");
        order("2", 11, lastMonth.plusDays(3), "10:00", 2, "2", "1");
        order("2", 11, t.minusDays(2), "15:00", 0, "0", "0");
        order("2", 10, t.minusDays(4), "10:00", 0, "3", "0");
        // the other barbers
        order("3", 4, t.plusDays(1), "10:00", 0, "1", "0");
        order("3", 5, t.minusDays(1), "11:00", 1, "2", "1");
        order("4", 6, t, "15:00", 0, "1", "0");
        order("4", 7, t.minusDays(1), "10:00", 2, "2", "1");

        for (String s : new String[]{"1|" + t + "|13:00", "1|" + t + "|19:00", "1|" + t.plusDays(1) + "|12:00",
                "1|" + t.plusDays(2) + "|18:00", "2|" + t + "|17:00", "3|" + t.plusDays(1) + "|14:00",
                "4|" + t + "|12:00"}) {
            closedSlots.add(s);
        }

        String[] titles = {"门店营业时间调整通知", "新版预约规则说明", "本月优秀理发师表彰", "提现到账时间说明",
                "卫生检查安排", "新服务项目上线"};
        for (int i = 1; i <= 18; i++) {
            String title = titles[i % titles.length] + (i > titles.length ? "（" + i + "）" : "");
            notices.add(new JSONObject().put("id", i).put("title", title)
                    .put("time", t.minusDays(18 - i) + " 09:30")
                    .put("content", title + "：请各位理发师留意，详情请咨询门店管理员。"));
            if (i <= 14) {
                noticeRead.add("1|" + i);
                noticeRead.add("2|" + i);
            }
        }

        String[] codes = {"1", "2", "0"};
        for (int i = 0; i < 12; i++) {
            String store = "" + (i % 2 + 1);
            double amount = 100 + i * 20;
            withdrawals.add(withdrawal("1", store, codes[i % 3], amount, manager.balance.get(store) - amount,
                    t.minusDays(40 - i * 3) + " 10:" + String.format("%02d", i * 4) + ":00"));
        }
    }

    private Barber barber(String id, String name, String tel, String pwd, String year, String tags, String... inStores) {
        Barber b = new Barber();
        b.id = id;
        b.name = name;
        b.tel = tel;
        b.pwd = pwd;
        b.year = year;
        b.tags = tags;
        b.description = "";
        b.headimgurl = "/uploads/head/" + id + ".jpg";
        b.stores = Arrays.asList(inStores);
        b.manages = new ArrayList<>();
        barbers.put(id, b);
        return b;
    }

    private void order(String barberId, int member, LocalDate day, String time, int service, String status,
                       String lock) throws Exception {
        Member m = members.get("" + (101 + member));
        Barber b = barbers.get(barberId);
        String[] s = SERVICES[service];
        int id = 10001 + orders.size();
        String pay = id % 3 == 0 ? money(Double.parseDouble(s[2]) - 10) : s[2];
        String begin = day + " " + time + ":00";
        orders.add(new JSONObject().put("order_id", "" + id).put("member_id", m.id)
                .put("create_time", day.minusDays(1) + " 20:" + String.format("%02d", id % 60) + ":00")
                .put("service_start_time", lock.equals("1") ? begin : "")
                .put("service_end_time", status.equals("2")
                        ? LocalDateTime.parse(begin, DATE_TIME).plusMinutes(40).format(DATE_TIME) : "")
                .put("tel", m.mobile).put("service_name", s[1]).put("status", status).put("total_price", s[2])
                .put("totalpay", pay).put("refund_price", status.equals("0") ? pay : "0.00")
                .put("service_time", day + " " + time).put("userheadimgurl", m.headimgurl)
                .put("service_lock", lock).put("nickname", m.nickname).put("barber_id", barberId)
                .put("store_id", b.stores.get(id % b.stores.size())).put("service_id", s[0]));
    }

    private JSONObject withdrawal(String barberId, String store, String status, double amount, double rest,
                                  String time) throws Exception {
        return new JSONObject().put("id", "" + (withdrawals.size() + 1)).put("barber_id", barberId)
                .put("create_time", time).put("store_id", store).put("status", status)
                .put("money", money(amount)).put("restmoney", money(rest));
    }
}
