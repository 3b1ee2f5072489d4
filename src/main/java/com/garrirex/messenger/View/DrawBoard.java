/*
 * Builds its own view tree in code: a weighted drawing view fills the space above a two-button
 * bar. Finished strokes live in an offscreen bitmap. The stroke under the finger is a Path drawn
 * over that bitmap each frame and baked into it on finger up. isEmpty tracks whether any stroke
 * was baked since the last clear. setActivity must be called before send does anything.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.R;

/**
 * 涂鸦画板: a finger-drawing board above a cancel/send bar. Send hands a white-backed copy of the
 * drawing to ChatBasicActivity.sendCanvasImage and clears the board; cancel only clears it.
 * The pen takes the chat's colour (setBoardStyle).
 */
public class DrawBoard extends LinearLayout implements View.OnClickListener {
    public static final String TAG = DrawBoard.class.getSimpleName();

    private ChatBasicActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();     // stroke being drawn
    private Bitmap bitmap;                    // finished strokes
    private Canvas bitmapCanvas;
    private boolean isEmpty = true;
    private float lastX, lastY;
    private final View board;
    private final Button btnCancel;
    private final Button btnSend;

    public DrawBoard(Context context) {
        this(context, null);
    }

    public DrawBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 4 dp, for example 12 px on a screen with density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        board = new View(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // A zero size can arrive before the first layout, and Bitmap.createBitmap throws
                // for a width or height of 0.
                if (w <= 0 || h <= 0) return;
                Bitmap old = bitmap;
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
                // The old strokes are copied into the new bitmap from the top-left, so a resize
                // keeps the drawing; anything beyond a smaller size is cut off.
                if (old != null) bitmapCanvas.drawBitmap(old, 0, 0, null);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
                // Drawn after the bitmap so the live stroke shows above the finished ones.
                canvas.drawPath(path, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return onDrawTouch(event);
            }
        };
        // Height 0 with weight 1 gives the board all the height the button bar leaves.
        addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        btnCancel = addButton(bar, R.string.cancel);
        btnSend = addButton(bar, R.string.send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called only after both buttons exist, because setBoardStyle colours btnSend.
        setBoardStyle(Constant.FenColor.FEN_GREEN);
    }

    private Button addButton(LinearLayout bar, int text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        bar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setActivity(ChatBasicActivity activity) {
        this.activity = activity;
    }

    public void setBoardStyle(Constant.FenColor color) {
        int colorRes;
        // null falls back to green, as does any colour without its own case.
        switch (color == null ? Constant.FenColor.FEN_GREEN : color) {
            case FEN_RED: colorRes = R.color.red_new_dark; break;
            case FEN_YELLOW: colorRes = R.color.yellow_new_dark; break;
            case FEN_BLUE: colorRes = R.color.blue_new_dark; break;
            default: colorRes = R.color.green_new_dark; break;
        }
        paint.setColor(getResources().getColor(colorRes));
        btnSend.setTextColor(paint.getColor());
        board.invalidate();
    }

    private boolean onDrawTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                // A path holding only a moveTo draws nothing, so a 0.1 px segment makes a tap show
                // as a round-capped dot.
                path.lineTo(x + 0.1f, y);   // a tap leaves a dot
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves with the previous point as control and ends at the midpoint between the
                // previous and current points, which smooths the stroke. For example, from (10,10)
                // to (20,30) the segment ends at (15,20), and the next move curves on from there.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // bitmapCanvas is null until the first size change; before then the finished
                // stroke is dropped.
                if (bitmapCanvas != null) bitmapCanvas.drawPath(path, paint);
                path.reset();
                isEmpty = false;
                break;
            // Other actions, such as a cancel, are not consumed and leave the path as it is until
            // the next down.
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        board.invalidate();
        return true;
    }

    private void clear() {
        path.reset();
        // The bitmap is cleared to transparent, not white: the white comes from the layout
        // background and from the copy made on send.
        if (bitmap != null) bitmap.eraseColor(Color.TRANSPARENT);
        isEmpty = true;
        board.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            // Nothing is sent while the board is empty, before the first size change, or without
            // an activity, but the board is still cleared below.
            if (isEmpty || bitmap == null || activity == null) return;
            Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // White is drawn first because the stroke bitmap is transparent around the lines.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            activity.sendCanvasImage(image);
        }
        clear();
    }
}
