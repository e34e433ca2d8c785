/*
 * Reusable result card shared by several host activities. onCreateView inflates the layout, binds
 * the icon, title, message, button and background views into fields, and wires the button to a
 * navigation method chosen by the host's type; onViewCreated then calls a host-specific method so
 * the host can react once the view exists. The show methods only write into the bound views, so
 * they must run after onCreateView. Failure branches change only text and leave the icon, button
 * colour and background untouched.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zenneto.tbl.R;
import com.zenneto.tbl.BillsPay.MobileRechargeNew;
import com.zenneto.tbl.BillsPay.UtilityBillActivity;
import com.zenneto.tbl.banking.ChangeSecurityQuestionActivity;
import com.zenneto.tbl.banking.NewDeviceOTPActivity;
import com.zenneto.tbl.banking.banking.BkashFundTransfer;
import com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity;
import com.zenneto.tbl.banking.servicerequest.AllServiceRequest;
import com.zenneto.tbl.fingerprint.FingerprintActivity;

public class PaymentResultFragment extends Fragment {
    /**
     * View references filled by onCreateView; they stay null before it, and every show method
     * dereferences them.
     */
    CardView cardView;
    RelativeLayout container;
    ImageView statusIcon;
    TextView titleText, messageText, actionButton;

    /**
     * On success applies the success icon, fixed title, tinted button text and success background;
     * on failure only replaces the message.
     */
    public void showResult(boolean success, String message) {
        if (success) {
            statusIcon.setImageResource(R.drawable.ic_check_circle);
            titleText.setText("Request is being processed Successfully!!!");
            messageText.setText(message);
            actionButton.setTextColor(getResources().getColor(R.color.tbl_verify));
            container.setBackground(getResources().getDrawable(R.drawable.success_button));
        } else {
            // A BkashFundTransfer host shows the message unchanged; any other host gets a retry
            // hint appended, e.g. "Timeout" becomes "Timeout\n Please try again later."
            if (getActivity() instanceof BkashFundTransfer) {
                messageText.setText(message);
            } else {
                messageText.setText(message + "\n Please try again later.");
            }
        }
    }

    /**
     * Same styling as showResult with a fixed recharge title, except the retry hint is appended on
     * failure for every host.
     */
    public void showRechargeResult(boolean success, String message) {
        if (success) {
            statusIcon.setImageResource(R.drawable.ic_check_circle);
            titleText.setText("Mobile recharge is successful.!!!");
            messageText.setText(message);
            actionButton.setTextColor(getResources().getColor(R.color.tbl_verify));
            container.setBackground(getResources().getDrawable(R.drawable.success_button));
        } else {
            messageText.setText(message + "\n Please try again later.");
        }
    }


    /**
     * Only code 0 yields the disabled wording; any other code, such as 1 or -1, yields the enabled
     * wording, and both use the success styling.
     */
    public void showBiometricStatus(int code) {
        if (code == 0) {
            statusIcon.setImageResource(R.drawable.ic_check_circle);
            titleText.setText("One touch login successfully disabled!");
            messageText.setText("Your biometric process is\n successfully disabled");
            actionButton.setTextColor(getResources().getColor(R.color.tbl_verify));
            container.setBackground(getResources().getDrawable(R.drawable.success_button));
        } else {
            statusIcon.setImageResource(R.drawable.ic_check_circle);
            titleText.setText("One touch login successfully enabled!");
            messageText.setText("Your biometric process is\n successfully enabled");
            actionButton.setTextColor(getResources().getColor(R.color.tbl_verify));
            container.setBackground(getResources().getDrawable(R.drawable.success_button));
        }
    }

    /**
     * Like showResult but the caller's title is written in both outcomes; on failure the retry
     * hint is always appended.
     */
    public void showResultWithTitle(boolean success, String message, String title) {
        if (success) {
            statusIcon.setImageResource(R.drawable.ic_check_circle);
            titleText.setText(title);
            messageText.setText(message);
            actionButton.setTextColor(getResources().getColor(R.color.tbl_verify));
            container.setBackground(getResources().getDrawable(R.drawable.success_button));
            // Only this host, and only on success, relabels the button; its click then goes to
            // finishToHome.
            if (getActivity() instanceof ChangeSecurityQuestionActivity) {
                actionButton.setText("Log in");
            }
        } else {
            titleText.setText(title);
            messageText.setText(message + "\n Please try again later.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_mesasge_with_button, container, false);
        cardView = view.findViewById(R.id.cv);
        titleText = view.findViewById(R.id.title);
        messageText = view.findViewById(R.id.message);
        // The field is qualified with this because the container parameter shadows it.
        this.container = view.findViewById(R.id.layout);
        statusIcon = view.findViewById(R.id.statusImage);
        actionButton = view.findViewById(R.id.button);
        // Checks run in order and the first matching host type wins; a host matching none is cast
        // to FingerprintActivity, so any other host type throws ClassCastException on click.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof AllServiceRequest) {
                    ((AllServiceRequest) getActivity()).navigateBack();
                } else if (getActivity() instanceof MobileRechargeNew) {
                    ((MobileRechargeNew) getActivity()).navigateToMainActivity();
                } else if (getActivity() instanceof CardFundTransferActivity) {
                    ((CardFundTransferActivity) getActivity()).openMainScreen();
                } else if (getActivity() instanceof NewDeviceOTPActivity) {
                    ((NewDeviceOTPActivity) getActivity()).openHomeActivity();
                } else if (getActivity() instanceof UtilityBillActivity) {
                    ((UtilityBillActivity) getActivity()).goToMainScreen();
                } else if (getActivity() instanceof ChangeSecurityQuestionActivity) {
                    ((ChangeSecurityQuestionActivity) getActivity()).finishToHome();
                } else {
                    ((FingerprintActivity) getActivity()).navigateToMain();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the fields; FingerprintActivity is tested explicitly
        // here, and the fallback cast assumes a MobileRechargeNew host, so any other host throws
        // ClassCastException here.
        if (getActivity() instanceof AllServiceRequest) {
            ((AllServiceRequest) getActivity()).showResult();
        } else if (getActivity() instanceof FingerprintActivity) {
            ((FingerprintActivity) getActivity()).hideViewsAndNotify();
        } else if (getActivity() instanceof CardFundTransferActivity) {
            ((CardFundTransferActivity) getActivity()).showResult();
        } else if (getActivity() instanceof NewDeviceOTPActivity) {
            ((NewDeviceOTPActivity) getActivity()).showAddResult();
        } else if (getActivity() instanceof UtilityBillActivity) {
            ((UtilityBillActivity) getActivity()).showResultScreen();
        } else if (getActivity() instanceof ChangeSecurityQuestionActivity) {
            ((ChangeSecurityQuestionActivity) getActivity()).updateResultFragment();
        } else {
            ((MobileRechargeNew) getActivity()).showResultScreen();
        }
    }
}
