/*
 * Stand-in for the game's back-end servers (the H5 SDK server, the WeChat and login APIs and the
 * SwiftPass gateway), which are not rebuilt: one plain HTTP server on 127.0.0.1, on a port chosen
 * when it starts. It answers from the request's data and from stubs/backend-data.json ("{base}" in
 * it stands for this server's address), keeps every request it got, and answers 404 to a path it
 * does not serve.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.switfpass.pay.utils.XmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** One request as the server got it. */
    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, String> params;

        Request(String path, String body, Map<String, String> params) {
            this.path = path;
            this.body = body;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final File dataFile;
    private JSONObject data;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Long> lastOrder = new HashMap<>();
    private final AtomicInteger orders = new AtomicInteger(1000);

    public StubServer(File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.dataFile = dataFile;
        clear();
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path ends with the given suffix. */
    public synchronized List<Request> requests(String pathSuffix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(pathSuffix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Forgets the requests and orders and reloads the data file. */
    public synchronized void clear() {
        requests.clear();
        lastOrder.clear();
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", base()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces one data set until the next clear(). */
    public synchronized void setRecords(String dataSet, String json) throws JSONException {
        data.put(dataSet, new JSONArray(json.replace("{base}", base())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        String body = bos.toString("UTF-8");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (!body.startsWith("<")) {
            parseForm(body, params);
        }
        synchronized (this) {
            requests.add(new Request(path, body, params));
        }
        int status = 200;
        byte[] answer;
        try {
            answer = answer(path, body, params);
            if (answer == null) {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    private byte[] answer(String path, String body, Map<String, String> p) throws Exception {
        String text;
        if (path.endsWith("/sdk.php") || path.endsWith("/data_json.php")) {
            text = filter(p).toString();
        } else if (path.endsWith("/tj.php")) {
            text = "ok";
        } else if (path.endsWith("/sns/oauth2/access_token")) {
            String code = p.get("code");
            // Any non-empty code and appid pass here, whereas WeChat accepts only a code it
            // issued, and only once.
            text = isEmpty(code) || isEmpty(p.get("appid"))
                    ? new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString()
                    : new JSONObject().put("openid", "openid_" + code).put("access_token", "token_" + code)
                    .put("expires_in", 7200).toString();
        } else if (path.endsWith("/sns/userinfo")) {
            String openid = p.get("openid");
            // The access_token is not checked here, unlike WeChat, which rejects a userinfo call
            // without a valid one.
            text = new JSONObject().put("openid", openid).put("nickname", "玩家" + openid)
                    .put("headimgurl", base() + "/img/" + openid + ".png").toString();
        } else if (path.endsWith("/api/get_openid.php")) {
            text = isEmpty(p.get("openid")) ? "{}" : new JSONObject().put("LOGIN_ACCOUNT", "wx_" + p.get("openid")).toString();
        } else if (path.endsWith("/pay.php")) {
            text = order(p);
        } else if (path.endsWith("/pay/gateway")) {
            text = gateway(body);
        } else if (path.endsWith("/getcard_content_data.php")) {
            boolean complete = !isEmpty(p.get("cardType")) && !isEmpty(p.get("gid")) && !isEmpty(p.get("session_id"));
            text = new JSONObject().put("card", complete ? "CARD-" + p.get("cardType") + "-" + p.get("gid") + "-"
                    + Integer.toHexString(p.get("session_id").hashCode()) : "").toString();
        } else if (path.endsWith("/qq_group.php")) {
            text = data.getJSONObject("qq_group").optString(String.valueOf(p.get("game")), "");
        } else if (path.endsWith("/form/submit.php")) {
            text = new JSONObject().put("status", 1).put("name", p.get("name")).toString();
        } else if (path.startsWith("/files/") || path.startsWith("/img/")) {
            return Files.readAllBytes(new File("src/main/res/mipmap/icon.png").toPath());
        } else {
            return null;
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The records of data set "postfix" whose fields equal every posted map[field]. */
    private JSONArray filter(Map<String, String> p) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray records = data.optJSONArray(String.valueOf(p.get("postfix")));
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> entry : p.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("map[") && key.endsWith("]")) {
                    match &= entry.getValue().equals(record.optString(key.substring(4, key.length() - 1), null));
                }
            }
            if (match) {
                found.put(record);
            }
        }
        return found;
    }

    /** pay.php: an order from the posted amount, game, server and user, or a plain-text refusal. */
    private synchronized String order(Map<String, String> p) throws JSONException {
        String user = p.get("username");
        double money;
        try {
            money = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (money <= 0 || isEmpty(user) || isEmpty(p.get("game"))) {
            return "参数错误";
        }
        for (int i = 0; i < data.getJSONArray("closed_servers").length(); i++) {
            if (data.getJSONArray("closed_servers").getString(i).equals(p.get("_server"))) {
                return "游戏服充值已经关闭";
            }
        }
        Long last = lastOrder.get(user);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 10000) {
            return "请求频繁";
        }
        lastOrder.put(user, now);
        String orderId = p.get("game") + p.get("_server") + orders.incrementAndGet();
        String amount = p.get("amount");
        if ("67".equals(p.get("pid")) || "30".equals(p.get("pid"))) {
            return new JSONObject().put("query", "out_trade_no=" + orderId + "&total_amount=" + amount
                    + "&subject=" + p.get("game") + "&buyer=" + user).toString();
        }
        JSONObject order = new JSONObject()
                .put("body", p.getOrDefault("extra_info", ""))
                .put("mch_create_ip", "127.0.0.1").put("order_id", orderId).put("order_name", p.get("game") + "充值")
                .put("mch_id", "mch7551").put("nonce_str", Long.toHexString(now)).put("notify_url", base() + "/notify.php")
                .put("out_trade_no", orderId).put("service", "pay.weixin.wappay")
                .put("total_fee", String.valueOf(Math.round(money * 100))).put("version", "2.0")
                .put("amount", amount).put("mchId", "mch7551").put("discount_money", "0");
        order.put("sign", Integer.toHexString((orderId + order.getString("total_fee")).hashCode()));
        return order.toString();
    }

    /** /pay/gateway: status 0 and a token_id for a complete order, status 400 otherwise. */
    private String gateway(String xml) {
        Map<String, String> answer = new HashMap<>();
        try {
            Map<String, String> order = XmlUtils.parse(xml);
            String[] required = {"body", "service", "version", "mch_id", "notify_url", "nonce_str", "out_trade_no",
                    "mch_create_ip", "total_fee", "sign"};
            String missing = null;
            for (String key : required) {
                if (isEmpty(order.get(key))) {
                    missing = key;
                }
            }
            if (missing == null) {
                answer.put("status", "0");
                answer.put("token_id", "tok" + Integer.toHexString(order.get("out_trade_no").hashCode()));
            } else {
                answer.put("status", "400");
                answer.put("message", "missing " + missing);
            }
        } catch (Exception e) {
            answer.put("status", "500");
            answer.put("message", "bad xml");
        }
        return XmlUtils.toXml(answer);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
