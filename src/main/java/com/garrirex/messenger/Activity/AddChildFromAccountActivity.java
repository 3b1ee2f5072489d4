/*
 * Shows a screen with two buttons that start adding a child from an existing account: one opens
 * AddChildFromFriendActivity and the other opens AddChildQRCodeActivity. Neither launch passes
 * extras or waits for a result, and this screen stays open underneath.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;

public class AddChildFromAccountActivity extends ToolbarActivity implements View.OnClickListener
{
    public static final String TAG = AddChildFromAccountActivity.class.getSimpleName();

    private CustomButton btnScanQRCode;
    private CustomButton btnSelectFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_child_from_account);

        initToolbar(getResources().getString(R.string.title_add_child_from_account), 2);

        initView();
    }

    /**
     * Both buttons share this activity as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initView()
    {
        btnSelectFriend = findViewById(R.id.btn_select_friend);
        btnSelectFriend.setOnClickListener(this);

        btnScanQRCode = findViewById(R.id.btn_scan_qrcode);
        btnScanQRCode.setOnClickListener(this);
    }

    /**
     * Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_select_friend: {

                startActivity(new Intent().setClass(AddChildFromAccountActivity.this, AddChildFromFriendActivity.class));

            }break;
            case R.id.btn_scan_qrcode: {

                startActivity(new Intent().setClass(AddChildFromAccountActivity.this, AddChildQRCodeActivity.class));

            }break;
        }
    }
}
