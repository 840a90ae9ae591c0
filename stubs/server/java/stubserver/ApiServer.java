/*
 * Stand-in for the app's own API server: the backend that com.renvalor.gjdj.constant.ApiUrls
 * points at through the server_url setting (accounts, board and odds, bets, gold, recharge orders,
 * prize exchange, news, live rooms, messages). It also stands in, plainly, for WeChat's code
 * exchange and user-info call (sns/userinfo) and for the H5 pay pages. There is no SMS gateway:
 * check codes are written to stdout. Payments are never made: an order is paid only when a test
 * calls confirmPayment.
 *
 * State is held in memory, seeded from stubs/server/seed.json; every reply is computed from that
 * state and the request. Replies are {errcode, errmsg, data}; 99999 means the token was replaced by
 * a newer login of the same account. Listens on 127.0.0.1 only.
 *
 * In-process: ApiServer s = ApiServer.start(0); s.url(); ... s.stop();
 * Alone:      java -cp gson-2.8.9.jar:<classes> stubserver.ApiServer [port, default 9988] [seed.json]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Mutable state is guarded by this instance's monitor: handle() routes inside synchronized (this),
 * and every test hook is synchronized, so a hook never interleaves with a request. The JsonObjects
 * in the lists are updated in place rather than replaced.
 */
public class ApiServer {
    /**
     * A relative path, so it resolves against the working directory; start(int) and main let the
     * stub.seed system property override it.
     */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /**
     * serializeNulls keeps keys whose value is null, so error replies still carry "data":null.
     * disableHtmlEscaping leaves '<' and '=' in the pay form string as typed rather than escaping
     * them.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /* game states: 1 open for bets, 2 closed (waiting for the result), 3 settled (off the board) */
    private static final int OPEN = 1, CLOSED = 2, SETTLED = 3;

    private final HttpServer http;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    /**
     * The last value now() returned; it only grows, even if the system clock steps back.
     */
    private long clock;
    /**
     * One counter is shared by messages, bets and order numbers, so an id is unique across all of
     * them, not only within one kind.
     */
    private long nextId = 1;
    private final List<JsonObject> accounts = new ArrayList<>();
    /**
     * Tokens are never removed. Each account's "token" field holds its current one, and user()
     * uses the difference to tell an unknown token (10001) from one replaced by a later login
     * (99999).
     */
    private final Map<String, Long> tokens = new HashMap<>();          // every token issued -> userId
    /**
     * The type is part of the key, so a code issued for registering (1) cannot pass the reset
     * check (2) for the same phone, and vice versa.
     */
    private final Map<String, String> codes = new HashMap<>();         // "type:phone" -> code
    private final Map<String, String> lastCodes = new HashMap<>();     // phone -> last code issued
    private final Map<String, String> wxTokens = new HashMap<>();      // WeChat access_token -> openid
    private final List<JsonObject> games = new ArrayList<>();
    /**
     * The three objects are the same instances held in games, so editing odds or state through
     * this map changes what the board calls return.
     */
    private final Map<Long, JsonObject[]> details = new HashMap<>();   // detailId -> {game, playType, detail}
    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> bets = new ArrayList<>();
    private final List<JsonObject> goldRecords = new ArrayList<>();
    private final Map<String, JsonObject> payOrders = new LinkedHashMap<>();
    private final List<JsonObject> redeemOrders = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private String lastOrderNo;
    /**
     * A count per path: calling failNext twice for one path refuses its next two requests.
     */
    private final Map<String, Integer> failing = new HashMap<>();      // path -> requests still to refuse

    /** A refusal: its code and text go back as errcode and errmsg. */
    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One HTTP reply. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- start and stop

