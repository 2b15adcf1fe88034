/*
 * Downloads one URL per intent on the IntentService worker thread, writing the body to a file and
 * broadcasting DOWNLOAD_PROGRESS_ACTION after each chunk. The intent supplies the URL, a sendID
 * that tags every broadcast and error, an optional output path, a connect timeout and optional
 * headers. HTTPS connections use HTTPConnectFragment's SSL context when one is set. Errors go to
 * native code as a Network_ErrorType ordinal: IOException as TimeOut, anything else as Failed.
 * m_CompErrorFlag is reset for each intent and aborts the copy loop when true.
 */
package jp.daldabex.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.daldabex.DebugLog;

public class DownloadService extends IntentService  {

    static final String TAG = "Download1";

    static SSLContext m_MySSLContext = null;
    /**
     * Static, so it is shared by every instance and read on the worker thread in each loop pass;
     * when true it makes ErrorFlagChacke throw.
     */
    static boolean m_CompErrorFlag = false;

    public DownloadService() {
        super("DownloadService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            DebugLog.d(TAG, "bundle == null");
        } else {

            String urlString = bundle.getString("url");
            int sendID = bundle.getInt("sendID");

            m_CompErrorFlag = false;

            try {

                String output_path = bundle.getString("OutputPath");
                int timeout = bundle.getInt("timeOut");
                String requestHeader = bundle.getString("requestHeader");


                DebugLog.d(TAG, urlString);

                //---------------------------------------------------------------

                URL url = new URL(urlString);

                //ファイルのPATH + URL
                String fileName = HTTPConnectFragment.m_DownloadDir + "/" + getFilenameFromURL(urlString);

                // The default target is the download directory plus the last URL path segment. A
                // non-null OutputPath replaces the whole path, not just the directory.
                if (output_path != null ) {
                    fileName = output_path;
                }

                DebugLog.d(TAG, fileName);
                //--------------------------
                //URLに接続
                //--------------------------
                HttpURLConnection conn = null;
                if( urlString.startsWith("https://") ){
                    HttpsURLConnection scon = (HttpsURLConnection) url.openConnection();

                    if( HTTPConnectFragment.m_MySSLContext != null ) {
                        scon.setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
                    }

                    conn = scon;

                }else{
                    conn =(HttpURLConnection) url.openConnection();
                }
                //------------------------------------
                //RequestHeaderの設定（"名前#値"を"&"で連結）
                //------------------------------------
                if( requestHeader != null && requestHeader.length() > 0 ){
                    String[] headers = requestHeader.split("&");
                    if( headers != null ){
                        for(int i=0;i<headers.length;i++ ){
                            String[] pair = headers[i].split("#");
                            if( pair.length >= 2 ){
                                DebugLog.d("Header", "RequestHeader:"+pair[0]+":"+pair[1]);
                                conn.setRequestProperty(pair[0], pair[1]);
                            }
                        }
                    }
                }

                conn.setUseCaches(false);
                // The read timeout is fixed at 300000 ms per read. The connect timeout comes from
                // timeOut; a missing key gives 0, which HttpURLConnection treats as no limit.
                conn.setReadTimeout(300000);

                conn.setConnectTimeout(timeout);
                conn.connect();

                //ダウンロードするファイルサイズを取得(不明な場合は-1)
                int contentLength = conn.getContentLength();
                //ダウンロードファイルを読み込むStreamを生成
                DataInputStream dis = new DataInputStream(conn.getInputStream());
                //指定したファイル名でダウンロードファイルを開く
                FileOutputStream fos = new FileOutputStream(fileName);
                byte[] buf = new byte[4096];
                //ダウンロード済みのファイルサイズ
                int totalByte = 0;
                //--------------------------
                //ファイルをダウンロードする
                //--------------------------
                while (true) {
                    // read returns -1 only at end of stream. A chunk can be shorter than 4096
                    // bytes, so only readByte bytes are written and counted.
                    int readByte = dis.read(buf);
                    if (readByte == -1) {
                        break;
                    }
                    //zero タイムアウト発生時.
                    if (m_CompErrorFlag == true) {
                        // When the flag is set, the streams are closed first. ErrorFlagChacke then
                        // throws a plain Exception, which lands in the Failed branch rather than
                        // TimeOut.
                        dis.close();
                        fos.close();
                    }
                    // タイムアウトエラーフラグチェック
                    ErrorFlagChacke();
                    //ダウンロードしたファイルを書き込む
                    fos.write(buf, 0, readByte);

                    //総ダウンロードファイルサイズを計算
                    totalByte += readByte;
                    //プログレスバーに表示するための情報をブロードキャスト
                    sendProgressBroadcast(contentLength, totalByte, fileName ,sendID ,readByte );
                }
                // Forces the written bytes to the storage device before the streams close.
                fos.getFD().sync();
                dis.close();
                fos.close();
                //ファイルサイズが-1の場合は、ダウンロード完了時に100%
                if (contentLength < 0) {
                    // With an unknown length, every loop broadcast carried percent -1. Passing
                    // totalByte as the length makes this last one 100 (e.g. 5000 * 100 / 5000),
                    // which the receiver treats as complete.
                    sendProgressBroadcast(totalByte, totalByte, fileName,sendID,0);
                }

                //ダウンロード完了ログ
                DebugLog.d(TAG, "FileDownLoadEnd:"+fileName);

                //--------------------------------------------------------

            } catch (IOException ex) {
                DebugLog.d(TAG, "IOException");

                //エラー通知
                FileReciveError(sendID, HTTPConnectFragment.Network_ErrorType.TimeOut.ordinal());
                ex.printStackTrace();
                return;
            } catch (Exception ex) {
                FileReciveError(sendID, HTTPConnectFragment.Network_ErrorType.Failed.ordinal());

                ex.printStackTrace();
                return;
            }
        }
    }

    //------------------------------------------------
    //エラーチェック例外をスローする
    //------------------------------------------------
    protected void ErrorFlagChacke() throws Exception {
        if (m_CompErrorFlag) {
            throw new Exception("Zero Download Time Out");
        }
        return;
    }
    protected void sendProgressBroadcast(int contentLength, int totalByte, String filename,int sendID ,int _NowRead) {
        // Percent is -1 when the length is unknown. The multiply is done in long because
        // 30,000,000 * 100 = 3,000,000,000 would exceed int's 2,147,483,647.
        Intent broadcastIntent = new Intent();
        //ダウンロード割合（％）を計算
        int completePercent = (int) (contentLength < 0 ? -1 : (totalByte * 100L / contentLength));

        //Extraに、パーセントと総ダウンロード済みのデータ量を入れる
        broadcastIntent.putExtra("completePercent", completePercent);
        broadcastIntent.putExtra("totalByte", totalByte);
        broadcastIntent.putExtra("fileSize", contentLength);
        broadcastIntent.putExtra("filename", filename);
        broadcastIntent.putExtra("sendID",sendID);
        broadcastIntent.putExtra("read",_NowRead);

        //ブロードキャストさせるアクションを設定
        broadcastIntent.setAction("DOWNLOAD_PROGRESS_ACTION");
        // The extra keys match what DownloadProgressBroadcastReceiver reads; filename is sent but
        // not read there.
        this.getBaseContext().sendBroadcast(broadcastIntent);
    }

    //
    // URLからFile名を取得
    //
    protected String getFilenameFromURL( String url ){
        String[] p = url.split("\\?");
        String[] q = null;
        if(p != null)
            q = p[0].split("/");
        else
            q = url.split("/");
        return q[q.length - 1];
    }





    //エラーをNativeに送る
    private native void FileReciveError(int sendID,int _type);
}
