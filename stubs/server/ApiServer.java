/*
 * Stand-in for the app's server, for tests and local runs. JDK only; all state lives in memory and
 * is lost when the process ends. Fixed data (regions, customers, branches, places) comes from the
 * tab-separated files in the folder named by the system property salescall.data (default
 * stubs/server). OTPs and order mails are printed on System.out instead of being sent.
 *
 * Run:   java stubs/server/ApiServer.java PORT          (from the project folder)
 * Tests: HttpServer s = ApiServer.start(0); int port = s.getAddress().getPort(); ... s.stop(0);
 *
 * It also answers the geocoding request (GET /maps/api/geocode/json?latlng=lat,long) that the app
 * sends to an absolute URL through an HTTP proxy pointing here.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One instance serves every request. start routes all paths to handle, which locks the instance
 * while route picks one method per method-and-path pair. Each endpoint returns a map that json
 * writes as the body. Paths under /api/ need a token header from login; the rest are open.
 */
public class ApiServer {

    /**
     * English month abbreviations keep parsing and formatting independent of the JVM's default
     * locale. It is used for call-log dates and the fromDate, toDate and date parameters.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * With 10 per page, page 3 of callLogs covers hits 20 to 29.
     */
    static final int PAGE_SIZE = 10;

    /** Order form fields with the labels used in the mail. */
    static final String[] ORDER_FIELDS = {
        "branchId", "Branch id", "branchName", "Branch", "branchEmail", "Branch email",
        "customerNumber", "Customer number", "customerName", "Customer", "orderedByName", "Ordered by",
        "orderedByPhone", "Ordered by phone", "pickupOrDelivery", "Pickup or delivery",
        "siteContact", "Site contact", "siteContactPhone", "Site contact phone",
        "deliveryDate", "Delivery date", "requiredByTime", "Required by", "deliveryAddress", "Delivery address",
        "equipment", "Equipment", "accessories", "Accessories", "duration", "Duration", "po", "PO",
        "ratequoted", "Rate quoted", "del_pu_rate", "Delivery/pickup rate", "notes", "Notes"};

    /**
     * The password is kept as sent and compared with equals; users are never removed.
     */
    static class User { String id, email, password, phone, region; }

    /**
     * by holds the User object itself, and callsByDate compares it by reference. at drives sorting
     * and day filters, and json is the finished response entry.
     */
    static class CallLog {
        User by;
        LocalDateTime at;
        Map<String, Object> json;
    }

    // Fixed data: rows of the data files, header line dropped.
    final List<String[]> regions, customers, branches, places;
    // State, guarded by this.
    final Map<String, User> users = new LinkedHashMap<>();   // by lower-case email
    /**
     * Each login adds a token and none is removed, so earlier tokens of a user keep working.
     */
    final Map<String, User> tokens = new HashMap<>();
    /**
     * forgotPassword keeps at most one OTP per user, and resetWithOtp removes it once used.
     */
    final Map<String, User> otps = new HashMap<>();
    final List<CallLog> calls = new ArrayList<>();
    final List<Map<String, String>> orders = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    /**
     * Counter behind newId; it starts at 0, so the first id ends in 1.
     */
    long lastId;

    /**
     * A missing data file makes readAllLines throw, so start fails before any port is opened.
     */
    ApiServer(String dataDir) throws IOException {
        regions = readTsv(dataDir, "regions.tsv");
        customers = readTsv(dataDir, "customers.tsv");
        branches = readTsv(dataDir, "branches.tsv");
        places = readTsv(dataDir, "places.tsv");
    }

