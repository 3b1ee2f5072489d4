/*
 * Builds one mixed list of section title strings, Friend rows and Child rows, and renders it with
 * two view types. setChildList stores the children. setFriendList splits the friends into new
 * ones, children and the rest and writes the sectioned list, and setFilter rebuilds the list from
 * the same stored lists by name. Each row's type follows the class of its element. Content rows
 * hand their User to the click listener from the base adapter, and title rows are coloured by
 * matching their text against string resources.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFriendListAdapter extends BaseFennecStyleAdapter {

    public static final String TAG = UserFriendListAdapter.class.getSimpleName();

    /**
     * Raw list of String titles, Friend and Child in display order; getItemViewType and
     * onBindViewHolder rely on these being the only kinds of element.
     */
    private ArrayList mList = new ArrayList();
    /**
     * Friends that are not children, kept so setFilter can rebuild from them.
     */
    private List<Friend> mFriendList = new ArrayList<>();
    /**
     * Replaced by setChildList; setFriendList reads it to take children out of the friend section,
     * so set the children first.
     */
    private ArrayList<Child> mChildList = new ArrayList<>();

    public UserFriendListAdapter(Context context) {
        super(context);
    }

    // LIST_CONTENT: friend or child row, LIST_TITLE: section title
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof Friend || mList.get(position) instanceof Child)
            return LIST_CONTENT;
        return LIST_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case LIST_CONTENT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_friend_list, parent, false);
                return new FriendListHolder(view);
            case LIST_TITLE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_friend_list_title_no_margin, parent, false);
                return new TitleListHolder(view);
            default:
                break;
        }
        // Not reached, because getItemViewType only returns LIST_TITLE or LIST_CONTENT.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case LIST_CONTENT:
                FriendListHolder itemHolder = (FriendListHolder) holder;
                User user = null;
                // Friend and Child wrap their User in different fields, so the row unwraps it by
                // type before binding.
                if (mList.get(position) instanceof Friend) {
                    Friend friend = (Friend) mList.get(position);
                    user = friend.friend;
                } else if (mList.get(position) instanceof Child) {
                    Child child = (Child) mList.get(position);
                    user = child.child;
                }

                itemHolder.setUser(user, position);
                // A final copy, so the listeners created below can capture it.
                final User finalUser = user;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onAdapterItemClickListener != null)
                            onAdapterItemClickListener.OnItemClick(finalUser);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (onAdapterItemClickListener != null)
                            onAdapterItemClickListener.OnItemLongClick(finalUser);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;
            case LIST_TITLE:
                TitleListHolder titleListHolder = (TitleListHolder) holder;
                titleListHolder.setTitle((String) mList.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class FriendListHolder extends RecyclerView.ViewHolder {

        public PhotoImageView imgPhoto;
        public TextView tvName;
        public TextView tvNickname;

        public FriendListHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            // Selecting the TextView lets a marquee ellipsize scroll, if the layout sets one.
            tvNickname.setSelected(true);
        }

        /**
         * A null user leaves the row's views as they were last bound.
         */
        public void setUser(User user, int position) {
            if (user != null) {
                tvName.setText(user.getName());
                tvNickname.setVisibility(TextUtils.isEmpty(user.nickname) ? View.GONE : View.VISIBLE);
                tvNickname.setText(user.nickname);
                setContentListPhoto(position, imgPhoto, user.photo);
            }
        }
    }

    private class TitleListHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public View viewLine;

        public TitleListHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            viewLine = itemView.findViewById(R.id.view_line);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);

            // Each known section name gets its own text and divider colour; a title matching none
            // of the three keeps the colours its views already have.
            if(title.equals(context.getResources().getString(R.string.new_friend))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.red_new_photo));
                viewLine.setBackgroundResource(R.color.red_new_photo);
            }

            if(title.equals(context.getResources().getString(R.string.children))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.green_time_restriction_text));
                viewLine.setBackgroundResource(R.color.green_time_restriction_text);
            }

            if(title.equals(context.getResources().getString(R.string.friends))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new_background));
                viewLine.setBackgroundResource(R.color.blue_new_background);
            }
        }
    }

    /**
     * Searches only the displayed list, matching by _id, so it returns null for a friend hidden by
     * setFilter or for a user shown as a child.
     */
    public Friend getSelectFriend(User user) {
        for (Object object : mList) {
            if (object instanceof Friend) {
                Friend friend = (Friend) object;
                if (friend.friend._id.equals(user._id))
                    return friend;
            }
        }
        return null;
    }

    public void setChildList(ArrayList<Child> childList) {
        mChildList = childList;
    }

    @Override
    public void setData(ArrayList list) {
    }

    /**
     * Rebuilds the sections without calling notifyDataSetChanged, so the caller must refresh the
     * view. Example: friends A, B and C, where B is also a child and only C was updated after the
     * stored time, give new friend [C], children [the child list], friends [A, C]. New friends are
     * picked before children are removed, so a child updated after that time shows in both
     * sections.
     */
    public void setFriendList(ArrayList list) {
        mList.clear();
        mFriendList.clear();

        //add all friends
        for (Friend friend: (ArrayList<Friend>)list){
            mFriendList.add(friend);
        }

        ArrayList<Friend> newFriendList = new ArrayList<>();
        // A friend is new when its updatedAt is later than the time stored in preferences; the
        // stored time is read again for each friend.
        for (Friend friend : mFriendList) {
            if (friend.updatedAt >
                    SharedPreferenceUtils.getListTimeFromPreference(context)) {
                newFriendList.add(friend);
            }
        }


        //remove children from friend list
        for (Iterator<Friend> iterator = mFriendList.iterator(); iterator.hasNext(); ) {
            Friend friend = iterator.next();
            for (Child child : mChildList) {
                {
                    if (friend.friend._id.equals(child.child._id)){
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // A section appears only when it is non-empty, in the order new friends, children,
        // friends.
        if (newFriendList.size() > 0) {
            mList.add(context.getResources().getString(R.string.new_friend));
            for (Friend friend : (ArrayList<Friend>) newFriendList)
                mList.add(friend);
        }

        if (mChildList.size() > 0) {
            mList.add(context.getResources().getString(R.string.children));
            for (Child child : mChildList)
                mList.add(child);
        }

        if (mFriendList.size() > 0) {
            mList.add(context.getResources().getString(R.string.friends));
            for (Friend friend : mFriendList)
                mList.add(friend);
        }
    }

    /**
     * Matches names by case-insensitive substring; there is no new friend section, children come
     * before friends, and an empty string keeps everyone.
     */
    public void setFilter(String s) {
        mList.clear();

        ArrayList<Friend> friendApplyList = new ArrayList<>();
        ArrayList<Child> childFilterList = new ArrayList<>();

        for (Friend friend : mFriendList) {
            if (friend.friend.getName().toLowerCase().contains(s.toLowerCase()))
                friendApplyList.add(friend);
        }
        for (Child child: mChildList){
            if (child.child.getName().toLowerCase().contains(s.toLowerCase()))
                childFilterList.add(child);
        }
        if (childFilterList.size() > 0) {
            mList.add(context.getResources().getString(R.string.children));
            for (Child child: childFilterList)
                mList.add(child);
        }
        if (friendApplyList.size() > 0) {
            mList.add(context.getResources().getString(R.string.friends));
            for (Friend friend : friendApplyList)
                mList.add(friend);
        }
        notifyDataSetChanged();
    }
}
