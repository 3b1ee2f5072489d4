/*
 * Shows a QR code for the signed-in user or, when a Child is passed under Child.TAG, for that
 * child's user. The payload is a small JSON string holding only the user id. ZXing encodes it into
 * a 512 by 512 bit matrix, which is painted pixel by pixel into a bitmap. The close icon returns
 * RESULT_OK.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeImageActivity extends ToolbarActivity {
    public static final String TAG = QRCodeImageActivity.class.getSimpleName();

    private ImageView imgQrcode;
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_image);

        imgQrcode = findViewById(R.id.img_qrcode);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(Child.TAG)) {
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }
        }

        // The title names the child when one was passed, otherwise it is the plain own-code title.
        String qrTitle = mChild == null ? getString(R.string.title_my_qrcode)
                : String.format(getString(R.string.title_child_qrcode), mChild.child.getName());


        initToolbar(qrTitle, null, R.drawable.icon_close_white);

        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        JSONObject userJs = new JSONObject();
        User user = null;
        // The user whose id goes into the code is chosen here: the passed child if present, else
        // the signed-in user from preferences.
        try {
            if (mChild == null) {
                userJs.put("user", SharedPreferenceUtils.getMyselfUser(this).getUserJSONObject());
                user = SharedPreferenceUtils.getMyselfUser(this);
            } else {
                userJs.put("user", mChild.child.getUserJSONObject());
                user = mChild.child;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != user) {
            // The id is inserted into the JSON text as it stands, without escaping; a null user
            // produces no code and leaves the image empty.
            generateQRCode(String.format("{\"userId\":\"%s\"}", user._id));
        }
    }

    private void generateQRCode(String userId) {

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The matrix size is read back from the result rather than assumed from the requested
            // 512.
            BitMatrix bitMatrix = writer.encode(userId, BarcodeFormat.QR_CODE, 512, 512);
            int WIDTH = bitMatrix.getWidth();
            int HEIGHT = bitMatrix.getHeight();
            // RGB_565 is enough because only black and white pixels are written.
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    // Set modules become black pixels and clear modules become white ones.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imgQrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
