/*
 * Torch toggle built on the camera2 CameraManager. turnOn reads the camera id list, checks whether
 * the first camera reports a flash, switches its torch mode on and marks the toggle active.
 * turnOff switches the same camera's torch off, but only after a successful turnOn has stored the
 * ids and found a flash. Failures are reported as messages through notifyListener and are not
 * thrown.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

@TargetApi(Build.VERSION_CODES.M)
public class Camera2FlashToggle extends FlashToggle {

    private boolean flashAvailable = false;
    private String[] cameraIds;

    public Camera2FlashToggle(Context context) {
        super(context);
        stateId = "13";
    }

    @Override
    protected void turnOn() {
        if (!isActive()) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraIds = cameraManager.getCameraIdList();
                try {
                    // Any exception here ends turnOn with a message. That includes an empty id
                    // list, where index 0 fails, and a null characteristic value being unboxed to
                    // boolean.
                    flashAvailable = cameraManager.getCameraCharacteristics(cameraIds[0]).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                } catch (Exception e) {
                    notifyListener(context.getResources().getString(R.string.torch_unsupported));
                    return;
                }
                // When the first camera has no flash, nothing is reported and the toggle stays
                // inactive.
                if (flashAvailable) {
                    try {
                        cameraManager.setTorchMode(cameraIds[0], true);
                        setActive(true);
                    } catch (CameraAccessException e) {
                        notifyListener(context.getResources().getString(R.string.camera_busy));
                    }
                }
            } catch (CameraAccessException e) {
                notifyListener("eroor");
            }
        }
    }

    @Override
    protected void turnOff() {
        // All three checks must hold, so a turnOff before any successful turnOn does nothing and
        // keeps the state unchanged.
        if (isActive() && cameraIds != null && flashAvailable) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.setTorchMode(cameraIds[0], false);
            } catch (CameraAccessException e) {
                notifyListener(context.getResources().getString(R.string.torch_unsupported));
                return;
            }
            setActive(false);
        }
    }
}
