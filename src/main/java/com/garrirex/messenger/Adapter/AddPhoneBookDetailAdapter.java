/*
 * Lists contacts built from users, each row with a photo, a name and an editable phone number, and
 * collects the numbers typed in. setData turns each User into a new Contact, copying only the
 * first and last name. On bind, a per-row TextWatcher writes every edit back into that row's
 * Contact and then calls the OnEditTextUpdateListener given to the constructor. getValuePhoneBook
 * returns the contacts whose number is not blank after trimming. Photos and their background
 * colors come from setListPhoto in BaseFennecStyleAdapter.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Interface.OnEditTextUpdateListener;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

public class AddPhoneBookDetailAdapter extends BaseFennecStyleAdapter<AddPhoneBookDetailAdapter.AddPhoneBookDetailHolder> {
    public static final String TAG = AddPhoneBookDetailAdapter.class.getSimpleName();

    private ArrayList<Contact> mList = new ArrayList<>();
    private OnEditTextUpdateListener onEditTextUpdateListener;

    public AddPhoneBookDetailAdapter(Context context, OnEditTextUpdateListener listener) {
        super(context);
        this.onEditTextUpdateListener = listener;
    }

    @Override
    public AddPhoneBookDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_book_detail, parent, false);
        return new AddPhoneBookDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(AddPhoneBookDetailHolder holder, final int position) {
        holder.tvName.setText(mList.get(position).getName());
        setListPhoto(position, holder.imgPhoto, mList.get(position).photo);
        // The old watcher must be removed before setText. Otherwise setting this row's stored
        // number would fire the previous row's watcher and write the number into that other
        // Contact, and recycled holders would pile up watchers.
        if (holder.phoneWatcher != null) {
            holder.etPhone.removeTextChangedListener(holder.phoneWatcher);
        }
        holder.etPhone.setText(mList.get(position).phonenumber);
        // The new watcher, tied to this position's Contact, is added only after setText. That way,
        // filling in the stored number does not itself trigger a write-back or an update callback.
        holder.phoneWatcher = new ItemTextWatcher(mList.get(position));
        holder.etPhone.addTextChangedListener(holder.phoneWatcher);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void setData(ArrayList list) {
        mList.clear();
        for (User user : (ArrayList<User>) list) {
            Contact contact = new Contact();
            contact.firstname = user.firstname;
            contact.lastname = user.lastname;

            mList.add(contact);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Contact> getValuePhoneBook() {
        ArrayList<Contact> list = new ArrayList<>();

        for (Contact contact : mList) {
            // Because the number is trimmed first, a number made only of spaces counts as empty.
            // For example, "  " is skipped, while " 555 " is kept, spaces included.
            if (!TextUtils.isEmpty(contact.phonenumber.trim())) {
                list.add(contact);
            }
        }
        return list;
    }

    /**
     * Holds a reference to one Contact, so each keystroke updates that object directly. Only
     * onTextChanged does work; the other two callbacks are empty.
     */
    private class ItemTextWatcher implements TextWatcher {
        private Contact contact;

        public ItemTextWatcher(Contact user) {
            contact = user;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            contact.phonenumber = s.toString();
            onEditTextUpdateListener.OnItemEditTextUpdate();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class AddPhoneBookDetailHolder extends RecyclerView.ViewHolder{
        public PhotoImageView imgPhoto;
        public TextView tvName;
        public EditText etPhone;
        /**
         * The watcher currently attached to etPhone, kept so the next bind can detach it.
         */
        public TextWatcher phoneWatcher;

        public AddPhoneBookDetailHolder(View view) {
            super(view);
            imgPhoto = view.findViewById(R.id.img_photo);
            tvName = view.findViewById(R.id.tv_name);
            etPhone = view.findViewById(R.id.et_phone_number);

        }
    }
}
