/*
 * Shrinks a picked image on the IntentService worker thread, one intent at a time. The image URI
 * is opened twice: first to read only the dimensions, then to decode at a power-of-two subsample.
 * An exact scale brings the longer side down to MAX_SIDE, and the result is written as a JPEG at
 * quality 85 under a time-stamped name. Callers build the start intent with
 * getThumbnailServiceIntent and receive the path through the local broadcast.
 */
package com.garrirex.messenger.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a JPEG copy of a picked image, at most MAX_SIDE px on its longer side, in the cache
 * directory, then sends the local broadcast "ACTION_IMAGE_PROCESS" with its path in "resize_path"
 * (ChatBasicActivity, UploadPhotoDialogFragment). An image that cannot be read sends nothing.
 */
public class ImageService extends IntentService {
    public static final String TAG = ImageService.class.getSimpleName();
    private static final int MAX_SIDE = 1024;

    public ImageService() {
        super(TAG);
    }

    public static Intent getThumbnailServiceIntent(Context context, String imageUri) {
        // The URI travels as a string and is parsed again in onHandleIntent.
        return new Intent(context, ImageService.class).putExtra("image_uri", imageUri);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent ends the work with nothing sent.
        if (intent == null) return;
        Uri uri = Uri.parse(intent.getStringExtra("image_uri"));
        try {
            // Bounds first, then decode at the largest power-of-two step that stays >= MAX_SIDE.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap and fills only outWidth and outHeight. It
            // also consumes the stream, which is why the URI is opened a second time.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // If the bounds decode fails, both sizes are -1, so the loop never runs and the second
            // decode returns null.
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // A null bitmap means the content could not be decoded, so nothing is written or
            // broadcast.
            if (bitmap == null) return;
            // For the 2000 px decode, the scale is 0.512 and the result is 1024 px. An image
            // already at most 1024 px has a scale of 1 or more and is never enlarged.
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            // The millisecond time stamp gives each call a new file name in the cache directory.
            File file = new File(getCacheDir(), "thumbnail_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("ACTION_IMAGE_PROCESS").putExtra("resize_path", file.getAbsolutePath()));
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "thumbnail fail: " + e.getMessage());
        }
    }
}
