/*
 * Stand-in for the shop's API server (index.php?c=...&a=..., which can't be had here): a small
 * working replacement with only the calls the app makes. Users, tokens, SMS codes, addresses and
 * carts live in memory; areas, goods, banners, the ad and the properties come from
 * shop-data.json beside this file. The SMS itself is a stand-in: the code goes to the log and
 * codeOf(). Every answer is {"code":0,"msg":...,"data":...}; a refusal has code 1. The API is
 * served over HTTPS only.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer implements HttpHandler {
    /** how long a server time may serve as a secret key, in seconds */
    static final long KEY_LIFE = 300;

    final Gson gson = new Gson();
    final JsonObject data;
    final SecureRandom random = new SecureRandom();
    final Map<String, Member> members = new HashMap<String, Member>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Set<String> times = new HashSet<String>();
    int nextId = 100;

    /** a user as login gives it; the transient fields stay on the server */
    static class Member {
        int id;
        String token;
        int status = 1;
        String add_time;
        String username;
        String realname;
        String phone;
        String headpic = "";
        transient String password;
        transient List<JsonObject> addresses = new ArrayList<JsonObject>();
        transient JsonArray cart = new JsonArray();
    }

    /**
     * Serves on port as the app's proxy (the JVM's http and https proxy settings): a CONNECT
     * (https://) joins the HTTPS server, with a certificate for the host that keytool makes here;
     * any other request is answered 404, as the API is served over HTTPS only.
     */
    public ShopServer(int port) throws Exception {
        InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls("api.mall.example")));
        https.createContext("/", this);
        https.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> join(client, https.getAddress().getPort()));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** a TLS context with a new self-signed key for host */
    static SSLContext tls(String host) throws Exception {
        File store = File.createTempFile("shop", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "shopstub", "-alias", "shop", "-keyalg", "RSA", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-validity", "30").inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream s = new FileInputStream(store)) {
            ks.load(s, "shopstub".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "shopstub".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** one proxy connection: a CONNECT is answered and its bytes go to the HTTPS port */
    static void join(Socket client, int httpsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, ends = 0; ends < 4 && (b = in.read()) != -1; ends = b == '\r' || b == '\n' ? ends + 1 : 0) {
                head.write(b);
            }
            if (!head.toString("ISO-8859-1").startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            try (Socket server = new Socket("127.0.0.1", httpsPort)) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                daemon(() -> copy(in, server));
                copy(server.getInputStream(), c);
            }
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    static void copy(InputStream from, Socket to) {
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = from.read(buf)) != -1; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** the SMS code last sent to phone */
    public synchronized String codeOf(String phone) {
        return codes.get(phone);
    }

    /** registers phone (with a first address in area 211) and logs it in: the User as login gives it */
    public synchronized String addMember(String phone, String password, String realname) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("phone", phone);
        p.put("password", password);
        p.put("realname", realname);
        p.put("area_id", "211");
        p.put("address", "天河路1号");
        p.put("code", "000000");
        codes.put(phone, "000000");
        answer("account/register", p);
        return answer("account/login", p).get("data").toString();
    }

    /** puts num of the goods gid into the cart of the user with that phone */
    public synchronized void addToCart(String phone, int gid, int num) {
        Member m = members.get(phone);
        for (JsonElement g : data.getAsJsonObject("home").getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("id").getAsInt() == gid) {
                JsonObject item = new JsonObject();
                item.addProperty("id", nextId++);
                item.addProperty("gid", gid);
                item.addProperty("num", num);
                item.addProperty("status", 1);
                item.add("goods", g);
                m.cart.add(item);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 404;
        byte[] body = new byte[0];
        if (ex.getRequestURI().getPath().endsWith("/index.php")) {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
            JsonObject answer;
            synchronized (this) {
                answer = answer(p.get("c") + "/" + p.get("a"), p);
            }
            status = 200;
            body = answer.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    JsonObject answer(String call, Map<String, String> p) {
        String phone = p.get("phone");
        if (call.equals("public/gettime")) {
            String time = "" + System.currentTimeMillis() / 1000;
            times.add(time);
            return ok("", time);
        } else if (call.equals("public/getcode")) {
            String time = decrypt(p.get("secretkey"));
            if (time == null || !times.contains(time)
                    || System.currentTimeMillis() / 1000 - Long.parseLong(time) > KEY_LIFE) {
                return fail("安全密钥无效");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("ShopServer SMS to " + phone + ": " + code);
            return ok("验证码已发送", null);
        } else if (call.equals("public/checkcode")) {
            return codeMatches(p) ? ok("", null) : fail("验证码错误");
        } else if (call.equals("public/getarea")) {
            return ok("", data.get("area"));
        } else if (call.equals("public/getproperty")) {
            return ok("", data.get("property"));
        } else if (call.equals("index/index")) {
            return ok("", data.get("home"));
        } else if (call.equals("account/checkphone")) {
            return members.containsKey(phone) ? fail("该手机号已注册") : ok("", null);
        } else if (call.equals("account/register")) {
            if (!codeMatches(p)) {
                return fail("验证码错误");
            }
            if (members.containsKey(phone)) {
                return fail("该手机号已注册");
            }
            Member m = new Member();
            m.id = nextId++;
            m.phone = phone;
            m.username = phone;
            m.password = p.get("password");
            m.realname = p.get("realname");
            m.add_time = "" + System.currentTimeMillis() / 1000;
            members.put(phone, m);
            saveAddress(m, p);
            return ok("注册成功", null);
        } else if (call.equals("account/login")) {
            Member m = members.get(phone);
            if (m == null || !m.password.equals(p.get("password"))) {
                return fail("手机号或密码错误");
            }
            m.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            return ok("登录成功", gson.toJsonTree(m));
        } else if (call.equals("account/resetpwd")) {
            Member m = members.get(phone);
            if (m == null || !codeMatches(p)) {
                return fail("验证码错误");
            }
            m.password = p.get("passwd");
            return ok("密码已重置", null);
        }
        Member m = null;
        for (Member each : members.values()) {
            if (each.token != null && each.token.equals(p.get("token"))) {
                m = each;
            }
        }
        if (m == null) {
            return fail("请先登录");
        } else if (call.equals("shop/cart")) {
            return ok("", m.cart);
        } else if (call.equals("member/shippingaddress")) {
            return ok("", gson.toJsonTree(m.addresses));
        } else if (call.equals("member/deladdress")) {
            JsonObject a = addressOf(m, p.get("id"));
            if (a == null) {
                return fail("地址不存在");
            }
            m.addresses.remove(a);
            return ok("删除成功", null);
        } else if (call.equals("member/changeaddress")) {
            if (p.get("id") != null && addressOf(m, p.get("id")) == null) {
                return fail("地址不存在");
            }
            saveAddress(m, p);
            return ok("保存成功", null);
        } else if (call.equals("member/changepwd")) {
            if (!m.password.equals(p.get("oldpasswd"))) {
                return fail("原密码错误");
            }
            m.password = p.get("password");
            return ok("修改成功", null);
        } else if (call.equals("member/changename")) {
            m.realname = p.get("realname");
            return ok("保存成功", null);
        }
        return fail("未知的请求");
    }

    boolean codeMatches(Map<String, String> p) {
        String code = codes.get(p.get("phone"));
        return code != null && code.equals(p.get("code"));
    }

    JsonObject addressOf(Member m, String id) {
        for (JsonObject a : m.addresses) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** updates the address with p's id, or adds a new one */
    void saveAddress(Member m, Map<String, String> p) {
        JsonObject a = p.get("id") == null ? null : addressOf(m, p.get("id"));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", nextId++);
            m.addresses.add(a);
        }
        a.addProperty("area_id", Integer.parseInt(p.get("area_id")));
        a.addProperty("address", p.get("address"));
        a.addProperty("phone", p.get("phone"));
        a.addProperty("realname", p.get("realname"));
    }

    /** the server time in a secret key: Triple-DES with the 24-byte key made from des3_key */
    String decrypt(String secretKey) {
        try {
            byte[] key = new byte[24];
            byte[] given = data.get("des3_key").getAsString().getBytes("UTF-8");
            System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(secretKey)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    JsonObject ok(String msg, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.add("data", value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return o;
    }

    JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
