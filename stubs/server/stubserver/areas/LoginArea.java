package stubserver.areas;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import crypto.KeyExchange;
import stubserver.Bank;
import stubserver.BankServer;
import stubserver.Request;

/** Part of the stand-in bank (see BankServer): the key exchange, the login (EBLSKYActivity) and the logout. */
public class LoginArea implements BankServer.Area {

    /** Days a password stays good; its last PASSWORD_WARN_DAYS come with a warning. */
    static final int PASSWORD_DAYS = 90;
    static final int PASSWORD_WARN_DAYS = 7;

    private final KeyExchange keyExchange = new KeyExchange();

    @Override
    public void register(BankServer server) {
        server.on("api_key_exchange/keyExchange", this::keyExchange);
        server.on("login/userLogin", this::login);
        server.on("login/logOut", this::logOut);
    }

    /** Outer: dev_ex_key (the app's public value), ebl_sky_id, identifier. A known device gets SERVEREXKEY. */
    JSONObject keyExchange(Request request) throws Exception {
        request.name = "keyExchange";
        JSONObject customer = request.bank().customer(request.param("ebl_sky_id"));
        String device = request.param("identifier");
        if (customer == null) {
            return request.refuse("K0001", "Invalid user id or password.");
        }
        if (!contains(customer.optJSONArray("devices"), device)) {
            JSONObject answer = request.refuse("K0002", "This device is not registered for the user.");
            answer.getJSONArray(request.name).getJSONObject(0).put("NEW_DEVICE", "1");
            return answer;
        }
        String secret = new BigInteger(256, new java.security.SecureRandom()).toString();
        String key = keyExchange.computeSharedKey(AppConfig.keyBlob, request.param("dev_ex_key"), secret);
        request.bank().newSession(device, customer.getString("userId"), key);
        return request.ok(new JSONObject().put("SERVEREXKEY", keyExchange.computePublicKey(AppConfig.keyBlob, "5", secret)));
    }

    /**
     * The inner layer holds ebl_sky_id and password (both empty for a fingerprint login, whose outer
     * biometricFingerPrint must be the customer's); a new device sends them in the outer layer with new_device=1.
     */
    JSONObject login(Request request) throws Exception {
        request.name = "ebl365";
        request.answerKey = AppConfig.apiKey;
        Bank bank = request.bank();
        boolean newDevice = request.inner == null;
        String userId = newDevice ? request.outer.optString("ebl_sky_id_out") : request.inner.optString("ebl_sky_id");
        JSONObject customer;
        if (!newDevice && userId.isEmpty()) {
            customer = bank.customer(request.session.userId);
            String biometric = request.outer.optString("biometricFingerPrint");
            if (customer == null || biometric.isEmpty() || !biometric.equals(customer.optString("biometricId"))) {
                return request.refuse("L0002", "Fingerprint login failed. Please log in with your password.");
            }
        } else {
            customer = bank.customer(userId);
            if (customer == null || !customer.getString("password").equals(request.param("password"))
                    || (!newDevice && !userId.equals(request.session.userId))) {
                return request.refuse("L0001", "Invalid user id or password.");
            }
        }
        List<JSONObject> accounts = bank.find("accounts", "userId", customer.getString("userId"));
        if (newDevice) {
            return request.ok(new JSONObject().put("NEW_DEVICE_ACTIVATION", "1").put("loginId", customer.getString("loginId"))
                    .put("cfId", accounts.isEmpty() ? "0" : "1")
                    .put("clientId", hasCard(bank, customer, "credit") ? "1" : "0")
                    .put("prepaidId", hasCard(bank, customer, "prepaid") ? "1" : "0"));
        }
        request.session.customer = customer;

        // passwordChanged: a date, or "0" for never; passwordAgeDays: days before today (so the seed does not age)
        String changed = customer.has("passwordAgeDays")
                ? LocalDate.now().minusDays(customer.getInt("passwordAgeDays")).toString() : customer.getString("passwordChanged");
        long age = changed.equals("0") ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(changed), LocalDate.now());
        String expiry = age > PASSWORD_DAYS ? "1" : age > PASSWORD_DAYS - PASSWORD_WARN_DAYS ? "2" : "0";
        String warning = expiry.equals("1") ? "Your password has expired. Please change it."
                : expiry.equals("2") ? "Your password expires in " + (PASSWORD_DAYS - age) + " days." : "";
        String question = customer.optString("securityQuestion");

        JSONObject info = new JSONObject()
                .put("skyId", customer.getString("skyId")).put("eblSkyId", customer.getString("userId"))
                .put("cfId", customer.getString("cfId")).put("clientId", customer.getString("clientId"))
                .put("prepaidId", customer.getString("prepaidId")).put("debitId", customer.getString("debitId"))
                .put("userName", customer.getString("name")).put("userEmail", customer.getString("email"))
                .put("userMobNo1", customer.getString("mobile1")).put("userMobNo2", customer.optString("mobile2"))
                .put("passwordChangeTms", changed).put("isReset", customer.optString("isReset", "0")).put("expiry", expiry)
                .put("appsGroupId", customer.optString("appsGroupId", "1"))
                .put("billingAddress", customer.optString("billingAddress"))
                .put("securityQuestion", question).put("securityAnswer", customer.optString("securityAnswer"))
                .put("isSecurityQuestionReset", question.isEmpty() ? "1" : "0");
        JSONObject settings = new JSONObject().put("sessionTime", customer.optString("sessionTime", "300"));
        for (JSONObject application : bank.find("cardApplications", "userId", customer.getString("userId"))) {
            settings.put("cardApplication", application);
        }
        if (customer.has("notificationGroups")) {
            settings.put("notificationGroups", customer.getJSONArray("notificationGroups"));
        }
        JSONArray designations = new JSONArray(bank.find("designations", null, null));
        if (designations.length() > 0) {
            settings.put("cardApplicationDesignation", designations);
        }
        JSONArray accountInfo = new JSONArray();
        for (JSONObject account : accounts) {
            JSONObject row = new JSONObject();
            for (String field : new String[]{"accNo", "accTypeCode", "accName", "branchCode", "branchName", "accCurrency",
                    "type", "accId", "credit", "debit"}) {
                row.put(field, account.getString(field));
            }
            accountInfo.put(row);
        }
        return request.ok(new JSONObject().put("loginId", customer.getString("loginId")).put("warningMessage", warning)
                .put("generalInfo", info).put("appsSettings", settings).put("accountInfo", accountInfo));
    }

    JSONObject logOut(Request request) throws Exception {
        JSONObject answer = request.ok(new JSONObject());
        request.bank().endSession(request.session.device);
        return answer;
    }

    private static boolean hasCard(Bank bank, JSONObject customer, String kind) {
        return !bank.find("cards", "userId", customer.optString("userId")).stream()
                .filter(card -> kind.equals(card.optString("kind"))).findAny().isEmpty();
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
