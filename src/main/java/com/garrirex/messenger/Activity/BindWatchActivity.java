/*
 * Displays a QR code that encodes the child's id as JSON, then listens for watch setting updates.
 * The first time a device-id list arrives, it opens the bind-finished screen with the same child
 * and new-member flag and closes itself. onCreate builds the handler, posts the runnable that
 * encodes and rasterises the code, and registers the callback with watchSettingComponent;
 * onDestroy unregisters it. The bitmap is built in generateQRCode and reaches the ImageView only
 * through a MESSAGE_GENERATE_QR_CODE message, so qrCodeBitmap is always set before the handler
 * reads it.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.IntentKt;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWatchActivity extends WatchSettingBasicActivity {

    public static final String TAG = BindWatchActivity.class.getSimpleName();
    /**
     * What-code of the only message the handler acts on; messages with other codes are ignored.
     */
    private final int MESSAGE_GENERATE_QR_CODE = 1;
    /**
     * Written by generateQRCode just before the message is sent, and read by the handler.
     */
    private Bitmap qrCodeBitmap;
    private ImageView imgQrcode;
    private Handler mHandler;
    private Runnable generateQRCodeRunnable;
    /**
     * Stops a second navigation when device ids are reported more than once.
     */
    private boolean getValue = false;
    /**
     * Only getWatchDeviceIds does anything; every other method is an empty stub the interface
     * requires.
     */
    private WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getBanOtherActive(boolean active) {

        }

        @Override
        public void getBanSchoolActive(boolean active) {

        }

        @Override
        public void getBanHolidayActive(boolean active) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTime) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean active) {

        }

        @Override
        public void getNewFriendApproval(boolean active) {

        }

        @Override
        public void getVoiceRoaming(boolean active) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean active) {

        }

        @Override
        public void getUse3G(boolean active) {

        }

        @Override
        public void getOtherTurnOff3G(boolean active) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean active) {

        }

        @Override
        public void getUpdateLocation(boolean active) {

        }

        @Override
        public void getVideoCall(boolean active) {

        }

        @Override
        public void getSleepMode(boolean active) {

        }

        @Override
        public void getDisturb(boolean active) {

        }

        @Override
        public void getForwardAllSMS(boolean active) {

        }

        @Override
        public void getLocation(double longitude, double latitude) {

        }

        @Override
        public void getWatchStorage(long volume_app, long volume_music, long volume_pictures, long total) {

        }

        @Override
        public void getWatchPower(long power) {

        }

        @Override
        public void getDataRoaming(boolean active) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean active) {

        }

        @Override
        public void getIncomingCallRestriction(boolean active) {

        }

        @Override
        public void getSmsRestrictions(boolean active) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> names) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> ids) {
            Log.d(TAG, "getWatchDeviceIds:" + ids.toString());

            // The first device-id report triggers navigation whatever its contents. The flag is
            // set before startActivity, so a repeat call during finishing does nothing.
            if (!getValue) {
                getValue = true;
                Intent finish = new Intent(BindWatchActivity.this, BindWatchFinishActivity.class);
                // Forwards the child and the new-member flag this screen received, so the finish
                // screen can choose where to go next.
                IntentKt.putChild(finish, child);
                IntentKt.putIsNewMember(finish, IntentKt.isNewMember(getIntent()));
                startActivity(finish);
                finish();
            }
        }

        @Override
        public void getPowerSaveMain(long powerSave) {

        }

        @Override
        public void getPowerSaveGame(long powerSave) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_watch);
        initToolbar(getResources().getString(R.string.title_qrcode_bind_watch), null, R.drawable.icon_close_white);
        imgQrcode = findViewById(R.id.img_qrcode);
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The handler is bound to the thread running onCreate, so setImageBitmap runs on that
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_GENERATE_QR_CODE:
                        imgQrcode.setImageBitmap(qrCodeBitmap);
                        break;
                }
            }
        };

        generateQRCodeRunnable = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The payload is a JSON object with a single "id" key, e.g. {"id":"abc"} for
                    // an id of abc; if put throws, the string is {}.
                    jsonObject.put("id", child.child._id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String childIdJsonObjStr =  jsonObject.toString();

                generateQRCode(childIdJsonObjStr);
            }
        };

        // post queues the runnable, so encoding runs after onCreate returns rather than inline.
        mHandler.post(generateQRCodeRunnable);
        // This registration must pair with the removal in onDestroy; otherwise the component keeps
        // calling into a destroyed activity.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void generateQRCode(String content) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        try {
            // Requests a 512 by 512 matrix; the width and height are read back from the matrix
            // rather than assumed.
            BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 512, 512);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each set module becomes a black pixel; every other pixel is white.
                    qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            Message msg = new Message();
            msg.what = MESSAGE_GENERATE_QR_CODE;
            mHandler.sendMessage(msg);

        } catch (WriterException e) {
            // On failure no message is sent, so the ImageView keeps whatever it showed before.
            e.printStackTrace();
        }
    }

}
