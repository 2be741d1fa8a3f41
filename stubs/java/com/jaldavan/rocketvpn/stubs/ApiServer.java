/*
 * The stand-in for the app's API server, which can't be had here. It speaks the app's protocol
 * (an encrypted JSON body POSTed to a gateway address, an encrypted JSON answer) and does the
 * work of every path in ApiRequest in memory. Its fixed data (trial length, locations, FAQ,
 * privacy, latest version) is read from stubs/api-data.json. It verifies no purchase and grants
 * nothing: payments and support replies exist only where a test puts them.
 */
package com.jaldavan.rocketvpn.stubs;

import com.jaldavan.rocketvpn.api.ApiConstant;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.util.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app on a loopback HttpServer. GETs serve only the speed-test file. POSTs are
 * decrypted, answered under this object's lock from in-memory users and tickets, and sent back
 * encrypted. Every request is recorded for getRequests, and the test-only setters change the same
 * state.
 */
public class ApiServer {

    private static final String DATA_FILE = "stubs/api-data.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int SPEED_TEST_SIZE = 256 * 1024;
    private static final long HOUR_MILLS = 60 * 60 * 1000L;
    private static final int STATUS_EXPIRED = 2;
    private static final int STATUS_ACTIVE_UNPAID = 3;

    private final JSONObject data;
    private final Map<String, User> users = new HashMap<String, User>();
    private final List<Ticket> tickets = new ArrayList<Ticket>();
    private final Map<String, List<JSONObject>> requests = new HashMap<String, List<JSONObject>>();
    private HttpServer server;
    private ExecutorService executor;
    private int port;
    private int gatewayPort;
    private int latestVersion;
    private int nextTicketId = 1;

    private static class User {
        String email, password, forgetQuestion, forgetAnswer, token, deviceId, deviceName;
        long expireTimeMills;
        Integer status;
        List<JSONObject> payments = new ArrayList<JSONObject>();
    }

    private static class Ticket {
        int id;
        String email, log;
        // each message is kept as the TicketVo the detail answers
        List<JSONObject> messages = new ArrayList<JSONObject>();
    }

