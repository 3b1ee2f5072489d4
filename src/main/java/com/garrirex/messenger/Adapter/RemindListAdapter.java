/*
 * Shows users as a multi-select list where tapping a row toggles a check mark and adds that user
 * to, or removes them from, a selection list shared with the caller. Rows are matched to the
 * selection by _id, and each row view's tag holds a Boolean that mirrors whether the row is
 * checked. Data is loaded through the two-argument setData; the one-argument override does
 * nothing.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.RemindListHolder;

import java.util.ArrayList;

public class RemindListAdapter extends BaseFennecStyleAdapter<RemindListHolder> {

    public static final String TAG = RemindListAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<User> mList = new ArrayList<>();
    private ArrayList<User> selectUserList = new ArrayList<>();


    public RemindListAdapter(Context context) {
        super(context);
    }

    @Override
    public RemindListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_list, parent, false);
        return new RemindListHolder(v);
    }

    @Override
    public void onBindViewHolder(final RemindListHolder holder, final int position) {
        holder.tvName.setText(mList.get(position).getName());
        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);

        // Reset before the loop because holders are recycled; a row reused from a checked user
        // would otherwise keep its check mark and a true tag.
        holder.itemView.setTag(false);
        holder.imgItemCheck.setVisibility(View.GONE);
        for (int i = 0; i < selectUserList.size(); i++) {
            // Matched by _id, not object identity, so a selection holding separate User objects
            // for the same users still shows as checked.
            if (mList.get(position)._id.equals(selectUserList.get(i)._id)) {
                holder.imgItemCheck.setVisibility(View.VISIBLE);
                holder.itemView.setTag(true);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the Boolean set during bind; the new value decides whether the user is
                // added or removed.
                view.setTag(!((boolean) view.getTag()));
                if ((boolean) view.getTag()) {
                    holder.imgItemCheck.setVisibility(View.VISIBLE);
                    // Adds the User object from mList to the caller's selection list, so the
                    // caller sees the change without any callback.
                    selectUserList.add(mList.get(position));
                } else {
                    holder.imgItemCheck.setVisibility(View.GONE);
                    // Removes entries whose _id matches this row's user, whichever object was
                    // stored.
                    for (int i = 0; i < selectUserList.size(); i++) {
                        if (mList.get(position)._id.equals(selectUserList.get(i)._id)) {
                            selectUserList.remove(i);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * The user list is copied and the selection list is kept by reference. The caller's selection list is the one that clicks change
     * and that getSelectUserList returns.
     */
    public void setData(ArrayList<User> selectedmList, ArrayList<User> selectUserList) {
        this.mList.clear();
        this.selectUserList = selectUserList;
        this.mList.addAll(selectedmList);
        notifyDataSetChanged();
    }

    public ArrayList<User> getSelectUserList() {
        return this.selectUserList;
    }

    // Data is set through setData(ArrayList, ArrayList)
    @Override
    public void setData(ArrayList list) {
    }

}
