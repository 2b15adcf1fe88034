/*
 * Sends an HTTP PATCH on the AsyncTask worker thread with an optional body, then stores the status
 * code, response bytes and any I/O error in HttpTaskBase fields for onPostExecute to deliver to
 * the UI handler. The body takes one of two write paths, chosen by whether its text contains '='.
 */
package jp.daldabex.network;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.daldabex.DebugLog;

public class HttpPatchTask extends HttpTaskBase {
	public HttpPatchTask(HTTPConnectFragment parent_activity,
			String Patch_url,
			byte[] param,
			Handler ui_handler,
			int _timeout_msec,
			int sendID,
			String _RequestHeader){
		super(parent_activity, Patch_url, param, ui_handler, _timeout_msec, sendID, _RequestHeader);
		LogType = "patchtest";
	}

	@Override
	protected Void doInBackground(Void... unused) {
		HttpsURLConnection scon;
		// 非同期で実行したい処理
		URL urlObj;
		try {
			urlObj = new URL(send_url);
			if((HTTPConnectFragment.m_MySSLContext != null)&&(send_url.startsWith("https://"))){
				urlCon = (HttpsURLConnection) urlObj.openConnection();
				scon = (HttpsURLConnection) urlCon;
				if (scon != null) {
					if (HTTPConnectFragment.m_MySSLContext != null) {
						scon.setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
					}
				}
				// The shared context's factory also becomes the process-wide default for
				// HttpsURLConnections created after this.
				HttpsURLConnection.setDefaultSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
			} else {
				urlCon = (HttpURLConnection) urlObj.openConnection();
			}

			urlCon.setUseCaches(false);
			urlCon.setRequestMethod("PATCH");
			// Redirects are not followed; a 3xx status is reported as Failed by onPostExecute.
			urlCon.setInstanceFollowRedirects(false);
			urlCon.setDoOutput(true);


			//リクエストヘッダの格納
			if(requestHeader != null && requestHeader.length() > 0){
				String[] headers = requestHeader.split("&");
				if(headers != null){
					String[] pair;
					for(int i = 0; i < headers.length; i++){
						// For example "Content-Type#application/json" gives Content-Type:
						// application/json; entries lacking '#' are ignored.
						pair = headers[i].split("#");
						if(pair != null) {
							if (pair.length >= 2) {
								DebugLog.d("Header", "RequestHeader:" + pair[0] + ":" + pair[1]);
								urlCon.setRequestProperty(pair[0], pair[1]);
							}
						}
					}
				}
			}

			// 本文の書き込みで接続が始まるため、その前にタイムアウトを設定する
			urlCon.setConnectTimeout(timeout_msec);
			urlCon.setReadTimeout(timeout_msec);

			if(send_param != null && send_param.length > 0) {
				try {
					String requestText = new String(send_param, "UTF-8");
					// Form-style text such as "a=1&b=2" is printed via PrintWriter, which encodes
					// with the platform default charset; anything else, such as JSON, is written
					// as the original bytes.
					if(requestText.indexOf("=") > -1) {
						// データを送信するための準備
						PrintWriter printWriter = new PrintWriter(urlCon
								.getOutputStream());
						printWriter.print(requestText);
						printWriter.close();
					} else {
						OutputStream os = urlCon.getOutputStream();
						os.write(send_param);
						os.flush();
						os.close();
					}
				} catch(UnsupportedEncodingException ex) {
				}
			}

			//HTTP接続開始
			urlCon.connect();
			// If a body was written, the connection is already open and the connect() just before
			// is ignored; getResponseCode() waits for the reply.
			DebugLog.d(LogType, "レスポンスコード："+urlCon.getResponseCode());
			status_coad = urlCon.getResponseCode();

			//返信データ
			http_ret_data = HTTPConnectFragment.m_Instance.UnZipChack(urlCon);
			if(http_ret_data != null) {
				http_ret_size = http_ret_data.length;
				String responseText = new String(http_ret_data, "UTF-8");
				DebugLog.d(LogType, "body:" + responseText);
				DebugLog.d(LogType, "size:" + http_ret_size);
			} else {
				http_ret_size=0;
			}
			// コネクションを切断
			urlCon.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			if (urlCon != null) {
				urlCon.disconnect();
			}
			http_err_msg = "IOエラー";
			// status_coad stays 0 after a failure, so onPostExecute takes its default branch and
			// keeps this TimeOut type.
			err_type = HTTPConnectFragment.Network_ErrorType.TimeOut;
		}
		return null;
	}

}
