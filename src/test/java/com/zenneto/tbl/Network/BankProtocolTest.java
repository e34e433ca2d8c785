package com.zenneto.tbl.Network;

import static com.zenneto.tbl.Network.BankSession.DEVICE;
import static com.zenneto.tbl.Network.BankSession.PASSWORD;
import static com.zenneto.tbl.Network.BankSession.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

/** The app's key exchange and its two encryption layers (CryptoHelper, KeyExchange, ApiService) with the stub bank server. */
@RunWith(RobolectricTestRunner.class)
public class BankProtocolTest {

    @Test
    public void keyExchangeAgreesOnTheInnerKeyForKnownDevicesOnly() throws Exception {
        BankSession bank = new BankSession();
        JSONObject answer = bank.exchangeKeys(USER, DEVICE);
        assertEquals("Y", answer.getString("ISSUCCESS"));
        assertEquals(bank.server.bank().session(DEVICE).key,
                bank.keyExchange.computeSharedKey(AppConfig.keyBlob, answer.getString("SERVEREXKEY"), "57"));

        JSONObject unknown = bank.exchangeKeys(USER, "another-device");
        assertEquals("1", unknown.getString("NEW_DEVICE"));
        assertNull(bank.server.bank().session("another-device"));
    }

    @Test
    public void loginReadsBothLayersAndRefusesAWrongPassword() throws Exception {
        BankSession bank = new BankSession();
        bank.exchangeKeys(USER, DEVICE);
        JSONObject refused = bank.logIn(USER, "wrong");
        assertEquals("N", refused.getString("ISSUCCESS"));
        assertEquals("L0001", refused.getString("REASON"));

        JSONObject accepted = bank.logIn(USER, PASSWORD);
        assertEquals("Y", accepted.getString("ISSUCCESS"));
        assertEquals("Abdur Rahim", accepted.getJSONObject("generalInfo").getString("userName"));
        assertEquals(3, accepted.getJSONArray("accountInfo").length());
        assertEquals(bank.server.bank().session(DEVICE).token, accepted.getString("TOKEN"));
    }
}
