/*
 * StandInServer: a stand-in for the Car Spa operator app's backend API, written from the app's own
 * calls (see API.md). It is NOT the real backend. It serves in-memory data loaded from stubs/data.json
 * (changes live only in memory) and is meant for local runs and tests only. JDK only; listens on
 * 127.0.0.1, answers every known path whatever the Host header, ignores any Authorization header.
 *
 * Run:   java stubs/carspa/stub/StandInServer.java [port, default 8080] [data file, default stubs/data.json]
 * Tests: StandInServer s = StandInServer.start(0); ... s.port() / s.baseUrl() ... s.stop();
 *
 * Data file conventions (resolved once, at load):
 *  - "@name" (a string) is replaced by a copy of shared.name; {"@":"name", k:v, ...} is a copy of
 *    shared.name with k:v laid over it.
 *  - every request starts from requestDefaults and every service from serviceDefaults.
 *  - a date-time written as a day offset from today, "<days> HH:mm" ("-3 10:30" = 3 days before today at
 *    10:30, "+2 14:00", "0 09:00"), becomes "yyyy-MM-dd HH:mm:ss", so the data stays relative to today.
 *  - keys operatorId (the request's operator, 0 = unassigned), password and deviceToken are internal:
 *    they are never sent. Absent values are omitted, never sent as JSON null.
 * Written in Java 8 syntax on purpose, so that it compiles whatever release the tests compile at.
 */
