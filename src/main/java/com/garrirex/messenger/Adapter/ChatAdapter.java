/*
 * Shows one chat conversation in a RecyclerView, mixing real messages with date-divider rows whose
 * sender is "system". setData rebuilds the whole list through addDate, which adds a divider each
 * time the formatted chat date changes. prependData adds older messages at the top, and appendData
 * adds one new message at the bottom; each adds dividers where two days meet. When a row is bound,
 * the sender is compared with the current user to choose the bubble side, and setMessage then
 * fills the one content view that matches the type code from getItemViewType. Binding position 0
 * while isFirstPage is false calls the top-reached listener, which is the hook for loading older
 * messages into prependData.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.Api.ApiScheduleCallback;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Constant.EmojiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Interface.OnTopReachedListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.MessageSchedule;
import com.garrirex.messenger.ViewHolder.ChatHolder;
import com.garrirex.messenger.ViewHolder.DateHolder;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts the holder to ChatHolder
 * itself, and only does so for non-divider rows.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    public static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * Passed on to MessageSchedule.setSchedule. Only the room overload of setData assigns it, so
     * it stays null when only the child-user overload has been used.
     */
    private String roomId;
    /**
     * getItemViewType returns this code for divider rows. Codes 0 to 5 are content types and go to
     * the item_chat layout.
     */
    private final int TYPE_SYSTEM = 1000;
    /**
     * TYPE_FRIEND and TYPE_USER are never returned by getItemViewType. They only tell setMessage
     * which side of the bubble to fill.
     */
    private final int TYPE_FRIEND = 1001;
    private final int TYPE_USER = 1002;
    /**
     * Ordered oldest first, because older messages are inserted at index 0 and new ones are added
     * at the end. Divider rows sit directly before the first message of their day.
     */
    private ArrayList<RoomMessage> mList = new ArrayList<>();
    private FennecBasicActivity fennecBasicActivity;
    private Constant.FenColor fenColor;
    /**
     * True while addDate is rebuilding mList. prependData and appendData return without changes
     * while it is set.
     */
    private boolean refreshingMList = false;
    private ArrayList<User> roomUser = new ArrayList<>();
    /**
     * When set, messages from this user are drawn on the own side instead of messages from the id
     * in SharedPreferenceUtils.
     */
    private User mChildUser;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * While false, each bind of position 0 asks the listener for older messages. The caller sets
     * it to true once no older page is left.
     */
    public boolean isFirstPage = false;
    private OnTopReachedListener onTopReachedListener;
    /**
     * The position of the last row bound, not the position of a visible row, since RecyclerView
     * also binds rows that are off screen.
     */
    private int currentPosition = -1;

    public ChatAdapter(FennecBasicActivity fennecBasicActivity, Constant.FenColor fenColor) {
        this.fennecBasicActivity = fennecBasicActivity;
        this.fenColor = fenColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_chat;

        // Divider rows get their own layout and DateHolder. Every content type shares item_chat
        // and ChatHolder.
        if (viewType == TYPE_SYSTEM) {
            item_chat = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_date, parent, false);
            return new DateHolder(item_chat);
        }

        item_chat = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
        return new ChatHolder(item_chat);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        this.currentPosition = position;
        if (getItemViewType(position) == TYPE_SYSTEM) {
            TextView tv_date = holder.itemView.findViewById(R.id.tv_date);
            // The divider text is the formatted date that addDate or one of the add-date helpers
            // stored in data.text.
            tv_date.setText(((RoomMessage) mList.get(position)).data.text);
        } else {
            ChatHolder chatHolder = (ChatHolder) holder;

            // Uses the child user's id when one was given to setData, and otherwise the logged-in
            // user's id from preferences.
            String currentUserID = (mChildUser == null) ?
                    SharedPreferenceUtils.getUserID(fennecBasicActivity) : mChildUser._id;

            if (mList.get(position).fromUserId.equals(currentUserID)) {
                chatHolder.viewFriend.setVisibility(View.GONE);
                chatHolder.viewUser.setVisibility(View.VISIBLE);

                setMessage(TYPE_USER, chatHolder, position);
            } else {
                chatHolder.viewFriend.setVisibility(View.VISIBLE);
                chatHolder.viewUser.setVisibility(View.GONE);

                setMessage(TYPE_FRIEND, chatHolder, position);
            }
            chatHolder.imgFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of the captured one, because a
                    // later prepend moves rows without binding them again. NO_POSITION means the
                    // row is being removed.
                    int pos = holder.getAdapterPosition();
                    if (onAdapterItemClickListener!=null && pos != RecyclerView.NO_POSITION){
                        onAdapterItemClickListener.OnItemClick(mList.get(pos));
                    }
                }
            });
            chatHolder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (onAdapterItemClickListener!=null && pos != RecyclerView.NO_POSITION){
                        onAdapterItemClickListener.OnItemClick(mList.get(pos));
                    }
                }
            });
        }

        // Position 0 is bound when the list scrolls to the top, and also on the first layout. Both
        // cases request the previous page, which then arrives through prependData.
        if(position == 0 && isFirstPage == false) {
            Log.d("stephenlog","reaching top!");
            onTopReachedListener.onTopReached();
        }

    }

    /**
     * Fills a ChatHolder for one side. For friend messages it first finds the sender in roomUser
     * to set the avatar and name. If no room user matches, those views keep whatever an earlier
     * bind gave them.
     */
    private void setMessage(int type, ChatHolder holder, int position) {
        RoomMessage message = mList.get(position);

        if (type == TYPE_FRIEND) {
            for (User user : roomUser) {
                if (message.fromUserId.equals(user._id)) {
                    ImageManager.setImagePhoto(fennecBasicActivity,
                            holder.friendProfilePhoto, user.photo);
                    holder.tvIconFirstName.setVisibility(View.VISIBLE);
                    holder.tvIconFirstName.setText(user.getName());
                    break;
                }
            }

            // view types: 0 text, 1 image, 2 schedule, 3 voice, 4 sticker, 5 doodle
            switch (getItemViewType(position)) {
                // setEmojiText returns true when the whole text is one known emoji shown in the
                // sticker view. In that case the time goes to the sticker time label instead of
                // the text time label.
                case 0:
                    setExceptionViewGone(holder.tvFriendMessage, holder);

                    if (setEmojiText(message.data.text, holder.tvFriendMessage, holder.stickerFriend)) {
                        holder.stickerFriendTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    } else {
                        holder.tvFriendMessageTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    }
                    break;
                case 1:
                    setExceptionViewGone(holder.imgFriend, holder);

                    ImageManager.setImagePhotoWithNoScaleType(fennecBasicActivity,
                            holder.imgFriend, message.data.imageURL);
                    holder.imgFriendTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                // Schedule content is loaded asynchronously by setSchedule. The friend side sets
                // no time label here.
                case 2: {
                    setExceptionViewGone(holder.scheduleFriend, holder);

                    setSchedule(message, holder.scheduleFriend);
                    break;
                }
                case 3: {
                    setExceptionViewGone(holder.voiceFriend, holder);

                    holder.voiceFriend.initVoice(message.data.voiceURL);
                    holder.voiceFriendTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                }
                // stickerURL is used as a drawable resource name in this package. getIdentifier
                // returns 0 when no such resource exists.
                case 4: {
                    setExceptionViewGone(holder.stickerFriend, holder);

                    int drawable = fennecBasicActivity.getResources().getIdentifier(message.data.stickerURL,"drawable", fennecBasicActivity.getPackageName());
                    holder.stickerFriend.setImageResource(drawable);
                    holder.stickerFriendTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                }
                // Doodles are shown exactly like images, through the same image view and URL
                // field.
                case 5: {
                    setExceptionViewGone(holder.imgFriend, holder);

                    ImageManager.setImagePhotoWithNoScaleType(fennecBasicActivity,
                            holder.imgFriend, message.data.imageURL);
                    holder.imgFriendTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                }
            }

        } else if (type == TYPE_USER) {
            // Only the user's own text and voice bubbles take the theme color chosen at
            // construction. Friend bubbles keep their layout background.
            switch (fenColor) {
                case FEN_RED:
                    holder.tvUserMessage.setBackgroundResource(R.drawable.bg_message_red_normal);
                    holder.voiceUser.setBackgroundResource(R.drawable.bg_message_red_normal);
                    break;
                case FEN_YELLOW:
                    holder.tvUserMessage.setBackgroundResource(R.drawable.bg_message_yellow_normal);
                    holder.voiceUser.setBackgroundResource(R.drawable.bg_message_yellow_normal);
                    break;
                case FEN_BLUE:
                    holder.tvUserMessage.setBackgroundResource(R.drawable.bg_message_blue_normal);
                    holder.voiceUser.setBackgroundResource(R.drawable.bg_message_blue_normal);
                    break;
                case FEN_GREEN:
                    holder.tvUserMessage.setBackgroundResource(R.drawable.bg_message_green_normal);
                    holder.voiceUser.setBackgroundResource(R.drawable.bg_message_green_normal);
                    break;
            }

            switch (getItemViewType(position)) {
                case 0:
                    setExceptionViewGone(holder.tvUserMessage, holder);

                    if (setEmojiText(message.data.text, holder.tvUserMessage, holder.stickerUser)) {
                        holder.stickerUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    } else {
                        holder.tvUserMessageTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    }
                    break;

                case 1:
                    setExceptionViewGone(holder.imgUser, holder);

                    ImageManager.setImagePhotoWithNoScaleType(fennecBasicActivity,
                            holder.imgUser, message.data.imageURL);
                    holder.imgUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                case 2:

                    setExceptionViewGone(holder.scheduleUser, holder);
                    setSchedule(message, holder.scheduleUser);
                    holder.scheduleUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));

                    break;
                case 3:
                    setExceptionViewGone(holder.voiceUser, holder);

                    holder.voiceUser.initVoice(message.data.voiceURL);
                    holder.voiceUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                case 4:
                    setExceptionViewGone(holder.stickerUser, holder);

                    int drawable = fennecBasicActivity.getResources().getIdentifier(message.data.stickerURL,"drawable", fennecBasicActivity.getPackageName());
                    holder.stickerUser.setImageResource(drawable);
                    holder.stickerUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
                case 5:
                    setExceptionViewGone(holder.imgUser, holder);

                    ImageManager.setImagePhotoWithNoScaleType(fennecBasicActivity,
                            holder.imgUser, message.data.imageURL);
                    holder.imgUserTime.setText(TimeDateFormat.getAMPMTime(message.createdAt, TimeZone.getDefault()));
                    break;
            }
        }
    }

    /**
     * Holders are recycled, so every content view on both sides must be hidden before one is
     * shown. Otherwise an image row reused for text would still show the old image. A view hidden
     * here can still be made visible later, as setEmojiText does with the sticker view.
     */
    private void setExceptionViewGone(View exceptView, ChatHolder holder) {
        holder.tvFriendMessage.setVisibility(View.GONE);
        holder.tvUserMessage.setVisibility(View.GONE);
        holder.imgFriend.setVisibility(View.GONE);
        holder.imgUser.setVisibility(View.GONE);
        holder.stickerFriend.setVisibility(View.GONE);
        holder.stickerUser.setVisibility(View.GONE);
        holder.scheduleFriend.setVisibility(View.GONE);
        holder.scheduleUser.setVisibility(View.GONE);
        holder.voiceFriend.setVisibility(View.GONE);
        holder.voiceUser.setVisibility(View.GONE);

        exceptView.setVisibility(View.VISIBLE);
    }

    /**
     * A sender id that contains "system" marks a divider row. Otherwise the message type string
     * maps to a content code, so "voice" gives 3, and an unknown type falls back to 0 and is drawn
     * as text.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).fromUserId.contains("system"))
            return TYPE_SYSTEM;

        switch (mList.get(position).type) {
            case "schedule":
                return 2;
            case "image":
                return 1;
            case "text":
                return 0;
            case "voice":
                return 3;
            case "sticker":
                return 4;
            case "doodle":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Divider rows have no message id, so the hash of their createdAt string is used. Message rows
     * use the hash of their id.
     */
    @Override
    public long getItemId (int position) {
        return (mList.get(position).fromUserId == "system") ? Long.toString(mList.get(position).createdAt).hashCode() :
                (mList.get(position).id).hashCode();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the whole list for a room and leaves mChildUser unchanged. Adapters are told to
     * redraw everything.
     */
    public void setData(String rid, ArrayList<RoomMessage> list, ArrayList<User> user) {
        this.roomId = rid;
        this.roomUser = user;
        addDate(list);
        notifyDataSetChanged();
    }

    /**
     * Sets the user whose messages count as the own side. It does not change roomId.
     */
    public void setData(ArrayList<RoomMessage> list, User childUser, ArrayList<User> user) {
        this.mChildUser = childUser;
        this.roomUser = user;
        addDate(list);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds mList from a chronological list. oldTime starts at the date of time 0, so the first
     * message gets a divider unless it formats to that same date. Messages at days D1, D1, D2
     * become divider D1, m1, m2, divider D2, m3.
     */
    private void addDate(ArrayList<RoomMessage> list) {
        refreshingMList = true;
        mList.clear();
        String oldTime = TimeDateFormat.getChatDate(0);
        String currentTime;

        for (RoomMessage message : list) {
            currentTime = TimeDateFormat.getChatDate(message.createdAt);

            if (!oldTime.equals(currentTime)) {
                RoomMessage dateMessage = new RoomMessage();
                dateMessage.fromUserId = "system";
                // The divider copies its message's createdAt, which getItemId and the prepend date
                // comparison both depend on.
                dateMessage.createdAt = message.createdAt;
                dateMessage.data.text = currentTime;
                mList.add(dateMessage);

                oldTime = currentTime;
            }

            mList.add(message);
        }
        refreshingMList = false;
    }

    /**
     * Inserts a batch of older messages with their dividers above the current rows. It needs a
     * non-empty list because the helper reads the date of mList's first row.
     */
    public void prependData(ArrayList<RoomMessage> prependList) {
        Log.d("stephenlog","prependData: list.size() = "+prependList.size());
        // use prepend only when the current mList is not empty
        if(mList.size() == 0 || refreshingMList)
            return;

        // we need to add dates to the prepend list
        ArrayList<RoomMessage> listWithDate = addDateForPrependData(prependList);

        // prepend!
        mList.addAll(0, listWithDate);
        // Only the inserted range is reported, so existing rows keep their views and the scroll
        // position is not reset.
        notifyItemRangeInserted(0, listWithDate.size());
    }

    /**
     * Builds the dividers for a prepend batch the same way addDate does. It also drops the current
     * top divider when the batch reaches that same day, so the day is shown once. With mList =
     * divider D2, m5 and a batch m3 (D1), m4 (D2), the result is divider D1, m3, divider D2, m4,
     * and the old divider D2 is removed.
     */
    private ArrayList<RoomMessage> addDateForPrependData(ArrayList<RoomMessage> prependList) {
        // what time is the oldest item in the current list?
        String oldestDate = TimeDateFormat.getChatDate(mList.get(0).createdAt);

        ArrayList<RoomMessage> listWithDate = new ArrayList<>();
        String oldTime = TimeDateFormat.getChatDate(0);
        String currentTime;

        // we need to add dates
        for(RoomMessage rm : prependList) {
            currentTime = TimeDateFormat.getChatDate(rm.createdAt);

            if(!oldTime.equals(currentTime)) {
                // create new message to present current date
                RoomMessage dateMessage = new RoomMessage();
                dateMessage.fromUserId = "system";
                dateMessage.createdAt = rm.createdAt;
                dateMessage.data.text = currentTime;
                listWithDate.add(dateMessage);

                if (currentTime.equals(oldestDate)) {
                    // oldestDate was added, but then we need to delete oldest date from mList
                    mList.remove(0);
                    // The removal happens before the batch is added to mList, so position 0 here
                    // still refers to the old top row.
                    notifyItemRemoved(0);
                    notifyItemRangeChanged(0, getItemCount());
                }

                oldTime = currentTime;
            }
            listWithDate.add(rm);
        }

        return listWithDate;
    }

    /**
     * Appends one new message, plus a divider when it starts a new day. The insert is reported at
     * the old size, which is the index of its first new row.
     */
    public void appendData(RoomMessage message) {
        if(refreshingMList)
            return;

        ArrayList<RoomMessage> listWithDate = addDateForAppendData(message);
        int tmp_size = mList.size();
        mList.addAll(listWithDate);
        Log.d("stephenlog","origSize="+tmp_size+" listWithDate.size()="+listWithDate.size());
        notifyItemRangeInserted(tmp_size, listWithDate.size());
    }

    /**
     * Adds a divider before the new message only when the list is empty or the last row's date
     * differs. The last row may itself be a divider, whose createdAt matches its message.
     */
    private ArrayList<RoomMessage> addDateForAppendData(RoomMessage newMessage) {
        ArrayList<RoomMessage> listWithDate = new ArrayList<>();
        String newDate = TimeDateFormat.getChatDate(newMessage.createdAt);

        // create new message to present current date
        RoomMessage dateMessage = new RoomMessage();
        dateMessage.fromUserId = "system";
        dateMessage.createdAt = newMessage.createdAt;
        dateMessage.data.text = newDate;

        if(mList.size() == 0) {
            // current mList empty; need to put date!
            listWithDate.add(dateMessage);
        } else {
            // check existing section date
            String lastSectionDate = TimeDateFormat.getChatDate(mList.get(mList.size()-1).createdAt);
            if(!lastSectionDate.equals(newDate)) {
                // last section not match newDate; need to add newDate in the mList!
                listWithDate.add(dateMessage);
            }
        }

        listWithDate.add(newMessage);
        return listWithDate;
    }

    /**
     * Tags the view with the message before the request starts. A recycled view that has since
     * been bound to another message then ignores the late response. The schedule is applied only
     * when the JSON has success set to true, and failures leave the view as it is.
     */
    private void setSchedule(RoomMessage message, final MessageSchedule messageSchedule) {
        messageSchedule.setTag(message);
        ApiScheduleCallback.getInstance().getScheduleFromID(fennecBasicActivity,
                message.data.scheduleId, new ApiCallBacks() {
                    @Override
                    public void onSuccess(int code, Object data) {
                        JSONObject scheduleJson = (JSONObject) data;

                        if (messageSchedule.getTag() != message) {
                            return;
                        }

                        if (scheduleJson != null) {
                            if (scheduleJson.has("success") && scheduleJson.optBoolean("success")) {
                                Schedule schedule = new Schedule(scheduleJson.optJSONObject("schedule"));
                                messageSchedule.setSchedule(roomId, message.id, schedule, fennecBasicActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, Object error, Context context) {

                    }
                });
    }

    /**
     * Replaces each bracketed token, such as "[abc]", that EmojiConstant knows with an ImageSpan
     * one text-height tall, keeping the drawable's aspect ratio. A 64 by 32 drawable at 40 px text
     * gets bounds of 80 by 40. It returns true, and shows a sticker instead, only when the message
     * is exactly one known token.
     */
    private boolean setEmojiText(String message, TextView target, ImageView imgSticker) {
        float textSize = target.getTextSize();
        SpannableString ss = new SpannableString(message);
        Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]");
        Matcher imgMatcher = emojiPattern.matcher(message);
        int getPatternCount = 0;
        String patternString = "";

        Drawable d = null;

        while (imgMatcher.find()) {
            // Every bracketed token is counted, known or not. So "[a][b]" counts 2 and is never
            // shown as a sticker.
            getPatternCount++;
            patternString = imgMatcher.group();

            if (EmojiConstant.getInstance().getEmojiImageId(patternString) != -1) {
                d = fennecBasicActivity.getResources().
                        getDrawable(EmojiConstant.getInstance().getEmojiImageId(patternString));
                d.setBounds(0, 0,
                        (int) (d.getIntrinsicWidth() * 1f / d.getIntrinsicHeight() * textSize),
                        (int) textSize);

                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, imgMatcher.start(), imgMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // a message that is exactly one known emoji is shown as a sticker
        if (getPatternCount != 1 || !message.equals(patternString) || d == null) {
            // Unknown tokens stay as plain text inside the spannable.
            target.setText(ss);
            return false;
        } else {
            // This undoes the visibility that setExceptionViewGone just gave the text view and the
            // sticker view.
            imgSticker.setVisibility(View.VISIBLE);
            target.setVisibility(View.GONE);

            imgSticker.setImageDrawable(d);
            return true;
        }
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener){
        this.onAdapterItemClickListener = listener;
    }

    /**
     * The listener is called from onBindViewHolder without a null check, so it has to be set
     * before the first bind while isFirstPage is false.
     */
    public void setOnTopReachedListener(OnTopReachedListener listener){
        this.onTopReachedListener = listener;
    }

    /**
     * Reflects bind order, not scroll state, so after a fast scroll it may point past the rows the
     * user can see.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
