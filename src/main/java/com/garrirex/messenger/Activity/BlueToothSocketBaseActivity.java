/*
 * Keeps one RFCOMM link to the Bluetooth device passed in the launching intent, as a base for
 * activities that exchange bytes with it. onResume starts a ConnectThread when no socket is
 * connected. That thread creates the socket, blocks in connect(), then calls socketConnecting() to
 * start a ConnectedThread, which reads in a loop while mState is 2 and posts each chunk to
 * mHandler. The socket, mState and both thread fields are shared across threads; the synchronized
 * methods use the activity as their lock. Subclasses send through write(), and onDestroy tears
 * everything down with cancelSocket().
 */
package com.garrirex.messenger.Activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garrirex.messenger.Constant.BlueToothConstant;
import com.garrirex.messenger.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlueToothSocketBaseActivity extends ToolbarActivity {
    public static final String TAG = BlueToothSocketBaseActivity.class.getSimpleName();

    protected BluetoothDevice bluetoothDevice;
    private BluetoothSocket mSocket;

    // 0 = idle, 1 = connecting, 2 = connected
    protected int mState;

    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device comes only from the "bluetooth_device" extra; without it bluetoothDevice
        // stays null and onResume shows a toast instead of connecting.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("bluetooth_device")) {
            bluetoothDevice = getIntent().getExtras().getParcelable("bluetooth_device");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bluetoothDevice != null) {
            // Returning to the activity with a live socket leaves it alone; otherwise
            // cancelSocket() first closes any half-finished attempt and resets mState to 0 and
            // mSocket to null before the new attempt.
            if (mSocket == null || !mSocket.isConnected()) {
                cancelSocket();
                connectSocket();
                showProgressDialog();
            }
        } else {
            Toast.makeText(this, "There is no paired Bluetooth device", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelSocket();
        hideProgressDialog();
    }

    /**
     * Stops any running connect or read thread before starting a new attempt, so at most one of
     * each exists. Both cancel() calls close the socket.
     */
    private synchronized void connectSocket() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    /**
     * Runs on the ConnectThread once connect() succeeds; mConnectThread was already cleared there,
     * so the first block normally does nothing and the fresh socket is not closed.
     */
    private synchronized void socketConnecting() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread();
        mConnectedThread.start();
    }

    /**
     * Closing the socket makes a read blocked in ConnectedThread throw, and mState 0 ends its
     * loop; clearing mSocket makes the next onResume reconnect.
     */
    public synchronized void cancelSocket() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mState = 0;
        mSocket = null;
    }

    // Writes on the calling thread; nothing is sent unless connected (mState 2).
    protected synchronized void write(byte[] bytes) {
        if (mConnectedThread != null) mConnectedThread.write(bytes);
    }

    /**
     * Called from the ConnectThread when the socket is missing or connect() throws; message 1002
     * is only logged by mHandler.
     */
    private void connectionFailed() {
        Message msg = mHandler.obtainMessage(1002);
        mHandler.sendMessage(msg);
        mState = 0;
        hideProgressDialog();
    }

    private void connectionLost() {
        Message msg = mHandler.obtainMessage(1003);
        mHandler.sendMessage(msg);
        mState = 0;
        hideProgressDialog();
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the activity. Codes: 1000 a read (arg1 = byte count, obj = buffer copy), 1001 written
     * bytes, 1002 connect failure, 1003 lost link; each case only logs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes are from this read; each read passes its own copy
                    // of the buffer.
                    String strIncom = new String(readBuf, 0, msg.arg1);
                    Log.e(TAG, "MESSAGE_READ: " + strIncom);
                }
                break;

                case 1001: {
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    Log.e(TAG, "MESSAGE_WRITE: " + writeMessage);
                }
                break;

                case 1002: {
                    Log.e(TAG, "MESSAGE_FAIL");
                }
                break;

                case 1003: {
                    Log.e(TAG, "MESSAGE_CONNECT_LOST");
                }
                break;
            }
        }
    };

    /**
     * The constructor runs on the caller's thread and publishes the new socket to mSocket with
     * mState 1; only run() blocks, inside connect().
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        public ConnectThread() {
            BluetoothSocket tmp = null;
            try {
                // If creating the socket throws, tmp stays null and run() reports failure without
                // trying to connect.
                tmp = bluetoothDevice.createRfcommSocketToServiceRecord(BlueToothConstant.BLUETOOTH_UUID);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            mSocket = tmp;
            mmSocket = tmp;
            mState = 1;
        }

        @Override
        public void run() {
            if (mmSocket == null) {
                connectionFailed();
                return;
            }

            // Make a connection to the BluetoothSocket
            try {
                mmSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect close the socket and get out
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                    Log.e(TAG, closeException.getMessage());
                }
                connectionFailed();
                return;
            }

            // Clearing the field before socketConnecting() keeps that method from calling cancel()
            // on this thread, which would close the socket that just connected.
            synchronized (BlueToothSocketBaseActivity.this) {
                mConnectThread = null;
            }

            hideProgressDialog();

            // Do work to manage the connection (in a separate thread)
            socketConnecting();
        }

        public void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException closeException) {

            }
        }
    }

    /**
     * The streams come from the shared mSocket, which the ConnectThread set; if getting them
     * throws, the stream fields stay null. mState becomes 2 here, which the read loop needs to
     * start.
     */
    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread() {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because member streams are final
            try {
                tmpIn = mSocket.getInputStream();
                tmpOut = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            mState = 2;

        }

        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;

            Log.e(TAG, "connect to device: " + bluetoothDevice.getName());

            // Keep listening to the InputStream while connected
            while (mState == 2) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // arg1 is the count from this read; a 5-byte packet gives arg1 5, and the
                    // handler decodes only bytes 0 to 4 of the 1024-byte copy.
                    mHandler.obtainMessage(1000, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    connectionLost();
                    break;
                }
            }
        }

        /* Sends data to the remote device */
        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);

                // Share the sent message back to the handler
                mHandler.obtainMessage(1001, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * Closes the shared mSocket field rather than a socket captured by this thread.
         */
        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused for later connection attempts.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.bluetooth_waiting_connecting));
        }
        progressDialog.show();
    }
}
