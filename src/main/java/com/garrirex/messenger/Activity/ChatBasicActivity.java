/*
 * Runs one chat room screen. It reads the room, an optional child and a theme colour from the
 * launch intent, then builds the toolbar, the message list and an input area that switches between
 * text, voice recording, a sticker panel and a drawing board. Messages arrive through the
 * MessageManager callbacks onLastBatchMessages, onNewMessage, onOldMessages and
 * onScheduleMessages, which replace, append to or prepend to messageList, save it through
 * SharedPreferenceUtils and feed ChatAdapter. Outgoing text, voice and schedule messages go
 * straight to MessageManager.sendMessage, while images and doodles are exported or thumbnailed and
 * uploaded first, then sent from the upload callback. The database callback and the image receiver
 * are registered in onResume and removed in onPause.
 */
package com.garrirex.messenger.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.ChatAdapter;
import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Api.ApiMessageCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant.FenColor;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.FindWatchDialogFragment;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.ApiCallBacksEx;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.EventReminderListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Interface.OnEmotionItemClickListener;
import com.garrirex.messenger.Interface.OnTopReachedListener;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.MessageData;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.ImageService;
import com.garrirex.messenger.Service.VideoCallService;
import com.garrirex.messenger.Utils.FindDeviceHelper;
import com.garrirex.messenger.Utils.FindDeviceParam;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.ChatPopupWindow;
import com.garrirex.messenger.View.DrawBoard;
import com.garrirex.messenger.View.RecordButton;
import com.garrirex.messenger.View.StickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jdeferred2.DoneFilter;
import org.json.JSONObject;

/**
 * 聊天界面
 */

public class ChatBasicActivity extends FennecBasicActivity implements OnEmotionItemClickListener, View.OnFocusChangeListener, View.OnClickListener, TextWatcher, MessageManager.OnDatabaseCallback, CustomDialogFragmentListener, RecordButton.OnRecordCallback, EventReminderListener, OnAdapterItemClickListener {

    /**
     * Page size for both the first batch and history queries. A batch shorter than this sets the
     * adapter's isFirstPage, so no further history is requested; for example, 12 messages returned
     * for 25 requested means the oldest page has been reached.
     */
    private static final int MESSAGES_PER_INQUIRY = 25;

    public static final String TAG = ChatBasicActivity.class.getSimpleName();

    /**
     * Request codes matched in onActivityResult; 1 is used when returning from the unlock screen
     * or the shop.
     */
    private static final int REQUEST_UNLOCK_CODE_OR_ENTER_SHOP = 1;
    /**
     * Public, unlike the other codes; onActivityResult handles it by pointing an existing message
     * at an edited schedule.
     */
    public static final int REQUEST_MODIFY_EVENT = 102;
    private final int REQUEST_UPLOAD_PHOTO = 100;
    private final int REQUEST_CREATE_EVENT = 101;
    /**
     * Permission request codes routed in onRequestPermissionsResult: photo picking, audio
     * recording and storage.
     */
    private final int REQUEST_PERMISSION_PHOTO = 1000;
    private final int REQUEST_PERMISSION_AUDIO_RECORD = 1001;
    private final int REQUEST_PERMISSION_STORAGE = 1002;

    /**
     * Input mode: STATUS_RECORD shows the voice panel and STATUS_MESSAGE the text field; the
     * img_status_change button flips between the two.
     */
    public enum Status {

        /**
         * 语音
         */
        STATUS_RECORD,

        /**
         * 文字
         */
        STATUS_MESSAGE;
    }

    private RecyclerView recyclerView;
    private ChatAdapter mAdapter;
    private ImageButton imgBack;
    private ImageButton imgVideoCall;
    private ImageButton imgMoreOptions;
    private ImageButton imgSendPhoto;
    private ImageButton imgSticker;
    private ImageButton imgPen;
    private ImageButton imgStatusChange;
    private TextView tvSend;
    private EditText etChatMessage;
    private StickerView stickerView;
    private DrawBoard drawBoard;
    private RelativeLayout rlControlView;
    private LinearLayout llRecordView;
    private RecordButton recordButton;
    private ImageView imgNotificationOff;
    private TextView tvHint;

    /**
     * Last resized image file received from the image processing broadcast, kept while it is
     * uploaded.
     */
    private File mFile;
    /**
     * Current input mode, set by checkAgeAdult, showRecordView and showMessageView and read by the
     * img_status_change toggle.
     */
    private Status status = Status.STATUS_MESSAGE;
    public TextView tvName;
    /**
     * The other participant of a single room, taken from the first entry of chatListData.users;
     * stays null for group rooms or an empty user list, which the popup and video call code check.
     */
    private User mTargetUser;
    /**
     * Set only when the intent carries a Child extra; it turns on the device lookups, selects the
     * manager popup and its relation decides isUpdatedAnotherGuardian for new events.
     */
    private Child mChild;
    /**
     * Theme colour, green unless the intent passes a "color" extra; every styleColor switch picks
     * drawables from it.
     */
    private FenColor styleColor = FenColor.FEN_GREEN;

