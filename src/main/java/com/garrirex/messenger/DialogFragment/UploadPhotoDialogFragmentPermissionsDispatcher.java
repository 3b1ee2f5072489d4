/*
 * Wraps the camera and gallery actions of UploadPhotoDialogFragment in runtime permission checks
 * using PermissionUtils. The action runs at once when every listed permission is held. Otherwise
 * the fragment requests the permissions under a request code, and onRequestPermissionsResult maps
 * that code back to the action.
 */
package com.garrirex.messenger.DialogFragment;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
final class UploadPhotoDialogFragmentPermissionsDispatcher {

    private static final int REQUEST_OPENGALLERY = 0;

    private static final int REQUEST_SHOWCAMERA = 1;

    // The gallery needs only read storage, while the camera set also asks for camera and write
    // storage, and all three must be held before showCamera runs.
    private static final String[] PERMISSION_OPENGALLERY = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_SHOWCAMERA = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private UploadPhotoDialogFragmentPermissionsDispatcher() {
    }

    static void showCameraWithPermissionCheck(UploadPhotoDialogFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    static void openGalleryWithPermissionCheck(UploadPhotoDialogFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENGALLERY)) {
            target.openGallery();
        } else {
            target.requestPermissions(PERMISSION_OPENGALLERY, REQUEST_OPENGALLERY);
        }
    }

    // Codes other than 0 and 1 are ignored. For the gallery code, a denial shows the storage toast
    // whether or not a rationale would be shown. For the camera code, a denial does nothing.
    static void onRequestPermissionsResult(UploadPhotoDialogFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENGALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openGallery();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENGALLERY)) {
                        target.showDeniedForStorage();
                    } else {
                    target.showDeniedForStorage();
            }
                }
                break;
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                }
                break;
            default:
                break;
        }
    }
}
