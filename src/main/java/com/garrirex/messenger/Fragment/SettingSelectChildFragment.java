/*
 * Lists the user's child accounts in a grid on the settings tab, and tapping one opens
 * SettingHomeActivity for that child. Each resume shows the cached child list at once, then
 * requests the list from the server, and mApiCallback rebuilds mList from the reply. After that
 * rebuild, a Child carried in the fragment arguments through BundleKt is opened once and then
 * removed from the arguments. As in the profile tab, a badge callback is registered with
 * FennecHomeActivity's notificationBadgeManager in onActivityCreated and removed in onDetach.
 */
package com.garrirex.messenger.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.Activity.CreateChildAccountActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.NotificationActivity;
import com.garrirex.messenger.Activity.SettingHomeActivity;
import com.garrirex.messenger.Adapter.SettingChildGridAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.ToolbarViewComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module: Settings child selection screen
 */

public class SettingSelectChildFragment extends Fragment {
    public static final String TAG = SettingSelectChildFragment.class.getSimpleName();
    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();

    private GridView gridView;
    private SettingChildGridAdapter mAdapter;
    private RelativeLayout llNoFriend;
    /**
     * Shared by the adapter and the item click handler. It is replaced on resume by the cached
     * list, then cleared and refilled in place by the server reply.
     */
    private ArrayList<Child> mList = new ArrayList<>();
    /**
     * Set to false while mList is cleared and refilled in the child-list reply, and item clicks
     * are ignored while it is false.
     */
    private boolean isChildAdapterClickable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_select_child, container, false);
        //Init toolbar
        toolbarViewComponent.initToolbar(getContext(), view, getResources().getString(R.string.title_settings), R.drawable.new_icon_add, R.drawable.new_icon_notification);
        //Left: add child
        toolbarViewComponent.setImgLeftOnClickListener(v -> {
            // The click can come after the fragment has lost its activity, so a null activity
            // skips the launch.
            final FragmentActivity activity = getActivity();
            if (activity != null)
                startActivity(new Intent().setClass(activity, CreateChildAccountActivity.class));
        });
        //Right: notification
        toolbarViewComponent.setImgRightOnClickListener(v -> {
            // Only FennecHomeActivity holds the badge manager; the notification screen still opens
            // under another host.
            if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
                FennecHomeActivity homeActivity = (FennecHomeActivity) getActivity();
                homeActivity.notificationBadgeManager.clearBadgeNumber(homeActivity);
            }
            startActivity(new Intent().setClass(getActivity(), NotificationActivity.class));
        });
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same register-then-update order as the profile tab, so a value delivered by the update
        // reaches this callback.
        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
            FennecHomeActivity homeActivity = (FennecHomeActivity) getActivity();
            homeActivity.notificationBadgeManager.addUpdateCallback(badgeNumberValueUpdateCallback);
            homeActivity.notificationBadgeManager.updateBadgeNumber(getContext());
        }
    }

    @Override
    public void onDetach() {
        // Removes the callback registered in onActivityCreated before the fragment detaches.
        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
            FennecHomeActivity homeActivity = (FennecHomeActivity) getActivity();
            homeActivity.notificationBadgeManager.removeUpdateCallback(badgeNumberValueUpdateCallback);
        }
        super.onDetach();
    }

    private final ValueUpdateBroadcaster.ValueUpdateCallback<Integer> badgeNumberValueUpdateCallback = new ValueUpdateBroadcaster.ValueUpdateCallback<Integer>() {
        @Override
        public void onValueUpdate(Integer param) {
            // Ignores updates once the fragment is no longer added; a count above zero shows "N"
            // and any other count clears the badge.
            if (!isAdded())
                return;
            if (param > 0) {
                toolbarViewComponent.setImgRightBadgeText("N");
            } else {
                toolbarViewComponent.clearRightBadgeText();
            }
        }
    };

    private void initView(View view) {
        Button btnAddFriend = view.findViewById(R.id.btn_add_friend);
        btnAddFriend.setOnClickListener(onClickListener);
        gridView = view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(onItemClickListener);
        mAdapter = new SettingChildGridAdapter(getContext());
        gridView.setAdapter(mAdapter);
        llNoFriend = view.findViewById(R.id.ll_no_friend);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached list is shown right away. The server list then replaces it when the
        // GET_CHILD_LIST reply arrives.
        mList = SharedPreferenceUtils.getChildList(getActivity());
        setChildAdapter();
        // The reply arrives in mApiCallback under GET_CHILD_LIST.
        ApiChildCallback.getInstance().getChildList(getActivity(), mApiCallback);
    }

    private void setChildAdapter() {
        // Called from the async reply as well, so nothing is touched once the fragment is
        // detached. An empty list shows the placeholder and does not pass the list to the adapter.
        if (isAdded()) {
            if (mList.size() == 0) {
                gridView.setVisibility(View.GONE);
                llNoFriend.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                llNoFriend.setVisibility(View.GONE);
                mAdapter.setData(mList);
            }
        }
    }

    private final ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object obj) {
            JSONObject object = (JSONObject) obj;
            // GET_CHILD_LIST: child list request
            if (requestCode == ApiConstant.GET_CHILD_LIST && object != null && object.has("success")) {
                if (object.optBoolean("success", false)) {
                    // The reply must carry a "children" array, since optJSONArray returns null
                    // when it is missing and arr.length() would then throw.
                    JSONArray arr = object.optJSONArray("children");
                    //Prevent added child not being able to click
                    isChildAdapterClickable = false;
                    mList.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        Child friend = new Child(arr.optJSONObject(i));
                        mList.add(friend);
                    }
                    setChildAdapter();
                    isChildAdapterClickable = true;
                    // Runs only after the fresh list is on screen, so a pending child is opened
                    // after the grid has been refreshed.
                    checkOpenChildSetting();
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object obj, Context ctx) {
        }
    };

    private final View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.btn_add_friend)
            startActivity(new Intent().setClass(getActivity(), CreateChildAccountActivity.class));
    };

    private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        final FragmentActivity activity = getActivity();
        // position indexes mList directly, which matches the adapter because setData was given
        // this same list.
        if (activity != null && isChildAdapterClickable)
            SettingHomeActivity.open(activity, mList.get(position));
    };

    /**
     * Example: the arguments carry child A. On the first successful reply while the fragment is
     * added and its state is not saved, A is cleared from the arguments and its settings open;
     * later replies find no child and do nothing.
     */
    private void checkOpenChildSetting() {
        final Bundle args = getArguments();
        if (args != null) {
            Child child = BundleKt.getChild(args);
            // It only proceeds while the fragment is added, so that it has an activity, and
            // before its state is saved, after which the arguments can't be set. The refresh of
            // the next resume opens the child then.
            if (child != null && isAdded() && !isStateSaved()) {
                // The child is cleared and written back before opening, so later refreshes do not
                // open it again.
                BundleKt.clearChild(args);
                setArguments(args);
                final FragmentActivity activity = getActivity();
                if (activity != null)
                    SettingHomeActivity.open(activity, child);
            }
        }
    }
}
