/*
 * Receives download progress broadcasts, unpacks their extras and passes every update to native
 * code. It makes a separate native completion call once the download reaches its end.
 */
package jp.daldabex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadProgressBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The intent must carry extras, and a missing key reads as 0. Example: fileSize 1000 and
        // totalByte 1000 give percent 100, so completion fires for that broadcast.
        int completePercent = bundle.getInt("completePercent");
        int totalByte = bundle.getInt("totalByte");
        int sendID = bundle.getInt("sendID");
        int fileSize = bundle.getInt("fileSize");
        int readSize = bundle.getInt("read");
        FileReciveProgress(completePercent,totalByte,fileSize, sendID,readSize);

        // A size of -1 is unknown: then only the last broadcast, at 100, completes.
        if( completePercent == 100 || (fileSize >= 0 && totalByte >= fileSize) )
        {
            FileReciveComplete(sendID, fileSize);
        }
    }

    private native void FileReciveProgress(int parcent, int tottalsize, int filesize, int sendID, int _NowRead);

    private native void FileReciveComplete(int sendID, int _size);



}
