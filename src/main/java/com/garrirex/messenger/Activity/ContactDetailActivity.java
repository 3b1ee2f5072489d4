/*
 * Lists the device contact from the "ImportContact" extra through ContactDetailAdapter and turns a
 * tap on a number or an address into an invitation. Both tap handlers fill the invite text with
 * the signed-in user's account from SharedPreferenceUtils and hand the intent to send, which opens
 * a chooser.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.ContactDetailAdapter;
import com.garrirex.messenger.Module.ImportContact;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

/**
 * One device contact ("ImportContact" extra): its name, numbers and e-mails. Tapping a number
 * sends the invitation by SMS, tapping an e-mail sends it by mail.
 */
public class ContactDetailActivity extends ToolbarActivity implements ContactDetailAdapter.ContactDetailAdapterItemClick {
    public static final String TAG = ContactDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        initToolbar(getResources().getString(R.string.title_import_contact));

        // The caller must supply this extra; getExtras() is used directly.
        ImportContact contact = getIntent().getExtras().getParcelable("ImportContact");
        ContactDetailAdapter adapter = new ContactDetailAdapter(this);
        adapter.setData(contact);
        adapter.setItemClick(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPhoneItemClick(String phoneNumber, int pos) {
        User user = SharedPreferenceUtils.getMyselfUser(this);
        // smsto: opens a messaging app addressed to the number, and sms_body pre-fills the invite
        // string formatted with the user's account.
        send(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber))
                .putExtra("sms_body", String.format(getResources().getString(R.string.invite_message_sms), user.getUserAccount())));
    }

    @Override
    public void onEmailItemClick(String email, int pos) {
        User user = SharedPreferenceUtils.getMyselfUser(this);
        // The subject is formatted with the user's name, while the body reuses the SMS invite text
        // with the account, so both channels carry the same message.
        send(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.invite_message_mail_subject), user.getName()))
                .putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invite_message_sms), user.getUserAccount())));
    }

    // The chooser lists the apps that take the intent, as the other invite buttons do.
    private void send(Intent intent) {
        startActivity(Intent.createChooser(intent, ""));
    }
}
