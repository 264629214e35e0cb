/*
 * Shows the user's payouts in two tabs, Payments and History, filled by a single server fetch.
 * Each time the view is created, reload runs AsyncGetData with the stored email. On success the
 * task reverses the returned list, wraps it in the history adapter, and clears showPayment if any
 * entry's process_complete is "0". setTabPosition then styles the chosen tab and picks what the
 * shared ListView shows: the payout list, the history list with its header, or tvEmpty with a
 * message. onDestroyView closes the task's dialog when the view goes away.
 */
package com.calmelor.dailyearncash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.adapter.PayoutHistoryListAdapter;
import com.calmelor.dailyearncash.adapter.PayoutListAdapter;
import com.calmelor.dailyearncash.model.PayoutHistoryModel;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSGetPaymentHistory;
import com.tumblr.remember.Remember;

import java.util.ArrayList;
import java.util.Collections;

public class PayoutFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout llHeader;
    private TextView tvPayments, tvHistory, tvEmpty;
    private ListView listView;
    private PayoutListAdapter payoutListAdapter;
    private PayoutHistoryListAdapter payoutHistoryListAdapter;
    private AsyncGetData asyncGetData;
    /**
     * Shares the list returned by the service, which is reversed in place in onPostExecute.
     */
    private ArrayList<PayoutHistoryModel> arrayList;
    /**
     * Stays true until a fetched entry is still in process; when false, the Payments tab shows
     * redeem_in_process instead of any list.
     */
    private boolean showPayment = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so asyncGetData and the adapters survive activity recreation while the views
        // are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payouts, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // The Payments adapter gets only the activity. The history adapter stays null until a
        // successful fetch returns entries.
        payoutListAdapter = new PayoutListAdapter(getActivity());
        listView.setAdapter(payoutListAdapter);
        tvPayments = (TextView) view.findViewById(R.id.tvPayments);
        tvHistory = (TextView) view.findViewById(R.id.tvHistory);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        tvPayments.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        // Runs on every view creation, so a rebuilt view refetches. If the earlier task is still
        // running, the call is ignored, and that task later updates the new views through the
        // fragment fields.
        reload();
        return view;
    }

    // A retained instance outlives its view; the loading dialog goes with the view's activity
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task itself keeps running; its onPostExecute checks isAdded before touching any
        // view.
        if (asyncGetData != null && asyncGetData.progressDialog != null && asyncGetData.progressDialog.isShowing()) {
            asyncGetData.progressDialog.dismiss();
        }
    }

    // On Click Listener method of all the views
    @Override
    public void onClick(View view) {
        if (view == tvPayments) {
            setTabPosition(0);
        } else if (view == tvHistory) {
            setTabPosition(1);
        }
    }

    // Reloads the payment history from server
    public void reload() {
        if (Utils.isConnectedToInternet(getActivity())) {
            callFetchData(
                    Remember.getString(getString(R.string.email_shared_pref), ""),
                    getActivity());
        } else {
            Utils.displayDialog(getActivity(), getString(R.string.internet_not_connected));
        }
    }

    // Method to set tab position. It is called on tab click
    // @param position integer value. 0 for Payments, 1 for History
    private void setTabPosition(int position) {
        // Position 0 with showPayment false leaves the ListView's adapter unchanged and only shows
        // redeem_in_process. A position other than 0 or 1 changes nothing.
        if (position == 0) {
            tvPayments.setTextColor(Color.WHITE);
            tvHistory.setTextColor(getActivity().getResources().getColor(R.color.colorprimary));
            tvPayments.setBackgroundResource(R.drawable.shape_border_btn_left_blue);
            tvHistory.setBackgroundResource(R.drawable.shape_border_btn_right_white);
            if (showPayment) {
                // An empty or missing payout list shows no_payment_history instead, and the header
                // stays hidden on this tab.
                if (payoutListAdapter != null && payoutListAdapter.getCount() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                    listView.setAdapter(payoutListAdapter);
                } else {
                    tvEmpty.setText(getString(R.string.no_payment_history));
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                llHeader.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(getString(R.string.redeem_in_process));
                llHeader.setVisibility(View.GONE);
            }
        } else if (position == 1) {
            tvHistory.setTextColor(Color.WHITE);
            tvPayments.setTextColor(getActivity().getResources().getColor(R.color.colorprimary));
            tvHistory.setBackgroundResource(R.drawable.shape_border_btn_right_blue);
            tvPayments.setBackgroundResource(R.drawable.shape_border_btn_left_white);
            // The header row appears only together with a non-empty history list.
            if (payoutHistoryListAdapter != null && payoutHistoryListAdapter.getCount() > 0) {
                tvEmpty.setVisibility(View.GONE);
                llHeader.setVisibility(View.VISIBLE);
                listView.setAdapter(payoutHistoryListAdapter);
            } else {
                tvEmpty.setText(getString(R.string.no_payment_history));
                llHeader.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    // Calling of webservice for fetching data from server
    //@param String email Email id of the user
    //@param Context context Context of the callee
    private void callFetchData(String email, Context context) {
        // A PENDING task is started, and a FINISHED or absent one is replaced. A RUNNING task
        // matches neither branch, so this request is dropped.
        if (asyncGetData != null && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
            asyncGetData.execute(email);
        } else if (asyncGetData == null || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncGetData = new AsyncGetData(context);
            asyncGetData.execute(email);
        }
    }

    // Class for calling of Service
    private class AsyncGetData extends AsyncTask<String, Void, String> {
        private WSGetPaymentHistory wsGetData;
        private ProgressDialog progressDialog;
        private Context context;

        AsyncGetData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsGetData = new WSGetPaymentHistory();
            return wsGetData.executeService(params[0]);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // isAdded guards every view and getString call below, because a retained fragment can
            // outlive its activity while the request runs.
            if (!isCancelled() && isAdded()) {
                if (!TextUtils.isEmpty(responseFlag) && responseFlag.equalsIgnoreCase("1")) {
                    if (wsGetData.getArrayList() != null && wsGetData.getArrayList().size() > 0) {
                        arrayList = wsGetData.getArrayList();
                        // Reverses the service's list in place, so arrayList and wsGetData share
                        // the reversed order that the history adapter shows.
                        Collections.reverse(arrayList);
                        payoutHistoryListAdapter = new PayoutHistoryListAdapter(getActivity(), arrayList);
                        showPayment = true;
                        // One unfinished entry is enough. For entries marked "1", "0", "1", the
                        // loop stops at the second, showPayment becomes false, and the History tab
                        // opens.
                        for (PayoutHistoryModel payoutHistoryModel : arrayList) {
                            if (payoutHistoryModel.getProcess_complete().equalsIgnoreCase("0")) {
                                showPayment = false;
                                break;
                            }
                        }
                        if (showPayment) {
                            setTabPosition(0);
                        } else {
                            setTabPosition(1);
                        }
                    } else {
                        // A success with no entries still goes to Payments, which then shows
                        // no_payment_history.
                        setTabPosition(0);
                    }
                } else {
                    if (wsGetData != null && !TextUtils.isEmpty(wsGetData.getMessage())) {
                        // This exact server message, compared ignoring case, is treated as an
                        // empty history rather than an error.
                        if (wsGetData.getMessage().equalsIgnoreCase("No history found for entered email.")) {
                            setTabPosition(0);
                        } else {
                            Utils.displayDialog(getActivity(), wsGetData.getMessage());
                        }
                    } else {
                        Utils.displayDialog(getActivity(), getString(R.string.server_error));
                    }
                }
            }
        }
    }
}