    /** Starts a server with fresh state on the given port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        // Each call builds a new ApiServer, so tests that start their own server begin with no
        // users, tokens or calls.
        ApiServer api = new ApiServer(System.getProperty("salescall.data", "stubs/server"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // The root context already covers every path; the geocode context goes to the same
        // handler, so both reach route.
        server.createContext("/", api::handle);
        server.createContext("/maps/api/geocode/json", api::handle);
        // Eight worker threads take requests, marked daemon so they do not by themselves keep the
        // JVM running.
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the port is 8080; a non-numeric argument throws
        // NumberFormatException.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in listening on port " + server.getAddress().getPort());
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        // Only 401, 404 and 500 change the HTTP status. Endpoint refusals still go out as 200,
        // with code 400 only inside the body.
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getPath();
            // Reading the body before taking the lock means a slow upload does not hold up other
            // requests.
            Map<String, String> p = params(ex);
            // One lock around the token lookup and routing keeps the shared maps and lists
            // consistent; it also runs endpoints one at a time.
            synchronized (this) {
                // A missing header looks up null, which no token maps to, so me is null.
                User me = tokens.get(ex.getRequestHeaders().getFirst("token"));
                // Only /api/ paths require me; the open endpoints never read it, so resetPassword
                // and addCallLog can use me without a null check.
                if (path.startsWith("/api/") && me == null) {
                    status = 401;
                    out = obj("code", 401, "status", "error", "message", "Unauthorized");
                } else {
                    out = route(ex.getRequestMethod(), path, me, p);
                    if (out == null) {
                        status = 404;
                        out = obj("code", 404, "status", "error", "message", "Not found");
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = obj("code", 500, "status", "error", "message", String.valueOf(e));
        }
        byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is of the UTF-8 bytes, which can exceed the character count for non-ASCII
        // text.
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Query string and form body parameters together. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        // The query is parsed first and the body second, so a key present in both takes the body's
        // value.
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        // The body is parsed as a form whatever its Content-Type.
        parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    /**
     * For example, "a=1&b" gives a="1" and b="". URLDecoder turns + into a space. A repeated key
     * keeps the last value. A malformed % escape throws IllegalArgumentException, which handle
     * answers with 500.
     */
    static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // Only the first '=' splits, so "k=a=b" gives k the value "a=b".
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    Map<String, Object> route(String method, String path, User me, Map<String, String> p) {
        // The search text is part of the path, so it is matched by prefix before the switch, for
        // any HTTP method. getPath has already decoded escapes such as %20.
        if (path.startsWith("/api/searchcust/")) return searchCustomers(path.substring("/api/searchcust/".length()));
        // The key joins method and path, such as "POST /login". Another method, or a trailing
        // slash, falls through to null and so to 404.
        switch (method + " " + path) {
            case "GET /regionList": return regionList();
            case "POST /registration": return register(p);
            case "POST /login": return login(p);
            case "POST /forgotPassword": return forgotPassword(p);
            case "POST /resetPasswordOTP": return resetWithOtp(p);
            case "POST /api/resetPassword": return resetPassword(me, p);
            case "GET /api/searchcontact": return searchContact(p);
            case "POST /api/add/addcalllog": return addCallLog(me, p);
            case "POST /api/callLogs": return callLogs(p);
            case "GET /api/get/getcallbydate": return callsByDate(p);
            case "GET /api/branch/list": return branchList(p);
            case "POST /api/order/create": return createOrder(p);
            case "GET /maps/api/geocode/json": return geocode(p);
            default: return null;
        }
    }

    // ---- Users ----

    Map<String, Object> regionList() {
        List<Object> data = new ArrayList<>();
        // Region rows: column 0 is the id, column 1 the name.
        for (String[] r : regions) data.add(obj("_id", r[0], "name", r[1], "__v", 0));
        return ok("Region list", "data", data);
    }

    /**
     * All four fields must be non-empty. The map key is the lower-cased email, so "A@x" and "a@x"
     * clash, while the stored email keeps its case.
     */
    Map<String, Object> register(Map<String, String> p) {
        String email = get(p, "email"), password = get(p, "password"), phone = get(p, "phone"), region = get(p, "region");
        if (email.isEmpty() || password.isEmpty() || phone.isEmpty() || region.isEmpty()) return refuse("All fields are required");
        if (users.containsKey(email.toLowerCase(Locale.ROOT))) return refuse("This email is already registered");
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.phone = phone;
        u.region = region;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return ok("Registration successful");
    }

