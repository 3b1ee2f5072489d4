package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.R;

/**
 * Entry of a sticker unlock code, opened by UnlockEmotionAddFriendHintActivity with "color". Its
 * TAG is the result key that ChatBasicActivity reads as "unlocked". No unlock code is ever issued
 * and nothing defines how one would be checked, so every code is refused and this screen never
 * returns RESULT_OK; stickers unlock through friends or the shop.
 */
public class UnlockCodeActivity extends ToolbarActivity {
    public static final String TAG = UnlockCodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_code);
        Constant.FenColor color = (Constant.FenColor) getIntent().getSerializableExtra("color");
        // toolbar colour codes: 0 red, 1 blue, 2 orange, 3 default (green)
        int toolbarColor = color == Constant.FenColor.FEN_RED ? 0 : color == Constant.FenColor.FEN_BLUE ? 1 : color == Constant.FenColor.FEN_YELLOW ? 2 : 3;
        initToolbar(getResources().getString(R.string.title_unlock_code), toolbarColor);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(UnlockCodeActivity.this, R.string.unlock_code_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
