package data;

import android.content.Context;
import android.provider.Settings;

/** The device's code (its Android id), which the server ties a login to. */
public class DeviceCodeProvider {

    private final Context context;

    public DeviceCodeProvider(Context context) {
        this.context = context;
    }

    public String getDeviceCode() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
