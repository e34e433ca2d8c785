package adapters2;

import android.content.Context;

/**
 * Called with the OTP value field of the bank's answer to an OTP request (TransferService.generateOtp,
 * CardFundTransferActivity). The OTP reaches the customer by SMS or e-mail only, so the value is not shown.
 */
public class OtpHelper {

    public static void showOtp(Context context, String otpValue) {
    }
}
