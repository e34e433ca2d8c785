package cardlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.auth.AppDataCache;
import data.AccountItem;

/** The home screen's "Accounts" tile: the logged-in user's accounts as the login listed them. */
public class CardListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        ((MainActivity) requireActivity()).currentTab = 0;
        List<String> rows = new ArrayList<>();
        for (Object record : AppDataCache.getInstance().getAccountRecords()) {
            AccountItem account = (AccountItem) record;
            rows.add(account.getAccountNumber() + "\n" + account.getLabel() + " (" + account.getProductCode() + ")");
        }
        ((ListView) view.findViewById(R.id.card_list))
                .setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