    public static ApiServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.seed", DEFAULT_SEED));
    }

    public static ApiServer start(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new ApiServer(port, JsonParser.parseString(text).getAsJsonObject());
    }

    private ApiServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        load();
        // Binding to the loopback address keeps the server local. With port 0 the system picks a
        // free port, and url() reads it back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" receives every path; route() dispatches on the path string.
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL to put into server_url, e.g. "http://127.0.0.1:9988/". */
    public String url() {
        // Built from the bound port rather than the requested one, so start(0) still gives a
        // usable base URL.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9988,
                args.length > 1 ? args[1] : System.getProperty("stub.seed", DEFAULT_SEED));
        log("API server stand-in listening on " + server.url());
    }

    /**
     * The start time is taken once, so every seeded time (play times, odds updates, news,
     * messages) is relative to the same instant.
     */
    private void load() {
        long start = now();
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject s = e.getAsJsonObject();
            long gameId = num(s, "gameId");
            // The play time is an offset from start, e.g. playInMinutes 90 gives start + 5,400,000
            // ms. A negative value puts the game in the past.
            long playTime = start + num(s, "playInMinutes") * 60000L;
            // The top menu is derived from the sub menu through the seed's menu tree; parentMenu
            // gives 0 if no menu lists that sub menu.
            JsonObject g = obj("gameId", gameId, "menuId", parentMenu(num(s, "subMenuId")), "subMenuId", num(s, "subMenuId"),
                    "gameTitle", str(s, "gameTitle"), "playTime", playTime, "state", num(s, "state"),
                    "teamA", s.get("teamA"), "teamB", s.get("teamB"));
            JsonArray playTypes = new JsonArray();
            int n = 0;
            for (JsonElement pe : s.getAsJsonArray("playTypes")) {
                JsonObject p = pe.getAsJsonObject();
                // Play type ids are gameId * 10 + n with n from 1, e.g. the second play type of
                // game 7 is 72. setPlayTypeState divides by 10 to find the game, which holds only
                // while a game has at most nine play types.
                long playTypeId = gameId * 10 + (++n);
                JsonObject pt = obj("gameId", gameId, "playTypeId", playTypeId, "typeTitle", str(p, "typeTitle"),
                        "typeDesc", str(p, "typeDesc"), "lastUpdateTime", start, "isTop", num(p, "isTop"),
                        "openTime", start - 86400000L, "closeTime", playTime, "state", num(p, "state"),
                        "displayCol", num(p, "displayCol"), "dotCount", num(p, "dotCount"));
                JsonArray list = new JsonArray();
                int m = 0;
                for (JsonElement de : p.getAsJsonArray("details")) {
                    // Each seeded detail is a [name, odds] array. Its id extends the play type id
                    // the same way, e.g. the third detail of play type 72 is 723.
                    JsonObject d = obj("detailId", playTypeId * 10 + (++m), "detailName", de.getAsJsonArray().get(0).getAsString(),
                            "detailOdds", de.getAsJsonArray().get(1).getAsDouble());
                    list.add(d);
                    // Indexes every detail with its game and play type, so a bet, an odds change
                    // or a settlement can reach all three from a detail id.
                    details.put(num(d, "detailId"), new JsonObject[]{g, pt, d});
                }
                pt.add("playTypeDetailList", list);
                playTypes.add(pt);
            }
            g.add("playTypes", playTypes);
            games.add(g);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            // The copy keeps the seed unchanged while publishTime is added and views are counted
            // later.
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("publishTime", start - num(n, "publishMinutesAgo") * 60000L);
            news.add(n);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject s = e.getAsJsonObject();
            // userId 0 marks a broadcast, which the message list shows to every caller, logged in
            // or not.
            messages.add(obj("id", nextId++, "userId", 0, "title", str(s, "title"), "content", str(s, "content"),
                    "time", start - num(s, "minutesAgo") * 60000L));
        }
    }

    // ---------------------------------------------------------------- test hooks

    /** The last check code issued for this phone (any type), or null. */
    public synchronized String lastCheckCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The number of the last recharge order placed. */
    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    /** Marks a recharge order paid and credits its gold; false if unknown or already paid. */
    public synchronized boolean confirmPayment(String orderNo) {
        // An unknown or already paid order is refused, so a second confirmation cannot credit gold
        // twice.
        JsonObject o = payOrders.get(orderNo);
        if (o == null || o.get("paid").getAsBoolean()) return false;
        o.addProperty("paid", true);
        JsonObject a = accountById(num(o, "userId"));
        // Recharge adds to gold, the balance bets are paid from, not to winGold.
        a.addProperty("gold", num(a, "gold") + num(o, "gold"));
        record(a, "充值", num(o, "gold"));
        return true;
    }

    /**
     * Settles a game: it leaves the board, its bets move to history, bets on the winning details
     * win betAmount * betRate (rounded down) as winGold. Returns the number of bets settled.
     */
    public synchronized int settleGame(long gameId, long... winnerDetailIds) {
        // gameId must exist: game() returns null for an unknown id and the next line then throws.
        // The stub/settleGame route checks this first.
        JsonObject g = game(gameId);
        g.addProperty("state", SETTLED);
        // Settling also closes every play type of the game, so its odds can no longer take bets.
        for (JsonElement pt : g.getAsJsonArray("playTypes")) pt.getAsJsonObject().addProperty("state", CLOSED);
        int n = 0;
        for (JsonObject b : bets) {
            // Skips bets already settled (state other than 0) and bets on other games. The game is
            // found through the detail map and compared as the same instance.
            if (num(b, "state") != 0 || details.get(num(b, "detailId"))[0] != g) continue;
            boolean win = false;
            // A bet wins if its detail is any of the listed ids. Passing no ids settles every bet
            // as lost.
            for (long id : winnerDetailIds) win |= id == num(b, "detailId");
            // Winnings are betAmount * betRate rounded down to whole gold, e.g. 10 at 1.25 gives
            // 12.5 and pays 12. A loss earns 0.
            long earning = win ? (long) Math.floor(num(b, "betAmount") * b.get("betRate").getAsDouble()) : 0;
            b.addProperty("state", 1);
            b.addProperty("htime", now());
            b.addProperty("winResult", win ? 1 : 2);
            b.addProperty("realEarning", earning);
            JsonObject a = accountById(num(b, "userId"));
            if (win) {
                // Winnings go to winGold, the balance the prize exchange spends. The stake already
                // left gold when the bet was placed.
                a.addProperty("winGold", num(a, "winGold") + earning);
                record(a, "竞猜获胜（赢取金豆）", earning);
            }
            // Each settled bet sends its owner a private message naming the teams, the play type,
            // the pick and the outcome.
            messages.add(obj("id", nextId++, "userId", num(a, "userId"), "title", "竞猜结算",
                    "content", str(b, "teamAName") + " VS " + str(b, "teamBName") + " " + str(b, "typeDesc") + "：" + str(b, "detailName")
                            + (win ? " 猜中，赢取 " + earning + " 金豆" : " 未猜中"), "time", now()));
            n++;
        }
        return n;
    }

    /** Sets one detail's odds; the refresh-odds call then reports its play type as changed. */
    public synchronized void changeOdds(long detailId, double odds) {
        JsonObject[] d = details.get(detailId);
        // The odds are changed in place inside the shared detail object.
        d[2].addProperty("detailOdds", odds);
        // now() is strictly later than the systemTime of any earlier reply, so an odds poll that
        // passes that time as lastTime gets this play type back.
        d[1].addProperty("lastUpdateTime", now());
    }

    /** Sets a game's state (1 open, 2 closed, 3 settled without paying out). */
    public synchronized void setGameState(long gameId, int state) {
        // State 3 takes the game off the board through gamesOf, but unlike settleGame it leaves
        // its bets open and pays nothing.
        game(gameId).addProperty("state", state);
    }

    /** Sets a play type's state (1 open, 2 closed). */
    public synchronized void setPlayTypeState(long playTypeId, int state) {
        // playTypeId / 10 recovers the game id under the load() numbering, e.g. 72 gives game 7.
        for (JsonElement pt : game(playTypeId / 10).getAsJsonArray("playTypes"))
            if (num(pt.getAsJsonObject(), "playTypeId") == playTypeId) pt.getAsJsonObject().addProperty("state", state);
    }

    public synchronized long gold(String phone) {
        // The phone must belong to an account; accountByPhone returns null otherwise, and num() on
        // null throws.
        return num(accountByPhone(phone), "gold");
    }

    public synchronized long winGold(String phone) {
        return num(accountByPhone(phone), "winGold");
    }

    /** Logs the account in as another device would; the app's token is then replaced (99999). */
    public synchronized String loginElsewhere(String phone) {
        // issueToken overwrites the account's current token, so the app's older token now gets
        // 99999 from user().
        return str(issueToken(accountByPhone(phone)), "access_token");
    }

    /** Answers the next request to this path (e.g. "api/bet/list") with a server error, as a failing network would. */
    public synchronized void failNext(String path) {
        failing.merge(path, 1, Integer::sum);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Sets one value of the system params answered from now on, e.g. ("customerQq", "") or a switchModel flag ("betPage", 0). */
    public synchronized void setSystemParam(String name, Object value) {
        // The value goes into switchModel only when that key already exists there; any other name
        // is set at the top level of systemParams.
        JsonObject p = seed.getAsJsonObject("systemParams");
        if (p.getAsJsonObject("switchModel").has(name)) p = p.getAsJsonObject("switchModel");
        // Because this edits the seed itself, every later api/system/params reply carries the
        // value. toJsonTree turns 0 into a JSON number and "" into a JSON string.
        p.add(name, GSON.toJsonTree(value));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        // Leading slashes are stripped so route cases match, e.g. "/api/user/info" becomes
        // "api/user/info".
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            // The body is read and parsed before the lock is taken. A malformed JSON body throws a
            // RuntimeException, which is answered below as errcode 500.
            JsonObject req = request(ex);
            // Built from the Host header, so the absolute URLs in replies point at the same host
            // and port the client used.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            synchronized (this) {
                try {
                    // Checked inside the lock and before routing, so a refused request changes no
                    // state, and each request uses up one refusal.
                    if (failing.getOrDefault(path, 0) > 0) {
                        failing.merge(path, -1, Integer::sum);
                        throw new ApiError(500, "服务器繁忙");
                    }
                    reply = route(path, req, base, ex.getRequestHeaders().getFirst("Authorization"));
                } catch (ApiError e) {
                    // A refusal still goes out as HTTP 200. Only the errcode and errmsg in the
                    // body tell the client what happened.
                    reply = json(obj("errcode", e.code, "errmsg", e.getMessage(), "data", null));
                }
            }
        } catch (RuntimeException e) {
            // Any other runtime failure, e.g. a required field missing from the request, is also
            // sent as HTTP 200 with errcode 500 and the exception text.
            reply = json(obj("errcode", 500, "errmsg", "服务器错误：" + e, "data", null));
        }
        String body = new String(reply.body, StandardCharsets.UTF_8);
        // For JSON replies that begin with errcode, the log shows only that code, e.g.
        // {"errcode":20003,...} logs "errcode 20003". Other replies, such as images or unwrapped
        // userinfo, log their content type.
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.status + " "
                + (body.startsWith("{\"errcode\":") ? body.replaceAll("^\\{\"errcode\":(-?\\d+).*", "errcode $1") : reply.type));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body, which is what the empty 404 of an
        // unknown playlist needs.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The JSON body merged with the query parameters. */
    private static JsonObject request(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            // Copies the whole body; read returns -1 at the end of the stream, which ends the
            // loop.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        // Only a body that looks like a JSON object is parsed. Form-encoded or empty bodies are
        // ignored, leaving just the query parameters.
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            // Pairs without '=' or with an empty name are skipped. A query value replaces a body
            // field of the same name and always arrives as a string, which num() still parses.
            if (i > 0) req.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return req;
    }

    private Reply route(String path, JsonObject req, String base, String auth) {
        switch (path) {
            // ---------------- system
            case "api/system/params": {
                // The copy keeps the seed unchanged while the download and shop links are made
                // absolute for this request's host.
                JsonObject p = seed.getAsJsonObject("systemParams").deepCopy();
                p.addProperty("androidPlayerDownloadUrl", abs(base, str(p, "androidPlayerDownloadUrl")));
                p.addProperty("taobaoUrl", abs(base, str(p, "taobaoUrl")));
                return ok(p);
            }
            // ---------------- accounts
            case "api/user/checkCode": {
                String phone = phone(req);
                long type = num(req, "type");
                if (type != 1 && type != 2) throw new ApiError(20010, "验证码类型错误");
                if (type == 1 && accountByPhone(phone) != null) throw new ApiError(20001, "该手机号已注册");
                if (type == 2 && accountByPhone(phone) == null) throw new ApiError(20004, "该手机号未注册");
                // Six digits, zero-padded, e.g. 42 becomes "000042". A new request replaces the
                // earlier code for the same type and phone.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(type + ":" + phone, code);
                lastCodes.put(phone, code);
                log("check code for " + phone + " (type " + type + "): " + code);
                return ok(obj("phone", phone, "type", type));
            }
            case "api/user/register": {
                String phone = phone(req);
                if (empty(str(req, "password"))) throw new ApiError(20006, "密码不能为空");
                if (accountByPhone(phone) != null) throw new ApiError(20001, "该手机号已注册");
                // The code is checked before the invite and is only removed once every check has
                // passed, so a failed registration leaves it usable for a retry.
                checkCode(1, phone, str(req, "checkCode"));
                String invite = str(req, "inviteCode");
                if (!empty(invite) && accountByInvite(invite) == null) throw new ApiError(20011, "邀请码不存在");
                codes.remove("1:" + phone);
                // The default nickname ends with the last four digits of the phone; phone()
                // guarantees 11 digits, so substring(7) always has them.
                JsonObject a = newAccount("用户" + phone.substring(7));
                a.addProperty("phone", phone);
                a.addProperty("password", str(req, "password"));
                a.addProperty("boundInviteCode", empty(invite) ? null : invite);
                return ok(issueToken(a));
            }
            case "api/user/login": {
                JsonObject a = accountByPhone(str(req, "phone"));
                if (a == null || !str(a, "password").equals(str(req, "password")))
                    throw new ApiError(20003, "账号或密码错误");
                return ok(issueToken(a));
            }
            case "api/user/checkToken": {
                String token = str(req, "token");
                // Drops everything up to the first space, e.g. "Bearer abc" gives "abc". A token
                // with no space is kept whole, since indexOf gives -1.
                token = token == null ? "" : token.substring(token.indexOf(' ') + 1).trim();
                Long userId = tokens.get(token);
                // Here a known but replaced token is 10002, while user() answers the same case
                // with 99999.
                if (userId == null || !token.equals(str(accountById(userId), "token")))
                    throw new ApiError(10002, "登录已失效，请重新登录");
                return ok(userJson(accountById(userId)));
            }
            case "api/user/resetPwd": {
                String phone = phone(req);
                JsonObject a = accountByPhone(phone);
                if (a == null) throw new ApiError(20004, "该手机号未注册");
                if (empty(str(req, "password"))) throw new ApiError(20006, "密码不能为空");
                checkCode(2, phone, str(req, "checkCode"));
                // A reset code is single-use: it is removed once the password is changed.
                codes.remove("2:" + phone);
                a.addProperty("password", str(req, "password"));
                return ok(obj("phone", phone));
            }
            case "api/user/qqLogin":
                // The QQ id comes straight from the request; thirdParty creates the account on
                // first use and a token is issued on every call.
                return ok(issueToken(thirdParty("qq", str(req, "qq"), "QQ用户")));
            case "api/user/wechatLogin":
                return ok(issueToken(thirdParty("wechat", str(req, "wechat"), "微信用户")));
            case "api/user/wechatParams": {
                String code = str(req, "code");
                if (empty(code)) throw new ApiError(20015, "微信授权码无效");
                String accessToken = UUID.randomUUID().toString().replace("-", "");
                // The openid depends only on the code's hashCode, so the same code always maps to
                // the same openid, while each call gets a fresh access token.
                String openid = "o" + Integer.toHexString(code.hashCode());
                wxTokens.put(accessToken, openid);
                return ok(obj("access_token", accessToken, "openid", openid, "expires_in", 7200));
            }
            // The openid must match the one stored for that access token. A mismatch, a missing
            // token or no openid all give the same errcode 40003 reply.
            case "sns/userinfo": {   // WeChat's own reply shape, not wrapped
                String openid = str(req, "openid");
                if (openid == null || !openid.equals(wxTokens.get(str(req, "access_token"))))
                    return json(obj("errcode", 40003, "errmsg", "invalid openid"));
                return json(obj("openid", openid, "unionid", "union-" + openid, "nickname", "微信用户"));
            }
            case "api/user/info":
                return ok(userJson(user(auth)));
            case "api/user/economy": {
                JsonObject a = user(auth);
                return ok(obj("gold", num(a, "gold"), "winGold", num(a, "winGold")));
            }
            case "api/user/update": {
                JsonObject a = user(auth);
                if (empty(str(req, "nickName"))) throw new ApiError(20007, "昵称不能为空");
                a.addProperty("nickName", str(req, "nickName"));
                return ok(userJson(a));
            }
            case "api/user/feedback": {
                JsonObject a = user(auth);
                if (empty(str(req, "content"))) throw new ApiError(20008, "反馈内容不能为空");
                feedbacks.add(num(a, "userId") + ": " + str(req, "content"));
                return ok(obj("id", feedbacks.size()));
            }
            case "api/user/inviteCode":
                // The data is the code this account has bound, or JSON null if it has none, not
                // the account's own invite code.
                return ok(user(auth).get("boundInviteCode"));
            case "api/user/bindInvite": {
                JsonObject a = user(auth);
                String code = str(req, "inviteCode");
                // Checked in this order: an already bound account, then an unknown or empty code,
                // then the account's own code.
                if (!empty(str(a, "boundInviteCode"))) throw new ApiError(20013, "您已绑定过邀请码");
                JsonObject inviter = empty(code) ? null : accountByInvite(code);
                if (inviter == null) throw new ApiError(20011, "邀请码不存在");
                if (inviter == a) throw new ApiError(20012, "不能绑定自己的邀请码");
                a.addProperty("boundInviteCode", code);
                return ok(obj("inviteCode", code));
            }
            // ---------------- board
            case "api/game/menus": {
                JsonArray menus = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("menus")) {
                    JsonObject s = e.getAsJsonObject();
                    // Sub menus reuse their parent's image; each matchNum counts only games still
                    // on the board.
                    String img = abs(base, str(s, "menuImg"));
                    JsonArray subs = new JsonArray();
                    for (JsonElement se : s.getAsJsonArray("subMenu")) {
                        long id = num(se.getAsJsonObject(), "menuId");
                        subs.add(obj("menuId", id, "menuName", str(se.getAsJsonObject(), "menuName"), "menuImg", img,
                                "menuType", 2, "matchNum", gamesOf(id, 2).size(), "subMenu", new JsonArray()));
                    }
                    menus.add(obj("menuId", num(s, "menuId"), "menuName", str(s, "menuName"), "menuImg", img, "menuType", 1,
                            "matchNum", gamesOf(num(s, "menuId"), 1).size(), "subMenu", subs));
                }
                // gamesOf with -1 counts every game on the board across all menus.
                return ok(obj("menus", menus, "totalMatchNum", gamesOf(-1, 1).size()));
            }
            case "api/game/list": {
                long menuId = num(req, "menuId");
                List<JsonObject> list = gamesOf(menuId, num(req, "menuType"));
                // Only the all-games list (menuId -1) is paged; the list for a single menu is
                // returned whole.
                if (menuId == -1) list = page(list, req);
                JsonArray gameList = new JsonArray();
                for (JsonObject g : list) gameList.add(gameJson(g, base));
                return ok(obj("gameList", gameList, "systemTime", now()));
            }
            case "api/game/odds": {
                long lastTime = num(req, "lastTime");
                JsonArray list = new JsonArray();
                for (JsonObject g : gamesOf(num(req, "menuId"), num(req, "menuType")))
                    for (JsonElement pt : g.getAsJsonArray("playTypes"))
                        if (num(pt.getAsJsonObject(), "lastUpdateTime") > lastTime) list.add(pt.deepCopy());
                return ok(obj("systemTime", now(), "list", list));
            }
            case "api/game/states": {
                JsonArray stateList = new JsonArray();
                for (JsonObject g : gamesOf(num(req, "menuId"), num(req, "menuType"))) {
                    JsonArray pts = new JsonArray();
                    for (JsonElement pt : g.getAsJsonArray("playTypes"))
                        pts.add(obj("id", num(pt.getAsJsonObject(), "playTypeId"), "state", num(pt.getAsJsonObject(), "state")));
                    stateList.add(obj("gameState", obj("id", num(g, "gameId"), "state", num(g, "state")), "playTypeStateList", pts));
                }
                return ok(obj("stateList", stateList));
            }
            case "api/game/detailOdds": {
                JsonObject[] d = details.get(num(req, "detailId"));
                if (d == null) throw new ApiError(30001, "投注项不存在");
                return ok(obj("detailId", num(d[2], "detailId"), "detailOdds", d[2].get("detailOdds")));
            }
            // ---------------- bets and gold
            case "api/bet/place":
                return ok(placeBet(user(auth), req));
            case "api/bet/list":
            case "api/bet/history": {
                JsonObject a = user(auth);
                // The list call returns open bets (state 0), newest placed first. The history call
                // returns settled bets, newest settled first.
                final boolean open = path.equals("api/bet/list");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject b : bets)
                    if (num(b, "userId") == num(a, "userId") && (num(b, "state") == 0) == open) list.add(b);
                list.sort(Comparator.comparingLong((JsonObject b) -> num(b, open ? "ctime" : "htime")).reversed());
                return ok(paged(list, req));
            }
            case "api/gold/records": {
                JsonObject a = user(auth);
                List<JsonObject> list = new ArrayList<>();
                // Inserting at the front reverses the append order, so the newest records come
                // first.
                for (JsonObject r : goldRecords) if (num(r, "userId") == num(a, "userId")) list.add(0, r);
                return ok(paged(list, req));
            }
            // ---------------- recharge
            case "api/pay/items":
                return ok(seed.getAsJsonArray("payItems"));
            case "api/pay/order":
                return ok(placeOrder(user(auth), req, base));
            case "pay/h5": {
                JsonObject o = payOrders.get(str(req, "orderNo"));
                if (o == null) return html(404, "订单不存在");
                // The price is held in fen, so e.g. 600 shows as ¥6.00. The page only shows the
                // order and its paid flag and never changes them.
                return html(200, "订单 " + str(o, "orderNo") + "：" + str(o, "itemDesc") + "，金额 ¥" + yuan(num(o, "price"))
                        + "<br/>状态：" + (o.get("paid").getAsBoolean() ? "已支付" : "未支付") + "<br/>（支付通道为替身，不会扣款）");
            }
            // ---------------- prize exchange
            case "api/exchange/items": {
                JsonArray items = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("exchangeItems")) {
                    JsonObject i = e.getAsJsonObject().deepCopy();
                    i.addProperty("itemImg", abs(base, str(i, "itemImg")));
                    items.add(i);
                }
                return ok(items);
            }
            case "api/exchange/place":
                return ok(placeExchange(user(auth), req, base));
            case "api/exchange/orders": {
                JsonObject a = user(auth);
                List<JsonObject> list = new ArrayList<>();
                // Newest first, with item image URLs made absolute for this request's host.
                for (JsonObject o : redeemOrders) if (num(o, "userId") == num(a, "userId")) list.add(0, redeemOrder(o, base));
                return ok(paged(list, req));
            }
            case "api/exchange/contact": {
                JsonObject a = user(auth);
                JsonObject o = null;
                for (JsonObject r : redeemOrders)
                    if (str(r, "orderNum").equals(str(req, "orderNum")) && num(r, "userId") == num(a, "userId")) o = r;
                if (o == null) throw new ApiError(40003, "订单不存在");
                // State 1 is an unclaimed order. Giving a QQ or phone moves it to 2, after which
                // it cannot be changed again.
                if (num(o, "state") != 1) throw new ApiError(40004, "该订单已提取");
                if (empty(str(req, "qq")) && empty(str(req, "phone"))) throw new ApiError(40005, "请填写QQ或手机号码");
                o.addProperty("state", 2);
                o.addProperty("contactQq", str(req, "qq"));
                o.addProperty("contactPhone", str(req, "phone"));
                return ok(redeemOrder(o, base));
            }
            case "resale": {
                StringBuilder sb = new StringBuilder("奖品转售（替身页面）");
                for (JsonElement e : seed.getAsJsonArray("exchangeItems"))
                    sb.append("<br/>").append(str(e.getAsJsonObject(), "itemName")).append("：¥").append(num(e.getAsJsonObject(), "itemPrice"));
                return html(200, sb.toString());
            }
            // ---------------- content
            case "api/news/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : news) if (num(n, "gameId") == num(req, "gameId")) list.add(n);
                // Newest first. The reply's "sort" field carries the view count that
                // api/news/detail raises.
                list.sort(Comparator.comparingLong((JsonObject n) -> num(n, "publishTime")).reversed());
                JsonArray data = new JsonArray();
                for (JsonObject n : page(list, req)) data.add(obj("id", num(n, "id"), "gameId", num(n, "gameId"),
                        "title", str(n, "title"), "thumb", abs(base, str(n, "thumb")), "sort", num(n, "views"),
                        "publish_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(num(n, "publishTime"))));
                return ok(obj("data", obj("data", data)));
            }
            case "api/news/banners": {
                JsonObject banners = new JsonObject();
                JsonArray rest = new JsonArray();
                for (JsonObject n : news) {
                    if (num(n, "gameId") != num(req, "gameId") || !n.get("banner").getAsBoolean()) continue;
                    JsonObject b = obj("id", num(n, "id"), "title", str(n, "title"), "thumb", abs(base, str(n, "thumb")));
                    // The first banner-flagged item of the game becomes "top" and the rest go to
                    // "list", which is left out when there are none.
                    if (banners.has("top")) rest.add(b); else banners.add("top", b);
                }
                if (rest.size() > 0) banners.add("list", rest);
                return ok(obj("data", obj("data", banners)));
            }
            case "api/news/detail": {
                for (JsonObject n : news) if (num(n, "id") == num(req, "newsId")) {
                    // Each detail request counts one view.
                    n.addProperty("views", num(n, "views") + 1);
                    return ok(obj("data", obj("id", num(n, "id"), "title", str(n, "title"), "content", str(n, "content"))));
                }
                throw new ApiError(60001, "资讯不存在");
            }
            case "api/live/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("videos"))
                    if (num(e.getAsJsonObject(), "gameId") == num(req, "gameId")) list.add(e.getAsJsonObject());
                // Rooms with the most viewers come first.
                list.sort(Comparator.comparingLong((JsonObject v) -> num(v, "online")).reversed());
                JsonArray out = new JsonArray();
                for (JsonObject v : page(list, req)) out.add(videoJson(v, base));
                return ok(obj("body", obj("list", out)));
            }
            case "api/message/list": {
                // Without a valid login there is no error; the caller just sees broadcasts. With
                // one, it also sees its own messages, newest first.
                Long userId = validUser(auth);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : messages)
                    if (num(m, "userId") == 0 || userId != null && num(m, "userId") == userId) list.add(0, m);
                JsonArray out = new JsonArray();
                for (JsonObject m : page(list, req))
                    out.add(obj("id", num(m, "id"), "title", str(m, "title"), "content", str(m, "content"), "time", num(m, "time")));
                return ok(obj("list", out, "total", list.size()));
            }
            // ---------------- stand-in only
            case "stub/settleGame": {
                JsonArray ids = req.has("winnerDetailIds") ? req.getAsJsonArray("winnerDetailIds") : new JsonArray();
                // Accepts an array, a single id, or both; with neither, every bet of the game
                // loses.
                if (req.has("winnerDetailId")) ids.add(req.get("winnerDetailId"));
                long[] winners = new long[ids.size()];
                for (int i = 0; i < winners.length; i++) winners[i] = ids.get(i).getAsLong();
                // Checked here, after the ids are read, because settleGame itself needs an
                // existing game.
                if (game(num(req, "gameId")) == null) throw new ApiError(30002, "比赛不存在");
                return ok(obj("gameId", num(req, "gameId"), "settledBets", settleGame(num(req, "gameId"), winners)));
            }
            case "stub/changeOdds": {
                if (!details.containsKey(num(req, "detailId"))) throw new ApiError(30001, "投注项不存在");
                changeOdds(num(req, "detailId"), req.get("odds").getAsDouble());
                return ok(obj("detailId", num(req, "detailId"), "detailOdds", req.get("odds")));
            }
            default:
                // Any img/ path gets a generated picture, so seed image names need no files behind
                // them.
                if (path.startsWith("img/")) return image(path);
                // Only sd, hd or bd playlists under a numeric room id are served; anything else
                // falls through to the plain 404.
                if (path.matches("live/\\d+/(sd|hd|bd)\\.m3u8")) return playlist(path);
                return new Reply(404, "text/plain; charset=utf-8", ("no such path: /" + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject user(String auth) {
        String token = auth == null ? "" : auth.substring(auth.indexOf(' ') + 1).trim();
        Long userId = tokens.get(token);
        // A token never issued (or no header at all) means not logged in, 10001. A token issued
        // but no longer current means another login replaced it, 99999.
        if (userId == null) throw new ApiError(10001, "请先登录");
        if (!token.equals(str(accountById(userId), "token"))) throw new ApiError(99999, "您的账号已在其他设备登录");
        return accountById(userId);
    }

    /** The user of a current token, or null. */
    private Long validUser(String auth) {
        try {
            // Any refusal, whether 10001 or 99999, becomes null here, so callers treat both as not
            // logged in.
            return num(user(auth), "userId");
        } catch (ApiError e) {
            return null;
        }
    }

    /** A new token for the account; its older tokens stop being valid. */
    private JsonObject issueToken(JsonObject a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(a, "userId"));
        // Older tokens stay in the map but no longer equal this field, which is how user() finds
        // them replaced.
        a.addProperty("token", token);
        return obj("access_token", token, "token_type", "Bearer");
    }

    private JsonObject newAccount(String nickName) {
        long userId = 10001;
        // The new id is one above the highest existing id and at least 10001, e.g. with 10001 and
        // 10005 present it is 10006.
        for (JsonObject a : accounts) userId = Math.max(userId, num(a, "userId") + 1);
        String invite;
        do {
            StringBuilder sb = new StringBuilder();
            // Six characters from a 32-symbol alphabet, drawn again until no account has that
            // code, compared ignoring case.
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            invite = sb.toString();
        } while (accountByInvite(invite) != null);
        // Starting gold comes from the seed's newUserGold, which num() reads as 0 when it is
        // missing.
        JsonObject a = obj("userId", userId, "phone", "", "password", "", "nickName", nickName, "gold", num(seed, "newUserGold"),
                "winGold", 0, "inviteCode", invite, "boundInviteCode", null, "qq", "", "wechat", "");
        accounts.add(a);
        if (num(seed, "newUserGold") > 0) record(a, "注册赠送", num(seed, "newUserGold"));
        return a;
    }

    /** The account bound to a QQ open id or WeChat union id; a new one on first login. */
    private JsonObject thirdParty(String key, String id, String nickPrefix) {
        if (empty(id)) throw new ApiError(20014, "第三方授权信息无效");
        for (JsonObject a : accounts) if (id.equals(str(a, key))) return a;
        // The nickname ends with the id's last four characters, or the whole id if it is shorter.
        JsonObject a = newAccount(nickPrefix + id.substring(Math.max(0, id.length() - 4)));
        a.addProperty(key, id);
        return a;
    }

    private void checkCode(int type, String phone, String code) {
        // An empty code is always refused, as is any code when none is stored for that type and
        // phone.
        if (empty(code) || !code.equals(codes.get(type + ":" + phone))) throw new ApiError(20002, "验证码错误");
    }

    private static String phone(JsonObject req) {
        String phone = str(req, "phone");
        // Surrounding spaces are trimmed, and the rest must be exactly 11 digits.
        if (phone == null || !phone.trim().matches("\\d{11}")) throw new ApiError(20005, "手机号码格式不正确");
        return phone.trim();
    }

    private JsonObject accountByPhone(String phone) {
        // An empty phone matches no account, so QQ and WeChat accounts, whose phone is "", are
        // never found by phone.
        for (JsonObject a : accounts) if (!empty(phone) && phone.equals(str(a, "phone"))) return a;
        return null;
    }

    private JsonObject accountById(long userId) {
        for (JsonObject a : accounts) if (num(a, "userId") == userId) return a;
        return null;
    }

    private JsonObject accountByInvite(String code) {
        // Case is ignored, so "abc234" finds "ABC234". Every caller passes a non-empty code.
        for (JsonObject a : accounts) if (code.equalsIgnoreCase(str(a, "inviteCode"))) return a;
        return null;
    }

    private static JsonObject userJson(JsonObject a) {
        // Password and token are left out of user replies.
        return obj("userId", num(a, "userId"), "nickName", str(a, "nickName"), "phone", str(a, "phone"),
                "gold", num(a, "gold"), "winGold", num(a, "winGold"), "inviteCode", str(a, "inviteCode"));
    }

    private void record(JsonObject a, String typeDesc, long change) {
        goldRecords.add(obj("userId", num(a, "userId"), "typeDesc", typeDesc, "time", now(), "changeValue", change));
    }

    // ---------------------------------------------------------------- board and bets

    private long parentMenu(long subMenuId) {
        for (JsonElement m : seed.getAsJsonArray("menus"))
            for (JsonElement s : m.getAsJsonObject().getAsJsonArray("subMenu"))
                if (num(s.getAsJsonObject(), "menuId") == subMenuId) return num(m.getAsJsonObject(), "menuId");
        // 0 when no menu lists this sub menu.
        return 0;
    }

    private JsonObject game(long gameId) {
        for (JsonObject g : games) if (num(g, "gameId") == gameId) return g;
        return null;
    }

    /** Games still on the board for a menu (-1 all, type 1 a menu, type 2 a sub menu), by play time. */
    private List<JsonObject> gamesOf(long menuId, long menuType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : games)
            if (num(g, "state") != SETTLED && (menuId == -1 || num(g, menuType == 2 ? "subMenuId" : "menuId") == menuId)) list.add(g);
        list.sort(Comparator.comparingLong(g -> num(g, "playTime")));
        return list;
    }

    private JsonObject gameJson(JsonObject g, String base) {
        JsonArray playTypes = g.getAsJsonArray("playTypes");
        String menuImg = "";
        for (JsonElement m : seed.getAsJsonArray("menus"))
            if (num(m.getAsJsonObject(), "menuId") == num(g, "menuId")) menuImg = abs(base, str(m.getAsJsonObject(), "menuImg"));
        // The copies let team images be made absolute without writing the host into the stored
        // game.
        JsonObject teamA = g.getAsJsonObject("teamA").deepCopy(), teamB = g.getAsJsonObject("teamB").deepCopy();
        teamA.addProperty("teamImg", abs(base, str(teamA, "teamImg")));
        teamB.addProperty("teamImg", abs(base, str(teamB, "teamImg")));
        return obj("gameId", num(g, "gameId"), "teamA", teamA, "teamB", teamB, "gameTitle", str(g, "gameTitle"),
                "playTime", num(g, "playTime"), "state", num(g, "state"), "playTypeList", playTypes.deepCopy(),
                "menuImg", menuImg, "playTypeNum", playTypes.size(), "mainPlayType", playTypes.get(0).deepCopy());
    }

    private JsonObject placeBet(JsonObject a, JsonObject req) {
        JsonObject[] d = details.get(num(req, "detailId"));
        if (d == null) throw new ApiError(30001, "投注项不存在");
        JsonObject g = d[0], pt = d[1], detail = d[2];
        // A bet needs both the game and the play type open; a closed or settled game refuses it
        // even if the play type is still open.
        if (num(g, "state") != OPEN || num(pt, "state") != OPEN) throw new ApiError(30035, "该玩法已封盘，不能投注");
        JsonObject limits = seed.getAsJsonObject("limits");
        // A fractional amount is truncated before the limit checks, e.g. 10.9 counts as 10.
        long amount = (long) req.get("betAmount").getAsDouble();
        if (amount < num(limits, "singleMin")) throw new ApiError(30036, "单注金额不能低于" + num(limits, "singleMin") + "金豆");
        if (amount > num(limits, "singleMax")) throw new ApiError(30037, "单注金额不能超过" + num(limits, "singleMax") + "金豆");
        long today = 0, dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Today's total counts every bet placed since local midnight, settled or not. E.g. with
        // dayMax 1000 and 800 already bet today, 300 more is refused.
        for (JsonObject b : bets) if (num(b, "userId") == num(a, "userId") && num(b, "ctime") >= dayStart) today += num(b, "betAmount");
        if (today + amount > num(limits, "dayMax"))
            throw new ApiError(30033, "每日竞猜上限为" + num(limits, "dayMax") + "金豆，今日已竞猜" + today + "金豆");
        if (num(a, "gold") < amount) throw new ApiError(30019, "金豆不足");
        // The odds are rounded down to the play type's dotCount decimals, e.g. 1.956 with dotCount
        // 2 gives 1.95. That rounded value is what the bet records as betRate.
        double odds = new BigDecimal(detail.get("detailOdds").getAsString()).setScale((int) num(pt, "dotCount"), RoundingMode.FLOOR).doubleValue();
        // displayOdds is optional. When sent, it must equal the rounded odds within 1e-6, so a
        // client still showing odds from before changeOdds is refused.
        if (req.has("displayOdds") && Math.abs(req.get("displayOdds").getAsDouble() - odds) > 1e-6)
            throw new ApiError(30034, "赔率已变化，请确认新赔率后再投注");
        // Gold is taken only after every check has passed, so a refused bet changes nothing.
        a.addProperty("gold", num(a, "gold") - amount);
        record(a, "竞猜投注", -amount);
        long id = nextId++;
        JsonObject b = obj("id", id, "orderNum", "B" + now() + id, "userId", num(a, "userId"), "ctime", now(),
                "betAmount", amount, "betRate", odds, "expectedEarning", Math.floor(amount * odds * 100) / 100,
                "gameTitle", str(g, "gameTitle"), "playTime", num(g, "playTime"), "typeDesc", str(pt, "typeTitle"),
                "detailName", str(detail, "detailName"), "htime", 0, "winResult", 0, "realEarning", 0, "state", 0,
                "dotCount", num(pt, "dotCount"), "teamAName", str(g.getAsJsonObject("teamA"), "teamName"),
                "teamBName", str(g.getAsJsonObject("teamB"), "teamName"), "detailId", num(detail, "detailId"));
        bets.add(b);
        return b;
    }

    // ---------------------------------------------------------------- money

    private JsonElement placeOrder(JsonObject a, JsonObject req, String base) {
        JsonObject item = null;
        for (JsonElement e : seed.getAsJsonArray("payItems"))
            if (num(e.getAsJsonObject(), "itemId") == num(req, "itemId")) item = e.getAsJsonObject();
        if (item == null) throw new ApiError(50001, "充值项不存在");
        long payType = num(req, "payType");
        // Any payType outside 1 to 4 is refused before an order is created.
        if (payType < 1 || payType > 4) throw new ApiError(50002, "不支持的支付方式");
        String orderNo = "P" + now() + (nextId++);
        JsonObject o = obj("orderNo", orderNo, "userId", num(a, "userId"), "itemId", num(item, "itemId"), "itemDesc", str(item, "itemDesc"),
                "price", num(item, "price"), "gold", num(item, "gold"), "payType", payType, "paid", false, "ctime", now());
        payOrders.put(orderNo, o);
        lastOrderNo = orderNo;
        // Type 2 sends the client to this page; type 1's form submits orderNo to the same page.
        String h5Url = base + "pay/h5?orderNo=" + orderNo;
        if (payType == 1)   // H5 Alipay: the order text the local page submits
            return new JsonPrimitive("<form name=\"alipaysubmit\" method=\"get\" action=\"" + base + "pay/h5\">"
                    + "<input type=\"hidden\" name=\"orderNo\" value=\"" + orderNo + "\"/></form>"
                    + "<script>document.forms['alipaysubmit'].submit();</script>");
        if (payType == 2)   // H5 WeChat
            return obj("mwebUrl", h5Url);
        if (payType == 3) { // native Alipay: the order string
            // The amount is the item price in fen turned into yuan, e.g. 600 becomes "6.00",
            // placed inside a URL-encoded JSON biz_content.
            String biz = GSON.toJson(obj("out_trade_no", orderNo, "total_amount", yuan(num(o, "price")), "subject", str(o, "itemDesc")));
            String content = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + urlEncode(biz);
            // The sign is just the hex hashCode of the content before it.
            return new JsonPrimitive(content + "&sign_type=RSA2&sign=" + Integer.toHexString(content.hashCode()));
        }
        // payType 4 is the only value left after the range check and the three cases above.
        String nonce = Long.toHexString(random.nextLong()), timeStamp = String.valueOf(now() / 1000);   // native WeChat
        return obj("appId", str(seed, "wxAppId"), "partnerId", "stub-partner", "prepayId", "wx" + orderNo, "nonceStr", nonce,
                "timeStamp", timeStamp, "packageValue", "Sign=WXPay",
                "sign", Integer.toHexString((orderNo + nonce + timeStamp).hashCode()).toUpperCase());
    }

    private JsonObject placeExchange(JsonObject a, JsonObject req, String base) {
        JsonObject item = null;
        for (JsonElement e : seed.getAsJsonArray("exchangeItems"))
            if (num(e.getAsJsonObject(), "id") == num(req, "itemId")) item = e.getAsJsonObject();
        if (item == null) throw new ApiError(40006, "奖品不存在");
        long count = num(req, "num");
        // A count of zero or less is refused before any cost is computed.
        if (count <= 0) throw new ApiError(40002, "兑换数量必须大于0");
        // The cost comes from winGold, e.g. an item of 500 taken 3 times costs 1500.
        long cost = num(item, "gold") * count;
        if (num(a, "winGold") < cost) throw new ApiError(40001, "可兑换金豆不足");
        a.addProperty("winGold", num(a, "winGold") - cost);
        record(a, "兑换奖品", -cost);
        StringBuilder code = new StringBuilder();
        // Sixteen random digits with a dash before every fourth after the first, giving the form
        // dddd-dddd-dddd-dddd.
        for (int i = 0; i < 16; i++) code.append(i > 0 && i % 4 == 0 ? "-" : "").append(random.nextInt(10));
        JsonObject o = obj("orderNum", "R" + now() + (nextId++), "userId", num(a, "userId"), "time", now(), "desc", str(item, "itemName"),
                "costGold", cost, "num", count, "state", 1, "changeCode", code.toString(), "itemPrice", num(item, "itemPrice"),
                "itemImg", str(item, "itemImg"));
        redeemOrders.add(o);
        // This reply names its fields itemName and status, while the order list built by
        // redeemOrder uses desc and state.
        return obj("orderNum", str(o, "orderNum"), "time", num(o, "time"), "itemName", str(o, "desc"), "itemPrice", num(o, "itemPrice"),
                "num", count, "status", 1, "changeCode", str(o, "changeCode"), "itemImg", abs(base, str(o, "itemImg")));
    }

    private static JsonObject redeemOrder(JsonObject o, String base) {
        return obj("orderNum", str(o, "orderNum"), "time", num(o, "time"), "desc", str(o, "desc"), "costGold", num(o, "costGold"),
                "num", num(o, "num"), "state", num(o, "state"), "changeCode", str(o, "changeCode"),
                "itemPrice", num(o, "itemPrice"), "itemImg", abs(base, str(o, "itemImg")));
    }

    // ---------------------------------------------------------------- content

    private static JsonObject videoJson(JsonObject v, String base) {
        JsonArray steam = new JsonArray();
        // Only a live room gets stream URLs; offline rooms return an empty steam array.
        if (v.get("live").getAsBoolean()) {
            String live = base + "live/" + num(v, "id") + "/";
            JsonObject hls = obj("sd", live + "sd.m3u8", "hd", live + "hd.m3u8", "bd", live + "bd.m3u8");
            steam.add(obj("name", "主线路", "details", obj("hls", hls)));
        }
        return obj("id", num(v, "id"), "s", 1, "sid", num(v, "id"), "online", num(v, "online"),
                "host_info", obj("avatar", abs(base, str(v, "avatar")), "name", str(v, "hostName")),
                "room_info", obj("cover", abs(base, str(v, "cover")), "name", str(v, "roomName"), "announcement", str(v, "announcement")),
                "steam", steam);
    }

    /** An HLS playlist for a live room that is on air (no media segments: there is no video here). */
    private Reply playlist(String path) {
        // "live/3/hd.m3u8" splits into live, 3 and hd.m3u8, so p[1] is the room id and p[2] the
        // file name.
        String[] p = path.split("/");
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (String.valueOf(num(v, "id")).equals(p[1]) && v.get("live").getAsBoolean())
                return new Reply(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                        + "#EXT-X-MEDIA-SEQUENCE:" + (now() / 10000) + "\n# " + str(v, "roomName") + " " + p[2] + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // An unknown room or one not on air gives an empty 404.
        return new Reply(404, "text/plain", new byte[0]);
    }

    /** A plain square image whose colour follows its name. */
    private static Reply image(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low eight bits of the path's hash, so the same path always gets
        // the same colour.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(JsonElement data) {
        // Every success is wrapped as errcode 0 around the data.
        return json(obj("errcode", 0, "errmsg", "成功", "data", data));
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"/></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** {list, totalPage} of one page. */
    private static JsonObject paged(List<JsonObject> all, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonObject o : page(all, req)) list.add(o);
        long size = Math.max(1, req.has("size") ? num(req, "size") : 10);
        // totalPage rounds up, e.g. 23 items at size 10 give 3 pages and no items give 0. size is
        // clamped the same way page() clamps it.
        return obj("list", list, "totalPage", (all.size() + size - 1) / size);
    }

    /** The page asked for by "page" (from 1) and "size" (default 10). */
    private static <T> List<T> page(List<T> all, JsonObject req) {
        int size = (int) Math.max(1, req.has("size") ? num(req, "size") : 10);
        // A page of 1 or less starts at item 0, e.g. page 3 at size 10 starts at item 20. A start
        // beyond the end gives an empty list.
        int from = (int) Math.max(0, (req.has("page") ? num(req, "page") : 1) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Takes key-value pairs in order. A null value becomes JSON null, and values that are not
        // JSON, numbers or booleans are stored as their toString.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        // Null both for a missing key and for JSON null; a number comes back as its text.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static long num(JsonObject o, String k) {
        // Goes through double and truncates, e.g. 12.9 or "12.9" gives 12. A missing key or JSON
        // null gives 0.
        return o.has(k) && !o.get(k).isJsonNull() ? (long) o.get(k).getAsDouble() : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String abs(String base, String path) {
        // Relative paths are prefixed with the request's base, e.g. "img/a.png" becomes base +
        // "img/a.png". Full http URLs and empty values pass through unchanged.
        return empty(path) || path.startsWith("http") ? path : base + path;
    }

    private static String yuan(long fen) {
        // Reads fen as yuan with two decimals, e.g. 1999 becomes "19.99".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Server time in ms; strictly increasing, so a change is always later than the reply before it. */
    private synchronized long now() {
        // Two calls in the same millisecond still get distinct, increasing values, the second one
        // 1 ms later.
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private static void log(String msg) {
        // The check codes logged by api/user/checkCode are printed here.
        System.out.println("[ApiServer] " + msg);
    }
}
