/*
 * Lists a child's canned messages and lets the user add, edit or delete them. The list is fetched
 * through ApiChildCallback when a Child arrives in the intent, and mApiCallback dispatches
 * responses by request code. Tapping an item or the add icon opens CannedMessageEditActivity, and
 * an OK result triggers a fresh fetch. A long press asks for confirmation in a tagged dialog; the
 * positive button deletes the selected item, and a successful delete also triggers a fresh fetch.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.SimpleMessageAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildCannedMessageActivity extends ToolbarActivity implements OnAdapterItemClickListener, CustomDialogFragmentListener {
    public static final String TAG = ChildCannedMessageActivity.class.getSimpleName();
    /**
     * One request code serves both adding and editing, so any OK result from the editor reloads
     * the list.
     */
    private final int REQUEST_EDIT_CANNED_MESSAGE = 1000;
    private RecyclerView recyclerView;
    private SimpleMessageAdapter messageAdapter;
    private Child mChild;
    private ArrayList<SimpleItem> list = new ArrayList<>();
    /**
     * Set by a tap or long press and read by the delete confirmation, so it always names the most
     * recently touched item.
     */
    private SimpleItem selectItem;
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject success = (JSONObject) response;
            switch (requestCode) {
                // get child canned message list
                case ApiConstant.GET_CHILD_CANNED_MESSAGE_LIST:
                    if (success.has("success") && success.optBoolean("success", false)) {
                        list.clear();
                        // Each entry becomes a SimpleItem of its "_id" and "message", with "" for
                        // a missing field.
                        JSONArray array = success.optJSONArray("cannedMessages");
                        for (int i = 0; i < array.length(); i++) {
                            SimpleItem mItem = new SimpleItem(array.optJSONObject(i).optString("_id", ""),
                                    array.optJSONObject(i).optString("message", ""));
                            list.add(mItem);
                        }
                        messageAdapter.setData(list);
                    }
                    break;
                // delete child canned message
                case ApiConstant.DELETE_CHILD_CANNED_MESSAGE:
                    if (success.has("success") && success.optBoolean("success", false)) {
                        // After a delete the whole list is fetched again rather than the item
                        // being removed locally.
                        ApiChildCallback.getInstance().getChildCannedMessageList(ChildCannedMessageActivity.this, mChild.child._id, mApiCallback);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_canned_message);
        initToolbar(getResources().getString(R.string.title_canned_message), null, R.drawable.new_icon_add);
        recyclerView = findViewById(R.id.recyclerview);
        messageAdapter = new SimpleMessageAdapter(this);
        messageAdapter.setOnAdapterItemClickListener(this);
        recyclerView.setAdapter(messageAdapter);
        // mChild is set only here, when the extra is present; the add button and both reload paths
        // all read mChild.child._id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
            ApiChildCallback.getInstance().getChildCannedMessageList(this, mChild.child._id, mApiCallback);
        }
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Adding sends the Child under Child.TAG, whereas editing in OnItemClick sends the
                // SimpleItem under SimpleItem.TAG.
                b.putParcelable(Child.TAG, mChild);
                startActivityForResult(new Intent().setClass(ChildCannedMessageActivity.this, CannedMessageEditActivity.class).putExtras(b), REQUEST_EDIT_CANNED_MESSAGE);
            }
        });
    }

    @Override
    public void OnItemClick(Parcelable file) {
        selectItem = (SimpleItem) file;
        Bundle b = new Bundle();
        b.putParcelable(SimpleItem.TAG, selectItem);
        startActivityForResult(new Intent().setClass(ChildCannedMessageActivity.this, CannedMessageEditActivity.class).putExtras(b), REQUEST_EDIT_CANNED_MESSAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_CANNED_MESSAGE) {
            ApiChildCallback.getInstance().getChildCannedMessageList(ChildCannedMessageActivity.this, mChild.child._id, mApiCallback);
        }
    }

    @Override
    public void OnItemLongClick(Parcelable file) {
        selectItem = (SimpleItem) file;
        // The dialog tag "delete_child_canned_message" is what onDialogPositiveClick switches on
        // to decide what to do.
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.dialog_delete_child_canned_message_constant),
                getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_cancel)), "delete_child_canned_message", null);
    }

    private void openDialog(BasicDialogData data, String tag, Drawable resDrawable) {
        Bundle b = new Bundle();
        // The dialog data is passed as a Parcelable keyed by the BasicDialogData class's simple
        // name.
        b.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
        dialog.setArguments(b);
        dialog.setCustomDialogFragmentListener(this);
        dialog.showDialog(getSupportFragmentManager(), tag, resDrawable);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch (dialog.getTag()) {
            case "delete_child_canned_message":
                // Deletes by the id of selectItem; the DELETE_CHILD_CANNED_MESSAGE response then
                // triggers the reload.
                ApiChildCallback.getInstance().deleteChildCannedMessage(this, selectItem._id, mApiCallback);
            default:
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // The negative button does nothing for any tag; the dialog just closes.
        switch (dialog.getTag()) {
            case "delete_child_canned_message":
            default:
        }
    }
}
