// Stand-in for the AdMob banner view: a solid placeholder of the ad size, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View; the SDK's is a ViewGroup.
 */
public class AdView extends View {
	private AdSize size = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF5B7FA6);
	}

	public void setAdSize(AdSize size) {
		this.size = size;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * d), widthSpec), resolveSize((int) (size.height * d), heightSpec));
	}
}
