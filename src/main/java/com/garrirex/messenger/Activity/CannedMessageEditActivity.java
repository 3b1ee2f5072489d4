/*
 * Creates or edits one canned message. The intent may carry a SimpleItem to edit and a Child
 * owner. The toolbar's right-hand text saves: an item with no _id is posted as a new message for
 * the child, otherwise it is updated by its own id. Both requests share one callback, which sets
 * RESULT_OK and finishes on a success response so the caller can refresh.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import org.json.JSONObject;

public class CannedMessageEditActivity extends ToolbarActivity {
    public static final String TAG = CannedMessageEditActivity.class.getSimpleName();

    private EditText etMessage;

    /**
     * Starts as a fresh SimpleItem so simpleItem is non-null when no item extra is passed.
     */
    private SimpleItem simpleItem = new SimpleItem();
    private Child mChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canned_message_edit);
        initToolbar(getResources().getString(R.string.title_edit_canned_message), null,
                getResources().getString(R.string.profile_save));

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(SimpleItem.TAG))
                simpleItem = getIntent().getExtras().getParcelable(SimpleItem.TAG);
            if (getIntent().getExtras().containsKey(Child.TAG))
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initView();
    }

    private void initView() {
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed text is sent; blank input is ignored with no message to the user.
                String newCannedMessage = etMessage.getText().toString().trim();
                if (TextUtils.isEmpty(newCannedMessage))
                    return;

                // An empty _id selects create, which needs mChild from the Child extra; a set _id
                // selects update and does not use mChild.
                if (TextUtils.isEmpty(simpleItem._id)) {
                    ApiChildCallback.getInstance().postChildNewCannedMessage(CannedMessageEditActivity.this,
                            mChild.child._id, newCannedMessage, mApiCallback);
                } else {
                    ApiChildCallback.getInstance().putUpdateChildCannedMessage(CannedMessageEditActivity.this,
                            simpleItem._id, newCannedMessage, mApiCallback);
                }
            }
        });

        etMessage = findViewById(R.id.et_message);
        // Pre-fills the field with the edited item's text.
        etMessage.setText(simpleItem.message);
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int command, Object response) {
            JSONObject json = (JSONObject) response;
            // POST_CHILD_NEW_CANNED_MESSAGE and PUT_UPDATE_CHILD_CANNED_MESSAGE are the canned
            // message create/update requests
            if (command == ApiConstant.POST_CHILD_NEW_CANNED_MESSAGE ||
                    command == ApiConstant.PUT_UPDATE_CHILD_CANNED_MESSAGE) {
                // "success" must be present and true; otherwise, or when onFailure fires, the
                // screen stays open with the text kept.
                if (json.has("success") && json.optBoolean("success", false)) {
                    setResult(RESULT_OK);

                    finish();
                }
            }
        }

        @Override
        public void onFailure(int command, Object response, Context context) {

        }
    };
}