    /**
     * Room messages in display order, oldest first. Null until onResume loads the cached copy,
     * then replaced by onLastBatchMessages and grown by onNewMessage and onOldMessages.
     */
    private ArrayList<RoomMessage> messageList;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Replaced by the ChatListData.TAG extra in onCreate; roomMetaData.id is the room key for
     * every MessageManager, API and preference call here.
     */
    private ChatListData chatListData = new ChatListData();
    /**
     * Device ids and product names of the target user, filled asynchronously by
     * getTargetDeviceList and getTargetDeviceProdtNames and handed to FindDeviceHelper.
     */
    private ArrayList<String> targetDeviceList = new ArrayList<>();
    private ArrayList<String> targetDeviceProdtNames = new ArrayList<>();
    /**
     * Emoji spans touched by a pending deletion, collected in beforeTextChanged and removed with
     * their text in afterTextChanged.
     */
    private ArrayList<ImageSpan> emojiToRemoveList = new ArrayList<>();
    /**
     * Set when photo permission is granted; onPostResume consumes it to open the gallery once.
     */
    private boolean isPermissionAccept = false;
    /**
     * Separate holder for the schedule-only view so that messageList stays intact while schedules
     * are shown.
     */
    private ArrayList<RoomMessage> scheduleMessageList = new ArrayList<>();
    /**
     * While true the adapter shows schedules, and incoming messages still update messageList and
     * storage but not the adapter.
     */
    private boolean showScheduleOnly = false;
    /**
     * Room notification switch; filled from the GET_MESSAGE_NOTIFICATION reply or updateRoomNotify
     * and passed to the popup.
     */
    private boolean isNotify = false;
    /**
     * Set when leaving the group is confirmed and reset on failure; while set, onNewMessage stops
     * updating the final read message id.
     */
    private boolean isLeavingGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_basic);
        // Extras are read before initView because initView reads chatListData, mChild and
        // styleColor.
        if(getIntent().getExtras()!=null){
            if(getIntent().getExtras().containsKey(ChatListData.TAG)){
                chatListData = getIntent().getExtras().getParcelable(ChatListData.TAG);
            }
            if(getIntent().getExtras().containsKey(Child.TAG)){
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }
            if(getIntent().getExtras().containsKey("color")){
                styleColor = (FenColor)getIntent().getExtras().getSerializable("color");
            }
        }
        initView();
        // The friend count is refreshed only while stickers are still locked.
        if(!SharedPreferenceUtils.getUnlock(this)){
            getFriendList();
        }

        // Both room rename actions go to the same receiver, which stays registered until
        // onDestroy, unlike the image receiver that follows onResume and onPause.
        IntentFilter intentFilter = new IntentFilter("onRoomNameChanged");
        intentFilter.addAction("changeRoomName");
        LocalBroadcastManager.getInstance(this).registerReceiver(onRoomNameChanged,intentFilter);
    }
    /**
     * 初始化控件
     */
    private void initView() {
        llRecordView = findViewById(R.id.ll_record_view);
        rlControlView = findViewById(R.id.rl_control_view);
        toolbar = findViewById(R.id.toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);
        tvName.setSelected(true);
        // Single rooms take their title and mTargetUser from the first user; group rooms show the
        // room name. Any other type leaves the title unset and mTargetUser null.
        switch (chatListData.roomMetaData.type){
            case "single":
                if(!chatListData.users.isEmpty()) {
                    tvName.setText(chatListData.users.get(0).getName());
                    mTargetUser = chatListData.users.get(0);
                    // Cleared before the asynchronous lookups refill it.
                    targetDeviceList.clear();
                    // Device lookups run only when a child was passed in.
                    if(mChild!=null){
                        ChatBasicActivity.this.getTargetDeviceList();
                        ChatBasicActivity.this.getTargetDeviceProdtNames();
                    }
                }
                break;
            case "group":
                tvName.setText(chatListData.roomMetaData.name);
                break;
        }
        tvName.setOnClickListener(this);
        tvHint = findViewById(R.id.tv_hint);
        imgStatusChange = findViewById(R.id.img_status_change);
        imgStatusChange.setOnClickListener(this);
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgVideoCall = findViewById(R.id.img_video_camera);
        imgVideoCall.setOnClickListener(this);
        imgMoreOptions = findViewById(R.id.img_more_options);
        imgMoreOptions.setOnClickListener(this);
        imgSendPhoto = findViewById(R.id.img_send_photo);
        imgSendPhoto.setOnClickListener(this);
        imgSticker = findViewById(R.id.img_sticker);
        imgSticker.setOnClickListener(this);
        imgPen = findViewById(R.id.img_pen);
        imgPen.setOnClickListener(this);
        // Picks the toolbar background and three input icons for the theme; default covers green
        // and any other value.
        switch (styleColor){
            case FEN_RED:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_red));
                imgSendPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_send_photo_red));
                imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_smile_red));
                imgPen.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen_red));
                break;
            case FEN_YELLOW:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_yellow));
                imgSendPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_send_photo_yellow));
                imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_smile_yellow));
                imgPen.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen_yellow));
                break;
            case FEN_BLUE:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_blue));
                imgSendPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_send_photo_blue));
                imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_smile_blue));
                imgPen.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen_blue));
                break;
            default:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_toolbar));
                imgSendPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_send_photo));
                imgSticker.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_smile));
                imgPen.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen_green));
                break;
        }
        imgNotificationOff = findViewById(R.id.img_notification_off);
        etChatMessage = findViewById(R.id.et_message);
        etChatMessage.setOnClickListener(this);
        etChatMessage.addTextChangedListener(this);
        etChatMessage.setOnFocusChangeListener(this);
        stickerView = findViewById(R.id.sticker_view);
        // The sticker panel needs the room id and the text field it inserts emoji into.
        stickerView.setRoomID(chatListData.roomMetaData.id);
        stickerView.setEditText(etChatMessage);
        // Must run after stickerView is found, since it sets the panel's unlock state.
        getUnlockStatus();
        drawBoard = findViewById(R.id.draw_board);
        drawBoard.setActivity(this);
        drawBoard.setBoardStyle(styleColor);
        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnRecordCallback(this);
        // Press starts recording once permissions are granted; moving shows the cancel hint while
        // the finger is over the cancel image; release stops with the raw coordinates so
        // RecordButton can tell a cancel from a send. Returning false leaves the button's own
        // handling in place.
        recordButton.getRecordButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(checkPermission()){
                            recordButton.start();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(recordButton.getIsRecord()) {
                            if (recordButton.isViewInBounds(recordButton.getImgRecordCancel(), (int)event.getRawX(),(int)event.getRawY())) {
                                tvHint.setVisibility(View.VISIBLE);
                                tvHint.setText(getResources().getString(R.string.chat_cancel));
                            } else {
                                tvHint.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(recordButton.getIsRecord()){
                            recordButton.stop(event.getRawX(),event.getRawY());
                        }
                        // Only the cancel hint is hidden on release; a hint with other text, such
                        // as the too-short message from onRecordFail, stays visible.
                        if(tvHint.getText().toString().equals(getResources().getString(R.string.chat_cancel))){
                            tvHint.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        // A press on the message list closes any open panel and the keyboard; returning false
        // keeps scrolling working.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){

                    hideControlView(null);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etChatMessage.getWindowToken(), 0);
                }
                return false;
            }
        });
        mAdapter = new ChatAdapter(this,styleColor);
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end makes the list open at the newest message.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // When the list is scrolled to the top, older messages before the oldest loaded id are
        // requested; the answer arrives in onOldMessages. Skipped in the schedule-only view and
        // before messageList is loaded.
        mAdapter.setOnTopReachedListener(new OnTopReachedListener() {
            @Override
            public void onTopReached() {
                if(!showScheduleOnly && messageList!=null) {
                    // 查询历史记录
                    MessageManager.getInstance().getOldMessages(chatListData.roomMetaData.id, MESSAGES_PER_INQUIRY, messageList.get(0).id);
                }
            }
        });
        mAdapter.setOnAdapterItemClickListener(this);

        // 根据年龄调出语音/文字交互模式
        switch (checkAgeAdult()){
            // 进入语音
            case STATUS_RECORD:
                showRecordView();
                break;
            // 进入文字
            case STATUS_MESSAGE:
                showMessageView();
                break;
        }

        // Video call is hidden in group rooms, where there is no single target user.
        if("group".equals(chatListData.roomMetaData.type)){
            imgVideoCall.setVisibility(View.GONE);
        }

        // Caps the sticker panel height on every layout pass through OnViewGlobalLayoutListener.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnViewGlobalLayoutListener(stickerView));
        stickerView.setEmotionItemClickListener(this);

    }

    /**
     * 检查年龄限制
     * @return Status
     */
    private Status checkAgeAdult(){
        // Both calendars start at now; the birthday calendar is then moved to the stored birthday.
        Calendar calendarBirthday = Calendar.getInstance();
        Calendar calendarToday = Calendar.getInstance();
        calendarBirthday.setTimeInMillis(SharedPreferenceUtils.getUserBirthday(this));
        // Year difference, corrected below when this year's birthday has not come yet.
        int age = (calendarToday.get(Calendar.YEAR) - calendarBirthday.get(Calendar.YEAR));
        // A later birth month, or the same month with a later day, means the birthday is still
        // ahead. For example, a year difference of 13 with the birth month after the current month
        // gives age 12.
        if (calendarBirthday.get(Calendar.MONTH) > calendarToday.get(Calendar.MONTH)||
                (calendarBirthday.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) && calendarBirthday.get(Calendar.DAY_OF_MONTH) > calendarToday.get(Calendar.DAY_OF_MONTH))){
            age--;
        }
        // Under 13 selects voice mode; the result is also stored in status.
        status = age < 13 ? Status.STATUS_RECORD : Status.STATUS_MESSAGE;
        return status;
    }

    @Override
    public void onRecordFinish(String url) {
        MessageData messageData = new MessageData();
        messageData.voiceURL = url;
        MessageManager.getInstance().sendMessage(this,chatListData.roomMetaData.id,messageData);
    }

    @Override
    public void onRecordFail() {
        // A too-short recording shows a hint that a Handler on the main thread hides after 3000
        // ms.
        tvHint.setVisibility(View.VISIBLE);
        tvHint.setText(getResources().getString(R.string.chat_record_too_short));
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tvHint.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(runnable,3000);
    }

    // 群组信息界面改名时间传递

    private final BroadcastReceiver onRoomNameChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other rooms are ignored; the cached name is updated too, so later
            // popups see the new name.
            String roomID = intent.getStringExtra("roomId");
            if(chatListData.roomMetaData.id.equals(roomID)){
                String roomName = intent.getStringExtra("roomName");
                chatListData.roomMetaData.name = roomName;
                tvName.setText(roomName);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Fetched once and also used by the delayed runnable in the send case.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()){
            // Popup type follows the room: single with a child gives the manager popup, single
            // without a child the normal popup, group the group popup. A single room without a
            // target user shows no popup.
            case R.id.tv_name:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View pupupLayoutView = layoutInflater.inflate(R.layout.popwindow_chat, null, false);
                ChatPopupWindow chatPopupWindow = null;
                switch (chatListData.roomMetaData.type){
                    case "single":
                        if(mTargetUser!=null) {
                            if (mChild != null) {
                                chatPopupWindow= new ChatPopupWindow(pupupLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true,this,chatListData);
                                chatPopupWindow.setPopWindow(ChatPopupWindow.TYPE_MANAGER_CHAT,mTargetUser);
                            } else {
                                chatPopupWindow= new ChatPopupWindow(pupupLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true,this,chatListData);
                                chatPopupWindow.setPopWindow(ChatPopupWindow.TYPE_NORMAL_CHAT,mTargetUser);
                            }
                            chatPopupWindow.setEventReminderListener(this);
                        }

                        break;
                    case "group":
                        chatPopupWindow= new ChatPopupWindow(pupupLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true,this,chatListData);
                        chatPopupWindow.setPopWindow(ChatPopupWindow.TYPE_GROUP_CHAT,null);
                        break;
                    default:
                        break;
                }
                if(chatPopupWindow!=null) {
                    // Shown below the toolbar with the dimming overlay view and the current
                    // notification state.
                    chatPopupWindow.show(toolbar, findViewById(R.id.alpha_view),isNotify);
                    chatPopupWindow.setCustomDialogFragmentListener(this);
                }
                break;
            case R.id.img_status_change:
                if(status.equals(Status.STATUS_RECORD)){
                    // 语音转为文字
                    showMessageView();
                } else if(status.equals(Status.STATUS_MESSAGE)){
                    // 文字转为语音
                    showRecordView();
                }
                etChatMessage.clearFocus();
                imm.hideSoftInputFromWindow(etChatMessage.getWindowToken(), 0);
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            // The send button is only visible when the field holds text, see onTextChanged. After
            // sending, the field is cleared and after 1000 ms it regains focus and the keyboard
            // reopens.
            case R.id.tv_send:
                MessageData messageData = new MessageData();
                messageData.text = etChatMessage.getText().toString();
                MessageManager.getInstance().sendMessage(this,chatListData.roomMetaData.id,messageData);
                etChatMessage.setText("");
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        etChatMessage.requestFocus();
                        imm.showSoftInput(etChatMessage, 0);
                    }
                };
                handler.postDelayed(runnable, 1000);
                break;
            case R.id.img_video_camera:
                // A call needs a target user and the draw-over-apps permission; otherwise a dialog
                // is shown whose positive button opens the overlay settings through
                // onDialogPositiveClick.
                if(mTargetUser!=null && checkSystemAlertWindowPermission()) {
                    VideoCallService.startVideoCall(this, mTargetUser._id, chatListData.roomMetaData.id);
                } else {
                    BasicDialogData data = new BasicDialogData(getResources().getString(R.string.dialog_videocall_permission_required_title), getResources().getString(R.string.dialog_videocall_permission_required_message), getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_cancel));
                    openDialog(data, "get_system_alert_window_permission", getResources().getDrawable(R.drawable.new_icon_info_green));
                }
                break;
            case R.id.img_more_options:
                showMoreOptions();
                break;
            case R.id.img_send_photo:
                // Without read storage permission the request is made instead;
                // onRequestPermissionsResult then opens the gallery on grant.
                if (ActivityCompat.checkSelfPermission(ChatBasicActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatBasicActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_PHOTO);
                } else {
                    openPhotoGallery();
                }
                break;
            // hideControlView hides all panels and then shows the one passed, so only one panel is
            // open at a time.
            case R.id.img_pen:
                hideControlView(drawBoard);
                break;
            case R.id.img_sticker:
                hideControlView(stickerView);
                break;
            // Tapping the text field switches to text mode and collapses the extra option buttons.
            case R.id.et_message:
                showMessageView(true);
                break;
        }
    }

    /**
     * 发送涂鸦图片
     * @param bitmap
     */

    public void sendCanvasImage(Bitmap bitmap){
        new SendCanvasTask().execute(bitmap);
    }

    /**
     * Shows a spinner, exports the bitmap to a cache file in the background, then starts the
     * upload on the main thread.
     */
    public class SendCanvasTask extends AsyncTask<Bitmap,Void,File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Waiting...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Bitmap... params) {
            File file = null;
            if(params.length>0) {
                // Only the first bitmap is used; with none the task returns null and onPostExecute
                // hides the spinner.
                file = export(params[0]);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // On success the spinner stays up until upload callback POST_UPLOAD_PHOTO hides it. It
            // is hidden here only when export failed.
            if(file!=null) {
                // The "doodle" tag travels to mApiCallbackEx, which marks the sent message as a
                // doodle.
                ApiDefaultCallback.getInstance().postUploadImage(ChatBasicActivity.this, file, mApiCallbackEx,"doodle");
            } else {
                if(progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        }
    };

    /**
     * Writes the bitmap as a PNG into the cache directory under the current time in milliseconds;
     * returns null if any IOException occurs.
     */
    private File export(Bitmap bitmap) {
        File file = new File(getCacheDir(), Long.toString(System.currentTimeMillis()) + ".png");
        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 0 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                // The stream is closed even when the write fails; the IOException still reaches
                // the catch below.
                fos.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void OnItemClick(Parcelable parcelable) {

        final RoomMessage roomMessage = (RoomMessage) parcelable;
        if(roomMessage.type.equals("image") || roomMessage.type.equals("doodle")){
            hideControlView(null);
            PhotoPreviewFragment photoPreviewFragment  = PhotoPreviewFragment.newInstance(roomMessage.data.imageURL);
            photoPreviewFragment.show(getSupportFragmentManager(),"");
        }
    }

    @Override
    public void OnItemLongClick(Parcelable parcelable) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paging is allowed again until a short batch marks the first page.
        mAdapter.isFirstPage = false;
        messageList = SharedPreferenceUtils.getMessageList(this,chatListData.roomMetaData.id);
        mAdapter.setData(chatListData.roomMetaData.id,messageList,chatListData.users);
        ApiMessageCallback.getInstance().getMessageNotification(this,chatListData.roomMetaData.id,mApiCallback);
        // Must be registered before getLastBatchMessages so the batch result reaches this
        // activity.
        MessageManager.getInstance().setOnDatabaseCallback(this);
        MessageManager.getInstance().getLastBatchMessages(chatListData.roomMetaData.id,MESSAGES_PER_INQUIRY);
        stickerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                stickerView.removeOnLayoutChangeListener(this);
            }
        });
        // Paired with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter("ACTION_IMAGE_PROCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(imageProcessBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(isPermissionAccept){
            openPhotoGallery();
            isPermissionAccept = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches from MessageManager so no message updates reach the paused screen.
        MessageManager.getInstance().removeOnDatabaseCallback();
        MessageManager.getInstance().removeNewMessageValueListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageProcessBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the rename receiver registered in onCreate.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRoomNameChanged);
    }

    /**
     * onActivityResult
     * 根据requestCode进行对应操作
     * REQUEST_UPLOAD_PHOTO 从相册选择图片后,得到图片Uri,传递给ImageService生成缩略图
     * REQUEST_CREATE_EVENT 返回新创建事件对象,发送RoomMessage,用于添加至对应聊天界面展示
     * REQUEST_MODIFY_EVENT 返回修改事件对象,更新对应RoomMessage的事件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled screens leave everything unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_UNLOCK_CODE_OR_ENTER_SHOP:
                    // An unlock result marks stickers as unlocked and refreshes the sticker panel.
                    if(data!=null && data.getExtras().containsKey(UnlockCodeActivity.TAG)){
                        SharedPreferenceUtils.setUnlock(this,true);
                        getUnlockStatus();
                    }
                    break;
                case REQUEST_UPLOAD_PHOTO:
                    // 生成缩略图,结果由imageProcessBroadcastReceiver处理
                    startService(ImageService.getThumbnailServiceIntent(this,data.getData().toString()));
                    break;
                case REQUEST_CREATE_EVENT:
                    if(data!=null && data.getExtras().containsKey(Schedule.TAG)) {
                        Schedule schedule = data.getExtras().getParcelable(Schedule.TAG);
                        MessageData messageData = new MessageData();
                        messageData.scheduleId = schedule._id;
                        boolean isUpdatedAnotherGuardian = false;
                        // A child with relation 20 or 10 gives false; any other relation, or no
                        // child, gives true. The flag is passed on to sendMessage.
                        if (mChild!=null && (mChild.relation==20 || mChild.relation == 10)){
                            isUpdatedAnotherGuardian = false;
                        } else {
                            isUpdatedAnotherGuardian = true;
                        }
                        MessageManager.getInstance().sendMessage(this,chatListData.roomMetaData.id,messageData,isUpdatedAnotherGuardian);
                    }

                    break;
                case REQUEST_MODIFY_EVENT:
                    if(data!=null && data.getExtras().containsKey(Schedule.TAG) && data.getExtras().containsKey(RoomMessage.TAG)) {
                        Schedule schedule = data.getExtras().getParcelable(Schedule.TAG);
                        String msgId = data.getExtras().getString(RoomMessage.TAG);
                        // Points the existing message, found by its id, at the edited schedule.
                        MessageManager.getInstance().updateScheduleFromID(chatListData.roomMetaData.id,msgId,schedule._id);
                    }
                    break;
            }
        }
    }

    /**
     * Pushes the stored unlock flag into the sticker panel; called from initView and after an
     * unlock result.
     */
    private void getUnlockStatus(){
        stickerView.setUnlock(SharedPreferenceUtils.getUnlock(this));
    }

    /**
     * 监听请求权限是否被允许,回调调用对应处理
     * REQUEST_PERMISSION_PHOTO 权限被允许时,设置boolean isPermissionAccept为true并调用onPostResume()打开相册
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which matches the first permission requested.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_PERMISSION_PHOTO:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    isPermissionAccept = true;
                    // Calls onPostResume directly so the gallery opens at once; the flag is then
                    // cleared there.
                    onPostResume();
                }
                break;
            case REQUEST_PERMISSION_AUDIO_RECORD:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Re-checks so a still missing storage permission is requested next; recording
                    // is not started here, so the user presses again.
                    checkPermission();
                } else {
                    Toast.makeText(this,getResources().getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_STORAGE:
                // A storage grant needs no action; a denial shows a toast.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                } else {
                    Toast.makeText(this,getResources().getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
                }
            default: break;

        }
    }

    /**
     * Uses the device ids and product names gathered so far; they stay empty if no child was
     * passed or the lookups haven't answered.
     */
    public void startFindDevice(){
        FindDeviceHelper.find(new FindDeviceParam(this, mChild, mTargetUser, targetDeviceList, targetDeviceProdtNames));
    }
    /**
     * 请求录音及存储权限,并返回bool值是否已全部允许
     * @return
     */
    private boolean checkPermission(){
        // Audio is requested first and storage only once audio is granted, one request at a time.
        // Returns true only when both are granted; for example, audio granted and storage missing
        // triggers the storage request and returns false.
        int[] permissionChecks = new int[]{
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO),
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        };
        if(permissionChecks[0]!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},REQUEST_PERMISSION_AUDIO_RECORD);
            return false;
        } else if(permissionChecks[1] != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Below API 23 permissions are granted at install. Otherwise a missing read permission is
     * requested and false is returned, which keeps hideControlView from opening a panel.
     */
    private boolean checkExternalStoragePermission(){
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Pre-Marshmallow
            isGranted = true;
        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChatBasicActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            } else {
                isGranted = true;
            }
        }
        return isGranted;
    }

    /**
     * Below API 23 the overlay permission is treated as granted; above, Settings.canDrawOverlays
     * decides.
     */
    private boolean checkSystemAlertWindowPermission(){
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Pre-Marshmallow
            isGranted = true;
        } else {
            isGranted = Settings.canDrawOverlays(this);
        }
        return isGranted;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {

        // Positive buttons are routed by the dialog fragment's tag.
        switch (dialogFragment.getTag()){
            case "delete_message":
                final String chatListRoomID = chatListData.roomMetaData.id;
                // With no messages there is nothing to use as a delete marker.
                if(!(messageList.size() > 0)) return;
                // The newest message id becomes the marker; later batches drop it and every
                // message before it.
                final String deleteMessageId = messageList.get(messageList.size() - 1).id;
                MessageManager.getInstance().setRoomUserDeleteMessageId(
                        this,
                        chatListRoomID,
                        deleteMessageId,
                        new ApiCallBacks() {
                            @Override
                            public void onSuccess(int requestCode, Object responseObj) {

                                // On success the marker is stored, the list is emptied on screen
                                // and in storage, and new-message listening restarts after the
                                // marker.
                                chatListData.deleteMessageId = deleteMessageId;
                                messageList.clear();
                                mAdapter.setData(chatListData.roomMetaData.id, messageList, chatListData.users);

                                MessageManager.getInstance().setNewMessageValueListener(chatListData.roomMetaData.id, deleteMessageId);
                                SharedPreferenceUtils.setMessageList(ChatBasicActivity.this, messageList, chatListRoomID);
                            }

                            @Override
                            public void onFailure(int requestCode, Object responseObj, Context context) {
                            }
                        });
                break;
            case "dialog_locate_privacy":
                // The privacy agreement is recorded before the device search starts.
                SharedPreferenceUtils.setLocatePrivacyAgreed(this, "from_chat_room", true);
                startFindDevice();
                break;
            case "leave_chat":
                // Set before the request so messages arriving meanwhile no longer update the read
                // marker.
                isLeavingGroup = true;
                ApiUserCallback.getInstance().deleteLeaveChatRoom(this,chatListData.roomMetaData.id,mApiCallback);
                break;
            case "get_system_alert_window_permission":

                // Opens the overlay permission settings for this package.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);

        }
    }

    /**
     * Handles the leave-room and notification replies; both act only when the response has
     * "success" set to true.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int api, Object response) {
            JSONObject rep = (JSONObject) response;
            if (rep != null && rep.has("success") && rep.optBoolean("success")) {
                switch (api) {
                    // 退群
                    case ApiConstant.DELETE_LEAVE_CHAT_ROOM:
                        // The room is removed from the cached chat list before leaving the screen.
                        deleteRoomFromSharedPref(chatListData.roomMetaData.id);
                        ChatBasicActivity.this.onBackPressed();
                        break;
                    // 消息通知开关
                    case ApiConstant.GET_MESSAGE_NOTIFICATION:
                        // A missing "switch" value counts as off, which shows the notification-off
                        // icon.
                        isNotify = rep.optBoolean("switch", false);
                        imgNotificationOff.setVisibility(isNotify ? View.GONE : View.VISIBLE);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int api, Object response, Context context) {
            // A failed leave clears the flag so read markers resume.
            if(api == ApiConstant.DELETE_LEAVE_CHAT_ROOM) {
                isLeavingGroup = false;
            }
        }
    };

    /**
     * Upload callback; extra is the tag given to postUploadImage, "image" or "doodle".
     */
    private ApiCallBacksEx mApiCallbackEx = new ApiCallBacksEx() {
        @Override
        public void onSuccess(int api, Object response, Object extra) {
            JSONObject rep = (JSONObject) response;
            String tag = (String)extra;
            if (rep!=null && rep.has("success") && rep.optBoolean("success")){
                switch (api){
                    // 图片上传
                    case ApiConstant.POST_UPLOAD_PHOTO:
                        if(progressDialog!=null && progressDialog.isShowing()) {
                            // Closes the spinner opened by SendCanvasTask once the upload
                            // succeeds. onFailure closes it when the upload fails.
                            progressDialog.hide();
                        }
                        MessageData messageData = new MessageData();
                        if(tag.equals("image")){
                            messageData.isDoodle = false;
                        }else if(tag.equals("doodle")){
                            messageData.isDoodle = true;
                        }
                        // The server path of the uploaded image, or an empty string when "path" is
                        // absent.
                        messageData.imageURL = rep.optString("path","");
                        MessageManager.getInstance().sendMessage(ChatBasicActivity.this,chatListData.roomMetaData.id,messageData);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int api, Object response, Context context) {
            if(progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }

        @Override
        public void onSuccess(int api, Object response) {

        }
    };

    // 开启相册预览
    private void openPhotoGallery(){
        // The pick intent is wrapped in a chooser; the picked image returns as
        // REQUEST_UPLOAD_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photos)), REQUEST_UPLOAD_PHOTO);
    }

    /**
     * The callback replaces the list reference, so startFindDevice uses whatever list was last
     * delivered.
     */
    private void getTargetDeviceList(){
        MessageManager.getInstance().getUserDeviceList(mTargetUser._id, new MessageManager.OnDeviceListCallback() {
            @Override
            public void OnDeviceListCallback(ArrayList<String> deviceList) {
                targetDeviceList = deviceList;
            }
        });
    }

    /**
     * Same pattern as getTargetDeviceList, for product names.
     */
    private void getTargetDeviceProdtNames(){
        MessageManager.getInstance().getUserDeviceProdtNames(mTargetUser._id, new MessageManager.OnDeviceProdtNameCallback() {
            @Override
            public void OnDeviceProdtNameCallback(ArrayList<String> deviceProdtNameList) {
                targetDeviceProdtNames = deviceProdtNameList;
            }
        });
    }

    /**
     * This activity is the listener, so the positive button comes back to onDialogPositiveClick
     * keyed by tag.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable iconDrawable){
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(mBundle);
        dialogFragment.setCustomDialogFragmentListener(this);
        dialogFragment.showDialog(getSupportFragmentManager(),tag,iconDrawable);
    }

    // 切换至语音输入
    private void showRecordView(){
        // Shows only the record panel and turns the toggle into a keyboard icon in the theme
        // colour.
        status = Status.STATUS_RECORD;
        hideControlView(llRecordView);
        imgStatusChange.setVisibility(View.VISIBLE);
        switch (styleColor){
            case FEN_RED:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_keyboard_red));
                break;
            case FEN_YELLOW:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_keyboard_yellow));
                break;
            case FEN_BLUE:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_keyboard_blue));
                break;
            default:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_keyboard_green));
                break;
        }
    }

    // 切换至文本输入
    private void showMessageView(){
        showMessageView(false);
    }

    /**
     * The toggle is shown only for an empty field, because onTextChanged swaps it with the send
     * button once text exists; its icon becomes a microphone in the theme colour.
     */
    private void showMessageView(boolean shouldHideMoreOptions){
        status = Status.STATUS_MESSAGE;
        hideControlView(null);
        if(shouldHideMoreOptions) {
            hideMoreOptions();
        }
        imgStatusChange.setVisibility(etChatMessage.getText().toString().isEmpty()? View.VISIBLE : View.GONE);
        switch (styleColor){
            case FEN_RED:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_record_red));
                break;
            case FEN_YELLOW:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_record_yellow));
                break;
            case FEN_BLUE:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_record_blue));
                break;
            default:
                imgStatusChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_record_green));
                break;
        }
    }

    // 语音/表情/画板特色功能按钮整合
    private void hideControlView(View view){
        // All three panels are hidden first. A given view is shown in the container only with
        // storage permission; without it a request is made and the container keeps its visibility.
        // Null collapses the container.
        stickerView.setVisibility(View.GONE);
        llRecordView.setVisibility(View.GONE);
        drawBoard.setVisibility(View.GONE);
        if(view != null){
            if(checkExternalStoragePermission()) {
                rlControlView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etChatMessage.getWindowToken(), 0);
            }
        } else {
            rlControlView.setVisibility(View.GONE);
        }
    }

    // 更多功能按钮点击概要
    private void showMoreOptions(){
        // Replaces the more button with the photo, sticker and pen buttons.
        imgMoreOptions.setVisibility(View.GONE);
        imgSendPhoto.setVisibility(View.VISIBLE);
        imgSticker.setVisibility(View.VISIBLE);
        imgPen.setVisibility(View.VISIBLE);
    }

    // 更多功能按钮方法隐藏
    private void hideMoreOptions(){
        // Restores the themed more button and hides the three option buttons.
        switch (styleColor){
            case FEN_RED:
                imgMoreOptions.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_more_options_red));
                break;
            case FEN_YELLOW:
                imgMoreOptions.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_more_options_yellow));
                break;
            case FEN_BLUE:
                imgMoreOptions.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_more_options_blue));
                break;
            default:
                imgMoreOptions.setImageDrawable(getResources().getDrawable(R.drawable.icon_chat_more_options_green));
                break;
        }
        imgMoreOptions.setVisibility(View.VISIBLE);
        imgSendPhoto.setVisibility(View.GONE);
        imgSticker.setVisibility(View.GONE);
        imgPen.setVisibility(View.GONE);
    }

    /**
     * popupwindow传递过来消息通知开关,并调用API通知后台
     * @param isNotifyOpen
     */
    public void updateRoomNotify(boolean isNotifyOpen){
        // Updates the field and the icon before the server replies. The reply (api
        // GET_MESSAGE_NOTIFICATION) then sets both again from the response.
        isNotify = isNotifyOpen;
        imgNotificationOff.setVisibility(isNotifyOpen ? View.GONE : View.VISIBLE);
        Log.e(TAG, "boolean: " + Boolean.toString(isNotifyOpen));
        // The reply goes to mApiCallback.
        ApiMessageCallback.getInstance().postUpdateMessageNotification(this, chatListData.roomMetaData.id, isNotifyOpen, mApiCallback);
    }

    // create event callback from ChatPopupWindow, opens EventAddActivity
    @Override
    public void onCreateEvent() {
        // The TAG flag marks the request as coming from chat. With users present, the first user
        // and the current time in that user's time zone are passed; an empty list passes neither.
        Bundle bundle = new Bundle();
        bundle.putBoolean(TAG,true);
        if(!chatListData.users.isEmpty()) {
            bundle.putParcelable(User.TAG, chatListData.users.get(0));
            bundle.putLong("time", Utils.getLocalTime(System.currentTimeMillis(),chatListData.users.get(0).timezoneId));
        }
        startActivityForResult(new Intent().setClass(this, EventAddActivity.class).putExtras(bundle), REQUEST_CREATE_EVENT);
    }

    @Override
    public void showEventList(boolean isShowEvent) {
        showScheduleOnly = isShowEvent;
        if(isShowEvent){
            MessageManager.getInstance().getScheduleMessages(chatListData.roomMetaData.id);
        } else {
            mAdapter.setData(chatListData.roomMetaData.id,messageList,chatListData.users);
            recyclerView.scrollToPosition(mAdapter.getItemCount()-1);
        }
    }

    @Override
    public void onLastBatchMessages(ArrayList<RoomMessage> roomMessages) {

        messageList = roomMessages;
        String roomID = chatListData.roomMetaData.id;
        if(messageList.size() != 0) {
            if(messageList.size() < MESSAGES_PER_INQUIRY) {
                mAdapter.isFirstPage = true;
            }
            // When the delete marker is inside the batch only later messages are kept and paging
            // stops; for example, a batch of 25 with the marker at index 19 keeps 5.
            if (chatListData.deleteMessageId != null && !TextUtils.isEmpty(chatListData.deleteMessageId)) {
                int deletePos = findDeleteMsg(messageList, chatListData.deleteMessageId);
                if (deletePos != -1) {
                    // 刪除聊天室用戶，刪除紀錄之前的訊息儲存
                    Log.d("debuglog", "messageList contains deleted message");
                    messageList = deleteMessages(messageList, deletePos);
                    mAdapter.isFirstPage = true;
                }
            }
            if(!showScheduleOnly) {
                mAdapter.setData(roomID,messageList,chatListData.users);
                recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }

            // Trimming can leave nothing; then listening starts from the marker. Otherwise the
            // last message is marked read and listening starts after it.
            if(messageList.size() != 0) {
                MessageManager.getInstance().setRoomUserFinalReadMessageId(this, roomID, messageList.get(messageList.size() - 1));
                String lastMessageID = messageList.get(messageList.size() - 1).id;
                MessageManager.getInstance().setNewMessageValueListener(roomID, lastMessageID);
            } else {
                MessageManager.getInstance().setNewMessageValueListener(roomID, chatListData.deleteMessageId);
            }
            // The trimmed list is saved so the next onResume shows it at once.
            SharedPreferenceUtils.setMessageList(this,messageList,roomID);
        } else {
            mAdapter.isFirstPage = true;
            if(!showScheduleOnly) {
                mAdapter.setData(roomID,messageList,chatListData.users);
            }
            // For an empty room, listening starts from an empty id.
            MessageManager.getInstance().setNewMessageValueListener(roomID,"");
        }
    }

    @Override
    public void onNewMessage(RoomMessage roomMessage) {

        if(roomMessage!=null) {
            Log.d("debuglog",TAG + " onNewMessage newMessage="+roomMessage);
            // A message equal to the last known one is skipped, so a repeated delivery isn't
            // appended twice.
            if(roomMessage.id.equals(chatListData.lastMessage.id)) {
                return;
            }
            chatListData.lastMessage = roomMessage;
            messageList.add(roomMessage);
            SharedPreferenceUtils.setMessageList(ChatBasicActivity.this,messageList,chatListData.roomMetaData.id);
            if(!showScheduleOnly) {
                mAdapter.appendData(roomMessage);
                // Auto-scroll happens when the current position is within 20 items of the end; for
                // example, with 100 items position 85 scrolls while position 50 shows a toast for
                // someone else's message and scrolls for one's own.
                if (mAdapter.getCurrentPosition() >= mAdapter.getItemCount() - 20) {
                    recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                    String myUserID = SharedPreferenceUtils.getUserID(this);
                    if (!roomMessage.fromUserId.equals(myUserID)) {
                        Toast.makeText(this, R.string.got_new_message, Toast.LENGTH_LONG).show();
                    } else {
                        recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                }
                // Marks the newest message read unless the user is leaving the group.
                if(!isLeavingGroup) {
                    MessageManager.getInstance().setRoomUserFinalReadMessageId(this, chatListData.roomMetaData.id, messageList.get(messageList.size()-1));
                }
            }
        }
    }

    @Override
    public void onOldMessages(ArrayList<RoomMessage> oldMessages) {
        if(oldMessages!=null) {
            Log.d("debuglog", "oldMessages.size()=" + oldMessages.size());
            if(oldMessages.size() != 0) {
                // The result's last entry is discarded before counting, so the size check below
                // sees one fewer than returned.
                oldMessages.remove(oldMessages.size() - 1);
            }
            if(oldMessages.size() != 0) {
                if(oldMessages.size() < MESSAGES_PER_INQUIRY) {
                    mAdapter.isFirstPage = true;
                }
                if (chatListData.deleteMessageId != null && !TextUtils.isEmpty(chatListData.deleteMessageId)) {
                    int deletePos = findDeleteMsg(oldMessages, chatListData.deleteMessageId);
                    if (deletePos != -1) {
                        // 刪除聊天室用戶，刪除紀錄之前的訊息儲存
                        Log.d("debuglog", "old messageList contains deleted message");
                        oldMessages = deleteMessages(oldMessages, deletePos);
                        mAdapter.isFirstPage = true;
                    }
                }
                if(oldMessages.size() != 0) {
                    // Older messages go to the front to keep oldest-first order, then the list is
                    // saved.
                    messageList.addAll(0, oldMessages);
                    SharedPreferenceUtils.setMessageList(ChatBasicActivity.this, messageList, chatListData.roomMetaData.id);
                    if (!showScheduleOnly) {
                        mAdapter.prependData(oldMessages);
                    }
                }
            } else {
                mAdapter.isFirstPage = true;
            }
        }

    }

    @Override
    public void onScheduleMessages(ArrayList<RoomMessage> roomMessageList) {
        scheduleMessageList.clear();
        scheduleMessageList.addAll(roomMessageList);
        mAdapter.setData(chatListData.roomMetaData.id,scheduleMessageList,chatListData.users);
        recyclerView.scrollToPosition(mAdapter.getItemCount()-1);
    }

    /**
     * Returns the first index whose id matches, or -1 if none does.
     */
    private int findDeleteMsg(ArrayList<RoomMessage> messages, String deleteId) {
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id.equals(deleteId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns a new list of the elements after index; for example, size 10 and index 3 give 6
     * elements, and an index at the last element gives an empty list.
     */
    private ArrayList<RoomMessage> deleteMessages(ArrayList<RoomMessage> messages, int index) {
        ArrayList<RoomMessage> deletedList = new ArrayList<>();
        for (int i = index + 1; i < messages.size(); i++) {
            deletedList.add(messages.get(i));
        }
        return deletedList;
    }

    /**
     * Reports whether the schedule-only view is active.
     */
    public boolean getIsShowScheduleOnly(){
        return showScheduleOnly;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Collect emoji spans touched by the deleted range, removed in afterTextChanged
        if(count > 0) {
            int selStart = start;
            int selEnd = selStart + count;
            Editable text = etChatMessage.getEditableText();
            ImageSpan[] toDelete = text.getSpans(selStart, selEnd, ImageSpan.class);
            for (ImageSpan remove : toDelete) {
                int removeStart = text.getSpanStart(remove);
                int removeEnd = text.getSpanEnd(remove);

                // spans which are further right than the insertion point aren't our problem.
                if (removeStart < selEnd && removeEnd > selStart) {
                    emojiToRemoveList.add(remove);

                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field shows the mode toggle; any text shows the send button instead.
        if(TextUtils.isEmpty(s)){
            imgStatusChange.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.GONE);
        } else {
            imgStatusChange.setVisibility(View.GONE);
            tvSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each collected span is removed and the text under it deleted, so a partly deleted emoji
        // disappears entirely.
        Editable editable = etChatMessage.getEditableText();
        for (ImageSpan remove : emojiToRemoveList) {
            int removeStart = editable.getSpanStart(remove);
            int removeEnd = editable.getSpanEnd(remove);
            editable.removeSpan(remove);
            // A span of zero length covers no text, so only the span is dropped.
            if (removeStart != removeEnd) {
                editable.delete(removeStart, removeEnd);
            }
        }
        // Cleared so spans from this edit aren't handled again next time.
        emojiToRemoveList.clear();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            showMessageView(hasFocus);
        }
    }

    /**
     * Returns null when the room id is missing or empty.
     */
    public String getRoomId(){

        if(chatListData != null && chatListData.roomMetaData.id != null && !chatListData.roomMetaData.id.isEmpty()){
            return chatListData.roomMetaData.id;
        } else {
            return null;
        }
    }

    /**
     * Reads the framework's status_bar_height dimension; 0 when the resource isn't found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Limits a view to 40 percent of the screen height minus the status bar; for example, 2000 px
     * with an 80 px bar gives 768 px. Taller views are shrunk; shorter ones are left alone.
     */
    private class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        private View view;

        public OnViewGlobalLayoutListener(View v) {
            view = v;
        }

        @Override
        public void onGlobalLayout() {
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            int height = (int) ((outSize.y - getStatusBarHeight()) * 0.4);
            int currentViewHeight = view.getHeight();
            if (currentViewHeight > height) {
                view.getLayoutParams().height = height;
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {

    }

    /**
     * Rebuilds the cached chat list without the given room and stores it.
     */
    private void deleteRoomFromSharedPref(String roomID) {
        ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);
        ArrayList<ChatListData> newChatList = new ArrayList<>();
        for (ChatListData chatListData : chatList) {
            if(!chatListData.roomMetaData.id.equals(roomID)){
                newChatList.add(chatListData);
            }
        }
        SharedPreferenceUtils.setChatList(this, newChatList);
    }
    private BroadcastReceiver imageProcessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying resize_path start an upload. The upload is tagged "image",
            // which callback POST_UPLOAD_PHOTO maps to isDoodle = false.
            if (intent.hasExtra("resize_path")) {
                String resizeImagePath = intent.getStringExtra("resize_path");
                // The resized file is kept in mFile and uploaded as a normal image.
                mFile = new File(resizeImagePath);
                if(mFile != null) {
                    ApiDefaultCallback.getInstance().postUploadImage(ChatBasicActivity.this, mFile, mApiCallbackEx,"image");
                }
            }
        }
    };

    /**
     * Shows the find-watch dialog with a caller-supplied listener and origin code.
     */
    public void openDialog(String tag, int fromWhere, Drawable iconDrawable, CustomDialogFragmentListener listener){
        FindWatchDialogFragment findWatchDialogFragment = new FindWatchDialogFragment();
        findWatchDialogFragment.setCustomDialogFragmentListener(listener);
        findWatchDialogFragment.showDialog(getSupportFragmentManager(), tag, fromWhere, iconDrawable);
    }

    /**
     * Positive opens FindWatchActivity for the target user; both buttons dismiss the dialog.
     */
    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            Bundle mBundle = new Bundle();
            mBundle.putParcelable(User.TAG, mTargetUser);
            startActivity(new Intent().setClass(ChatBasicActivity.this, FindWatchActivity.class).putExtras(mBundle));
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {

            dialog.dismiss();
        }
    };

    private void getFriendList(){
        // A cache younger than 20000 ms counts only confirmed friends from preferences; for
        // example, a list saved 15 s ago is reused. Otherwise the list is fetched and every
        // returned friend is counted.
        if((System.currentTimeMillis()- SharedPreferenceUtils.getFriendListTimestamp(this))<20000L) {
            Log.d("debuglog","Shared pref friend list age < 20s");
            ArrayList<Friend> friendArrayList = SharedPreferenceUtils.getFriendList(this);
            ArrayList<Friend> curFriendlist = new ArrayList<>();
            for(Friend friend: friendArrayList){
                if(friend.confirm){
                    curFriendlist.add(friend);
                }
            }
            SharedPreferenceUtils.setFriendCount(this,curFriendlist.size());
        } else {
            Log.d("debuglog","Shared pref friend list age > 20s");
            // The filter runs for its side effect of storing the friend count.
            NetworkService.getFriendList(this, "", "1")
                    .filter(new DoneFilter<ArrayList<Friend>, ArrayList<User>>() {
                        @Override
                        public ArrayList<User> filterDone(ArrayList<Friend> friendArray) {

                            ArrayList<User> curUserlist = new ArrayList<>();
                            for(Friend friend: friendArray){
                                curUserlist.add(friend.friend);
                            }
                            SharedPreferenceUtils.setFriendCount(ChatBasicActivity.this,curUserlist.size());
                            return curUserlist;
                        }
                    });
        }
    }

    @Override
    public void OnItemClick(int type, String message) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("color",styleColor==null?FenColor.FEN_GREEN:styleColor);
        mBundle.putInt("emotion_type",type);
        mBundle.putString("emotion_message",message);
        startActivityForResult(new Intent().setClass(ChatBasicActivity.this, ShopActivity.class).putExtras(mBundle),REQUEST_UNLOCK_CODE_OR_ENTER_SHOP);
    }
}
