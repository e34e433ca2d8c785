package cardlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenneto.tbl.AllAccountCardList;
import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.auth.DialogHelper;
import app.config.AppConfig;

/** The home screen's "Accounts" tile: the accounts with their balances, as AllAccountCardList's "Acc" mode lists them;
 * a row opens the account's details and statement. */
public class CardListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        ((MainActivity) requireActivity()).currentTab = 0;
        ListView list = view.findViewById(R.id.card_list);
        List accounts = new ArrayList();
        new EfPostReqWithUserCredRetrofit(requireActivity(), "").PostForReqData(AppConfig.baseUrl + "info_pull/get_account_summary",
                new ArrayList(), new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String response) {
                        try {
                            AllAccountCardList.addAccountSummaries(response, accounts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, accounts));
                    }

                    @Override
                    public void getErrorResponse(String warning, String reason) {
                        new DialogHelper().showAlert(list.getContext(), "Failed", warning, false);
                    }

                    @Override
                    public void needToLogOut() {
                        new DialogHelper().showAlertAndRedirect(list.getContext(), "Failed",
                                list.getResources().getString(R.string.server_error), "OK", false, EBLSKYActivity.class);
                    }

                    @Override
                    public void showProgressbar() {
                    }

                    @Override
                    public void hideProgressbar() {
                    }
                });
        list.setOnItemClickListener((parent, row, position, id) ->
                startActivity(((AllAccountCardList.AccountSummary) accounts.get(position)).detailsIntent(requireContext())));
        return view;
    }
}
