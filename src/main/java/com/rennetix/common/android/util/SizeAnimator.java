/*
 * Animates a view's width or height from its current size to a target over a given time. animate
 * starts an AsyncTask whose background loop computes an interpolated size per frame and publishes
 * it; the UI thread applies each size by rewriting the view's layout params. The listener hears
 * onAnimationStart before the loop and onAnimationEnd after it.
 */
package com.rennetix.common.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.rennetix.common.android.Log;

public class SizeAnimator {
	private static final int DEFAULT_ANIMATION_TIME = 250;
	private static final int TAB_SWITCH_MARGIN = 40;
	
	public static final int
		WIDTH = 0,
		HEIGHT = 1;
	
	private AnimatorListener listener;
	private Context context;
	private Interpolator interpolator;
	private int direction, animationFramePause = 50;
	
	private View view;

	public interface AnimatorListener {
		public void onAnimationStart();
		public void onAnimationEnd();
	}
	
	public SizeAnimator(Context context, View canvas, int direction) {
		this.context = context;
		this.view = canvas;
		this.direction = direction;
		interpolator = new LinearInterpolator();
	}
	
	public void setAnimatorListener(AnimatorListener listener) {
		this.listener = listener;
	}
	
	public void setAnimationFramePause(int animationFramePause) {
		this.animationFramePause = animationFramePause;
	}
	
	/**
	 * Starts from the laid-out size, so before layout it animates from 0; AsyncTask.execute must
	 * be called on the UI thread.
	 */
	public void animate(int newSize, long totalTime) {
		int curSize = direction == WIDTH ? view.getWidth() : view.getHeight();
		new AnimatorAsyncTask().execute(curSize, newSize, (int)totalTime);
	}
	
	private void updateView(int size) {
		Log.d("Update view: " + size);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Any direction other than WIDTH resizes the height.
		if( direction == WIDTH ) {
			lp.width = size;
		} else {
			lp.height = size;
		}
		view.setLayoutParams(lp);
	}
	
	private class AnimatorAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		private int curSize;
		private int newSize;
		private long totalTime;
		private long startTime;
		private int lastSize = 0;
		
		@Override
		protected void onPreExecute() {
			if( listener != null ) {
				listener.onAnimationStart();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if( listener != null ) {
				listener.onAnimationEnd();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateView(progress[0]);
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			curSize = params[0];
			newSize = params[1];
			totalTime = params[2];
			Log.d("Animate from " + curSize + " to " + newSize + " in " + totalTime + " ms");
			startTime = System.currentTimeMillis();
			// Frames are about animationFramePause ms apart. From 100 to 300 over 250 ms, a frame
			// at 125 ms gives 0.5 and size 200 with the linear interpolator.
			while( !isCancelled() && System.currentTimeMillis() - startTime < totalTime ) {
				long cur_time = System.currentTimeMillis();
				float perc_done = 1f * (cur_time - startTime) / totalTime;
				Log.d("perc_done: " + perc_done);
				lastSize = (int)(1f * (newSize - curSize) * interpolator.getInterpolation(perc_done)) + curSize;
				publishProgress(lastSize);
				try {
					Thread.sleep(animationFramePause);
				} catch( InterruptedException e ) {
					return false;
				}
			}
			// The loop ends below 100%, so this sends the exact target; with totalTime of 0 or
			// less it is the only size sent, unless newSize is 0.
			if( lastSize != newSize ) {
				publishProgress(newSize);
			}
			return true;
		}
	}
}
