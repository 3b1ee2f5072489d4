/*
 * Shows one chat room's messages in pages of 25, loading them through the MessageManager
 * singleton. onCreate reads the viewing user, the room and an optional color from the intent
 * extras. initView then builds the toolbar and the list, and reaching the top of the list asks for
 * messages older than the first one loaded. onResume registers this activity as the database
 * callback and requests the newest batch. onLastBatchMessages fills messageList and starts a
 * new-message listener from the last message id; onNewMessage appends to the list and
 * onOldMessages prepends. onPause removes both the callback and that listener.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.ChatAdapter;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.OnTopReachedListener;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class ChildChatActivity extends ToolbarActivity implements MessageManager.OnDatabaseCallback {
    public static final String TAG = ChildChatActivity.class.getSimpleName();
    /**
     * Green is kept when the intent carries no "color" extra.
     */
    private Constant.FenColor styleColor = Constant.FenColor.FEN_GREEN;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private User mUser;
    private ChatListData chatListData;
    private ChatAdapter mAdapter;

    /**
     * Used as the size of every request, and also to judge whether a returned page reached the
     * start of the room.
     */
    private static final int MESSAGES_PER_INQUIRY = 25;
    /**
     * Ordered oldest first: older pages go in at index 0 and new messages are appended. It stays
     * null until onLastBatchMessages runs.
     */
    private ArrayList<RoomMessage> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_chat);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(User.TAG)) {
                mUser = bundle.getParcelable(User.TAG);
            }
            if (bundle.containsKey(ChatListData.TAG)) {
                chatListData = bundle.getParcelable(ChatListData.TAG);
            }
            if (bundle.containsKey("color")) {
                styleColor = (Constant.FenColor) bundle.getSerializable("color");
            }
        }

        initView();
    }

    private void initView() {
        String title;
        // Needs chatListData from the intent. Any type other than "single" or "group", or a single
        // room with an empty user list, leaves the toolbar title uninitialized.
        switch(chatListData.roomMetaData.type) {
            case "single": {
                if(!chatListData.users.isEmpty()) {
                    title = chatListData.users.get(0).getName();
                    initToolbar(title, R.drawable.new_icon_back, null);
                }
                break;
            }
            case "group": {
                title = chatListData.roomMetaData.name;
                initToolbar(title, R.drawable.new_icon_back, null);
                break;
            }
        }

        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new ChatAdapter(this, styleColor);
        // Stable ids let the adapter keep item identity when rows are prepended or appended.
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(ChildChatActivity.this);
        // Stacking from the end anchors short lists to the bottom, where the newest message sits.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter.setOnTopReachedListener(new OnTopReachedListener() {
            @Override
            public void onTopReached() {
                // The first entry is the oldest message loaded, so its id marks where the older
                // page should end. This needs messageList to be filled already.
                MessageManager.getInstance().getOldMessages(chatListData.roomMetaData.id, MESSAGES_PER_INQUIRY, messageList.get(0).id);
            }
        });

        // FEN_GREEN and any unlisted color fall through to the plain toolbar shape.
        switch (styleColor) {
            case FEN_RED:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_red));
                break;
            case FEN_YELLOW:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_yellow));
                break;
            case FEN_BLUE:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_blue));
                break;
            case FEN_GREEN:
            default:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_toolbar));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the request on the next line, so its result comes back to this
        // activity.
        MessageManager.getInstance().setOnDatabaseCallback(this);
        // Runs on every resume and replaces messageList with a fresh newest batch.
        MessageManager.getInstance().getLastBatchMessages(chatListData.roomMetaData.id, MESSAGES_PER_INQUIRY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageManager.getInstance().removeOnDatabaseCallback();
        MessageManager.getInstance().removeNewMessageValueListener();
    }

    @Override
    public void onLastBatchMessages(ArrayList<RoomMessage> messages) {
        messageList = messages;
        String roomId = chatListData.roomMetaData.id;
        String lastMessageId;
        if(messageList.size() != 0){
            // A short page means there is nothing older. For example, 12 messages sets isFirstPage
            // to true, while exactly 25 leaves it false so that scrolling up can load more.
            if(messageList.size() < MESSAGES_PER_INQUIRY) {
                mAdapter.isFirstPage = true;
            } else {
                mAdapter.isFirstPage = false;
            }
            mAdapter.setData(messageList, mUser, chatListData.users);
            recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            // The newest message id is the point the listener starts from.
            lastMessageId = messageList.get(messageList.size() - 1).id;
            MessageManager.getInstance().setNewMessageValueListener(roomId, lastMessageId);
        }
        else {
            mAdapter.isFirstPage = true;
            mAdapter.setData(messageList, mUser, chatListData.users);
            // With no messages, the listener is started with an empty id.
            MessageManager.getInstance().setNewMessageValueListener(roomId, "");
        }
    }

    @Override
    public void onScheduleMessages(ArrayList<RoomMessage> messages) {

    }

    @Override
    public void onNewMessage(RoomMessage newMessage) {
        if(newMessage != null) {
            Log.d("devlog", TAG + " onNewMessage newMessage=" + newMessage);
            messageList.add(newMessage);
            mAdapter.appendData(newMessage);

            // Auto-scrolls only when the reader is within 20 items of the end. With 100 items,
            // position 85 (85 ≥ 80) scrolls, and position 50 shows the toast instead.
            if (mAdapter.getCurrentPosition() >= mAdapter.getItemCount() - 20) {
                recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            } else {
                Toast.makeText(this, getResources().getString(R.string.got_new_message_child), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOldMessages(ArrayList<RoomMessage> oldMessages) {
        if(oldMessages != null) {
            Log.d("devlog", "oldMessages.size()=" + oldMessages.size());
            // The last element of every returned batch is dropped before counting, so a batch of
            // one adds nothing and marks the first page.
            oldMessages.remove(oldMessages.size() - 1);
            if(oldMessages.size() != 0) {
                // Counted after the removal: 26 returned leaves 25 (more may exist), while 10
                // returned leaves 9 (first page reached).
                if(oldMessages.size() < MESSAGES_PER_INQUIRY) {
                    mAdapter.isFirstPage = true;
                }
                if (oldMessages.size() != 0) {
                    // Inserted at the front so messageList keeps the same oldest-first order as
                    // the adapter.
                    messageList.addAll(0, oldMessages);
                    mAdapter.prependData(oldMessages);
                }
            }
            else {
                mAdapter.isFirstPage = true;
            }
        }
    }

}
