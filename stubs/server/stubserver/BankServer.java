package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

import app.config.AppConfig;
import crypto.CryptoHelper;

/*
 * STAND-IN for the bank's server, which can't be had: a small in-memory bank (Bank, seeded from
 * stubs/server/data/*.json) behind the app's own protocol, using the app's own crypto classes.
 *
 * How a test starts it: call BankServer.start() before the app's code first makes a Retrofit call (Retrofit then
 * answers on the main looper, as on Android: idle it to receive). It serves on a free port of 127.0.0.1 (once per
 * JVM and Robolectric sandbox; later calls return the same server) and points AppConfig.baseUrl at it (and the
 * system property tbl.baseUrl, from which AppConfig reads it). server.bank() is its data: bank().lastOtp(userId)
 * reads the OTPs it sent, bank().reset() seeds it afresh.
 *
 * How to add endpoints, in your own files: put a class in package stubserver.areas (stubs/server/stubserver/areas/)
 * that implements Area and has a public no-argument constructor; it is found when the server starts. Its
 * register(server) calls server.on("some/path", request -> ...) for each path (the URL after AppConfig.baseUrl).
 * A handler gets the decrypted layers (request.outer; request.inner with its logged-in request.session) and returns
 * the plain JSON answer, usually request.ok(item) or request.refuse(reason, warning); the server encrypts it.
 * Seed data goes in stubs/server/data/<area>.json: its top-level arrays are appended to the bank's.
 * A plain request (no layers: the public screens' and merchant portal's GETs and form posts) reads its query and
 * form fields with request.param(name) or request.form, an "Authorization: Bearer" token as request.bearer;
 * request.plain = true answers with the JSON as it is, request.bytes with those bytes; request.status sets the status.
 *
 * The protocol: a form post. post_data_out / iv_out (the outer layer, under AppConfig.apiKey) name the user and the
 * device (ebl_sky_id_out, imei_no_out); post_data_in / iv_in (the inner layer) are under the key that the device's
 * key exchange agreed. The answer is {"iv": .., "response": ..}, encrypted under the inner key when the request had
 * an inner layer, else under the api key. A request without a key-exchanged session for its device gets 401;
 * one whose inner layer can't be read under the session's key gets reason C0001 under the api key (which the app
 * can't read either: it logs out), one with a token that the session did not give gets C0001 under its key.
 * In a handler, request.session.customer is the logged-in customer (the inner layer's token has been checked
 * against the session); the data: request.bank().find / add / customer / newOtp / checkOtp.
 */
public class BankServer {

    /** The endpoints of one area of the bank, registered with on(path, handler). */
    public interface Area {
        void register(BankServer server);
    }

    /** One endpoint: the plain answer to a decrypted request. */
    public interface Endpoint {
        JSONObject answer(Request request) throws Exception;
    }

    private static BankServer running;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Bank bank = new Bank();
    private final CryptoHelper crypto = new CryptoHelper();
    private HttpServer http;

    public static synchronized BankServer start() throws IOException {
        if (running == null) {
            // The app's host: on Android, Retrofit hands its answers to the main thread, which the app's callbacks
            // expect; it tells Android by this property, so it is shown to Retrofit only while Retrofit looks.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, BankServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            BankServer server = new BankServer();
            for (String name : listResources("stubserver/areas")) {
                if (name.endsWith(".class") && !name.contains("$")) {
                    try {
                        String className = "stubserver.areas." + name.substring(0, name.length() - 6);
                        Object area = Class.forName(className, true, BankServer.class.getClassLoader()).getConstructor().newInstance();
                        ((Area) area).register(server);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            System.setProperty("tbl.baseUrl", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
            AppConfig.baseUrl = System.getProperty("tbl.baseUrl"); // in case a test read AppConfig before
            running = server;
        }
        return running;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public Bank bank() {
        return bank;
    }

    public String baseUrl() {
        return System.getProperty("tbl.baseUrl");
    }

    /** The names in a classpath folder (the areas' classes, the seed data files). */
    static String[] listResources(String folder) {
        URL url = BankServer.class.getClassLoader().getResource(folder);
        if (url == null) {
            return new String[0];
        }
        try {
            String[] names = new File(url.toURI()).list();
            java.util.Arrays.sort(names);
            return names;
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        byte[] raw = null;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Endpoint endpoint = endpoints.get(path);
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (endpoint == null) {
                status = 404;
            } else if (form.containsKey("post_data_out") && !form.containsKey("iv_out")) {
                status = 400;
            } else {
                Request request = new Request(this, path);
                request.form.putAll(parseForm(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery()));
                request.form.putAll(form);
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                request.bearer = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
                JSONObject answer;
                if (form.containsKey("post_data_out")) {
                    request.outer = decrypt(form.get("post_data_out"), AppConfig.apiKey, form.get("iv_out"));
                }
                if (form.containsKey("post_data_in")) {
                    request.session = bank.session(request.outer.optString("imei_no_out"));
                }
                if (form.containsKey("post_data_in") && request.session == null) {
                    answer = null;
                    status = 401;
                } else if (form.containsKey("post_data_in")) {
                    answer = readInner(request, form);
                } else {
                    answer = endpoint.answer(request);
                }
                status = status == 200 ? request.status : status;
                if (request.bytes != null) {
                    raw = request.bytes;
                    type = request.contentType;
                } else if (answer != null && request.plain) {
                    body = answer.toString();
                } else if (answer != null) {
                    IvParameterSpec iv = crypto.generateIv();
                    String encrypted = crypto.encrypt(answer.toString(), request.answerKey, iv);
                    body = new JSONObject().put("iv", crypto.getEncodedIv()).put("response", encrypted).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The inner layer under the session's key, its token checked; a mismatch is refused under the api key. */
    private JSONObject readInner(Request request, Map<String, String> form) throws Exception {
        try {
            request.inner = decrypt(form.get("post_data_in"), request.session.key, form.get("iv_in"));
        } catch (Exception e) {
            return request.refuse("C0001", "Your session could not be read. Please log in again.");
        }
        request.answerKey = request.session.key;
        if (request.inner.has("token") && !request.session.isToken(request.inner.getString("token"))) {
            return request.refuse("C0001", "Your session has expired. Please log in again.");
        }
        return endpoints.get(request.path).answer(request);
    }

    private JSONObject decrypt(String data, String key, String iv) throws Exception {
        return new JSONObject(crypto.decrypt(data, key, crypto.ivFromString(iv)));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
