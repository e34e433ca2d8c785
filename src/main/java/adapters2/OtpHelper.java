package adapters2;

import android.content.Context;
import android.widget.Toast;

/** Shows the OTP value that the bank's answer to an OTP request carries (TransferService.generateOtp). */
public class OtpHelper {

    public static void showOtp(Context context, String otpValue) {
        if (otpValue != null && otpValue.length() > 0) {
            Toast.makeText(context, "OTP: " + otpValue, Toast.LENGTH_LONG).show();
        }
    }
}
