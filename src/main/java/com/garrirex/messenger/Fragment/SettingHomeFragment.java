/*
 * Shows the settings screen for one child at a time, taken from a list of children, and lets the
 * user page between them, open per-child setting screens, bind, replace, remove or locate a watch,
 * and delete the child account or give up a role. In onActivityCreated it registers a
 * watch-settings callback and copies mChild from the host activity. In onResume it loads either
 * the signed-in user's profile or the child list, and initSettingView then finds mChild in mList
 * and redraws through setSettingView. setSettingView subscribes the watch-settings listener for
 * that child, and watch reports then reshape the rows in setWatchLayout. Dialog confirmations come
 * back through customDialogFragmentListener by tag, start API calls, and those responses arrive in
 * mApiCallback, which updates mList, position and mChild.
 */
package com.garrirex.messenger.Fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.Activity.BindWatchActivity;
import com.garrirex.messenger.Activity.BlueToothMusicActivity;
import com.garrirex.messenger.Activity.ChildCannedMessageActivity;
import com.garrirex.messenger.Activity.ChildSmsRestrictionActivity;
import com.garrirex.messenger.Activity.ChildWatchPhoneBookHomeActivity;
import com.garrirex.messenger.Activity.ConversationMonitorActivity;
import com.garrirex.messenger.Activity.EventListActivity;
import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.ProfileInfoActivity;
import com.garrirex.messenger.Activity.SettingChildFriendActivity;
import com.garrirex.messenger.Activity.SettingHomeActivity;
import com.garrirex.messenger.Activity.SettingRoleActivity;
import com.garrirex.messenger.Activity.TimeRestrictionActivity;
import com.garrirex.messenger.Activity.WatchSettingActivity;
import com.garrirex.messenger.Activity.WatchStorageActivity;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Manager.BlueToothManager;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Manager.WatchSettingComponent;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.FindDeviceHelper;
import com.garrirex.messenger.Utils.FindDeviceParam;
import com.garrirex.messenger.Utils.FragmentKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;
import com.garrirex.messenger.View.TextInfoArrow;
import com.garrirex.messenger.View.ToolbarViewComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment's own onDialogPositiveClick and onDialogNegativeClick do nothing. Dialogs opened
 * with the five-argument openDialog pass customDialogFragmentListener, so their clicks are handled
 * there.
 */
public class SettingHomeFragment extends Fragment implements CustomDialogFragmentListener {

    public static final String TAG = SettingHomeFragment.class.getSimpleName();

    /**
     * Holds the user passed most recently to getUserDeviceList or getUserDeviceProdtNames, and
     * startFindDevice hands it to FindDeviceParam.
     */
    private User mTargetUser;
    /**
     * A new instance is created in every onResume and destroyed in onStop. Permission and activity
     * results are forwarded to it.
     */
    private BlueToothManager blueToothManager;

    /**
     * Index of mChild inside mList. setArrow reads it to show the paging arrows, and the delete
     * handler uses it to remove the deleted child from mList.
     */
    private int position = 0;

    /**
     * The child whose settings are on screen. It is first copied from the host activity, then
     * replaced by the mList entry with the same _id whenever the list is reloaded.
     */
    private Child mChild;
    /**
     * Children the user can page through. It is filled from the GET_CHILD_LIST response or from
     * SharedPreferences, depending on the host activity.
     */
    private ArrayList<Child> mList = new ArrayList<>();
    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();
    /**
     * Reports watch settings for the child subscribed in setSettingView to
     * watchSettingUpdateCallback.
     */
    private WatchSettingComponent watchSettingComponent = new WatchSettingComponent();

    /**
     * Device ids and product names of mTargetUser, passed to the find-device flow. Each getter
     * clears the list, then replaces the field with the list from its async callback. Until that
     * callback arrives, the field holds an empty list.
     */
    private ArrayList<String> targetDeviceList = new ArrayList<>();
    private ArrayList<String> targetDeviceProdtNames = new ArrayList<String>();

