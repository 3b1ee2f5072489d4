/*
 * Lists users who can be invited to a role, given by the type passed to the constructor. Each row
 * shows either an invite button or a waiting-for-confirmation label. Tapping invite remembers the
 * row in itemPosition and opens a confirmation dialog whose text depends on type. A positive
 * answer sends that row's User to the inherited item-click listener. The host can then call
 * addSelectRole to record the pending Adult for that row and redraw. setData supplies the users
 * and the already invited adults together.
 */
package com.garrirex.messenger.Adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.InviteRoleHolder;

import java.util.ArrayList;

public class InviteRoleListAdapter extends BaseFennecStyleAdapter<InviteRoleHolder> implements CustomDialogFragmentListener {
    public static final String TAG = InviteRoleListAdapter.class.getSimpleName();

    private AppCompatActivity activity;

    private ArrayList<User> mList = new ArrayList<>();
    private ArrayList<Adult> mAdultList = new ArrayList<>();

    /**
     * Decides the dialog text: TYPE_ROLE_MANAGER or TYPE_ROLE_CAREGIVER.
     */
    private int type = Constant.TYPE_ROLE_MANAGER;

    /**
     * Index of the last row whose invite was tapped. It stays -1 until the first tap, and it is
     * shared by the dialog callback and addSelectRole.
     */
    private int itemPosition = -1;

    public InviteRoleListAdapter(AppCompatActivity activity, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public InviteRoleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invite_role, parent, false);
        return new InviteRoleHolder(view);
    }

    @Override
    public void onBindViewHolder(InviteRoleHolder holder, final int position) {
        holder.tvName.setText(mList.get(position).getName());
        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);

        // Every row is first reset to the invite state because holders are reused. The loop below
        // then switches a row to waiting if that is needed.
        holder.tvInvite.setVisibility(View.VISIBLE);
        holder.tvWaitingConfirm.setVisibility(View.GONE);
        for (int i = 0; i < mAdultList.size(); i ++) {
            // A user counts as waiting only if one of the adults has the same _id and confirm is
            // false. An adult whose invite is confirmed leaves the invite button showing.
            if (mList.get(position)._id.equals(mAdultList.get(i)._id) && !mAdultList.get(i).confirm) {
                holder.tvInvite.setVisibility(View.GONE);
                holder.tvWaitingConfirm.setVisibility(View.VISIBLE);
            }
        }

        holder.tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the dialog opens, because the dialog's positive callback only gets
                // the DialogFragment and reads the row from this field.
                itemPosition = position;
                // A type other than TYPE_ROLE_MANAGER or TYPE_ROLE_CAREGIVER opens no dialog.
                switch (type) {
                    case Constant.TYPE_ROLE_MANAGER:
                        openDialog(new BasicDialogData(activity.getResources().getString(R.string.dialog_invite_manager_title),
                                activity.getResources().getString(R.string.dialog_invite_manager_content),
                                activity.getResources().getString(R.string.dialog_ok),
                                activity.getResources().getString(R.string.dialog_cancel)),
                                "invite_role",
                                activity.getResources().getDrawable(R.drawable.new_icon_info_green));
                        break;
                    case Constant.TYPE_ROLE_CAREGIVER:
                        openDialog(new BasicDialogData(activity.getResources().getString(R.string.dialog_invite_caregiver_title),
                                activity.getResources().getString(R.string.dialog_invite_caregiver_content),
                                activity.getResources().getString(R.string.dialog_ok),
                                activity.getResources().getString(R.string.dialog_cancel)),
                                "invite_role",
                                activity.getResources().getDrawable(R.drawable.new_icon_info_green));
                        break;
                }
            }
        });
    }

    private void openDialog(BasicDialogData basicDialogData, String tag, Drawable drawableIcon) {
        Bundle args = new Bundle();
        args.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(args);
        customBasicDialogFragment.setCustomDialogFragmentListener(this);
        // The adapter listens to the dialog itself. The tag given here is the one
        // onDialogPositiveClick switches on.
        customBasicDialogFragment.showDialog(activity.getSupportFragmentManager(), tag, drawableIcon);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch (dialog.getTag()) {
            case "invite_role":
                // Reports the User at the remembered itemPosition, meaning the row last tapped
                // before the dialog opened.
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemClick(mList.get(itemPosition));
                }
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    public void addSelectRole() {
        // If no row has been tapped, nothing is added, but the list is still refreshed.
        if (itemPosition >= 0) {
            // The new Adult is compared by _id on the next bind, so its confirm value decides
            // whether the row now shows the waiting label.
            mAdultList.add(mList.get(itemPosition).getAdultFromUser());
        }
        notifyDataSetChanged();
    }

    public void setData(ArrayList<User> list, ArrayList<Adult> adultList) {
        // Both lists are kept by reference. addSelectRole therefore appends to the caller's adult
        // list.
        mList = list;
        mAdultList = adultList;
        notifyDataSetChanged();
    }

    @Override
    public void setData(ArrayList list) {

    }
}
