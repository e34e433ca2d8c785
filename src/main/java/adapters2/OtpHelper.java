package adapters2;

import android.content.Context;
import android.widget.Toast;

/** Shows the OTP value that skyotp/generate hands back with its otp_id (when the server sends one). */
public class OtpHelper {

    public static void showOtp(Context context, String otpValue) {
        if (otpValue != null && !otpValue.isEmpty() && !otpValue.equals("null")) {
            Toast.makeText(context, "Your OTP is " + otpValue, Toast.LENGTH_LONG).show();
        }
    }
}
