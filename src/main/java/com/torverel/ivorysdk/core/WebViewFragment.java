/*
 * Shows a URL in a full-screen dialog that holds a WebView under a colored top bar with a close
 * button. The static show method stores the URL in the fragment arguments, and each later
 * lifecycle step reads it back from there. onAttach and onDetach emit opened and closed system
 * events that carry the URL as JSON. onCreateDialog removes the title, onStart stretches the
 * window to full screen on white, and onViewCreated colors the bar, wires the close button and
 * loads the page.
 */
package com.torverel.ivorysdk.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends DialogFragment {
	/**
	 * Key for the URL in both the arguments bundle and the JSON payload of the opened and closed
	 * events.
	 */
	private static final String ARG_URL = "url";

	/**
	 * Reads the theme's colorPrimary and tints the close icon black when the opaque version of
	 * that color has luminance above 0.5, otherwise white; for example luminance 0.8 gives black
	 * and 0.2 gives white. Any exception is swallowed and the default colors stay.
	 */
	private void setupTopBarColors(View view, ImageButton close) {
		try {
			TypedValue typedValue = new TypedValue();
			TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorPrimary});
			int color = a.getColor(0, 0);
			a.recycle();

			int textColor;
			double whiteLuminanceThreshold = 0.5;
			// Alpha is forced to 0xFF only for the luminance measurement; the bar itself still
			// gets the original color with its own alpha.
			int bgColor = ColorUtils.setAlphaComponent(color, 0xFF);
			double bgColorLuminance = ColorUtils.calculateLuminance(bgColor);
			textColor = (bgColorLuminance > whiteLuminanceThreshold) ? 0xFF000000 : 0xFFFFFFFF;
			view.setBackgroundColor(color);
			close.setColorFilter(textColor);
		} catch (Exception e) { }
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUserAgentString(System.getProperty("http.agent"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Returns false without showing anything if the activity is finishing or destroyed, and true
	 * once the fragment is committed.
	 */
	public static boolean show(FragmentActivity activity, String url) {
		// No transaction is attempted on an activity that is finishing or destroyed.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return false;
		}
		DialogFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_URL, url);
		fragment.setArguments(bundle);
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// commitAllowingStateLoss lets this run even after the activity has saved its state, at
		// the cost that the added fragment may be lost if that state is restored.
		transaction.add(fragment, "IvoryWebViewFragment").commitAllowingStateLoss();
		return true;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The opened event always fires; with no arguments its payload is an empty JSON object.
		JSONObject extras = new JSONObject();
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				extras.put(ARG_URL, bundle.getString(ARG_URL));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Opened, extras.toString());
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			// requestFeature has to be called before the dialog content is set, which is why it
			// happens here, before the dialog is returned.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webviewfragment, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		JSONObject extras = new JSONObject();
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				extras.put(ARG_URL, bundle.getString(ARG_URL));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Closed, extras.toString());
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Sized in onStart, once the dialog window exists, so the dialog fills the screen
			// instead of wrapping its content; this is reapplied on every start.
			dialog.getWindow().setLayout(width, height);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		View topBar = view.findViewById(R.id.topBar);
		ImageButton close = view.findViewById(R.id.buttonClose);
		setupTopBarColors(topBar, close);
		// Dismissing removes the fragment, which leads to onDetach and the closed event; the
		// state-loss variant keeps the button working after state is saved.
		close.setOnClickListener(v -> dismissAllowingStateLoss());
		WebView webView = view.findViewById(R.id.webView);
		setupWebView(webView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments nothing is loaded and the WebView stays blank.
			webView.loadUrl(bundle.getString(ARG_URL));
		}
	}
}
