/*
 * Image helpers. An instance bound to a context saves bitmaps to the device gallery, turns content
 * URIs into file paths and reads a contact's photo as a bitmap. The static methods load an image
 * into an ImageView through Glide at HIGH priority, with a default icon drawable as the error
 * image.
 */
package com.garrirex.messenger.Manager;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageManager {
    public static final String TAG = ImageManager.class.getSimpleName();

    /**
     * Used by the instance methods for permission checks, content resolver queries and toast text.
     */
    private Context context;

    public ImageManager(Context context){
        this.context = context;
    }

    /**
     * Saves the bitmap to the device image gallery and returns its content URI, or null when the
     * gallery refuses it. Without storage permission nothing is saved and a toast is shown instead.
     */
    public Uri getImageUri(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = "";
        // Only READ_EXTERNAL_STORAGE is checked before writing to the gallery.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, bytes);
            path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
            if (path == null) {
                return null;
            }
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
        }
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row, or returns null when there is no cursor, row or DATA
     * column. The cursor is closed in finally even if reading throws.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (idx < 0) {
                return null;
            }
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    /**
     * centerCrop fills the view and crops whatever overflows; the green default icon is shown if
     * the load fails.
     */
    public static void setImagePhoto(Context context, ImageView imageView, String viewUrl) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.error(R.drawable.icon_default_green);
        options.priority(Priority.HIGH);

        Glide.with(context)
                .load(viewUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same as setImagePhoto, except that no crop is requested.
     */
    public static void setImagePhotoWithNoScaleType(Context context, ImageView imageView, String viewUrl){
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.icon_default_green);
        options.priority(Priority.HIGH);

        Glide.with(context)
                .load(viewUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * The model is an Object so callers can pass any source Glide accepts, not only a URL string.
     * The color only selects which default icon is shown when the load fails.
     */
    public static void setImageObject(Context context, ImageView imageView, Object viewUrl, Constant.FenColor fenColor) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.priority(Priority.HIGH);

        switch (fenColor) {
            case FEN_RED:
                options.error(R.drawable.icon_default_red);
                break;
            case FEN_YELLOW:
                options.error(R.drawable.icon_default_yellow);
                break;
            case FEN_GREEN:
                options.error(R.drawable.icon_default_green);
                break;
            case FEN_BLUE:
                options.error(R.drawable.icon_default_blue);
                break;
            // Any other color falls back to the green icon, the same as FEN_GREEN.
            default:
                options.error(R.drawable.icon_default_green);
                break;
        }

        Glide.with(context)
                .load(viewUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * BitmapFactory.decodeStream returns null for a null stream, so a contact without a photo
     * yields null rather than an exception.
     */
    public Bitmap getPhotoBitmap(String phoneNumber) {
        return BitmapFactory.decodeStream(getPhotoStream(phoneNumber));
    }

    private InputStream getPhotoStream(String phoneNumber) {
        Uri photoUri = ContactsContract.Contacts.CONTENT_URI;
        photoUri = ContentUris.withAppendedId(photoUri, Long.parseLong(phoneNumber));
        photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is PHOTO, the only column in the projection. The blob is wrapped in
                // memory, so closing the cursor in finally does not affect the returned stream.
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        // Reached when there is no row or the blob is null.
        return null;
    }
}
