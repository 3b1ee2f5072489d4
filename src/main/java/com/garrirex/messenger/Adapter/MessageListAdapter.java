/*
 * Renders a chat-room list where date headers and chat rows share one RecyclerView, using the
 * element's type to decide which view each position gets. A date element is formatted into a
 * header. A chat row is filled in two steps: setChatData sets the name, avatar, colour and click
 * data, then setLastMessage sets the time, unread badge and a hint chosen by message type.
 * setAcceptSchedule stores a pending room, and the chat opens when that room's row is next bound.
 * The colour that setChatData stores in the row's tag is read for that call, so the two steps must
 * stay in this order.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Constant.EmojiConstant;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.ViewHolder.ChatListHolder;
import com.garrirex.messenger.ViewHolder.DateHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListAdapter extends RecyclerView.Adapter {

    public static final String TAG = MessageListAdapter.class.getSimpleName();

    private Context context;
    /**
     * Applied to every chat row in setChatData at bind time, so rows bound before
     * setOnClickListener keep the earlier (possibly null) listeners until they are rebound.
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    /**
     * Raw list mixing Long timestamps (date headers) and ChatListData (chat rows); getItemViewType
     * treats any non-ChatListData element as a date, which onBindViewHolder then unboxes as a
     * long.
     */
    private ArrayList mList = new ArrayList();
    private final int VIEW_TYPE_DATE = 0;
    private final int VIEW_TYPE_OBJECT = 1;

    /**
     * Pending action and room set by setAcceptSchedule; onBindViewHolder clears both once they
     * have been used.
     */
    private String action;
    private String roomId;

    /**
     * Passed unchanged to MessageManager.startChatting when the pending schedule room is bound.
     */
    private ArrayList<Child> mChildList = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only ChatListData counts as a chat row; every other element type falls to the date view.
        if (mList.get(position) instanceof ChatListData) {
            return VIEW_TYPE_OBJECT;
        } else {
            return VIEW_TYPE_DATE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_OBJECT gets a date header.
        if (viewType != VIEW_TYPE_OBJECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_date, parent, false);
            return new DateHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
            return new ChatListHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_DATE:
                TextView textView = holder.itemView.findViewById(R.id.tv_date);

                // The cast unboxes the element, so a date position must hold a Long.
                long time = (long) mList.get(position);
                textView.setText(TimeDateFormat.getChatDate(time));
                break;
            case VIEW_TYPE_OBJECT:
                ChatListHolder dataHolder = (ChatListHolder) holder;
                ChatListData chat = (ChatListData) mList.get(position);

                // setChatData runs first because it puts the "color" entry into the tag map read
                // below.
                setChatData(dataHolder, position);
                setLastMessage(dataHolder, chat);

                // Fires only for the "acceptSchedule" action, and only when the bound chat's room
                // id equals the stored roomId.
                if ("acceptSchedule".equals(action) && chat.roomMetaData.id.equals(roomId)) {
                    Map tagMap= (Map) dataHolder.itemView.getTag();
                    Constant.FenColor fenColor = (Constant.FenColor) tagMap.get("color");
                    MessageManager.getInstance().startChatting(context, chat, mChildList, fenColor);
                    // Clearing both fields makes the chat open once rather than on every later
                    // rebind of that row.
                    action = null;
                    roomId = null;
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The caller's list is kept by reference, so later changes to it show only after another
     * notify call.
     */
    public void setData(ArrayList list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Nothing is refreshed here; the action takes effect only when the matching row is next bound,
     * for example after setData.
     */
    public void setAcceptSchedule(String action, String roomId, ArrayList<Child> childList) {
        this.action = action;
        this.roomId = roomId;
        this.mChildList = childList;
    }

    /**
     * Counts date headers (VIEW_TYPE_DATE) before position, walking the list each time a row is
     * bound. With headers at 0 and 3, position 5 gives 2.
     */
    private int getTitleCountBeforePosition(int position) {
        int count = 0;
        for (int i=0; i<position; i++) {
            if (getItemViewType(i) == VIEW_TYPE_DATE) {
                count++;
            }
        }
        return count;
    }

    /**
     * When the chat has no lastMessage, the time and hint are cleared and the unread and icon views hidden.
     */
    private void setLastMessage(ChatListHolder holder, ChatListData chat) {
        RoomMessage roomMessage = chat.lastMessage;
        if (roomMessage != null) {
            // createdAt is formatted in the device's default time zone.
            holder.tvTime.setText(TimeDateFormat.getAMPMTime(roomMessage.createdAt, TimeZone.getDefault()));

            // A count of zero or less hides the badge.
            if (chat.unRead > 0) {
                holder.tvUnreadCount.setVisibility(View.VISIBLE);
                holder.tvUnreadCount.setText(Integer.toString(chat.unRead));
            } else {
                holder.tvUnreadCount.setVisibility(View.GONE);
            }

            // Types not listed here, plain text among them, go to the default branch, which treats
            // data.text as text that may contain bracketed emoji tokens.
            switch (roomMessage.type) {
                case "image": {
                    holder.imgIcon.setVisibility(View.GONE);
                    holder.tvMessageHint.setVisibility(View.VISIBLE);
                    // The wording is "send" when the message's sender equals the stored user ID,
                    // and "get" otherwise.
                    holder.tvMessageHint.setText(chat.lastMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                            context.getResources().getString(R.string.message_send_photo) : context.getResources().getString(R.string.message_get_photo));
                    break;
                }

                case "doodle": {

                    // For doodles, the sender is compared with the stored user object's _id. Both
                    // branches of each inner ternary give the same string, so this outer check
                    // alone decides the wording.
                    User user = SharedPreferenceUtils.getMyselfUser(context);

                    holder.imgIcon.setVisibility(View.GONE);
                    holder.tvMessageHint.setVisibility(View.VISIBLE);
                    if (user._id.equals(chat.lastMessage.fromUserId)) {
                        holder.tvMessageHint.setText(chat.lastMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                                context.getResources().getString(R.string.message_send_doodle) : context.getResources().getString(R.string.message_send_doodle));
                    } else {
                        holder.tvMessageHint.setText(chat.lastMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                                context.getResources().getString(R.string.message_get_doodle) : context.getResources().getString(R.string.message_get_doodle));
                     }
                    break;
                }

                case "schedule": {
                    holder.imgIcon.setVisibility(View.GONE);
                    holder.tvMessageHint.setVisibility(View.VISIBLE);
                    holder.tvMessageHint.setText(chat.lastMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                            context.getResources().getString(R.string.message_send_schedule) : context.getResources().getString(R.string.message_get_schedule));
                    break;
                }

                case "voice": {
                    // A voice message shows only an icon and hides the text hint.
                    holder.imgIcon.setVisibility(View.VISIBLE);
                    holder.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voice_white));
                    holder.tvMessageHint.setVisibility(View.GONE);
                    break;
                }

                case "sticker": {
                    holder.imgIcon.setVisibility(View.GONE);
                    holder.tvMessageHint.setVisibility(View.VISIBLE);
                    holder.tvMessageHint.setText(chat.lastMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                            context.getResources().getString(R.string.message_send_sticker) : context.getResources().getString(R.string.message_get_sticker));
                    break;
                }

                default: {
                    holder.imgIcon.setVisibility(View.GONE);
                    holder.tvMessageHint.setVisibility(View.VISIBLE);
                    setEmojiTextForLastMessage(roomMessage, holder.tvMessageHint);
                    break;
                }
            }
        } else {
            holder.tvTime.setText("");
            holder.tvUnreadCount.setVisibility(View.GONE);
            holder.imgIcon.setVisibility(View.GONE);
            holder.tvMessageHint.setText("");
        }
    }

    private void setEmojiTextForLastMessage(RoomMessage roomMessage, TextView tvMessage) {
        // text is used as is, with no null check before it is wrapped and matched.
        String text = roomMessage.data.text;
        float textSize = tvMessage.getTextSize();
        SpannableString spannableString = new SpannableString(text);
        // Matches a bracketed token with no ']' inside. In "hi [ab]!" the match is "[ab]", from
        // index 3 to 7.
        String match = "\\[[^\\]]+\\]";
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(text);
        int emojiCounts = 0;
        String e = "";
        // Every bracketed match is counted, known emoji or not, and e keeps the last match for the
        // whole-message check below.
        while (matcher.find()) {
            emojiCounts++;
            e = matcher.group();
            //查看是不是有噢
            if (EmojiConstant.getInstance().getEmojiImageId(e) != -1) {
                // The replacement happens before the drawable lookup, so that token is drawn from
                // its _white resource.
                if(e.equals("[e_1f4de]")){
                    e = "[e_1f4de_white]";//通话图标用白色版本替代
                }
                Drawable drawable = context.getResources().getDrawable(EmojiConstant.getInstance().getEmojiImageId(e));
                // The width keeps the drawable's aspect ratio at the line's text height. An
                // intrinsic 64x32 image with textSize 40 gets bounds 80x40.
                drawable.setBounds(0, 0, (int) (1f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * textSize), (int) textSize);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The span covers the whole bracketed token, so the image is drawn in place of its
                // characters.
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A message that is exactly one bracketed token (for example "[ab]") shows a generic emoji
        // hint instead. "[ab][cd]" counts 2 matches, so it keeps the spans.
        if (emojiCounts == 1 && text.equals(e)) {
            tvMessage.setText(roomMessage.fromUserId.equals(SharedPreferenceUtils.getUserID(context)) ?
                            context.getResources().getString(R.string.message_send_emoji) : context.getResources().getString(R.string.message_get_emoji));
        } else {
            tvMessage.setText(spannableString);
        }
    }


    private void setChatData(ChatListHolder holder, int position) {
        // The map becomes the row's tag: ChatListData.TAG maps to the chat for the click
        // listeners, and "color" maps to the colour read by the accept-schedule check.
        Map tagMap = new HashMap();
        ChatListData chat = (ChatListData) mList.get(position);
        tagMap.put(ChatListData.TAG, chat);

        //如果时只聊两个人，加载chat的第一个人，群聊则加载chat.roomMetaData.name
        switch (chat.roomMetaData.type) {
            case "single":
                if (!chat.users.isEmpty()) {
                    holder.tvName.setText(chat.users.get(0).getName());
                } else {
                    holder.tvName.setText(context.getResources().getString(R.string.message_your_friend));
                }
                break;
            case "group":
                holder.tvName.setText(chat.roomMetaData.name);
                break;
        }

        // Colours cycle red, yellow, green, blue over chat rows only, with date headers
        // subtracted. With headers at 0 and 3, position 5 gives (5-2)%4 = 3, which is blue.
        switch ((position-getTitleCountBeforePosition(position))%4) {
            case 0:
                switch (chat.roomMetaData.type) {
                    case "single":
                        // A single chat with users shows the first user's photo; with no users it
                        // falls back to the default icon of the row's colour.
                        if (!chat.users.isEmpty()) {
                            ImageManager.setImageObject(context, holder.imgPhoto, chat.users.get(0).photo, Constant.FenColor.FEN_RED);
                        } else {
                            ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_red, Constant.FenColor.FEN_RED);
                        }
                        break;
                    case "group":
                        ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_group_red, Constant.FenColor.FEN_RED);
                        break;
                }
                // The colour is stored even when the room type matches neither case and no avatar
                // is set.
                tagMap.put("color", Constant.FenColor.FEN_RED);
                holder.llBg.setBackgroundResource(R.drawable.bg_message_list_red);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.red_new_dark));
                holder.tvUnreadCount.setTextColor(context.getResources().getColor(R.color.red_new_dark));
                break;
            case 1:
                switch (chat.roomMetaData.type) {
                    case "single":
                        if (!chat.users.isEmpty()) {
                            ImageManager.setImageObject(context, holder.imgPhoto, chat.users.get(0).photo, Constant.FenColor.FEN_YELLOW);
                        } else {
                            ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_yellow, Constant.FenColor.FEN_YELLOW);
                        }
                        break;
                    case "group":
                        ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_group_yellow, Constant.FenColor.FEN_YELLOW);
                        break;
                }
                tagMap.put("color", Constant.FenColor.FEN_YELLOW);
                holder.llBg.setBackgroundResource(R.drawable.bg_message_list_yellow);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.yellow_new_dark));
                holder.tvUnreadCount.setTextColor(context.getResources().getColor(R.color.yellow_new_dark));
                break;
            case 2:
                switch (chat.roomMetaData.type) {
                    case "single":
                        if (!chat.users.isEmpty()) {
                            ImageManager.setImageObject(context, holder.imgPhoto, chat.users.get(0).photo, Constant.FenColor.FEN_GREEN);
                        } else {
                            ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_green, Constant.FenColor.FEN_GREEN);
                        }
                        break;
                    case "group":
                        ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_group_green, Constant.FenColor.FEN_GREEN);
                        break;
                }
                tagMap.put("color", Constant.FenColor.FEN_GREEN);
                holder.llBg.setBackgroundResource(R.drawable.bg_message_list_green);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.green_new_dark));
                holder.tvUnreadCount.setTextColor(context.getResources().getColor(R.color.green_new_dark));
                break;
            case 3:
                switch (chat.roomMetaData.type) {
                    case "single":
                        if (!chat.users.isEmpty()) {
                            ImageManager.setImageObject(context, holder.imgPhoto, chat.users.get(0).photo, Constant.FenColor.FEN_BLUE);
                        } else {
                            ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_blue, Constant.FenColor.FEN_BLUE);
                        }
                        break;
                    case "group":
                        ImageManager.setImageObject(context, holder.imgPhoto, R.drawable.icon_default_group_blue, Constant.FenColor.FEN_BLUE);
                        break;
                }
                tagMap.put("color", Constant.FenColor.FEN_BLUE);
                holder.llBg.setBackgroundResource(R.drawable.bg_message_list_blue);
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.blue_new_dark));
                holder.tvUnreadCount.setTextColor(context.getResources().getColor(R.color.blue_new_dark));
                break;
        }

        // Each bind replaces the tag with a fresh map, so listeners always see this row's current
        // chat and colour.
        holder.itemView.setTag(tagMap);

        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Both listeners are stored together and take effect on chat rows bound after this call.
     */
    public void setOnClickListener(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }
}
