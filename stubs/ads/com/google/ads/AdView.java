/*
 * Stand-in for the old ads SDK's AdView: no ad service is called. It shows as a solid box of the
 * AdSize, and loadAd answers later on the main looper: received when the ad unit id is set,
 * INVALID_REQUEST when it is null or empty.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final String adUnitId;
	private AdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int)(size.width * density));
		setMinimumHeight((int)(size.height * density));
		setBackgroundColor(0xff3366cc);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty())
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				else
					listener.onReceiveAd(AdView.this);
			}
		});
	}

	/**
	 * This only drops a pending load answer; the SDK's destroy also tears down the ad's web view.
	 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
