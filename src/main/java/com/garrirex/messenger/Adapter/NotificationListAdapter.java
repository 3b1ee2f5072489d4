/*
 * Lists notifications, each with a photo, its text and optional confirm and cancel buttons taken
 * from the notification's JSON data. Each button's body gets the notification's id added and is
 * set as that button's tag for the shared click listener. Tapping the photo opens a preview
 * dialog. Binding the last row while isLastPage is false calls onBottomReachedListener, and
 * addData appends the next page, so the listener must be set before the last row is bound.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Activity.NotificationActivity;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.OnBottomReachedListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.ButtonData;
import com.garrirex.messenger.Module.Notification;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationListHolder> {

    public static final String TAG = NotificationActivity.class.getSimpleName();

    /**
     * Set by the caller to stop the bottom-reached callback once no further pages exist.
     */
    public boolean isLastPage = false;

    private Context context;
    private ArrayList<Notification> mList = new ArrayList<>();
    private OnBottomReachedListener onBottomReachedListener;
    private View.OnClickListener onClickListener;
    private FragmentManager fragmentManager;

    public NotificationListAdapter(Context context, View.OnClickListener onClickListener, FragmentManager fragmentManager) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public NotificationListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list, parent, false);
        return new NotificationListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationListHolder holder, int position) {

        holder.tvContent.setText(mList.get(position).text);

        ImageManager.setImagePhoto(context, holder.imgPhoto, mList.get(position).photo);
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = mList.get(position).photo;
                // The preview opens only with a fragment manager and a url that is neither empty
                // nor the literal string "null".
                if (fragmentManager != null && !url.equals("null") && !TextUtils.isEmpty(url)) {
                    PhotoPreviewFragment dialogFragment = PhotoPreviewFragment.newInstance(url);
                    if (!dialogFragment.isAdded()) {
                        dialogFragment.show(fragmentManager, "");
                    }
                }
            }
        });

        JSONArray ja = null;
        try {
            // If parsing fails, ja stays null and the button row is hidden below.
            JSONObject json = new JSONObject(mList.get(position).data);
            ja = json.optJSONArray("buttons");
        } catch (JSONException ignore) {
        }

        if (!TextUtils.isEmpty(mList.get(position).data) && !mList.get(position).data.equals("null") && ja != null) {
            holder.llBtn.setVisibility(View.VISIBLE);
            // Tags and listeners are reset because holders are recycled; a button missing from the
            // array keeps a null tag and no listener.
            holder.imgConfirm.setTag(null);
            holder.imgConfirm.setOnClickListener(null);
            holder.imgDeny.setTag(null);
            holder.imgDeny.setOnClickListener(null);
            try {
                for (int i = 0; i < ja.length(); i++) {
                    // Only the keys "confirm" and "cancel" are used; buttons with any other key
                    // are skipped.
                    ButtonData buttonData = new ButtonData(ja.optJSONObject(i));
                    if (buttonData.key.equals("confirm")) {
                        String id = mList.get(position)._id;
                        // The body must be a JSON object string. For example, {"a":1} becomes
                        // {"a":1,"notificationId":id} before it is stored back on the ButtonData.
                        JSONObject json = new JSONObject(buttonData.body);
                        json.put("notificationId", id);
                        buttonData.body = json.toString();
                        holder.imgConfirm.setTag(buttonData);
                        holder.imgConfirm.setOnClickListener(onClickListener);
                    }
                    if (buttonData.key.equals("cancel")) {
                        String id = mList.get(position)._id;
                        JSONObject json = new JSONObject(buttonData.body);
                        json.put("notificationId", id);
                        buttonData.body = json.toString();
                        holder.imgDeny.setTag(buttonData);
                        holder.imgDeny.setOnClickListener(onClickListener);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                holder.llBtn.setVisibility(View.GONE);
            }
        } else {
            holder.llBtn.setVisibility(View.GONE);
        }

        //check if it's the bottom
        if (position == mList.size() - 1 && !isLastPage) {
            onBottomReachedListener.onBottomReached(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<Notification> list) {
        // The previously held list, which may be a caller's list, is emptied before the new one is
        // kept by reference, unless it is the same list.
        if (mList != list) {
            mList.clear();
        }
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Each notification is appended to the held list, which may be the caller's list passed to
     * setData, and then the whole list is refreshed.
     */
    public void addData(ArrayList<Notification> list) {
        for (Notification notification : list) {
            mList.add(notification);
        }
        notifyDataSetChanged();
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /**
     * Holds the views looked up once per inflated row so that binding can reuse them.
     */
    public class NotificationListHolder extends RecyclerView.ViewHolder {
        public PhotoImageView imgPhoto;
        public TextView tvContent;
        public LinearLayout llBtn;
        public ImageView imgConfirm, imgDeny;

        public NotificationListHolder(@NonNull View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvContent = itemView.findViewById(R.id.tv_content);
            llBtn = itemView.findViewById(R.id.ll_btn);
            imgConfirm = itemView.findViewById(R.id.img_btn_confirm);
            imgDeny = itemView.findViewById(R.id.img_btn_deny);
        }
    }
}
