/*
 * Shows contacts as a RecyclerView list sorted by name, each row inflated from the friend list
 * item layout. setData takes the caller's list by reference, sorts that same list in place with
 * NAME_COMPARATOR and redraws. onBindViewHolder fills the name and photo, then forwards taps and
 * long presses with the row's Contact to the item click listener inherited from
 * BaseFennecStyleAdapter, when one is set.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.FriendListHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhoneBookListAdapter extends BaseFennecStyleAdapter<FriendListHolder> {

    public static final String TAG = ChildFriendListAdapter.class.getSimpleName();

    /**
     * Empty until setData, so getItemCount is 0 before any data arrives; setData replaces this
     * object with the caller's list instead of copying it.
     */
    private ArrayList<Contact> mList = new ArrayList<>();

    public PhoneBookListAdapter(Context context) {
        super(context);
    }

    @Override
    public FriendListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        return new FriendListHolder(v);
    }

    @Override
    public void onBindViewHolder(FriendListHolder holder, final int position) {
        holder.tvName.setText(mList.get(position).getName());
        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);

        // Listeners are set again on every bind, so a recycled row reports the contact it was last
        // bound to.
        holder.rlFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemClick(mList.get(position));
                }
            }
        });

        holder.rlFriendView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemLongClick(mList.get(position));
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Collator.getInstance() uses the default locale, so names are ordered by that language's
     * rules instead of raw char codes; one instance is shared by every sort.
     */
    public final static Comparator<Contact> NAME_COMPARATOR = new Comparator<Contact>() {

        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Contact contact1, Contact contact2) {
            return sCollator.compare(contact1.getName(), contact2.getName());
        }
    };

    @Override
    public void setData(ArrayList mList) {
        this.mList = mList;
        Collections.sort(mList, NAME_COMPARATOR);
        notifyDataSetChanged();
    }

}
