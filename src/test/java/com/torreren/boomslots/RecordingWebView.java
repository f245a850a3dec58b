package com.torreren.boomslots;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every address loaded into a web view, javascript: calls included, in order; a WebView runs no script here. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Shared by every web view and every test, so callers clear it before the loads they check.
	 * Being copy-on-write, it can be read while another thread adds to it.
	 */
	static final List<Map.Entry<View, String>> loads = new CopyOnWriteArrayList<>();

	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		// Each load is kept with the view it went into, so urls(view) can filter by view.
		loads.add(new SimpleEntry<>(realView, url));
		super.loadUrl(url, headers);
	}

	/** The addresses loaded, into the given view or (null) into any. */
	static List<String> urls(WebView view) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<View, String> e : loads) if (view == null || e.getKey() == view) out.add(e.getValue());
		return out;
	}
}
