package jp.daldabex.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Receives on the UI thread the result that HttpTaskBase.onPostExecute sends, keeps it in the
 * fields the callbacks read, and calls onPostCompleted or onPostFailed.
 */
public abstract class HttpPostHandler extends Handler {
	public int mErrorType;
	public int mSendID;
	public int mStatusCoad;
	public byte[] http_ret_data;
	public int http_ret_size;

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Bundle getters give 0, false or null for absent keys. A message without
		// "http_post_success" is therefore reported as failed.
		mErrorType = bundle.getInt("http_error_type");
		mSendID = bundle.getInt("sendID");
		mStatusCoad = bundle.getInt("status_coad");
		http_ret_size = bundle.getInt("http_ret_size");
		// Absent when no body was read.
		http_ret_data = bundle.getByteArray("http_ret_data");

		String response = bundle.getString("http_response");
		// The fields above are filled before either callback runs, so callbacks may read them.
		if (bundle.getBoolean("http_post_success")) {
			onPostCompleted(response);
		} else {
			onPostFailed(response);
		}
	}

	public abstract void onPostCompleted(String response);

	public abstract void onPostFailed(String response);
}
