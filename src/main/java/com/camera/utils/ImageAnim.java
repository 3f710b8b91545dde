/*
 * Runs one self-reposting Runnable on the main looper: startAnim resets the state and posts the
 * first frame, each run shows one image and posts the next, and stopAnim clears running and
 * removes the pending post.
 */
package com.camera.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animation on an ImageView: shows the images in turn, one every interval ms, until
 * stopAnim.
 */
public class ImageAnim {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageView imageView;
	private int[] resIds;
	private int interval;
	private int index;
	private boolean running;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			imageView.setImageResource(resIds[index]);
			// Wraps around: three images show 0, 1, 2, 0, and so on.
			index = (index + 1) % resIds.length;
			handler.postDelayed(this, interval);
		}
	};

	public void startAnim(ImageView imageView, int[] resIds, int interval) {
		// Any running animation is stopped first, so one instance never drives two views.
		stopAnim();
		this.imageView = imageView;
		this.resIds = resIds;
		this.interval = interval;
		this.index = 0;
		running = true;
		handler.post(nextFrame);
	}

	public void stopAnim() {
		running = false;
		handler.removeCallbacks(nextFrame);
	}
}