    /** A request the server turns down: answered with status 1 and this message. */
    private static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    public ApiServer() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), UTF8));
            latestVersion = data.getInt("latestVersion");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    public synchronized int start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        // Port 0 lets the system pick a free loopback port on each run.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    /**
     * Points the JVM's standard proxy settings here, so the app's requests for its built-in
     * addresses reach this server; loopback is never proxied. SOCKS points here as well, so the
     * direct route that OkHttp tries last also ends on this machine, and fails there.
     */
    public void proxyHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(port));
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized List<JSONObject> getRequests(String path) {
        List<JSONObject> list = requests.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    public synchronized void addPayment(String email, String amountStr, long payDateMills) {
        try {
            user(email).payments.add(new JSONObject().put("amountStr", amountStr).put("payDateMills", payDateMills));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void addSupportReply(String email, int ticketId, String content) {
        for (Ticket ticket : tickets) {
            if (ticket.id == ticketId && ticket.email.equals(key(email))) {
                addMessage(ticket, false, content);
                return;
            }
        }
        throw new IllegalArgumentException("no ticket " + ticketId + " of " + email);
    }

    public synchronized void setStatus(String email, int status) {
        user(email).status = status;
    }

    public synchronized void expire(String email) {
        user(email).expireTimeMills = System.currentTimeMillis();
    }

    public synchronized void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    public synchronized void setGatewayPort(int port) {
        gatewayPort = port;
    }

    private User user(String email) {
        User user = users.get(key(email));
        if (user == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        return user;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                sendSpeedTestFile(exchange);
                return;
            }
            JSONObject request;
            try {
                request = new JSONObject(EncryptUtil.decryptFromBase64(read(exchange.getRequestBody())));
            } catch (IOException | JSONException e) {
                send(exchange, 400, "bad request");
                return;
            }
            // The geo answered is only the caller's IP address, which is loopback here.
            String geo = exchange.getRemoteAddress().getAddress().getHostAddress();
            send(exchange, 200, EncryptUtil.encryptAndBase64(answer(request, geo)));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void sendSpeedTestFile(HttpExchange exchange) throws IOException, JSONException {
        if (!ApiRequest.PATH_SPEED_TEST.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "not found");
            return;
        }
        synchronized (this) {
            record(ApiRequest.PATH_SPEED_TEST, new JSONObject().put("path", ApiRequest.PATH_SPEED_TEST));
        }
        byte[] block = new byte[8192];
        new Random().nextBytes(block);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, SPEED_TEST_SIZE);
        OutputStream out = exchange.getResponseBody();
        // paced as a network link would be: loopback could otherwise deliver the whole file within
        // the one millisecond that the app's speed clock counts in
        for (int sent = 0; sent < SPEED_TEST_SIZE; sent += block.length) {
            out.write(block);
            out.flush();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        out.close();
    }

    private void record(String path, JSONObject request) {
        requests.computeIfAbsent(path, key -> new ArrayList<JSONObject>()).add(request);
    }

    /** The whole answer, made while the state is locked. */
    private synchronized String answer(JSONObject request, String geo) throws JSONException {
        String path = request.optString("path");
        record(path, request);
        JSONObject result = new JSONObject();
        try {
            JSONObject payload = dispatch(path, request, geo);
            result.put("status", ApiConstant.STATE_SUCCESS).put("msg", "OK").put("data", payload);
        } catch (Refusal e) {
            result.put("status", ApiConstant.STATE_ERROR).put("msg", e.getMessage());
        }
        return result.toString();
    }

    private JSONObject dispatch(String path, JSONObject request, String geo) throws JSONException, Refusal {
        switch (path) {
            case ApiRequest.PATH_REGISTER:
                return register(request);
            case ApiRequest.PATH_LOGIN:
                return login(request);
            case ApiRequest.PATH_RESET:
                return reset(request);
            default:
                break;
        }
        User user = authenticate(request);
        switch (path) {
            case ApiRequest.PATH_LIST_LOCATION:
                return new JSONObject().put("userVo", userJson(user)).put("locations", locations());
            case ApiRequest.PATH_GET_SPEED_TEST_DATA:
                return speedTestData();
            case ApiRequest.PATH_ACQUIRE_GATEWAY:
                return acquireGateway(user, request.optString("location"), geo);
            case ApiRequest.PATH_SET_CONNECT_STAT:
                return userJson(user);
            case ApiRequest.PATH_RECENT_PAYMENT:
                return new JSONObject().put("paymentVos", new JSONArray(user.payments));
            case ApiRequest.PATH_TICKET_LIST:
                return ticketList(user);
            case ApiRequest.PATH_TICKET_DETAIL:
                return ticketDetail(ticket(user, request));
            case ApiRequest.PATH_TICKET_NEW:
                Ticket ticket = new Ticket();
                ticket.id = nextTicketId++;
                ticket.email = user.email;
                ticket.log = request.optString("log");
                addMessage(ticket, true, content(request));
                tickets.add(ticket);
                return ticketList(user);
            case ApiRequest.PATH_TICKET_REPLY:
                Ticket replied = ticket(user, request);
                addMessage(replied, true, content(request));
                return ticketDetail(replied);
            case ApiRequest.PATH_TICKET_SET_VIEWED:
                for (JSONObject message : ticket(user, request).messages) {
                    message.put("viewed", true);
                }
                return userJson(user);
            case ApiRequest.PATH_FAQ:
                return new JSONObject().put("content", data.getString("faqHtml"));
            case ApiRequest.PATH_PRIVACY:
                return new JSONObject().put("content", data.getString("privacyHtml"));
            case ApiRequest.PATH_VERSION:
                return new JSONObject().put("version", latestVersion);
            case ApiRequest.PATH_SUBSCRIBE:
                // Every subscribe request is refused, whatever purchase it carries.
                throw new Refusal("Your purchase could not be verified with the store. Please try again later.");
            default:
                throw new Refusal("Unknown request: " + path);
        }
    }

    private JSONObject register(JSONObject request) throws JSONException, Refusal {
        String email = key(request.optString("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("Please enter a valid email address.");
        }
        if (users.containsKey(email)) {
            throw new Refusal("This email is already registered.");
        }
        if (request.optString("password").isEmpty() || request.optString("forgetAnswer").isEmpty()) {
            throw new Refusal("Please enter a password and the answer to the security question.");
        }
        User user = new User();
        user.email = email;
        user.password = request.optString("password");
        user.forgetQuestion = request.optString("forgetQuestion");
        user.forgetAnswer = request.optString("forgetAnswer");
        // The trial length comes from the data file; for example, 24 trialHours sets expiry
        // 86,400,000 ms after registration.
        user.expireTimeMills = System.currentTimeMillis() + data.getLong("trialHours") * HOUR_MILLS;
        users.put(email, user);
        return signIn(user, request);
    }

    private JSONObject login(JSONObject request) throws JSONException, Refusal {
        User user = users.get(key(request.optString("email")));
        if (user == null || !user.password.equals(request.optString("password"))) {
            throw new Refusal("The email or password is not correct.");
        }
        return signIn(user, request);
    }

    private JSONObject signIn(User user, JSONObject request) throws JSONException {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.deviceId = request.optString("deviceId", null);
        user.deviceName = request.optString("deviceName", null);
        return userJson(user);
    }

    private JSONObject reset(JSONObject request) throws JSONException, Refusal {
        User user = users.get(key(request.optString("email")));
        if (user == null) {
            throw new Refusal("No account uses this email.");
        }
        if (!user.forgetQuestion.equals(request.optString("forgetQuestion"))
                || !user.forgetAnswer.trim().equalsIgnoreCase(request.optString("forgetAnswer").trim())) {
            throw new Refusal("The answer to the security question is not correct.");
        }
        if (request.optString("newPassword").isEmpty()) {
            throw new Refusal("Please enter a new password.");
        }
        user.password = request.optString("newPassword");
        return userJson(user);
    }

    private User authenticate(JSONObject request) throws Refusal {
        User user = users.get(key(request.optString("email")));
        if (user == null || user.token == null || !user.token.equals(request.optString("token"))) {
            throw new Refusal("Your session has ended. Please log in again.");
        }
        return user;
    }

    private static boolean timeUp(User user) {
        return user.expireTimeMills <= System.currentTimeMillis();
    }

    /** What a test set, else expired once the time is up, else active in the trial. */
    private static int status(User user) {
        // A status set by a test wins, even after the time is up.
        return user.status != null ? user.status : timeUp(user) ? STATUS_EXPIRED : STATUS_ACTIVE_UNPAID;
    }

    private JSONObject userJson(User user) throws JSONException {
        JSONObject json = new JSONObject().put("email", user.email).put("token", user.token)
                .put("status", status(user)).put("expireTimeMills", user.expireTimeMills);
        long lastPayment = 0;
        for (JSONObject payment : user.payments) {
            lastPayment = Math.max(lastPayment, payment.getLong("payDateMills"));
        }
        if (lastPayment > 0) {
            json.put("paymentTimeMills", lastPayment);
        }
        int unViewed = 0;
        for (Ticket ticket : tickets) {
            if (ticket.email.equals(user.email) && hasUnviewedReply(ticket)) {
                unViewed++;
            }
        }
        return json.put("unViewedTicketCount", unViewed);
    }

    private JSONArray locations() throws JSONException {
        return data.getJSONArray("locations");
    }

    private boolean knownLocation(String location) throws JSONException {
        JSONArray locations = locations();
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("location").equals(location)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject speedTestData() throws JSONException {
        JSONArray speedTestVos = new JSONArray();
        JSONArray locations = locations();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            // Every location's speed-test gateway is this same server, with the port placed both
            // in ip and in port.
            JSONObject gateway = new JSONObject().put("ip", "127.0.0.1:" + port)
                    .put("location", location.getString("location")).put("port", port);
            speedTestVos.put(new JSONObject().put("locationVo", location)
                    .put("gatewayVos", new JSONArray().put(gateway)));
        }
        return new JSONObject().put("speedTestVos", speedTestVos);
    }

    private JSONObject acquireGateway(User user, String location, String geo) throws JSONException, Refusal {
        if (!knownLocation(location)) {
            throw new Refusal("Unknown location: " + location);
        }
        if (timeUp(user) || status(user) == STATUS_EXPIRED) {
            throw new Refusal("Your service time is up. Please subscribe to go on using the VPN.");
        }
        // A fixed PEM wrapper around the base64 of a text naming the location; it is not a
        // parseable X.509 certificate.
        String cert = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getEncoder().encodeToString(("RocketVPN gateway " + location).getBytes(UTF8))
                + "\n-----END CERTIFICATE-----\n";
        JSONObject gateway = new JSONObject().put("ip", "127.0.0.1").put("location", location)
                .put("cert", cert).put("port", gatewayPort != 0 ? gatewayPort : port);
        return new JSONObject().put("geo", geo).put("userVo", userJson(user))
                .put("gatewayVos", new JSONArray().put(gateway));
    }

    private static String content(JSONObject request) throws Refusal {
        String content = request.optString("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("Please enter the content.");
        }
        return content;
    }

    private Ticket ticket(User user, JSONObject request) throws Refusal {
        for (Ticket ticket : tickets) {
            if (String.valueOf(ticket.id).equals(request.optString("ticketId")) && ticket.email.equals(user.email)) {
                return ticket;
            }
        }
        throw new Refusal("This ticket does not exist.");
    }

    private static void addMessage(Ticket ticket, boolean fromUser, String content) {
        try {
            // the user's own messages count as viewed; a support reply waits to be viewed
            ticket.messages.add(new JSONObject().put("id", ticket.id).put("content", content)
                    .put("fromUser", fromUser).put("viewed", fromUser)
                    .put("createTimeMills", System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean hasUnviewedReply(Ticket ticket) {
        for (JSONObject message : ticket.messages) {
            if (!message.optBoolean("viewed")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject ticketList(User user) throws JSONException {
        JSONArray ticketVos = new JSONArray();
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Ticket ticket = tickets.get(i);
            if (ticket.email.equals(user.email)) {
                JSONObject first = ticket.messages.get(0);
                ticketVos.put(new JSONObject().put("id", ticket.id).put("content", first.getString("content"))
                        .put("fromUser", true).put("viewed", !hasUnviewedReply(ticket))
                        .put("createTimeMills", first.getLong("createTimeMills")));
            }
        }
        return new JSONObject().put("ticketVos", ticketVos);
    }

    private static JSONObject ticketDetail(Ticket ticket) throws JSONException {
        return new JSONObject().put("ticketVos", new JSONArray(ticket.messages));
    }
}
