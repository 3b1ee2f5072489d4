/*
 * Shows one image URL full screen inside a dialog fragment. newInstance puts the URL in the
 * arguments bundle, onCreate picks a title-less black fullscreen theme, and onCreateView builds a
 * single ImageView, filled from that URL by ImageManager, that dismisses the dialog when clicked.
 */
package com.garrirex.messenger.DialogFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Manager.ImageManager;

/**
 * Full-screen preview of one image URL (profile photo, chat image or doodle), fitted to the
 * screen on black. A tap anywhere closes it.
 */
public class PhotoPreviewFragment extends DialogFragment {
    public static final String TAG = PhotoPreviewFragment.class.getSimpleName();

    private static final String IMAGE_URL = "image_url";

    /**
     * The URL goes into the arguments bundle rather than a field, so it is restored when the
     * framework recreates the fragment through its no-argument constructor.
     */
    public static PhotoPreviewFragment newInstance(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment's style must be chosen before its dialog is
        // created.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout file; MATCH_PARENT both ways plus FIT_CENTER scales the
        // whole image inside the screen, keeping its aspect ratio, with black on the leftover
        // sides.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reads the arguments with no null check, so the fragment must come from newInstance.
        ImageManager.setImagePhotoWithNoScaleType(inflater.getContext(), imageView, getArguments().getString(IMAGE_URL));
        return imageView;
    }
}
