/*
 * Shows a two-item feedback menu. Item 0 opens ComplaintEmailActivity and item 1 opens
 * ComplaintCellActivity. onCreate sets the layout, fills the header and title texts, and wires the
 * back and home buttons. It then builds the list adapter before attaching the click listener. The
 * back button finishes this screen, while the home button restarts EBLSKYActivity in a cleared
 * task and passes an "EXIT" extra set to true.
 */
package com.zenneto.tbl.offline.contactcenter;

import com.zenneto.tbl.R;

import adapters.TextListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;

import app.auth.DialogHelper;
import app.auth.HttpClient;

import org.json.JSONObject;

public class ComplaintFeedbackActivity extends AppCompatActivity {
    private ListView menuOptions;
    ImageView backButton,homeBtn;
    HttpClient httpClient;
    String connectionError="";
    JSONObject response=null;
    private Handler handler=new Handler();

    DialogHelper sessionChecker = new DialogHelper();
    /**
     * Must run first in onCreate, because it assigns menuOptions, which initMenuOptions and
     * initMenuClickListener both use.
     */
    public void initViews(){
        httpClient=new HttpClient();
        menuOptions=(ListView) findViewById(R.id.main_list);
        TextView navigation=(TextView) findViewById(R.id.main_header_info);
        String header=" > Contact > Complaints/Feedback";
        navigation.setText(header);
        TextView mainNavigation=(TextView) findViewById(R.id.screen_title);
        mainNavigation.setText("Feedback");
    }
    public void initBackButton(){
        backButton=(ImageView)findViewById(R.id.statusRefresh);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ComplaintFeedbackActivity.this.finish();
            }
        });
    }
    public void initHomeButton(){
        homeBtn=(ImageView)findViewById(R.id.btn_eblsky_home_page);
        homeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), EBLSKYActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task
                // before EBLSKYActivity starts, so back navigation cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXIT",true);
                startActivity(intent);
            }
        });
    }
    public void initMenuClickListener(){
        menuOptions.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions match the order of menuArray in initMenuOptions. Reordering that array
                // without changing these checks would open the wrong screen.
                if(position==0){
                    Intent emailFeedbackIntent=new Intent(ComplaintFeedbackActivity.this,ComplaintEmailActivity.class);
                    ComplaintFeedbackActivity.this.startActivity(emailFeedbackIntent);
                }
                if(position==1){
                    Intent complaintCellIntent=new Intent(ComplaintFeedbackActivity.this,ComplaintCellActivity.class);
                    ComplaintFeedbackActivity.this.startActivity(complaintCellIntent);
                }
            }
        });
    }
    public void initMenuOptions(){
        String[] menuArray=new String[]{"Email Feedback","Complaint Cell"};
        ArrayList<String> menuOptionList=new ArrayList<String>();
        // The bound of 2 matches the length of menuArray. Adding a menu entry means raising it and
        // adding a matching branch in the click listener.
        for(int i=0;i<2;i++){
            menuOptionList.add(menuArray[i]);
        }
        TextListAdapter adapter=new TextListAdapter(this,menuOptionList);
        menuOptions.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_menu);
        initViews();
        initBackButton();
        initHomeButton();
        initMenuOptions();
        initMenuClickListener();
    }
}
