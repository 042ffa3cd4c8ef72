/*
 * Stands in for the app's back ends, which can't be reached here: the Net API ("avsclient/", and its
 * user-filtered base "avsclient/usercontent/"), AVS ("AVS/besc?action=..."), the recommendation
 * server ("RE/REController.do?method=..."), the DRM licence server, the voucher and account web
 * pages, the stream and image hosts. Every answer is computed from backend/catalogue.json and from
 * the state kept while the server runs (sessions, progress, favourites, ratings, devices, streams,
 * purchases). Sign-in accepts the users of the data file; billing answers unpaid unless test code
 * sets paid.
 */
package backend;

import br.com.lanvonix.now.data.api.netApi.NetApiEndpoints;
import br.com.lanvonix.now.data.avsApi.AVSApiEndpoints;
import br.com.lanvonix.now.data.recommendationApi.RecommendationEndpoints;
import br.com.lanvonix.now.dorsafen.pak.DRMHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** GetIsFavoriteContent's KO message for a title that isn't in the list (R.string.all_content_not_favourite_content). */
    public static final String NOT_FAVOURITE = "Content is not favourite";
    private static final int SEGMENTS = 3, SEGMENT_SECONDS = 4, MAX_PIN_ATTEMPTS = 3;

    /** Billing: PurchaseItem answers ACN_8003 (no credit) to mobile-contract users and ACN_8005 (purchase error) to the others unless test code sets this. */
    public volatile boolean paid;
    /** GetCDN answers KO_GEO_BLOCKING while test code sets this (the client outside the country). */
    public volatile boolean abroad;
    /** The next call whose address holds this is cut off unanswered, as a server closes a connection it kept idle. */
    public volatile String cutOff;
    /** The code the last SendMsePinNet "sent" by SMS. */
    public volatile String smsCode;
    /** learnAction calls received: userId, contentItemId, actionId, channelNumber. */
    public final List<String[]> learnedActions = Collections.synchronizedList(new ArrayList<>());
    /** PurchaseItem calls received: itemId and paymentTypeId. */
    public final List<String> purchases = Collections.synchronizedList(new ArrayList<>());
    /** playback/KeepAlive calls received. */
    public final java.util.concurrent.atomic.AtomicInteger keepAlives = new java.util.concurrent.atomic.AtomicInteger();
    /** NotifyDownload calls received: contentId:delta (delta 10000 once the download has ended). */
    public final List<String> notifiedDownloads = Collections.synchronizedList(new ArrayList<>());

    private final JsonObject data;
    private final Map<String, JsonObject> contents = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new HashMap<>();
    private final Map<String, JsonObject> schedules = new LinkedHashMap<>();
    private final Map<String, UserState> users = new LinkedHashMap<>();
    private final Map<String, UserState> sessions = new HashMap<>();
    private final Map<String, UserState> tokens = new HashMap<>();
    private final Map<String, String[]> streams = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private String base;

    /** Per-user data and state. */
    static class UserState {
        JsonObject data;
        String purchasePin, parentalPin, defaultContract;
        boolean changePin, selectContract;
        int pinAttempts;
        final Set<String> packages = new HashSet<>(), owned = new HashSet<>(), redeemed = new HashSet<>(), favourites = new LinkedHashSet<>();
        final Map<String, Long> rentals = new HashMap<>();
        final Map<String, Integer> ratings = new HashMap<>();
        final LinkedHashMap<String, Integer> progress = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Map<String, String> vouchers = new HashMap<>();
        int associations;
        String str(String key) { return data.get(key).getAsString(); }
    }

    public BackendServer() {
        this("/backend/catalogue.json");
    }

    public BackendServer(String resource) {
        try (InputStream in = BackendServer.class.getResourceAsStream(resource)) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            contents.put(id(c), c);
            if (c.has("seasons")) for (JsonElement s : c.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                int n = season.get("seasonNumber").getAsInt(), ep = 0;
                season.addProperty("type", "season");
                season.addProperty("title", "Temporada " + n);
                for (JsonElement x : season.getAsJsonArray("episodes")) {
                    JsonObject episode = x.getAsJsonObject();
                    episode.addProperty("type", "episode");
                    episode.addProperty("seriesId", id(c));
                    episode.addProperty("seriesTitle", str(c, "title"));
                    episode.addProperty("seasonNumber", n);
                    episode.addProperty("episodeNumber", ++ep);
                    episode.addProperty("cpId", "cp" + id(episode));
                    // The ids whose products may play the episode: here its own only.
                    episode.add("ids", new JsonArray());
                    episode.getAsJsonArray("ids").add(id(episode));
                    for (String k : new String[]{"ageRating", "releaseYear", "audioType", "genres", "pkg", "channel", "downloadToGo", "rating"})
                        if (c.has(k)) episode.add(k, c.get(k));
                    contents.put(id(episode), episode);
                }
            }
        }
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            channels.put(id(ch), ch);
            JsonArray programs = ch.getAsJsonArray("programs");
            // The programmes repeat from yesterday's midnight to tomorrow's end, so the guide always spans today.
            long t = dayStart - 86400;
            for (int i = 0; t < dayStart + 2 * 86400; i++) {
                JsonObject p = programs.get(i % programs.size()).getAsJsonObject(), s = new JsonObject();
                long end = t + p.get("min").getAsInt() * 60L;
                s.addProperty("id", id(ch) + String.format(Locale.ROOT, "%04d", i));
                s.addProperty("channel", id(ch));
                s.addProperty("program", i % programs.size());
                s.addProperty("startTime", t);
                s.addProperty("endTime", end);
                schedules.put(id(s), s);
                t = end;
            }
        }
        for (JsonElement e : data.getAsJsonArray("categories")) categories.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users")) {
            UserState u = new UserState();
            u.data = e.getAsJsonObject();
            u.purchasePin = u.str("purchasePin");
            u.parentalPin = u.str("parentalPin");
            u.defaultContract = u.str("defaultServiceID");
            u.changePin = u.data.get("changePin").getAsBoolean();
            u.selectContract = u.data.get("selectContract").getAsBoolean();
            for (JsonElement p : u.data.getAsJsonArray("packages")) u.packages.add(p.getAsString());
            users.put(u.str("crmAccountId"), u);
        }
    }

    /** Starts on 127.0.0.1 and a free port; returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Points the app's three endpoint enums at baseUrl, and its DRM layer's licence requests at
     * baseUrl + "drm/licence"; call before the app builds its Retrofit clients.
     */
    public static void pointAppAt(String baseUrl) {
        DRMHandler.licenseServerUrl = baseUrl + "drm/licence";
        for (NetApiEndpoints e : NetApiEndpoints.values()) e.setHost(baseUrl);
        for (AVSApiEndpoints e : AVSApiEndpoints.values()) e.setHost(baseUrl);
        for (RecommendationEndpoints e : RecommendationEndpoints.values()) e.setHost(baseUrl);
    }

    /** Starts the server and points the app at it. */
    public static BackendServer startForApp() throws IOException {
        BackendServer server = new BackendServer();
        pointAppAt(server.start());
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer().start());
    }

    // ---------------------------------------------------------------------------------------- HTTP

    /** An answer: status code, content type, body. */
    private static class Reply {
        int code;
        final String type;
        final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /** What a handler sees of one request. */
    private class Call {
        final Map<String, String> q = new HashMap<>(), cookies = new HashMap<>();
        String path;
        final String body;
        final List<String> setCookies = new ArrayList<>();

        Call(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            parseQuery(ex.getRequestURI().getRawQuery(), q);
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) parseQuery(body, q);
            String header = ex.getRequestHeaders().getFirst("Cookie");
            if (header != null) for (String c : header.split(";\\s*")) {
                int i = c.indexOf('=');
                if (i > 0) cookies.put(c.substring(0, i), c.substring(i + 1));
            }
        }

        String p(String k) { return q.get(k); }
        boolean yes(String k) { return "Y".equalsIgnoreCase(q.get(k)) || "true".equalsIgnoreCase(q.get(k)); }
        int num(String k, int def) {
            try { return Integer.parseInt(q.get(k)); } catch (RuntimeException e) { return def; }
        }
        UserState user() {
            synchronized (BackendServer.this) {
                String sid = cookies.containsKey("JSESSIONID") ? cookies.get("JSESSIONID") : cookies.get("AVS_CLIENT_JSESSIONID");
                return sid == null ? null : sessions.get(sid);
            }
        }
        void login(UserState u) {
            String sid = UUID.randomUUID().toString().replace("-", ""), token = UUID.randomUUID().toString();
            synchronized (BackendServer.this) {
                sessions.put(sid, u);
                tokens.put(token, u);
            }
            setCookies.add("JSESSIONID=" + sid + "; Path=/; HttpOnly");
            setCookies.add("avs_cookie=" + token + "; Path=/; Max-Age=2592000");
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A path segment: '+' stands for itself there, not for a space. */
    private static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    private void handle(HttpExchange ex) throws IOException {
        String cut = cutOff;
        if (cut != null && ex.getRequestURI().toString().contains(cut)) {
            cutOff = null;
            ex.close();
            return;
        }
        Reply r;
        Call c = new Call(ex);
        try {
            r = route(c);
        } catch (RuntimeException e) {
            r = json(500, net("KO_SERVER", String.valueOf(e), JsonNull.INSTANCE));
        }
        for (String cookie : c.setCookies) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.getResponseHeaders().set("Content-Type", r.type);
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = r.body;
        if (range != null && r.code == 200 && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int to = se[1].isEmpty() || se[0].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(se[1].trim()));
            int from = se[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(se[1].trim())) : Integer.parseInt(se[0].trim());
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            r.code = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    private synchronized Reply route(Call c) {
        String path = c.path;
        if (path.startsWith("/avsclient/usercontent/")) return netApi(c, path.substring("/avsclient/usercontent/".length()), c.user());
        if (path.startsWith("/avsclient/")) return netApi(c, path.substring("/avsclient/".length()), null);
        if (path.equals("/AVS/besc")) return avs(c);
        if (path.equals("/RE/REController.do")) return recommendation(c);
        if (path.startsWith("/stream/")) return stream(path.substring(8));
        if (path.startsWith("/img/")) return image(path.substring(5));
        if (path.startsWith("/drm/")) return licence(c);
        if (path.startsWith("/web/")) return web(c, path.substring(5));
        return json(404, net("NOT_FOUND", path, JsonNull.INSTANCE));
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String type, String body) {
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject net(String status, String message, JsonElement response) {
        return obj("status", status, "message", message, "response", response);
    }

    private static Reply ok(JsonElement response) {
        return json(200, net("OK", "", response == null ? JsonNull.INSTANCE : response));
    }

    private static Reply fail(int code, String status, String message) {
        return json(code, net(status, message, JsonNull.INSTANCE));
    }

    // ------------------------------------------------------------------------------------- Net API

    /** filter is the logged user for the usercontent base (contents limited to what the user holds). */
    private Reply netApi(Call c, String p, UserState filter) {
        UserState u = c.user();
        String[] s = p.split("/");
        switch (s[0]) {
            case "categories":
                if (s.length == 3 && s[2].equals("contents")) return categoryContents(c, decodePath(s[1]), u, filter);
                return page(decodePath(s[1]), u, filter);
            case "teams":
                JsonObject team = byTitle("team", decodePath(s[1]));
                if (team == null) return fail(404, "NOT_FOUND", "team");
                JsonObject teamCategory = category(str(team, "title"), "", "", items(team, u, filter), null);
                teamCategory.add("categories", new JsonArray());
                teamCategory.getAsJsonArray("categories").add(category(str(team, "title"), "editorial", "movies", items(team, u, filter), null));
                return ok(teamCategory);
            case "tvchannels":
                return tvChannelPage(decodePath(s[1]), u, filter);
            case "config":
                return config(c, s[1]);
            case "contents":
                return contentsCall(c, s.length > 1 ? s[1] : "", s.length > 2 ? s[2] : null, u, filter);
            case "content":
                JsonElement tag = data.getAsJsonObject("advertising").get(s[1]);
                return ok(obj("preroll", tag == null ? null : base + tag.getAsString()));
            case "playback":
                return playback(c, s[1], u);
            case "epg":
                return epg(c, s, u, filter);
            case "user":
                return userCall(c, s[1], u);
            default:
                return fail(404, "NOT_FOUND", p);
        }
    }

    private Reply page(String path, UserState u, UserState filter) {
        JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(path);
        if (page == null) {
            // Links name a category, a content holding items, or a channel page.
            JsonObject cat = categories.containsKey(path) ? categories.get(path) : contents.get(path);
            return cat == null ? tvChannelPage(path, u, filter) : ok(categoryOf(cat, u, filter, 0, 30));
        }
        JsonArray subs = new JsonArray();
        for (int i = 1; i < page.size(); i++) subs.add(categoryOf(categories.get(page.get(i).getAsString()), u, filter, 0, 30));
        JsonObject o = category(page.get(0).getAsString(), "", "", new JsonArray(), null);
        o.addProperty("id", path);
        o.add("categories", subs);
        return ok(o);
    }

    private Reply categoryContents(Call c, String id, UserState u, UserState filter) {
        JsonObject cat = categories.containsKey(id) ? categories.get(id) : contents.get(id);
        if (cat == null) return fail(404, "NOT_FOUND", "categories/" + id);
        // The app counts this offset from 1 (its grids ask for 1, 31, 61...).
        JsonObject o = categoryOf(cat, u, filter, c.num("offset", 1) - 1, c.num("limit", 30));
        // The layout asked for (an enum name such as MOVIES or EMPTY) is the layout answered.
        if (c.p("layout") != null) o.addProperty("layout", c.p("layout").equals("EMPTY") ? "" : c.p("layout").toLowerCase(Locale.ROOT));
        return ok(o);
    }

    /** A data category (or a content holding items) as the app's Category, its contents paged. */
    private JsonObject categoryOf(JsonObject cat, UserState u, UserState filter, int offset, int limit) {
        JsonArray all = items(cat, u, filter);
        String type = categories.containsValue(cat) ? str(cat, "type") : "";
        JsonObject o = category(str(cat, "title"), type, str(cat, "layout"), slice(all, offset, limit), cat.getAsJsonObject("link"));
        o.addProperty("id", id(cat));
        o.addProperty("total", all.size());
        if (cat.has("subs")) {
            JsonArray subs = new JsonArray();
            for (JsonElement e : cat.getAsJsonArray("subs")) subs.add(categoryOf(categories.get(e.getAsString()), u, filter, 0, limit));
            o.add("categories", subs);
        }
        return o;
    }

    private static JsonObject category(String title, String type, String layout, JsonArray contents, JsonObject link) {
        JsonObject o = obj("title", title, "type", type, "layout", layout, "contents", contents, "total", contents.size());
        if (link != null) o.add("link", link);
        return o;
    }

    private JsonArray items(JsonObject holder, UserState u, UserState filter) {
        JsonArray out = new JsonArray();
        if (holder.has("items")) for (JsonElement e : holder.getAsJsonArray("items")) {
            String id = e.getAsString();
            if (channels.containsKey(id)) {
                if (filter == null || filter.packages.contains(str(channels.get(id), "pkg"))) out.add(channelContent(channels.get(id)));
            } else if (filter == null || entitled(filter, contents.get(id))) {
                out.add(content(id, u));
            }
        }
        return out;
    }

    private static JsonArray slice(JsonArray a, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < a.size() && out.size() < limit; i++) out.add(a.get(i));
        return out;
    }

    private Reply tvChannelPage(String title, UserState u, UserState filter) {
        JsonObject ch = null;
        for (JsonObject x : channels.values()) if (slug(str(x, "name")).equals(slug(title))) ch = x;
        if (ch == null) return fail(404, "NOT_FOUND", "tvchannels/" + title);
        JsonArray movies = new JsonArray(), shows = new JsonArray();
        for (JsonObject x : contents.values())
            if (id(ch).equals(str(x, "channel")) && (filter == null || entitled(filter, x))) {
                if (str(x, "type").equals("movie")) movies.add(content(id(x), u));
                if (str(x, "type").equals("tvshow")) shows.add(content(id(x), u));
            }
        JsonObject o = category(str(ch, "name"), "", "", new JsonArray(), null);
        o.add("tvChannel", tvChannel(ch, true));
        JsonArray subs = new JsonArray();
        JsonObject rec = category("Recomendados", "recommended_svod_tvod", "", new JsonArray(), null);
        subs.add(rec);
        if (movies.size() > 0) subs.add(category("Filmes", "editorial", "movies", movies, null));
        if (shows.size() > 0) subs.add(category("Series", "editorial", "tv", shows, null));
        o.add("categories", subs);
        return ok(o);
    }

    private Reply config(Call c, String what) {
        JsonObject cfg = data.getAsJsonObject("config");
        JsonArray list = new JsonArray();
        switch (what) {
            case "channels":
                for (JsonObject ch : channels.values()) list.add(obj("id", id(ch), "name", str(ch, "name")));
                return ok(list);
            case "liveChannels":
                return ok(data.get("channelTypes"));
            case "signInDetails":
                JsonObject provider = new JsonObject(), login = new JsonObject(), voucher = new JsonObject();
                login.add("form", form(base + "avsclient/user/authentication", "native_", "POST",
                        field("E-mail", "username", "text"), field("Senha", "password", "password")));
                voucher.add("form", form(base + "web/voucher", "iframe", "GET"));
                provider.add("login", login);
                provider.add("voucher", voucher);
                JsonArray services = data.getAsJsonArray("services").deepCopy();
                for (JsonElement sv : services) for (JsonElement pr : sv.getAsJsonObject().getAsJsonArray("providers")) {
                    JsonObject urls = pr.getAsJsonObject().getAsJsonObject("urls");
                    for (String k : new ArrayList<>(urls.keySet())) urls.addProperty(k, base + urls.get(k).getAsString());
                }
                provider.add("services", services);
                return ok(provider);
            case "settings":
                JsonObject settings = new JsonObject();
                for (String k : new String[]{"banners", "devices", "epg", "tooltip"}) settings.add(k, cfg.get(k));
                return ok(settings);
            case "streamingQuality":
                return ok(cfg.get("streamingQuality"));
            default:
                return fail(404, "NOT_FOUND", "config/" + what);
        }
    }

    private static JsonObject form(String target, String type, String verb, JsonObject... fields) {
        JsonArray a = new JsonArray();
        for (JsonObject x : fields) a.add(x);
        return obj("target", target, "type", type, "verb", verb, "fields", a);
    }

    private static JsonObject field(String label, String name, String type) {
        return obj("label", label, "maxlenght", 64, "name", name, "placeholder", label, "type", type, "value", "");
    }

    private Reply contentsCall(Call c, String what, String arg, UserState u, UserState filter) {
        JsonArray out = new JsonArray();
        switch (what) {
            case "":
                for (String id : list(c.p("id"))) if (contents.containsKey(id)) out.add(content(id, u));
                return ok(out);
            case "progress":
                for (String id : list(c.p("id")))
                    out.add(obj("bookmark", u == null ? 0 : u.progress.getOrDefault(id, 0), "contentId", Integer.parseInt(id)));
                return ok(out);
            case "nextEpisode":
                return ok(nextEpisode(c.p("serieId"), c.p("episodeId"), u));
            case "preferences":
            case "recommended":
                Set<String> exclude = new HashSet<>(list(c.p("exclude")));
                String type = c.p("type") == null ? "" : c.p("type").toUpperCase(Locale.ROOT);
                return ok(ranked(x -> (x.get("type").getAsString().matches("movie|tvshow"))
                        && !exclude.contains(id(x)) && (u == null || !u.progress.containsKey(id(x)))
                        && (!c.yes("kids") || x.has("kids"))
                        && (c.p("channelId") == null || c.p("channelId").equals(str(x, "channel")))
                        && (!type.equals("SVOD") || x.has("pkg")) && (!type.equals("TVOD") || x.has("offers"))
                        && (filter == null || entitled(filter, x)), c.num("limit", 30), u));
            case "relateds":
                JsonObject of = contents.get(c.p("contentId"));
                String series = of == null ? "" : str(of, "seriesId");
                Set<String> genres = new HashSet<>();
                if (of != null && of.has("genres")) for (JsonElement g : of.getAsJsonArray("genres")) genres.add(g.getAsString());
                return ok(ranked(x -> x.get("type").getAsString().matches("movie|tvshow") && of != null && !id(x).equals(id(of))
                        && !id(x).equals(series) && (!c.yes("kids") || x.has("kids")) && sharesGenre(x, genres), c.num("limit", 30), u));
            case "search":
                return ok(search(c, u));
            case "product":
                JsonObject x = contents.get(arg);
                if (x == null) return fail(404, "NOT_FOUND", "contents/product/" + arg);
                return ok(product(x, u));
            case "sync":
                return ok(new JsonObject());
            default:
                return fail(404, "NOT_FOUND", "contents/" + what);
        }
    }

    private static boolean sharesGenre(JsonObject x, Set<String> genres) {
        if (x.has("genres")) for (JsonElement g : x.getAsJsonArray("genres")) if (genres.contains(g.getAsString())) return true;
        return false;
    }

    private JsonArray ranked(Predicate<JsonObject> keep, int limit, UserState u) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject x : contents.values()) if (keep.test(x)) found.add(x);
        found.sort((a, b) -> Double.compare(averageRating(b), averageRating(a)));
        JsonArray out = new JsonArray();
        for (JsonObject x : found) if (out.size() < limit) out.add(content(id(x), u));
        return out;
    }

    private JsonElement nextEpisode(String seriesId, String episodeId, UserState u) {
        List<String> episodes = new ArrayList<>();
        for (JsonObject x : contents.values()) if ("episode".equals(str(x, "type")) && seriesId != null && seriesId.equals(str(x, "seriesId"))) episodes.add(id(x));
        if (episodes.isEmpty()) return JsonNull.INSTANCE;
        if (episodeId == null) {
            // Without an episode: the last one the user watched, else the first.
            String last = episodes.get(0);
            if (u != null) for (String id : u.progress.keySet()) if (episodes.contains(id)) last = id;
            return new JsonPrimitive(Integer.parseInt(last));
        }
        int i = episodes.indexOf(episodeId);
        return i < 0 || i + 1 >= episodes.size() ? JsonNull.INSTANCE : new JsonPrimitive(Integer.parseInt(episodes.get(i + 1)));
    }

    private JsonArray search(Call c, UserState u) {
        // "*" (the app's search with filters alone) matches every title; recentDays keeps the contents added in that many days,
        // lastDays the titles a channel showed in the guide's past days.
        String query = "*".equals(c.p("query")) ? "" : fold(c.p("query"));
        int recent = c.num("recentDays", 0);
        boolean shown = c.yes("lastDays");
        long now = Instant.now().getEpochSecond();
        Set<String> types = new HashSet<>();
        for (String t : list(c.p("type"))) types.add(t.toLowerCase(Locale.ROOT).replace("_", "").replaceAll("s$", ""));
        Set<String> ratings = new HashSet<>(list(c.p("parentalRating"))), onChannels = new HashSet<>(list(c.p("tvChannel")));
        boolean mine = c.yes("onlyMyPackages") && u != null;
        int offset = c.num("offset", 0), limit = c.num("limit", 15);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        JsonObject titles = data.getAsJsonObject("searchGroups");
        for (String g : titles.keySet()) groups.put(g, new JsonArray());
        for (JsonObject x : contents.values()) {
            if (!fold(str(x, "title")).contains(query) || (!ratings.isEmpty() && !ratings.contains(str(x, "ageRating")))
                    || (!onChannels.isEmpty() && !onChannels.contains(str(x, "channel"))) || (mine && !entitled(u, x))
                    || (recent > 0 && !(x.has("addedDaysAgo") && x.get("addedDaysAgo").getAsInt() <= recent)) || (shown && !shown(x, now))) continue;
            String t = str(x, "type");
            if (t.equals("tvshow")) groups.get("series").add(content(id(x), u));
            if (t.equals("movie")) groups.get(x.has("pkg") ? "moviesvod" : "movietvod").add(content(id(x), u));
        }
        for (JsonObject ch : channels.values()) {
            if ((!onChannels.isEmpty() && !onChannels.contains(id(ch))) || (mine && !u.packages.contains(str(ch, "pkg")))) continue;
            if (fold(str(ch, "name")).contains(query)) groups.get("tv_channels").add(channelContent(ch));
            JsonArray found = new JsonArray();
            for (JsonObject s : schedules.values())
                if (s.get("channel").getAsString().equals(id(ch)) && s.get("endTime").getAsLong() > now
                        && fold(str(program(s), "title")).contains(query)) found.add(schedule(s, u));
            if (found.size() > 0) {
                JsonObject live = liveChannel(ch, u);
                live.add("schedules", slice(found, 0, 5));
                groups.get("live").add(live);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            String key = g.getKey().replace("_", "").replaceAll("s$", "");
            if (g.getValue().size() == 0 || (!types.isEmpty() && !types.contains(key))) continue;
            out.add(obj("total", g.getValue().size(), "startIndex", offset, "maxResult", limit, "category", g.getKey(), "title", str(titles, g.getKey()),
                    "layout", g.getKey().equals("series") ? "tv" : "movies", "results", slice(g.getValue(), offset, limit)));
        }
        return out;
    }

    /** Whether the content's channel showed a programme of its title before now. */
    private boolean shown(JsonObject x, long now) {
        for (JsonObject s : schedules.values())
            if (s.get("channel").getAsString().equals(str(x, "channel")) && s.get("endTime").getAsLong() <= now
                    && fold(str(program(s), "title")).equals(fold(str(x, "title")))) return true;
        return false;
    }

    private Reply playback(Call c, String what, UserState u) {
        if (u == null) return fail(401, "KO_SESSION", "Session expired");
        switch (what) {
            case "GetCDN":
                boolean live = "LIVE".equalsIgnoreCase(c.p("type"));
                JsonObject x = live ? channels.get(c.p("id")) : contents.get(c.p("id"));
                if (x == null && !live) for (JsonObject y : contents.values()) if (str(y, "cpId").equals(c.p("cp_id"))) x = y;
                if (x == null) return fail(404, "NOT_FOUND", "content");
                if (abroad) return fail(403, "KO_GEO_BLOCKING", "Not available in this region");
                if (live ? !u.packages.contains(str(x, "pkg")) : !entitled(u, x)) return fail(403, "ACN_3034", "Needs acquisition");
                JsonObject past = c.p("scheduleId") == null ? null : schedules.get(c.p("scheduleId"));
                if (c.p("scheduleId") != null && (past == null || !program(past).has(c.p("forceStartOver") != null ? "startOver" : "catchup")))
                    return fail(403, "KO_NOT_ALLOWED", "No catch-up or start-over for this schedule");
                String device = c.p("accountDeviceId") == null ? "" : c.p("accountDeviceId");
                if (!u.devices.containsKey(device)) return fail(403, "ACN_3180", "Device not registered");
                int others = 0;
                // Downloads stay fetchable and don't count as streams being watched.
                for (Map.Entry<String, String[]> s : new ArrayList<>(streams.entrySet()))
                    if (s.getValue()[0].equals(u.str("crmAccountId")) && s.getValue()[4].equals("N")) {
                        if (s.getValue()[1].equals(device)) streams.remove(s.getKey()); else others++;
                    }
                if (others >= u.data.get("maxStreams").getAsInt()) return fail(403, "FRUITION_EXCEED", "Too many streams");
                String scId = UUID.randomUUID().toString().replace("-", "");
                streams.put(scId, new String[]{u.str("crmAccountId"), device, id(x), live ? "LIVE" : "VOD", c.yes("isDownload") ? "Y" : "N"});
                return ok(obj("src", base + "stream/" + scId + "/master.m3u8", "scId", scId));
            case "StopContent":
                if (c.p("scId") != null && streams.containsKey(c.p("scId")) && streams.get(c.p("scId"))[4].equals("N")) streams.remove(c.p("scId"));
                if (!"LIVE".equalsIgnoreCase(c.p("type")) && contents.containsKey(c.p("contentId"))) {
                    u.progress.remove(c.p("contentId"));
                    u.progress.put(c.p("contentId"), c.num("bookmark", 0));
                }
                return ok(JsonNull.INSTANCE);
            case "KeepAlive":
                keepAlives.incrementAndGet();
                return ok(obj("scId", c.p("scId"), "valid", c.p("scId") == null || streams.containsKey(c.p("scId"))));
            default:
                return fail(404, "NOT_FOUND", "playback/" + what);
        }
    }

    private Reply epg(Call c, String[] s, UserState u, UserState filter) {
        if (s[1].equals("schedule")) {
            JsonObject sc = schedules.get(s[2]);
            if (sc == null) return fail(404, "NOT_FOUND", "epg/schedule/" + s[2]);
            return ok(s.length > 3 ? obj("hasBlackout", program(sc).has("blackout"), "scheduleId", id(sc)) : schedule(sc, u));
        }
        // Channels asked for by id come with their availability; the user-content base drops the others outside the user's packages.
        Set<String> ids = new HashSet<>(list(c.p("channelIds"))), types = new HashSet<>(list(c.p("types")));
        String name = s.length > 2 ? slug(decodePath(s[2])) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ch : channels.values())
            if ((ids.isEmpty() || ids.contains(id(ch))) && (types.isEmpty() || types.contains(str(ch, "type")))
                    && (name == null || slug(str(ch, "name")).equals(name))
                    && (filter == null || !ids.isEmpty() || filter.packages.contains(str(ch, "pkg"))))
                found.add(ch);
        if (c.p("order") != null) {
            found.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
            if (c.p("order").toLowerCase(Locale.ROOT).contains("desc")) Collections.reverse(found);
        }
        long now = Instant.now().getEpochSecond();
        long from = c.p("startTime") == null ? now : Long.parseLong(c.p("startTime"));
        long to = c.p("endTime") == null ? Long.MAX_VALUE : Long.parseLong(c.p("endTime"));
        int count = c.p("numberOfSchedules") == null ? (c.p("startTime") == null ? 48 : Integer.MAX_VALUE) : c.num("numberOfSchedules", 1);
        JsonArray out = new JsonArray();
        for (JsonObject ch : found) {
            JsonObject o = liveChannel(ch, u);
            JsonArray list = new JsonArray();
            for (JsonObject sc : schedules.values())
                if (sc.get("channel").getAsString().equals(id(ch)) && sc.get("endTime").getAsLong() > from
                        && sc.get("startTime").getAsLong() < to && list.size() < count) list.add(schedule(sc, u));
            o.add("schedules", list);
            out.add(o);
        }
        return ok(out);
    }

    private Reply userCall(Call c, String what, UserState u) {
        if (what.equals("authentication")) {
            JsonObject body = c.body.trim().startsWith("{") ? new JsonParser().parse(c.body).getAsJsonObject() : new JsonObject();
            String name = body.has("username") ? body.get("username").getAsString() : c.p("username");
            String password = body.has("password") ? body.get("password").getAsString() : c.p("password");
            for (UserState x : users.values())
                if (x.str("login").equalsIgnoreCase(String.valueOf(name)) && x.str("password").equals(password)) {
                    c.login(x);
                    return ok(new JsonPrimitive(x.str("crmAccountId")));
                }
            return json(401, net("KO", "Invalid login", obj("error", "WoaError.WoaInvalidLoginError", "username", name)));
        }
        if (u == null) return fail(401, "KO_SESSION", "Session expired");
        JsonArray out = new JsonArray();
        switch (what) {
            case "logged":
                return ok(userJson(u));
            case "firstlogininfo":
                return ok(obj("hasToSelectDefaultContract", u.selectContract, "hasToChangePin", u.changePin));
            case "watching":
                List<String> ids = new ArrayList<>(u.progress.keySet());
                Collections.reverse(ids);
                for (String id : ids) {
                    int duration = contents.get(id).has("duration") ? contents.get(id).get("duration").getAsInt() : 0;
                    if (u.progress.get(id) <= 0 || u.progress.get(id) >= duration * 95 / 100) continue;
                    out.add(obj("content", content(id, u), "bookmark", u.progress.get(id)));
                }
                return ok(out);
            case "my-list":
                for (String id : u.favourites) out.add(content(id, u));
                return ok(out);
            case "rented":
            case "purchased":
                long now = Instant.now().getEpochSecond();
                for (JsonObject x : contents.values()) {
                    String rent = offer(x, "rent"), buy = offer(x, "purchase");
                    if (what.equals("rented") ? rent != null && u.rentals.getOrDefault(rent, 0L) > now : buy != null && u.owned.contains(buy))
                        out.add(content(id(x), u));
                }
                return ok(slice(out, c.num("offset", 0), c.num("limit", 30)));
            case "contracts":
                return ok(obj("defaultContractId", u.defaultContract, "contractType", contract(u, u.defaultContract).get("type"),
                        "message", "", "moreInfo", "", "contractList", u.data.get("contracts")));
            case "contract":
                JsonObject chosen = contract(u, c.p("defaultContractId"));
                if (chosen == null) return fail(400, "KO", "Unknown contract");
                u.defaultContract = id(chosen);
                u.selectContract = false;
                return ok(obj("defaultContractId", c.p("defaultContractId"), "description", chosen.get("description"), "contractType", chosen.get("type")));
            default:
                return fail(404, "NOT_FOUND", "user/" + what);
        }
    }

    // ----------------------------------------------------------------------------------------- AVS

    private static JsonObject avsEnvelope(String code, String error, String message, JsonElement result) {
        return obj("resultCode", code, "errorDescription", error, "message", message, "systemTime", Instant.now().getEpochSecond(), "resultObj", result);
    }

    private static Reply avsOk(JsonElement result) {
        return json(200, avsEnvelope("OK", "", "", result));
    }

    private static Reply avsKo(String error, String message, JsonElement result) {
        return json(200, avsEnvelope("KO", error, message, result));
    }

    private Reply avs(Call c) {
        String action = String.valueOf(c.p("action"));
        UserState u = c.user();
        if (action.equals("AutoLoginNET")) {
            UserState t = tokens.get(c.cookies.get("avs_cookie"));
            if (t == null || !t.str("crmAccountId").equals(c.p("crmAccountId"))) return avsKo("ACN_3001", "Auto login refused", null);
            c.login(t);
            return avsOk(userJson(t));
        }
        if (action.equals("CheckAppVersion"))
            return avsOk(obj("decision", compareVersions(String.valueOf(c.p("appVersion")), data.getAsJsonObject("config").get("minAppVersion").getAsString()) < 0 ? "deny" : "ok"));
        if (action.equals("CheckSession")) return avsOk(obj("sessionFlag", u == null ? "N" : "Y", "username", u == null ? null : u.str("userName")));
        if (action.equals("GetSuggestionsNet")) {
            JsonArray list = new JsonArray();
            for (JsonObject x : contents.values())
                if (str(x, "type").matches("movie|tvshow") && fold(str(x, "title")).contains(fold(c.p("query"))) && list.size() < 10)
                    list.add(obj("title", str(x, "title"), "contentId", id(x), "object_subtype", str(x, "type").toUpperCase(Locale.ROOT)));
            return avsOk(obj("suggestion", list));
        }
        if (u == null) return avsKo("ACN_3000", "Session expired", null);
        String item = c.p("itemId");
        switch (action) {
            case "GetProfile":
                return avsOk(obj("language", u.str("language"), "userPCLevelEpg", u.data.get("pcLevelEpg"), "userPcLevelVod", u.data.get("pcLevelVod"),
                        "username", u.str("userName")));
            case "CheckPin":
                if (u.pinAttempts >= MAX_PIN_ATTEMPTS) return avsKo("ACN_8116", "PIN retry limit reached", null);
                if (String.valueOf(c.p("userPin")).equals(u.purchasePin) || String.valueOf(c.p("userPin")).equals(u.parentalPin)) {
                    u.pinAttempts = 0;
                    return avsOk(null);
                }
                u.pinAttempts++;
                if (u.pinAttempts >= MAX_PIN_ATTEMPTS) return avsKo("ACN_8116", "PIN retry limit reached", null);
                return avsKo("ACN_3124", "Wrong PIN", obj("remainingAttempts", MAX_PIN_ATTEMPTS - u.pinAttempts));
            case "UpdateProfile":
                if (!u.changePin && !String.valueOf(c.p("purchasePin")).equals(u.purchasePin)) return avsKo("ACN_3124", "Wrong PIN", null);
                if (c.p("newPurchasePin") != null) u.purchasePin = c.p("newPurchasePin");
                if (c.p("newParentalControlPin") != null) u.parentalPin = c.p("newParentalControlPin");
                u.changePin = false;
                u.pinAttempts = 0;
                return avsOk(null);
            case "SetRating":
                if (!contents.containsKey(item)) return avsKo("ACN_3034", "Unknown content", null);
                u.ratings.put(item, Math.max(1, Math.min(5, c.num("rating", 0))));
                return avsOk(rating(item, u));
            case "GetRating":
                return avsOk(rating(item, u));
            case "SetFavorite":
                if (!contents.containsKey(c.p("contentId"))) return avsKo("ACN_3034", "Unknown content", null);
                if (c.yes("isFavorite")) u.favourites.add(c.p("contentId")); else u.favourites.remove(c.p("contentId"));
                return avsOk(null);
            case "GetIsFavoriteContent":
                return u.favourites.contains(c.p("contentId")) ? avsOk(null) : avsKo("ACN_3255", NOT_FAVOURITE, null);
            case "GetAccountDeviceList":
                JsonArray devices = new JsonArray();
                u.devices.values().forEach(devices::add);
                int max = u.data.get("maxDevices").getAsInt(), remaining = Math.max(0, 2 * max - u.associations);
                // Associations are limited; once none remain, a safety period holds further ones off.
                JsonObject listReply = avsEnvelope("OK", "", "", obj("deviceList", devices, "maxAllowedDevices", max, "maxAssociationsNumber", 2 * max,
                        "remainingAssociationNumber", remaining,
                        "safetyPeriodExpirationDate", Instant.now().plusSeconds(remaining > 0 ? -86400 : 30 * 86400).truncatedTo(ChronoUnit.SECONDS).toString()));
                listReply.addProperty("resultDescription", "");
                listReply.addProperty("totalResult", devices.size());
                return json(200, listReply);
            case "RegisterDevice":
                String device = c.p("accountDeviceId") == null ? "" : c.p("accountDeviceId");
                if (u.devices.containsKey(device)) return avsOk(null);
                if (u.devices.size() >= u.data.get("maxDevices").getAsInt()) return avsKo("ACN_3190", "Maximum devices reached", null);
                if (u.associations >= 2 * u.data.get("maxDevices").getAsInt()) return avsKo("ACN_3191", "Maximum associations reached", null);
                String today = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
                u.devices.put(device, obj("deviceUUID", device, "deviceUUIDType", c.p("accountDeviceIdType"), "deviceChannel", c.p("channel"),
                        "deviceAlias", "Android " + (u.devices.size() + 1), "deviceBrand", "Android", "deviceModel", "Android", "createdDate", today,
                        "changeStatusDate", today, "status", "ACTIVE", "isPaired", c.yes("pairingEnabled") ? "Y" : "N", "isBlacklisted", "N", "isWhitelisted", "Y"));
                u.associations++;
                return avsOk(null);
            case "PurchaseItem":
                purchases.add(item + " " + c.p("paymentTypeId"));
                JsonObject bought = offerOwner(item);
                if (bought == null) return avsKo("ACN_8005", "Purchase error", null);
                if (!paid) return str(contract(u, u.defaultContract), "type").startsWith("CLARO_MOVEL") ? avsKo("ACN_8003", "No credit", null) : avsKo("ACN_8005", "Purchase error", null);
                if (item.startsWith("sub-")) u.packages.add(item.substring(4));
                else if (item.equals(offer(bought, "rent"))) u.rentals.put(item, Instant.now().getEpochSecond() + 48 * 3600);
                else u.owned.add(item);
                String voucher = u.vouchers.remove(item);
                if (voucher != null) u.redeemed.add(voucher);
                return avsOk(null);
            case "ValidateVoucherNet":
                JsonObject v = voucher(c.p("voucherCode"));
                if (v == null) return avsKo("voucher_not_found", "Voucher not found", null);
                if (v.has("error")) return avsKo(str(v, "error"), "Voucher refused", null);
                if (u.redeemed.contains(str(v, "code"))) return avsKo("voucher_already_redeemed", "Voucher already redeemed", null);
                if (!v.has("amount") || !v.getAsJsonArray("items").contains(new JsonPrimitive(String.valueOf(item))))
                    return avsKo("voucher_order_invalid", "Voucher not valid for this item", null);
                u.vouchers.put(item, str(v, "code"));
                // The amount answered is the price left to pay, in cents, as NewPurchaseDialog reads it.
                for (Map.Entry<String, JsonElement> e : offerOwner(item).getAsJsonObject("offers").entrySet())
                    if (e.getValue().getAsJsonArray().get(0).getAsString().equals(item))
                        return avsOk(obj("amount", Math.round((e.getValue().getAsJsonArray().get(1).getAsFloat() - v.get("amount").getAsFloat()) * 100)));
                return avsKo("voucher_order_invalid", "Voucher not valid for this item", null);
            case "CancelVoucherNet":
                u.vouchers.remove(item);
                return avsOk(null);
            case "SendMsePinNet":
                if (offerOwner(c.p("so_id")) == null) return avsKo("ACN_8012", "SMS not sent", null);
                smsCode = String.format(Locale.ROOT, "%04d", new java.util.Random().nextInt(10000));
                return avsOk(null);
            case "ValidateMsePinNet":
                return smsCode != null && smsCode.equals(c.p("pin")) ? avsOk(null) : avsKo("ERR_300", "Invalid code", null);
            case "NotifyDownload":
                notifiedDownloads.add(c.p("contentId") + ":" + c.p("delta"));
                return contents.containsKey(c.p("contentId")) ? avsOk(null) : avsKo("ACN_3034", "Unknown content", null);
            default:
                return avsKo("ACN_0001", "Unknown action " + action, null);
        }
    }

    private JsonObject rating(String item, UserState u) {
        JsonObject x = contents.get(item);
        Integer mine = u.ratings.get(item);
        boolean rated = x != null && x.has("rating");
        return obj("averageRating", rated ? averageRating(x) : 0, "totalVotes", rated ? votes(x).size() + x.getAsJsonArray("rating").get(1).getAsInt() : 0,
                "userRating", mine == null ? 0 : mine, "isLike", mine == null ? "" : mine >= 4 ? "Y" : "N");
    }

    private List<Integer> votes(JsonObject x) {
        List<Integer> out = new ArrayList<>();
        for (UserState u : users.values()) if (u.ratings.containsKey(id(x))) out.add(u.ratings.get(id(x)));
        return out;
    }

    private double averageRating(JsonObject x) {
        if (!x.has("rating")) return 0;
        double avg = x.getAsJsonArray("rating").get(0).getAsDouble(), n = x.getAsJsonArray("rating").get(1).getAsDouble(), sum = avg * n;
        List<Integer> votes = votes(x);
        for (int v : votes) sum += v;
        return Math.round(sum / (n + votes.size()) * 10) / 10.0;
    }

    private JsonObject voucher(String code) {
        for (JsonElement e : data.getAsJsonArray("vouchers"))
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(String.valueOf(code).trim())) return e.getAsJsonObject();
        return null;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "", q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int d = Integer.compare(p.isEmpty() ? 0 : Integer.parseInt(p), q.isEmpty() ? 0 : Integer.parseInt(q));
            if (d != 0) return d;
        }
        return 0;
    }

    // ------------------------------------------------------------------------------ recommendation

    private Reply recommendation(Call c) {
        if ("learnAction".equals(c.p("method"))) {
            learnedActions.add(new String[]{c.p("userId"), c.p("contentItemId"), c.p("actionId"), c.p("channelNumber")});
            return json(200, new JsonPrimitive("OK"));
        }
        UserState u = users.get(c.p("userId"));
        List<String> ids = new ArrayList<>();
        for (JsonElement e : ranked(x -> str(x, "type").matches("movie|tvshow") && (u == null || !u.progress.containsKey(id(x))), c.num("numRecommendations", 10), u))
            ids.add(id(e.getAsJsonObject()));
        return json(200, new JsonPrimitive(String.join(",", ids)));
    }

    // -------------------------------------------------------------------------- streams, licences

    private Reply stream(String rest) {
        String[] s = rest.split("/");
        String[] st = s[0].startsWith("trailer-") ? new String[]{"", "", s[0].substring(8), "VOD", "N"} : streams.get(s[0]);
        if (st == null || s.length < 2) return fail(404, "NOT_FOUND", "stream");
        boolean live = st[3].equals("LIVE");
        // A title's stream lasts as long as the title, in three segments; live and trailer segments last SEGMENT_SECONDS.
        JsonObject title = live || s[0].startsWith("trailer-") ? null : contents.get(st[2]);
        double seconds = title != null && title.has("duration") ? title.get("duration").getAsDouble() / SEGMENTS : SEGMENT_SECONDS;
        if (s[1].equals("master.m3u8"))
            // Video with two audio tracks and one subtitle track.
            return text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"pt\",NAME=\"Portugues\",DEFAULT=YES,AUTOSELECT=YES,URI=\"audio-pt.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=NO,AUTOSELECT=YES,URI=\"audio-en.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"pt\",NAME=\"Portugues\",DEFAULT=NO,AUTOSELECT=YES,URI=\"subs-pt.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"aud\",SUBTITLES=\"sub\"\nmedia.m3u8\n");
        if (s[1].endsWith(".m3u8")) {
            String prefix = s[1].equals("media.m3u8") ? "" : s[1].replace(".m3u8", "-"), ext = prefix.startsWith("subs") ? ".vtt" : ".ts";
            long first = live ? Instant.now().getEpochSecond() / SEGMENT_SECONDS : 0;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(seconds) + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            // Downloads are protected: the key names the content (its cpId) the licence opens.
            if (st[4].equals("Y") && contents.containsKey(st[2])) b.append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(base).append("drm/key?contentID=").append(str(contents.get(st[2]), "cpId")).append("\"\n");
            for (long i = first; i < first + SEGMENTS; i++) b.append("#EXTINF:").append(seconds).append(",\n").append(prefix).append("seg").append(i).append(ext).append("\n");
            if (!live) b.append("#EXT-X-ENDLIST\n");
            return text("application/vnd.apple.mpegurl", b.toString());
        }
        if (s[1].matches(".*seg\\d+\\.vtt")) {
            long n = Long.parseLong(s[1].replaceAll(".*seg(\\d+)\\.vtt", "$1")), at = (long) (n * seconds);
            return text("text/vtt", String.format(Locale.ROOT, "WEBVTT\n\n%02d:%02d:%02d.000 --> %02d:%02d:%02d.500\nLegenda %d\n", at / 3600, at / 60 % 60, at % 60, at / 3600, at / 60 % 60, at % 60 + 2, n));
        }
        if (s[1].matches(".*seg\\d+\\.ts")) {
            // A few MPEG-TS sized packets of generated bytes.
            long n = Long.parseLong(s[1].replaceAll(".*seg(\\d+)\\.ts", "$1"));
            // Eight packets of 188 bytes, the MPEG-TS packet size, each starting with the 0x47
            // sync byte that MPEG-TS requires. The other bytes are a pattern made from the index,
            // segment number and name length. There are no TS headers, tables or media data,
            // unlike a real stream host's segments.
            byte[] seg = new byte[188 * 8];
            for (int i = 0; i < seg.length; i++) seg[i] = i % 188 == 0 ? 0x47 : (byte) (i * 31 + n + s[1].length());
            return new Reply(200, "video/mp2t", seg);
        }
        return fail(404, "NOT_FOUND", "stream");
    }

    /** Licence for clientPrivateData "cookie=<avs_cookie>|avs_id=<cpId or channel id>|...|videoType=VOD|LIVE[|isDownload=Y]". */
    private Reply licence(Call c) {
        String privateData = c.p("privateData") != null ? c.p("privateData") : c.p("clientPrivateData") != null ? c.p("clientPrivateData") : c.body;
        // The DRM layer posts JSON: {"contentId", "clientPrivateData", ...}.
        if (privateData.startsWith("{")) privateData = new JsonParser().parse(privateData).getAsJsonObject().get("clientPrivateData").getAsString();
        Map<String, String> f = new HashMap<>();
        for (String kv : privateData.split("\\|")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), kv.substring(i + 1));
        }
        UserState u = tokens.get(f.get("cookie"));
        String avsId = String.valueOf(f.get("avs_id"));
        boolean allowed = false, download = "Y".equals(f.get("isDownload"));
        int hours = 24;
        if (u != null && channels.containsKey(avsId)) allowed = u.packages.contains(str(channels.get(avsId), "pkg"));
        else if (u != null) for (JsonObject x : contents.values()) if (avsId.equals(str(x, "cpId")) || avsId.equals(id(x))) {
            allowed |= entitled(u, x);
            // A download's licence lasts the hours its title's downloadToGo.downloadAvailableFor gives.
            if (download && x.has("downloadToGo")) hours = x.getAsJsonObject("downloadToGo").get("downloadAvailableFor").getAsInt();
        }
        if (!allowed) return fail(403, "ACN_3034", "Licence refused");
        long now = Instant.now().getEpochSecond();
        // Dates in milliseconds, as the DRM layer reads them.
        return json(200, obj("contentId", avsId, "firstVisualizationDate", now * 1000, "expirationDate", (now + hours * 3600L) * 1000,
                "expired", false, "persistent", download));
    }

    /** A small solid PNG, its colour taken from the name. */
    private Reply image(String name) {
        byte[] png = images.get(name);
        if (png == null) {
            boolean portrait = name.contains("-portrait"), logo = name.contains("-logo");
            int w = logo ? 32 : portrait ? 18 : 32, h = logo ? 32 : portrait ? 27 : 18, colour = 0x303030 + (name.hashCode() & 0x7f7f7f);
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int i = 0; i < raw.length; i++) {
                int col = i % (1 + 3 * w);
                raw[i] = col == 0 ? 0 : (byte) (colour >> (16 - 8 * ((col - 1) % 3)));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(), idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
                chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
                z.finish();
                chunk(out, "IDAT", idat.toByteArray());
                chunk(out, "IEND", new byte[0]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.put(name, png = out.toByteArray());
        }
        return new Reply(200, "image/png", png);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------------------------- web pages

    private Reply web(Call c, String page) {
        if (page.equals("voucher")) {
            if (c.p("voucherCode") == null)
                return html("Voucher", "<form action=\"voucher\" method=\"get\"><input name=\"voucherCode\"/><button type=\"submit\">OK</button></form>");
            JsonObject v = voucher(c.p("voucherCode"));
            UserState u = v == null || !v.has("login") ? null : users.get(str(v, "login"));
            if (u == null) {
                loginInfo(c, "KO", v == null ? "voucher_not_found" : v.has("error") ? str(v, "error") : "voucher_type_invalid", "");
                return html("Voucher", "<p>Voucher recusado</p>");
            }
            c.login(u);
            loginInfo(c, "OK", "", u.str("crmAccountId"));
            return html("Voucher", "<p>Bem-vindo</p>");
        }
        if (page.equals("account")) {
            UserState u = c.user();
            if (u == null) {
                loginInfo(c, "KO", "ACN_3000", "");
                return html("Conta", "<p>Sessao expirada</p>");
            }
            if (contract(u, c.p("contract")) != null) u.defaultContract = id(contract(u, c.p("contract")));
            StringBuilder b = new StringBuilder("<p>" + u.str("userName") + "</p>");
            for (JsonElement e : u.data.getAsJsonArray("contracts"))
                b.append("<p><a href=\"account?contract=").append(id(e.getAsJsonObject())).append("\">")
                        .append(str(e.getAsJsonObject(), "description")).append("</a></p>");
            loginInfo(c, "OK", "", u.str("crmAccountId"));
            return html("Conta", b.toString());
        }
        if (page.equals("pin")) {
            UserState u = c.user();
            if (u == null) return html("PIN", "<p>Sessao expirada</p>");
            if (c.p("pin") == null || !c.p("pin").matches("\\d{4}"))
                return html("PIN", "<form action=\"pin\" method=\"get\"><input name=\"pin\" type=\"password\" maxlength=\"4\"/><button type=\"submit\">OK</button></form>");
            u.purchasePin = u.parentalPin = c.p("pin");
            u.pinAttempts = 0;
            return html("PIN", "<p>PIN alterado</p>");
        }
        if (page.endsWith(".xml"))
            // A VAST answer with one linear pre-roll: the trailer stream of the first title that has one.
            return text("application/xml", "<VAST version=\"3.0\"><Ad id=\"preroll\"><InLine><AdSystem>backend</AdSystem><AdTitle>Pre-roll</AdTitle>"
                    + "<Impression><![CDATA[" + base + "web/ads/impression]]></Impression><Creatives><Creative><Linear><Duration>00:00:12</Duration>"
                    + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\" width=\"640\" height=\"360\"><![CDATA[" + base
                    + "stream/trailer-101/master.m3u8]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        return html(page, "<p>" + page + "</p>");
    }

    private static void loginInfo(Call c, String code, String error, String crmAccountId) {
        JsonObject info = obj("resultCode", code, "errorDescription", error, "message", error, "crmAccountId", crmAccountId);
        c.setCookies.add("LoginInfo=" + URLEncoder.encode(info.toString(), StandardCharsets.UTF_8).replace("+", "%20") + "; Path=/");
    }

    private static Reply html(String title, String body) {
        return text("text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    // ------------------------------------------------------------------------------------- models

    /** A content as the app reads it, with the user's favourite flag and rating. */
    private JsonObject content(String id, UserState u) {
        JsonObject x = contents.get(id);
        if (x == null) return null;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : x.entrySet())
            if (!e.getKey().matches("rating|channel|pkg|kids|offers|items|team|character|seasons|img|addedDaysAgo")) o.add(e.getKey(), e.getValue().deepCopy());
        o.add("images", images(id));
        if (x.has("hasTrailer")) o.addProperty("trailerUri", base + "stream/trailer-" + id + "/master.m3u8");
        o.addProperty("isKids", x.has("kids"));
        o.addProperty("hasLive", false);
        JsonArray tv = new JsonArray();
        if (x.has("channel")) tv.add(tvChannel(channels.get(str(x, "channel")), false));
        o.add("tvChannels", tv);
        if (x.has("rating")) {
            o.addProperty("averageRating", averageRating(x));
            o.addProperty("userRating", u == null ? 0 : u.ratings.getOrDefault(id, 0));
        }
        if (x.get("type").getAsString().matches("movie|tvshow|episode")) o.addProperty("isFavorite", u != null && u.favourites.contains(id));
        if (x.has("seasons")) {
            JsonArray seasons = new JsonArray();
            for (JsonElement s : x.getAsJsonArray("seasons")) {
                JsonObject season = new JsonObject();
                for (Map.Entry<String, JsonElement> e : s.getAsJsonObject().entrySet()) if (!e.getKey().equals("episodes")) season.add(e.getKey(), e.getValue());
                JsonArray episodes = new JsonArray();
                for (JsonElement ep : s.getAsJsonObject().getAsJsonArray("episodes")) episodes.add(content(id(ep.getAsJsonObject()), u));
                season.add("episodes", episodes);
                seasons.add(season);
            }
            o.add("seasons", seasons);
        }
        return o;
    }

    private JsonObject images(String name) {
        return obj("coverLandscape", base + "img/" + name + "-landscape.png", "coverPortrait", base + "img/" + name + "-portrait.png",
                "banner", base + "img/" + name + "-banner.png");
    }

    /** A channel as nested in a content (live=true: a LiveChannel, which has neither isHd nor hasStreaming). */
    private JsonObject tvChannel(JsonObject ch, boolean live) {
        JsonObject o = obj("id", id(ch), "name", str(ch, "name"), "logo", base + "img/" + id(ch) + "-logo.png",
                "hasAdvertising", ch.has("hasAdvertising") && ch.get("hasAdvertising").getAsBoolean(), "hasLive", true, "showChannelContent", true);
        if (!live) o.addProperty("isHd", true);
        return o;
    }

    private JsonObject channelContent(JsonObject ch) {
        JsonArray tv = new JsonArray();
        tv.add(tvChannel(ch, false));
        return obj("id", id(ch), "title", str(ch, "name"), "type", "tv_channel", "images", images(id(ch) + "-logo"), "hasLive", true, "tvChannels", tv);
    }

    private JsonObject liveChannel(JsonObject ch, UserState u) {
        JsonObject o = tvChannel(ch, true);
        o.addProperty("hasStreaming", true);
        if (u != null) o.addProperty("available", u.packages.contains(str(ch, "pkg")));
        return o;
    }

    private JsonObject program(JsonObject schedule) {
        return channels.get(schedule.get("channel").getAsString()).getAsJsonArray("programs").get(schedule.get("program").getAsInt()).getAsJsonObject();
    }

    private JsonObject schedule(JsonObject s, UserState u) {
        JsonObject p = program(s), ch = channels.get(s.get("channel").getAsString());
        long start = s.get("startTime").getAsLong(), end = s.get("endTime").getAsLong();
        JsonObject o = obj("id", id(s), "title", str(p, "title"), "type", p.has("ep") ? "liveepisode" : "livecontent", "startTime", start, "endTime", end,
                "duration", end - start, "ageRating", str(p, "ageRating"), "programId", Integer.parseInt(id(ch)) * 100 + s.get("program").getAsInt(),
                "description", str(p, "title") + " - " + str(ch, "name"), "genres", p.has("genres") ? p.get("genres") : new JsonArray(),
                "hasBlackout", p.has("blackout"), "isCatchup", p.has("catchup"), "isStartOver", p.has("startOver"),
                "images", images(id(ch) + "-" + s.get("program").getAsInt()), "isKids", "kids".equals(str(ch, "pkg")));
        if (p.has("ep")) {
            o.add("seasonNumber", p.getAsJsonArray("ep").get(0));
            o.add("episodeNumber", p.getAsJsonArray("ep").get(1));
            o.addProperty("seriesTitle", str(p, "title"));
        }
        JsonArray tv = new JsonArray();
        tv.add(liveChannel(ch, u));
        tv.get(0).getAsJsonObject().remove("hasStreaming");
        o.add("tvChannels", tv);
        return o;
    }

    private JsonObject userJson(UserState u) {
        return obj("crmAccountId", u.str("crmAccountId"), "defaultServiceID", u.defaultContract, "userName", u.str("userName"),
                "contractType", contract(u, u.defaultContract).get("type"), "expirationDate", u.data.get("expirationDate"), "isNativeLogged", false);
    }

    /** The user's contract by id; the app names mobile contracts "cm-<id>". */
    private static JsonObject contract(UserState u, String id) {
        for (JsonElement e : u.data.getAsJsonArray("contracts"))
            if (id(e.getAsJsonObject()).equals(id) || ("cm-" + id(e.getAsJsonObject())).equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The content's product: offers, and watch.available for the user. Episodes carry their series' product. */
    private JsonObject product(JsonObject x, UserState u) {
        JsonObject o = new JsonObject(), watch = new JsonObject();
        o.addProperty("cpId", str(x, "cpId"));
        o.addProperty("contentId", Integer.parseInt(id(x)));
        JsonObject offers = x.getAsJsonObject("offers");
        if (offers != null) for (String kind : new String[]{"rent", "purchase"}) if (offers.has(kind)) {
            JsonArray a = offers.getAsJsonArray(kind);
            o.add(kind, obj("price", a.get(1), "discountedPrice", a.get(2), "itemId", a.get(0)));
        }
        if (x.has("pkg")) {
            JsonArray pkg = data.getAsJsonObject("packages").getAsJsonArray(str(x, "pkg"));
            o.add("subscription", obj("title", pkg.get(0), "price", pkg.get(1), "discountedPrice", pkg.get(1), "itemId", "sub-" + str(x, "pkg")));
        }
        boolean available = u != null && entitled(u, x);
        watch.addProperty("available", available);
        String acquired = null;
        Long until = null;
        if (available && x.has("pkg") && u.packages.contains(str(x, "pkg"))) acquired = "SVOD";
        else if (available && u.owned.contains(offer(x, "purchase"))) acquired = "EST";
        else if (available) {
            acquired = "TVOD";
            until = u.rentals.get(offer(x, "rent"));
        }
        watch.addProperty("availableFor", until);
        watch.addProperty("bookmark", u == null ? 0 : u.progress.getOrDefault(id(x), 0));
        watch.addProperty("acquiredType", acquired);
        watch.addProperty("isDownloaded", false);
        o.add("watch", watch);
        if (x.has("downloadToGo")) o.add("downloadToGo", x.get("downloadToGo"));
        o.addProperty("canWatchFromAnotherProduct", false);
        return o;
    }

    /** Whether the user's packages, rentals or purchases hold the content. */
    private boolean entitled(UserState u, JsonObject x) {
        if (x == null) return false;
        if (x.has("items")) return true;
        if (x.has("pkg") && u.packages.contains(str(x, "pkg"))) return true;
        String rent = offer(x, "rent"), buy = offer(x, "purchase");
        return (buy != null && u.owned.contains(buy)) || (rent != null && u.rentals.getOrDefault(rent, 0L) > Instant.now().getEpochSecond());
    }

    private static String offer(JsonObject x, String kind) {
        JsonObject offers = x.getAsJsonObject("offers");
        return offers == null || !offers.has(kind) ? null : offers.getAsJsonArray(kind).get(0).getAsString();
    }

    /** The content an item id (rent, purchase or "sub-<package>") sells; for a package, any content in it. */
    private JsonObject offerOwner(String item) {
        for (JsonObject x : contents.values())
            if (String.valueOf(item).equals(offer(x, "rent")) || String.valueOf(item).equals(offer(x, "purchase")) || String.valueOf(item).equals("sub-" + str(x, "pkg")))
                return x;
        return null;
    }

    private JsonObject byTitle(String type, String title) {
        for (JsonObject x : contents.values()) if (type.equals(str(x, "type")) && slug(str(x, "title")).equals(slug(title))) return x;
        return null;
    }

    /** A JSON object from key, value pairs (null, JsonElement, String, Number or Boolean values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String id(JsonObject o) {
        return o.get("id").getAsString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : csv.replaceAll("[\\[\\] ]", "").split(",")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String slug(String s) {
        return fold(s).replace(' ', '-');
    }
}
