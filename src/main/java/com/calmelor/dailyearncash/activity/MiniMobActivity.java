/*
 * Lists offers from an offers API for the device's country, and opens offer pages in an embedded
 * WebView that hands Play Store links to the store app. Control runs onCreate → loadData →
 * IPCheck, which asks a geo-IP service for the country and stores country_code. That leads to
 * callFetchData → AsyncGetData, which queries the offers endpoint with that code and puts the
 * results in listView. loadUrl shows a cancelable progress dialog and loads a page. Cancelling it
 * sets isCancelled, which stops the WebView client from intercepting links and showing errors
 * until the next loadUrl.
 */
package com.calmelor.dailyearncash.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.adapter.MinimobListAdapter;
import com.calmelor.dailyearncash.model.MinimobModel;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSGetMinimob;
import com.calmelor.dailyearncash.webservices.WSUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniMobActivity extends Activity {

    private ImageView ivBack;
    private ListView listView;
    private MinimobListAdapter minimobListAdapter;
    private AsyncGetData asyncGetData;
    /**
     * Offers endpoint passed to AsyncGetData; the country code travels separately to WSGetMinimob
     * and is not appended here.
     */
    private String url = "https://dashboard.minimob.com/api/v1.1/myoffers/?apikey=YOUR_MINIMOB_API_KEY";
    private IPCheck asyncIp;
    /**
     * Stays empty until IPCheck succeeds; AsyncGetData reads it on its worker thread.
     */
    private String country_code = "";
    private WebView webView;
    private AlertDialog alertDialog;
    /**
     * Set only by cancelling the web progress dialog; cleared when loadUrl reuses that dialog.
     */
    private boolean isCancelled = false;

    /**
     * The dialog is created lazily on the first call, and its cancel listener is registered then.
     * Later calls reuse it and reset isCancelled. On the first call the flag is still false
     * because nothing could have set it yet.
     */
    public void loadUrl(String urlStr) {

        if (progressDialogWebview != null) {

            isCancelled = false;
            progressDialogWebview.show();

        } else {

            progressDialogWebview = new ProgressDialog(MiniMobActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialogWebview.setIndeterminate(true);
            progressDialogWebview.setMessage(getString(R.string.loading));
            progressDialogWebview.setCancelable(true);
            progressDialogWebview.show();
            progressDialogWebview.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isCancelled = true;
                }
            });
        }
        webView.loadUrl(urlStr);
    }

    private ProgressDialog progressDialogWebview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minimob);
        // The default result is CANCELED; nothing in this class sets any other result.
        setResult(RESULT_CANCELED);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        listView = (ListView) findViewById(R.id.listView);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // One dialog is reused for every WebView error, with its title, message and button
        // overwritten each time.
        alertDialog = new AlertDialog.Builder(MiniMobActivity.this).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // After a cancel this returns false, so the WebView loads the link itself with no
                // store hand-off.
                if (!isCancelled) {

                    if (url.contains("https://play.google.com/store/apps/")) {
                        url = url.replace("https://play.google.com/store/apps/", "market://");
                        url = url.replace("hl=en&", "");
                    }

                    if (url.contains("market://details?id") || url.contains("https://play.google.com/store/apps/details")) {

                        // The store opens outside the WebView and onPageFinished will not fire for
                        // this link, so the dialog is closed here.
                        if (progressDialogWebview.isShowing()) {
                            progressDialogWebview.dismiss();
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            view.loadUrl(url.replace("market://", "https://play.google.com/store/apps/"));
                        }
                    } else {

                        view.loadUrl(url);

                    }
                    // True tells the WebView this client handled the URL, either by starting the
                    // store intent (or, with no store app, loading the store's web page) or by
                    // loading it in the same view.
                    return true;
                }

                return false;


            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Any finished page closes the dialog, including intermediate redirect pages.
                if (progressDialogWebview.isShowing()) {
                    progressDialogWebview.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                // Once the user has cancelled, errors are dropped silently along with the spinner.
                if (!isCancelled) {

                    if (progressDialogWebview.isShowing()) {
                        progressDialogWebview.dismiss();
                    }

                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(description);
                    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    alertDialog.show();

                }

            }
        });


        // Connectivity is checked here and again inside loadData, so a manual loadData call is
        // guarded too.
        if (Utils.isConnectedToInternet(MiniMobActivity.this)) {

            loadData();

        } else {

            Utils.displayDialog(MiniMobActivity.this, getString(R.string.internet_not_connected));

        }


    }

    public void loadData() {

        if (Utils.isConnectedToInternet(MiniMobActivity.this)) {

            // An AsyncTask can run only once, so a new task is made once the old one has finished.
            // While one is RUNNING neither branch matches, so repeated calls do not start a second
            // lookup.
            if ((asyncIp != null && asyncIp.getStatus() == AsyncTask.Status.PENDING)) {
                asyncIp.execute();
            } else if (asyncIp == null || asyncIp.getStatus() == AsyncTask.Status.FINISHED) {
                asyncIp = new IPCheck();
                asyncIp.execute();
            }

        } else {

            Utils.displayDialog(MiniMobActivity.this, getString(R.string.internet_not_connected));

        }

    }

    private class IPCheck extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MiniMobActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty when the call throws, which onPostExecute reports as a server error.
            String response = "";
            try {

                WSUtil wsUtil = new WSUtil();
                response = wsUtil.callServiceHttp("https://freegeoip.net/json/");
                Log.e("response", response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!TextUtils.isEmpty(response)) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "country_code" key throws JSONException, reported as a server
                    // error.
                    String ipAdress = jsonObject.getString("country_code");

                    // An empty country code shows a server error and skips the offer fetch
                    // entirely.
                    if (!TextUtils.isEmpty(ipAdress)) {

                        country_code = ipAdress;

                        if (Utils.isConnectedToInternet(MiniMobActivity.this)) {

                            callFetchData();

                        } else {

                            Utils.displayDialog(MiniMobActivity.this, getString(R.string.internet_not_connected));

                        }

                    } else {

                        Utils.displayDialog(MiniMobActivity.this, getString(R.string.server_error));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.displayDialog(MiniMobActivity.this, getString(R.string.server_error));
                }

            } else {

                Utils.displayDialog(MiniMobActivity.this, getString(R.string.server_error));

            }

        }
    }

    /**
     * Same run-once guard as loadData. A running fetch makes this call do nothing.
     */
    private void callFetchData() {
        if (asyncGetData != null && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
            asyncGetData.execute(url);
        } else if (asyncGetData == null || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncGetData = new AsyncGetData(MiniMobActivity.this);
            asyncGetData.execute(url);
        }


    }

    /**
     * Overload whose parameter shadows the url field; the guard is identical to the one above.
     */
    private void callFetchData(String url) {
        if (asyncGetData != null && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
            asyncGetData.execute(url);
        } else if (asyncGetData == null || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncGetData = new AsyncGetData(MiniMobActivity.this);
            asyncGetData.execute(url);
        }


    }

    private class AsyncGetData extends AsyncTask<String, Void, ArrayList<MinimobModel>> {

        private ProgressDialog progressDialog;

        private Context context;

        private WSGetMinimob wsGetData;


        AsyncGetData(Context context) {

            this.context = context;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(MiniMobActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        protected ArrayList<MinimobModel> doInBackground(String... urls) {

            // A fresh service object is made for each run, with the activity as its context.
            wsGetData = new WSGetMinimob(MiniMobActivity.this);
            // urls[0] is the URL passed to execute. country_code is read from the activity field
            // at run time.
            return wsGetData.executeService(urls[0], country_code);

        }

        @Override
        protected void onPostExecute(ArrayList<MinimobModel> offers) {
            super.onPostExecute(offers);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // This calls AsyncTask's own cancellation flag, not the activity's isCancelled field.
            if (!isCancelled()) {

                // A null or empty list is treated the same as a failure and shows a server error.
                if (offers != null && offers.size() > 0) {

                    // Each successful load builds a new adapter, replacing whatever list was shown
                    // before.
                    minimobListAdapter = new MinimobListAdapter(MiniMobActivity.this,offers);
                    listView.setAdapter(minimobListAdapter);

                } else {

                    Utils.displayDialog(MiniMobActivity.this, getString(R.string.server_error));

                }

            }

        }
    }
}
