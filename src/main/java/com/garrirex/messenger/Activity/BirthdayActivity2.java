/*
 * Sign-up step that picks a child's birthday with a DatePicker capped at the current time and
 * mirrors the choice as text. onDateChanged keeps pickTime and the label in step with the picker.
 * On OK, the age is recomputed from pickTime. A future birthday shows an info dialog instead of
 * returning; otherwise the picked millis are returned under "birthday".
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.CustomButton;

import java.util.Calendar;
import java.util.Locale;

public class BirthdayActivity2 extends SignUpBaseActivity implements DatePicker.OnDateChangedListener {

    public static final String TAG = BirthdayActivity2.class.getSimpleName();
    private DatePicker datePicker;
    private CustomButton btnNext;
    private TextView tvBirthday;
    /**
     * Millis for the picked day, kept in step with the picker by onCreate and onDateChanged.
     */
    private long pickTime = 0;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_next) {
                Calendar pick = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                pick.setTimeInMillis(pickTime);

                // Whole-year age is the year difference, minus one if the birthday has not yet
                // come this year. Example: the same year as now with a later month gives 0, then
                // -1, so the dialog shows.
                int yearDiff = now.get(Calendar.YEAR) - pick.get(Calendar.YEAR);
                if (pick.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                        || (pick.get(Calendar.MONTH) == now.get(Calendar.MONTH) && pick.get(Calendar.DATE) > now.get(Calendar.DATE))) {
                    yearDiff--;
                }

                // Only a date after today gives a negative value; an age of 0 is accepted and
                // returned.
                if (yearDiff < 0) {
                    BasicDialogData dialogData = new BasicDialogData("", getResources().getString(R.string.a_birthday_in_the_future)
                            , getResources().getString(R.string.dialog_ok), null);
                    openDialog(dialogData, "no_action", getResources().getDrawable(R.drawable.new_icon_info_green));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("birthday", pickTime);
                    Log.d(TAG, "pickTime=" + pickTime);
                    setResult(RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                }
            }
        }
    };

    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Only a dialog tagged "age_notify" navigates, to sign-in with the back stack cleared;
            // any other tag does nothing here.
            switch (dialog.getTag()) {
                case "age_notify":
                    startActivity(new Intent().setClass(BirthdayActivity2.this, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_age);
        initToolbar(getResources().getString(R.string.your_childs_birthday), 2);
        datePicker = findViewById(R.id.date_picker);
        // Limits picking to dates up to the current moment.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.updateDate(2010, 0, 1);
        // init both sets the starting day and registers this activity as the change listener;
        // month index 0 is January.
        datePicker.init(2010, 0, 1, this);

        btnNext = findViewById(R.id.btn_next);
        btnNext.setText(getResources().getString(R.string.btn_ok));
        btnNext.setOnClickListener(onClickListener);
        tvBirthday = findViewById(R.id.tv_birthday);

        // Sets pickTime and the label for the same starting day the picker shows, so they match
        // before any change is made.
        Calendar pick = Calendar.getInstance();
        pick.set(2010, 0, 1);
        pickTime = pick.getTimeInMillis();
        tvBirthday.setText(TimeDateFormat.getDateFromMillis(pickTime, Locale.UK));
    }

    private void openDialog(BasicDialogData dialogData, String action, Drawable drawable) {
        Bundle bundle = new Bundle();
        // The dialog data travels in the fragment's arguments, keyed by the data class's simple
        // name.
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment updateNameDialogFragment = new CustomBasicDialogFragment();
        updateNameDialogFragment.setArguments(bundle);
        updateNameDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        updateNameDialogFragment.showDialog(getSupportFragmentManager(), action, drawable);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        Calendar pick = Calendar.getInstance();
        // Hour and minute are zeroed, while seconds and milliseconds keep the current time's
        // values.
        pick.set(year, month, day, 0, 0);
        pickTime = pick.getTimeInMillis();
        tvBirthday.setText(TimeDateFormat.getDateFromMillis(pickTime, Locale.UK));
    }
}
