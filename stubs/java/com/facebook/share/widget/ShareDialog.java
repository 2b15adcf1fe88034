/*
 * Stand-in for the Facebook SDK's share dialog (a sharing service, not rebuilt here): show opens
 * the share screen for a result; the result (OK, cancelled, or another code for an error)
 * reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	public static final int REQUEST_CODE = 64207;

	public enum Mode {
		AUTOMATIC
	}

	private final Fragment fragment;

	public ShareDialog(Fragment fragment) {
		this.fragment = fragment;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException("Share failed: " + resultCode));
				}
			}
		});
	}

	/**
	 * The mode is ignored here; the Facebook SDK uses it to choose between its native, web and
	 * feed dialogs.
	 */
	public void show(ShareLinkContent content, Mode mode) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("url", String.valueOf(content.getContentUrl()));
		intent.putExtra("quote", content.getQuote());
		if (content.getShareHashtag() != null) {
			intent.putExtra("hashtag", content.getShareHashtag().getHashtag());
		}
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}
}
