/*
 * Shows notification switches, loads their stored values once from Firebase under watch-settings,
 * the user id and notifications, and posts each change the user makes to the server. The shared
 * switchLock flag separates changes from code from changes by the user. Values set in code go
 * through lockSwitch, so the listener ignores them instead of posting them back. A failed post
 * sets the switch back to its earlier value in the same way. Only the friend request and child add
 * switches send anything; the listener does nothing for the other switches.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.FirebaseUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class ProfileNotifyActivity extends ToolbarActivity {
    public static final String TAG = ProfileNotifyActivity.class.getSimpleName();

    private RelativeLayout rlNotifyChildAdd;
    private SwitchCompat switchManagedWatch, switchFriendRequest, switchMessage,
            switchChildEventReminder, switchChildAdd;

    /**
     * True only while lockSwitch runs its action; the listener returns early while it is set.
     */
    private boolean switchLock = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_notify);
        initToolbar(getResources().getString(R.string.title_profile_notification));

        initView();

        fetchSettings();
    }

    private void initView() {
        switchManagedWatch = findViewById(R.id.switch_managed_watch);
        switchFriendRequest = findViewById(R.id.switch_friend_request);
        switchMessage = findViewById(R.id.switch_message);
        switchChildEventReminder = findViewById(R.id.switch_child_event_reminder);
        switchChildAdd = findViewById(R.id.switch_child_add);

        switchManagedWatch.setOnCheckedChangeListener(onCheckedChangeListener);
        switchFriendRequest.setOnCheckedChangeListener(onCheckedChangeListener);
        switchMessage.setOnCheckedChangeListener(onCheckedChangeListener);
        switchChildEventReminder.setOnCheckedChangeListener(onCheckedChangeListener);
        switchChildAdd.setOnCheckedChangeListener(onCheckedChangeListener);

        rlNotifyChildAdd = findViewById(R.id.rl_notify_child_add);

        // Child users do not see the child-add row.
        boolean userIsChild = SharedPreferenceUtils.getUserIsChild(this);

        rlNotifyChildAdd.setVisibility(userIsChild ? View.GONE : View.VISIBLE);
    }

    private void fetchSettings() {
        String userId = SharedPreferenceUtils.getUserID(this);
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        // One read at screen start; later changes in the database do not update the switches.
        mDatabase.getReference().child("watch-settings")
                .child(userId)
                .child("notifications")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing key reads as false, so the switch shows off.
                        final boolean befriend = FirebaseUtils.optBoolean(dataSnapshot, "befriend", false);
                        final boolean befriendconfirm = FirebaseUtils.optBoolean(dataSnapshot, "befriendconfirm", false);
                        final boolean eventreminder = FirebaseUtils.optBoolean(dataSnapshot, "eventreminder", false);
                        // Setting the values from the server under the lock keeps them from being
                        // posted straight back.
                        lockSwitch(new Runnable() {
                            @Override
                            public void run() {
                                switchFriendRequest.setChecked(befriend);
                                switchChildAdd.setChecked(befriendconfirm);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.v(TAG, "The read failed: " + databaseError.getCode());
                    }
                });
    }

    // Runs the action while the checked-change listener is suppressed
    private void lockSwitch(Runnable runnable) {
        // This works because CompoundButton.setChecked calls the listener synchronously within the
        // call, while the flag is still set.
        switchLock = true;
        if (runnable != null) {
            runnable.run();
        }
        switchLock = false;
    }

    /**
     * Sets the switch without sending the change, e.g. back to its earlier value after a failed
     * request.
     */
    private void setSwitchChecked(final CompoundButton view, final boolean checked) {
        lockSwitch(new Runnable() {
            @Override
            public void run() {
                view.setChecked(checked);
            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Changes made in code end here, so only user toggles reach the network.
            if (switchLock) {
                return;
            }

            switch (buttonView.getId()) {
                case R.id.switch_friend_request:
                    // The progress dialog is hidden in the always callback, which runs whether the
                    // post succeeds or fails.
                    LoadingProgressDialog.getInstance().show(ProfileNotifyActivity.this);
                    NetworkService.postUserNotificationSetting(ProfileNotifyActivity.this, "befriend", isChecked)
                            .then(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                }
                            }).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            // Reverts the switch without a new post. For example, turning it on
                            // and failing sets it back off and sends nothing.
                            setSwitchChecked(buttonView, !isChecked);
                        }
                    }).always(new AlwaysCallback<String, Exception>() {
                        @Override
                        public void onAlways(Promise.State state, String resolved, Exception rejected) {
                            LoadingProgressDialog.getInstance().hide();
                        }
                    });
                    break;
                case R.id.switch_child_add:
                    LoadingProgressDialog.getInstance().show(ProfileNotifyActivity.this);
                    // Same flow as the friend request switch, under the key befriendconfirm.
                    NetworkService.postUserNotificationSetting(ProfileNotifyActivity.this, "befriendconfirm", isChecked)
                            .then(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                }
                            }).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            setSwitchChecked(buttonView, !isChecked);
                        }
                    }).always(new AlwaysCallback<String, Exception>() {
                        @Override
                        public void onAlways(Promise.State state, String resolved, Exception rejected) {
                            LoadingProgressDialog.getInstance().hide();
                        }
                    });
                    break;
                // Toggling this switch sends nothing.
                case R.id.switch_child_event_reminder:
                    break;
            }
        }
    };

}
