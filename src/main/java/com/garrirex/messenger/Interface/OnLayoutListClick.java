package com.garrirex.messenger.Interface;

import android.os.Parcelable;

/** Click / long click on a compound list view (ItemRoleList, ItemTimeRestriction). */
public interface OnLayoutListClick {
    void OnLayoutClickListener(Parcelable object);
    void OnLayoutItemLongClickListener(Parcelable object);
}
