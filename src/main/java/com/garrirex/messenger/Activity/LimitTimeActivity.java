/*
 * Lists the allowed time frames for a child, as set for an adult, and lets the user add, edit or
 * delete them. The child and the adult come from intent extras, and their IDs drive every list
 * request. Each list reply rebuilds mList and hands it to LimitTimeAdapter. Adding or editing
 * opens NewTimeFrameActivity, and RESULT_OK reloads the whole list. Deleting takes two steps: the
 * tapped row is kept in locationPermission and a confirmation dialog opens, then its positive
 * click sends the delete, whose success triggers another reload.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.LimitTimeAdapter;
import com.garrirex.messenger.Api.ApiTimePermission;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.LocationPermission;
import com.garrirex.messenger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitTimeActivity extends ToolbarActivity implements View.OnClickListener, CustomDialogFragmentListener {
    public static final String TAG = LimitTimeActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private LimitTimeAdapter mAdapter;

    /**
     * One request code for both adding and editing, since both end in the same reload.
     */
    private final int REQUEST_ADD_TIME_FRAME = 1000;

    /**
     * Reused buffer that is cleared and refilled on every list reply before it goes to the
     * adapter.
     */
    private ArrayList<LocationPermission> mList = new ArrayList<>();

    /**
     * The default instances stay in use when the extras lack Child.TAG or Adult.TAG; otherwise the
     * parcelables replace them.
     */
    private Child mChild = new Child();
    private Adult mAdult = new Adult();

    /**
     * Row picked by the last tap on a list item. It is kept as a field because the delete
     * confirmation arrives later, through onDialogPositiveClick, which reads its id.
     */
    private LocationPermission locationPermission = new LocationPermission();

    /*
     * Activity flow
     * 1. Initialize data.
     * 2. Initialize UI component and its onClickListener and setRecyclerView;
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_time);
        initToolbar(getResources().getString(R.string.title_allow_time_frame), null, R.drawable.icon_add_large);

        // With no extras at all, both default instances stay in use.
        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey(Child.TAG)) {
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }

            if(getIntent().getExtras().containsKey(Adult.TAG)) {
                mAdult = getIntent().getExtras().getParcelable(Adult.TAG);
            }
        }

        initView();

        ApiTimePermission.getInstance().getPermissionList(this, mChild.child._id, mAdult._id, mApiCallback);
    }

    private void initView() {
        // The toolbar's right image acts as the add button; it passes both child and adult so the
        // new frame is created for that pair.
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(Child.TAG, mChild);
                bundle.putParcelable(Adult.TAG, mAdult);
                startActivityForResult(new Intent().setClass(LimitTimeActivity.this, NewTimeFrameActivity.class).putExtras(bundle), REQUEST_ADD_TIME_FRAME);
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new LimitTimeAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // The adapter forwards taps on a row and on its delete icon to onClick, which reads the
        // row's LocationPermission from the view's tag.
        mAdapter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        // Only the delete icon is told apart by ID; any other view the adapter forwards counts as
        // a tap on the row itself.
        switch (v.getId()) {
            case R.id.img_delete:
                locationPermission = (LocationPermission) v.getTag();

                // The tag given here comes back through getTag() and picks the branch in
                // onDialogPositiveClick.
                openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.dialog_delete_location_permission_content),
                        getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_cancel)), "delete_user_location_permission", null);
                break;
            default:
                // The edit path passes only the LocationPermission, without the child or the
                // adult.
                locationPermission = (LocationPermission) v.getTag();
                bundle.putParcelable(LocationPermission.TAG, locationPermission);
                startActivityForResult(new Intent().setClass(this, NewTimeFrameActivity.class).putExtras(bundle), REQUEST_ADD_TIME_FRAME);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the list as it is; only RESULT_OK reloads it from the server.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_TIME_FRAME:
                    ApiTimePermission.getInstance().getPermissionList(this, mChild.child._id, mAdult._id, mApiCallback);
                    break;
            }
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            // A reply without a true success flag leaves the list unchanged, as does any failure,
            // since onFailure is empty.
            if(jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                switch (requestCode) {
                    // permission list loaded
                    case ApiConstant.GET_TIME_PERMISSION_LIST:
                        mList.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("permissions");

                        // Example: a "permissions" array of 3 objects leaves mList with 3 entries,
                        // replacing whatever it held before.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            LocationPermission data = new LocationPermission(jsonArray.optJSONObject(k));
                            mList.add(data);
                        }

                        mAdapter.setData(mList);
                        break;
                    // permission changed, reload the list
                    case ApiConstant.POST_DELETE_TIME_PERMISSION:
                        ApiTimePermission.getInstance().getPermissionList(LimitTimeActivity.this, mChild.child._id, mAdult._id, mApiCallback);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();

        switch (tag) {
            case "delete_user_location_permission":
                // The count comes from the adapter, not from mList. With exactly one frame left, a
                // warning opens instead of a delete request, so the last frame can't be removed
                // here. The warning's tag has no case in this switch, so its OK just closes it.
                if(mAdapter.getItemCount() == 1) {
                    openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.dialog_delete_role_deny_content),
                            getResources().getString(R.string.dialog_ok), null), "delete_user_location_permission_deny", null);
                } else {
                    // Uses the id of the row kept since the delete icon was tapped; on success the
                    // callback reloads the list.
                    ApiTimePermission.getInstance().postDeleteTimePermission(this, locationPermission.id, mApiCallback);
                }
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {

    }


    /**
     * The dialog reads its text from the argument stored under BasicDialogData's simple name, and
     * this activity receives its button clicks.
     */
    private void openDialog(BasicDialogData dialogData, String tag, @Nullable Drawable drawable) {
        Bundle args = new Bundle();
        args.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(args);
        customBasicDialogFragment.setCustomDialogFragmentListener(this);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, drawable);
    }
}
