/*
 * Binds an existing toolbar layout found in an Activity or a View. initToolbar looks up the views,
 * sets the title, picks a background drawable from a numeric code and, in the overloads taking
 * left and right, fills the side slots. The other methods act on the stored references, so an
 * initToolbar overload must run first. The left and right methods need one of the overloads that
 * take left and right, since only those look the side views up. Overloads without a color code use
 * 3.
 */
package com.garrirex.messenger.View;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garrirex.messenger.R;

public class ToolbarViewComponent {

    private TextView tvTitle;

    /**
     * Set only by the initToolbar overloads with left and right arguments; null otherwise.
     */
    protected TextView tvLeft;

    protected TextView tvRight;

    protected ImageViewWithBadge imgLeft;

    protected ImageViewWithBadge imgRight;

    private Toolbar toolbar;

    private ImageButton imgSetting;

    private ImageButton imgProfile;

    private ImageButton imgFriend;

    private ImageButton imgMessage;

    private LinearLayout llBottomBar;

    private Context context;

    /**
     * Code 3 selects the plain shape_toolbar background.
     */
    public void initToolbar(Activity activity, String title) {
        initToolbar(activity, title, 3);
    }

    public void initToolbar(Context context, View view, String title) {
        initToolbar(context, view, title, 3);
    }

    public void initToolbar(Context context, View view, String title, int toolbarColor) {
        toolbar = view.findViewById(R.id.toolbar);
        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(title);

        setToolbarBackground(toolbarColor);
    }

    public void initToolbar(Activity activity, String title, int toolbarColor) {
        toolbar = activity.findViewById(R.id.toolbar);
        tvTitle = activity.findViewById(R.id.title);
        tvTitle.setText(title);

        setToolbarBackground(toolbarColor);
    }

    public void initToolbar(Activity activity, String title, Object left, Object right) {
        initToolbar(activity, title, 3, left, right);
    }

    public void initToolbar(Context context, View view, String title, Object left, Object right) {
        initToolbar(context, view, title, 3, left, right);
    }

    public void initToolbar(Context context, View view, String title, int toolbarColor, Object left, Object right) {
        toolbar = view.findViewById(R.id.toolbar);
        tvTitle = view.findViewById(R.id.title);
        tvLeft = view.findViewById(R.id.toolbar_tv_left);
        tvRight = view.findViewById(R.id.toolbar_tv_right);
        imgLeft = view.findViewById(R.id.toolbar_img_left);
        imgRight = view.findViewById(R.id.toolbar_img_right);

        tvTitle.setText(title);

        setToolbarBackground(toolbarColor);
        setToolbarIcon(context, left, right);
    }

    public void initToolbar(Activity activity, String title, int toolbarColor, Object left, Object right) {
        toolbar = activity.findViewById(R.id.toolbar);
        tvTitle = activity.findViewById(R.id.title);
        tvLeft = activity.findViewById(R.id.toolbar_tv_left);
        tvRight = activity.findViewById(R.id.toolbar_tv_right);
        imgLeft = activity.findViewById(R.id.toolbar_img_left);
        imgRight = activity.findViewById(R.id.toolbar_img_right);

        tvTitle.setText(title);

        setToolbarBackground(toolbarColor);
        setToolbarIcon(activity, left, right);
    }

    /**
     * Maps the code to a drawable: 0 red, 1 blue, 2 orange, 3 plain, 4 dark green; any other value
     * falls back to the plain one, same as 3.
     */
    private void setToolbarBackground(int toolbarColor) {
        switch (toolbarColor) {
            case 3: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar);
                break;
            }

            case 1: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar_blue);
                break;
            }

            case 2: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar_orange);
                break;
            }

            case 0: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar_red);
                break;
            }

            case 4: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar_dark_green);
                break;
            }

            default: {
                toolbar.setBackgroundResource(R.drawable.shape_toolbar);
                break;
            }
        }
    }

    /**
     * A String fills and shows the text view, an Integer is taken as a drawable resource id and
     * shows the image view, and null hides both. Any other type changes nothing, and the view of
     * the kind not chosen keeps its layout visibility.
     */
    private void setToolbarIcon(Context context, Object left, Object right) {
        if (left != null) {
            if (left instanceof String) {
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText((String) left);
            }

            if (left instanceof Integer) {
                imgLeft.setVisibility(View.VISIBLE);
                // The drawable is loaded from the passed context's resources; an id with no
                // resource makes getDrawable throw Resources.NotFoundException.
                imgLeft.setImageDrawable(context.getResources().getDrawable((int) left));
            }
        } else {
            tvLeft.setVisibility(View.GONE);
            imgLeft.setVisibility(View.GONE);
        }

        if (right != null) {
            if (right instanceof String) {
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText((String) right);
            }

            if (right instanceof Integer) {
                imgRight.setVisibility(View.VISIBLE);
                imgRight.setImageDrawable(context.getResources().getDrawable((int) right));
            }
        } else {
            tvRight.setVisibility(View.GONE);
            imgRight.setVisibility(View.GONE);
        }
    }

    public void setImgLeftOnClickListener(View.OnClickListener onClickListener) {
        imgLeft.setOnClickListener(onClickListener);
    }

    public void setImgRightOnClickListener(View.OnClickListener onClickListener) {
        imgRight.setOnClickListener(onClickListener);
    }

    public void setTvLeftOnClickListener(View.OnClickListener onClickListener) {
        tvLeft.setOnClickListener(onClickListener);
    }

    public void setTvRightOnClickListener(View.OnClickListener onClickListener) {
        tvRight.setOnClickListener(onClickListener);
    }

    /**
     * Shows or hides the text and the image together, whichever of them was configured.
     */
    public void setLeftIconVisibility(boolean isShow) {
        tvLeft.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgLeft.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void tvRightSetText(String title) {
        tvRight.setText(title);
    }

    /**
     * Takes a View visibility constant directly, unlike the boolean of setLeftIconVisibility, and
     * leaves the image untouched.
     */
    public void tvLeftSetVisibility(int visibility) {
        tvLeft.setVisibility(visibility);
    }

    public void setImgLeftBadgeText(String num) {
        imgLeft.setBadgeText(num);
    }

    public void setImgRightBadgeText(String num) {
        imgRight.setBadgeText(num);
    }

    public void clearLeftBadgeText() {
        imgLeft.clearBadgeText();
    }

    public void clearRightBadgeText() {
        imgRight.clearBadgeText();
    }
}
