/*
 * Shows who holds a role for one child, the master, the managers and the caregivers, split across
 * a manager tab and a caregiver tab. Each onResume starts a chained load: it asks for "master",
 * and each role's response requests the next one, master then manager then caregiver. Only the
 * caregiver response redraws the list. Switching tabs rebuilds llList from the cached master,
 * managerList and caregiverList. Long-pressing a row may open a delete confirmation; confirming
 * posts a delete for the role of the current tab, and a successful delete restarts the chain from
 * "master".
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnLayoutListClick;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.ItemRoleList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingRoleActivity extends ToolbarActivity implements View.OnClickListener, OnLayoutListClick, CustomDialogFragmentListener {
    public static final String TAG = SettingRoleActivity.class.getSimpleName();
    public static final int REQUEST_INVITE = 1000;

    private TextView tvManager;
    private TextView tvCaregiver;
    private TextView tvConstant;
    private TextView tvForgetAccessCode;
    private Button btnInvite;
    private LinearLayout llList;

    private Child mChild;
    /**
     * TYPE_ROLE_MANAGER is the manager tab and TYPE_ROLE_CAREGIVER the caregiver tab.
     * TYPE_ROLE_SUPER_MANAGER is used only as the item type of the master row.
     */
    private int viewType = Constant.TYPE_ROLE_MANAGER;
    /**
     * These lists are refilled only by the role list response handler and read only by
     * setViewType.
     */
    private ArrayList<Adult> managerList = new ArrayList<>();
    private ArrayList<Adult> caregiverList = new ArrayList<>();
    /**
     * Holds the row that was last long-pressed, so that the delete confirmed later in a dialog
     * knows which adult to remove.
     */
    private Adult mAdult;
    /**
     * Holds a single adult and is drawn as the first row of the manager tab. It stays null until a
     * master response arrives.
     */
    private Adult master;

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int type, Object json) {
            JSONObject root = (JSONObject) json;
            // Responses without "success": true are ignored. onFailure is empty, so a failed step
            // stops the chain and the list keeps whatever it last showed.
            if (root != null && root.has("success") && root.optBoolean("success")) {
                switch (type) {
                    // role list response: master, then manager, then caregiver
                    case ApiConstant.GET_CHILD_ROLE_LIST:
                    {
                        JSONArray masterList = new JSONArray();
                        if (root.has("master")){
                            masterList = root.optJSONArray("master");
                            // Each iteration overwrites master, so if the array holds several
                            // entries, only the last one is kept. An empty array leaves the master
                            // from the previous load in place.
                            for (int i = 0; i < masterList.length(); i++) {
                                master = new Adult(masterList.optJSONObject(i));
                            }

                            // The manager request is sent only after a master response arrives,
                            // which keeps the three requests in sequence.
                            ApiChildCallback.getInstance().getChildRoleList(SettingRoleActivity.this, mChild.child._id, "manager", mApiCallback);
                        }
                        if (root.has("manager")){
                            // Clearing the list before refilling keeps a reload from duplicating
                            // rows.
                            managerList.clear();
                            JSONArray array = root.optJSONArray("manager");
                            for (int i = 0; i < array.length(); i++) {
                                managerList.add(new Adult(array.optJSONObject(i)));
                            }

                            ApiChildCallback.getInstance().getChildRoleList(SettingRoleActivity.this, mChild.child._id, "caregiver", mApiCallback);
                        }
                        if (root.has("caregiver")){
                            caregiverList.clear();
                            JSONArray array = root.optJSONArray("caregiver");
                            for (int i = 0; i < array.length(); i++) {
                                caregiverList.add(new Adult(array.optJSONObject(i)));
                            }

                            // The list is redrawn only here, once caregivers have arrived, so both
                            // tabs are built from a full load. Passing the current viewType keeps
                            // the user on the same tab.
                            setViewType(viewType);
                        }
                    }
                    break;

                    // role changed: reload the list
                    case ApiConstant.POST_DELETE_CHILD_ROLE:
                        // After a delete, the whole chain reloads from "master" so the lists
                        // reflect the change.
                        ApiChildCallback.getInstance().getChildRoleList(SettingRoleActivity.this, mChild.child._id, "master", mApiCallback);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int type, Object errorResponse, Context context) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_role);

        initToolbar(getResources().getString(R.string.title_role));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)){
            mChild = getIntent().getExtras().getParcelable(Child.TAG);

            // An "action" extra equal to "becaregiver" opens the screen on the caregiver tab; any
            // other value keeps the manager tab.
            if ("becaregiver".equals(getIntent().getExtras().getString("action")))
                viewType = Constant.TYPE_ROLE_CAREGIVER;
        }else
            mChild = new Child();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the invite or detail screens reloads the
        // roles.
        ApiChildCallback.getInstance().getChildRoleList(SettingRoleActivity.this, mChild.child._id, "master", mApiCallback);
    }

    private void initView(){
        tvManager = findViewById(R.id.tv_manager);
        tvManager.setOnClickListener(this);
        tvCaregiver = findViewById(R.id.tv_caregivers);
        tvCaregiver.setOnClickListener(this);
        tvConstant = findViewById(R.id.tv_constant);
        tvForgetAccessCode = findViewById(R.id.tv_forget_access_code);
        tvForgetAccessCode.setOnClickListener(this);
        btnInvite = findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        llList = findViewById(R.id.ll_list);
    }

    /**
     * Always empties llList and then refills it. The manager tab shows the master first, marked
     * TYPE_ROLE_SUPER_MANAGER, followed by the managers. The caregiver tab shows only caregivers.
     * Any other type just leaves the list empty.
     */
    private void setViewType(int type){
        this.viewType = type;
        llList.removeAllViews();
        if (type == Constant.TYPE_ROLE_MANAGER){
            tvManager.setBackgroundResource(R.drawable.rec_corner_left_green);
            tvManager.setTextColor(getResources().getColor(android.R.color.white));
            tvCaregiver.setBackgroundResource(R.drawable.rec_border_right_green);
            tvCaregiver.setTextColor(getResources().getColor(R.color.green_time_restriction_text));
            tvConstant.setText(getResources().getString(R.string.role_manager_constant));
            btnInvite.setText(getResources().getString(R.string.button_invite_manager));

            // A null master is skipped inside addAdultToList, so before any master response the
            // manager tab lists only managers.
            addAdultToList(master, Constant.TYPE_ROLE_SUPER_MANAGER);
            for (Adult adult: managerList){
                addAdultToList(adult, Constant.TYPE_ROLE_MANAGER);
            }
        }else if (type == Constant.TYPE_ROLE_CAREGIVER){
            tvManager.setBackgroundResource(R.drawable.rec_border_left_green);
            tvManager.setTextColor(getResources().getColor(R.color.green_time_restriction_text));
            tvCaregiver.setBackgroundResource(R.drawable.rec_corner_right_green);
            tvCaregiver.setTextColor(getResources().getColor(android.R.color.white));
            tvConstant.setText(getResources().getString(R.string.role_caregiver_constant));
            btnInvite.setText(getResources().getString(R.string.button_invite_caregivers));

            for (Adult adult: caregiverList){
                addAdultToList(adult, Constant.TYPE_ROLE_CAREGIVER);
            }
        }
    }

    /**
     * Each row gets this activity as its long-click listener, and it is also handed to setAdult
     * together with the row type.
     */
    private void addAdultToList(Adult adult, int viewType){
        if (adult == null)
            return;

        ItemRoleList item = new ItemRoleList(this);
        item.setOnLayoutListLongClickListener(SettingRoleActivity.this);
        item.setAdult(adult, viewType, this);
        llList.addView(item);
    }

    @Override
    public void onClick(View view) {
        // A single bundle is shared by whichever branch runs.
        Bundle bundle = new Bundle();
        switch (view.getId()){
            case R.id.tv_manager:
                setViewType(Constant.TYPE_ROLE_MANAGER);
                break;

            case R.id.tv_caregivers:
                setViewType(Constant.TYPE_ROLE_CAREGIVER);
                break;

            case R.id.tv_forget_access_code:
                // Only a child relation equal to 20 opens AccessCodeActivity. Any other value
                // shows the not_admin dialog instead.
                if (mChild.relation == 20) {
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(SettingRoleActivity.this, AccessCodeActivity.class).putExtras(bundle));
                }else
                    openDialog(new BasicDialogData("", getResources().getString(R.string.you_are_not_admin), getResources().getString(R.string.dialog_ok), ""),
                        "not_admin", getResources().getDrawable(R.drawable.new_icon_info_green));
                break;

            case R.id.btn_invite:
                // The two branches differ only in the "type" value. Both start InviteRoleActivity
                // for a result with REQUEST_INVITE.
                switch (viewType){
                    case Constant.TYPE_ROLE_MANAGER:
                        bundle.putInt("type", Constant.TYPE_ROLE_MANAGER);
                        bundle.putParcelable(Child.TAG, mChild);
                        startActivityForResult(new Intent().setClass(SettingRoleActivity.this, InviteRoleActivity.class).putExtras(bundle), REQUEST_INVITE);
                        break;

                    case Constant.TYPE_ROLE_CAREGIVER:
                        bundle.putInt("type", Constant.TYPE_ROLE_CAREGIVER);
                        bundle.putParcelable(Child.TAG, mChild);
                        startActivityForResult(new Intent().setClass(SettingRoleActivity.this, InviteRoleActivity.class).putExtras(bundle), REQUEST_INVITE);
                        break;
                }
                break;
        }
    }

    @Override
    public void OnLayoutClickListener(Parcelable object) {
        // Tapping the row of the signed-in user, matched by email, does nothing. Any other row
        // opens the detail screen with the current tab as "type".
        if (object instanceof  Adult){
            if (((Adult) object).email.equals(SharedPreferenceUtils.getUserEmail(SettingRoleActivity.this)))
                return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(Adult.TAG, object);
        bundle.putParcelable(Child.TAG, mChild);
        bundle.putInt("type", viewType);
        startActivity(new Intent().setClass(this, RoleUserDetailActivity.class).putExtras(bundle));
    }

    @Override
    public void OnLayoutItemLongClickListener(Parcelable object) {
        // The long-pressed object is treated as an Adult and stored for use when the dialog is
        // confirmed.
        mAdult = (Adult) object;

        String user_id = SharedPreferenceUtils.getUserID(SettingRoleActivity.this);

        // The checks run in order. With relation 20 and a row that is not the user's own, the
        // dialog opens at once, even for the master row. Otherwise the master row gives a toast,
        // then the user's own row gives a toast, and every other row opens the same dialog. For
        // example, a user whose relation is 20 and who long-presses their own master row gets the
        // cannot-delete-admin toast.
        if (mChild.relation == 20 && !user_id.equals(mAdult._id))
            openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning),
                    viewType == Constant.TYPE_ROLE_MANAGER ? getResources().getString(R.string.dialog_delete_parent_content) : getResources().getString(R.string.dialog_delete_caregiver_content),
                    getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_no)),
                    "delete_role", getResources().getDrawable(R.drawable.new_icon_info_green));
        else if (master != null && mAdult._id.equals(master._id)){
            Toast.makeText(SettingRoleActivity.this, R.string.you_can_not_delete_admin, Toast.LENGTH_SHORT).show();
        } else if (user_id.equals(mAdult._id)){
            Toast.makeText(SettingRoleActivity.this, getResources().getString(R.string.you_can_not_delete_yourself), Toast.LENGTH_SHORT).show();
        } else {
            openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning),
                     viewType == Constant.TYPE_ROLE_MANAGER ? getResources().getString(R.string.dialog_delete_parent_content) : getResources().getString(R.string.dialog_delete_caregiver_content),
                     getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_no)),
                    "delete_role", getResources().getDrawable(R.drawable.new_icon_info_green));
        }
    }

    /**
     * The name becomes the dialog's tag, and onDialogPositiveClick uses it to tell "delete_role"
     * apart from "not_admin".
     */
    private void openDialog(BasicDialogData dialogData, String name, Drawable background){
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);

        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(SettingRoleActivity.this);
        dialogFragment.showDialog(getSupportFragmentManager(), name, background);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Only "delete_role" has an action. Confirming "not_admin" just closes the dialog.
        switch (dialog.getTag()){
            case "delete_role":
                // The role sent is chosen from viewType at the moment of confirmation, so it is
                // "manager" on the TYPE_ROLE_MANAGER tab and "caregiver" on the TYPE_ROLE_CAREGIVER
                // tab.
                switch (viewType){
                    case Constant.TYPE_ROLE_MANAGER:
                        // Guards against confirming before any row has been long-pressed.
                        if (mAdult != null)
                            ApiChildCallback.getInstance().postDeleteChildRole(SettingRoleActivity.this, mAdult._id, mChild.child._id, "manager", mApiCallback);
                        break;

                    case Constant.TYPE_ROLE_CAREGIVER:
                        if (mAdult != null)
                            ApiChildCallback.getInstance().postDeleteChildRole(SettingRoleActivity.this, mAdult._id, mChild.child._id, "caregiver", mApiCallback);
                        break;
                }
                break;
        }
    }

    /**
     * Cancelling leaves mAdult set until the next long press replaces it.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
