/*
 * Wraps an Android VideoView so that a movie from a local path, an asset or a URL can be shown
 * over the activity and driven through the SoundObjectBase calls. Loading records the source and
 * builds the view on the UI thread. The view's prepared callback reads the video size, lays the
 * view out through AutoResize, and starts playback if Play was already requested. play_flag and
 * prepear_flag are shared between the caller and these UI callbacks, so a Play made before
 * preparation only sets the flag. Completion or a touch ends playback through PlayFinish, which
 * either loops or stops and drops the view.
 */
package jp.daldabex.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.FileInputStream;
import java.io.IOException;

import jp.daldabex.DebugLog;
import jp.daldabex.MainFragment;
import jp.daldabex.ViewData;

public class VideoViewManager extends SoundObjectBase 
{
	private boolean movie;						//動画か
	private String file_path;					//ファイル・パス
	private Uri file_uri;						//uri情報
	
    private boolean view_auto_resize = true;	// 表示サイズを自動的に認識して、自動的に再配置を行う
    private int pos_x;							// view_auto_resize = false の場合に、X座標
    private int pos_y;							// view_auto_resize = false の場合に、Y座標
    private int width;							// view_auto_resize = false の場合に、Width幅
    private int height;							// view_auto_resize = false の場合に、Height高さ
    /**
     * Starts as FitAuto; SetVideoLayout switches it to Manual.
     */
    private Movie_Resize_Type type = Movie_Resize_Type.FitAuto;		    // Widthが大きければX中央合わせ, Heightが大きければWidth中央合わせ	
    private Activity parent_context;                    //親コンテキスト
    private MyVideoView videoView = null;				//　ビューイメージ
    /**
     * Means playback was requested, not that the view is running: Play and Resume set it, Pause
     * and Stop clear it, and isPlay returns it.
     */
    private boolean play_flag = false;                         //再生フラグ
    /**
     * Only onPrepared sets this to true; each load resets it to false.
     */
    private boolean prepear_flag = false;                      //プリペアー終了フラグ
	
    public VideoViewManager(Activity context){
    	videoView = null;
    	empty = true;
    	parent_context = context;
    	play_flag = false;
    	prepear_flag = false;
    }

