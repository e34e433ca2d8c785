package com.zenneto.tbl.Network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.auth.RetrofitProvider;
import app.config.AppConfig;
import crypto.CryptoHelper;
import crypto.KeyExchange;
import storage.PreferenceStore;
import stubserver.BankServer;

/** For tests: the stub bank server, the login through the app's login screen, the key exchange and login done as
 * EBLSKYActivity does them, and the waits for the app's answers. */
public class BankSession {

    public static final String USER = "rahim01", PASSWORD = "Dhaka@2026", DEVICE = "device-rahim-01";

    public final BankServer server;
    public final Context context = RuntimeEnvironment.getApplication();
    public final PreferenceStore prefs = new PreferenceStore(context);
    final ApiService api;
    final CryptoHelper crypto = new CryptoHelper();
    final KeyExchange keyExchange = new KeyExchange();

    /** Starts (or reuses) the server with its seed data. */
    public BankSession() throws Exception {
        // FileProvider keeps each authority's folders from its first call; each test has new folders
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        server = BankServer.start();
        server.bank().reset();
        api = RetrofitProvider.getRetrofit(context).create(ApiService.class);
    }

    /** The key exchange with secret 57; returns the "keyExchange" item, and keeps identifier, dh_a_value, dh_b_value. */
    public JSONObject exchangeKeys(String user, String device) throws Exception {
        String a = "57";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dev_ex_key", keyExchange.computePublicKey(AppConfig.keyBlob, "5", a)));
        params.add(new BasicNameValuePair("ebl_sky_id", user));
        params.add(new BasicNameValuePair("identifier", device));
        IvParameterSpec iv = crypto.generateIv();
        GeneralResponseBody body = api.getKeyExchangeData(crypto.encryptParams(params, AppConfig.apiKey, iv), crypto.getEncodedIv())
                .execute().body();
        JSONObject answer = new JSONObject(crypto.decrypt(body.getResponse(), AppConfig.apiKey, crypto.ivFromString(body.getIv())))
                .getJSONArray("keyExchange").getJSONObject(0);
        prefs.putString("identifier", device);
        prefs.putString("dh_a_value", a);
        prefs.putString("dh_b_value", answer.optString("SERVEREXKEY"));
        return answer;
    }

    /** login/userLogin with both layers; returns the "ebl365" item. */
    public JSONObject logIn(String user, String password) throws Exception {
        List<NameValuePair> outer = new ArrayList<>();
        outer.add(new BasicNameValuePair("ebl_sky_id_out", user));
        outer.add(new BasicNameValuePair("imei_no_out", prefs.getString("identifier")));
        List<NameValuePair> inner = new ArrayList<>();
        inner.add(new BasicNameValuePair("ebl_sky_id", user));
        inner.add(new BasicNameValuePair("password", password));
        IvParameterSpec outerIv = crypto.generateIv();
        String outerIvText = crypto.getEncodedIv();
        String outerData = crypto.encryptParams(outer, AppConfig.apiKey, outerIv);
        IvParameterSpec innerIv = crypto.generateIv();
        String key = keyExchange.computeSharedKey(AppConfig.keyBlob, prefs.getString("dh_b_value"), prefs.getString("dh_a_value"));
        GeneralResponseBody body = api.getData(AppConfig.baseUrl + "login/userLogin", crypto.encryptParams(inner, key, innerIv),
                outerData, crypto.getEncodedIv(), outerIvText).execute().body();
        return new JSONObject(crypto.decrypt(body.getResponse(), AppConfig.apiKey, crypto.ivFromString(body.getIv())))
                .getJSONArray("ebl365").getJSONObject(0);
    }

    /**
     * Logs the seeded customer in on the login screen, on his registered device (as Launch sets it up), so the app keeps
     * the session, his accounts and settings from the bank's answer; returns the main screen's intent that the login started.
     */
    public Intent logInAsTheApp() throws Exception {
        return logInAs(USER, PASSWORD, DEVICE);
    }

    /** The same for another customer on his registered device; returns the screen's intent that the login started. */
    public Intent logInAs(String user, String password, String device) throws Exception {
        onRegisteredDevice(device);
        return nextStarted(submitLogin(user, password));
    }

    /** The phone as its user left it: the phone permission granted, registered with the bank under this identifier,
     * and Firebase started as its FirebaseInitProvider does on a device (Robolectric starts no providers). */
    public void onRegisteredDevice(String device) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs.putString("identifier", device);
        prefs.putInt("identifierFlag", 1);
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    /** The login screen with the user id and password entered and Login tapped. */
    public static EBLSKYActivity submitLogin(String user, String password) {
        EBLSKYActivity login = Robolectric.buildActivity(EBLSKYActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Runs the main looper, its clock going as time goes, until the condition holds (the app's server calls answer
     * from other threads), then 250 ms more (EfPostReqWithUserCredRetrofit takes a next request 200 ms after an
     * answer); fails when it does not come true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            done = condition.getAsBoolean();
        }
        assertTrue("the awaited condition did not come true", done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The next screen the activity starts, waited for. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a tile or link of the screen and returns the screen it opens. */
    public static Intent open(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        return nextStarted(screen);
    }
}