    /**
     * A single handler for every request this fragment sends with it, told apart by apiType.
     * onFailure is empty, so a failed request leaves the screen as it was.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {

        @Override
        public void onSuccess(int apiType, Object response) {
            // Every response is cast to JSONObject. A null response is tolerated where the cases
            // check jsonObject != null.
            JSONObject jsonObject = (JSONObject) response;
            switch (apiType) {
                // apiType GET_CHILD_LIST is the child-list response. mList is rebuilt only when
                // success is true, but the view and device lists are refreshed either way.
                case ApiConstant.GET_CHILD_LIST:
                    if (jsonObject != null && jsonObject.has("success")) {
                        // optBoolean with default false treats a missing or non-boolean "success"
                        // as failure.
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            JSONArray mJsonArray;
                            mJsonArray = jsonObject.optJSONArray("children");
                            // Cleared before refilling, so mList holds only the children from this
                            // response.
                            mList.clear();

                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject childObject = mJsonArray.optJSONObject(i);
                                Child child = new Child(childObject);
                                mList.add(child);
                            }
                        }
                    }
                    // Runs on failure too. It then matches mChild against the previous contents of
                    // mList.
                    initSettingView();

                    if (mChild != null) {
                        // The device lists are reloaded for the child now shown, so a later Find
                        // Watch uses that child's devices.
                        getUserDeviceProdtNames(mChild.child);
                        getUserDeviceList(mChild.child);
                    }

                    break;

                // apiType GET_USER_PROFILE is the own-profile request sent from onResume. The fresh
                // user replaces mChild.child before the view is redrawn.
                case ApiConstant.GET_USER_PROFILE:
                    if (getView() != null && mChild != null) {
                        // The whole User inside mChild is replaced. The relation and other Child
                        // fields stay as they were.
                        mChild.child = new User(jsonObject.optJSONObject("user"));
                        setSettingView(getView(), mChild);
                    }
                    break;

                // apiTypes POST_DELETE_CHILD_ACCOUNT and POST_REMOVE_USER_ROLE answer the
                // delete-account and remove-role requests started from the dialogs below.
                case ApiConstant.POST_DELETE_CHILD_ACCOUNT:
                case ApiConstant.POST_REMOVE_USER_ROLE:
                    if (jsonObject != null && jsonObject.has("success")) {
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        // CleanSharedPref must run while mChild still points at the removed child,
                        // because it deletes stored entries by mChild's _id. Running it after
                        // mChild is reassigned would delete the wrong child.
                        if (isSuccess) {
                            //1. 현재 리스트에서 그 child의 정보를 삭제한다.
                            //2. 마지막 하나였으면 friend tab으로 이동하고,
                            // 그렇지 않으면, 그냥 View만 업뎃한다.

                            CleanSharedPref();

                            // A size of one means the removed child was the only one.
                            // FennecHomeActivity then switches to its friend tab and
                            // SettingHomeActivity closes, with no redraw.
                            if (mList.size() == 1){
                                //1개 남았다. 이동해
                                if(getActivity() instanceof FennecHomeActivity) {
                                    ((FennecHomeActivity)getActivity()).handleNavigationSelected("bottom_friend");
                                }
                                else if (getActivity() instanceof SettingHomeActivity){

                                    // Closing the host activity also removes this fragment, so no
                                    // other view update is needed.
                                    getActivity().finish();
                                }

                            }
                            else {

                                // The next child is read before removal because getNextChild
                                // indexes from the current position. Example with three children
                                // at position 1: the next child is index 2, and after index 1 is
                                // removed it moves to index 1. At position 2 it wraps to index 0.
                                mChild = getNextChild();

                                mList.remove(position); //현재 리스트에서 지운다.
                                // After removal the indices have shifted, so the new position is
                                // found by matching _id rather than computed.
                                for(int i = 0; i < mList.size(); i++){
                                    if (mList.get(i).child._id.equals(mChild.child._id))
                                    {
                                        position = i;
                                        break;
                                    }
                                }
                                // 가져 왔으면, 업뎃해줌.
                                if (getView() != null){
                                    // Redraws for the chosen next child and moves its
                                    // watch-settings subscription to it.
                                    setSettingView(getView(), mChild);
                                }
                            }
                        }
                    }
                    break;

                // apiType DELETE_WATCH_BINDING is the watch unbinding response sent by the
                // "remove_child_watch" dialog. The view and both device lists are refreshed so the
                // removed watch disappears.
                case ApiConstant.DELETE_WATCH_BINDING:

                    if (jsonObject != null && jsonObject.has("success")) {
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {

                            if (getView() != null){
                                // setSettingView resets the watch rows to the no-device layout.
                                // They come back only if the component reports device ids again.
                                setSettingView(getView(), mChild);
                            }

                            if (mChild != null)
                            {
                                // Reloads the device lists so Find Watch no longer includes the
                                // unbound watch.
                                getUserDeviceList(mChild.child);
                                getUserDeviceProdtNames(mChild.child);
                            }
                        }
                    }

                    break;

            }
        }

        @Override
        public void onFailure(int apiType, Object response, Context context) {
        }
    };


    /**
     * Handed to BlueToothManager in onResume for FennecBasicActivity hosts. Each clicked item is
     * cast to BluetoothDevice and opens BlueToothMusicActivity with it under the
     * "bluetooth_device" key.
     */
    private final OnAdapterItemClickListener onAdapterItemClickListener = new OnAdapterItemClickListener() {
        @Override
        public void OnItemClick(Parcelable item) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) item;

