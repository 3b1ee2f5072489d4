package com.garrirex.messenger.Constant;

import java.util.UUID;

/**
 * Bluetooth constants. The socket to the watch is an RFCOMM link on the Serial Port Profile.
 */
public class BlueToothConstant {
    public static final String TAG = BlueToothConstant.class.getSimpleName();

    // Serial Port Profile service class UUID
    public static final UUID BLUETOOTH_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