    /**
     * The email lookup ignores case but the password must match exactly. Each success issues a new
     * token without dropping older ones.
     */
    Map<String, Object> login(Map<String, String> p) {
        User u = userByEmail(get(p, "email"));
        if (u == null) return refuse("No account with this email");
        if (!u.password.equals(get(p, "password"))) return refuse("Wrong password");
        // 32 hex digits, each drawn separately: 128 random bits.
        String token = hex(32);
        tokens.put(token, u);
        return ok("Login successful", "token", token,
                "userData", obj("email", u.email, "phone", u.phone, "region", u.region));
    }

    Map<String, Object> forgotPassword(Map<String, String> p) {
        User u = userByEmail(get(p, "email"));
        if (u == null) return refuse("No account with this email");
        // Drops this user's earlier OTP so only the newest one works.
        otps.values().removeAll(Collections.singleton(u));
        String otp;
        // Zero-padded to six digits, so 42 becomes "000042". It is redrawn while another user
        // holds the same code, so each OTP maps to one user.
        do otp = String.format("%06d", random.nextInt(1000000)); while (otps.containsKey(otp));
        otps.put(otp, u);
        System.out.println("OTP for " + u.email + ": " + otp);
        return ok("An OTP has been sent to your email");
    }

    /**
     * The OTP alone identifies the user. Two empty passwords count as matching, so the password
     * can be reset to empty.
     */
    Map<String, Object> resetWithOtp(Map<String, String> p) {
        User u = otps.get(get(p, "otp"));
        if (u == null) return refuse("Invalid OTP");
        if (!get(p, "password").equals(get(p, "confPassword"))) return refuse("Passwords do not match");
        u.password = get(p, "password");
        // The OTP is removed only on success, so a mismatch leaves it usable for a retry.
        otps.remove(get(p, "otp"));
        return ok("Password has been reset");
    }

    /**
     * The new password is not checked for emptiness.
     */
    Map<String, Object> resetPassword(User me, Map<String, String> p) {
        if (!me.password.equals(get(p, "oldPassword"))) return refuse("Old password is wrong");
        me.password = get(p, "newPassword");
        return ok("Password changed successfully");
    }

    // ---- Customers ----

    Map<String, Object> searchCustomers(String text) {
        // The text is matched case-insensitively against column 2. An empty text matches every
        // customer. "" as contact text keeps all contacts.
        List<Object> data = new ArrayList<>();
        for (String[] c : customers)
            if (contains(c[2], text)) data.add(customerJson(c, ""));
        return ok("Customer list", "data", data);
    }

    /**
     * The customerName parameter is compared exactly, case included, with column 0, the value
     * returned as _id. contactName then filters that customer's contacts.
     */
    Map<String, Object> searchContact(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (String[] c : customers)
            if (c[0].equals(get(p, "customerName"))) data.add(customerJson(c, get(p, "contactName")));
        return ok("Contact list", "data", data);
    }

    /** A customer with only the contacts that contain the given text. */
    static Map<String, Object> customerJson(String[] c, String contactText) {
        // Column 6 holds ';'-separated contacts, and empty pieces are skipped. For example,
        // "Ann;;Bo" with text "b" gives ["Bo"], and an empty cell gives [].
        List<Object> contacts = new ArrayList<>();
        for (String name : c[6].split(";"))
            if (!name.isEmpty() && contains(name, contactText)) contacts.add(name);
        // parseBoolean gives true only for "true" in any letter case; anything else in column 5 is
        // false.
        return obj("_id", c[0], "id", c[1], "customerName", c[2], "customerLocation", c[3], "customerType", c[4],
                "IsActive", Boolean.parseBoolean(c[5]), "contact", contacts, "__v", 0);
    }