package carspa.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int PAGE_SIZE = 5;
    static final Set<String> INTERNAL = new HashSet<>(Arrays.asList("operatorId", "password", "deviceToken"));
    static final Set<Integer> CLOSED = new HashSet<>(Arrays.asList(3, 4, 8));
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern OFFSET = Pattern.compile("([+-]?\\d{1,4}) (\\d{1,2}):(\\d{2})");
    static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final Map<String, Object> shared;
    private final List<Map<String, Object>> operators = new ArrayList<>(), requests = new ArrayList<>();
    private final Map<String, Integer> activeHandles = new HashMap<>(); // handle -> operator Id
    private final Map<Integer, String> lastHandle = new HashMap<>();
    private int historySeq = 1;

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data.json");
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data);
        System.out.println("Stand-in backend at " + s.baseUrl() + " (data: " + data + "); Ctrl-C to stop");
    }

    public static StandInServer start(int port) throws IOException { return start(port, Paths.get("stubs/data.json")); }

    public static StandInServer start(int port, Path data) throws IOException { return new StandInServer(port, data); }

    public StandInServer(int port, Path data) throws IOException {
        Map<String, Object> root = obj(new Json(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).parse());
        shared = root.containsKey("shared") ? obj(root.get("shared")) : new HashMap<String, Object>();
        for (Object o : list(root, "operators")) operators.add(obj(resolve(o)));
        for (Object o : list(root, "requests")) {
            Map<String, Object> r = merged(root.get("requestDefaults"), o);
            List<Object> services = new ArrayList<>();
            for (Object s : list(r, "services")) services.add(merged(root.get("serviceDefaults"), s));
            r.put("services", services);
            if (!r.containsKey("requestId")) r.put("requestId", r.get("Id"));
            if (!r.containsKey("statusTime")) r.put("statusTime", r.get("appointmentDatetime"));
            if (!r.containsKey("requestdatetime")) r.put("requestdatetime", r.get("appointmentDatetime"));
            requests.add(r);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- API for tests ----
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); }
    public synchronized int requestStatus(int id) { Map<String, Object> r = req(id); return r == null ? -1 : i(r, "status"); }
    public synchronized String requestReason(int id) { Map<String, Object> r = req(id); return r == null ? null : (String) r.get("reason"); }
    public synchronized int requestOperator(int id) { Map<String, Object> r = req(id); return r == null ? -1 : i(r, "operatorId"); }
    public synchronized String appointmentDatetime(int id) { Map<String, Object> r = req(id); return r == null ? null : (String) r.get("appointmentDatetime"); }
    public synchronized int serviceStatus(int requestId, int serviceId) { Map<String, Object> s = service(req(requestId), serviceId); return s == null ? -1 : i(s, "status"); }
    public synchronized String serviceReason(int requestId, int serviceId) { Map<String, Object> s = service(req(requestId), serviceId); return s == null ? null : (String) s.get("reason"); }
    /** The request as the server would send it (JSON text), or null. */
    public synchronized String requestJson(int id) { Map<String, Object> r = req(id); return r == null ? null : Json.write(r); }
    /** Ids of the operator's open requests (status not 3, 4, 8), in the order getRequestsByOperator pages them. */
    public synchronized List<Integer> openRequestIds(int operatorId) { List<Integer> ids = new ArrayList<>(); for (Map<String, Object> r : open(operatorId)) ids.add(i(r, "Id")); return ids; }
    public synchronized double operatorLatitude(int id) { return d(op(id), "latitude"); }
    public synchronized double operatorLongitude(int id) { return d(op(id), "longitude"); }
    public synchronized int operatorStatus(int id) { return i(op(id), "status"); }
    public synchronized String lastDeviceToken(int operatorId) { Map<String, Object> o = op(operatorId); return o == null ? null : (String) o.get("deviceToken"); }
    public synchronized String lastHandle(int operatorId) { return lastHandle.get(operatorId); }
    public synchronized boolean isHandleActive(String handle) { return activeHandles.containsKey(handle); }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            synchronized (this) {
                Map<String, Object> out;
                try { out = route(path, p); } catch (Bad b) { out = env(0, b.getMessage()); }
                if (out == null) { code = 404; out = env(0, "Unknown path"); }
                body = Json.write(out);
            }
        } catch (Exception e) {
            code = 500;
            body = Json.write(env(0, "Stand-in server error: " + e));
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/vanoperator/operatorlogin": return login(p);
            case "/api/user/forgetpassword": {
                String who = p.containsKey("email") ? p.get("email").trim() : "";
                return findOperator(who) == null ? env(0, "No account found for " + who)
                        : env(1, "Password reset instructions have been sent to " + who);
            }
            case "/api/user/changepassword": {
                Map<String, Object> o = op(intP(p, "userId"));
                if (o == null) return env(0, "User not found");
                if (!Objects.equals(o.get("password"), p.get("oldPassword"))) return env(0, "Old password is incorrect");
                String np = p.get("newPassword");
                if (np == null || np.isEmpty()) return env(0, "New password is required");
                o.put("password", np);
                endHandles(i(o, "Id"));
                return data(env(1, "Password changed successfully"), map("handle", newHandle(i(o, "Id"))));
            }
            case "/api/user/signout":
                endHandles(intP(p, "userId"));
                return env(1, "Signed out successfully");
            case "/api/request/getrequestsbyoperator": {
                List<Map<String, Object>> open = open(intP(p, "operatorId"));
                return page(p, open, "No requests found");
            }
            case "/api/request/getoperatorrequestsbytwodates": {
                int opId = intP(p, "operatorId");
                String from = dateP(p, "fromDate"), to = dateP(p, "toDate");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> r : sorted()) {
                    String day = String.valueOf(r.get("appointmentDatetime")).substring(0, 10);
                    if (i(r, "operatorId") == opId && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) found.add(r);
                }
                return page(p, found, "No requests found from " + from + " to " + to);
            }
            case "/api/request/getrequestdetails": return data(env(1, "Request found"), reqP(p));
            case "/api/request/changerequeststatus": {
                Map<String, Object> r = reqP(p);
                int st = intP(p, "status");
                if (st == 3) for (Map<String, Object> s : services(r))
                    if (i(s, "status") != 3) return env(0, "Every service must be finished before the request is completed");
                String reason = p.get("reason");
                if (reason != null && !reason.trim().isEmpty()) r.put("reason", reason);
                setRequestStatus(r, st, reason);
                String[] msg = {"Request status updated", "Request booked", "Request started", "Request completed",
                        "Request rejected", "Operator is on the way", "Request status updated", "Request is waiting", "Request cancelled"};
                return env(1, st >= 0 && st < msg.length ? msg[st] : msg[0]);
            }
            case "/api/request/changerequestservicestatus": {
                Map<String, Object> r = reqP(p), s = service(r, intP(p, "serviceId"));
                if (s == null) throw new Bad("Service not found");
                int st = intP(p, "status");
                String reason = p.get("reason");
                s.put("status", st);
                if (reason != null && !reason.trim().isEmpty()) s.put("reason", reason);
                if (st == 2) s.put("serviceStartTime", now());
                if (st == 3) s.put("serviceEndTime", now());
                if (st == 2 && (i(r, "status") == 1 || i(r, "status") == 5)) setRequestStatus(r, 2, null);
                String msg = st == 2 ? "Service started" : st == 3 ? "Service finished" : st == 4 ? "Service rejected" : "Service status updated";
                return data(env(1, msg), map("status", r.get("status"), "service", s));
            }
            case "/api/request/acceptemerqencyrequest": {
                Map<String, Object> r = reqP(p);
                int uid = intP(p, "userId"), cur = i(r, "operatorId");
                if (op(uid) == null) return env(0, "Operator not found");
                if (cur != 0 && cur != uid) return env(0, "Request already accepted by another operator");
                r.put("operatorId", uid);
                r.put("operatorDatetime", now());
                if (i(r, "status") == 7) setRequestStatus(r, 1, null);
                return env(1, "Request accepted");
            }
            case "/api/vanoperator/updatelocation": {
                Map<String, Object> o = opP(p);
                double lat = dblP(p, "latitude"), lon = dblP(p, "longitude");
                o.put("latitude", lat);
                o.put("longitude", lon);
                return env(1, "Location updated");
            }
            case "/api/vanoperator/updateuserstatus":
                opP(p).put("status", intP(p, "status"));
                return env(1, "Status updated");
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, Object> o = findOperator(p.containsKey("email") ? p.get("email").trim() : "");
        if (o == null || o.get("password") == null || !o.get("password").equals(p.get("password")))
            return env(0, "Invalid email or password");
        o.put("deviceToken", p.get("deviceToken"));
        Map<String, Object> d = new LinkedHashMap<>(o);
        d.put("handle", newHandle(i(o, "Id")));
        return data(env(1, "Login successful"), d);
    }

    /** By email (any case), or by phone: digits with leading zeros dropped = mobileNumber or countryCode+mobileNumber. */
    private Map<String, Object> findOperator(String who) {
        String digits = who.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        for (Map<String, Object> o : operators) {
            String mobile = String.valueOf(o.get("mobileNumber")), cc = String.valueOf(o.get("countryCode"));
            if (who.contains("@") ? who.equalsIgnoreCase(String.valueOf(o.get("email")))
                    : !digits.isEmpty() && (digits.equals(mobile) || digits.equals(cc + mobile))) return o;
        }
        return null;
    }

    private String newHandle(int opId) {
        String h = UUID.randomUUID().toString().replace("-", "");
        activeHandles.put(h, opId);
        lastHandle.put(opId, h);
        return h;
    }

    private void endHandles(int opId) { activeHandles.values().removeAll(Collections.singleton(opId)); }

    private void setRequestStatus(Map<String, Object> r, int st, String reason) {
        r.put("status", st);
        r.put("statusTime", now());
        Map<String, Object> h = map("Id", historySeq++, "status", st, "reason", reason == null ? "" : reason, "datetime", now());
        list(r, "appointmentStatus").add(h);
    }

    private List<Map<String, Object>> sorted() {
        List<Map<String, Object>> l = new ArrayList<>(requests);
        l.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("appointmentDatetime"))).thenComparing(r -> i(r, "Id")));
        return l;
    }

    /** Page pageIndex (0-based, default 0) of PAGE_SIZE rows; a page past the end is empty with Status 1. */
    private Map<String, Object> page(Map<String, String> p, List<Map<String, Object>> all, String none) {
        int page = Math.max(0, p.containsKey("pageIndex") ? intP(p, "pageIndex") : 0), n = all.size();
        Map<String, Object> out = n == 0 ? env(0, none) : data(env(1, "Requests found"),
                new ArrayList<Object>(all.subList((int) Math.min((long) page * PAGE_SIZE, n), (int) Math.min((long) page * PAGE_SIZE + PAGE_SIZE, n))));
        out.put("TotalPage", (n + PAGE_SIZE - 1) / PAGE_SIZE);
        out.put("CurrentPage", page);
        return out;
    }

    private List<Map<String, Object>> open(int opId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : sorted()) if (i(r, "operatorId") == opId && !CLOSED.contains(i(r, "status"))) l.add(r);
        return l;
    }

    private Map<String, Object> req(int id) { for (Map<String, Object> r : requests) if (i(r, "Id") == id) return r; return null; }
    private Map<String, Object> op(int id) { for (Map<String, Object> o : operators) if (i(o, "Id") == id) return o; return null; }
    private Map<String, Object> reqP(Map<String, String> p) { Map<String, Object> r = req(intP(p, "appointmentId")); if (r == null) throw new Bad("Request not found"); return r; }
    private Map<String, Object> opP(Map<String, String> p) { Map<String, Object> o = op(intP(p, "userId")); if (o == null) throw new Bad("User not found"); return o; }

    private static Map<String, Object> service(Map<String, Object> r, int serviceId) {
        if (r != null) for (Map<String, Object> s : services(r)) if (i(s, "Id") == serviceId) return s;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> services(Map<String, Object> r) { return (List<Map<String, Object>>) (List<?>) list(r, "services"); }

    // ---- data helpers ----
    private Object resolve(Object v) {
        if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("@") && shared.containsKey(s.substring(1))) return resolve(shared.get(s.substring(1)));
            Matcher m = OFFSET.matcher(s);
            return !m.matches() ? s : LocalDate.now().plusDays(Long.parseLong(m.group(1)))
                    .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).format(FMT);
        }
        if (v instanceof List) { List<Object> l = new ArrayList<>(); for (Object o : (List<?>) v) l.add(resolve(o)); return l; }
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) if (!"@".equals(e.getKey())) out.put((String) e.getKey(), resolve(e.getValue()));
            if (m.get("@") instanceof String) for (Map.Entry<String, Object> e : obj(resolve("@" + m.get("@"))).entrySet()) out.putIfAbsent(e.getKey(), e.getValue());
            return out;
        }
        return v;
    }

    private Map<String, Object> merged(Object defaults, Object o) {
        Map<String, Object> m = obj(resolve(o));
        if (defaults != null) for (Map.Entry<String, Object> e : obj(resolve(defaults)).entrySet()) m.putIfAbsent(e.getKey(), e.getValue());
        return m;
    }

    @SuppressWarnings("unchecked") static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }
    @SuppressWarnings("unchecked") static List<Object> list(Map<String, Object> m, String k) {
        if (!(m.get(k) instanceof List)) m.put(k, new ArrayList<Object>());
        return (List<Object>) m.get(k);
    }
    static int i(Map<String, Object> m, String k) { return m != null && m.get(k) instanceof Number ? ((Number) m.get(k)).intValue() : 0; }
    static double d(Map<String, Object> m, String k) { return m != null && m.get(k) instanceof Number ? ((Number) m.get(k)).doubleValue() : Double.NaN; }
    static String now() { return LocalDateTime.now().format(FMT); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
    static Map<String, Object> env(int status, String message) { return map("Status", status, "Message", message); }
    static Map<String, Object> data(Map<String, Object> env, Object data) { env.put("Data", data); return env; }

    /** A client error answered as Status 0 with this message. */
    static class Bad extends RuntimeException { private static final long serialVersionUID = 1L; Bad(String m) { super(m); } }

    static int intP(Map<String, String> p, String k) {
        try { return Integer.parseInt(p.get(k).trim()); } catch (RuntimeException e) { throw new Bad("Missing or invalid " + k); }
    }
    static double dblP(Map<String, String> p, String k) {
        try { double v = Double.parseDouble(p.get(k).trim()); if (Double.isNaN(v) || Double.isInfinite(v)) throw new NumberFormatException(); return v; }
        catch (RuntimeException e) { throw new Bad("Missing or invalid " + k); }
    }
    static String dateP(Map<String, String> p, String k) {
        try { return LocalDate.parse(p.get(k).trim()).toString(); } catch (RuntimeException e) { throw new Bad("Missing or invalid " + k + " (yyyy-MM-dd)"); }
    }

    // ---- request parameters: query string, then urlencoded / multipart (text fields) / JSON body ----
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) { byte[] b = new byte[8192]; for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n); }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), lct = ct.toLowerCase(Locale.ROOT);
        if (lct.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
            if (!bm.find()) return p;
            for (String part : new String(buf.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher nm = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!nm.find()) continue;
                String v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                p.put(nm.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (lct.contains("json") && buf.size() > 0) {
            for (Map.Entry<String, Object> e : obj(new Json(buf.toString("UTF-8")).parse()).entrySet())
                if (e.getValue() != null) p.put(e.getKey(), String.valueOf(e.getValue()));
        } else form(buf.toString("UTF-8"), p);
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    // ---- a tiny JSON reader/writer: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double ----
    static final class Json {
        private final String s;
        private int i;
        Json(String s) { this.s = s; }

        Object parse() { Object v = value(); ws(); if (i != s.length()) throw err(); return v; }

        private Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = str(); if (!eat(':')) throw err(); m.put(k, value()); } while (eat(','));
                if (!eat('}')) throw err();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw err();
                return l;
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String str() {
            if (s.charAt(i++) != '"') throw err();
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
            return b.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private IllegalArgumentException err() { return new IllegalArgumentException("Bad JSON at offset " + i); }

        /** Writes v; map entries whose value is null or whose key is internal are left out. */
        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (e.getValue() == null || INTERNAL.contains(String.valueOf(e.getKey()))) continue;
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) { b.append(sep); write(o, b); sep = ","; }
                b.append(']');
            } else if (v instanceof String) quote((String) v, b);
            else if (v instanceof Double || v instanceof Float) {
                double x = ((Number) v).doubleValue();
                b.append(Double.isNaN(x) || Double.isInfinite(x) ? "0" : String.valueOf(x));
            } else b.append(v); // other numbers, booleans, null
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
