package com.zenneto.tbl.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.AppDataCache;
import app.auth.RetrofitProvider;
import app.config.AppConfig;
import crypto.CryptoHelper;
import crypto.KeyExchange;
import data.AccountDetails;
import storage.PreferenceStore;
import stubserver.BankServer;

/** The app's two encryption layers and its key exchange against the stub bank server, and EfPostReqWithUserCredRetrofit. */
@RunWith(RobolectricTestRunner.class)
public class BankProtocolTest {

    static final String USER = "rahim01", PASSWORD = "Dhaka@2026", DEVICE = "device-rahim-01";

    BankServer server;
    Context context;
    ApiService api;
    CryptoHelper crypto = new CryptoHelper();
    KeyExchange keyExchange = new KeyExchange();
    PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        server.bank().reset();
        context = ApplicationProvider.getApplicationContext();
        api = RetrofitProvider.getRetrofit(context).create(ApiService.class);
        prefs = new PreferenceStore(context);
    }

    /** The key exchange as EBLSKYActivity does it; returns the answer, and keeps dh_a_value / dh_b_value. */
    JSONObject exchangeKeys(String user, String device) throws Exception {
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

    /** The login as EBLSKYActivity does it: both layers; returns the "ebl365" item. */
    JSONObject logIn(String user, String password) throws Exception {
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

    @Test
    public void keyExchangeAgreesOnTheInnerKeyForKnownDevicesOnly() throws Exception {
        JSONObject answer = exchangeKeys(USER, DEVICE);
        assertEquals("Y", answer.getString("ISSUCCESS"));
        assertEquals(server.bank().session(DEVICE).key,
                keyExchange.computeSharedKey(AppConfig.keyBlob, answer.getString("SERVEREXKEY"), "57"));

        JSONObject unknown = exchangeKeys(USER, "another-device");
        assertEquals("1", unknown.getString("NEW_DEVICE"));
        assertNull(server.bank().session("another-device"));
    }

    @Test
    public void loginReadsBothLayersAndRefusesAWrongPassword() throws Exception {
        exchangeKeys(USER, DEVICE);
        JSONObject refused = logIn(USER, "wrong");
        assertEquals("N", refused.getString("ISSUCCESS"));
        assertEquals("L0001", refused.getString("REASON"));

        JSONObject accepted = logIn(USER, PASSWORD);
        assertEquals("Y", accepted.getString("ISSUCCESS"));
        assertEquals("Abdur Rahim", accepted.getJSONObject("generalInfo").getString("userName"));
        assertEquals(2, accepted.getJSONArray("accountInfo").length());
        assertEquals(server.bank().session(DEVICE).token, accepted.getString("TOKEN"));
    }

    /** Logs in and keeps the session as the login screen does. */
    void logInAsTheApp() throws Exception {
        exchangeKeys(USER, DEVICE);
        JSONObject login = logIn(USER, PASSWORD);
        prefs.putString("token", login.getString("TOKEN"));
        AppDataCache.getInstance().clearAll();
        AppDataCache.getInstance().addAccountEntry(new AccountDetails("5001", "90001", USER, "CF5001", "Abdur Rahim",
                "rahim@example.com", "01711000001", "", "0", "0", "CL5001", ""));
    }

    /** Posts through EfPostReqWithUserCredRetrofit and waits for its answer on the main looper. */
    Listener send(String path) throws Exception {
        Listener listener = new Listener();
        new EfPostReqWithUserCredRetrofit(context, "").PostForReqData(AppConfig.baseUrl + path, new ArrayList<>(), listener);
        for (int i = 0; i < 500 && listener.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listener;
    }

    @Test
    public void efPostRequestGoesThroughBothLayersToTheServerAndBack() throws Exception {
        logInAsTheApp();
        Listener listener = send("login/logOut");
        assertTrue(listener.result, listener.result.startsWith("response "));
        assertEquals("Y", new JSONObject(listener.result.substring(9)).getString("ISSUCCESS"));
        assertNull(server.bank().session(DEVICE));
    }

    @Test
    public void efPostRequestLogsOutOnANon2xxOrUndecryptableAnswer() throws Exception {
        logInAsTheApp();
        assertEquals("logout", send("no/such/path").result);
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());

        logInAsTheApp();
        prefs.putString("dh_a_value", "58");
        // the server cannot read the inner layer under another key, and its refusal is not under the app's key
        assertEquals("logout", send("login/logOut").result);
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
    }

    static class Listener implements EfPostReqWithUserCredRetrofit.EfPostResponse {
        String result;

        public void getResponse(String response) { result = "response " + response; }
        public void getErrorResponse(String warning, String reason) { result = "error " + reason; }
        public void showProgressbar() { }
        public void hideProgressbar() { }
        public void needToLogOut() { result = "logout"; }
    }
}
