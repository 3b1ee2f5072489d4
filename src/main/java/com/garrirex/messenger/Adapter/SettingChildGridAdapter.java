/*
 * Feeds a settings-screen grid of children, each cell showing the child's photo, name and a
 * relation label. getView inflates a new cell on every call instead of reusing the recycled view,
 * and builds the label by appending a relation-specific string to a common prefix. setData swaps
 * in the caller's list by reference and redraws.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

public class SettingChildGridAdapter extends BaseAdapter {

    public static final String TAG = SettingChildGridAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Child> mList;

    public SettingChildGridAdapter(Context context) {
        this.context = context;
        mList = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Child getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rowView = inflater.inflate(R.layout.item_setting_child_grid, viewGroup, false);
        PhotoImageView imgPhoto = rowView.findViewById(R.id.img_photo);
        // The photo is set through ImageManager's static helper with this adapter's context.
        ImageManager.setImagePhoto(context, imgPhoto, mList.get(position).child.photo);
        TextView tvName = rowView.findViewById(R.id.tv_name);
        tvName.setText(mList.get(position).child.getName());
        TextView tvRelation = rowView.findViewById(R.id.tv_relation);

        // Example: relation 10 appends the parent string, 5 the caregiver string, and 20 a newline
        // plus the administrator parent string; any other value leaves only the prefix.
        String relation = context.getString(R.string.setting_relation);
        switch (mList.get(position).relation) {
            case 10:
                relation += context.getResources().getString(R.string.parent);
                break;
            case 5:
                relation += context.getResources().getString(R.string.caregiver);
                break;
            case 20:
                relation += "\n" + context.getResources().getString(R.string.administrator_parent);
                break;
        }
        tvRelation.setText(relation);
        return rowView;
    }

    public void setData(ArrayList<Child> newList) {
        // The caller's list is kept, not copied, so later changes the caller makes to it are what
        // the grid shows on its next redraw.
        this.mList = newList;
        notifyDataSetChanged();
    }
}
