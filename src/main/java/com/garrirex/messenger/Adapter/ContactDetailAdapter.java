/*
 * Shows one contact's details as a single list: a header row with the contact's name and photo,
 * then one row per phone number, then one row per email address. Every position and count is
 * worked out from the contact passed to setData, so setData must be called before the RecyclerView
 * asks for counts or types. The row order is header at 0, phones at 1..n, and emails after them;
 * onBindViewHolder reverses that arithmetic to pick the list index. Taps on a phone or email
 * button go to the listener set with setItemClick, if one is set.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.ImportContact;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

public class ContactDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ImportContact contact;

    public ContactDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so the caller must refresh
     * the list when the contact is replaced after the adapter is attached.
     */
    public void setData(ImportContact importContact) {
        this.contact = importContact;
    }

    class ViewType {
        private static final int PhotoImage = 0;
        private static final int PhoneNumber = 1;
        private static final int Email = 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ViewType.PhotoImage;
        // With 2 phone numbers, positions 1 and 2 are phone rows and positions 3 and after are
        // email rows.
        if (position >= 1 && position <= contact.phoneNumbers.size()) return ViewType.PhoneNumber;
        return ViewType.Email;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case ViewType.PhotoImage:
                // Inflated with no parent, so the root's XML layout params are not applied; the
                // minimum width from the parent's measured width makes the row span the list
                // instead.
                View viewPhoto = inflater.inflate(R.layout.item_contact_detail_photoimage, null, false);
                viewPhoto.setMinimumWidth(parent.getMeasuredWidth());
                viewHolder = new PhotoImageViewHolder(viewPhoto);
                break;
            case ViewType.PhoneNumber:
                View viewPhone = inflater.inflate(R.layout.item_contact_detail_phonenumber, null, false);
                viewPhone.setMinimumWidth(parent.getMeasuredWidth());
                viewHolder = new PhoneNumberViewHolder(viewPhone);
                break;
            case ViewType.Email:
                View viewEmail = inflater.inflate(R.layout.item_contact_detail_email, null, false);
                viewEmail.setMinimumWidth(parent.getMeasuredWidth());
                viewHolder = new EmailViewHolder(viewEmail);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ViewType.PhotoImage:
                ((PhotoImageViewHolder) holder).binding(contact);
                break;
            case ViewType.PhoneNumber:
                ((PhoneNumberViewHolder) holder).binding(contact.phoneNumbers.get(position - 1));
                break;
            case ViewType.Email:
                ((EmailViewHolder) holder).binding(contact.emails.get(position - contact.phoneNumbers.size() - 1));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per phone number and one per email.
        return 1 + contact.phoneNumbers.size() + contact.emails.size();
    }

    public interface ContactDetailAdapterItemClick {
        void onPhoneItemClick(String phoneNumber, int pos);

        void onEmailItemClick(String email, int pos);
    }

    /**
     * Stays null until setItemClick is called; both button handlers check for null, so taps do
     * nothing without a listener.
     */
    private ContactDetailAdapterItemClick itemClick = null;

    public void setItemClick(ContactDetailAdapterItemClick itemClick) {
        this.itemClick = itemClick;
    }

    class PhotoImageViewHolder extends RecyclerView.ViewHolder {
        private PhotoImageView imgPhoto;
        private TextView tvName;

        public PhotoImageViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
            imgPhoto = v.findViewById(R.id.img_photo);
        }

        /**
         * Looks up a stored bitmap by contact id; when none is found, it falls back to
         * ImageManager.setImagePhoto with an empty string.
         */
        public void binding(ImportContact importContact) {
            tvName.setText(importContact.name);
            ImageManager imageManager = new ImageManager(context);
            Bitmap imageBitmap = imageManager.getPhotoBitmap(importContact.id);
            if (imageBitmap == null) {
                ImageManager.setImagePhoto(context, imgPhoto, "");
            } else {
                imgPhoto.setImageBitmap(imageBitmap);
            }
        }
    }

    class PhoneNumberViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPhone;
        private TextView btnPhone;

        public PhoneNumberViewHolder(View v) {
            super(v);
            tvPhone = v.findViewById(R.id.tv_phone);
            btnPhone = v.findViewById(R.id.btn_phone);
        }

        public void binding(String phoneNumber) {
            tvPhone.setText(phoneNumber);
            // The listener is replaced on every bind, so a recycled holder reports its current
            // number. getLayoutPosition counts the header row, so it is not an index into
            // phoneNumbers.
            btnPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onPhoneItemClick(phoneNumber, getLayoutPosition());
                    }
                }
            });

        }
    }

    class EmailViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmail;
        private TextView btnEmail;

        public EmailViewHolder(View v) {
            super(v);
            tvEmail = v.findViewById(R.id.tv_mail);
            btnEmail = v.findViewById(R.id.btn_mail);
        }

        public void binding(String email) {
            tvEmail.setText(email);
            // As with phones, the position passed on is the row's place in the whole list, so the
            // first email reports 1 plus the phone count.
            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onEmailItemClick(email, getLayoutPosition());
                    }
                }
            });

        }
    }
}
