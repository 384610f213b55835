// Stand-in for the app's HTTP server (payments.example), its licence server (www.app.example), its SMS
// gateway (sms.example) and its share page (share.example): one JDK HttpServer on 127.0.0.1:80 (all four
// names are mapped to 127.0.0.1), data in memory. Test code in the same JVM reaches the store through the
// public static fields below; lock StubServer.LOCK while changing them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private StubServer() {}

    public static final String HOST = "http://payments.example/";
    public static final String APK_PATH = "App/Download/dangcheyuan.apk";
    public static final String DEFAULT_HEAD = "images/default_head.png";

    /** Guards the store; the request handlers hold it while they work. */
    public static final Object LOCK = new Object();

    public static final List<User> users = new ArrayList<>();
    public static final List<Car> cars = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    public static final List<Order> orders = new ArrayList<>();
    public static final List<Message> messages = new ArrayList<>();
    public static final List<Favourite> favourites = new ArrayList<>();
    public static final List<Feedback> feedback = new ArrayList<>();
    public static final List<Sms> smsLog = new ArrayList<>();
    public static final List<Trade> trades = new ArrayList<>();
    public static final List<Payment> payments = new ArrayList<>();
    /** Uploaded files: relative path (e.g. "upload/car/12_0.jpg") to bytes. */
    public static final Map<String, byte[]> files = new HashMap<>();

    private static final Map<String, Integer> seq = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;

    // ---- start / stop ----

    /** Loads stubs/data.txt (or -Dstub.data) and serves on port 80 of the address payments.example points at (127.0.0.1) (or -Dstub.port); idempotent. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Path data = Paths.get(System.getProperty("stub.data", "stubs/data.txt"));
            Data.load(data);
            reset();
            int port = Integer.getInteger("stub.port", 80);
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress(listenAddress(), port), 50);
            } catch (java.net.BindException e) {
                if (!String.valueOf(port).equals(System.getProperty("stubserver.running"))) throw e;
                // Another copy of this class (another class loader, e.g. a second Robolectric sandbox) serves already;
                // requests reach that copy's store, not this one's.
                System.out.println("stub server: port " + port + " is served by a copy of the stand-in from another class loader");
                return;
            }
            pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", StubServer::handle);
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty("stubserver.running", String.valueOf(port));
            System.out.println("stub server listening on " + s.getAddress() + " (data " + data.toAbsolutePath() + ")");
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    /** The address that the app's host name points at (stubs/hosts), else 127.0.0.1. */
    static InetAddress listenAddress() {
        try {
            InetAddress a = InetAddress.getByName("payments.example");
            if (a.isLoopbackAddress()) return a;
        } catch (Exception e) {
            // no hosts file given: the loopback address
        }
        return InetAddress.getLoopbackAddress();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        System.clearProperty("stubserver.running");
        pool.shutdownNow();
        server = null;
    }

    /** Empties the store (users, cars, orders, ...) and restores the seeded trade records. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear(); cars.clear(); purchases.clear(); orders.clear(); messages.clear();
            favourites.clear(); feedback.clear(); smsLog.clear(); payments.clear(); files.clear(); seq.clear();
            trades.clear();
            trades.addAll(Data.trades);
            trades.sort((a, b) -> b.CreateTime.compareTo(a.CreateTime));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server running; stop it with Ctrl-C");
        Thread.currentThread().join();
    }

    // ---- helpers for test code ----

    public static User findUser(String idOrMobile) {
        synchronized (LOCK) {
            for (User u : users) if (u.ID.equals(idOrMobile) || u.Mobile.equals(idOrMobile) || u.UserName.equals(idOrMobile)) return u;
            return null;
        }
    }

    public static Order findOrder(String idOrOrderNo) {
        synchronized (LOCK) {
            for (Order o : orders) if (o.ID.equals(idOrOrderNo) || o.OrderNo.equals(idOrOrderNo)) return o;
            return null;
        }
    }

    /** The text of the last SMS sent to the mobile number, or null. */
    public static String lastSms(String mobile) {
        Sms s = lastSmsRecord(mobile);
        return s == null ? null : s.Content;
    }

    /** The verification code of the last SMS sent to the mobile number, or null. */
    public static String lastCode(String mobile) {
        Sms s = lastSmsRecord(mobile);
        return s == null ? null : s.Code;
    }

    static Sms lastSmsRecord(String mobile) {
        synchronized (LOCK) {
            for (int i = smsLog.size() - 1; i >= 0; i--) if (smsLog.get(i).Mobile.equals(mobile)) return smsLog.get(i);
            return null;
        }
    }

    /**
     * Test code only: records that the payment the order is waiting for has been made, as the billing
     * service would: status 1 → 2 (DepositTime), 2 → 3 (EarnestMoneyTime), 3 → 5 and 4 → 5 (FullMoneyTime).
     * Returns false if the order waits for no payment.
     */
    public static boolean markPaid(Order o) {
        synchronized (LOCK) {
            String now = now();
            switch (o.Status) {
                case "1": o.Status = "2"; o.DepositTime = now; break;
                case "2": o.Status = "3"; o.EarnestMoneyTime = now; break;
                case "3": o.Status = "5"; o.FullMoneyTime = now; break;
                case "4": o.Status = "5"; o.FullMoneyTime = now; break;
                default: return false;
            }
            for (Payment p : payments) if (p.OrderNo.equals(o.OrderNo) && !p.Paid) p.Paid = true;
            return true;
        }
    }

    // ---- small shared utilities ----

    static String nextId(String kind) {
        return String.valueOf(seq.merge(kind, 1, Integer::sum));
    }

    /** The next number of this kind not yet used as an ID in the list (test code may add records with its own IDs). */
    static <T> String nextId(String kind, List<T> list, java.util.function.Function<T, String> id) {
        while (true) {
            String n = nextId(kind);
            boolean used = false;
            for (T x : list) used |= n.equals(id.apply(x));
            if (!used) return n;
        }
    }

    /** Wall-clock milliseconds (java.time: not redirected to a test clock when the class is instrumented). */
    static long millis() {
        return java.time.Instant.now().toEpochMilli();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- HTTP ----

    /** One request: merged query and body parameters ("", "null" left out) and uploaded files. */
    public static class Req {
        public String method, host, path, ip = "";
        public final Map<String, String> p = new LinkedHashMap<>();
        public final List<Part> files = new ArrayList<>();

        public String get(String k) { return p.get(k); }
        public String get(String k, String def) { String v = p.get(k); return v == null ? def : v; }
    }

    public static class Part {
        public String name, filename, contentType;
        public byte[] data;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = r.path.toLowerCase(Locale.ROOT);
            if (!path.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp|apk)$"))
                System.out.println("stub: " + r.method + " " + r.host + "/" + r.path + (r.get("action") != null ? " action=" + r.get("action") : "")
                        + (r.get("appaction") != null ? " appaction=" + r.get("appaction") : ""));
            if (path.equals("appapi/dcy")) { json(ex, Json.obj("IsOk", 0)); return; }
            if (path.equals("send") || path.equals("sms/send")) { json(ex, sms(r)); return; }
            if (path.startsWith("staticpage/")) {
                String name = path.substring(11).replaceAll("\\.aspx?$|\\.html?$", "");
                String body = Data.pages.get(name);
                if (body == null) { send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>页面不存在</p>")); return; }
                Matcher t = Pattern.compile("<h\\d>(.*?)</h\\d>").matcher(body);
                send(ex, 200, "text/html; charset=utf-8", html(t.find() ? t.group(1) : name, body));
                return;
            }
            if (path.equals("app/kuaiqian/pay.aspx")) { send(ex, 200, "text/html; charset=utf-8", Api.kuaiqianPage(r)); return; }
            if (path.equals(APK_PATH.toLowerCase(Locale.ROOT))) { send(ex, 200, "application/vnd.android.package-archive", apk()); return; }
            if (path.equals(DEFAULT_HEAD)) { send(ex, 200, "image/png", png()); return; }
            if (path.startsWith("app/download") && r.host.startsWith("share.example")) {
                send(ex, 200, "text/html; charset=utf-8", html("下载", "<p>" + Data.cfg("ShareText", "") + "</p><p><a href=\"" + HOST + APK_PATH + "\">下载安装包</a></p>"));
                return;
            }
            byte[] file;
            synchronized (LOCK) { file = files.get(r.path); }
            if (file != null) { send(ex, 200, contentType(r.path), file); return; }
            Object reply;
            synchronized (LOCK) { reply = Api.dispatch(path, r); }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: /" + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            json(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, Api.fail("服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        java.net.URI uri = ex.getRequestURI();
        String raw = uri.getRawPath();
        // "GET //StaticPage/x.aspx" parses as authority "StaticPage": put that segment back into the path.
        if (uri.getScheme() == null && uri.getRawAuthority() != null) raw = "/" + uri.getRawAuthority() + (raw == null ? "" : raw);
        r.path = URLDecoder.decode(raw == null ? "" : raw.replace("+", "%2B"), StandardCharsets.UTF_8)
                .replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
        form(r, ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        Charset cs = charset(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(r, body, ct, cs);
        else if (body.length > 0) form(r, new String(body, cs), cs);
        return r;
    }

    static Charset charset(String contentType) {
        Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(contentType);
        try { return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8; } catch (Exception e) { return StandardCharsets.UTF_8; }
    }

    static void put(Req r, String k, String v) {
        if (k == null || k.isEmpty()) return;
        if (v == null || v.isEmpty() || v.equals("null")) { r.p.remove(k); return; }
        r.p.put(k, v);
    }

    static void form(Req r, String s, Charset cs) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try { put(r, URLDecoder.decode(k, cs), URLDecoder.decode(v, cs)); } catch (IllegalArgumentException e) { put(r, k, v); }
        }
    }

    static void multipart(Req r, byte[] body, String ct, Charset cs) {
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) return;
        byte[] delim = ("\r\n--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r'; b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) next = b.length;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.contentType = "";
            for (String h : head.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = h.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(b, headEnd + 4, next);
            if (part.filename != null) r.files.add(part);
            else put(r, part.name, new String(part.data, part.contentType.isEmpty() ? cs : charset(part.contentType)));
            pos = next < b.length ? next : -1;
        }
    }

    static String attr(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=([^;\\s]*)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title><style>body{font-family:sans-serif;padding:12px;line-height:1.6}</style></head><body>\n"
                + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".bmp")) return "image/bmp";
        return "application/octet-stream";
    }

    // ---- SMS gateway ----

    static Map<String, Object> sms(Req r) {
        String mobile = r.get("mobile", r.get("Mobile", "")), content = r.get("content", r.get("Content", ""));
        if (mobile.isEmpty() || content.isEmpty()) return Json.obj("ret", 1, "message", "mobile and content are required");
        Sms s = new Sms();
        s.Mobile = mobile;
        s.Content = content;
        s.CreateTime = now();
        s.Millis = millis();
        Matcher m = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)").matcher(content);
        s.Code = m.find() ? m.group(1) : "";
        synchronized (LOCK) { smsLog.add(s); }
        System.out.println("SMS to " + mobile + ": " + content);
        return Json.obj("ret", 0, "message", "ok");
    }

    // ---- generated files ----

    /** A placeholder download for the update (an empty zip archive; the stand-in has no real APK). */
    static byte[] apk() {
        byte[] b = new byte[22];
        b[0] = 'P'; b[1] = 'K'; b[2] = 5; b[3] = 6;
        return b;
    }

    /** The default head image: a 64×64 grey PNG. */
    static byte[] png() {
        return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAX0lEQVR4nO3PMQ0AMAzAsPJHNlgFscOqFCNI5h03OuBXA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA1oDWgNaA9oCNauCLP9TnuYAAAAASUVORK5CYII=");
    }
}
