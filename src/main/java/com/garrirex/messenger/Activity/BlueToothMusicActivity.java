/*
 * Lets the user pick an audio file with the system picker and streams its raw bytes to the watch
 * over the socket from BlueToothSocketBaseActivity. The pick button works only while mState is 2.
 * The chosen Uri comes back in onActivityResult, and sendMusic reads it on a new thread in
 * 1024-byte chunks, writing each chunk with write and stopping as soon as mState changes. The
 * outcome shows as a toast on the main thread.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a music file to the watch over the RFCOMM link of BlueToothSocketBaseActivity
 * ("bluetooth_device" extra): the picked file's bytes, written to the socket as read.
 */
public class BlueToothMusicActivity extends BlueToothSocketBaseActivity {
    public static final String TAG = BlueToothMusicActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult, so only the picker's result starts a send.
     */
    private static final int REQUEST_MUSIC = 1;
    private TextView tvMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_music);
        initToolbar(getResources().getString(R.string.title_bluetooth_music));
        tvMusic = findViewById(R.id.tv_music);
        findViewById(R.id.btn_select_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked only at the click; the state can change before the pick returns, so the
                // send loop checks it again.
                if (mState != 2) {
                    Toast.makeText(BlueToothMusicActivity.this, R.string.bluetooth_waiting_connecting, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_MUSIC);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no Uri, sends nothing.
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            sendMusic(data.getData());
        }
    }

    // Reads and writes off the main thread; the socket write blocks. The file's bytes go as they are.
    private void sendMusic(final Uri uri) {
        tvMusic.setText(uri.getLastPathSegment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[1024];
                    int n;
                    while (mState == 2 && (n = in.read(buffer)) > 0) {
                        // A fresh array of exactly n bytes, so write never gets bytes left in
                        // buffer from an earlier read; a 2500-byte file goes as 1024, 1024 and 452
                        // bytes.
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        write(chunk);
                    }
                    // Counts as sent only if the loop reached end of file with mState still 2; a
                    // state change mid-file or an IOException gives the failure toast.
                    sent = mState == 2;
                } catch (IOException e) {
                    Log.e(TAG, "send music fail: " + e.getMessage());
                }
                final boolean result = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BlueToothMusicActivity.this, result ? R.string.bluetooth_music_sent : R.string.bluetooth_music_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
