/*
 * Runs the launch screen: it resets cached account data, sets startup preferences, sizes the logo
 * to the screen and, after three seconds, opens either the home screen or a specific news item. An
 * "EXIT" extra closes the app instead. The wait runs on a plain thread that starts the next
 * activity and then finishes this one.
 */
package com.zenneto.tbl.offline.homeandothers;

import storage.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.auth.AppDataCache;

import com.zenneto.tbl.NewsEventsRowActivity;
import com.zenneto.tbl.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SplashActivity extends Activity implements Animation.AnimationListener {
    ImageView splashImage;
    AppDataCache appState;
    ArrayList pendingItems = new ArrayList();
    PreferenceStore prefs;
    ImageView backgroundView;

    private void setupSplash(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appState = AppDataCache.getInstance();
        this.prefs = new PreferenceStore(this);
        // The version-check flag is set to "1" on every launch, while "newTable" is set only when
        // it has never been set.
        this.prefs.putString("googleVersionCheck", "1");
        if (this.prefs.getString("newTable").equals("")) {
            this.prefs.putString("newTable", "1");
        }
        this.pendingItems = this.appState.getAccountEntries();
        // Any cached account entries from an earlier session are cleared, so screens opened later
        // treat the user as logged out.
        if (!this.pendingItems.isEmpty()) {
            this.appState.clearAll();
        }
        if (!(getIntent() == null || getIntent().getData() == null)) {
            getIntent().getData().getPath();
        }
        // Other screens can route here with EXIT=true to leave the app: the home launcher is
        // brought forward and the process ends.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.HOME");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            System.exit(0);
        }
        setContentView(R.layout.activity_splash);
        this.backgroundView = (ImageView) findViewById(R.id.backgroundImage);
        setupSplash(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        Glide.with(this).asDrawable().load(R.drawable.offline_bg_splash).into(this.backgroundView);
        this.splashImage = (ImageView) findViewById(R.id.splashImageId);
        ViewGroup.LayoutParams params = this.splashImage.getLayoutParams();
        // The logo is a square of a quarter of the screen height, pushed down by the same amount;
        // on a 1920 px tall display that is 480 px wide and tall with a 480 px top margin.
        params.width = height / 4;
        this.splashImage.getLayoutParams().height = height / 4;
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) this.splashImage.getLayoutParams();
        mlp.setMargins(0, height / 4, 0, 0);
        this.splashImage.setLayoutParams(mlp);
        this.splashImage.requestLayout();
        this.splashImage.setVisibility(View.VISIBLE);
        // Show the splash for three seconds, then open the news item or the home screen
        new Thread() {
            public void run() {
                // An Exception during the sleep is only printed, and navigation still follows
                // below; any other Throwable navigates first and is then rethrown.
                try {
                    sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable th) {
                    if (SplashActivity.this.getIntent().getStringExtra("messageId") == null) {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, EBLSKYActivity.class));
                    } else {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, NewsEventsRowActivity.class).putExtra("message_id", SplashActivity.this.getIntent().getStringExtra("messageId")));
                    }
                    SplashActivity.this.finish();
                    throw th;
                }
                // A "messageId" extra is passed on as "message_id" to open that news item; without
                // it the home screen opens.
                if (SplashActivity.this.getIntent().getStringExtra("messageId") == null) {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, EBLSKYActivity.class));
                } else {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, NewsEventsRowActivity.class).putExtra("message_id", SplashActivity.this.getIntent().getStringExtra("messageId")));
                }
                SplashActivity.this.finish();
            }
        }.start();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
