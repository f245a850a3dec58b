// Stand-in for the Google Play billing helper's exception (com.torreren.android.util.IabException).
package com.torreren.android.util;

public class IabException extends Exception {
	public IabException(IabResult result) {
		super(result.toString());
	}
}
