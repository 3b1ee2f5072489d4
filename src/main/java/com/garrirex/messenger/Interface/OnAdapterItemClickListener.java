package com.garrirex.messenger.Interface;

import android.os.Parcelable;

/** Row click / long click of a RecyclerView adapter; the payload is the row's item. */
public interface OnAdapterItemClickListener {
    void OnItemClick(Parcelable item);
    void OnItemLongClick(Parcelable item);
}
