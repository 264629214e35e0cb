/*
 * Screen that shows the user's referral code and lets them copy it or share it as text. The code
 * is read from Remember once in onCreate and placed in tvCode. The copy and share handlers then
 * read tvCode's current text rather than the stored value. With no stored code the view shows an
 * empty string, so copying puts empty text on the clipboard.
 */
package com.calmelor.dailyearncash.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.calmelor.dailyearncash.R;
import com.tumblr.remember.Remember;

public class InviteActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvCode;
    private TextView tvCopyCode;
    private TextView tvShareCode;
    private ClipboardManager myClipboard;
    private ImageView ivCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_invite);

        // The clipboard service is fetched once and shared by both copy listeners.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        tvCode = (TextView) findViewById(R.id.tvCode);
        tvCopyCode = (TextView) findViewById(R.id.tvCopyCode);
        tvShareCode = (TextView) findViewById(R.id.tvShare);
        tvCode.setText(Remember.getString(getString(R.string.referralCode_shared_pref), ""));
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivCopy = (ImageView) findViewById(R.id.ivCopy);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The copy icon and the copy text below do the same thing: put the code on the clipboard
        // and confirm with a short toast.
        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData myClip = ClipData.newPlainText("text", tvCode.getText().toString());
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(InviteActivity.this, getString(R.string.invite_copied), Toast.LENGTH_SHORT).show();
            }
        });

        tvCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData myClip = ClipData.newPlainText("text", tvCode.getText().toString());
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(InviteActivity.this, getString(R.string.invite_copied), Toast.LENGTH_SHORT).show();
            }
        });

        tvShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is share_text1, a space, the code, a space, then share_text2. A code
                // AB12 therefore sits between the two texts as "… AB12 …".
                String shareBody = getString(R.string.share_text1) + " " + tvCode.getText().toString() + " " + getString(R.string.share_text2);

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Install with my invite code and earn!");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser asks the user to pick the target app on each share instead of using
                // a saved default.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });

    }
}
