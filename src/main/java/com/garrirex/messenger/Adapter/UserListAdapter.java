/*
 * Shows a list of User objects as rows inflated from item_friend_list, one row per entry. Binding
 * sets the name and passes the photo to the inherited setListPhoto. When an item listener is set,
 * a tap on the row sends that User, cast to Parcelable, to the listener. setData swaps in a new
 * list and redraws every row.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.FriendListHolder;

import java.util.ArrayList;

public class UserListAdapter extends BaseFennecStyleAdapter<FriendListHolder> {
    public static final String TAG = UserListAdapter.class.getSimpleName();
    private ArrayList<User> mList = new ArrayList<User>();

    public UserListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public FriendListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        return new FriendListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendListHolder holder, final int position) {
        holder.tvName.setText(mList.get(position).getName());
        setListPhoto(position,holder.imgPhoto,mList.get(position).photo);

        // The listener is read when the row is bound. A listener set after binding reaches
        // existing rows only once they are bound again.
        if (onAdapterItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast only works if User implements Parcelable; otherwise the tap throws
                    // ClassCastException.
                    onAdapterItemClickListener.OnItemClick((Parcelable) mList.get(position));
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void setData(ArrayList mList) {
        // Keeps the caller's list itself, so later edits to it show up only after the next notify.
        this.mList = mList;
        notifyDataSetChanged();
    }
}
