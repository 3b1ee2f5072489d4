/*
 * Lists phone-book contacts by name, each with a switch that shows the contact's isCheck flag.
 * setData swaps in the caller's list, and each bind tags the switch with its Contact. One external
 * click listener handles every switch and can find the row's Contact through the tag.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class ImportPhoneBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = ImportPhoneBookAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<Contact> mList = new ArrayList<>();

    private View.OnClickListener onClickListener;

    public ImportPhoneBookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_import_phone_book, parent, false);
        return new ImportPhoneBookListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to the only type onCreateViewHolder creates, so the cast always
        // holds.
        Contact contact = mList.get(position);
        final ImportPhoneBookListHolder importFriendListHolder = (ImportPhoneBookListHolder) holder;
        importFriendListHolder.tvName.setText(contact.getName());
        // The Contact stored in the tag is the same object as the list entry, so a listener that
        // changes isCheck through the tag changes the adapter's data as well.
        importFriendListHolder.switchCompat.setTag(contact);
        importFriendListHolder.switchCompat.setChecked(contact.isCheck);
        // Any checked-change listener is cleared, so the click listener is the only handler on the
        // switch.
        importFriendListHolder.switchCompat.setOnCheckedChangeListener(null);
        importFriendListHolder.switchCompat.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setData(ArrayList<Contact> data) {
        // Keeps the caller's list itself rather than a copy. Later changes to that list show after
        // the next refresh.
        mList = data;
        notifyDataSetChanged();
    }

    private class ImportPhoneBookListHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public RelativeLayout rlFriendView;
        public View viewLine;
        public SwitchCompat switchCompat;

        public ImportPhoneBookListHolder(View itemView) {
            super (itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            rlFriendView = itemView.findViewById(R.id.rl_friend);
            viewLine = itemView.findViewById(R.id.view_line);
            switchCompat = itemView.findViewById(R.id.switch_icon);
        }
    }
}
