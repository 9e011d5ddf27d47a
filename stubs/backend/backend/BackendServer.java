// Stand-in for the app's backend: the app's own server (ApiService on the auth and home-services base
// URLs) cannot be had, so this small loopback server, written from the app's callers, does its work.
// State comes from seed.json next to this file. The app is pointed at it through the prefs
// enteredAuthUrl = authUrl() and enteredHomeServicesUrl = homeServicesUrl().
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final String HS = "/hs-backend/";
    private static final Pattern LIST = Pattern.compile("api/v1/partner/(new/jobs|legal/my-leads|jobs|legal/new/jobs)/(\\d*)");
    private static BackendServer instance;

    private final HttpServer server;
    private final Random random = new Random();

    private int pageSize;
    private List<JsonObject> partners;
    private Map<String, JsonObject> companies;
    private List<JsonObject> leads;
    private JsonObject enumMap, weeklyMetrics, lineItemSplits, shortUrls, files;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private String lastLoginPhone;
    private final List<Received> log = new ArrayList<>();

    /** One request as it arrived: query, form and multipart fields, the raw body, headers and an uploaded file. */
    private static final class Received {
        final String path;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Headers headers = new Headers();
        String body;
        byte[] file;

        Received(String path) {
            this.path = path;
        }
    }

    /** Starts the server once per JVM (ApiUrls keeps the first URLs it sees) and returns it. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[backend] serving on " + authUrl());
    }

    public String authUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String homeServicesUrl() {
        return authUrl() + "hs-backend/";
    }

    /** Reloads the seed and forgets codes, sessions and received requests. */
    public synchronized void reset() {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pageSize = seed.get("pageSize").getAsInt();
        partners = new ArrayList<>();
        for (JsonElement p : seed.getAsJsonArray("partners")) partners.add(p.getAsJsonObject());
        companies = new HashMap<>();
        for (JsonElement c : seed.getAsJsonArray("companies")) companies.put(str(c.getAsJsonObject(), "id"), c.getAsJsonObject());
        leads = new ArrayList<>();
        for (JsonElement l : seed.getAsJsonArray("leads")) {
            JsonObject lead = l.getAsJsonObject();
            if (lead.has("servicingDay")) lead.addProperty("servicingDate", at(lead.get("servicingDay").getAsInt(), str(lead, "servicingTime")));
            if (lead.has("inspectionDay")) lead.addProperty("currentInspectionDate", at(lead.get("inspectionDay").getAsInt(), str(lead, "inspectionTime")));
            leads.add(lead);
        }
        enumMap = seed.getAsJsonObject("enumMap");
        weeklyMetrics = seed.getAsJsonObject("weeklyMetrics");
        lineItemSplits = seed.getAsJsonObject("lineItemSplits");
        shortUrls = seed.getAsJsonObject("shortUrls");
        files = seed.getAsJsonObject("files");
        otps.clear();
        sessions.clear();
        lastLoginPhone = null;
        log.clear();
    }

    /** The OTP last sent to this phone and not yet used, or null. */
    public synchronized String otpFor(String phone) {
        return otps.get(phone);
    }

    /** Logs the partner with this phone in, as a verified OTP does, and returns the Set-Cookie value of the session. */
    public synchronized String login(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, phone);
        lastLoginPhone = phone;
        return "JSESSIONID=" + token + "; Path=/; HttpOnly";
    }

    /** Query, form and multipart fields of every request whose path ends with pathSuffix, oldest first. */
    public synchronized List<Map<String, String>> received(String pathSuffix) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Received r : log) if (matches(r, pathSuffix)) out.add(new LinkedHashMap<>(r.fields));
        return out;
    }

    /** Raw body (e.g. JSON) of the last request whose path ends with pathSuffix, or null. */
    public synchronized String lastBody(String pathSuffix) {
        Received r = last(pathSuffix);
        return r == null ? null : r.body;
    }

    /** Headers of the last request whose path ends with pathSuffix (names case-insensitive), or null. */
    public synchronized Map<String, List<String>> lastHeaders(String pathSuffix) {
        Received r = last(pathSuffix);
        if (r == null) return null;
        Map<String, List<String>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        copy.putAll(r.headers);
        return copy;
    }

    /** Bytes of the file part of the last multipart request whose path ends with pathSuffix, or null. */
    public synchronized byte[] lastFile(String pathSuffix) {
        Received r = last(pathSuffix);
        return r == null ? null : r.file;
    }

    /** The current state of a lead (e.g. offerState, partnerId after a claim), as JSON text, or null. */
    public synchronized String lead(String id) {
        JsonObject lead = find(leads, "id", id);
        return lead == null ? null : lead.toString();
    }

    /** The partner with this phone, as JSON text, or null. */
    public synchronized String partner(String phone) {
        JsonObject partner = find(partners, "phone", phone);
        return partner == null ? null : partner.toString();
    }

    private Received last(String pathSuffix) {
        for (int i = log.size() - 1; i >= 0; i--) if (matches(log.get(i), pathSuffix)) return log.get(i);
        return null;
    }

    private static boolean matches(Received r, String pathSuffix) {
        return trim(r.path).endsWith(trim(pathSuffix));
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Received r = new Received(path);
        r.headers.putAll(ex.getRequestHeaders());
        r.fields.putAll(decode(ex.getRequestURI().getRawQuery()));
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            r.fields.putAll(decode(new String(raw, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (raw.length > 0) {
            r.body = new String(raw, StandardCharsets.UTF_8);
        }
        log.add(r);
        if (path.startsWith("/files/") && files.has(path.substring(7))) {
            send(ex, 200, path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream",
                    files.get(path.substring(7)).getAsString().getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        JsonObject answer;
        try {
            answer = route(ex, path, r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", status(0, 500, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            System.out.println("[backend] 404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
            send(ex, 404, "application/json", status(0, 404, "Not found: " + path).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = answer.toString();
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
        send(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(HttpExchange ex, String path, Received r) {
        Map<String, String> f = r.fields;
        switch (path) {
            case "/api/v1/partner/account/otp/send": return sendOtp(f.get("phone"), f.get("type"));
            case "/api/v1/partner/account/otp/validate": return validateOtp(ex, f.get("phone"), f.get("otp"), f.get("type"));
            case "/api/v1/partner/account/register": return register(f);
            case "/api/v3/user/info": return userInfo(ex);
            case "/api/v1/admin/shorturl/getFullUrl": return fullUrl(f.get("shortCode"));
            case "/api/v2/device_info/android/register":
            case "/api/v1/device_info/android/messaging/partner":
            case "/api/v2/device_info/android/messaging/unsecure":
            case "/notification-api/webhook/app":
                return sts(1, "Saved");
        }
        if (!path.startsWith(HS)) return null;
        String p = path.substring(HS.length());
        Matcher list = LIST.matcher(p);
        if (list.matches()) return leads(list.group(1), list.group(2).isEmpty() ? 0 : Integer.parseInt(list.group(2)), f);
        if (p.equals("api/v1/partner/validate")) return phoneStatus(f.get("phone"));
        if (p.equals("api/v1/partner/leadOffer/claim")) return offer(true, r);
        if (p.equals("api/v1/partner/leadOffer/reject")) return offer(false, r);
        if (p.equals("api/v1/partner/weeklyMetrics")) {
            if (find(partners, "id", f.get("id")) == null) return sts(0, "Partner not found");
            JsonObject o = sts(1, "Success");
            o.add("data", metrics(f.get("id")));
            return o;
        }
        if (p.equals("api/v1/pnm/lineitem/relocation/lineitem/split")) {
            if (f.get("leadId") == null || !lineItemSplits.has(f.get("leadId"))) return sts(0, "No line items for lead " + f.get("leadId"));
            JsonObject data = new JsonObject();
            data.add("splitMap", lineItemSplits.get(f.get("leadId")));
            JsonObject o = sts(1, "Success");
            o.add("data", data);
            return o;
        }
        if (p.equals("api/v1/checkpoint/asset/") || p.equals("api/v1/checkpoint/asset")) {
            if (r.file == null) return sts(0, "No file");
            if (find(leads, "id", f.get("parentId")) == null) return null; // an unknown lead: 404
            JsonObject data = new JsonObject();
            data.addProperty("id", "AS" + log.size());
            data.addProperty("parentId", f.get("parentId"));
            data.addProperty("size", r.file.length);
            JsonObject o = sts(1, "Uploaded");
            o.add("data", data);
            return o;
        }
        if (p.startsWith("api/v1/partner/upsert/partnerReference/")) {
            if (find(partners, "id", p.substring(39)) == null) return sts(0, "Partner not found");
            int count = r.body == null ? 0 : JsonParser.parseString(r.body).getAsJsonArray().size();
            return sts(1, count + " contacts shared");
        }
        if (p.startsWith("v1/vendor/get/profile/")) {
            JsonObject partner = find(partners, "id", p.substring(22));
            if (partner == null) return status(0, 404, "Partner not found");
            JsonObject company = partner.has("companyId") ? companies.get(str(partner, "companyId")) : null;
            JsonObject data = new JsonObject();
            data.addProperty("userName", str(partner, "name"));
            data.addProperty("userEmail", str(partner, "email"));
            data.addProperty("userPhone", str(partner, "phone"));
            data.addProperty("businessName", company == null ? "" : str(company, "name"));
            JsonObject o = status(1, 200, "Success");
            o.add("data", data);
            return o;
        }
        if (p.startsWith("v1/vendor/company/")) {
            JsonObject company = companies.get(p.substring(18));
            if (company == null) return status(0, 404, "Company not found");
            JsonObject o = status(1, 200, "Success");
            o.add("data", company);
            return o;
        }
        return null;
    }

    private JsonObject sendOtp(String phone, String type) {
        if (phone == null || phone.isEmpty()) return status(0, 400, "Enter a valid phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code + " is your OTP");
        JsonObject partner = find(partners, "phone", phone);
        JsonObject other = new JsonObject();
        JsonObject o;
        if (partner == null && "login".equals(type)) {
            other.addProperty("isNewUser", true);
            o = status(1, 12001, "OTP sent to new user");
        } else {
            other.addProperty("isNewUser", false);
            other.addProperty("isNoBrokerEmployee", partner != null && partner.get("employee").getAsBoolean());
            if (partner != null && partner.has("userId")) other.addProperty("userId", str(partner, "userId"));
            o = status(1, 11001, "OTP sent");
        }
        o.add("data", new JsonObject());
        o.add("otherParams", other);
        return o;
    }

    private JsonObject validateOtp(HttpExchange ex, String phone, String otp, String type) {
        String code = phone == null ? null : otps.get(phone);
        if (code == null) return status(0, 400, "No OTP was sent to this number");
        if (!code.equals(otp)) return status(0, 400, "Incorrect OTP");
        otps.remove(phone);
        // Job start/end codes verify the customer's phone: only login and sign-up codes open a session.
        if ("login".equals(type) || "verify".equals(type)) ex.getResponseHeaders().add("Set-Cookie", login(phone));
        return status(1, 200, "OTP verified");
    }

    private JsonObject register(Map<String, String> f) {
        String phone = f.get("phone");
        if (phone == null || phone.isEmpty() || f.get("name") == null || f.get("email") == null) return status(0, 400, "Name, email and phone are required");
        if (find(partners, "phone", phone) != null) return status(0, 409, "A partner with this phone already exists");
        JsonObject partner = new JsonObject();
        partner.addProperty("id", "P" + (1001 + partners.size()));
        partner.addProperty("phone", phone);
        partner.addProperty("name", f.get("name"));
        partner.addProperty("email", f.get("email"));
        JsonArray services = new JsonArray();
        if (f.get("services") != null) for (String s : f.get("services").split(",")) services.add(s.trim());
        partner.add("services", services);
        partner.addProperty("city", f.get("city"));
        partner.addProperty("isSupervisor", false);
        partner.addProperty("rating", 0.0);
        partner.addProperty("employee", false);
        partner.addProperty("myLeadsTabVisible", false);
        partners.add(partner);
        return status(1, 200, "Account created");
    }

    private JsonObject phoneStatus(String phone) {
        JsonObject partner = find(partners, "phone", phone);
        JsonObject data = new JsonObject();
        data.addProperty("isNewUser", String.valueOf(partner == null));
        if (partner != null) {
            lastLoginPhone = phone;
            data.add("rating", partner.get("rating"));
            data.addProperty("id", str(partner, "id"));
            data.addProperty("userName", str(partner, "name"));
            data.addProperty("userEmail", str(partner, "email"));
            data.addProperty("userPhone", str(partner, "phone"));
            data.add("isSupervisor", partner.get("isSupervisor"));
            data.add("isMyLeadsTabVisible", partner.get("myLeadsTabVisible"));
            if (partner.has("companyId")) data.addProperty("companyId", str(partner, "companyId"));
            data.add("services", partner.get("services"));
        }
        JsonObject o = sts(1, "Success");
        o.add("data", data);
        return o;
    }

    /** The session cookie decides; a request without one is taken for the partner last logged in (e.g. by Google after the phone check). */
    private JsonObject userInfo(HttpExchange ex) {
        String phone = lastLoginPhone;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                for (String part : cookie.split(";")) {
                    if (part.trim().startsWith("JSESSIONID=")) phone = sessions.get(part.trim().substring(11));
                }
            }
        }
        JsonObject partner = phone == null ? null : find(partners, "phone", phone);
        if (partner == null) return status(0, 401, "Unauthorized");
        JsonObject data = new JsonObject();
        data.addProperty("id", str(partner, "id"));
        data.addProperty("name", str(partner, "name"));
        data.addProperty("email", str(partner, "email"));
        data.addProperty("phone", str(partner, "phone"));
        data.addProperty("isLoggedIn", true);
        data.addProperty("user_type", partner.get("employee").getAsBoolean() ? "EMPLOYEE" : "PARTNER");
        JsonObject o = status(1, 200, "Success");
        o.add("data", data);
        return o;
    }

    private JsonObject fullUrl(String shortCode) {
        if (shortCode == null || !shortUrls.has(shortCode)) return status(0, 404, "Short URL not found");
        String url = shortUrls.get(shortCode).getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("fullUrl", url.contains("://") ? url : authUrl() + url);
        JsonObject o = status(1, 200, "Success");
        o.add("data", data);
        return o;
    }

    /**
     * new/jobs and legal/my-leads list the open offers made to the partner (or, for a supervisor, to
     * anyone of the company); jobs and legal/new/jobs list the leads assigned the same way. The legal
     * lists hold only legal leads, the others none. startDate is inclusive and endDate exclusive
     * (dd/MM/yyyy, the day starting at local midnight); jobStatus is a comma-separated list of jobState.
     */
    private JsonObject leads(String list, int page, Map<String, String> f) {
        JsonObject partner = find(partners, "id", f.get("partnerId"));
        if (partner == null) return sts(0, "Partner not found");
        Set<String> team = new HashSet<>();
        team.add(str(partner, "id"));
        if ("true".equals(f.get("isSupervisor")) && partner.get("isSupervisor").getAsBoolean()) {
            for (JsonObject p : partners) if (partner.has("companyId") && str(partner, "companyId").equals(str(p, "companyId"))) team.add(str(p, "id"));
        }
        Long start, end;
        try {
            start = day(f.get("startDate"));
            end = day(f.get("endDate"));
        } catch (ParseException e) {
            return sts(0, "Dates must be dd/MM/yyyy");
        }
        Set<String> states = null;
        if (f.get("jobStatus") != null) {
            states = new HashSet<>();
            for (String s : f.get("jobStatus").split(",")) states.add(s.trim());
        }
        boolean offers = list.equals("new/jobs") || list.equals("legal/my-leads");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lead : leads) {
            if (list.startsWith("legal/") != str(lead, "leadType").contains("LEGAL")) continue;
            if (f.get("leadId") != null && !f.get("leadId").equals(str(lead, "id"))) continue;
            if (offers ? !openFor(lead, team) : !team.contains(str(lead, "partnerId"))) continue;
            if (start != null && date(lead) < start || end != null && date(lead) >= end) continue;
            if (states != null && !states.contains(str(lead, "jobState"))) continue;
            found.add(lead);
        }
        if ("ASC".equals(f.get("order"))) found.sort(Comparator.comparingLong(BackendServer::date));
        if ("DESC".equals(f.get("order"))) found.sort(Comparator.comparingLong(BackendServer::date).reversed());
        JsonArray pageItems = new JsonArray();
        for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) pageItems.add(found.get(i));
        JsonObject data = new JsonObject();
        data.add("data", pageItems);
        data.add("enumMap", enumMap);
        JsonObject o = sts(1, "Success");
        o.add("data", data);
        return o;
    }

    private static boolean openFor(JsonObject lead, Set<String> team) {
        if (!"OPEN".equals(str(lead, "offerState"))) return false;
        for (JsonElement id : lead.getAsJsonArray("offeredTo")) {
            if (team.contains(id.getAsString()) && !has(lead.getAsJsonArray("rejectedBy"), id.getAsString())) return true;
        }
        return false;
    }

    /** Claims or rejects the offer of a lead for a partner: a JSON body {leadId, partnerId, ...}, or the same as query fields (template URLs). */
    private JsonObject offer(boolean claim, Received r) {
        Map<String, String> in = new HashMap<>(r.fields);
        if (r.body != null) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.body).getAsJsonObject().entrySet()) in.put(e.getKey(), e.getValue().getAsString());
        }
        JsonObject lead = find(leads, "id", in.get("leadId"));
        String partnerId = in.get("partnerId");
        if (lead == null) return sts(0, "Lead not found");
        if (!has(lead.getAsJsonArray("offeredTo"), partnerId)) return sts(0, "The lead was not offered to this partner");
        if (!"OPEN".equals(str(lead, "offerState"))) return sts(0, "The offer was already claimed");
        if (has(lead.getAsJsonArray("rejectedBy"), partnerId)) return sts(0, "The offer was already rejected");
        JsonObject metrics = metrics(partnerId);
        if (claim) {
            lead.addProperty("offerState", "CLAIMED");
            lead.addProperty("partnerId", partnerId);
            if (str(lead, "jobState").equals("HS_LEAD_OFFERED")) lead.addProperty("jobState", "HS_SERVICING_IN_PROGRESS");
            metrics.addProperty("acceptedCount", metrics.get("acceptedCount").getAsInt() + 1);
            return sts(1, "Offer claimed");
        }
        if (!lead.has("rejectedBy")) lead.add("rejectedBy", new JsonArray());
        lead.getAsJsonArray("rejectedBy").add(partnerId);
        metrics.addProperty("rejectedCount", metrics.get("rejectedCount").getAsInt() + 1);
        return sts(1, "Offer rejected");
    }

    private JsonObject metrics(String partnerId) {
        if (!weeklyMetrics.has(partnerId)) {
            weeklyMetrics.add(partnerId, JsonParser.parseString("{acceptedCount:0,rejectedCount:0,missedCount:0,offerCount:0,wtdEarnings:0.0,showStickyNotification:false}"));
        }
        return weeklyMetrics.getAsJsonObject(partnerId);
    }

    private static JsonObject sts(int sts, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("sts", sts);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject status(int status, int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusCode", statusCode);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        if (value == null) return null;
        for (JsonObject item : items) if (value.equals(str(item, key))) return item;
        return null;
    }

    private static boolean has(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The day a lead is listed under: its servicing date, else its inspection date, else 0. */
    private static long date(JsonObject lead) {
        return lead.has("servicingDate") ? lead.get("servicingDate").getAsLong()
                : lead.has("currentInspectionDate") ? lead.get("currentInspectionDate").getAsLong() : 0;
    }

    private static long at(int days, String time) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        if (!time.isEmpty()) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        }
        return c.getTimeInMillis();
    }

    private static Long day(String ddMMyyyy) throws ParseException {
        return ddMMyyyy == null ? null : new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy).getTime();
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Splits a multipart/form-data body: text parts become fields, a file part gives its file name as field and its bytes as the file. */
    private static void multipart(byte[] raw, String boundary, Received r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= raw.length || raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2;
            int next = indexOf(raw, delimiter, start);
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("; *name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("; *filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (fileName.find()) {
                    r.fields.put(name.group(1), fileName.group(1));
                    r.file = content;
                } else {
                    r.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.equals("application/json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
