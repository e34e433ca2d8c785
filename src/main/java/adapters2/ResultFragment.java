/*
 * Shows a success or failure result card from a status, title and message kept in the fragment's
 * arguments, and sends the user back to the main screen when OK is tapped. onCreate reads the
 * arguments, onCreateView looks up the views, and onViewCreated fills them, so this order is
 * needed.
 */
package adapters2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;

public class ResultFragment extends Fragment {

    boolean success;
    CardView card;
    RelativeLayout background;
    TextView titleView,messageView,button;
    ImageView icon;

    RechargeView listener;
    String title;
    String message;

    /**
     * The framework recreates the fragment through this constructor, so its state comes only from
     * the restored arguments.
     */
    public ResultFragment(){
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they survive the fragment
     * being recreated.
     */
    public ResultFragment(boolean status,String title,String message){
        Bundle args = new Bundle();
        args.putBoolean("success", status);
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);
    }
    private void goToMain(View view){
        // NEW_TASK with CLEAR_TASK empties the existing task, so the main screen becomes its only
        // activity and back does not return here.
        Intent intent = new Intent(requireContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromIntent",1);
        startActivity(intent);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_card, container, false);
        card = view.findViewById(R.id.card);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        background = view.findViewById(R.id.background);
        icon = view.findViewById(R.id.icon);
        button = view.findViewById(R.id.okButton);

        button.setOnClickListener((view1) -> goToMain(view1));
        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if(success){
            icon.setImageResource(R.drawable.result_success_icon);
            titleView.setText(title);
            messageView.setText(message);
            button.setTextColor(getResources().getColor(R.color.result_success_text));
            background.setBackground(getResources().getDrawable(R.drawable.result_success_background));
        }
        else {
            icon.setImageResource(R.drawable.result_failed_icon);
            titleView.setText(title);
            // On failure a retry hint is added, so "Payment declined" becomes "Payment declined\n
            // Please try again later."
            messageView.setText(message + "\n Please try again later.");
            button.setTextColor(getResources().getColor(R.color.result_failed_text));
            background.setBackground(getResources().getDrawable(R.drawable.result_failed_background));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment has no arguments, as when it is built with the
        // empty constructor.
        success = requireArguments().getBoolean("success");
        title = requireArguments().getString("title");
        message = requireArguments().getString("message");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not a RechargeView throws ClassCastException here, which is caught,
            // so listener stays null.
            listener = (RechargeView) context;
        } catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment holds no activity after it detaches.
        listener = null;
    }
}
