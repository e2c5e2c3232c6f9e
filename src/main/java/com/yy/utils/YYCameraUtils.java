/*
 * Switches a camera's flash between torch and off by editing its parameters, setting exposure
 * compensation to -1 while the torch is on and 0 when it is off, then restarts the preview.
 */
package com.yy.utils;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class YYCameraUtils {

	/**
	 * Returns 1 when torch was turned on, 2 when it was turned off, and 0 when the camera is null
	 * or setParameters throws.
	 */
	public static int flashSwitch(Camera camera) {

		int returnValue = 0;
		if (null != camera) {
			Camera.Parameters mParameters = camera.getParameters();

			if (Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode())) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mParameters.setExposureCompensation(0);
				returnValue = 2;
			} else {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mParameters.setExposureCompensation(-1);
				returnValue = 1;

			}

			try {
				camera.setParameters(mParameters);
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = 0;
			}

			camera.startPreview();
		}

		return returnValue;

	}

	/**
	 * Always asks for torch; returns true only when setParameters succeeded, and the preview
	 * restarts either way.
	 */
	public static boolean flashOn(Camera camera) {

		boolean returnValue = false;

		if (null != camera) {
			Camera.Parameters mParameters = camera.getParameters();

			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mParameters.setExposureCompensation(-1);

			try {
				camera.setParameters(mParameters);
				returnValue = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.startPreview();
		}
		return returnValue;
	}
}
