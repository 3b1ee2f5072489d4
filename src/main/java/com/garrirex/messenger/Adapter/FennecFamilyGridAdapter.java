/*
 * Shows a fixed set of drawables from Utils.getFennecFamilyDrawableList, loaded once in the
 * constructor, with one image per cell. When a click listener is set, each cell is tagged with its
 * position and clicks are forwarded to that listener, which reads the tag to tell which image was
 * picked.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;

import java.util.ArrayList;

public class FennecFamilyGridAdapter extends RecyclerView.Adapter<FennecFamilyGridAdapter.FennecFamilyHolder>{
	public static final String TAG = FennecFamilyGridAdapter.class.getSimpleName();

	/**
	 * The initial empty list is replaced in the constructor, and the item count follows it.
	 */
	private ArrayList<Drawable> familyDrawableList = new ArrayList<>();
	private View.OnClickListener onClickListener;
	private Context mContext;

	public FennecFamilyGridAdapter(Context context){
		mContext = context;
		familyDrawableList = Utils.getFennecFamilyDrawableList(context);
	}

	@Override
	public FennecFamilyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fennec_family, parent, false);
		return new FennecFamilyHolder(v);
	}

	@Override
	public void onBindViewHolder(FennecFamilyHolder holder, int position) {
		holder.imgPhoto.setImageDrawable(familyDrawableList.get(position));

		// The listener must be set before rows are bound; rows bound earlier get no listener or
		// tag until they are bound again.
		if (onClickListener != null) {
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(onClickListener);
		}

	}

	@Override
	public int getItemCount() {
		return familyDrawableList.size();
	}

	public void setOnClickListener(View.OnClickListener l){
		onClickListener = l;
	}

	protected class FennecFamilyHolder extends RecyclerView.ViewHolder{
		public ImageView imgPhoto;

		public FennecFamilyHolder(View v) {
			super(v);
			imgPhoto = v.findViewById(R.id.img_family_photo);
		}
	}
}
