/*
 * Shows a list of friends sorted by name, with each row holding a photo and a display name.
 * Tapping the photo opens PhotoPreviewFragment for that photo URL. A long press sends the Friend
 * to the item listener inherited from BaseFennecStyleAdapter. setData replaces the list and sorts
 * it before everything is redrawn.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.FriendListHolder;

import java.util.ArrayList;
import java.util.Collections;

public class ChildFriendListAdapter extends BaseFennecStyleAdapter<FriendListHolder> {

    public static final String TAG = ChildFriendListAdapter.class.getSimpleName();
    private ArrayList<Friend> mList = new ArrayList<>();
    private FragmentManager fragmentManager;

    public ChildFriendListAdapter(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public FriendListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_friend = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        return new FriendListHolder(item_friend);
    }

    @Override
    public void onBindViewHolder(FriendListHolder holder, final int position) {
        setListPhoto(position, holder.imgPhoto, mList.get(position).friend.photo);
        holder.tvName.setText(mList.get(position).friend.getName());

        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                String photo = mList.get(position).friend.photo;

                // TextUtils.isEmpty also treats null as empty. No preview opens without a
                // FragmentManager.
                if (fragmentManager != null && photo != null && !TextUtils.isEmpty(photo)) {

                    PhotoPreviewFragment fennecMessageDialog = PhotoPreviewFragment.newInstance(photo);
                    // The fragment is created just above, so it is not yet added when this check
                    // runs.
                    if (!fennecMessageDialog.isAdded()) {
                        fennecMessageDialog.show(fragmentManager, "");
                    }
                }

            }
        });

        holder.rlFriendView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onAdapterItemClickListener!=null){
                    onAdapterItemClickListener.OnItemLongClick(mList.get(position));
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void setData(ArrayList list) {
        // Keeps the caller's list object rather than a copy. The in-place sort therefore also
        // reorders the caller's list.
        mList = list;
        Collections.sort(mList, Friend.NAME_COMPARATOR);
        notifyDataSetChanged();
    }
}
