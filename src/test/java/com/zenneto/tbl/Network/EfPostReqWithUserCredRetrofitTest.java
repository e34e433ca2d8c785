package com.zenneto.tbl.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;
import app.config.AppConfig;

/** A logged-in request through EfPostReqWithUserCredRetrofit to the stub bank server and back, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class EfPostReqWithUserCredRetrofitTest {

    /** Posts through EfPostReqWithUserCredRetrofit and waits for its answer on the main looper. */
    static Listener send(BankSession bank, String path) throws Exception {
        Listener listener = new Listener();
        new EfPostReqWithUserCredRetrofit(bank.context, "").PostForReqData(AppConfig.baseUrl + path, new ArrayList<>(), listener);
        for (int i = 0; i < 500 && listener.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listener;
    }

    @Test
    public void requestGoesThroughBothLayersToTheServerAndBack() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        Listener listener = send(bank, "login/logOut");
        assertTrue(listener.result, listener.result.startsWith("response "));
        assertEquals("Y", new JSONObject(listener.result.substring(9)).getString("ISSUCCESS"));
        assertNull(bank.server.bank().session(BankSession.DEVICE));
    }

    @Test
    public void aNon2xxOrUndecryptableAnswerLogsOut() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        assertEquals("logout", send(bank, "no/such/path").result);
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());

        bank.logInAsTheApp();
        bank.prefs.putString("dh_a_value", new java.math.BigInteger(bank.prefs.getString("dh_a_value")).add(java.math.BigInteger.ONE).toString());
        // the server cannot read the inner layer under another key, and its refusal is not under the app's key
        assertEquals("logout", send(bank, "login/logOut").result);
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
    }

    @Test
    public void aTokenTheServerDidNotGiveGetsTheLogoutDialog() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        bank.prefs.putString("token", "stale");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        new EfPostReqWithUserCredRetrofit(screen, "").PostForReqData(AppConfig.baseUrl + "login/logOut", new ArrayList<>(), listener);
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Attention!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(listener.result);
    }

    @Test
    public void withoutALoggedInSessionItShowsItsDialogAndSendsNothing() throws Exception {
        BankSession bank = new BankSession();
        AppDataCache.getInstance().clearAll();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        new EfPostReqWithUserCredRetrofit(screen, "").PostForReqData(AppConfig.baseUrl + "login/logOut", new ArrayList<>(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(listener.result);
    }

    @Test
    public void theThreadBasedTwinGoesThroughBothLayersToTheServerAndBack() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        String[] result = new String[1];
        new EfPostReqWithUserCredHTTP(bank.context, "").PostForReqData(AppConfig.baseUrl + "login/logOut", new ArrayList<>(),
                new EfPostReqWithUserCredHTTP.EfPostResponse() {
                    public void getResponse(String response) { result[0] = response; }
                    public void getErrorResponse(String warning, String reason) { result[0] = "error " + reason; }
                    public void showProgressbar() { }
                    public void hideProgressbar() { }
                });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Y", new JSONObject(result[0]).getString("ISSUCCESS"));
        assertNull(bank.server.bank().session(BankSession.DEVICE));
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
