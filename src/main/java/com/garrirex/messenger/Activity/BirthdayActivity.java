/*
 * Collects a birthday from a custom picker and returns it as a long under "birthday" with
 * RESULT_OK when next is pressed. The picker reports each selection through OnPickerSelect, which
 * only stores it.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garrirex.messenger.Interface.OnPickerSelectListener;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomBirthdayPicker;

public class BirthdayActivity extends FennecBasicActivity implements OnPickerSelectListener {

    public static final String TAG = BirthdayActivity.class.getSimpleName();
    /**
     * Stays 0 if next is pressed before the picker reports any selection.
     */
    private long birthday = 0L;
    private FrameLayout mFrameLayout;
    private CustomBirthdayPicker picker;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_birthday);
        mFrameLayout = findViewById(R.id.time_picker);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);

        picker = findViewById(R.id.birthday_picker);
        picker.setOnPickerSelectListener(this);
        Handler handler = new Handler();
        // The picker container becomes visible only after a 1000 ms delay on the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFrameLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_next) {
                Bundle bundle = new Bundle();
                bundle.putLong("birthday", birthday);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        }
    };

    @Override
    public void OnPickerSelect(Long time) {
        // The Long is unboxed into the primitive field, overwriting any earlier selection.
        birthday = time;
    }
}