            Bundle bundle = new Bundle();
            bundle.putParcelable("bluetooth_device", bluetoothDevice);
            startActivity(new Intent().setClass(getActivity(), BlueToothMusicActivity.class).putExtras(bundle));
        }

        @Override
        public void OnItemLongClick(Parcelable item) {
        }
    };


    /**
     * When onActivityResult sees this request code and a child is selected, it reloads the child
     * list through mApiCallback.
     */
    public static final int REQUEST_BIND_WATCH = 1000;
    /**
     * Dispatches a confirmed dialog by the tag given to openDialog. A tag not listed here, and
     * every negative click, does nothing.
     */
    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {

            switch (dialog.getTag()) {

                case "remove_child_watch":

                    // Only the first watch id from the component is unbound. No request is sent
                    // while the component reports no ids.
                    if (watchSettingComponent.getWatchDeviceIds().size() != 0) {

                        ApiChildCallback.getInstance().deleteChildBindingWatch(getActivity(),
                                watchSettingComponent.getWatchDeviceIds().get(0),
                                mChild.child._id, mApiCallback);
                    }
                    break;

                case "dialog_find_watch":
                    break;

                case "dialog_locate_privacy":
                    // The agreement is stored under "from_settings_tab", so later Find Watch taps
                    // skip the privacy dialog and start the search at once.
                    SharedPreferenceUtils.setLocatePrivacyAgreed(getActivity(), "from_settings_tab", true);
                    startFindDevice();
                    break;

                case "delete_child_account":
                    // The result comes back to mApiCallback as POST_DELETE_CHILD_ACCOUNT.
                    ApiChildCallback.getInstance().postDeleteChildAccount(getActivity(), mChild.child._id, mApiCallback);
                    break;

                case "replace_child_watch":

                    if (watchSettingComponent.getWatchDeviceIds().size() != 0) {
                        // Replacing uses its own callback instead of mApiCallback, so the
                        // DELETE_WATCH_BINDING redraw does not run. A successful unbind leads
                        // straight to binding a new watch.
                        ApiChildCallback.getInstance().deleteChildBindingWatch(getActivity(),
                                watchSettingComponent.getWatchDeviceIds().get(0), mChild.child._id, new ApiCallBacks() {

                                    @Override
                                    public void onSuccess(int apiType, Object response) {

                                        JSONObject jsonObject = (JSONObject) response;
                                        boolean isSuccess = false;
                                        if (jsonObject != null) {
                                            if (jsonObject.has("success")) {
                                                isSuccess = jsonObject.optBoolean("success", false);
                                            }
                                        }
                                        // isAdded keeps startActivity from being called on a
                                        // fragment that has left its activity while the request
                                        // was in flight, which Fragment rejects with an
                                        // IllegalStateException.
                                        if (isSuccess && isAdded()) {


                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable(Child.TAG, mChild);
                                            startActivity(new Intent().setClass(getActivity(), BindWatchActivity.class)
                                                    .putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int apiType, Object response, Context context) {

                                    }

                                });
                    }
                    break;

                case "remove_user_permission":
                    // Removes the "manager" role for the shown child. The response is handled like
                    // an account deletion under POST_REMOVE_USER_ROLE.
                    ApiChildCallback.getInstance().postRemoveUserRole(getActivity(), "manager", mChild.child._id, mApiCallback);
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
        }
    };


    /**
     * Registered in onActivityCreated and unregistered in onDetach.
     */
    private WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getSmsRestrictions(boolean isActive) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTimes) {

        }

        @Override
        public void getVideoCall(boolean isActive) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isActive) {

        }

        @Override
        public void getOtherTurnOff3G(boolean isActive) {

        }

        // Only the device-id, product-name and battery callbacks affect this screen; the other
        // settings callbacks are ignored here.
        @Override
        public void getWatchDeviceIds(ArrayList<String> deviceIds) {

            if (isAdded()) {
                // Device ids are reported, so the rows switch to the has-watch layout with no
                // product names.
                setWatchLayout(true);
            }
        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> deviceProductNames) {

            if (isAdded()) {
                // Non-null product names change only relation -1, where they hide the storage row
                // that a device-id report alone would show.
                setWatchLayout(true, deviceProductNames);
            }
        }

        @Override
        public void getBanHolidayActive(boolean isActive) {

        }

        @Override
        public void getBanSchoolActive(boolean isActive) {

        }

        @Override
        public void getBanOtherActive(boolean isActive) {

        }

        @Override
        public void getWatchStorage(long storageTotal, long storageSystem, long storageUse, long storageFree) {

        }

        @Override
        public void getLocation(double latitude, double longitude) {

        }

        @Override
        public void getSleepMode(boolean isActive) {

        }

        @Override
        public void getIncomingCallRestriction(boolean isActive) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean isActive) {

        }

        @Override
        public void getForwardAllSMS(boolean isActive) {

        }

        @Override
        public void getDisturb(boolean isActive) {

        }

        @Override
        public void getUse3G(boolean isActive) {

        }

        @Override
        public void getWatchPower(long batteryLevel) {
            // The level is shown unformatted with a percent sign, for example 85 becomes "85%".
            // isAdded avoids touching views after the fragment is removed.
            if (isAdded()) tvBattery.setText(Long.toString(batteryLevel) + "%");
        }

        @Override
        public void getUpdateLocation(boolean isActive) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean isActive) {

        }

        @Override
        public void getNewFriendApproval(boolean isActive) {

        }

        @Override
        public void getVoiceRoaming(boolean isActive) {

        }

        @Override
        public void getDataRoaming(boolean isActive) {

        }

        @Override
        public void getPowerSaveMain(long value) {

        }

        @Override
        public void getPowerSaveGame(long value) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isActive) {

        }

    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initView must bind every view field before setSettingView or setWatchLayout runs,
        // because both use those fields without null checks.
        View view = inflater.inflate(R.layout.fragment_setting_home, container, false);
        toolbarViewComponent.initToolbar(getContext(), view, getResources().getString(R.string.title_settings));
        initView(view);

        if (getActivity().getIntent().getExtras() != null) {
            if (getActivity().getIntent().getExtras().containsKey(User.TAG)) {
                boolean isLocatePhone = getActivity().getIntent().getExtras().getBoolean("locate_phone", false);
                if (isLocatePhone) {
                    ArrayList<String> friendIdList = (ArrayList<String>) getActivity().getIntent().getExtras().getSerializable("device_list");
                }
                Log.d(TAG, "child is from ChatBasicActivity locate");
            }
        }


        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before mChild is set. The listener that feeds this callback is attached only
        // later, when setSettingView runs.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
        updateChildFromActivity();
    }


    @Override
    public void onDetach() {
        // Both the callback and the listener are dropped, so the component stops calling into this
        // fragment once it is detached.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        watchSettingComponent.removeFirebaseWatchSettingListener();
        super.onDetach();
    }

    /**
     * Copies mChild from either host activity that has one. Under any other host, or with no
     * activity, mChild keeps its value.
     */
    public void updateChildFromActivity() {

        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {

            mChild = ((FennecHomeActivity) getActivity()).mChild;
        } else if (getActivity() != null && getActivity() instanceof SettingHomeActivity) {

            mChild = ((SettingHomeActivity)getActivity()).mChild;
        }

    }


    /**
     * Returns the element after position, wrapping to 0 at the end, and leaves position unchanged.
     * With three children, position 0 gives index 1 and position 2 gives index 0.
     */
    private Child getNextChild() {

        //현재의 위치에서 그 다음 위치에 있는 애를 가져 온다.

        int nextPosition = 0;
        if (position == mList.size() - 1)
        {
            nextPosition = 0;
        }
        else{
            nextPosition = position + 1;
        }

        return mList.get(nextPosition);

    }



    /**
     * Swaps mChild for the list's own object with the same _id and records its index. If no entry
     * matches, mChild and position stay as they were. mChild must be non-null whenever mList has
     * entries, because each entry is compared with it.
     */
    private void initSettingView() {

        for (int i = 0; i < mList.size(); i++) {

            if (mList.get(i).child._id.equals(mChild.child._id)) {
                mChild = mList.get(i);
                position = i;
                break;
            }
        }

        // When the view is gone, only mChild and position change, and the next setSettingView
        // shows them.
        if (getView() != null) {

            setSettingView(getView(), mChild);
        }
    }


    /**
     * All bound once in initView.
     */
    private ImageView imgArrowLeft, imgArrowRight;
    private PhotoImageView imgPhoto;
    private TextInfoArrow tvProfile, tvRole, tvConversation, tvEventReminder, tvTimeRestriction;
    private TextInfoArrow tvChildFriend, tvPhoneBook, tvSMSRestriction, tvArrowCannedMessage;
    private TextInfoArrow tvArrowWatchPhoto, tvArrowWatchMusic, tvArrowWatchSetting, tvArrowWatchStorage;
    private LinearLayout llWatchSetting, llWatchStorage;
    /**
     * ll_watch_storage and llWatchStorage are looked up with the same id, so the relation -1
     * branch and the other branches toggle the same view.
     */
    LinearLayout part1, part2, ll_watch_storage;
    private TextView tvName, tvBattery, tvBindWatch, tvFindWatch, tvReplaceWatch, tvRemoveWatch, tvDelete;

    /**
     * Callers pass mChild. Drawing starts from the no-device watch layout, and watch reports then
     * switch it through the callback.
     */
    private void setSettingView(View view, Child child) {

        ((ScrollView) view.findViewById(R.id.scrollview)).smoothScrollTo(0, 0);

        // Must run after position is updated, because it decides arrow visibility from position
        // and mList size.
        setArrow();

        tvName.setText(child.child.getName());

        ImageManager.setImagePhoto(getActivity(), imgPhoto, child.child.photo);

        setWatchLayout(false);

        // Removing first ends the subscription for the previously shown child, so its watch
        // reports cannot change this child's rows.
        watchSettingComponent.removeFirebaseWatchSettingListener();
        watchSettingComponent.addFirebaseWatchSettingListener(mChild);
    }


    private void setWatchLayout(boolean hasWatchDevice) {

        // Null model names is the layout used for a device-id report or a reset.
        setWatchLayout(hasWatchDevice, null);
    }


    /**
     * Visibility is decided by mChild.relation. Only -1, 10, 5 and 20 are handled, and any other
     * value leaves every view as it was. Example: with relation 20 and no watch, Bind is shown and
     * Replace and Remove are hidden. After getWatchDeviceIds, the call with true swaps them.
     */
    private synchronized void setWatchLayout(boolean hasWatchDevice, ArrayList<String> modelNames) {

        switch (mChild.relation) {

            case -1:
                // Relation -1 shows profile and reminder but hides role, conversation,
                // restriction, friend and watch-setting rows. The phone book and canned messages
                // appear only once a watch is reported.
                part1.setVisibility(View.VISIBLE);
                tvProfile.setVisibility(View.VISIBLE);
                tvRole.setVisibility(View.GONE);
                tvConversation.setVisibility(View.GONE);
                tvEventReminder.setVisibility(View.VISIBLE);
                part2.setVisibility(View.VISIBLE);
                tvTimeRestriction.setVisibility(View.GONE);
                tvChildFriend.setVisibility(View.GONE);

                tvPhoneBook.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                tvArrowCannedMessage.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                llWatchStorage.setVisibility(hasWatchDevice && modelNames == null ? View.VISIBLE : View.GONE);


                llWatchSetting.setVisibility(View.GONE);
                break;

            // Relation 10 gets the restriction, friend and watch-setting sections with Find Watch,
            // but no bind, replace or remove. The delete button is labelled as removing the role.
            case 10:
                part1.setVisibility(View.VISIBLE);
                part2.setVisibility(View.VISIBLE);
                tvTimeRestriction.setVisibility(View.VISIBLE);
                tvChildFriend.setVisibility(View.VISIBLE);

                tvPhoneBook.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                tvArrowCannedMessage.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                ll_watch_storage.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                llWatchSetting.setVisibility(View.VISIBLE);

                tvBindWatch.setVisibility(View.GONE);
                tvFindWatch.setVisibility(View.VISIBLE);
                tvReplaceWatch.setVisibility(View.GONE);
                tvRemoveWatch.setVisibility(View.GONE);

                tvDelete.setVisibility(View.VISIBLE);
                // The label depends on relation, and the delete click checks relation again to
                // choose between the remove-role dialog (10) and the delete-account dialog (20).
                tvDelete.setText(getResources().getString(R.string.setting_remove_role));
                break;

            // Relation 5 hides both sections and the delete button, leaving only the watch-setting
            // block with Find Watch.
            case 5:
                part1.setVisibility(View.GONE);
                part2.setVisibility(View.GONE);
                ll_watch_storage.setVisibility(View.GONE);
                llWatchSetting.setVisibility(View.VISIBLE);

                tvBindWatch.setVisibility(View.GONE);
                tvFindWatch.setVisibility(View.VISIBLE);
                tvReplaceWatch.setVisibility(View.GONE);
                tvRemoveWatch.setVisibility(View.GONE);

                tvDelete.setVisibility(View.GONE);
                break;

            // Relation 20 gets every section. Bind is shown only without a watch, while Replace
            // and Remove are shown only with one.
            case 20:
                part1.setVisibility(View.VISIBLE);
                part2.setVisibility(View.VISIBLE);
                tvTimeRestriction.setVisibility(View.VISIBLE);
                tvChildFriend.setVisibility(View.VISIBLE);

                tvPhoneBook.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                tvArrowCannedMessage.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                ll_watch_storage.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                llWatchSetting.setVisibility(View.VISIBLE);

                tvBindWatch.setVisibility(hasWatchDevice ? View.GONE : View.VISIBLE);
                tvFindWatch.setVisibility(View.VISIBLE);
                tvReplaceWatch.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);
                tvRemoveWatch.setVisibility(hasWatchDevice ? View.VISIBLE : View.GONE);

                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setText(getResources().getString(R.string.setting_delete_child_account));
                break;
        }
    }


    /**
     * Every clickable view shares onClickListener, which dispatches on the view id. A new
     * clickable row needs both a binding here and a case there.
     */
    private void initView(View view) {

        imgArrowLeft = view.findViewById(R.id.img_btn_left);
        imgArrowLeft.setOnClickListener(onClickListener);

        imgArrowRight = view.findViewById(R.id.img_btn_right);
        imgArrowRight.setOnClickListener(onClickListener);

        tvName = view.findViewById(R.id.tv_name);
        tvBattery = view.findViewById(R.id.tv_battery);
        imgPhoto = view.findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);

        tvBindWatch = view.findViewById(R.id.tv_bind_watch);
        tvBindWatch.setOnClickListener(onClickListener);
        tvFindWatch = view.findViewById(R.id.tv_find_watch);
        tvFindWatch.setOnClickListener(onClickListener);
        tvReplaceWatch = view.findViewById(R.id.tv_replace_watch);
        tvReplaceWatch.setOnClickListener(onClickListener);
        tvRemoveWatch = view.findViewById(R.id.tv_remove_watch);
        tvRemoveWatch.setOnClickListener(onClickListener);
        tvDelete = view.findViewById(R.id.tv_delete_account);
        tvDelete.setOnClickListener(onClickListener);

        llWatchSetting = view.findViewById(R.id.ll_watch_setting);
        llWatchStorage = view.findViewById(R.id.ll_watch_storage);

        tvProfile = view.findViewById(R.id.tv_profile);
        tvProfile.setOnClickListener(onClickListener);
        tvRole = view.findViewById(R.id.tv_roles);
        tvRole.setOnClickListener(onClickListener);
        tvConversation = view.findViewById(R.id.tv_conversation);
        tvConversation.setOnClickListener(onClickListener);
        tvEventReminder = view.findViewById(R.id.tv_reminder);
        tvEventReminder.setOnClickListener(onClickListener);
        tvTimeRestriction = view.findViewById(R.id.tv_time_restriction);
        tvTimeRestriction.setOnClickListener(onClickListener);
        tvChildFriend = view.findViewById(R.id.tv_friend);
        tvChildFriend.setOnClickListener(onClickListener);
        tvPhoneBook = view.findViewById(R.id.tv_phone_book);
        tvPhoneBook.setOnClickListener(onClickListener);
        tvSMSRestriction = view.findViewById(R.id.tv_sms);
        tvSMSRestriction.setOnClickListener(onClickListener);
        tvArrowCannedMessage = view.findViewById(R.id.tv_canned_message);
        tvArrowCannedMessage.setOnClickListener(onClickListener);

        tvArrowWatchPhoto = view.findViewById(R.id.tv_photo);
        tvArrowWatchPhoto.setOnClickListener(onClickListener);
        tvArrowWatchMusic = view.findViewById(R.id.tv_music);
        tvArrowWatchMusic.setOnClickListener(onClickListener);
        tvArrowWatchSetting = view.findViewById(R.id.tv_watch_setting);
        tvArrowWatchSetting.setOnClickListener(onClickListener);
        tvArrowWatchStorage = view.findViewById(R.id.tv_watch_storage);
        tvArrowWatchStorage.setOnClickListener(onClickListener);

        part1 = view.findViewById(R.id.part1);
        part2 = view.findViewById(R.id.part2);
        ll_watch_storage = view.findViewById(R.id.ll_watch_storage); //Role에 따라 Layout을 변경할 때 사용
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no child, or when the child is the signed-in user, this fetches the user's own
        // profile, which returns as apiType GET_USER_PROFILE.
        if(mChild == null || mChild.child._id.equals(SharedPreferenceUtils.getUserID(getActivity()))){
            //자기 자신의 account의 정보를 가져 오기 위해
            if (getView() != null && mChild != null){
                // Redraws at once with the data already held. The profile request then replaces
                // mChild.child and redraws again.
                setSettingView(getView(), mChild);
            }

            // The response reaches GET_USER_PROFILE, which updates the screen only when mChild is
            // non-null.
            ApiUserCallback.getInstance().getUserProfile(getContext(), SharedPreferenceUtils.getUserID(getContext()), mApiCallback, false);

        }
        else
        {

            // Under SettingHomeActivity the child list comes from SharedPreferences with no
            // network call. Under any other host it is fetched from the server and handled as
            // apiType GET_CHILD_LIST.
            if(getActivity() != null && getActivity() instanceof SettingHomeActivity){
                // mList is replaced by the stored list, and initSettingView then locates mChild in
                // it by _id.
                mList = SharedPreferenceUtils.getChildList(getContext());

                initSettingView();

                if (mChild != null)
                {
                    // The device lists are loaded here directly, because no GET_CHILD_LIST
                    // response will arrive to load them.
                    getUserDeviceProdtNames(mChild.child);
                    getUserDeviceList(mChild.child);
                }

            }
            else{
                ApiChildCallback.getInstance().getChildList(getActivity(), mApiCallback);
            }
        }

        // Created on each resume so it pairs with the destroy call in onStop. Only a
        // FennecBasicActivity host gets an activity and the item-click listener.
        blueToothManager = BlueToothManager.newInstance();
        if (getActivity() != null && getActivity() instanceof FennecBasicActivity) {
            FennecBasicActivity basicActivity = (FennecBasicActivity) getActivity();
            blueToothManager.setActivity(basicActivity, onAdapterItemClickListener);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        blueToothManager.destroy();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // Holds the most recent photo preview created by a photo tap.
        PhotoPreviewFragment fragment;

        @Override
        public void onClick(View view) {

            Context context = view.getContext();
            Bundle bundle = new Bundle();

            switch (view.getId()) {
                case R.id.img_btn_left:
                    // setArrow hides the left arrow at index 0 and the right arrow at the last
                    // index, and each arrow changes position by one.
                    position--;
                    mChild = mList.get(position);

                    //child가 바뀌었으면, deviceList와 productName 목록도 가져온다.

                    if (getView() != null){
                        // Redraws and resubscribes watch settings for the new child. The device
                        // lists are then reloaded so Find Watch targets that child.
                        setSettingView(getView(), mChild);
                    }

                    if (mChild != null){
                        getUserDeviceList(mChild.child);
                    }
                    getUserDeviceProdtNames(mChild.child);

                    break;

                case R.id.img_btn_right:
                    position++;
                    mChild = mList.get(position);

                    //child가 바뀌었으면, deviceList와 productName 목록도 가져온다.
                    if (getView() != null){
                        setSettingView(getView(), mChild);
                    }

                    if (mChild != null){
                        getUserDeviceList(mChild.child);
                    }
                    getUserDeviceProdtNames(mChild.child);

                    break;
                case R.id.img_photo:
                    // A preview opens only when the child has a non-empty photo value.
                    if (mChild != null && !TextUtils.isEmpty(mChild.child.photo)) {
                        fragment = PhotoPreviewFragment.newInstance(mChild.child.photo);
                        if (!fragment.isAdded())
                            fragment.show(getFragmentManager(), "");
                    }
                    break;
                case R.id.tv_profile:
                    // The profile screen gets the User itself, not the Child wrapper, flagged as
                    // edited by the parent.
                    bundle.putParcelable(User.TAG, mChild.child);
                    bundle.putBoolean("edited_by_parent", true);
                    startActivity(new Intent().setClass(getActivity(), ProfileInfoActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_roles:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), SettingRoleActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_conversation:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), ConversationMonitorActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_reminder:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), EventListActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_time_restriction:
                    bundle.putParcelable(Child.TAG, mChild);
                    // Opens the time-restriction screen for an existing child, flagged as not a
                    // new member.
                    bundle.putBoolean("is_new_member", false);
                    startActivity(new Intent().setClass(getActivity(), TimeRestrictionActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_friend:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), SettingChildFriendActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_phone_book:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), ChildWatchPhoneBookHomeActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_sms:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), ChildSmsRestrictionActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_canned_message:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), ChildCannedMessageActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_watch_setting:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), WatchSettingActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_watch_storage:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), WatchStorageActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_music:
                    // Searching starts only after BlueToothManager's permission check finishes.
                    // Found devices come back through onAdapterItemClickListener.
                    blueToothManager.checkBlueToothPermission(new BlueToothManager.OnPermissionFinishListener() {
                        @Override
                        public void finish() {
                            blueToothManager.startSearchingBlueTooth();
                        }
                    });
                    break;
                case R.id.tv_bind_watch:
                    bundle.putParcelable(Child.TAG, mChild);
                    startActivity(new Intent().setClass(getActivity(), BindWatchActivity.class)
                            .putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    break;

                case R.id.tv_find_watch:

                    // Without the stored agreement, a privacy dialog comes first. Its confirmation
                    // under "dialog_locate_privacy" stores the agreement and starts the search.
                    boolean isLocateAgreed = SharedPreferenceUtils.getLocatePrivacyAgreed(getActivity(), "from_settings_tab");
                    if (!isLocateAgreed) {

                        BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.privacy_policy),
                                getResources().getString(R.string.dialog_locate_privacy),
                                getResources().getString(R.string.agree),
                                getResources().getString(R.string.dialog_cancel));
                        openDialog(dialogData, "dialog_locate_privacy", 3, null, customDialogFragmentListener);

                    } else {
                        startFindDevice();
                    }

                    break;

                case R.id.tv_replace_watch:
                    BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.dialog_replace_child_watch_title),
                            getResources().getString(R.string.dialog_replace_child_watch_content),
                            getResources().getString(R.string.dialog_replace),
                            getResources().getString(R.string.dialog_cancel));
                    // Confirming goes to "replace_child_watch", which unbinds the current watch
                    // and then opens BindWatchActivity.
                    openDialog(dialogData, "replace_child_watch", 3, getResources().getDrawable(R.drawable.new_icon_info_green), customDialogFragmentListener);
                    break;
                case R.id.tv_remove_watch:
                    BasicDialogData dialogData2 = new BasicDialogData(getResources().getString(R.string.dialog_remove_child_watch_title),
                            getResources().getString(R.string.dialog_remove_child_watch_content),
                            getResources().getString(R.string.dialog_remove),
                            getResources().getString(R.string.dialog_cancel));
                    // Confirming goes to "remove_child_watch", whose response is handled as
                    // DELETE_WATCH_BINDING.
                    openDialog(dialogData2, "remove_child_watch", 0, getResources().getDrawable(R.drawable.new_icon_info_red), customDialogFragmentListener);
                    break;

                case R.id.tv_delete_account:

                    // Only relations 10 and 20 open a dialog. Relation 5 hides this button in
                    // setWatchLayout.
                    switch (mChild.relation) {

                        case 10:

                            BasicDialogData dialogData3 = new BasicDialogData(getResources().getString(R.string.dialog_remove_user_role_title),
                                    getResources().getString(R.string.dialog_remove_user_role_content),
                                    getResources().getString(R.string.dialog_yes),
                                    getResources().getString(R.string.dialog_cancel));
                            openDialog(dialogData3, "remove_user_permission", 0, getResources().getDrawable(R.drawable.new_icon_info_red), customDialogFragmentListener);
                            break;

                        case 20:

                            BasicDialogData dialogData4 = new BasicDialogData(getResources().getString(R.string.dialog_delete_child_account_title),
                                    getResources().getString(R.string.dialog_delete_child_account_content),
                                    getResources().getString(R.string.dialog_yes),
                                    getResources().getString(R.string.dialog_cancel));

                            openDialog(dialogData4, "delete_child_account", 0, getResources().getDrawable(R.drawable.new_icon_info_red), customDialogFragmentListener);
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Example with three children: position 0 hides only the left arrow, position 2 hides only the
     * right one, and position 1 shows both. With one child both are hidden.
     */
    private void setArrow() {
        if (position == 0) {
            imgArrowLeft.setVisibility(View.GONE);
        } else {
            imgArrowLeft.setVisibility(View.VISIBLE);
        }

        if (position >= mList.size() - 1) {
            imgArrowRight.setVisibility(View.GONE);
        } else {
            imgArrowRight.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The dialog is shown by the host activity, and only FennecHomeActivity and
     * SettingHomeActivity are handled. Under any other host, or when detached, nothing opens.
     */
    private void openDialog(BasicDialogData dialogData, String tag, int type,
                            Drawable drawable, CustomDialogFragmentListener listener) {
        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
            FennecHomeActivity activity = (FennecHomeActivity) getActivity();
            activity.openDialog(dialogData, tag, type, drawable, listener);

        } else if (getActivity() != null && getActivity() instanceof SettingHomeActivity) {
            SettingHomeActivity activity = (SettingHomeActivity) getActivity();
            activity.openDialog(dialogData, tag, type, drawable, listener);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BlueToothManager sees every result first, whatever the request code.
        blueToothManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_BIND_WATCH && mChild != null) {
            // The list is reloaded from the server under either host, and the response redraws
            // through GET_CHILD_LIST.
            ApiChildCallback.getInstance().getChildList(getActivity(), mApiCallback);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the permission check started from the music row can finish.
        blueToothManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }


    /**
     * Does nothing when detached. The device lists are passed as they are at call time, so if
     * their callbacks have not returned yet they are empty.
     */
    private void startFindDevice() {

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        FindDeviceHelper.find(
                new FindDeviceParam(fragmentActivity, mChild, mTargetUser, targetDeviceList, targetDeviceProdtNames)
        );
    }

    /**
     * Opens a dialog through FragmentKt with the caller's listener, without the BasicDialogData
     * text used by the host-based variant.
     */
    public void openDialog(final String tag, int type, Drawable icon, CustomDialogFragmentListener listener) {
        FragmentKt.openDialog(this, tag, type, icon, listener);
    }


    /**
     * This variant passes the fragment itself as listener, so clicks reach its empty
     * onDialogPositiveClick and onDialogNegativeClick.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable icon) {

        FragmentKt.openDialog(this, dialogData, tag, icon, this);
    }


    /**
     * A null user changes nothing. Otherwise it records the user, empties the list and requests
     * the ids by the user's _id.
     */
    private void getUserDeviceList(User targetUser) {
        if (targetUser != null) {
            mTargetUser = targetUser;

            targetDeviceList.clear();
            MessageManager.getInstance().getUserDeviceList(mTargetUser._id, new MessageManager.OnDeviceListCallback() {
                @Override
                public void OnDeviceListCallback(ArrayList<String> deviceList) {
                    // The field is replaced by the callback's list rather than filled, so a list
                    // handed out earlier keeps its old contents.
                    targetDeviceList = deviceList;
                }
            });
        }
    }

    /**
     * Same flow as getUserDeviceList, for product names. Both update mTargetUser, so the last call
     * decides which user startFindDevice gets.
     */
    private void getUserDeviceProdtNames(User targetUser) {
        if (targetUser != null) {
            mTargetUser = targetUser;
            targetDeviceProdtNames.clear();
            MessageManager.getInstance().getUserDeviceProdtNames(mTargetUser._id, new MessageManager.OnDeviceProdtNameCallback() {
                @Override
                public void OnDeviceProdtNameCallback(ArrayList<String> prodtNameList) {
                    // Replaces the field with the callback's list object.
                    targetDeviceProdtNames = prodtNameList;
                }
            });
        }
    }

    /**
     * Removes the child shown in mChild from the stored friend list and the stored child list,
     * matching by _id. Every matching entry is removed, so duplicates go too.
     */
    private void CleanSharedPref(){

        // SharedPreference에 지워진 Child(mChild)의 값이 남아 있다면, 그 값을 지워 준다.
        //1. friend 지우기

        ArrayList<Friend> friendList = new ArrayList<>(SharedPreferenceUtils.getFriendList(getActivity()));
        // Iteration runs over this copy while the original list is edited. Removing from the list
        // being iterated would throw ConcurrentModificationException.
        ArrayList<Friend> backupFriendList = new ArrayList<>();
        backupFriendList.addAll(friendList);

        for (Friend friend : backupFriendList)
        {
            if (friend.friend._id.equals(mChild.child._id))
            {
                // The element comes from a copy holding the same references, so remove(Object)
                // finds and removes that entry.
                friendList.remove(friend);
            }
        }

        //여기서, friendList를 새로 저장해줌.
        SharedPreferenceUtils.setFriendList(getActivity(), friendList);

        //2. child 지우기
        ArrayList<Child> childList = new ArrayList<>(SharedPreferenceUtils.getChildList(getActivity()));
        ArrayList<Child> backupChildList = new ArrayList<>();
        backupChildList.addAll(childList);

        for (Child child : backupChildList)
        {
            // Matched by _id, like the friend list, and the shortened list is then saved back.
            if (child.child._id.equals(mChild.child._id))
            {
                childList.remove(child);
            }
        }

        //여기서 ChildList 저장해줌.
        SharedPreferenceUtils.setChildList(getActivity(), childList);

        ArrayList<Child> activityList = new ArrayList<Child>(SharedPreferenceUtils.getChildList(getActivity()));


    }

}
