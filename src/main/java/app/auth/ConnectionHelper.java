package app.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Says whether the device is online, and shows the one "loading" dialog of a request in progress. */
public class ConnectionHelper {

    private static SweetAlertDialog progressDialog;

    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void showDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
