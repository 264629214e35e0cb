/*
 * Collects and confirms a payout email for a reward redemption, sends the request to a web
 * service, then emails the details to a payment mailbox. The redeem click checks both email fields
 * and the connection before callRequestPayout starts an AsyncRequestPayout. When the response is
 * "1" and carries a payment id, it stores that id, sets RESULT_OK with the withdrawn points,
 * disables the button and starts SendMailTask. SendMailTask runs sendMail off the UI thread, and
 * sendMail sets the shared sucessful flag. SendMailTask's onPostExecute reads that flag to choose
 * between the success dialog and the error dialog.
 */
package com.calmelor.dailyearncash.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSRequestPayout;
import com.calmelor.dailyearncash.webservices.WSUtil;
import com.tumblr.remember.Remember;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class RequestPaymentActivity extends Activity {
	private TextView btnRedeem;
	private TextView tvEmail, tvConfirmEmail, tvHeading, amazonText;
	private EditText edtEmail, edtConfirmEmail;
	private ImageView ivBack;
	/**
	 * Points being redeemed, read from the "redeemPoints" extra; stays 0 when the intent has no
	 * extras.
	 */
	private int redeemPoints = 0;
	private ProgressDialog progressDialog;
	/**
	 * Written by sendMail on the background thread and read in SendMailTask.onPostExecute; reset
	 * on each redeem click so an earlier success cannot carry over.
	 */
	private boolean sucessful = false;
	/**
	 * Filled only after the web service returns a non-empty payment id, and then included in the
	 * mail body.
	 */
	private String paymentId = "";
	/**
	 * Payout kind from the "type" extra; it picks the labels and is sent both to the service and
	 * in the mail.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_payment);
		// Default result, so closing the screen before an accepted payout reports cancellation to
		// the caller; it is replaced with RESULT_OK once the service accepts.
		setResult(RESULT_CANCELED);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtConfirmEmail = (EditText) findViewById(R.id.edtConfirmEmail);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvConfirmEmail = (TextView) findViewById(R.id.tvConfirmEmail);
		tvHeading = (TextView) findViewById(R.id.tvHeading);
		btnRedeem = (TextView) findViewById(R.id.btnRedeem);
		amazonText = (TextView) findViewById(R.id.amazon_text);

		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sucessful = false;
				// Checks run in this order: empty field, invalid format, then mismatch with the
				// confirmation field, compared case-insensitively after trimming. The payout
				// request starts only when all pass and a connection exists.
				if (TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
					Utils.displayDialog(RequestPaymentActivity.this,
							getString(R.string.enter_email_paypal));
				} else if (!Utils.isEmailAddressValid(edtEmail.getText()
						.toString().trim())) {
					Utils.displayDialog(RequestPaymentActivity.this,
							getString(R.string.enter_valid_email));
				} else if (!edtEmail
						.getText()
						.toString()
						.trim()
						.equalsIgnoreCase(
								edtConfirmEmail.getText().toString().trim())) {
					Utils.displayDialog(RequestPaymentActivity.this,
							getString(R.string.mail_not_match));
				} else {
					if (Utils.isConnectedToInternet(RequestPaymentActivity.this))
						callRequestPayout(RequestPaymentActivity.this);
					else
						Utils.displayDialog(RequestPaymentActivity.this,
								getString(R.string.internet_not_connected));
				}
			}
		});

		// Extras are read only when the intent carries any; otherwise redeemPoints stays 0 and
		// type stays "".
		if (getIntent().getExtras() != null) {
			redeemPoints = getIntent().getIntExtra("redeemPoints", 0);
			type = getIntent().getStringExtra("type");
		}

		// Types are compared case-insensitively with string resources, and a type matching none of
		// them leaves the layout's default labels. The Google Play branches reuse the Amazon email
		// labels.
		if (type.equalsIgnoreCase(getString(R.string.type_paypal))) {
			tvHeading.setText(getString(R.string.paypal_details));
			tvEmail.setText(getString(R.string.paypal_email));
			tvConfirmEmail.setText(getString(R.string.conirm_paypal_email));
			amazonText.setText(R.string.paypal_text);

		} else if (type.equalsIgnoreCase(getString(R.string.type_amazon_fr))) {
			amazonText.setText(R.string.amazon_text_fr);
			tvHeading.setText(getString(R.string.amazon_details));
			tvEmail.setText(getString(R.string.amazon_email));
			tvConfirmEmail.setText(getString(R.string.conirm_amazon_email));
		} else if (type.equalsIgnoreCase(getString(R.string.type_amazon_us))) {
			amazonText.setText(R.string.amazon_text_us);
			tvHeading.setText(getString(R.string.amazon_details));
			tvEmail.setText(getString(R.string.amazon_email));
			tvConfirmEmail.setText(getString(R.string.conirm_amazon_email));
		} else if (type.equalsIgnoreCase(getString(R.string.type_google_play_us))) {
			amazonText.setText(R.string.google_play_text_us);
			tvHeading.setText(getString(R.string.google_play_details));
			tvEmail.setText(getString(R.string.amazon_email));
			tvConfirmEmail.setText(getString(R.string.conirm_amazon_email));
		} else if (type.equalsIgnoreCase(getString(R.string.type_google_play_eu))) {
			amazonText.setText(R.string.google_play_text_eu);
			tvHeading.setText(getString(R.string.google_play_details));
			tvEmail.setText(getString(R.string.amazon_email));
			tvConfirmEmail.setText(getString(R.string.conirm_amazon_email));
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows a non-cancelable progress dialog, runs sendMail in the background, then reports
	 * success or a server error according to sucessful.
	 */
	private class SendMailTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RequestPaymentActivity.this,
					android.R.style.Theme_DeviceDefault_Light_Dialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// sendMail catches its own exceptions, so a failed send shows up only as sucessful
				// staying false.
				sendMail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void s) {
			super.onPostExecute(s);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success the OK button finishes the activity, which returns the RESULT_OK set by
			// AsyncRequestPayout.
			if (sucessful) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RequestPaymentActivity.this,
						android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
				builder.setMessage(getString(R.string.redeem_request_successful));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.show();
			} else {
				Utils.displayDialog(RequestPaymentActivity.this,
						getString(R.string.server_error));
			}
		}
	}

	/**
	 * Builds an authenticated SMTP session with STARTTLS on port 587 and sends one message to the
	 * payment mailbox. It sets sucessful only after Transport.send returns without throwing.
	 */
	private void sendMail() {
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", "mail17.lwspanel.com");
		props.put("mail.smtp.port", "587");
		// A system property named by WSUtil.SERVER_SETTING overrides the host, using only the part
		// before the first colon; "host:25" gives host "host" while the port stays 587.
		String server = System.getProperty(WSUtil.SERVER_SETTING);
		if (server != null && !server.isEmpty()) {
			props.put("mail.smtp.host", server.split(":")[0]);
		}

		Session session = Session.getInstance(props,
				new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication("payment@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
					}
				});
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress("payment@mail.example"));
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse("payment@mail.example"));
			message.setSubject("Reward App Redeem request by " + edtEmail.getText().toString().trim());
			// The body holds the payment id, the account email stored in preferences, the entered
			// payout email, the coin count and the type.
			message.setText("Redeem Request" + "\n" + "Redeem Payment Id: "
					+ paymentId + "\n" + "Redeem Account Email: "
					+ Remember.getString(getString(R.string.email_shared_pref), "")
					+ "\n" + "Redeem " + type + " Email: "
					+ edtEmail.getText().toString().trim() + "\n"
					+ "Redeem coins: " + redeemPoints + "\n" + "Redeem Type: "
					+ type);
			Transport.send(message);
			System.out.println("Done");
			sucessful = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept in a field so repeated clicks reuse or replace a single task instead of starting
	 * parallel ones.
	 */
	private AsyncRequestPayout asyncRequestPayout;

	/**
	 * Executes a task that is still pending, or creates a new one when none exists or the last has
	 * finished. While a task is running, clicks do nothing, so a second payout request cannot
	 * start.
	 */
	private void callRequestPayout(Context context) {
		if (asyncRequestPayout != null
				&& asyncRequestPayout.getStatus() == AsyncTask.Status.PENDING) {
			asyncRequestPayout.execute();
		} else {
			if (asyncRequestPayout == null
					|| asyncRequestPayout.getStatus() == AsyncTask.Status.FINISHED) {
				asyncRequestPayout = new AsyncRequestPayout(context);
				asyncRequestPayout.execute();
			}
		}
	}

	private class AsyncRequestPayout extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		private String formattedDate;
		private String email;
		private WSRequestPayout wsRequestPayout;
		private Context context;

		AsyncRequestPayout(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The email and today's date (day, abbreviated month, year) are captured on the UI
			// thread before the background work, which cannot touch the views.
			email = edtEmail.getText().toString().trim();
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
			formattedDate= df.format(c.getTime());
			progressDialog = new ProgressDialog(RequestPaymentActivity.this,
					android.R.style.Theme_DeviceDefault_Light_Dialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			wsRequestPayout = new WSRequestPayout();
			// Sends the user id, device id, stored account email, payout email, points, and points
			// divided by 1000 with integer division (2500 points gives "2"), plus the date and
			// type. It returns the service's response flag.
			return wsRequestPayout.executeService(
					Remember.getString(
							getString(R.string.userId_shared_pref), ""),
					Remember.getString(
							getString(R.string.deviceId_shared_pref), ""),
					Remember.getString(getString(R.string.email_shared_pref), ""),
					email, String.valueOf(redeemPoints),String.valueOf(redeemPoints/1000), formattedDate,type);
		}

		@Override
		protected void onPostExecute(String responseFlag) {
			super.onPostExecute(responseFlag);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success needs a flag equal to "1" in any case and a payment id. On any other flag
			// the service's message is shown if present, else a generic server error; a cancelled
			// task shows nothing.
			if (!isCancelled()) {
				if (!TextUtils.isEmpty(responseFlag)
						&& responseFlag.equalsIgnoreCase("1")) {
					if (wsRequestPayout != null
							&& !TextUtils.isEmpty(wsRequestPayout
									.getPaymentId())) {
						paymentId = wsRequestPayout.getPaymentId();
						// The caller receives the redeemed points under "withdraw".
						Intent intent=new Intent();
						intent.putExtra("withdraw",redeemPoints);
						setResult(RESULT_OK,intent);
						// Disabling the button blocks a second redeem once the payout is recorded,
						// even if the mail step then fails or finds no connection.
						btnRedeem.setEnabled(false);

						// Sending mail
						if (Utils.isConnectedToInternet(RequestPaymentActivity.this))
							new SendMailTask().execute();
						else
							Utils.displayDialog(
									RequestPaymentActivity.this,
									getString(R.string.internet_not_connected));
					} else {
						Utils.displayDialog(RequestPaymentActivity.this,
								getString(R.string.server_error));
					}
				} else {
					if (wsRequestPayout != null
							&& !TextUtils.isEmpty(wsRequestPayout.getMessage())) {
						Utils.displayDialog(RequestPaymentActivity.this,
								wsRequestPayout.getMessage());
					} else {
						Utils.displayDialog(RequestPaymentActivity.this,
								getString(R.string.server_error));
					}
				}
			}
		}
	}
}