    // ---- Call logs ----

    Map<String, Object> addCallLog(User me, Map<String, String> p) {
        // createdAt must be an ISO local date-time, date and time joined by T and no zone.
        // Anything else is refused before anything is stored.
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(get(p, "createdAt"));
        } catch (RuntimeException e) {
            return refuse("Invalid createdAt: " + get(p, "createdAt"));
        }
        String customerType = "";
        // There is no break, so the last row whose name matches ignoring case sets customerType.
        // It stays "" when none matches.
        for (String[] c : customers) if (c[2].equalsIgnoreCase(get(p, "customerName"))) customerType = c[4];
        CallLog c = new CallLog();
        c.by = me;
        c.at = at;
        // The entry is built once here. date, time and created_at all come from at, followUp comes
        // from the date parameter, and salesmanName and email are both the caller's email.
        c.json = obj("_id", newId(), "customerType", customerType, "region", me.region, "salesmanName", me.email,
                "isCopyEmail", get(p, "isCopyEmail"), "customerId", get(p, "customerId"), "callType", get(p, "callType"),
                "date", at.format(DAY), "salesmanId", me.id, "time", at.format(TIME),
                "created_at", at.toLocalDate().toString(), "order", get(p, "order"), "vibe", get(p, "vibe"),
                "location", get(p, "location"), "latitude", get(p, "latitude"), "longitude", get(p, "longitude"),
                "comment", get(p, "comment"), "contact", get(p, "contact"), "customerName", get(p, "customerName"),
                "email", me.email, "followUp", get(p, "date"), "__v", 0);
        calls.add(c);
        return ok("Call log added successfully");
    }

    /**
     * fromDate and toDate are optional DAY values, both inclusive. customerName must match
     * ignoring case, so an empty one matches only empty-named logs. salesmanName is a substring
     * test, so empty matches every salesman.
     */
    Map<String, Object> callLogs(Map<String, String> p) {
        LocalDate from = null, to = null;
        if (!get(p, "fromDate").isEmpty() && (from = parseDay(get(p, "fromDate"))) == null)
            return refuse("Invalid fromDate: " + get(p, "fromDate"));
        if (!get(p, "toDate").isEmpty() && (to = parseDay(get(p, "toDate"))) == null)
            return refuse("Invalid toDate: " + get(p, "toDate"));
        List<CallLog> hits = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {   // newest insertion first
            CallLog c = calls.get(i);
            LocalDate day = c.at.toLocalDate();
            if (c.json.get("customerName").toString().equalsIgnoreCase(get(p, "customerName"))
                    && contains(c.by.email, get(p, "salesmanName"))
                    && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to)))
                hits.add(c);
        }
        hits.sort(Comparator.comparing((CallLog c) -> c.at).reversed());   // stable: ties keep insertion order
        int page;
        try {
            // A page below 1, or one that is missing or unreadable, becomes 1.
            page = Math.max(1, Integer.parseInt(get(p, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        // With 23 hits, page 2 gives start 10, end 20 and remain 3, and page 3 gives 20, 23 and 0.
        // Page 5 is clamped to start 23, giving empty data and remain 0.
        int start = Math.min((page - 1) * PAGE_SIZE, hits.size()), end = Math.min(start + PAGE_SIZE, hits.size());
        List<Object> data = new ArrayList<>();
        for (CallLog c : hits.subList(start, end)) data.add(c.json);
        return ok("Call logs", "remain", hits.size() - end, "data", data);
    }

    /** Day metrics of a user and the user's region; the app reads message "error" as failure. */
    Map<String, Object> callsByDate(Map<String, String> p) {
        User u = userByEmail(get(p, "email"));
        LocalDate day = parseDay(get(p, "date"));
        // This error map is built directly rather than through refuse, with "error" as the
        // message.
        if (u == null || day == null) return obj("code", 400, "status", "error", "message", "error");
        // team holds every call of the user's region on that day, the user's own included; mine
        // holds only the user's.
        List<CallLog> team = new ArrayList<>(), mine = new ArrayList<>();
        for (CallLog c : calls) {
            if (!c.by.region.equals(u.region) || !c.at.toLocalDate().equals(day)) continue;
            team.add(c);
            if (c.by == u) mine.add(c);
        }
        // rank is 1 plus the number of region members with strictly more calls that day, so ties
        // share a rank. With counts 5, 3, 3 and 1, a user with 3 gets rank 2.
        int members = 0, rank = 1;
        // Members include users with no calls. u itself is counted, so members is at least 1 and
        // the average never divides by zero.
        for (User other : users.values()) {
            if (!other.region.equals(u.region)) continue;
            members++;
            int count = 0;
            for (CallLog c : team) if (c.by == other) count++;
            if (count > mine.size()) rank++;
        }
        // For example, 7 team calls among 2 members give averageCallLog 3.5; rank is sent as a
        // string.
        Map<String, Object> entry = obj("memberFirstcall", callTime(mine, false), "memberLastcall", callTime(mine, true),
                "teamFirstcall", callTime(team, false), "teamLastcall", callTime(team, true),
                "averageCallLog", (double) team.size() / members, "totalTeamMember", members,
                "totalCallLog", mine.size(), "region", u.region, "email", u.email, "rank", String.valueOf(rank));
        return ok("success", "data", Collections.singletonList(entry));
    }

    /** HH:mm of the earliest (or latest) call of the list, "00:00" when there is none. */
    static String callTime(List<CallLog> list, boolean latest) {
        if (list.isEmpty()) return "00:00";
        Comparator<CallLog> byTime = Comparator.comparing(c -> c.at);
        // From calls at 09:15 and 14:40, earliest gives 09:15 and latest 14:40.
        return (latest ? Collections.max(list, byTime) : Collections.min(list, byTime)).at.format(TIME);
    }

    // ---- Orders ----

    Map<String, Object> branchList(Map<String, String> p) {
        // Branch rows: 0 id, 1 name, 2 email, 3 region, which must equal the user's region
        // exactly.
        User u = userByEmail(get(p, "email"));
        if (u == null) return refuse("No account with this email");
        List<Object> data = new ArrayList<>();
        for (String[] b : branches)
            if (b[3].equals(u.region)) data.add(obj("_id", b[0], "email", b[2], "name", b[1], "__v", 0));
        return ok("Branch list", "data", data);
    }

    Map<String, Object> createOrder(Map<String, String> p) {
        String[] branch = null;
        // There is no break, so the last row with an exactly equal id is used.
        for (String[] b : branches) if (b[0].equals(get(p, "branchId"))) branch = b;
        if (branch == null) return refuse("Unknown branch");
        // The parameters are copied only after the branch is found, so refused orders are not
        // kept.
        orders.add(new LinkedHashMap<>(p));
        String subject = "New order for " + get(p, "customerName");
        StringBuilder text = new StringBuilder(subject).append("\n\n");
        StringBuilder html = new StringBuilder("<html><body><p>").append(html(subject)).append("</p><table border=\"1\">");
        // ORDER_FIELDS alternates key and label, hence the step of 2; absent fields print as empty
        // values.
        for (int i = 0; i < ORDER_FIELDS.length; i += 2) {
            String label = ORDER_FIELDS[i + 1], value = get(p, ORDER_FIELDS[i]);
            text.append(label).append(": ").append(value).append('\n');
            // Labels and values pass through html, so markup typed into a field shows as text.
            html.append("<tr><th>").append(html(label)).append("</th><td>").append(html(value)).append("</td></tr>");
        }
        html.append("</table></body></html>");
        System.out.println("---- Mail to " + branch[2] + "\nSubject: " + subject + "\n\n" + text + "\n" + html + "\n----");
        return ok("Order sent to " + branch[1], "data", obj("subject", subject, "text", text.toString(), "html", html.toString()));
    }

    // ---- Geocoding ----

    /** The nearest place within 5 km of latlng=lat,long. */
    Map<String, Object> geocode(Map<String, String> p) {
        // bestKm starts at 5, so only places within 5 km qualify. Because of <=, a later place at
        // the same distance replaces an earlier one.
        String best = null;
        double bestKm = 5;
        try {
            // Without a comma ll[1] throws. That, like a bad number here or in a places row, lands
            // in the catch and gives ZERO_RESULTS.
            String[] ll = get(p, "latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
            for (String[] place : places) {
                double km = distanceKm(lat, lon, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
                if (km <= bestKm) {
                    bestKm = km;
                    best = place[2];
                }
            }
        } catch (RuntimeException e) {
            best = null;   // unreadable latlng: no result
        }
        // Geocoding answers carry only results and status, with no code or message fields.
        if (best == null) return obj("results", new ArrayList<>(), "status", "ZERO_RESULTS");
        return obj("results", Collections.singletonList(obj("formatted_address", best)), "status", "OK");
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. One degree of latitude apart gives
     * 2·6371·0.5° in radians, about 111.2 km.
     */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    // ---- Helpers ----

    User userByEmail(String email) {
        // Lower-cases with Locale.ROOT, as register does for its keys, so lookups ignore case.
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    String newId() {
        // The counter is incremented before formatting, so ids are 24 zero-padded hex digits
        // ending ...001, ...002 and so on. It is only called from routes that run under handle's
        // lock.
        return String.format("%024x", ++lastId);
    }

    /**
     * One random hex digit is appended per step, so the result has exactly length characters.
     */
    String hex(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    /**
     * An absent key reads as "", so endpoints can call isEmpty and equals without null checks.
     */
    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /**
     * Both sides are lower-cased with Locale.ROOT; an empty part is contained in any string.
     */
    static boolean contains(String s, String part) {
        return s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /**
     * Any failure, an empty string included, gives null. Callers treat null as invalid, or as
     * absent where the value was optional.
     */
    static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The first line is dropped as a header and blank lines are skipped. The -1 limit keeps
     * trailing empty columns, so "a\tb\t" gives three. A file with no lines at all makes subList
     * throw.
     */
    static List<String[]> readTsv(String dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get(dir, name), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size()))
            if (!line.trim().isEmpty()) rows.add(line.split("\t", -1));
        return rows;
    }

    /**
     * Takes key-value pairs in order; LinkedHashMap keeps that order in the JSON, and a repeated
     * key keeps its last value. An odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * Extra pairs follow code, status and message; a repeated key in more would overwrite them.
     */
    static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = obj("code", 200, "status", "success", "message", message);
        m.putAll(obj(more));
        return m;
    }

    /**
     * The app sees this 400 only in the body, since handle still sends HTTP 200.
     */
    static Map<String, Object> refuse(String message) {
        return obj("code", 400, "status", "error", "message", message);
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    static String json(Object v) {
        // For example, obj("a", 1, "b", list of "x") writes {"a":1,"b":["x"]}. Map keys go through
        // String.valueOf and are escaped.
        if (v instanceof String) return "\"" + escape((String) v) + "\"";
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder s = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                s.append(s.length() > 0 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return "{" + s + "}";
        }
        if (v instanceof List) {
            for (Object item : (List<?>) v) s.append(s.length() > 0 ? "," : "").append(json(item));
            return "[" + s + "]";
        }
        // null and any type not handled above are written as null.
        return "null";
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c == '\r') out.append("\\r");
            else if (c == '\t') out.append("\\t");
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    static String html(String s) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again. "<a&b>" becomes "&lt;a&amp;b&gt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
