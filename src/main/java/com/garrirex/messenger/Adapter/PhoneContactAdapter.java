/*
 * Lists imported phone contacts with a name, a photo and an invite action that opens
 * ContactDetailActivity for that contact. Photos are looked up per bind through ImageManager by
 * contact id and handed to the base adapter's setListPhoto. setData swaps in the caller's list by
 * reference and redraws.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrirex.messenger.Activity.ContactDetailActivity;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.ImportContact;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.PhoneContactHolder;

import java.util.ArrayList;

public class PhoneContactAdapter extends BaseFennecStyleAdapter<PhoneContactHolder> {

    public static final String TAG = PhoneContactAdapter.class.getSimpleName();

    /**
     * Built once in the constructor and reused for every row's photo lookup.
     */
    private ImageManager imageManager;

    private ArrayList<ImportContact> mapArrayList = new ArrayList<>();

    public PhoneContactAdapter(Context context) {
        super(context);
        imageManager = new ImageManager(context);
    }

    @Override
    public PhoneContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_contact, parent, false);
        return new PhoneContactHolder(v);
    }

    @Override
    public void onBindViewHolder(PhoneContactHolder holder, int position) {
        // Final, so the invite handler keeps this exact contact instead of reading the list by
        // position when clicked.
        final ImportContact contact = mapArrayList.get(position);
        holder.tvName.setText(contact.name);
        // The lookup runs on each bind, including each time a recycled row is reused.
        Bitmap decodePhoto = imageManager.getPhotoBitmap(contact.id);
        setListPhoto(position, holder.imgPhoto, decodePhoto);

        holder.tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact travels as a Parcelable under the key "ImportContact", so the
                // receiving screen has to read it back with that same key.
                Bundle bundle = new Bundle();
                bundle.putParcelable("ImportContact", contact);
                context.startActivity(new Intent().setClass(context, ContactDetailActivity.class).putExtras(bundle));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mapArrayList.size();
    }

    @Override
    public void setData(ArrayList mapArrayList) {
        this.mapArrayList = mapArrayList;
        notifyDataSetChanged();
    }
}
