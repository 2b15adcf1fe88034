/*
 * Bridges a native layer to Android sharing and file features. The constructor registers the
 * object through a native call. The public methods either launch Twitter, Facebook, LINE, a mail
 * app or a URI through the activity in ActivityGroupActivity.m_Instance, or save a bitmap as JPEG
 * or PNG in the app's external files directory. Most sharing methods first ask isAppInstalled
 * whether the target package exists and otherwise open a web or store page. The tweet methods
 * reset the static tweet state and launch with TWEET_RESULT_CODE, and getTweetState reads that
 * state back.
 */
package jp.daldabex;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * onCreateView returns null, so the fragment has no view of its own and is used for the Activity
 * that getActivity() gives.
 */
public class PostFragment extends Fragment{

	// Intent呼び出しが終わった後の状態
	public final static int TWEET_STETE_WAIT=0;		// 未選択
	public final static int TWEET_STETE_OK=1;			// "tweetする"を選択
	public final static int TWEET_STETE_CANCEL=2;		// "(tweetせずに)戻る"を選択
	
	// Intent選択後のリザルトコード
	public final static int TWEET_RESULT_CODE = 3331;

	// ツイート選択結果ステート
	public static int m_nTweetState=TWEET_STETE_WAIT;
	
	// ツイッターのランチモード
	public static int m_nTweetLunchMode=0;

	public PostFragment() {
		// The native method is bound on this first call, so the native library must be loaded
		// before the fragment is built or an UnsatisfiedLinkError is thrown.
		SetPostJavaObject();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return null;
	}

	// ツイート活性化
	public void callTwitter(String message) {
		// Reset before each launch, so getTweetState reports WAIT until something records a result
		// for this request.
		m_nTweetState=TWEET_STETE_WAIT;		// ステート初期化
		m_nTweetLunchMode=0;
		// ツイッターアプリがインストールされているか?
		if (isAppInstalled("com.twitter.android")) {
			// The message is URL-encoded by get64Str, so "a b&c" becomes "a+b%26c" and stays a
			// single query value.
			String url = "twitter://post?message=" + get64Str(message);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// The request code lets the activity's result handler recognise the return from this
			// launch.
			ActivityGroupActivity.m_Instance.startActivityForResult(intent, TWEET_RESULT_CODE);	// 結果返しの形
			}else{
			Uri uri = Uri.parse("http://twitter.com/intent/tweet?text=" + get64Str(message));
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
			ActivityGroupActivity.m_Instance.startActivityForResult(i, TWEET_RESULT_CODE);	// Webの場合は結果取得できない
		}
	}

