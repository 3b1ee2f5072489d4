/*
 * Shows a list of Child entries in a RecyclerView, each row tinted green, red or blue by its
 * position and filled with the entry's name and photo. The caller supplies the list through
 * setData and the click listener through setOnClickListener. The listener is attached to each row
 * view both when it is inflated and again on each bind, and the bound position is stored as the
 * view tag. The listener only reaches rows that are inflated or bound after it is set.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.AccountListHolder;

import java.util.ArrayList;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListHolder> {
    public static final String TAG = AccountListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Child> mList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private int position = -1;

    public AccountListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public AccountListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false);
        view.setOnClickListener(onClickListener);
        return new AccountListHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountListHolder holder, int position) {
        // Colors cycle every three rows: positions 0, 3 and 6 get green, 1, 4 and 7 get red, and
        // 2, 5 and 8 get light blue. For example, position 7 gives 7 % 3 = 1, so red. The photo
        // background, name text and divider line all share that one color.
        switch (position % 3){
            case 0:
                holder.imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.green_new_bold));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.green_new_bold));
                holder.viewLine.setBackgroundResource(R.color.green_new_bold);
                break;
            case 1:
                holder.imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.red_new_bold));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.red_new_bold));
                holder.viewLine.setBackgroundResource(R.color.red_new_bold);
                break;
            case 2:
                holder.imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.blue_new_light_bold));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.blue_new_light_bold));
                holder.viewLine.setBackgroundResource(R.color.blue_new_light_bold);
                break;
        }


        holder.tvName.setText(mList.get(position).child.getName());
        ImageManager.setImagePhoto(context, holder.imgPhoto, mList.get(position).child.photo);

        // The tag holds the bound position, which a click listener can read back with getTag. It
        // is reset on each bind because a recycled view comes back at a different position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The adapter reads the caller's list itself, not a copy, and redraws every row.
     */
    public void setData(ArrayList<Child> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }
}
