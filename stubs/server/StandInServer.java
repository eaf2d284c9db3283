// Stand-in for every server the app talks to, none of which can be reached here (JDK only):
//  - the app's own backend (the code's fixed IP; the facedesign.host setting points the app at
//    this machine): port 8080, WeChat Pay orders and queries, Alipay order strings. It is a
//    billing stand-in: every order stays unpaid (NOTPAY) unless a test's own call to
//    POST /test/weixin/paid (form orderId, total_fee) marks it paid.
//  - the app's picture server: port 18040, /wp-content/uploads/<name> for the avatar lists;
//  - over HTTPS on port 443, reached through a hosts file and a self-signed key:
//    api.weixin.qq.com (WeChat OAuth, a sign-in stand-in), aip.baidubce.com (Baidu AI token and
//    selfie_anime) and sj.enterdesk.com (the category picture site).
// Every answer is worked out from the request; pictures are generated.
// Run: java StandInServer.java <PKCS12 keystore> <password>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final Map<String, String> orderFees = new ConcurrentHashMap<>();
    static final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    static final Map<String, String> wxTokens = new ConcurrentHashMap<>();   // access_token -> openid
    static final Map<String, String> wxRefresh = new ConcurrentHashMap<>();  // refresh_token -> openid
    static final Map<String, Boolean> baiduTokens = new ConcurrentHashMap<>();
    static final List<String> CATEGORIES = List.of("girl", "men", "cw", "gx", "ka", "kiss", "love", "mh", "smoke", "star", "wb");
    static final Map<String, Integer> AVATAR_LISTS = Map.of("hzx", 128, "hzr", 138, "hgx", 106, "hql", 231, "hka", 62);
    static final int PAGES = 10, PER_PAGE = 12;

    public static void main(String[] args) throws Exception {
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        backend.createContext("/", ex -> handle(ex, StandInServer::backend));
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 18040), 0);
        pictures.createContext("/", ex -> handle(ex, StandInServer::avatars));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[0], args[1].toCharArray())));
        https.createContext("/", ex -> handle(ex, StandInServer::namedHosts));
        for (HttpServer server : new HttpServer[]{backend, pictures, https}) {
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in servers up: 8080, 18040, 443");
    }

    static SSLContext sslContext(String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** An answer: status, content type, body. */
    record Answer(int status, String type, byte[] body) {
        static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(int status, String type, String body) {
            return new Answer(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Answer answer(String host, String path, Map<String, String> params) throws IOException;
    }

    static void handle(HttpExchange ex, Route route) throws IOException {
        Answer answer;
        try {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            answer = route.answer(host, ex.getRequestURI().getPath(), params);
        } catch (RuntimeException | IOException e) {
            answer = Answer.text(500, "text/plain", String.valueOf(e));
        }
        if (answer == null) {
            answer = Answer.text(404, "text/plain", "not found");
        }
        ex.getResponseHeaders().set("Content-Type", answer.type());
        ex.sendResponseHeaders(answer.status(), answer.body().length);
        ex.getResponseBody().write(answer.body());
        ex.close();
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- the app's backend (port 8080) ----

    static Answer backend(String host, String path, Map<String, String> p) {
        String orderId = p.get("orderId");
        if (orderId == null) {
            return Answer.text(400, "text/plain", "orderId missing");
        }
        switch (path) {
            case "/v1/weixin/pay": {
                String fee = p.getOrDefault("total_fee", "0");
                orderFees.put(orderId, fee);
                String prepayId = "wx" + md5(orderId).substring(0, 24).toLowerCase();
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                // Hashes the fields with no merchant key, while WeChat Pay appends the merchant's
                // API key before its MD5, so this sign is not one WeChat would produce.
                String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109"
                    + "&prepayid=" + prepayId + "&timestamp=" + timestamp);
                return Answer.json("{\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerid\":\"1900000109\",\"prepayid\":" + quote(prepayId)
                    + ",\"noncestr\":" + quote(nonce) + ",\"timestamp\":" + quote(timestamp)
                    + ",\"package\":\"Sign=WXPay\",\"sign\":" + quote(sign) + "}");
            }
            case "/v1/weixin/query": {
                String state = paidOrders.getOrDefault(orderId, false) ? "SUCCESS" : "NOTPAY";
                return Answer.json("{\"return_code\":\"SUCCESS\",\"result_code\":\"SUCCESS\",\"trade_state\":" + quote(state)
                    + ",\"total_fee\":" + quote(orderFees.getOrDefault(orderId, "0")) + ",\"out_trade_no\":" + quote(orderId) + "}");
            }
            case "/test/weixin/paid":
                orderFees.put(orderId, p.getOrDefault("total_fee", orderFees.getOrDefault(orderId, "0")));
                paidOrders.put(orderId, true);
                return Answer.json("{\"orderId\":" + quote(orderId) + "}");
            case "/v1/alipay/pay": {
                String amount = String.format("%.2f", Integer.parseInt(p.getOrDefault("total_fee", "0")) / 100.0);
                String content = "app_id=YOUR_ALIPAY_APP_ID&biz_content={\"out_trade_no\":\"" + orderId
                    + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"VIP\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2";
                // The sign is an uppercase MD5 hex of the content although sign_type names RSA2,
                // and biz_content is left unencoded, while Alipay's order string carries a Base64
                // RSA2 signature with every value URL-encoded.
                return Answer.text(200, "text/plain; charset=utf-8", content + "&sign=" + md5(content));
            }
            default:
                return null;
        }
    }

    // ---- the app's picture server (port 18040) ----

    static Answer avatars(String host, String path, Map<String, String> p) throws IOException {
        Matcher m = Pattern.compile("/wp-content/uploads/(h[a-z]{2})(\\d+)\\.(jpeg|jpg)").matcher(path);
        if (!m.matches() || !AVATAR_LISTS.containsKey(m.group(1))) {
            return null;
        }
        int n = Integer.parseInt(m.group(2));
        boolean jpg = m.group(1).equals("hql");
        if (n < 1 || n > AVATAR_LISTS.get(m.group(1)) || jpg != m.group(3).equals("jpg")) {
            return null;
        }
        return picture(path, 120, 120);
    }

    /** A generated picture: a square in a colour taken from the name, on a lighter ground. */
    static Answer picture(String name, int width, int height) throws IOException {
        int hash = name.hashCode();
        Color color = new Color(hash & 0xFFFFFF);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color.brighter().brighter());
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        return new Answer(200, "image/jpeg", jpeg(img));
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- HTTPS hosts (port 443) ----

    static Answer namedHosts(String host, String path, Map<String, String> p) throws IOException {
        switch (host) {
            case "api.weixin.qq.com":
                return weixin(path, p);
            case "aip.baidubce.com":
                return baidu(path, p);
            case "sj.enterdesk.com":
                return pictureSite(path);
            default:
                return null;
        }
    }

    /**
     * Tokens are never removed, so expires_in 7200 is not enforced and every earlier access and
     * refresh token stays valid, unlike WeChat, where access tokens expire.
     */
    static String wxSession(String openId) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        wxTokens.put(accessToken, openId);
        wxRefresh.put(refreshToken, openId);
        return "{\"access_token\":" + quote(accessToken) + ",\"expires_in\":7200,\"refresh_token\":" + quote(refreshToken)
            + ",\"openid\":" + quote(openId) + ",\"scope\":\"snsapi_userinfo\"}";
    }

    /** WeChat's API answers JSON in UTF-8 as text/plain, naming no charset. */
    static Answer wx(String json) {
        return Answer.text(200, "text/plain", json);
    }

    static Answer weixin(String path, Map<String, String> p) throws IOException {
        String token = p.getOrDefault("access_token", "");
        String openId = p.getOrDefault("openid", "");
        switch (path) {
            case "/sns/oauth2/access_token": {
                // Any non-empty code is accepted, appid and secret are never read, and the same
                // code can be sent again for the same openid ("o" plus 27 hex characters), while
                // WeChat lets each code be used once and checks the app's credentials.
                String code = p.get("code");
                if (code == null || code.isEmpty()) {
                    return wx("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                }
                return wx(wxSession("o" + md5(code).substring(0, 27)));
            }
            case "/sns/oauth2/refresh_token": {
                String owner = wxRefresh.get(p.getOrDefault("refresh_token", ""));
                if (owner == null) {
                    return wx("{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
                }
                return wx(wxSession(owner));
            }
            case "/sns/auth":
                return wx(openId.equals(wxTokens.get(token)) ? "{\"errcode\":0,\"errmsg\":\"ok\"}"
                    : "{\"errcode\":40003,\"errmsg\":\"invalid openid or access_token\"}");
            case "/sns/userinfo":
                if (!openId.equals(wxTokens.get(token))) {
                    return wx("{\"errcode\":40003,\"errmsg\":\"invalid openid or access_token\"}");
                }
                // Only openid, nickname, sex and headimgurl come back, fewer fields than WeChat's
                // userinfo, which also gives province, city, country and privilege; the nickname
                // ends in the openid's last four characters.
                return wx("{\"openid\":" + quote(openId) + ",\"nickname\":" + quote("微信用户" + openId.substring(openId.length() - 4))
                    + ",\"sex\":0,\"headimgurl\":" + quote("https://api.weixin.qq.com/headimg/" + openId + ".jpg") + "}");
            default:
                if (path.startsWith("/headimg/")) {
                    return picture(path, 132, 132);
                }
                return null;
        }
    }

    static Answer baidu(String path, Map<String, String> p) throws IOException {
        if (path.equals("/oauth/2.0/token")) {
            // Any non-empty client_id and client_secret get a token, while Baidu checks them
            // against a registered app; tokens here are never removed despite the expires_in.
            if (!"client_credentials".equals(p.get("grant_type")) || p.getOrDefault("client_id", "").isEmpty()
                || p.getOrDefault("client_secret", "").isEmpty()) {
                return Answer.json("{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
            }
            String token = "24." + md5(UUID.randomUUID().toString()).toLowerCase();
            baiduTokens.put(token, true);
            return Answer.json("{\"access_token\":" + quote(token) + ",\"expires_in\":2592000,\"scope\":\"brain_all_scope\"}");
        }
        if (!path.equals("/rest/2.0/image-process/v1/selfie_anime")) {
            return null;
        }
        if (!baiduTokens.containsKey(p.getOrDefault("access_token", ""))) {
            return Answer.json("{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}");
        }
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(p.getOrDefault("image", ""))));
        } catch (IllegalArgumentException e) {
            // not base64: answered as an unreadable picture below
        }
        if (img == null) {
            return Answer.json("{\"error_code\":216201,\"error_msg\":\"image format error\"}");
        }
        // A plain transformation stands in for the anime style: colours posterized to four levels.
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                out.setRGB(x, y, img.getRGB(x, y) & 0xC0C0C0);
            }
        }
        return Answer.json("{\"log_id\":" + System.nanoTime() + ",\"image\":" + quote(Base64.getEncoder().encodeToString(jpeg(out))) + "}");
    }

    static Answer pictureSite(String path) throws IOException {
        Matcher list = Pattern.compile("/([a-z]+)/(\\d+)\\.html").matcher(path);
        Matcher detail = Pattern.compile("/([a-z]+)/detail/(\\d+)-(\\d+)\\.html").matcher(path);
        Matcher pic = Pattern.compile("/([a-z]+)/(img|big)/(\\d+)-(\\d+)\\.jpg").matcher(path);
        String base = "https://sj.enterdesk.com/";
        if (list.matches() && CATEGORIES.contains(list.group(1))) {
            String cat = list.group(1);
            int page = Integer.parseInt(list.group(2));
            StringBuilder items = new StringBuilder();
            for (int i = 1; page <= PAGES && i <= PER_PAGE; i++) {
                items.append("<dd><a href=\"").append(base).append(cat).append("/detail/").append(page).append('-').append(i)
                    .append(".html\"><img src=\"").append(base).append(cat).append("/img/").append(page).append('-').append(i)
                    .append(".jpg\"></a></dd>\n");
            }
            return Answer.text(200, "text/html; charset=utf-8", "<html><body><div class=\"egeli_pic_m center\"><dl>\n"
                + items + "</dl></div></body></html>");
        }
        if (detail.matches() && CATEGORIES.contains(detail.group(1))) {
            return Answer.text(200, "text/html; charset=utf-8", "<html><body><div class=\"arc_main_pic_img\"><img src=\""
                + base + detail.group(1) + "/big/" + detail.group(2) + "-" + detail.group(3) + ".jpg\"></div></body></html>");
        }
        if (pic.matches() && CATEGORIES.contains(pic.group(1))) {
            return pic.group(2).equals("img") ? picture(path, 120, 160) : picture(path, 360, 640);
        }
        return null;
    }
}
