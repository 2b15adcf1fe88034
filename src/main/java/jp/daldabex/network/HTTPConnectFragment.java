/*
 * A headless fragment bridges native code to HTTP and works out of the fragment's activity, not a
 * view. The first instance to reach onActivityCreated calls Initialize. That registers a progress
 * receiver, calls SetNetworkJavaObject, builds a fixed pool of request handles and sets up the SSL
 * context; onDestroy of that same instance runs Term. The synchronous GET and POST block their
 * caller. The async variants move to the UI thread, claim a free handle, add the one-shot
 * Authorization header and start a task. Every outcome reaches native code through GetRequestEnd
 * or the FileRecive callbacks, tagged with the caller's send ID.
 */
package jp.daldabex.network;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.daldabex.DebugLog;
import jp.daldabex.MainFragment;

public class HTTPConnectFragment extends Fragment
{

	/**
	 * Returning null gives the fragment no view; it exists for its lifecycle and its access to the
	 * activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		return null;
	}


	/**
	 * Set to the instance that ran Initialize; async runnables build their tasks against it and
	 * read its Authoriz.
	 */
	static public HTTPConnectFragment m_Instance = null;

	
	public HTTPConnectFragment() {
	
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// A later instance skips setup while the first one is alive. The timeout is 2*60*1000 =
		// 120000 ms, and the pool holds 4 handles.
		if (m_Instance == null) {
			Initialize(2 * 60 * 1000, 4);
			m_Instance = this;
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the fragment that initialized has a receiver and handle list for Term to end; then a
		// recreated activity's fragment takes over.
		if (m_Instance == this) {
			Term();
			m_Instance = null;
		}
	}
	
	/**
	 * One value serves as both connect and read timeout, and it is also passed to each task and to
	 * the download service.
	 */
	int m_TimeOutMSec;
	
	
	/**
	 * Needs an attached activity, because both receiver registration and the handle constructors
	 * call getActivity(). Called from onActivityCreated on the UI thread, each handle's
	 * runOnUiThread body runs at once, so every slot has its handler before this returns.
	 */
	public void Initialize(int _TimeOutMSec, int _HandleNum)
	{
		m_TimeOutMSec = _TimeOutMSec;
		m_ProgressReceiver = new DownloadProgressBroadcastReceiver();
		m_IntentFilter = new IntentFilter();
		m_IntentFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
		getActivity().registerReceiver(m_ProgressReceiver, m_IntentFilter);
		SetNetworkJavaObject();
		
		m_HandleList = new RequestHandleData[_HandleNum];
		for (int i = 0; i < m_HandleList.length; ++i)	{
			m_HandleList[i] = new RequestHandleData();
		}
		// mkdirs returns false when the directory already exists, and the result is ignored.
		m_DownloadDir = MainFragment.LocalData_Path +"/tmp";
		new File(m_DownloadDir).mkdirs();
		
		try {
			// If getInstance throws, the static context keeps its earlier value; when that is
			// null, https URLs take the plain openConnection path.
			m_MySSLContext = SSLContext.getInstance("SSL");
			//システム標準の証明書検証を使用する
			m_MySSLContext.init(null, null, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	
	/**
	 * Clears the pool and unregisters the receiver; async request calls need a fresh Initialize
	 * after this.
	 */
	public void Term()
	{		
		for (int i = 0; i < m_HandleList.length; ++i)	{
			m_HandleList[i] = null;
		}
		m_HandleList=null;
		getActivity().unregisterReceiver(m_ProgressReceiver);
	}
	
	/**
	 * Only the path is replaced; unlike Initialize, this does not create the directory.
	 */
	public void SetDownloadDir(String _dir)
	{
		m_DownloadDir = _dir;
	}


	/**
	 * Native code receives these as ordinals: Succeed 0, DataError 1, Failed 2, TimeOut 3,
	 * NotFound 4, StringCoadError 5.
	 */
	public enum Network_ErrorType {
		Succeed,
		DataError,
		//Status以外のエラー
		Failed,
		//時間切れ
		TimeOut,
		NotFound,
		StringCoadError,
	}


	/**
	 * Reads the whole body into memory and gunzips it only when Content-Encoding is exactly
	 * "gzip", compared case-sensitively. Any exception, such as a read failure or a corrupt gzip
	 * stream, gives null. An empty body, as with 204, gives a zero-length array rather than null.
	 */
	public byte[] UnZipChack(HttpURLConnection response)
	{
		byte[] ret= null;

		boolean ungzip = false;


		String field = response.getHeaderField("Content-Encoding");
		if ((field != null) && field.equals("gzip") ) {
			ungzip = true;
		}

		try {
			// 入力ストリームを取得
			InputStream content = response.getInputStream();
			if (content!=null) {
				//一旦入力ストリームを展開する
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				// The one 4 KB buffer is reused for both the raw read and the decompression pass.
				byte[] p = new byte[1024*4];

				int read_size;
				while((read_size=content.read(p)) > -1) {
					bout.write(p, 0, read_size);
				}
				
				
				content.close();
				if (ungzip) {
					GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bout.toByteArray()));
					ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
					
					while((read_size=gzipInputStream.read(p)) > -1) {
						unzipped.write(p, 0, read_size);
					}

					ret = unzipped.toByteArray();
				} else {
					ret = bout.toByteArray();
				}

			}
		}catch(Exception e) {
			ret = null;
		}
		
		return ret;
	}

	/**
	 * Blocks the calling thread. On success it reports error 0 (the Succeed ordinal) with the
	 * body; on failure it reports error 1 (the DataError ordinal) with a 4-byte placeholder array
	 * and size 0.
	 */
	public void GetRequest(String url, int _SendID, String _Header)
	{
		HttpURLConnection urlCon=null;
		// The status a failure reports: the server's error status when it answered, else 400.
		int err_status=400;

		try{



			//URL( URL文字列 )
			URL urlObj = new URL(url);
			
			if ((m_MySSLContext!=null) && (url.startsWith("https://")))	{	
				urlCon = (HttpsURLConnection) urlObj.openConnection();
				HttpsURLConnection.setDefaultSSLSocketFactory(m_MySSLContext.getSocketFactory());
			} else {
				urlCon = (HttpURLConnection)urlObj.openConnection();	
			}

			urlCon.setUseCaches(false);

			//プロトコルの設定(GET)
			urlCon.setRequestMethod("GET");

			//リダイレクトは追跡しない
			urlCon.setInstanceFollowRedirects(false);

			//入出力の通信
			urlCon.setDoOutput(false);

			//リクエストヘッダの追加
			if ((_Header!=null) && (_Header.length()>0)){
				// Headers arrive as "Name#Value&Name#Value"; for example, "Accept#json&X-Id#7"
				// sets two properties. An entry with no '#' is skipped, and in "A#b#c" only b is
				// set for A, so a value cannot contain '&' or '#'.
				String [] headers = _Header.split("&");
					if (headers!=null) {
						for (int i =0 ; i < headers.length; i++) {
							String [] pair = headers[i].split("#");
							if ((pair!=null) && (pair.length>=2)) {
								DebugLog.d("Header","RequestHeader:"+pair[0]);
								urlCon.setRequestProperty(pair[0],pair[1]);	
							}
						}

				}

			}


			// Set time out
			urlCon.setConnectTimeout(m_TimeOutMSec);
			// Set read time out
			urlCon.setReadTimeout(m_TimeOutMSec);


			//HTTPレスポンスを受け取る
			//ヘッダーが送信される。
			//コネクションを開く
			urlCon.connect();


			// Only 200 and 204 succeed, as for the asynchronous requests; any other status fails
			// with its own code.
			int status=urlCon.getResponseCode();
			if ((status == HttpURLConnection.HTTP_OK) || (status == HttpURLConnection.HTTP_NO_CONTENT)) {

				byte[] b =UnZipChack( urlCon);
				// A body that could not be read or unzipped fails the request.
				if (b==null) {
					throw new Exception("Body");
				}


				//切断
				urlCon.disconnect();


				// The size is taken from the array, so a 204 reports 0 with a non-null empty
				// array.
				GetRequestEnd(0,"",_SendID,status,b,b.length);

			}else {
				// Because redirects are not followed, a 3xx lands here too and is reported with
				// its own status.
				err_status=status;
				throw new Exception("Status "+status);
			}

		} catch(Exception e) {
			if (urlCon!=null)
			{
				urlCon.disconnect();
			}

			// Native code is always handed a non-null array; the size of 0 marks it as carrying no
			// data.
			byte []b=new byte[4];
			GetRequestEnd(1,"", _SendID, err_status,b,0);
		}

    
	}


	/**
	 * May be called from any thread. Claiming a slot and starting the task both happen on the UI
	 * thread, so only that thread reads and sets the use flags here.
	 */
	public void GetRequest_Async(String _Url, int _SendID,String _Header)
	{
		getActivity().runOnUiThread(new MyRunable(_Url,_SendID,_Header)	{
			@Override
			public void run()
			{
				RequestHandleData handle = SerchFreeHandle();
				if (handle!=null) {
					// The slot is marked before the task starts so that a following request cannot
					// pick it; the handler clears the flag when the task reports back.
					handle.use=true;
					// The token is consumed by whichever async request runs next. With Authoriz
					// "tok" and Header "Accept#x", Header becomes "Authorization#tok&Accept#x".
					if (m_Instance.Authoriz != null) {
						Header = "Authorization#"+m_Instance.Authoriz+"&"+Header;
						m_Instance.Authoriz = null;
					}
					HttpGetTask task = new HttpGetTask(m_Instance, Url,handle.handle,m_TimeOutMSec,SendID,Header);
					task.execute();
				} else {
					NoFreeHandle(SendID);
				}
				
			}
		})	;
	}


	/**
	 * Runs the same claim-and-start sequence as GetRequest_Async, but builds an HttpDeleteTask.
	 */
	public void DeleteRequest_Async(String _Url, int _SendID,String _Header)
	{
		getActivity().runOnUiThread(new MyRunable(_Url,_SendID,_Header)	{
			@Override
			public void run()
			{
				RequestHandleData handle = SerchFreeHandle();
				if (handle!=null) {
					handle.use=true;
					if (m_Instance.Authoriz != null) {
						Header = "Authorization#"+m_Instance.Authoriz+"&"+Header;
						m_Instance.Authoriz = null;
					}
					HttpDeleteTask task = new HttpDeleteTask(m_Instance, Url,handle.handle,m_TimeOutMSec,SendID,Header);
					task.execute();
				} else {
					NoFreeHandle(SendID);
				}
				
			}
		})	;
	}


	/**
	 * Runs the same way as GetRequest, but with a body; success and failure are reported through
	 * GetRequestEnd with the same codes.
	 */
	public void PostRequest(String url, byte[] _Param, int _SendID, String _Header)
	{
		HttpURLConnection urlCon = null;
		// The status a failure reports: the server's error status when it answered, else 400.
		int err_status=400;
		
		try{
			
			//URL( URL文字列 )
			URL urlObj = new URL(url);
			

			if ((m_MySSLContext!=null) && (url.startsWith("https://")))	{	
				urlCon = (HttpsURLConnection) urlObj.openConnection();
				HttpsURLConnection.setDefaultSSLSocketFactory(m_MySSLContext.getSocketFactory());
			} else {
				urlCon = (HttpURLConnection)urlObj.openConnection();	
			}
			
			urlCon.setUseCaches(false);
			
			//プロトコルの設定(POST)
			urlCon.setRequestMethod("POST");
			
			//リダイレクトは追跡しない
			urlCon.setInstanceFollowRedirects(false);
			
			//入出力の通信
			urlCon.setDoOutput(true);
			
			//リクエストヘッダの追加
			 if ((_Header!=null) && (_Header.length()>0)){
				 String [] headers = _Header.split("&");
				 if (headers!=null) {
				 	for (int i =0 ; i < headers.length; i++) {
				 		String [] pair = headers[i].split("#");
						if ((pair!=null) && (pair.length>=2)){
							DebugLog.d("Header","RequestHeader:"+pair[0]);
							urlCon.setRequestProperty(pair[0],pair[1]);
						}
				 	}

				 }

			 }
			 


		    //データ送信
		    if ((_Param!=null) && (_Param.length>0))
		    {
		        try	{	        	
			        String requestText =new String(_Param,"UTF-8");
			        // A body containing '=' is treated as form text and printed as a string;
			        // anything else, such as JSON without '=', is written as the raw bytes. For
			        // example, "a=1&b=2" takes the PrintWriter path.
			        if (requestText.indexOf("=")>-1){
			        	PrintWriter printWriter = new PrintWriter(urlCon.getOutputStream());
			            printWriter.print(requestText);
			            printWriter.close();
			        } else  {
			    	    OutputStream os=urlCon.getOutputStream();
			    	    os.write(_Param);
			    	    os.flush();
			    	    os.close();
			        }

		        } catch( UnsupportedEncodingException   e)	{
		        	
		        }
		    }

		    // Set time out
		    urlCon.setConnectTimeout(m_TimeOutMSec);
		    // Set read time out
		    urlCon.setReadTimeout(m_TimeOutMSec);
		    
		    
		    //HTTPレスポンスを受け取る
		    //ヘッダーが送信される。
		    //コネクションを開く
		    urlCon.connect();
		    
		    
	        // Only 200 and 204 succeed, as for the asynchronous requests; any other status fails
	        // with its own code.
	        int status=urlCon.getResponseCode();
	        if ((status == HttpURLConnection.HTTP_OK) || (status == HttpURLConnection.HTTP_NO_CONTENT)) {

		    	 byte[] b =UnZipChack( urlCon);
		    	 // A body that could not be read or unzipped fails the request.
		    	 if (b==null) {
		    		 throw new Exception("Body");
		    	 }


		    	//切断
		    	urlCon.disconnect();

		    	
		    	GetRequestEnd(0,"",_SendID,status,b,b.length);

		    } else {
		    	err_status=status;
		    	throw new Exception("Status "+status);
		    }


		} catch(Exception e) {
			if (urlCon!=null)
			{
				urlCon.disconnect();
			}

			byte []b=new byte[4];
			GetRequestEnd(1,"", _SendID, err_status,b,0);
		}

	}


	/**
	 * The body is logged as UTF-8 text before the request is queued; the queued runnable holds the
	 * same array.
	 */
	public void PostRequest_Async(String _Url, final byte[] _Param, int _SendID, String _Header)
	{
		try	{	        	
	        String requestText =new String(_Param,"UTF-8");
	        DebugLog.v("Post:"+ requestText);
		} catch( UnsupportedEncodingException   e)	{
			
		}
		getActivity().runOnUiThread(new MyRunable(_Url,_SendID,_Header,_Param){
			@Override
			public void run()
			{
				RequestHandleData handle = SerchFreeHandle();
				if (handle!=null) {
					handle.use=true;
					if (m_Instance.Authoriz != null) {
						Header = "Authorization#"+m_Instance.Authoriz+"&"+Header;
						m_Instance.Authoriz = null;
					}
					HttpPostTask task = new HttpPostTask(m_Instance, Url,Param,handle.handle,m_TimeOutMSec,SendID,Header);
					task.execute();
				} else {
					NoFreeHandle(SendID);
				}
				
			}
		})	;
	}


	/**
	 * Differs from PostRequest_Async only in building an HttpPutTask and in logging nothing.
	 */
	public void PutRequest_Async(String _Url, final byte[] _Param, int _SendID, String _Header)
	{
		getActivity().runOnUiThread(new MyRunable(_Url,_SendID,_Header,_Param){
			@Override
			public void run()
			{
				RequestHandleData handle = SerchFreeHandle();
				if (handle!=null) {
					handle.use=true;
					if (m_Instance.Authoriz != null) {
						Header = "Authorization#"+m_Instance.Authoriz+"&"+Header;
						m_Instance.Authoriz = null;
					}
					HttpPutTask task = new HttpPutTask(m_Instance, Url,Param,handle.handle,m_TimeOutMSec,SendID,Header);
					task.execute();
				} else {
					NoFreeHandle(SendID);
				}
				
			}
		})	;
	}


	/**
	 * Differs from PostRequest_Async only in building an HttpPatchTask and in logging nothing.
	 */
	public void PatchRequest_Async(String _Url, final byte[] _Param, int _SendID, String _Header)
	{
		getActivity().runOnUiThread(new MyRunable(_Url,_SendID,_Header,_Param){
			@Override
			public void run()
			{
				RequestHandleData handle = SerchFreeHandle();
				if (handle!=null) {
					handle.use=true;
					if (m_Instance.Authoriz != null) {
						Header = "Authorization#"+m_Instance.Authoriz+"&"+Header;
						m_Instance.Authoriz = null;
					}
					HttpPatchTask task = new HttpPatchTask(m_Instance, Url,Param,handle.handle,m_TimeOutMSec,SendID,Header);
					task.execute();
				} else {
					NoFreeHandle(SendID);
				}
				
			}
		});
    }
	
	/**
	 * Static and one-shot: each async request and FileDownload_Async takes the value and resets
	 * it, as does NoFreeHandle.
	 */
	static public String Authoriz=null;
	
	/**
	 * The request arguments are kept as mutable fields so that run() can prepend the Authorization
	 * entry to Header.
	 */
	protected abstract class MyRunable implements Runnable
	{
		protected String Url;
		protected int SendID;
		protected byte [] Param;
		protected String Header;
		public MyRunable(String _Url, int _SendID, String _Header) 
		{
			Url=_Url;
			SendID=_SendID;	
			Header = _Header;
		}
		
		public MyRunable(String _Url, int _SendID,String _Header, byte[] _Param) 
		{
			Url = _Url;
			SendID = _SendID;
			Header = _Header;
			Param = _Param;
		}
		@Override
		public abstract void run();
	}
	
	
	/**
	 * A single pool slot, made up of a busy flag and a handler whose callbacks forward the stored
	 * error type, status and data to GetRequestEnd and then free the slot.
	 */
	public class RequestHandleData
	{
		public RequestHandleData()	{

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					 handle = new HttpPostHandler() {
						 @Override
						 public void onPostCompleted(String response) {
							 GetRequestEnd(mErrorType, response, mSendID, mStatusCoad,http_ret_data,http_ret_size);
							 // Cleared only after GetRequestEnd returns, so the slot stays
							 // reserved until native code has seen the result.
							 use = false;
						 }
						 @Override
						 public void onPostFailed(String response) {
							 // A failure can carry no data; the 4-byte placeholder keeps the array
							 // passed to native code non-null.
							 if (http_ret_data == null){
								 http_ret_data = new byte[4];
							 }
							 GetRequestEnd(mErrorType,response,mSendID,mStatusCoad, http_ret_data,http_ret_size);
							 use = false;
						 }
					 };
				}
			});

			use = false;
		}
		public boolean use;
		public HttpPostHandler handle;
	}
	
	
	
	
	
	/**
	 * Every slot is scanned with no early break, so the last free slot in the list wins, not the
	 * first. Returns null when all slots are in use, and callers then answer with NoFreeHandle.
	 */
	protected RequestHandleData SerchFreeHandle()
	{
		RequestHandleData handle=null;
		for (int i =0 ; i < m_HandleList.length; ++i)	{
			if (m_HandleList[i].use == false)	{
				handle = m_HandleList[i];
			}
		}
		return handle;
	}

	
	/**
	 * Answers a request that found every slot in use as failed, so the engine is not left waiting;
	 * the Authorization token set for it goes with it.
	 */
	protected void NoFreeHandle(int _SendID)
	{
		Authoriz = null;
		GetRequestEnd(Network_ErrorType.Failed.ordinal(), "", _SendID, 0, new byte[4], 0);
	}

	/**
	 * Reports a connection in every case; no network state is checked.
	 */
	public boolean isConnectNetwork()
	{
		return true;
	}


    /**
     * Blocks the caller and streams straight into output_path. A status of 400 or above makes
     * getInputStream throw, so such responses reach the error path. Progress is reported only
     * once, at the end.
     */
    public void FileDownload(String url_path,String output_path,int _SendID, String _Header)
    {
    	int total=0;

    	try {
			//ダウンロードを行うためのOutputStream
    		FileOutputStream fos = new FileOutputStream(output_path);
	        //URLの作成
	        URL url = new URL(url_path);
	        //サーバへの接続
			HttpURLConnection conn;
			if ((m_MySSLContext!=null) && (url_path.startsWith("https://")))	{
				HttpsURLConnection scon = (HttpsURLConnection) url.openConnection();
				// Unlike the request methods, this sets the factory on this single connection
				// only.
				scon.setSSLSocketFactory(m_MySSLContext.getSocketFactory());
			
				conn = scon;
			} else {
				conn = (HttpURLConnection)url.openConnection();
			}

			//リクエストヘッダ追加
			if ( (_Header!=null) && (_Header.length()>0) ) {
				String [] headers = _Header.split("&");
				if (headers!=null) {
					for (int i =0 ; i < headers.length; i++) {
						String [] pair = headers[i].split("#");
						if (pair.length>=2) {
							DebugLog.d("Header","RequestHeader:"+pair[0]);
							conn.setRequestProperty(pair[0],pair[1]);
						}
					}
				}
			}



			//キャッシュ使用を無効化
		    conn.setUseCaches(false);
		    // タイムアウト時間設定
		    conn.setReadTimeout( m_TimeOutMSec );
    	    conn.setConnectTimeout( m_TimeOutMSec );
    	    // HTTP接続開始
    	    conn.connect();
	    	//DataInputStreamを取得
    	    DataInputStream dis = new DataInputStream(conn.getInputStream());
	    	byte[] buf = new byte[1024*4];

	    	int num;
	    	
	    	while((num=dis.read(buf))!=-1){
	    		//接続先からバッファの大きさ分のデータ読み取る
	    	    //読み取ったデータをファイルに書き込む
	    	    fos.write(buf,0,num);
	    	    total = total+num;
	    	}
	    	//ストリームを閉じる
	    	dis.close();
	    	fos.close();
	    	 System.out.println("ダウンロード完了しました");
	    	
	    	// Progress 100 signals completion, with the byte count filling the remaining size
	    	// fields.
	    	FileReciveProgress(100,total,total,_SendID,total);
	    	
	    	   FileReciveComplete(_SendID,total);

		} catch(Exception e) {
			//エラー処理の記述
			 System.out.println(e+"例外が発生しました");
			 // Any failure, whatever its cause, is reported as progress 100 with zero sizes and
			 // then error 400.
			 FileReciveProgress(100,0,0,_SendID,0);
		     FileReciveError(_SendID,400);
		}
    
    }


    /**
     * The download runs in DownloadService, and every parameter travels as an Intent extra. This
     * also consumes the one-shot Authorization token.
     */
    public void FileDownload_Async(String url_path,String _OutputPath,int _SendID, String _Header)
    {
    	DebugLog.v("FileDownload","URLPath:"+url_path+":save_path:"+_OutputPath);
    	if (Authoriz != null) {
    		_Header = "Authorization#"+Authoriz+"&"+_Header;
    		Authoriz = null;
    	}
    	//ダウンロードはサービス側で行う
    	Intent intent = new Intent(getActivity(), DownloadService.class);
    	intent.putExtra("url", url_path);
    	// A null path leaves out the "OutputPath" extra entirely.
    	if (_OutputPath != null) {
    		intent.putExtra("OutputPath", _OutputPath);
    	}
    	intent.putExtra("sendID", _SendID);
    	intent.putExtra("timeOut", m_TimeOutMSec);
    	intent.putExtra("requestHeader", _Header);
    	getActivity().startService(intent);
    }

 
    /**
     * Sets a static flag shared with DownloadService.
     */
    public void OnDownloadError()
    {
    	DownloadService.m_CompErrorFlag = true;
    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles ACTION_VIEW for the URI.
     */
    public void OpenUrl(String _Url)
    {
    	Uri uri = Uri.parse(_Url);
    	Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(i);
    }
    

	RequestHandleData[] m_HandleList=null;





	/**
	 * Static, so a new directory applies to every instance.
	 */
	static String m_DownloadDir;
	DownloadProgressBroadcastReceiver m_ProgressReceiver;
	IntentFilter m_IntentFilter;


	int m_SendID;
	String m_Url;
	String m_Post;


	/**
	 * These methods are implemented in the native library that SetNetworkJavaObject hands this
	 * object to.
	 */
	private native void setTouch(int action, int x, int y);

	   private native void FileReciveProgress(int Progress,int persent,int size,int _SendID,int _StatusWate);
	   private native void FileReciveComplete(int _SendID,int _OutFileSize);
	   private native void FileReciveError(int _SendID,int ErrorType);
	   
	   private  native void SetNetworkJavaObject();
	   /**
	    * Carries results for GET, POST and every async request, as well as for pool exhaustion.
	    */
	   private  native void GetRequestEnd(int _InError, String _ErdStr, int _SendID,int _StatusCoad,byte[] _Data,int _Size);
	   private  native void PostRequestEnd(int _InError, String _ErdStr, int _SendID, int _StatusCoad,byte[] _Data,int _Size);
    /**
     * Static, and shared by all https requests; LoadSSL replaces it, or sets it to null when it
     * fails.
     */
    public static SSLContext m_MySSLContext = null;
    
    
	/**
	 * Encodes the string with the platform default charset, then renders the 32-byte digest as 64
	 * lowercase hex characters, so a digest byte of 0x0A becomes "0a".
	 */
	public String CreateHash_SHA256(String _str)
	{
		MessageDigest shaDigest;
		try {
			shaDigest = MessageDigest.getInstance("SHA-256");		
		}catch( NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		shaDigest.reset();
		byte[] arr = shaDigest.digest(_str.getBytes());
		StringBuffer buff = new StringBuffer(arr.length * 2);
		for ( int i =0 ; i< arr.length; i ++) {
			String b =Integer.toHexString(arr[i] & 0xFF);
			// toHexString drops the leading zero, so single digits are padded to keep two
			// characters per byte.
			if (b.length()==1){
				buff.append("0");
			}
			buff.append(b);
		}
		String s = buff.toString();
		DebugLog.v("Hash","CreateHash_SHA256:"+s);
		return s;
	}
	
	/**
	 * Hashes the raw bytes and returns 32 lowercase hex characters, built the same way as
	 * CreateHash_SHA256; it returns "" if MD5 is unavailable.
	 */
	public String CreateHash_Md5(byte[] _Param)
	{
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		}catch(Exception e) {
			e.printStackTrace();
			return "";
		}

		md5.reset();
		byte[] arr=md5.digest(_Param);
		StringBuffer buff = new StringBuffer(arr.length * 2);
		for ( int i =0 ; i< arr.length; i ++) {
			String b =Integer.toHexString(arr[i] & 0xFF);
			if (b.length()==1){
				buff.append("0");
			}
			buff.append(b);
		}

		String ret = buff.toString();
		DebugLog.v("Hash","CreateHash_Md5:["+ret+"]");

		return ret;
	}

	/**
	 * Encode and Decode both forward to this single cipher, and SetEncodeKey changes the key it
	 * uses.
	 */
	CustomCipher m_Cipher = new CustomCipher();

	public void SetEncodeKey(String _str) {
		m_Cipher.SetKey(_str);
    }

    public String Encode(String _str)
	{
		return m_Cipher.encode(_str);
	}
	
	public String Decode(String _str)
	{
		return m_Cipher.decode(_str);
	}
	
	
	/**
	 * Invalid Base64 and any input that decodes to one byte or less both return null, so callers
	 * never receive an empty or single-byte array.
	 */
	public byte[] Base64Decode(String _str)
	{
		byte[] ret = null;
		try {
			ret= Base64.decode(_str.getBytes() ,Base64.DEFAULT);
			
			if ((ret==null) || (ret.length<=1)){
				DebugLog.e("Base64","DecodeError:"+_str);
			} else {
				String disp = new String(ret,"UTF-8");
				DebugLog.v("Base64","Decode:"+disp);
			}
		} catch ( UnsupportedEncodingException | IllegalArgumentException e)	{
			DebugLog.v("Base64","exception");
		}
		
		if ((ret==null) || (ret.length<=1)){
			ret = null;
		}
		
		return ret;
	}
	

	/**
	 * Builds a key store holding only the one asset certificate and a TLS context that trusts only
	 * it, then puts that context in the static slot. Any failure sets the slot to null, and https
	 * URLs then take the plain openConnection path.
	 */
	protected void LoadSSL(String _Path) 
	{
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = new BufferedInputStream(getActivity().getAssets().open(_Path));
			Certificate ca;
			try {
			    ca = cf.generateCertificate(caInput);
			    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
			} finally {
			    // The finally block closes the asset stream even when certificate parsing throws.
			    caInput.close();
			}
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			m_MySSLContext=SSLContext.getInstance("TLS");
			m_MySSLContext.init(null, tmf.getTrustManagers(), null);
		} catch (Exception e) {
			e.printStackTrace();
			m_MySSLContext=null;
		}

   }
}
