/*
 * Shows the stored HistoryModel rows as a list, newest first and capped at ten, reading them from
 * the application's database helper each time the view is built. onCreate marks the instance
 * retained, so the same arrayList outlives view recreation and onCreateView refills it before
 * handing it to a HistoryListAdapter. When nothing loads, the tvEmpty label is shown instead.
 */
package com.calmelor.dailyearncash.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.CalmeLor;
import com.calmelor.dailyearncash.adapter.HistoryListAdapter;
import com.calmelor.dailyearncash.model.HistoryModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class RewardHistoryFragment extends Fragment {

    private View view;
    private ArrayList<HistoryModel> arrayList = new ArrayList<>();
    private HistoryListAdapter historyListAdapter;
    private ListView listView;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_home, container, false);
        listView   = (ListView) view.findViewById(R.id.listView);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);

        // The fragment is retained, so the list may still hold entries from a previous view
        arrayList.clear();

        try {
            // The application context is cast to CalmeLor to reach its database helper. A
            // SQLException from getAll is only logged, which leaves the list empty and lets the
            // empty label show.
            ArrayList<HistoryModel> arrayListTemp = (ArrayList<HistoryModel>) ((CalmeLor)FacebookSdk.getApplicationContext()).getDbHelper().getAll(HistoryModel.class);
            if (arrayListTemp != null && arrayListTemp.size()>0){
                // Example: with 13 rows the loop below runs i from 12 down to 3, taking exactly
                // ten entries.
                if (arrayListTemp.size()>10){
                    // Show only the ten most recent entries, newest first
                    for (int i=arrayListTemp.size()-1;i>arrayListTemp.size()-11;i--){
                        arrayList.add(arrayListTemp.get(i));
                    }
                } else {
                    // Ten or fewer rows are copied whole and then reversed, so the order matches
                    // the capped branch.
                    arrayList.addAll(arrayListTemp);
                    Collections.reverse(arrayList);
                }

                historyListAdapter = new HistoryListAdapter(getActivity(), arrayList);
                listView.setAdapter(historyListAdapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The adapter is set only when rows exist, so a zero count covers empty, null and failed
        // reads alike.
        if (listView == null || listView.getCount()<=0){
            tvEmpty.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
