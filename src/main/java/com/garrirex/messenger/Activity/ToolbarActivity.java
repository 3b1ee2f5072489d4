package com.garrirex.messenger.Activity;

import android.app.DatePickerDialog;
import android.view.View;

import com.garrirex.messenger.View.ToolbarViewComponent;

/**
 * Base of the screens with the common toolbar. Every call goes to ToolbarViewComponent with this
 * activity; an initToolbar form with left/right must run before the listener and text setters.
 */
public class ToolbarActivity extends FennecBasicActivity {
    public static final String TAG = ToolbarActivity.class.getSimpleName();

    protected ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();
    protected DatePickerDialog datePickerDialog;

    protected void initToolbar(String title) {
        toolbarViewComponent.initToolbar(this, title);
    }

    // toolbarColor: 0 red, 1 blue, 2 orange, 3 default, 4 dark green
    protected void initToolbar(String title, int toolbarColor) {
        toolbarViewComponent.initToolbar(this, title, toolbarColor);
    }

    // left/right: String = text, Integer = drawable id, null = hidden
    protected void initToolbar(String title, Object left, Object right) {
        toolbarViewComponent.initToolbar(this, title, left, right);
    }

    public void setImgLeftOnClickListener(View.OnClickListener l) {
        toolbarViewComponent.setImgLeftOnClickListener(l);
    }

    public void setImgRightOnClickListener(View.OnClickListener l) {
        toolbarViewComponent.setImgRightOnClickListener(l);
    }

    public void setTvLeftOnClickListener(View.OnClickListener l) {
        toolbarViewComponent.setTvLeftOnClickListener(l);
    }

    public void setTvRightOnClickListener(View.OnClickListener l) {
        toolbarViewComponent.setTvRightOnClickListener(l);
    }

    public void tvRightSetText(String text) {
        toolbarViewComponent.tvRightSetText(text);
    }

    public void tvLeftSetVisibility(int visibility) {
        toolbarViewComponent.tvLeftSetVisibility(visibility);
    }
}
