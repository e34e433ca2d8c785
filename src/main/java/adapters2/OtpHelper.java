package adapters2;

import android.content.Context;
import android.widget.Toast;

/**
 * The OTP value that skyotp/generate may hand back with its otp_id (a test bank sends it; the live one sends it
 * by SMS or e-mail only): shown to the user as a message when there is one.
 */
public class OtpHelper {

    public static void showOtp(Context context, String otpValue) {
        if (otpValue != null && !otpValue.isEmpty() && !otpValue.equals("null")) {
            Toast.makeText(context, "OTP: " + otpValue, Toast.LENGTH_LONG).show();
        }
    }
}
