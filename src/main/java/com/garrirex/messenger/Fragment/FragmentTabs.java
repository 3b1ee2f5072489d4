/*
 * Keeps one instance of each home fragment in static fields. Each getter creates its fragment on
 * the first call and returns that same object afterwards, so re-showing it keeps its state.
 * releaseFragments clears all five references, after which each getter builds a fresh fragment.
 */
package com.garrirex.messenger.Fragment;

import androidx.fragment.app.Fragment;

/**
 * The four home tabs of FennecHomeActivity. Each fragment is made on first use and kept, so a tab
 * keeps its state while the user switches; releaseFragments (logout) drops them all.
 */
public class FragmentTabs {
    public static final String TAG = FragmentTabs.class.getSimpleName();

    /**
     * Static, so these live as long as the process, not as long as any activity.
     */
    private static FriendListFragment friendListFragment;
    private static MessageListFragment messageListFragment;
    private static ProfileHomeFragment profileHomeFragment;
    private static SettingSelectChildFragment settingSelectChildFragment;
    private static SettingHomeFragment settingHomeFragment;

    public static FriendListFragment getFriendListFragment() {
        if (friendListFragment == null) friendListFragment = new FriendListFragment();
        return friendListFragment;
    }

    public static MessageListFragment getMessageListFragment() {
        if (messageListFragment == null) messageListFragment = new MessageListFragment();
        return messageListFragment;
    }

    public static ProfileHomeFragment getProfileHomeFragment() {
        if (profileHomeFragment == null) profileHomeFragment = new ProfileHomeFragment();
        return profileHomeFragment;
    }

    /**
     * Returned as plain Fragment, so callers needing the concrete type must cast.
     */
    public static Fragment getSettingSelectChildFragment() {
        if (settingSelectChildFragment == null) settingSelectChildFragment = new SettingSelectChildFragment();
        return settingSelectChildFragment;
    }

    public static Fragment getSettingHomeFragment() {
        if (settingHomeFragment == null) settingHomeFragment = new SettingHomeFragment();
        return settingHomeFragment;
    }

    /**
     * Only drops the references; fragments already added to a FragmentManager stay there.
     */
    public static void releaseFragments() {
        friendListFragment = null;
        messageListFragment = null;
        profileHomeFragment = null;
        settingSelectChildFragment = null;
        settingHomeFragment = null;
    }
}
