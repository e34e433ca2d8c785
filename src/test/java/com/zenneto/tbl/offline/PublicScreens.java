package com.zenneto.tbl.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.BankServer;

/** For the public screens' tests: the stub server with its seed data, and the screens' own threads waited on. */
public class PublicScreens {

    public static BankServer server() throws Exception {
        BankServer server = BankServer.start();
        server.bank().reset();
        return server;
    }

    /** Shows the screen that the given one started last, with the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the login screen (nobody logged in, the phone permission granted) and taps its link: the intent it starts. */
    public static Intent fromLogin(int link) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return BankSession.open(Robolectric.buildActivity(EBLSKYActivity.class).setup().get(), link);
    }
}
