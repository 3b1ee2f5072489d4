/*
 * Shows users as switch rows for building a group, with an optional case-insensitive name filter.
 * setData removes duplicates by _id into userList. getItemCount then chooses the bound list,
 * either userList or a newly filtered copy, and stores it in mList. onBindViewHolder reads mList
 * and puts each User on its switch as the tag, so the shared click listener can tell which user
 * was tapped.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.NewGroupHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class NewGroupAdapter extends BaseFennecStyleAdapter<NewGroupHolder> {

    public static final String TAG = NewGroupAdapter.class.getSimpleName();

    private View.OnClickListener onClickListener;

    /**
     * The list actually bound; getItemCount reassigns it, and on each call with a filter it
     * becomes a new list.
     */
    private ArrayList<User> mList = new ArrayList<>();
    /**
     * Source list after duplicate removal, kept separate so the filter can be applied and cleared
     * without data loss.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private boolean isFilter = false;
    private String filter = "";

    public NewGroupAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public NewGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_friend_list, parent, false);
        return new NewGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewGroupHolder holder, int position) {

        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);

        holder.tvName.setText(mList.get(position).getName());

        // The tag carries the User to the shared click listener; the switch state is taken from
        // isCheck.
        holder.switchCompat.setTag(mList.get(position));
        holder.switchCompat.setChecked(mList.get(position).isCheck);

        //移除checkedChangeListener，改用clicklistener处理点击
        holder.switchCompat.setOnCheckedChangeListener(null);
        holder.switchCompat.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        // The filtered list is rebuilt on every call, and mList is replaced with it, so binding
        // uses the list from the most recent count.
        if (isFilter) {
            mList = getFilterList();
            return getFilterList().size();
        } else {
            mList = userList;
            return mList.size();
        }
    }

    @Override
    public void setData(ArrayList list) {
        // The first user seen for each _id is kept. Later duplicates are removed from the caller's
        // list through it.remove(), so for ids a, b, a both lists end up as a, b.
        userList.clear();

        Iterator<User> it = list.iterator();
        while (it.hasNext()) {
            User user = (User) it.next();
            //check if there is a duplicated user and remove it
            boolean isDuplicate = false;
            for (User u : userList) {
                if (u._id.equals(user._id)) {
                    it.remove();
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate)
                userList.add(user);
        }

        //show the full list
        mList = userList;
        notifyDataSetChanged();
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private ArrayList<User> getFilterList() {
        ArrayList<User> tmp = new ArrayList<>();
        for (User u : userList) {
            // A case-insensitive substring match; an empty filter matches every user.
            if (u.getName().toLowerCase().contains(filter.toLowerCase())) {
                tmp.add(u);
            }
        }
        return tmp;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        isFilter = true;
        notifyDataSetChanged();
    }

    public void clearFilter() {
        filter = "";
        isFilter = false;
        notifyDataSetChanged();
    }
}
