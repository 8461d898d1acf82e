// Stands in for the company's HTTP gateway, its study pages, image files and app download: a JDK
// HttpServer on 127.0.0.1 that answers the app's actions from in-memory state seeded from seed.json.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GatewayServer {
    static final String[] STATES = {"", "师傅处理中", "等待商家结款", "已结算"};
    static final String[] WORKER_FIELDS = ("UserName RealName ServicesType MoneyType CreateDate Address BankUser BankCard"
            + " BankAddress BankType Auth WorkerAreas CategoryIDS").split(" ");

    final HttpServer http;
    final Random random = new Random();
    final Map<String, String> sms = new HashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    JSONObject db;
    int seq;
    /** Sends the app download chunked, without a length, as a streaming server does. */
    public volatile boolean streamDownload;

    /** Starts a server on a free loopback port, state loaded from seed.json. */
    public static GatewayServer start() throws Exception {
        return new GatewayServer();
    }

    GatewayServer() throws Exception {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Base URL, e.g. http://127.0.0.1:PORT/ (actions, worker/index, worker/Detail/ID, img/NAME). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS text sent to a phone, or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** A stored field of a worker (e.g. JPushID), or null. */
    public synchronized String workerField(String phone, String key) throws Exception {
        JSONObject w = find("workers", "UserName", phone);
        return w == null ? null : w.optString(key, null);
    }

    /** Drops every change, SMS, code and upload: back to the seed. */
    public synchronized void reset() throws Exception {
        db = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        for (JSONObject w : list("workers"))
            w.put("Auth", UUID.randomUUID().toString()).put("Cers", w.optJSONArray("Cers") == null ? new JSONArray() : w.getJSONArray("Cers"));
        sms.clear();
        codes.clear();
        uploads.clear();
        seq = 5000;
        streamDownload = false;
    }

    synchronized void handle(HttpExchange ex) {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] out;
        boolean stream = false;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = new HashMap<>();
            List<String> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data"))
                multipart(body, ("--" + ct.substring(ct.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1), q, files);
            else
                form(new String(body, StandardCharsets.UTF_8), q);

            if (path.startsWith("img/")) {
                String name = path.substring(4);
                out = uploads.containsKey(name) ? uploads.get(name) : resource("img/" + name);
                type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("file/" + db.getJSONObject("verb").getString("File"))) {
                out = apk();
                type = "application/vnd.android.package-archive";
                stream = streamDownload;
            } else if (path.startsWith("worker/")) {
                out = page(path.substring(7));
                type = "text/html; charset=utf-8";
            } else {
                String reply = answer(path, q, files);
                out = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, stream ? 0 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    /** One gateway action; null when there is no such action. */
    String answer(String action, Map<String, String> q, List<String> files) throws Exception {
        String phone = q.getOrDefault("phone", "");
        JSONObject w = find("workers", "UserName", phone);
        switch (action) {
            case "Login":
                if (phone.isEmpty() || q.getOrDefault("password", "").isEmpty()) return "-1";
                if (w == null) return "0";
                return w.optString("Password").equals(q.get("password")) ? worker(w).toString() : "1";
            case "Forgot":
                if (phone.isEmpty()) return "-1";
                if (w == null) return "0";
                w.put("Password", String.format("%06d", random.nextInt(1000000)));
                sms(phone, "您的新密码是 " + w.getString("Password"));
                return "1";
            case "RegSmsCode":
                if (phone.isEmpty()) return "-1";
                if (!phone.matches("[1][34578]\\d{9}") || w != null && !w.optString("Password").isEmpty()) return "0";
                if (w != null) {
                    w.put("Password", String.format("%06d", random.nextInt(1000000)));
                    sms(phone, "注册成功，您的登录密码是 " + w.getString("Password"));
                    return "3";
                }
                return code(phone);
            case "Reg":
                if (!codes.containsKey(phone)) return "-1";
                if (!codes.get(phone).equals(q.get("sms"))) return "0";
                if (q.getOrDefault("password", "").isEmpty()) return "1";
                if (q.getOrDefault("name", "").isEmpty()) return "2";
                codes.remove(phone);
                db.getJSONArray("workers").put(new JSONObject().put("UserName", phone).put("Password", q.get("password"))
                        .put("RealName", q.get("name")).put("CreateDate", now()).put("Auth", UUID.randomUUID().toString()).put("Cers", new JSONArray()));
                return "3";
            case "SmsCode":
                if (phone.isEmpty()) return "-1";
                return w == null ? "0" : code(phone);
            case "GetBank":
                JSONArray banks = new JSONArray();
                for (int i = 0; i < db.getJSONArray("banks").length(); i++)
                    banks.put(new JSONObject().put("Name", db.getJSONArray("banks").getString(i)));
                return banks.length() == 0 ? "0" : banks.toString();
            case "Banner":
                JSONArray banners = new JSONArray();
                for (JSONObject b : list("banners"))
                    banners.put(new JSONObject().put("Name", b.getString("Name")).put("Pic", url() + "img/" + b.getString("Pic"))
                            .put("Href", b.getString("Href").equals("#") ? "#" : url() + b.getString("Href")));
                return banners.toString();
            case "Verb":
                JSONObject verb = db.getJSONObject("verb");
                return new JSONObject().put("Android_Verb", verb.getInt("Android_Verb"))
                        .put("Android_Url", url() + "file/" + verb.getString("File")).put("Android_Intro", verb.getString("Android_Intro")).toString();
        }

        // Everything below is for the worker whose Auth came with the request.
        JSONObject me = find("workers", "Auth", q.getOrDefault("auth", ""));
        if (me == null) return "-1";
        String mine = me.getString("UserName");
        JSONObject order = find("orders", "OID", q.getOrDefault("oid", q.getOrDefault("id", "")));
        if (order != null && !order.getString("W").equals(mine)) order = null;
        JSONObject bill = find("bills", "ID", q.getOrDefault("wbid", q.getOrDefault("MID", "")));
        if (bill != null && !bill.getString("W").equals(mine)) bill = null;
        switch (action) {
            case "Refresh":
                return worker(me).toString();
            case "Password":
                if (!checkCode(mine, q.get("sms"))) return "0";
                if (q.getOrDefault("password", "").isEmpty()) return "1";
                me.put("Password", q.get("password"));
                return "2";
            case "BankInfo":
                if (!checkCode(mine, q.get("sms"))) return "0";
                me.put("BankType", q.get("banktype")).put("BankUser", q.get("bankuser")).put("BankCard", q.get("banknum")).put("BankAddress", q.get("bankaddress"));
                return "1";
            case "updateinfo":
                if (q.getOrDefault("name", "").isEmpty() || q.getOrDefault("stype", "").isEmpty() || q.getOrDefault("address", "").isEmpty()) return "0";
                me.put("RealName", q.get("name")).put("ServicesType", q.get("stype")).put("Address", q.get("address"));
                return "1";
            case "FeedBack":
                me.accumulate("FeedBack", new JSONObject().put("Type", q.get("type")).put("Content", q.get("content")).put("CreateDate", now()));
                return "1";
            case "UpdateWorkerJPushID":
                me.put("JPushID", q.get("JPushID"));
                return "1";
            case "WorkUploadCers":
                for (String f : files) me.getJSONArray("Cers").put(f);
                return files.isEmpty() ? "0" : "1";
            case "MyOrder":
                List<JSONObject> rows = new ArrayList<>();
                String state = q.getOrDefault("state", "0"), key = q.getOrDefault("skey", "");
                for (JSONObject o : orders(mine)) {
                    JSONObject r = row(o);
                    String text = r.getString("OID") + "|" + r.getString("ProductTitle") + "|" + r.getString("Address") + "|" + r.getString("Title") + "|" + r.getString("Phone");
                    if (state.equals("0") || state.equals(o.getString("S")) || state.equals("-1") && text.contains(key)) rows.add(r);
                }
                return page(rows, q.get("page"));
            case "OrderDetail":
                return order == null ? "0" : detail(order).toString();
            case "UpdateOrderServicesTime":
                if (order == null || q.getOrDefault("time", "").isEmpty()) return "0";
                order.put("WorkPlainDate", q.get("time")).getJSONArray("Track").put(new JSONArray().put("预约").put("服务时间 " + q.get("time")).put(now()));
                return "1";
            case "UpdateOrderStep1":
                if (order == null) return "0";
                boolean over = "1".equals(q.get("over"));
                if (!order.has("FeedBack")) order.put("FeedBack", new JSONArray());
                order.getJSONArray("FeedBack").put(new JSONObject().put("ID", String.valueOf(++seq)).put("FeedType", over ? "正常完工" : "问题反馈")
                        .put("CreateDate", now()).put("Content", q.get("remark")).put("Attaches", new JSONArray()));
                order.put("WorkerRemark", q.get("remark"));
                if (over && order.getInt("S") == 1) order.put("S", 2).put("OrderOverDate", now());
                return String.valueOf(seq);
            case "UpdateOrderStep2":
                JSONObject entry = null;
                JSONArray fb = order == null ? null : order.optJSONArray("FeedBack");
                for (int i = 0; fb != null && i < fb.length(); i++)
                    if (fb.getJSONObject(i).optString("ID").equals(q.get("fid"))) entry = fb.getJSONObject(i);
                if (entry == null || files.isEmpty()) return "0";
                for (String f : files) entry.getJSONArray("Attaches").put(f);
                return "1";
            case "MyBill":
                List<JSONObject> bills = new ArrayList<>();
                for (JSONObject b : list("bills"))
                    if (b.getString("W").equals(mine) && (q.getOrDefault("State", "2").equals("2") || q.get("State").equals(b.optString("Settled", "0"))))
                        bills.add(billRow(b, me));
                return page(bills, q.get("Page"));
            case "MyBillDetail":
                if (bill == null) return "0";
                List<JSONObject> billOrders = new ArrayList<>();
                for (int i = 0; i < bill.getJSONArray("Orders").length(); i++)
                    billOrders.add(row(find("orders", "OID", bill.getJSONArray("Orders").getString(i))));
                return page(billOrders, q.get("page"));
            case "MyBillBody":
                return bill == null ? "0" : billRow(bill, me).toString();
        }
        return null;
    }

    // ---- replies built from the state ----

    JSONObject worker(JSONObject w) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : WORKER_FIELDS) r.put(k, w.optString(k));
        int[] count = new int[4];
        BigDecimal money = BigDecimal.ZERO, billsAll = BigDecimal.ZERO, billsOver = BigDecimal.ZERO;
        for (JSONObject o : orders(w.getString("UserName"))) {
            count[o.getInt("S")]++;
            money = money.add(new BigDecimal(o.getString("WorkerMoney")));
        }
        String lastPay = "";
        for (JSONObject b : list("bills")) {
            if (!b.getString("W").equals(w.getString("UserName"))) continue;
            BigDecimal m = billMoney(b);
            billsAll = billsAll.add(m);
            if (b.optInt("Settled") == 1) {
                billsOver = billsOver.add(m);
                if (b.getString("PayDate").compareTo(lastPay) > 0) lastPay = b.getString("PayDate");
            }
        }
        return r.put("LastPayMoneyDate", lastPay).put("CerIsUpload", w.getJSONArray("Cers").length() >= 3 ? "1" : "0")
                .put("Order_Count_All", "" + (count[1] + count[2] + count[3])).put("Order_Count_Working", "" + count[1])
                .put("Order_Count_Wait", "" + count[2]).put("Order_Count_Over", "" + count[3]).put("Money_Order", plain(money))
                .put("Money_Bills_All", plain(billsAll)).put("Money_Bills_Over", plain(billsOver)).put("Money_Bills_Wait", plain(billsAll.subtract(billsOver)));
    }

    JSONObject row(JSONObject o) throws Exception {
        JSONObject c = db.getJSONArray("clients").getJSONObject(o.getInt("C"));
        String titles = "";
        for (int i = 0; i < o.getJSONArray("P").length(); i++)
            titles += (i > 0 ? "、" : "") + db.getJSONArray("products").getJSONObject(o.getJSONArray("P").getInt(i)).getString("Title");
        return new JSONObject().put("OID", o.getString("OID")).put("SendDate", o.getString("SendDate")).put("ProductTitle", titles)
                .put("Address", c.getString("Address")).put("Title", c.getString("Title")).put("Phone", c.getString("Phone")).put("Money", o.getString("WorkerMoney"));
    }

    JSONObject detail(JSONObject o) throws Exception {
        JSONObject r = new JSONObject().put("SoSPhone", db.getString("sos")).put("OrderID", "WX" + o.getString("OID"))
                .put("State", STATES[o.getInt("S")]).put("WorkerPayState", "未结算").put("WorkerPayDate", "");
        for (String k : "IsFast IsHeXiao ThrOrderID OType WorkerMoney Remark SendDate WorkPlainDate OrderOverDate WorkerRemark".split(" "))
            r.put(k, o.optString(k));
        for (JSONObject b : list("bills"))
            if (b.optInt("Settled") == 1 && b.getJSONArray("Orders").toString().contains("\"" + o.getString("OID") + "\""))
                r.put("WorkerPayState", "已结算").put("WorkerPayDate", b.getString("PayDate"));
        JSONObject logistics = db.getJSONArray("logistics").getJSONObject(o.getInt("L"));
        r.put("DaoHuoPhone", logistics.getString("DaoHuoPhone")).put("O_OrderLogistics", logistics)
                .put("O_OrderClient", db.getJSONArray("clients").getJSONObject(o.getInt("C")));
        JSONArray products = new JSONArray();
        for (int i = 0; i < o.getJSONArray("P").length(); i++) {
            JSONObject p = db.getJSONArray("products").getJSONObject(o.getJSONArray("P").getInt(i));
            products.put(new JSONObject(p.toString()).put("ProductPics", pics(p.getJSONArray("Pics"))));
        }
        JSONArray track = new JSONArray(), feedback = new JSONArray(), last = new JSONArray();
        for (int i = 0; i < o.getJSONArray("Track").length(); i++) {
            JSONArray t = o.getJSONArray("Track").getJSONArray(i);
            track.put(new JSONObject().put("TraType", t.getString(0)).put("Content", t.getString(1)).put("CreateDate", t.getString(2)));
        }
        JSONArray fb = o.optJSONArray("FeedBack") == null ? new JSONArray() : o.getJSONArray("FeedBack");
        for (int i = 0; i < fb.length(); i++) {
            JSONObject f = fb.getJSONObject(i);
            last = pics(f.getJSONArray("Attaches"));
            feedback.put(new JSONObject().put("FeedType", f.getString("FeedType")).put("CreateDate", f.getString("CreateDate"))
                    .put("Content", f.getString("Content")).put("Attaches", last));
        }
        return r.put("O_OrderProduct", products).put("WorkerTrack", track).put("O_ObjectWorkerAttaches", last).put("FeedBack", feedback);
    }

    JSONObject billRow(JSONObject b, JSONObject me) throws Exception {
        boolean settled = b.optInt("Settled") == 1;
        return new JSONObject().put("ID", b.getString("ID")).put("BillsID", b.getString("BillsID")).put("Title", b.getString("Title"))
                .put("Money", plain(billMoney(b))).put("State", settled ? "已结算" : "未结算").put("BankUser", me.optString("BankUser"))
                .put("BankCard", me.optString("BankCard")).put("BankType", me.optString("BankType")).put("CreateDate", b.getString("CreateDate"))
                .put("Remark", b.getString("Remark")).put("PayPic", settled ? url() + "img/" + b.getString("PayPic") : "");
    }

    BigDecimal billMoney(JSONObject b) throws Exception {
        BigDecimal m = BigDecimal.ZERO;
        for (int i = 0; i < b.getJSONArray("Orders").length(); i++)
            m = m.add(new BigDecimal(find("orders", "OID", b.getJSONArray("Orders").getString(i)).getString("WorkerMoney")));
        return m;
    }

    /** 10 rows a page: {"Page","Total","Records"}, or "0" when there are none. */
    static String page(List<JSONObject> rows, String page) throws Exception {
        if (rows.isEmpty()) return "0";
        int p;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (Exception e) {
            p = 1;
        }
        JSONArray records = new JSONArray();
        for (int i = (p - 1) * 10; i < Math.min(rows.size(), p * 10); i++) records.put(rows.get(i));
        return new JSONObject().put("Page", p).put("Total", (rows.size() + 9) / 10).put("Records", records).toString();
    }

    JSONArray pics(JSONArray names) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; i < names.length(); i++) r.put(new JSONObject().put("Content", url() + "img/" + names.getString(i)));
        return r;
    }

    /** Study pages: "index" lists the articles as yzn://TITLE:ID links, "Detail/ID" is one article. */
    byte[] page(String path) throws Exception {
        String html = null;
        if (path.equals("index")) {
            html = "<h3>师傅学堂</h3><ul>";
            for (JSONObject s : list("study"))
                html += "<li><a href=\"yzn://" + s.getString("Title") + ":" + s.getString("ID") + "\">" + s.getString("Title") + "</a></li>";
            html += "</ul>";
        } else if (path.startsWith("Detail/")) {
            JSONObject s = find("study", "ID", path.substring(7));
            if (s != null) html = "<h3>" + s.getString("Title") + "</h3>" + s.getString("Body");
        }
        return html == null ? null : ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The Verb download: a zip archive of some kilobytes that carries no signature, so the app must refuse to install it. */
    byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.setLevel(Deflater.NO_COMPRESSION);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write((db.getJSONObject("verb").toString() + "\n").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[4096]);
        zip.close();
        return out.toByteArray();
    }

    // ---- state helpers ----

    String code(String phone) {
        String reply = codes.containsKey(phone) ? "2" : "1";
        codes.putIfAbsent(phone, String.format("%06d", random.nextInt(1000000)));
        sms(phone, "您的验证码是 " + codes.get(phone));
        return reply;
    }

    boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /**
     * No message leaves the process: the text is printed and kept as the phone's latest SMS,
     * replacing any earlier one, and lastSms reads it back.
     */
    void sms(String phone, String text) {
        System.out.println("SMS " + phone + ": " + text);
        sms.put(phone, text);
    }

    List<JSONObject> list(String name) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < db.getJSONArray(name).length(); i++) r.add(db.getJSONArray(name).getJSONObject(i));
        return r;
    }

    JSONObject find(String name, String key, String value) throws Exception {
        for (JSONObject o : list(name)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    List<JSONObject> orders(String worker) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : list("orders")) if (o.getString("W").equals(worker)) r.add(o);
        return r;
    }

    static String plain(BigDecimal m) {
        return m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static byte[] resource(String name) throws Exception {
        InputStream in = GatewayServer.class.getResourceAsStream(name);
        return in == null ? null : in.readAllBytes();
    }

    static void form(String text, Map<String, String> q) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
        }
    }

    /** multipart/form-data: text parts go into q, each file part is stored as an upload and its name added to files. */
    void multipart(byte[] body, byte[] boundary, Map<String, String> q, List<String> files) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int head = start + boundary.length + 2, next = indexOf(body, boundary, head);
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, head, split - head, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String file = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").toLowerCase();
                String stored = "u" + (++seq) + (file.endsWith(".png") ? ".png" : ".jpg");
                uploads.put(stored, content);
                files.add(stored);
            } else {
                q.put(name, new String(content, StandardCharsets.UTF_8).trim());
            }
            start = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
