/*
 * Gives RecyclerView adapters shared photo coloring and storage for a click listener, and leaves
 * setData abstract for each subclass to fill from an untyped list. setListPhoto picks one of four
 * background colors from the position. It then shows a Bitmap directly or passes any other photo
 * object to ImageManager with the matching FenColor. setContentListPhoto serves lists that mix
 * title rows with content rows: it subtracts the title rows above the item, so the colors cycle
 * over content rows only.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

public abstract class BaseFennecStyleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final String TAG = BaseFennecStyleAdapter.class.getSimpleName();

    /**
     * These are view type values that subclasses return from getItemViewType.
     * getTitleCountBeforePosition counts the rows that report LIST_TITLE.
     */
    public static final int LIST_TITLE = 1000;
    public static final int LIST_CONTENT = 1001;

    protected Context context;
    protected OnAdapterItemClickListener onAdapterItemClickListener;

    public BaseFennecStyleAdapter(Context context) {
        this.context = context;
    }

    public abstract void setData(ArrayList list);

    protected void setListPhoto(int position, PhotoImageView imgPhoto, Object photoURL) {
        // Colors repeat every four items: 0 red, 1 yellow, 2 green, 3 blue. For example, position
        // 9 becomes 1 and gets yellow.
        position %= 4;
        switch (position) {
            case 0:
                imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.red_new_photo));
                // A Bitmap is shown as it is. Any other value goes to ImageManager together with
                // the color that matches the background.
                if (photoURL instanceof Bitmap) {
                    imgPhoto.setImageBitmap((Bitmap) photoURL);
                } else {
                    ImageManager.setImageObject(context, imgPhoto, photoURL, Constant.FenColor.FEN_RED);
                }
                break;
            case 1:
                imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.yellow_new_photo));
                if (photoURL instanceof Bitmap) {
                    imgPhoto.setImageBitmap((Bitmap) photoURL);
                } else {
                    ImageManager.setImageObject(context, imgPhoto, photoURL, Constant.FenColor.FEN_YELLOW);
                }
                break;
            case 2:
                imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.green_new_photo));
                if (photoURL instanceof Bitmap) {
                    imgPhoto.setImageBitmap((Bitmap) photoURL);
                } else {
                    ImageManager.setImageObject(context, imgPhoto, photoURL, Constant.FenColor.FEN_GREEN);
                }
                break;
            case 3:
                imgPhoto.setBackgroundColor(context.getResources().getColor(R.color.blue_new_photo));
                if (photoURL instanceof Bitmap) {
                    imgPhoto.setImageBitmap((Bitmap) photoURL);
                } else {
                    ImageManager.setImageObject(context, imgPhoto, photoURL, Constant.FenColor.FEN_BLUE);
                }
                break;
        }
    }

    protected void setContentListPhoto(int position, PhotoImageView imgPhoto, Object photoURL) {
        // For example, with title rows at 0 and 4, the content row at 6 has two titles above it.
        // It is colored as index 4, which is 0 after the modulo, so red.
        position -= getTitleCountBeforePosition(position);

        setListPhoto(position, imgPhoto, photoURL);

    }

    private int getTitleCountBeforePosition(int position) {
        int titleCount = 0;

        // Scans every row before position through getItemViewType, so the work on each bind grows
        // linearly with the position.
        for (int i = 0; i < position; i++) {
            if (getItemViewType(i) == LIST_TITLE) {
                titleCount++;
            }
        }

        return titleCount;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.onAdapterItemClickListener = listener;
    }


}
