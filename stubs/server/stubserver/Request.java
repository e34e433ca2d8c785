package stubserver;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;

/** One decrypted request to the stub bank server, and the helpers that build its answer. */
public class Request {

    public final BankServer server;
    /** The URL after AppConfig.baseUrl, e.g. "login/userLogin". */
    public final String path;
    /** The outer layer's fields (ebl_sky_id_out, imei_no_out, ...); empty when the request had none. */
    public JSONObject outer = new JSONObject();
    /** The inner layer's fields (cf_id, token, the call's own parameters ...); null when the request had none. */
    public JSONObject inner;
    /** The session of the request's device (imei_no_out), when the request had an inner layer. */
    public Bank.Session session;
    /** The key of the answer's array, which the app reads; by default the last part of the path in lower case. */
    public String name;
    /** The key that the answer is encrypted under: the session's when the inner layer was read, else the api key. */
    public String answerKey = AppConfig.apiKey;
    /** The plain form fields and query parameters. */
    public final Map<String, String> form = new TreeMap<>();
    /** The token of an "Authorization: Bearer .." header, else "". */
    public String bearer = "";
    /** Answer with the JSON as it is (not encrypted), or with these bytes of this content type; and its HTTP status. */
    public boolean plain;
    public byte[] bytes;
    public String contentType = "application/json";
    public int status = 200;

    Request(BankServer server, String path) {
        this.server = server;
        this.path = path;
        this.name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
    }

    public Bank bank() {
        return server.bank();
    }

    /** The inner field, else the outer one, else the plain one, else "". */
    public String param(String name) {
        if (inner != null && inner.has(name)) {
            return inner.optString(name);
        }
        return outer.has(name) ? outer.optString(name) : form.getOrDefault(name, "");
    }

    /** {name: [item]} with ISSUCCESS Y and the session's next TOKEN. */
    public JSONObject ok(JSONObject item) throws Exception {
        item.put("ISSUCCESS", "Y");
        if (session != null && session.customer != null) {
            item.put("TOKEN", session.newToken());
        }
        return new JSONObject().put(name, new JSONArray().put(item));
    }

    /** {name: [{ISSUCCESS N, REASON, WARNING, TOKEN}]}. */
    public JSONObject refuse(String reason, String warning) throws Exception {
        JSONObject item = new JSONObject().put("ISSUCCESS", "N").put("REASON", reason).put("WARNING", warning)
                .put("TOKEN", session == null || session.token == null ? "" : session.token);
        return new JSONObject().put(name, new JSONArray().put(item));
    }
}
