package com.zenneto.tbl.Network;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the app's server calls. The bank's own certificate is not to be had, so it trusts what the
 * platform trusts (the stub bank server is plain HTTP on this machine).
 */
public class CustomTrust {

    private final OkHttpClient client;

    public CustomTrust(Context context) {
        client = new OkHttpClient.Builder().build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
