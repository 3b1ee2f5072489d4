/*
 * Shows the user's notifications in pages of 20, loading page 0 on create and the next page
 * whenever the adapter reports that its bottom was reached. A page with fewer than 20 items marks
 * the adapter's last page. The confirm and deny buttons inside items carry a ButtonData tag whose
 * API call runs through ApiDefaultCallback. A successful reply resets to page 0 and reloads the
 * list, with a toast when a friend request was cancelled. A loading dialog is shown for each fetch
 * and hidden when the fetch settles or a button call replies.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.NotificationListAdapter;
import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnBottomReachedListener;
import com.garrirex.messenger.Module.ButtonData;
import com.garrirex.messenger.Module.Notification;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;

import java.util.ArrayList;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.json.JSONObject;

public class NotificationActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = NotificationActivity.class.getSimpleName();

    /**
     * A page shorter than this is taken as the end: 20 items may mean more pages follow, while 7
     * items marks the last page.
     */
    private static final int NOTIFICATIONS_PER_PAGE = 20;

    private RecyclerView recyclerView;

    /**
     * Next page to request. It is advanced by each bottom-reached event and reset to 0 after a
     * successful button call.
     */
    private int page = 0;

    private NotificationListAdapter mAdapter;

    /**
     * Kept from the last button tap so the reply handler can check which endpoint was called.
     */
    private ButtonData selectButtonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initToolbar(getResources().getString(R.string.title_notification),
                R.drawable.new_icon_back, null);
        initView();
        fetchNotificationList(0);
    }

    private void initView() {
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationActivity.this.onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new NotificationListAdapter(this, this, getSupportFragmentManager());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // page is advanced before the request is made and is not restored if the request
                // fails.
                page++;
                fetchNotificationList(page);
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Confirm and deny are handled the same way; the endpoint inside each button's
            // ButtonData decides what the server does.
            case R.id.img_btn_confirm:
                selectButtonData = (ButtonData) view.getTag();
                ApiDefaultCallback.getInstance().callApiFromButtonData(this, selectButtonData, mApiCallback);
                break;
            case R.id.img_btn_deny:
                selectButtonData = (ButtonData) view.getTag();
                ApiDefaultCallback.getInstance().callApiFromButtonData(this, selectButtonData, mApiCallback);
                break;
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int action, Object obj) {
            // The loading dialog is hidden on every reply, whether or not it reports success.
            LoadingProgressDialog.getInstance().hide();
            JSONObject response = (JSONObject) obj;
            if (response != null && response.has("success") && response.optBoolean("success", false)) {
                switch (action) {
                    case ApiConstant.CALL_API_FROM_BUTTON_DATA:
                        // Going back to page 0 makes the reload replace the list through setData
                        // instead of appending to it.
                        page = 0;

                        // Only the "friend/cancel" endpoint gets a confirmation toast; other
                        // button calls just reload.
                        if (selectButtonData.endpoint.equals("friend/cancel")) {
                            Toast.makeText(NotificationActivity.this, getResources().getString(R.string.notification_cancel_friend), Toast.LENGTH_SHORT).show();
                        }

                        fetchNotificationList(page);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onFailure(int action, Object obj, Context context) {
            LoadingProgressDialog.getInstance().hide();
        }
    };

    /**
     * The final parameter shadows the field, so the done callback branches on the page that was
     * requested, not on the field's value when the reply arrives.
     */
    private void fetchNotificationList(final int page) {
        LoadingProgressDialog.getInstance().show(this);

        NetworkService.getNotificationList(this, page)
                .then(new DoneCallback<ArrayList<Notification>>() {
                    @Override
                    public void onDone(ArrayList<Notification> notifications) {
                        if (notifications != null) {
                            // Page 0 replaces the adapter's items; any later page is appended
                            // after them.
                            if (page == 0) {
                                mAdapter.setData(notifications);
                            }
                            else {
                                mAdapter.addData(notifications);
                            }

                            if (notifications.size() < NOTIFICATIONS_PER_PAGE) {
                                mAdapter.isLastPage = true;
                            }
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception exception) {
                        // Errors are passed to the shared failure handler; the list is left as it
                        // was.
                        ApiCallbackHandler.handleOnFailure(NotificationActivity.this, exception);
                    }
                })
                .always(new AlwaysCallback<ArrayList<Notification>, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, ArrayList<Notification> result, Exception rejectResult) {
                        // Runs after both success and failure, so the dialog shown at the start of
                        // each fetch is always hidden.
                        LoadingProgressDialog.getInstance().hide();
                    }
                });
    }
}
