/*
 * Shows the add-friend menu and routes each of its four buttons through one shared click listener.
 * A button either shares an invite text through the system chooser or opens the contact-import,
 * email-search or QR-scan screen. Only the QR-scan screen is started for a result, and a
 * successful scan also closes this menu with RESULT_OK, passing the success back to whatever
 * started it.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

public class AddFriendActivity extends ToolbarActivity {
    public static final String TAG = AddFriendActivity.class.getSimpleName();

    private Button btnInviteFromApp, btnImportFromPhone, btnAddFromEmail, btnAddFromQrCode;

    /**
     * Request code matched in onActivityResult to tell the QR-scan result apart from any other
     * result delivered here.
     */
    private final int REQUEST_QRCODE_SCAN = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initToolbar(getResources().getString(R.string.title_add_friend));

        btnInviteFromApp = findViewById(R.id.btn_invite_from_app);
        btnInviteFromApp.setOnClickListener(onClickListener);

        btnImportFromPhone = findViewById(R.id.btn_invite_from_phone);
        btnImportFromPhone.setOnClickListener(onClickListener);

        btnAddFromEmail = findViewById(R.id.btn_email_add);
        btnAddFromEmail.setOnClickListener(onClickListener);

        btnAddFromQrCode = findViewById(R.id.btn_qrcode_add);
        btnAddFromQrCode.setOnClickListener(onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled scan, or a result for another request, leaves this
        // menu open, and only an OK scan result is forwarded up and closes it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QRCODE_SCAN) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One empty Intent is filled differently per button: an action and a type for the
            // share case, and an explicit target class for the others.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_invite_from_app:
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    User user = SharedPreferenceUtils.getMyselfUser(AddFriendActivity.this);
                    // The invite text is the string resource with the stored own user's account
                    // substituted into its format placeholder.
                    String message = String.format(getResources().getString(R.string.invite_message_sms), user.getUserAccount());
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    // An empty chooser title is passed, and the chooser offers any app that
                    // handles a plain-text ACTION_SEND.
                    startActivity(Intent.createChooser(intent, ""));
                    break;

                case R.id.btn_invite_from_phone:
                    intent.setClass(AddFriendActivity.this, ImportContactActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_email_add:
                    intent.setClass(AddFriendActivity.this, EmailAddFriendActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_qrcode_add:
                    intent.setClass(AddFriendActivity.this, QRCodeScanActivity.class);
                    // Started for a result so that onActivityResult can close this menu after a
                    // successful scan.
                    startActivityForResult(intent, REQUEST_QRCODE_SCAN);
                    break;
            }
        }
    };
}
