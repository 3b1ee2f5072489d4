/*
 * Builds a single flat list for choosing which children and friends to import. setData sorts the
 * Child items and the Friend items by name. Each group is placed under its own String heading, and
 * a group with no members is left out. getItemViewType tells headings and people apart by each
 * item's runtime type, which decides the holder that is created and how the row is bound. Toggling
 * a person's switch is handled by one external click listener, which receives the underlying User
 * through the switch's tag.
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

import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flat list mixing String section titles (LIST_TITLE) with Child and Friend rows
 * (LIST_CONTENT). The order of items in mList is the order on screen.
 */
public class ImportFriendListAdapter extends BaseFennecStyleAdapter<RecyclerView.ViewHolder> {
    public static final String TAG = ImportFriendListAdapter.class.getSimpleName();

    /**
     * Raw list, because it mixes String headings with Child and Friend objects. Callers must read
     * items through their runtime type.
     */
    private List mList = new ArrayList<>();

    private View.OnClickListener onClickListener;

    public ImportFriendListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LIST_TITLE){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_friend_list_title, parent, false);
            return new TitleListHolder(view);
        } else if (viewType == LIST_CONTENT){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_import_friend_list, parent, false);
            return new ImportChildListHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again here from the item, so it always agrees with the
        // holder that onCreateViewHolder made for this position.
        int type = getItemViewType(position);
        if (type  == LIST_TITLE){
            TitleListHolder titleListHolder = (TitleListHolder) holder;
            // The cast holds because setData only adds Strings besides Child and Friend items, and
            // only those get LIST_TITLE.
            titleListHolder.setTitle((String) mList.get(position));
        } else if (type  == LIST_CONTENT){
            final ImportChildListHolder importFriendListHolder = (ImportChildListHolder) holder;
            // Starts from an empty User. An item at a content position is always a Child or a
            // Friend, so one of the two branches below replaces it.
            User child = new User();
            // Holders are reused, so the switch is made visible again first. Otherwise a row that
            // once held an inactive Friend would keep its switch hidden.
            importFriendListHolder.switchCompat.setVisibility(View.VISIBLE);
            if (mList.get(position) instanceof Child)
                child = ((Child) mList.get(position)).child;
            if (mList.get(position) instanceof Friend) {
                child = ((Friend) mList.get(position)).friend;
                // A Friend shows its switch only when isActivited is true. A hidden switch is
                // INVISIBLE rather than GONE, so the row layout stays the same.
                if (((Friend) mList.get(position)).isActivited)
                    importFriendListHolder.switchCompat.setVisibility(View.VISIBLE);
                else importFriendListHolder.switchCompat.setVisibility(View.INVISIBLE);
            }
            importFriendListHolder.tvName.setText(child.getName());
            setContentListPhoto(position, importFriendListHolder.imgPhoto, child.photo);

            // The tag carries this row's User, so the single shared click listener can tell from
            // the clicked view which person was toggled.
            importFriendListHolder.switchCompat.setTag(child);
            importFriendListHolder.switchCompat.setChecked(child.isCheck);
            // Removes any checked-change listener so that only the click listener set next reacts
            // to user taps.
            importFriendListHolder.switchCompat.setOnCheckedChangeListener(null);
            importFriendListHolder.switchCompat.setOnClickListener(onClickListener);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setData(ArrayList list) {
        mList.clear();
        ArrayList<Child> children = new ArrayList<>();
        ArrayList<Friend> friends = new ArrayList<>();
        for (Object object : list) {
            if (object instanceof Child) children.add((Child) object);
            if (object instanceof Friend) friends.add((Friend) object);
        }

        Collections.sort(children, Child.NAME_COMPARATOR);
        Collections.sort(friends, Friend.NAME_COMPARATOR);
        // Example: two children and no friends give mList = [children heading, child A, child B].
        // That is three items, and no friends heading appears.
        if (children.size() > 0) {
            mList.add(context.getResources().getString(R.string.children));
            for (Child child : children) mList.add(child);
        }
        if (friends.size() > 0) {
            mList.add(context.getResources().getString(R.string.friends));
            for (Friend friend : friends) mList.add(friend);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other object, in practice the heading Strings, falls through to LIST_TITLE.
        if (mList.get(position) instanceof Child
            || mList.get(position) instanceof Friend)
            return LIST_CONTENT;

        return LIST_TITLE;
    }

    private class ImportChildListHolder extends RecyclerView.ViewHolder {
        public PhotoImageView imgPhoto;
        public TextView tvName;
        public RelativeLayout rlFriendView;
        public View viewLine;
        public SwitchCompat switchCompat;

        public ImportChildListHolder(View itemView) {
            super (itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            rlFriendView = itemView.findViewById(R.id.rl_friend);
            viewLine = itemView.findViewById(R.id.view_line);
            switchCompat = itemView.findViewById(R.id.switch_icon);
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
            // Picks the colour by comparing against the same resource strings that setData
            // inserted. A heading with any other text keeps whatever colour the view already had.
            if (title.equals(context.getResources().getString(R.string.children))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.green_time_restriction_text));
                viewLine.setBackgroundResource(R.color.green_time_restriction_text);
            }
            if (title.equals(context.getResources().getString(R.string.friends))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.blue_new_background));
                viewLine.setBackgroundResource(R.color.blue_new_background);
            }
        }
    }
}
