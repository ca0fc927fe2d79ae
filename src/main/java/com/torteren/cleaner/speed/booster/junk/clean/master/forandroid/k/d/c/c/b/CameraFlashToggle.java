/*
 * Torch toggle built on the older Camera API. startTorch opens the default camera and applies a
 * torch or on flash mode. turnOn then attaches a throwaway SurfaceTexture and starts the preview,
 * and turnOff stops the preview and releases the camera. A non-null camera field means the camera
 * is open and configured; clearing it makes the next turnOn open the camera again.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

import java.io.IOException;
import java.util.List;

public class CameraFlashToggle extends FlashToggle {
    private Camera camera;
    private boolean torchOn = false;

    public CameraFlashToggle(Context context) {
        super(context);
        stateId = "12";
    }

    // Opens the camera once and selects a flash mode ("torch" preferred, else "on").
    private boolean startTorch() {
        // When a camera is already held, setup is skipped and true is returned straight away.
        if (camera == null) {
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null) {
                    if (supportedFlashModes.contains("torch")) {
                        torchOn = true;
                        parameters.setFlashMode("torch");
                    } else if (supportedFlashModes.contains("on")) {
                        torchOn = true;
                        parameters.setFlashMode("on");
                    }
                }
                // torchOn stays false if the mode list is null or contains neither mode. In that
                // case the parameters are not applied, yet startTorch still returns true and
                // turnOn goes on to start the preview.
                if (torchOn) {
                    try {
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        // Released and cleared, so the next startTorch opens and sets it up again.
                        camera.release();
                        camera = null;
                        notifyListener(context.getResources().getString(R.string.torch_unsupported));
                        return false;
                    }
                }
            } catch (RuntimeException e) {
                notifyListener("camera busy");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void turnOn() {
        if (startTorch() && !isActive()) {
            try {
                // The preview needs a target surface for the flash to stay lit.
                this.camera.setPreviewTexture(new SurfaceTexture(0));
                this.camera.startPreview();
                setActive(true);
            } catch (IOException e) {
                notifyListener("error");
                if (this.camera != null) {
                    try {
                        this.camera.release();
                        this.camera = null;
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected void turnOff() {
        if (isActive() && this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            setActive(false);
        }
    }
}
