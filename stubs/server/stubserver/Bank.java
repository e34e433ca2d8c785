package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stub bank's in-memory data: the collections of the seed files in stubs/server/data (customers, accounts,
 * cards, beneficiaries, billers, messages, products ...), the devices' sessions and the OTPs it has sent.
 */
public class Bank {

    /** A device's session: the key of its key exchange and, once logged in, its customer and current token. */
    public static class Session {
        public final String device;
        public final String userId;
        public final String key;
        public JSONObject customer;
        /** The last token given; any token given in this session is taken (the app may send requests side by side). */
        public String token;
        private final java.util.Set<String> tokens = new java.util.HashSet<>();

        Session(String device, String userId, String key) {
            this.device = device;
            this.userId = userId;
            this.key = key;
        }

        public synchronized String newToken() {
            token = Long.toHexString(RANDOM.nextLong());
            tokens.add(token);
            return token;
        }

        public synchronized boolean isToken(String value) {
            return tokens.contains(value);
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();

    private JSONObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();

    Bank() {
        reset();
    }

    /** Drops every change, session and OTP and reads the seed files again. */
    public synchronized void reset() {
        data = new JSONObject();
        sessions.clear();
        otps.clear();
        try {
            for (String file : BankServer.listResources("stubdata")) {
                try (InputStream in = Bank.class.getClassLoader().getResourceAsStream("stubdata/" + file)) {
                    JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONArray items = seed.getJSONArray(key);
                        JSONArray all = data.optJSONArray(key);
                        if (all == null) {
                            data.put(key, items);
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                all.put(items.get(i));
                            }
                        }
                    }
                }
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items of a collection whose field has the value (all of them when field is null). */
    public synchronized List<JSONObject> find(String collection, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = data.optJSONArray(collection);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (field == null || value.equals(item.optString(field))) {
                found.add(item);
            }
        }
        return found;
    }

    /** Adds an item to a collection. */
    public synchronized void add(String collection, JSONObject item) throws org.json.JSONException {
        if (!data.has(collection)) {
            data.put(collection, new JSONArray());
        }
        data.getJSONArray(collection).put(item);
    }

    public JSONObject customer(String userId) {
        List<JSONObject> found = find("customers", "userId", userId);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized Session session(String device) {
        return sessions.get(device);
    }

    public synchronized Session newSession(String device, String userId, String key) {
        Session session = new Session(device, userId, key);
        sessions.put(device, session);
        return session;
    }

    public synchronized void endSession(String device) {
        sessions.remove(device);
    }

    /** A new six-digit OTP for the user, kept for the check and for tests (the SMS / e-mail stand-in). */
    public synchronized String newOtp(String userId) {
        String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        otps.put(userId, otp);
        return otp;
    }

    public synchronized String lastOtp(String userId) {
        return otps.get(userId);
    }

    /** Whether the OTP is the user's last one; a right one is used up. */
    public synchronized boolean checkOtp(String userId, String otp) {
        boolean right = otp != null && otp.equals(otps.get(userId));
        if (right) {
            otps.remove(userId);
        }
        return right;
    }
}
