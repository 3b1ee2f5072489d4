/*
 * Fragment holding the call controls (hang up, camera switch, mute/unmute) and a "connecting" hint
 * over a call screen. Button clicks go to the host activity through OnCallEvents, which onAttach
 * obtains by casting the activity, so the host must implement it. onCreateView binds the views
 * before onStart reads the arguments and may hide the camera switch; the show/hide hint methods
 * also need the views bound first.
 */
package com.garrirex.messenger.webrtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrirex.messenger.R;

import org.webrtc.RendererCommon;

public class CallFragment extends Fragment {

    private ImageView imgHangup;
    private ImageView imgCameraSwitch;
    private ImageView imgMute;
    private ImageView imgUnmute;
    private TextView tvConnecting;

    /**
     * Host activity cast in onAttach; null until then, so every click handler relies on the
     * fragment being attached.
     */
    private OnCallEvents callEvents;

    /**
     * Defaults to true so the camera switch stays visible when the fragment has no arguments.
     */
    private boolean videoCallEnabled = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create UI controls.
        View controlView = inflater.inflate(R.layout.fragment_call, container, false);

        imgHangup = controlView.findViewById(R.id.img_hangup);
        imgCameraSwitch = controlView.findViewById(R.id.button_call_switch_camera);
        imgMute = controlView.findViewById(R.id.button_call_mute);
        imgUnmute = controlView.findViewById(R.id.button_call_unmute);
        tvConnecting = controlView.findViewById(R.id.tv_connecting);

        imgHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCallHangUp();
            }
        });

        imgCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCameraSwitch();
            }
        });

        // Mute and unmute buttons share one toggle; the host's returned mic state picks which
        // button switchMicButton shows, so the two swap places on each tap.
        imgMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean value = callEvents.onToggleMic();
                switchMicButton(value);
            }
        });
        imgUnmute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean value = callEvents.onToggleMic();
                switchMicButton(value);
            }
        });

        return controlView;
    }

    // Shows the mute button when the mic is on, the unmute button otherwise.
    private void switchMicButton(boolean value) {
        if (value){
            imgMute.setVisibility(View.VISIBLE);
            imgUnmute.setVisibility(View.GONE);
        } else {
            imgMute.setVisibility(View.GONE);
            imgUnmute.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean captureSliderEnabled = false;
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to true, so a call counts as video unless the caller says
            // otherwise.
            videoCallEnabled = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            captureSliderEnabled = videoCallEnabled
                    && args.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        }
        if (!videoCallEnabled) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // controls do not shift.
            imgCameraSwitch.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCallEvents.
        callEvents = (OnCallEvents) activity;
    }

    /**
     * Only valid after onCreateView, since tvConnecting is null before then.
     */
    public void showConnectingHint() {
        tvConnecting.setVisibility(View.VISIBLE);
    }

    public void hideConnectingHint() {
        tvConnecting.setVisibility(View.GONE);
    }

    /**
     * Call control interface for container activity.
     */

    public interface OnCallEvents {

        /**
         * Only the first three methods are called from this fragment's buttons.
         */
        void onCallHangUp();
        void onCameraSwitch();
        /**
         * Returns the mic state after toggling; true means the mic is on.
         */
        boolean onToggleMic();
        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
        void onCaptureFormatChange(int width, int height, int framerate);
    }
}
