/*
 * Shows a small untitled dialog that lets the user pick a photo from the camera, the gallery or a
 * built-in image set, and returns the choice through OnPhotoDialogCallback. Camera and gallery
 * clicks go through UploadPhotoDialogFragmentPermissionsDispatcher, which calls showCamera or
 * openGallery once the permissions are held, and their results arrive in onActivityResult. A
 * camera shot is saved through ImageManager and reported at once. A gallery pick is handed to
 * ImageService and reported only when a broadcast carrying a resized path comes back. A shared
 * static instance and the showRequested flag stop the dialog from being shown twice, and
 * showDialog must be used so the activity and callback are set.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.ImageService;

import java.io.File;

public class UploadPhotoDialogFragment extends DialogFragment implements View.OnClickListener, FennecFamilyDialogFragment.OnFennecFamilyCallback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick from a camera shot.
     */
    private final int REQUEST_ALBUM = 1001;
    private final int REQUEST_CAMERA = 1002;
    public static final String TAG = UploadPhotoDialogFragment.class.getSimpleName();
    private Button btnCamera;
    private Button btnGallery;
    private Button btnFennecFamily;
    private OnPhotoDialogCallback onPhotoDialogCallback;
    private FennecBasicActivity fennecBasicActivity;
    /**
     * Single shared instance handed out by getInstance and cleared in onDestroy, so the first
     * getInstance after the dialog is destroyed builds a fresh one.
     */
    private static UploadPhotoDialogFragment fragment;
    /**
     * Set in showDialog right after show() is called, because isAdded() can still be false until
     * the fragment transaction runs; reset in onDestroy.
     */
    private boolean showRequested;
    private ImageManager imageManager;

    public static UploadPhotoDialogFragment getInstance() {
        if (fragment == null) {
            fragment = new UploadPhotoDialogFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_upload_photo, container, false);
        btnCamera = view.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);
        btnGallery = view.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(this);
        btnFennecFamily = view.findViewById(R.id.btn_fennec_family);
        btnFennecFamily.setOnClickListener(this);
        // Created only when the view is built, and the camera branch of onActivityResult relies on
        // it.
        imageManager = new ImageManager(getContext());
        setCancelable(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                UploadPhotoDialogFragmentPermissionsDispatcher.showCameraWithPermissionCheck(UploadPhotoDialogFragment.this);
                break;
            case R.id.btn_gallery:
                UploadPhotoDialogFragmentPermissionsDispatcher.openGalleryWithPermissionCheck(UploadPhotoDialogFragment.this);
                break;
            case R.id.btn_fennec_family:
                // Opens the second dialog with this fragment as its listener, so the choice comes
                // back through OnFennecFamilyCallback.
                FennecFamilyDialogFragment.getInstance().showDialog(getActivity().getSupportFragmentManager(), UploadPhotoDialogFragment.this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        UploadPhotoDialogFragmentPermissionsDispatcher.onRequestPermissionsResult(UploadPhotoDialogFragment.this, requestCode, grantResults);
    }

    void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    void openGallery() {
        // If no app handles ACTION_PICK for images, the exception is caught and a toast is shown.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.can_not_find__gallery, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    void showDeniedForCamera() {
        Toast.makeText(getActivity(), getResources().getString(R.string.permission_deny_camera), Toast.LENGTH_SHORT).show();
    }

    void showDeniedForStorage() {
        Toast.makeText(getActivity(), getResources().getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnFennecFamilyCallback(int resId) {
        if (onPhotoDialogCallback != null) {
            onPhotoDialogCallback.getPhoto(null, resId);
        }
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing and leave the dialog open.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case REQUEST_ALBUM:
                    // The gallery path does not dismiss here. The receiver is registered before
                    // the service starts so the resize result cannot arrive unheard, and the
                    // receiver dismisses the dialog. Nothing happens if showDialog never set the
                    // activity.
                    uri = data.getData();
                    if (fennecBasicActivity != null) {
                        fennecBasicActivity.registerReceiver(imageProcessBroadcastReceiver, "ACTION_IMAGE_PROCESS");
                        Intent intent = ImageService.getThumbnailServiceIntent(getContext(), uri.toString());
                        fennecBasicActivity.startService(intent);
                    }
                    break;
                case REQUEST_CAMERA:
                    Bundle bundle = data.getExtras();
                    // ACTION_IMAGE_CAPTURE without an output URI returns a small Bitmap under the
                    // "data" extra.
                    Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                    uri = imageManager.getImageUri(bitmap);
                    if (onPhotoDialogCallback != null && uri != null) {
                        // If ImageManager gives no uri, the callback is skipped but the dialog
                        // still closes.
                        onPhotoDialogCallback.getPhoto(new File(imageManager.getRealPathFromURI(uri)), -1);
                    }
                    dismiss();
                    break;
            }
        }
    }

    private BroadcastReceiver imageProcessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a resize_path extra are ignored, and the receiver stays
            // registered until one that has it arrives.
            if (!intent.hasExtra("resize_path")) {
                return;
            }

            String resizePath = intent.getStringExtra("resize_path");
            if (onPhotoDialogCallback != null) {
                onPhotoDialogCallback.getPhoto(new File(resizePath), -1);
            }
            // Unregisters itself after the first usable result, so a later broadcast cannot report
            // a second photo.
            fennecBasicActivity.unRegisterReceiver(imageProcessBroadcastReceiver);
            dismiss();
        }
    };

    public void showDialog(FennecBasicActivity activity, OnPhotoDialogCallback callback) {
        // Calls made while the dialog is already added or a show is pending are ignored, together
        // with their activity and callback.
        if (!isAdded() && !showRequested) {
            fennecBasicActivity = activity;
            onPhotoDialogCallback = callback;
            show(activity.getSupportFragmentManager(), "");
            showRequested = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and makes the window background transparent, so only the layout
        // itself is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showRequested = false;
        // Clears the static only while it still points at this instance, so destroying an older
        // instance cannot drop a newer one.
        if (fragment == this) {
            fragment = null;
        }
    }

    /**
     * Receives either a File with resId -1, or a null File with a drawable resource id.
     */
    public interface OnPhotoDialogCallback {
        void getPhoto(File photoFile, int resId);
    }
}
