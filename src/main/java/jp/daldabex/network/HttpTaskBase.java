/*
 * Base AsyncTask for one HTTP request: subclasses perform the request in doInBackground and leave
 * results in the shared protected fields, and onPostExecute, run on the UI thread, classifies
 * status_coad and sends one Message to ui_handler. The Message bundle carries http_post_success,
 * http_response, status_coad, http_error_type as the enum ordinal, sendID, http_ret_size and, when
 * present, http_ret_data.
 */
package jp.daldabex.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

import jp.daldabex.DebugLog;

public abstract class HttpTaskBase extends AsyncTask<Void, Void, Void> {
	protected String request_encoding = "UTF-8";
	protected String response_encoding = "UTF-8";

	protected HTTPConnectFragment parent_activity = null;
	protected String send_url = null;
	protected Handler ui_handler = null;
	protected byte[] send_param = null;
	protected byte[] http_ret_data = null;
	protected int http_ret_size = 0;

	protected HttpURLConnection urlCon = null;
	protected String http_err_msg = null;
	protected String http_ret_msg = null;
	/**
	 * Left at 0 when no response arrives, which selects the default branch of onPostExecute.
	 */
	protected int status_coad;
	/**
	 * Stays Succeed unless doInBackground or onPostExecute records an error.
	 */
	protected HTTPConnectFragment.Network_ErrorType err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
	protected int timeout_msec;
	/**
	 * Copied unchanged into the result Message under the key "sendID".
	 */
	protected int sendID;

	protected String requestHeader = null;
	protected String LogType = "base";


	public HttpTaskBase(HTTPConnectFragment parent_activity,
						String post_url,
						byte[] param,
						Handler ui_handler,
						int _timeout_msec,
						int sendID,
						String _RequestHeader) {
		this.parent_activity = parent_activity;
		send_url = post_url;
		this.ui_handler = ui_handler;
		send_param = param;
		timeout_msec = _timeout_msec;
		err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
		this.sendID = sendID;
		requestHeader = _RequestHeader;

	}

	@Override
	protected void onPreExecute() {
		return;
	}

	// 通信処理は継承先で実装する
	@Override
	protected abstract Void doInBackground(Void... unused);

	@Override
	protected void onPostExecute(Void result) {

		// Only 200 and 204 count as success; 404 becomes NotFound and every other code becomes
		// Failed. A failed connection (status 0) keeps the TimeOut that doInBackground recorded.
		switch(status_coad){
			case HttpURLConnection.HTTP_OK:
				DebugLog.d(LogType, "レスポンス取得に成功");
				http_ret_msg = "";
				// A body that could not be read or unzipped fails the request.
				if (http_ret_data == null && http_err_msg == null) {
					http_err_msg = "データエラー";
					err_type = HTTPConnectFragment.Network_ErrorType.DataError;
				}
				break;
			case HttpURLConnection.HTTP_NO_CONTENT:
				DebugLog.d(LogType, "成功");
				// A 204 gives a non-null 4-byte placeholder array but a size of 0, so receivers
				// must read http_ret_size rather than the array length.
				http_ret_data = new byte[4];
				http_ret_size = 0;
				http_ret_msg = "";
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				DebugLog.d(LogType, "存在しない");
				http_err_msg = "404 Not Found";
				err_type = HTTPConnectFragment.Network_ErrorType.NotFound;
				break;
			default:
				DebugLog.d(LogType, "通信エラー");
				if (http_err_msg == null) {
					http_err_msg = "通信エラーが発生";
					err_type = HTTPConnectFragment.Network_ErrorType.Failed;
				}
				break;
		}


		// 結果をハンドラ経由でUIスレッドに渡す
		Message message = new Message();
		Bundle bundle = new Bundle();
		// Success is decided by http_err_msg alone: any message set in doInBackground or in the
		// switch above makes http_post_success false and puts that message in http_response.
		if(http_err_msg != null) {
			bundle.putBoolean("http_post_success", false);
			bundle.putString("http_response", http_err_msg);
		} else {
			bundle.putBoolean("http_post_success", true);
			bundle.putString("http_response", http_ret_msg);
		}
		bundle.putInt("status_coad", status_coad);
		// The ordinal depends on the declaration order of Network_ErrorType, so reordering that
		// enum changes what receivers decode.
		bundle.putInt("http_error_type", err_type.ordinal());
		bundle.putInt("sendID", sendID);
		bundle.putInt("http_ret_size", http_ret_size);
		if(http_ret_data != null) {
			bundle.putByteArray("http_ret_data", http_ret_data);
		}
		message.setData(bundle);
		ui_handler.sendMessage(message);

		return;
	}

}
