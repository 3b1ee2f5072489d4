/*
 * Lists the two directions a camera can face, back or front.
 */
package com.garrirex.messenger.Zxing.camera.open;

public enum CameraFacing {
    BACK, FRONT
}