	// 画像つきのツイート活性化
	public void callTwitter2(String message,String image) {
		m_nTweetState=TWEET_STETE_WAIT;		// ステート初期化
		m_nTweetLunchMode=0;
		// The image name is relative to the external files directory, the same place
		// SaveScreenShot and CaptureScreenShot write to.
		String path=getActivity().getExternalFilesDir(null).getPath() + "/" + image;

		// ツイッターアプリがインストールされているか?
		if (isAppInstalled("com.twitter.android")) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			// The image goes as a content URI of the app's file provider, which the receiving app
			// is allowed to read.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
					getActivity().getPackageName() + ".fileprovider", new File(path)));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			ActivityInfo info;
			// ツイッターのアクティビティを明示的に指定して起動する(見つからなければ何もしない)
			List<ResolveInfo> resList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
			// Only the first resolved activity from the Twitter package is launched; if none
			// accepts the share, the loop ends and nothing starts.
			for (ResolveInfo resolveInfo : resList) {
				if ("com.twitter.android".equals(resolveInfo.activityInfo.packageName)) {
					info = resolveInfo.activityInfo;
					ComponentName componentName = new ComponentName(
							info.applicationInfo.packageName, info.name);
					// The chosen activity's launch mode is kept in the static field for other code
					// to read.
					m_nTweetLunchMode = info.launchMode;
					shareIntent.setComponent(componentName);
					ActivityGroupActivity.m_Instance.startActivityForResult(shareIntent, TWEET_RESULT_CODE);
					return;
				}
			}

		}else{
			// When the app is missing, its store page is opened instead of a web tweet form.
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android&hl=ja");
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
			ActivityGroupActivity.m_Instance.startActivityForResult(i, TWEET_RESULT_CODE);	// Webの場合は結果取得できない
		}
	}

	// ツイートのステートを返す
	public int getTweetState() {
		return m_nTweetState;
	}

	// フェイスブック活性化
	public void callFacebook(String message) {
		// フェイスブックアプリがインストールされているか?
		if (isAppInstalled("com.facebook.katana")) {
			String url = "facebook://facebook.com/inbox"; //インテントの起動したい場所を指定する
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}else{
			Uri uri = Uri.parse("https://ja-jp.facebook.com/");
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
			ActivityGroupActivity.m_Instance.startActivity(i);
		}
	}

	// ライン活性化
	public void callLine(String message) {
		if (isAppInstalled("jp.naver.line.android")) {
			DebugLog.v("Line install Chack OK");

			// ラインがインストールされていれば起動する
			String url = "line://msg/text/" + get64Str(message);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}else{
			// The web fallback carries the same encoded text as a query string.
			String url="http://line.me/R/msg/text/?"+ get64Str(message);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}
	}
	
	// 画像付きライン活性化
	public void callLine2(String message,String image) {
		String path=getActivity().getExternalFilesDir(null).getPath() + "/" + image;

		if (isAppInstalled("jp.naver.line.android")) {
			DebugLog.v("Line install Chack OK");
			
			
			// ラインがインストールされていれば起動する
			String url = "line://msg/image" + path;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}else{
			// On this branch only the encoded message is sent; the image path is not part of the
			// URL.
			String url="http://line.me/R/msg/text/?"+ get64Str(message);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}
	}
	
	// APKインストールされているか?
	boolean isAppInstalled(String packageName) {
		PackageManager pm = ActivityGroupActivity.m_Instance.getPackageManager();
		boolean app_installed = false;
		try {
			// Both lookups must succeed for true; a NameNotFoundException from either gives false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// 任意のAdressへメールを送信する
	public void callMailer(String _Adress,String _Title,String _Body) {
		DebugLog.d("Bridge", _Adress);
		DebugLog.d("Bridge", _Title);
		DebugLog.d("Bridge", _Body);

		Uri uri = Uri.parse("mailto:");
		// ACTION_SENDTO with a bare mailto: URI restricts handlers to mail apps, and EXTRA_EMAIL
		// takes a String array even for one address.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ _Adress });
		intent.putExtra(Intent.EXTRA_SUBJECT, _Title);
		intent.putExtra(Intent.EXTRA_TEXT, _Body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ActivityGroupActivity.m_Instance.startActivity(intent);
	}
	
	// Lobiのゲームコミュニティを開く
	public void openLobiCommunity(String _LobiGameID) {
		// The argument is parsed as a complete URI, not as an ID appended to a base URL.
		Uri uri = Uri.parse(_LobiGameID);
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * URL-encodes with UTF-8 and returns null when the input is null or encoding throws.
	 */
	public static String get64Str(String _str) {
		String encodedText = null;
		if (_str != null) {
			try {
				encodedText = URLEncoder.encode(_str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodedText;
	}
	private native void SetPostJavaObject();

	/**
	 * 画像データをアプリの外部ファイルディレクトリに保存します。
	 * 
	 * @param filename
	 *            スクリーンショットの保存ファイル名
	 * @param image
	 *            画像データ
	 * @param _type
	 *            0ならJPEG、それ以外はPNG
	 * @return 保存できたら1、できなければ0
	 */
	public int SaveScreenShot(String filename,byte[] image,int _type) {
		// Android6以降のパーミッション許可処理
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// On API 23 and above this only checks the grant and never asks for it, so without it
			// the method returns 0 and writes nothing.
			int permissionCheck = getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) return 0;
		}
		
		String path=getActivity().getExternalFilesDir(null).getPath() + "/" + filename;
		
		DebugLog.v("SaveScreenShot","write:"+path);

		// 1. キャプチャ
		Bitmap cache = BitmapFactory.decodeByteArray(image, 0, image.length);
		// decodeByteArray gives null for bytes it cannot decode, which ends the call with 0.
		if (cache == null) return 0;
		int w=cache.getWidth();
		int h=cache.getHeight();
		// Images wider than 1024 are scaled to width 1024 keeping their aspect: 2048x1536 gives
		// per 0.5 and so 1024x768, the compound assignments truncating to int; narrower images
		// keep their size.
		if (w>1024) {
			float per=(float)1024/w;
			w*=per;
			h*=per;
		}
		DebugLog.v("Capture","size:"+w+","+h);
		// false turns off bilinear filtering while scaling.
		Bitmap screenShot = Bitmap.createScaledBitmap(cache, w, h, false);

		// 2. 保存
		FileOutputStream outStream = null;
		try {
			// false opens the file for overwrite, replacing any file of that name.
			outStream = new FileOutputStream(path, false);
			if (_type==0) {
				screenShot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			}else{
				screenShot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			}
			outStream.flush();
			// The finally block still runs after this return, syncing and closing the file before
			// 1 reaches the caller.
			return 1;
		} catch (Exception e) {
			DebugLog.v("Capture","failed");
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					// sync pushes the written bytes to storage before close.
					outStream.getFD().sync();
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	/**
	 * 画面をキャプチャしてアプリの外部ファイルディレクトリに保存します。
	 * 
	 * @param filename
	 *            スクリーンショットの保存ファイル名
	 * @param _type
	 *            0ならJPEG、それ以外はPNG
	 * @return 保存できたら1、できなければ0
	 */
	public int CaptureScreenShot(String filename,int _type) {
		// Android6以降のパーミッション許可処理
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			int permissionCheck = getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) return 0;
		}

		String path=getActivity().getExternalFilesDir(null).getPath() + "/" + filename;
		
		DebugLog.v("SaveScreenShot","write:"+path);

		// 1. キャプチャ
		Bitmap cache = GLRenderer.capture();
		// Same flow as SaveScreenShot, but the bitmap comes from GLRenderer.capture() rather than
		// decoded bytes.
		if (cache == null) return 0;
		int w=cache.getWidth();
		int h=cache.getHeight();
		if (w>1024) {
			float per=(float)1024/w;
			w*=per;
			h*=per;
		}
		DebugLog.v("Capture","size:"+w+","+h);
		Bitmap screenShot = Bitmap.createScaledBitmap(cache, w, h, false);

		// 2. 保存
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(path, false);
			if (_type==0) {
				screenShot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			}else{
				screenShot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			}
			outStream.flush();
			return 1;
		} catch (Exception e) {
			DebugLog.v("Capture","failed");
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.getFD().sync();
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}
}
