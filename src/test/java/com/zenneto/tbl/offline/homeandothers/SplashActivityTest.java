package com.zenneto.tbl.offline.homeandothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher: the splash, then the login screen (or the news item of a push message); EXIT leaves to home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static Intent nextAfterTheSplash(Intent start) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void afterThreeSecondsTheLoginOrTheMessageOpens() throws Exception {
        long start = System.currentTimeMillis();
        Intent login = nextAfterTheSplash(new Intent());
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(EBLSKYActivity.class.getName(), login.getComponent().getClassName());

        Intent news = nextAfterTheSplash(new Intent().putExtra("messageId", "1"));
        assertEquals("com.zenneto.tbl.NewsEventsRowActivity", news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("message_id"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitLeavesForTheHomeScreen() {
        SecurityException exited = null;
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("EXIT", true));
        try {
            splash.create();
        } catch (SecurityException e) {
            exited = e;
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exited.getMessage());
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
