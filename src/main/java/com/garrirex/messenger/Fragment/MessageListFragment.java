/*
 * Shows the user's chat rooms and, for a parent account, a second tab of monitored children, and
 * keeps both up to date. onResume fills the room list from the copy cached in shared preferences.
 * It asks the server again only when that copy is older than two minutes or not yet initialized,
 * and it reuses a cached child list younger than five minutes. Every server reply goes through the
 * single mApiCallback, which switches on the request code to rebuild the rooms, the child tab or
 * the long-click options dialog. Unread totals reach the host through MessageListFragmentListener,
 * and a two-stage rate prompt depends on the time since install.
 */
package com.garrirex.messenger.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Activity.ChildMessageListActivity;
import com.garrirex.messenger.Activity.FeedbackActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.NewGroupActivity;
import com.garrirex.messenger.Adapter.MessageListAdapter;
import com.garrirex.messenger.Adapter.UserListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiMessageCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment3;
import com.garrirex.messenger.DialogFragment.CustomListDialogFragment;
import com.garrirex.messenger.DialogFragment.RateUsDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.ToolbarViewComponent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends Fragment {
	/**
	 * Freshness window for the cached chat list: 2 × 60 × 1000 = 120,000 ms.
	 */
	private static final long TWO_MIN = 2* 60* 1000;
	/**
	 * Age below which the cached child list is reused without a request: 300,000 ms.
	 */
	private static final long FIVE_MINS = 5* 60* 1000;
	/**
	 * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, which stays inside int range before it is widened
	 * to long.
	 */
	private static final long FOUR_DAYS = 4* 24* 60* 60* 1000;
	/**
	 * 2 × 10 × 60 × 1000 = 1,200,000 ms, the earliest time after install at which the first rate
	 * prompt may appear.
	 */
	private static final long TWENTY_MINS = 2* 10* 60* 1000;

	public static final String TAG = MessageListFragment.class.getSimpleName();

	private Activity mActivity;
	private RecyclerView recyclerUserMessage;
	private MessageListAdapter mUserMessageAdapter;
	private RecyclerView recyclerChildList;
	private UserListAdapter mChildListAdapter;
	/**
	 * Filled from the child-list reply or from the cache, filtered by getMonitorChildList, and
	 * passed to MessageManager when a chat opens. It starts empty, so the tab bar stays hidden
	 * until children arrive.
	 */
	private ArrayList<Child> mChildList = new ArrayList<>();

	private TextView tvUserMessage;
	private TextView tvChildMessage;
	private View viewBlock;
	private TextView tvBlockHint;
	private LinearLayout llTab;

	// Pending accept-schedule action and its room, applied once the chat list is loaded
	private String mAction;
	private String mRoomId;

	/**
	 * Room picked by the latest long click. The notification reply reads it later, so a second
	 * long click before that reply replaces the room the dialog acts on.
	 */
	private ChatListData selectChatListData = null;

	private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();
	/**
	 * Receives unread totals. It stays null until setListener is called, and until then
	 * updateBadge does nothing.
	 */
	private MessageListFragmentListener mListener = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because many callbacks use the activity after asynchronous replies have arrived.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		toolbarViewComponent.initToolbar(mActivity, view, getResources().getString(R.string.title_message_list),
		                                 null, R.drawable.new_icon_add);
		initView(view);

		// Only the home activity exposes the ban-time manager, so under any other host the
		// ban-time request is skipped.
		if (mActivity != null && mActivity instanceof FennecHomeActivity) {
			FennecHomeActivity activity = (FennecHomeActivity) mActivity;
			activity.banTimeManager.getChildBanTime(activity);
		}
		return view;
	}

	@Override
	public void onDetach() {
		// Unbinds the room listeners set up by listenToChatRooms, so room updates stop reaching
		// this fragment's adapter once it is detached.
		MessageManager.getInstance().detachChatListData();
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("devlog", TAG + " onResume");
		// The cached list fills the screen at once, before any network reply. When nothing is
		// cached it is null and the adapter keeps its old rows.
		ArrayList<ChatListData> list = SharedPreferenceUtils.getChatList(mActivity);
		if (list != null) {
			// The raw list may hold entries other than ChatListData. updateBadge counts only those
			// entries that are ChatListData.
			ArrayList msgList = MessageManager.getInstance().getTitleMsgList(list);
			mUserMessageAdapter.setData(msgList);
			updateBadge(msgList);
			listenToChatRooms(list);
		}

		// Example: if the cache was saved 90,000 ms ago and is initialized, the request is
		// skipped. At 130,000 ms, or when the cache was never initialized, the request is sent and
		// its reply arrives as GET_USER_CHAT_ROOM_LIST.
		if (((System.currentTimeMillis() - SharedPreferenceUtils.getChatListTimestamp(mActivity)) > TWO_MIN) || !SharedPreferenceUtils.isChatListInitialized()) {
			Log.d("devlog", "> 1m, get chat list");
			NetworkService.getChatRoomList(mActivity, mApiCallback);
		} else {
			Log.d("devlog", "< 1m, skip getting chat list");
		}

		// A child account never fetches children here, so the tab shows whatever list is in
		// memory; with an empty list the tab bar stays hidden.
		if (SharedPreferenceUtils.getUserIsChild(mActivity)) {
			setMonitoredChildrenTab();
		} else {
			// Example: a list saved 4 minutes ago gives 240,000 < 300,000, so the cached children
			// are used and no request is made.
			if ((System.currentTimeMillis() - SharedPreferenceUtils.getChildListTimestamp(mActivity)) < FIVE_MINS) {
				mChildList = SharedPreferenceUtils.getChildList(mActivity);
				setMonitoredChildrenTab();

			} else {
				// Shows the tab with the children already in memory, then rebuilds it when the
				// GET_CHILD_LIST reply comes back.
				setMonitoredChildrenTab();
				ApiChildCallback.getInstance().getChildList(mActivity, mApiCallback);
			}
		}

		// Runs on every resume. The stored pop-up count keeps each stage of the prompt from
		// showing twice.
		showRateUsDialog();
	}

	private void initView(View view) {
		toolbarViewComponent.setImgRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(mActivity, NewGroupActivity.class));
			}
		});

		llTab = view.findViewById(R.id.ll_message_tab);

		viewBlock = view.findViewById(R.id.view_block);
		// Returning true consumes every touch on the overlay, so while it is visible the list
		// beneath cannot be tapped or scrolled.
		viewBlock.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tvBlockHint = view.findViewById(R.id.tv_block_hint);

		tvUserMessage = view.findViewById(R.id.tv_user_message);
		// The tab labels share one click listener with the room rows, and the switch on view id
		// tells them apart.
		tvUserMessage.setOnClickListener(onClickListener);
		tvChildMessage = view.findViewById(R.id.tv_child_message);
		tvChildMessage.setOnClickListener(onClickListener);
		recyclerUserMessage = view.findViewById(R.id.recyclerview_user_message);
		mUserMessageAdapter = new MessageListAdapter(mActivity);
		recyclerUserMessage.setHasFixedSize(true);
		// Each row carries a tag map, which the click and long-click listeners below read.
		mUserMessageAdapter.setOnClickListener(onClickListener, onLongClickListener);
		recyclerUserMessage.setAdapter(mUserMessageAdapter);

		recyclerChildList = view.findViewById(R.id.recyclerview_child_list);
		mChildListAdapter = new UserListAdapter(mActivity);
		mChildListAdapter.setOnAdapterItemClickListener(onChildListClickListener);
		recyclerChildList.setAdapter(mChildListAdapter);
	}

	/**
	 * Fills the chosen tab label with white text, outlines the other label, and shows only the
	 * recycler that matches.
	 */
	private void setTab(boolean isUserTab) {
		if (isUserTab) {
			tvUserMessage.setTextColor(Color.WHITE);
			tvUserMessage.setBackground(getResources().getDrawable(R.drawable.rec_corner_left_green));
			tvChildMessage.setTextColor(getResources().getColor(R.color.green_time_restriction_text));
			tvChildMessage.setBackground(getResources().getDrawable(R.drawable.rec_border_right_green));

			recyclerUserMessage.setVisibility(View.VISIBLE);
			recyclerChildList.setVisibility(View.GONE);
		} else {
			tvUserMessage.setTextColor(getResources().getColor(R.color.green_time_restriction_text));
			tvUserMessage.setBackground(getResources().getDrawable(R.drawable.rec_border_left_green));
			tvChildMessage.setTextColor(Color.WHITE);
			tvChildMessage.setBackground(getResources().getDrawable(R.drawable.rec_corner_right_green));

			recyclerUserMessage.setVisibility(View.GONE);
			recyclerChildList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only while attached and only for a child account. Both times are formatted in UTC.
	 * Nothing here hides the overlay; hideBlockBanTime does that.
	 */
	public void showBlockBanTime(BanTime banTime) {
		if (isAdded() && banTime != null && SharedPreferenceUtils.getUserIsChild(mActivity)) {
			viewBlock.setVisibility(View.VISIBLE);
			tvBlockHint.setText(String.format(
			                            getResources().getString(R.string.message_block_hint),
			                            TimeDateFormat.getTime(banTime.startTime, TimeZone.getTimeZone("UTC")),
			                            TimeDateFormat.getTime(banTime.endTime, TimeZone.getTimeZone("UTC"))));
		}
	}

	/**
	 * Null-checked because this can be called before onCreateView has found the overlay.
	 */
	public void hideBlockBanTime() {
		if (viewBlock != null) {
			viewBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets to the rooms tab, loads the monitored children into the second tab, and hides the tab
	 * bar when no child is monitored.
	 */
	private void setMonitoredChildrenTab() {
		// Guarded because this runs from network replies that may arrive after detach, when
		// getResources in setTab would throw.
		if (isAdded()) {
			setTab(true);
			mChildListAdapter.setData(getMonitorChildList());
			llTab.setVisibility(getMonitorChildList().size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Keeps only children whose per-child listening preference is on. For example, three children
	 * with one of them enabled give a one-item list.
	 */
	private ArrayList<User> getMonitorChildList() {
		ArrayList<User> list = new ArrayList<>();
		for (Child child : mChildList) {
			if (SharedPreferenceUtils.getChildMessageIsListening(mActivity, child.child._id)) {
				list.add(child.child);
			}
		}
		return list;
	}

	private final BroadcastReceiver onReceivedNotificationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
		}
	};

	/**
	 * Same display as showBlockBanTime, for a ban time delivered through ValueUpdateBroadcaster.
	 */
	private final ValueUpdateBroadcaster.ValueUpdateCallback<BanTime> banTimeValueUpdateCallback = new ValueUpdateBroadcaster.ValueUpdateCallback<BanTime>() {
		@Override
		public void onValueUpdate(BanTime banTime) {
			if (isAdded() && banTime != null && SharedPreferenceUtils.getUserIsChild(mActivity)) {
				viewBlock.setVisibility(View.VISIBLE);
				tvBlockHint.setText(String.format(
				                            getResources().getString(R.string.message_block_hint),
				                            TimeDateFormat.getTime(banTime.startTime, TimeZone.getTimeZone("UTC")),
				                            TimeDateFormat.getTime(banTime.endTime, TimeZone.getTimeZone("UTC"))));
			}
		}
	};

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_user_message:
				setTab(true);
				break;

			case R.id.tv_child_message:
				setTab(false);
				break;

			default:
				// Any other id is a room row. Its tag map holds the room under ChatListData.TAG
				// and a frame colour under "color", and both go to MessageManager along with the
				// child list.
				Map<String, Object> data = (Map<String, Object>) v.getTag();
				ChatListData listData = (ChatListData) data.get(ChatListData.TAG);
				Constant.FenColor colorFrame = (Constant.FenColor) data.get("color");
				MessageManager.getInstance().startChatting(mActivity, listData, mChildList, colorFrame);
				break;
			}
		}
	};

	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Map<String, Object> data = (Map<String, Object>) v.getTag();
			// Stored in a field rather than passed along, because the settings reply comes back
			// later through mApiCallback, which reads this field.
			selectChatListData = (ChatListData) data.get(ChatListData.TAG);
			ApiMessageCallback.getInstance().getMessageNotification(mActivity, selectChatListData.roomMetaData.id, mApiCallback);
			return true;
		}
	};

	private final ApiCallBacks mApiCallback = new ApiCallBacks() {
		@Override
		public void onSuccess(int requestCode, Object response) {
			// Replies without a "success" key, or with success false, are dropped, and onFailure
			// does nothing, so a failed request leaves the screen unchanged.
			JSONObject object = (JSONObject) response;
			if (!object.has("success")) {
				return;
			}
			if (object.optBoolean("success", false)) {
				switch (requestCode) {
				case ApiConstant.GET_CHILD_LIST: // child list
					// Replaced wholesale, so children missing from the reply disappear from the
					// tab.
					mChildList.clear();
					JSONArray array = object.optJSONArray("children");
					for (int i = 0; i < array.length(); i++) {
						Child child = new Child(array.optJSONObject(i));
						mChildList.add(child);
					}
					setMonitoredChildrenTab();
					break;

				case ApiConstant.GET_USER_CHAT_ROOM_LIST: // user chat room list
					Log.d("devlog", TAG+"mApiCallback GET_USER_CHAT_ROOM_LIST");
					ArrayList<ChatListData> listDataList = new ArrayList<>();

					// Rooms are parsed only while attached, because the adapter update and the
					// badge need a live fragment.
					if (isAdded()) {
						for (int i = 0; i < object.optJSONArray("rooms").length(); i++) {
							ChatListData listData = new ChatListData(object.optJSONArray("rooms").optJSONObject(i));
							listDataList.add(listData);
							Log.d("devlog", "listData.unread=" + listData.unRead);
						}
						ArrayList msgList = MessageManager.getInstance().getTitleMsgList(listDataList);
						mUserMessageAdapter.setData(msgList);

						// A pending accept-schedule action from setAcceptSchedule is applied once,
						// to the freshly loaded rows, then cleared so that later reloads do not
						// repeat it.
						if ("acceptSchedule".equals(mAction) && !TextUtils.isEmpty(mRoomId)) {
							mUserMessageAdapter.setAcceptSchedule(mAction, mRoomId, mChildList);
							mAction = null;
							mRoomId = null;
						}

						updateBadge(msgList);
						// Rebinds the live listeners to the server's room set, replacing the set
						// bound from the cache in onResume.
						listenToChatRooms(listDataList);
					}
					break;

				case ApiConstant.GET_MESSAGE_NOTIFICATION: // message notification setting
					// Acts on the room stored by the last long click, because this response
					// arrives asynchronously. The same callback handles the toggle and delete
					// results. A detached fragment has no resources or manager to show it with.
					if (isAdded())
						showMessageControlDialog(object.optBoolean("switch", false), selectChatListData, mApiCallback, mApiCallback);
					break;

				default:
					break;
				}
			}
		}

		@Override
		public void onFailure(int requestCode, Object response, Context context) {

		}
	};

	/**
	 * Builds a two-item list dialog. Item 0 sets notifications to the opposite of isOn; for
	 * example, isOn true shows the turn-off label and sends false. Item 1 passes the room and the
	 * id of its last message to MessageManager.
	 */
	public void showMessageControlDialog(boolean isOn, final ChatListData selectChatListData, final ApiCallBacks postUpdateMessageNotificationCallback,
	                                     final ApiCallBacks deleteMessageCallback) {
		ArrayList<String> list = new ArrayList<>();
		String turnButtonText = getResources().getString(isOn ? R.string.message_list_turn_off_notification : R.string.message_list_turn_on_notification);
		list.add(turnButtonText);
		list.add(getResources().getString(R.string.message_control_list_delete));
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", list);
		CustomListDialogFragment dialogFragment = new CustomListDialogFragment();
		dialogFragment.setArguments(bundle);
		dialogFragment.setOnListDialogClick(new CustomListDialogFragment.OnListDialogClick() {
			                                    @Override
			                                    public void onListDialogClick(int position) {
				                                    switch (position) {
				                                    case 0:
					                                    ApiMessageCallback.getInstance().postUpdateMessageNotification(mActivity, selectChatListData.roomMetaData.id, !isOn, postUpdateMessageNotificationCallback);
					                                    break;

				                                    case 1:
					                                    String roomId = selectChatListData.roomMetaData.id;
					                                    String messageId = selectChatListData.lastMessage.id;
					                                    MessageManager.getInstance().setRoomUserDeleteMessageId(
					                                            mActivity, roomId, messageId, new ApiCallBacks() {
						                                            @Override
						                                            public void onSuccess(int requestCode, Object response) {
							                                            // On success the rows and badge are rebuilt from the
							                                            // cached chat list, not from a fresh request.
							                                            ArrayList<ChatListData> listDataList = SharedPreferenceUtils.getChatList(mActivity);
							                                            if (listDataList != null) {
								                                            ArrayList msgList = MessageManager.getInstance().getTitleMsgList(listDataList);
								                                            mUserMessageAdapter.setData(msgList);
								                                            updateBadge(msgList);
							                                            }
						                                            }

						                                            @Override
						                                            public void onFailure(int requestCode, Object response, Context context) {
						                                            }
					                                            });
					                                    break;
				                                    }

			                                    }
		                                    });
		// Allowing state loss, a reply that comes while the app is in the background shows the
		// dialog once the app is back.
		getFragmentManager().beginTransaction().add(dialogFragment, null).commitAllowingStateLoss();
	}

	private final OnAdapterItemClickListener onChildListClickListener = new OnAdapterItemClickListener() {
		@Override
		public void OnItemClick(Parcelable parcelable) {
			// Items come from getMonitorChildList, so each one is a User that the child-message
			// screen receives under User.TAG.
			User child = (User) parcelable;

			Intent intent = new Intent();
			intent.setClass(mActivity, ChildMessageListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(User.TAG, child);
			startActivity(intent.putExtras(bundle));
		}

		@Override
		public void OnItemLongClick(Parcelable parcelable) {
		}
	};

	public void setListener(MessageListFragmentListener listener) {
		mListener = listener;
	}

	/**
	 * Hands the room list to MessageManager, whose getNewMessage callback rebuilds the rows and
	 * the badge whenever a watched room changes.
	 */
	private void listenToChatRooms(ArrayList<ChatListData> listDataList) {
		MessageManager.getInstance().bindChatListData(mActivity, listDataList, new MessageManager.OnMessageUpdate() {
			public void getNewMessage(ArrayList<ChatListData> listDataList) {
				Log.d("devlog", TAG+" getNewMessage");
				ArrayList msgList = MessageManager.getInstance().getTitleMsgList(listDataList);
				mUserMessageAdapter.setData(msgList);
				updateBadge(msgList);
			}
		});
	}

	public interface MessageListFragmentListener {
		void updateBadge(Integer unreadCount);
	}

	/**
	 * Sums unRead over the ChatListData entries; for example, rooms with 2, 0 and 5 unread report
	 * 7. Without a listener nothing is counted.
	 */
	public void updateBadge(ArrayList msgList) {
		if (mListener != null) {
			int totalUnread = 0;
			for (Object object : msgList) {
				if (object instanceof ChatListData) {
					ChatListData clData = (ChatListData) object;
					Log.d("devlog", "clData.unRead="+clData.unRead);
					totalUnread = totalUnread+clData.unRead;
				}
			}
			mListener.updateBadge(totalUnread);
		}
	}

	/**
	 * Stores an action that the next successful chat-list reply applies. refreshChatList can
	 * trigger that reply at once.
	 */
	public void setAcceptSchedule(String action, String roomId) {
		mAction = action;
		mRoomId = roomId;
	}

	/**
	 * The first stage shows once between 20 minutes and 4 days after install, while the count is
	 * 0. The second shows at or after 4 days while the count is below 2. Example: at day 5 with a
	 * count of 1, the second stage shows and the count becomes 2, so no prompt follows. The count
	 * is saved when the dialog shows, whatever the user answers.
	 */
	private void showRateUsDialog() {
		long installTime = SharedPreferenceUtils.getInstallationTime(mActivity);
		long timeElapsed = System.currentTimeMillis() - installTime;
		Log.d(TAG, "installationTime=" + installTime + " timeElapsed=" + timeElapsed + "");
		int noThanksPressedCount = SharedPreferenceUtils.getRateUsPopUpTimes(mActivity);
		Log.d(TAG, "Rate us dialog pop up times: " + noThanksPressedCount);
		if (noThanksPressedCount < 1 && timeElapsed > TWENTY_MINS && timeElapsed < FOUR_DAYS) {
			rateUsDialog(getResources().getString(R.string.fennec_messenger_works));
			SharedPreferenceUtils.setRateUsPopUpTimes(mActivity, 1);
		} else if (noThanksPressedCount < 2 && timeElapsed >= FOUR_DAYS) {
			rateUsDialog(getResources().getString(R.string.enjoy_fennec_messenger));
			SharedPreferenceUtils.setRateUsPopUpTimes(mActivity, 2);
		}
	}

	private void rateUsDialog(String title) {
		Bundle bundleNoFriend = new Bundle();
		bundleNoFriend.putString("message", title);
		RateUsDialog dialogFragment = new RateUsDialog();
		dialogFragment.setArguments(bundleNoFriend);
		dialogFragment.setRateUsDialogFragmentListener(rateUsDialogFragmentListener);
		// Shown on the host activity's fragment manager rather than this fragment's child manager.
		dialogFragment.showDialog(getActivity().getSupportFragmentManager());
	}

	private final CustomDialogFragmentListener rateUsDialogFragmentListener = new CustomDialogFragmentListener() {
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			// Accepting the first prompt opens a second dialog with a star image; declining it
			// opens the feedback screen instead.
			BasicDialogData basicDialogData = new BasicDialogData(getResources().getString(R.string.rate_us), getResources().getString(R.string.if_you_like_this_app),
			                                                      getResources().getString(R.string.dialog_ok), getResources().getString(R.string.no_thanks));
			Bundle bundleImagePopUpDialog = new Bundle();
			bundleImagePopUpDialog.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

			CustomBasicDialogFragment3 dialogFragment = new CustomBasicDialogFragment3();
			dialogFragment.setArguments(bundleImagePopUpDialog);
			dialogFragment.setCustomDialogFragmentListener(rateUsDialog2FragmentListener);
			dialogFragment.showDialog(getActivity().getSupportFragmentManager(), "dialog_rate_us2",
			                          3, getResources()
			                                  .getDrawable(R.drawable.google_play_stars));
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			startActivity(new Intent().setClass(mActivity, FeedbackActivity.class));
		}

	};


	private final CustomDialogFragmentListener rateUsDialog2FragmentListener = new CustomDialogFragmentListener() {
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			// open the store page to rate the app
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garrirex.messenger"));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// NEW_TASK lets the store page open as its own task outside this app's back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException actvityE) {
				// When no app can handle the link, a toast explains this instead of crashing.
				Toast.makeText(mActivity, getResources().getString(R.string.you_dont_have_app_to_open_website), Toast.LENGTH_SHORT).show();
			}

			// Runs 3,000 ms later on the current thread's looper. The isAdded check covers the
			// case where the user left for the store and the fragment was detached meanwhile.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						Toast.makeText(mActivity, getResources().getString(R.string.give_us_5_stars), Toast.LENGTH_LONG).show();
					}
				}
			}, 3000);
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
		}
	};

	public boolean isShowingUsersTab() {
		// Reports false before the view exists, and false while the children tab is showing.
		return recyclerUserMessage != null && recyclerUserMessage.getVisibility() == View.VISIBLE;
	}

	public void refreshChatList() {
		// Reloads without the two-minute cache check in onResume. The reply also applies any
		// pending accept-schedule action.
		NetworkService.getChatRoomList(mActivity, mApiCallback);
	}
}
