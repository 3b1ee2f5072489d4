/*
 * Lists users as rows with a photo, drawn through the base class's setListPhoto, and a name, with
 * text and divider colors chosen by the theme type given at construction. Every row click goes
 * through one internal listener, which reads the row's position tag, records it and passes the
 * matching User to the base class's onAdapterItemClickListener.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.FriendListHolder;

import java.util.ArrayList;

public class FriendListAdapter extends BaseFennecStyleAdapter<FriendListHolder> {
    public static final String TAG = FriendListAdapter.class.getSimpleName();

    public static final int THEME_TYPE_WHITE = 0;
    public static final int THEME_TYPE_GRAY = 1;

    private ArrayList<User> mList = new ArrayList<>();
    /**
     * The last clicked row position; it stays -1 until the first click.
     */
    private int position = -1;
    private int type = THEME_TYPE_GRAY;

    public FriendListAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public FriendListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        // The listener is set here and again in onBindViewHolder, where the position tag it needs
        // is also set.
        v.setOnClickListener(onClickListener);
        return new FriendListHolder(v);
    }

    @Override
    public void onBindViewHolder(FriendListHolder holder, int position) {
        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);
        // A type other than the two constants sets no colors, so the row keeps its inflated or
        // recycled colors.
        switch (type) {
            case THEME_TYPE_WHITE:
                holder.tvName.setTextColor(context.getResources().getColor(android.R.color.white));
                holder.viewLine.setBackgroundResource(android.R.color.white);
                break;
            case THEME_TYPE_GRAY:
                holder.tvName.setTextColor(context.getResources().getColor(R.color.gray_new_text));
                holder.viewLine.setBackgroundResource(R.color.gray_new_line);
                break;
        }
        holder.tvName.setText(mList.get(position).getName());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void setData(ArrayList mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer row position set in onBindViewHolder, unboxed here.
            position = (int) v.getTag();
            if (onAdapterItemClickListener != null) {
                onAdapterItemClickListener.OnItemClick(mList.get(position));
            }
        }
    };
}
