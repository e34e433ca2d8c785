package com.zenneto.tbl.Network;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.auth.AppDataCache;
import app.auth.RetrofitProvider;
import app.config.AppConfig;
import crypto.CryptoHelper;
import crypto.KeyExchange;
import data.AccountDetails;
import storage.PreferenceStore;
import stubserver.BankServer;

/** For tests: the stub bank server, and the key exchange and login done as EBLSKYActivity does them. */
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

    /** Logs the seeded customer in and keeps the session where the app's requests read it (prefs, AppDataCache). */
    public void logInAsTheApp() throws Exception {
        exchangeKeys(USER, DEVICE);
        JSONObject login = logIn(USER, PASSWORD);
        prefs.putString("token", login.getString("TOKEN"));
        AppDataCache.getInstance().clearAll();
        AppDataCache.getInstance().addAccountEntry(new AccountDetails("5001", "90001", USER, "CF5001", "Abdur Rahim",
                "rahim@example.com", "01711000001", "", "0", "0", "CL5001", ""));
    }
}