	/**
	 * 終了処理
	 */
    @Override
	public void Term(){
    	if(videoView != null){
    		// The view is stopped, taken out of the content and released on the UI thread, so it
    		// becomes null later than empty becomes true.
    		parent_context.runOnUiThread(new Runnable() {
        		public void run() {
        			parent_context.unregisterForContextMenu(videoView);
        			videoView.stopPlayback();
        			if(videoView.getParent() != null){
        				((ViewGroup)videoView.getParent()).removeView(videoView);
        			}
        			videoView = null;
        		}
        	});
    	}
    	empty = true;
    }
    /**
     * ビューイメージ初期化処理
     */
    protected void InitVideoView(){
    	// Until this Runnable runs, videoView stays null, so calls made right after a load see no
    	// view: getters return 0 and Play only sets play_flag.
    	parent_context.runOnUiThread(new Runnable(){
    		public void run(){
    			videoView = new MyVideoView(parent_context);
    			videoView.setVisibility(View.INVISIBLE);
    			videoView.myData.mView = videoView;
    			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    				@Override
    				public void onPrepared(MediaPlayer mp) {
    					// The size is stored before AutoResize, because every fitting mode divides
    					// by or copies these values.
    					videoView.video_width = mp.getVideoWidth();
    					videoView.video_height = mp.getVideoHeight();
    					AutoResize();
    					prepear_flag = true;
    					// Here the start deferred by a Play made before preparation is carried
    					// out.
    					if(play_flag == true){
    						videoView.start();
    					}
    				}
    			});
    			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					PlayFinish();	
    				}
    			});
    			// Any touch ends playback just as completion does, or restarts it when looping;
    			// returning false leaves the event unconsumed.
    			videoView.setOnTouchListener(new View.OnTouchListener() {
    				public boolean onTouch(View v, MotionEvent event) {
    					PlayFinish();
    					return false;
    				}
    			});
    			videoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    			videoView.setZOrderOnTop(true);
    			videoView.setZOrderMediaOverlay(true);
    			// A null file_path marks a URL load, since LoadFile_URL clears it.
    			if(file_path == null){
    				videoView.setVideoURI(file_uri);
    			}
    			else{
    				videoView.setVideoPath(file_path);
    			}
    			// The view is added full size; AutoResize then places it through myData.SetLayout.
    			parent_context.addContentView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		}
    	});
    }
    
    
    /**
     * 再生終了時に呼びだされる
     */
    protected void PlayFinish(){
		DebugLog.v("Movie", "onCompletion");
		// A looping video starts again from the beginning; otherwise the player stops and drops
		// its view.
		if(loop_play == false){
			// Stop clears play_flag before Term removes the view and sets empty, so SoundManager
			// skips Play until the file is loaded again.
			Stop();
			Term();
		}
		else{
			videoView.seekTo(0);
			videoView.start();
		}
    }
    
    protected void AutoResize(){
	 	// With auto resize off, or before the view exists, the layout is left untouched for every
	 	// type.
	 	if((videoView != null) && (view_auto_resize == true)){
	 		 WindowManager wm = (WindowManager)parent_context.getSystemService(Context.WINDOW_SERVICE);
		     Display disp = wm.getDefaultDisplay();		     
		     Point size = new Point();
	         disp.getSize( size );
	         float per;
	         float per2;
	         int n;
	         int m;
	        switch(type){
	       		case None:
		       		 //位置合わせはする必要なし、サイズ最適化もなし
		       		 break;
	       		// Uses pos_x and pos_y from the last SetVideoLayout, or 0 if it was never called,
	       		// with the movie's own size.
	       		case VideoSize:
	       			//サイズ最適化必須だが、位置あわせはなし
	       			videoView.myData.SetLayout(pos_x, pos_y, videoView.video_width, videoView.video_height);
		       		 break;
	       		 case FullScreen:
	       			 videoView.myData.SetLayout(0, 0, size.x, size.y);
	       			 break;
	       		 // Example: on a 1080x1920 screen with a 1280x720 video, per is 0.84375 and n is
	       		 // 607. m is (1920-607)*0.5, giving 656, so the layout becomes (0, 656, 1080,
	       		 // 607).
	       		 case FitWidth:
	       			//画面いっぱいになるように幅をあわせて表示
	       			 per = (float)size.x / (float)videoView.video_width;
	       			 n = (int)((float)videoView.video_height * per);
	       			 m = (int)((float)(size.y-n) * 0.5f);
	       			 videoView.myData.SetLayout(0, m, size.x, n);
	       			 break;
	       		case FitHeight:
	       			//画面いっぱいになるように高さをあわせて表示
	       			 per = (float)size.y / (float)videoView.video_height;
	       			 n = (int)((float)videoView.video_width * per);
	       			 m = (int)((float)(size.x-n) * 0.5f);
	       			 videoView.myData.SetLayout(m, 0, n, size.y);
	       			 break;
	       		// Picks the smaller scale so the whole video fits. Example: on a 1920x1080 screen
	       		// with a 640x480 video, per is 3.0 and per2 is 2.25. The else branch gives n =
	       		// 1440 and m = 240, so the layout becomes (240, 0, 1440, 1080).
	       		case FitAuto:
	       			//画面いっぱいになるに倍率をあわせて表示
	       			 per = (float)size.x / (float)videoView.video_width;
	       			 per2 = (float)size.y / (float)videoView.video_height;
	       			 if(per < per2){
	       				 per = (float)size.x / (float)videoView.video_width;
	       				 n = (int)((float)videoView.video_height * per);
	       				 m = (int)((float)(size.y-n) * 0.5f);
	       				 videoView.myData.SetLayout(0, m, size.x, n);
	       			 }
	       			 else{
	       				 n = (int)((float)videoView.video_width * per2);
	       				 m = (int)((float)(size.x-n) * 0.5f);
	       				 videoView.myData.SetLayout(m, 0, n, size.y);
	       			 }
	       			 break;
	       		case Manual:
	       			//位置指定で表示
	       			videoView.myData.SetLayout(pos_x, pos_y, width, height);
	       			break;
	        }
	 	}
     }
	
    /**
     * 音楽ファイルの読み込み
     * @param _Path ファイル名
     * @param _bVideo true VideoViewManger true MediaPlayer
     */
    @Override
    public boolean LoadFile(String _Path, boolean _bVideo) {
    	//ファイルローカルから読み込み
    	boolean result = false;
    	// Only video loads are handled; with _bVideo false nothing changes and false is returned.
    	if(_bVideo==true){
    		DebugLog.v("VideoView", "Path:"+_Path+":"+"video:"+_bVideo);
    		prepear_flag = false;
    		//目的のファイルを正式に読み込む
    		file_path = _Path;
    		// ファイル、読み込み
    		boolean read_miss = false;
    		// The stream is opened and closed only to test whether the path can be read.
    		try{
    			FileInputStream in = new FileInputStream(_Path);
    			in.close();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			read_miss = true;
    		}
    		if(read_miss == true){
    			// 失敗したのでasset dataとして再度読み込み設定
    			String str_tmp = _Path;
    			// ファイルの先頭に、LocalDocuments_Pathが含まれているか？
    			int pos = str_tmp.indexOf(MainFragment.LocalDocuments_Path);
    			// When the path begins with LocalDocuments_Path, that prefix is replaced by "Data"
    			// and the rest is kept. The prefix followed by /m.mp4 is therefore checked as the
    			// asset Data/m.mp4.
    			if(pos == 0){
    				pos = MainFragment.LocalDocuments_Path.length();
    				str_tmp = str_tmp.substring(pos);					// "/"は移動しない  
    				str_tmp = "Data"+str_tmp;
    			}
				try {
					DebugLog.v("MeditPlayer", "PathChange:"+str_tmp);
					AssetFileDescriptor afd = parent_context.getAssets().openFd(str_tmp);
	    			afd.close();
	    			// file_path is set to _Path again, the same value it already holds, so the
	    			// view gets the original path whichever check succeeds.
	    			file_path = _Path;
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}	
    		movie = _bVideo;
    		if(movie == true){
    			InitVideoView();
    		}
    		// The checks above only print stack traces, so the player is marked loaded and true is
    		// returned in every video case.
    		empty = false;
    		result = true;
    	}
    	return result;
    }
    
    /**
     * 音楽ファイルの読み込み
     * @param _Url ファイル名
     * @param _bVideo true VideoViewManger true MediaPlayer
     */
    @Override
    public boolean LoadFile_URL(String _Url, boolean _bVideo) {
    	boolean result = false;
    	if(_bVideo){
    		file_path = null;
    		// The parsed URI is used by InitVideoView because file_path was just cleared.
    		file_uri = Uri.parse(_Url);
    		prepear_flag = false;
    		movie = _bVideo;
    		if(movie == true){
    			InitVideoView();
    		}
    		empty = false;
    		result = true;
    	}
    	return result;
    }

    /**
     * 再生
     * @param _bLoop ループ再生するかどうか設定できる true:ループ再生 false:一度再生したら停止される
     */
    @Override
    public void Play(boolean _bLoop) {
    	//再生処理
    	//すでに再生中であれば何もしない
       	if(play_flag == false){
       		loop_play = _bLoop;									//ループ設定をフラグへ設定
       		play_flag = true;
       		// If the view is prepared, it is laid out again and restarted from the beginning.
       		// Otherwise onPrepared starts it later, since play_flag is now set.
       		if((prepear_flag == true) && (videoView != null)){
       			AutoResize();
       			videoView.seekTo(0);
   				videoView.start();
       		}
       	} 
    }
    
    /**
	 * 一時停止
	 */
    @Override
	public void Pause(){
		// A Pause before the view exists leaves play_flag set, so onPrepared still starts
		// playback.
		if((play_flag == true) && (videoView != null)){
			videoView.pause();
			play_flag = false;
		}
   	}
	
	/**
	 * 再開
	 */
	@Override
	public void Resume(){
		// Does nothing while play_flag is set or before the view exists.
		if((play_flag == false) && (videoView != null)){
			videoView.start();
			play_flag = true;
		}
   	}
	/**
	 * 停止
	 */
	@Override
	public void Stop(){
		// stopPlayback is called only when playback was requested, so a view that never played is
		// not touched; a view not made yet just does not start.
		if(play_flag == true){
   			if(videoView != null){
   				videoView.stopPlayback();
   			}
   			play_flag = false;
   		}
   	}
	
	/**
	 * シーク
	 * @param _Sec 位置を秒で指定
	 */
	@Override
	public void Seek(float _Sec){
   		// Seconds become truncated milliseconds, so 1.5 seeks to 1500.
   		videoView.seekTo((int)(_Sec*1000.0f));
   	}
    
    /**
     * ボリュームの設定に対応
     * @param _Volume ボリューム
     */
    @Override
    public void SetVolume(float _Volume){
		//videoViewでは現状対応していない
   	}

    /**
     * 動画・画像サイズを指定
     * @param _x 左上の位置
     * @param _y 左上の位置
     * @param _width 幅
     * @param _height 高さ
     */
    @Override
    public void SetVideoLayout(int _x, int _y, int _width, int _height){
    	 pos_x = _x;
    	 pos_y = _y;
    	 width = _width;
    	 height = _height;
    	 // Switching to Manual makes a later AutoResize keep these values while auto resize is on.
    	 type = Movie_Resize_Type.Manual;
    	 if(videoView != null){
    		 // layout takes right and bottom edges, so the size is added to the origin: (10, 20,
    		 // 300, 200) gives (10, 20, 310, 220).
    		 videoView.layout(_x, _y, _x+_width, _y+_height);
    	 }
       }
    /**
     * 動画サイズをオート設定（デフォルトON） オート設定をオフにする場合はtypeで 	Manual;を設定すること
     * @param _bEnable 有効falseでdisable
     */
    @Override
    public void SetEnableAutoResize(boolean _bEnable){
    	 // false makes AutoResize skip every type, including Manual.
    	 view_auto_resize = _bEnable;
    }
    /**
     * オートリサイズの仕方を指定
     * @param _type 指定
     * @see jp.daldabex.sound.SoundObjectBase.Movie_Resize_Type
     */
    @Override
    public void SetAutoResizeType(Movie_Resize_Type _type){
    	 type = _type;
    }
    
    /**
     * 動画の長さ取得
     * @return 長さms
     */
	@Override
	public int GetLength(){
		// Milliseconds as reported by the view, or 0 before the view is built.
		return (videoView == null)?0:(videoView.getDuration());
	}
	
	/**
     * 動画の再生位置取得
     * @return 再生ミリ秒
     */
	@Override
    public int GetPosition(){
		return (videoView == null)?0:(videoView.getCurrentPosition());
    }
    /**
     * 動画の横幅
     * @return width
     */
	@Override
	public int GetVideoWidth(){
		return (videoView == null)?0:(videoView.video_width);
	}
    /**
     * 動画の高さ
     * @return height
     */
	@Override
	public int GetVideoHeight(){
		return (videoView == null)?0:(videoView.video_height);
	}
    /**
     * 再生中かどうかを調べる
     * @return 再生中はtrue
     */
    @Override
    public boolean isPlay(){
    	// This reports the requested state kept in play_flag, not the view's own isPlaying.
    	return play_flag;
    }
    
    /**
     * 動画サイズとレイアウト情報を保持するVideoView
     */
	protected class MyVideoView extends VideoView{
		
		/**
		 * InitVideoView sets its view to this one. SetLayout is called through it.
		 */
		public ViewData myData = new ViewData();
		/**
		 * Both stay 0 until onPrepared fills them in.
		 */
		public int video_width;
		public int video_height;
		
		public MyVideoView(Context context) {
			super(context);
		}
		@Override  
	    protected void onSizeChanged(int w, int h, int oldw, int oldh){
			super.onSizeChanged(w, h, oldw, oldh);
		}    
	}
}
