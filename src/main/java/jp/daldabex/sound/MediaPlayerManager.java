/*
 * Wraps one Android MediaPlayer that plays audio or video from a file path, from the app's assets
 * as a fallback, or from a URL; for video it shows the picture in a SurfaceView added over the
 * activity's content. A load first tears down the old player through Term, then builds the player
 * and view on the UI thread. play_flag records that playback is wanted, prepear_flag that the
 * player is prepared, and view_init_flag that the video surface is ready. onPrepared, the surface
 * callbacks, Play and Resume each start the player once their conditions hold.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;

import jp.daldabex.AssetLoader;
import jp.daldabex.DebugLog;
import jp.daldabex.MainFragment;

public class MediaPlayerManager extends SoundObjectBase {

	/**
	 * SurfaceView that stores its own rectangle and applies it again with layout whenever its size
	 * changes, so a view added as MATCH_PARENT stays at the rectangle last given to SetSizeData.
	 */
	protected class MySurfaceView extends SurfaceView
	{
		private int m_pos_x;
		private int m_pos_y;
		private int m_width = 0;
		private int m_height = 0;
		public boolean m_bDestoryFlag;

		public MySurfaceView(Context context)
		{
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);

			// m_width stays 0 until SetSizeData first runs, so until then the view keeps the size
			// its parent gave it.
			if( m_width != 0 ) 
			{
				layout( m_pos_x, m_pos_y, m_pos_x +m_width, m_pos_y + m_height);
			}
		}

		/**
		 * Takes edges, not a size, and stores width and height, e.g. (10, 20, 110, 70) gives a 100
		 * by 50 view at (10, 20); once m_bDestoryFlag is set the arguments are ignored and the
		 * view is parked as 1 by 1 at (-1, -1), ending at 0 and so outside the screen.
		 */
		public void SetSizeData(int left, int top, int right, int bottom)
		{
			m_pos_x = left;
			m_pos_y = top;
			m_width = right - left;
			m_height = bottom - top;

			if( m_bDestoryFlag)
			{
				m_pos_x = -1;
				m_pos_y = -1;
				m_width = 1;
				m_height = 1;
			}

			layout( m_pos_x, m_pos_y, m_pos_x +m_width, m_pos_y + m_height);
		}
	}

	protected abstract class MyParamRunable implements Runnable 
	{
		protected float param;

		public MyParamRunable(float _param) 
		{
			param = _param;
		}

		public abstract void run();
	}

	/**
	 * Carries the path and video flag into a runnable posted to the UI thread, where run may
	 * rewrite its own _Path copy.
	 */
	protected abstract class MyRunable implements Runnable
	{
		protected String _Path;
		protected boolean _bVideo;

		public MyRunable(String _str, boolean _movie) 
		{
			_Path = _str;
			_bVideo = _movie;
		}

        public abstract void run();
	}

	/**
	 * Rectangle used by the Manual resize type and by VideoSize for its position; set by
	 * SetVideoLayout.
	 */
	private int pos_x;
	private int pos_y;
	private int width;
	private int height;

	private boolean view_auto_resize = true;
	private boolean movie;	
	private Movie_Resize_Type type = Movie_Resize_Type.FitAuto;
	private MediaPlayer mp = null;

	private SurfaceHolder myHolder = null;
	private MySurfaceView surfaceView = null;
	private Activity parent_context;

	private SoundFragment manager = null;

	///////
	// サウンド
	private boolean play_flag = false;
	/**
	 * True only from onPrepared until the next Stop, Term or load; the getters below report -1 or
	 * 0 while it is false.
	 */
	private boolean prepear_flag = false;
	private boolean view_init_flag = false;
	/**
	 * Set by surfaceDestroyed and cleared by surfaceCreated, so surfaceCreated can tell a
	 * returning surface from the first one.
	 */
	private boolean surface_lost = false;

	/**
	 * No player exists until a load; empty marks that no media is loaded.
	 */
	public MediaPlayerManager(Activity context, SoundFragment mgr)
	{
		mp = null;
		empty = true;
		parent_context = context;
		manager = mgr;
		play_flag = false;
		prepear_flag = false;
		view_init_flag = false;
	}

	/**
	 * Builds a fresh player with the current loop setting and both listeners; the load runnables
	 * call it on the UI thread before setting a data source.
	 */
	protected void CreateMediaPlayer()
	{
		mp = new MediaPlayer();

		mp.setLooping(loop_play);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			public void onPrepared(MediaPlayer mp) 
			{
				prepear_flag = true;

				 // A load asks for play (play_flag), unless a Pause or Stop came since: audio starts
				 // at once, while video waits until the surface callbacks have set view_init_flag.
				 if( play_flag && (!movie || (movie && view_init_flag)) )
		 		{
					 // Audio has no view and a video whose holder is gone has nothing to draw on,
					 // so the display is bound only when all three exist.
					 if( surfaceView != null && mp != null && myHolder != null)
					 {
						 mp.setDisplay(myHolder);
						 AutoResize();
					 }
					 mp.start();
				 }
			}
		});

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// A one-shot clip is stopped here, which clears play_flag and prepares the player
				// again so Play can restart it.
				if(!loop_play)
				{
					Stop();

					if( movie ) 
					{
						manager.MovieEnd(id);

						// The flag is set before SetSizeData so the view parks off-screen, and
						// AutoResize and SetVideoLayout then leave it there until a new view is
						// built.
						surfaceView.m_bDestoryFlag = true;
						surfaceView.SetSizeData(-1, -1, 1, 1);

						parent_context.runOnUiThread(new Runnable() {
		        			public void run() {
		        				surfaceView.setVisibility( View.INVISIBLE );
		        			}
		        		});
					}
				}
			}
		});
	}

	/**
	 * Releases the player and removes the video view, then resets every flag; each load calls it
	 * first, so one manager holds at most one player at a time.
	 */
	@Override
	public void Term()
	{
		if( mp != null )
		{
			// stop() runs only for a prepared player asked to play; the other states skip straight
			// to release().
			if(play_flag && prepear_flag) { mp.stop(); }
			mp.release();
		}

		if( surfaceView != null )
		{
			// The view is hidden, taken out of the content and dropped on the UI thread, so
			// surfaceView stays non-null until that runnable runs; it reads the view and its flag as
			// they are now, before they are cleared below.
			final MySurfaceView old_view = surfaceView;
			final boolean old_view_init = view_init_flag;
			parent_context.runOnUiThread(new Runnable() {
    			public void run() {
					if( old_view_init ) {
				    	old_view.setVisibility( View.INVISIBLE );
						parent_context.unregisterForContextMenu(old_view); 
					}
					if( old_view.getParent() != null ) {
						((ViewGroup)old_view.getParent()).removeView(old_view);
					}
					surfaceView = null;
    			}
    		});
		}

		play_flag = false;
		prepear_flag = false;
		view_init_flag = false;

		empty = true;
		mp = null;
	}

	/**
	 * Builds the video view on the UI thread, covering the parent, drawn above the window and with
	 * a translucent surface. Its holder callbacks bind the player to the surface and set
	 * view_init_flag, which lets a video start. The flag is cleared first so a video cannot start
	 * before the new surface exists.
	 */
	protected void InitVideoView()
	{
		view_init_flag = false;

		parent_context.runOnUiThread(new Runnable() {
			public void run()
			{
				// SurfaceView
				surfaceView = new MySurfaceView(parent_context );
				surfaceView.m_bDestoryFlag = false;
				surfaceView.setZOrderOnTop(true);
				surfaceView.setZOrderMediaOverlay(true);
				surfaceView.setLongClickable(false );
				parent_context.addContentView( surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		    	surfaceView.setSoundEffectsEnabled(false );

				// Replaced by the holder passed to the callbacks below, and cleared when the
				// surface is destroyed.
				myHolder = surfaceView.getHolder(); 
				myHolder.setFormat(PixelFormat.TRANSLUCENT);
				myHolder.addCallback(new SurfaceHolder.Callback()
				{
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
					{
						if( mp != null )
						{
							mp.setDisplay(holder);
							myHolder = holder;
							AutoResize();

							surfaceView.requestFocus(); // フォーカスを設定
							view_init_flag = true;

							// A resize starts only a video that is asked to play, not a paused or
							// stopped one.
							if( play_flag && prepear_flag )
							{
								// 再生していない場合、再生を開始
								if( !mp.isPlaying() ) {
									mp.start();
								}
							}
						}
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder)
					{
						if( mp != null )
						{
							mp.setDisplay(holder);
							myHolder = holder;

							////////////////////////////////////////////////
							// サーフェス再生成時は再生中だった場合のみ再開する
							if( surface_lost )
							{
								if( prepear_flag && play_flag )
								{
									mp.start();
								}
							}
							else
							{
								AutoResize();

								surfaceView.requestFocus(); // フォーカスを設定
								view_init_flag = true;

								if( play_flag && prepear_flag )
								{
									// 再生していない場合、再生を開始
									if( !mp.isPlaying() ) {
										mp.start();
									}
								}
							}

							surface_lost  = false;
						}
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder)
					{
						if( mp != null )
						{
							// The player is detached so it does not keep drawing to a surface that
							// is being destroyed.
							mp.setDisplay(null);
						}
						myHolder = null;

						// サーフェス消失を記録(再生成時の再開判定に使用)
						surface_lost  = true;
					}
				});
				// A tap on a playing, non-looping video ends it early, with the same steps as
				// onCompletion.
				surfaceView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if( play_flag && view_init_flag )
						{
							if( !loop_play )
							{
								Stop();

								if( movie ) 
								{
									manager.MovieEnd(id);

									surfaceView.m_bDestoryFlag = true;
									surfaceView.SetSizeData(-1, -1, 1, 1);
									
									parent_context.runOnUiThread(new Runnable() {
					        			public void run() {
									    	surfaceView.setVisibility( View.INVISIBLE );
					        			}
					        		});
								}
							}
						}
					}
				});
			}
		});	
	}

	/**
	 * Places the view from the display size and the video's pixel size; it does nothing when
	 * auto-resize is off, no view exists or the view is parked. FitWidth and FitHeight scale to
	 * one screen edge and center along the other. FitAuto picks the smaller scale so the whole
	 * video fits, e.g. a 1080 by 1920 display and a 1280 by 720 video give per 0.84375 and per2
	 * about 2.67, so the width branch gives n = 607, m = 656 and the rectangle (0, 656, 1080,
	 * 1263).
	 */
	protected void AutoResize() 
	{
		if( surfaceView != null && view_auto_resize && !surfaceView.m_bDestoryFlag )
		{
			WindowManager wm = (WindowManager)parent_context.getSystemService(Context.WINDOW_SERVICE);
			Display disp         = wm.getDefaultDisplay();
			Point size			 = new Point();

			disp.getSize( size );

			switch(type)
			{
			case Manual:
				surfaceView.SetSizeData(pos_x, pos_y, pos_x + width, pos_y + height);
				break;

			// The video keeps its own pixel size, placed at pos_x, pos_y.
			case VideoSize:
				surfaceView.SetSizeData(pos_x, pos_y, pos_x + mp.getVideoWidth(), pos_y + mp.getVideoHeight());
				break;

			case FullScreen:
				surfaceView.SetSizeData(0, 0, size.x, size.y);
				break;

			case FitWidth:
			{
				float per = (float)size.x / (float)mp.getVideoWidth();
				int n = (int)((float)mp.getVideoHeight() * per);
				int m = (int)(0.5f * (float)(size.y - n));
				surfaceView.SetSizeData(0, m, size.x, n + m);
				break;
			}

			case FitHeight:
			{
				float per = (float)size.y / (float)mp.getVideoHeight();
				int n = (int)((float)mp.getVideoWidth() * per);
				int m = (int)(0.5f * (float)(size.x - n));
				surfaceView.SetSizeData(m, 0, n + m, size.y);
				break;
			}

			case FitAuto:
			{
				float per = (float)size.x / (float)mp.getVideoWidth();
				float per2 = (float)size.y / (float)mp.getVideoHeight();
				int n;
				int m;

				if(per < per2)
				{
					//넓이를 기준으로 설정
					per = (float)size.x / (float)mp.getVideoWidth();
					n = (int)((float)mp.getVideoHeight() * per);
					m = (int)(0.5f * (float)(size.y - n));
					surfaceView.SetSizeData(0, m, size.x, n + m);
				}
				else
				{
					//높이를 기준으로 설정
					n = (int)((float)mp.getVideoWidth() * per2);
					m = (int)(0.5f * (float)(size.x - n));
					surfaceView.SetSizeData(m, 0, n + m, size.y);
				}
				break;
			}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// サウンド制御
	///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean LoadFile(String _Path, boolean _bVideo)
	{
		// Returns true at once; the loading runs later on the UI thread. The path is tried as a
		// file first; on any failure a leading MainFragment.LocalDocuments_Path, or failing that a
		// leading underscore, is cut off and the rest is opened from the APK assets, e.g.
		// "_bgm/a.ogg" becomes "bgm/a.ogg", and that source is prepared synchronously.
		AssetLoader.AssetFlush();
		Term();
		// A loaded sound plays once prepared, unless Pause or Stop comes first.
		play_flag = true;
		empty = false;

		parent_context.runOnUiThread(new MyRunable(_Path, _bVideo) {
			public void run() {
		     	CreateMediaPlayer();
			
				DebugLog.v("MeditPlayer", "Path:" + _Path+ ":video:" + _bVideo);
				prepear_flag = false;

				boolean read_miss = false;

				try
				{
					FileInputStream in = new FileInputStream(_Path);
					mp.setDataSource(in.getFD());
					in.close();
					// Preparing in the background; onPrepared sets prepear_flag and starts
					// playback if it is still wanted.
					mp.prepareAsync();
				}
				catch (Exception e)
				{
					read_miss = true;
				}

				/////////////////////////////
				// サウンドの読み込みに失敗した場合、APKから読み込むことのできる用パスに変更して読み込み処理を行う
				if(read_miss)
				{
					// Index 0 means the path begins with the documents prefix; a match further in
					// is treated like no match.
					int index = _Path.indexOf(MainFragment.LocalDocuments_Path);

					if (index == 0)
					{
						// ドキュメントパスが含まれている場合、対象の文字列分カットする
						index = MainFragment.LocalDocuments_Path.length();
						_Path = _Path.substring(index);
					}
					else{
						// ドキュメントパスが含まれていない場合
						if(_Path.indexOf('_') == 0){
							_Path = _Path.substring(1);
						}
					}

					try {
						DebugLog.v("MeditPlayer", "PathChange:" + _Path);
						AssetFileDescriptor afd = parent_context.getAssets().openFd(_Path);
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
								afd.getLength());
						afd.close();

						mp.prepare();
					} catch (IOException e) {
						e.printStackTrace();
						// After a failed fallback, movie keeps its earlier value and no video view
						// is created; nothing is left to play.
						play_flag = false;
						empty = true;
						return;
					}
				}

				// The video flag and the view are set up only once a data source has been
				// accepted.
				movie = _bVideo;
				if( movie ) {
					InitVideoView();
				}

				empty = false;
			}
		});
		return true;
	}

	@Override
	public boolean LoadFile_URL(String _Url, boolean _bVideo)
	{
		// Same flow as LoadFile but with a Uri source and no asset fallback; a failed source
		// clears play_flag and empty and builds no view.
		prepear_flag = false;

		Term();
		play_flag = true;
		empty = false;

		parent_context.runOnUiThread(new MyRunable(_Url, _bVideo) {
			public void run() {
		     	CreateMediaPlayer();
			
				Uri uri = Uri.parse(_Path);

				try {
					mp.setDataSource(parent_context, uri);
					mp.prepareAsync();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					play_flag = false;
					empty = true;
					return;
				}

				movie = _bVideo;
				if( movie ) {
					InitVideoView();
				}

				empty = false;
			}
		});
		return true;
	}

	@Override
	public void Play(boolean _bLoop)
	{
		// The loop setting is taken even when play was already asked for, as a loaded sound is.
		loop_play = _bLoop;
		if( mp != null ) {
			mp.setLooping(loop_play);
		}
		// A repeated Play while playback is already wanted changes only the loop setting.
		if(!play_flag)
		{
			play_flag = true;

			if( mp != null )
			{
				// Play always restarts from the start; Resume is the call that continues from the
				// current position. A player still preparing starts from the start anyway.
				if( prepear_flag ) {
					mp.seekTo(0);
				}
				// ビデオサイズの設定
				AutoResize();

				// The same start condition as onPrepared: audio needs only preparation, video also
				// a ready surface.
				if( prepear_flag && (!movie || (movie && view_init_flag)) )
				{
					mp.start();
				}
			}
		}
	}

	@Override
	public void Pause()
	{
		// play_flag is cleared even if the player has not started yet, so onPrepared will not
		// start it later.
		if( play_flag )
		{
			if( mp != null ) 
			{
				if(mp.isPlaying()) {
					mp.pause();
				}
			}
			play_flag = false;
		}
	}

	@Override
	public void Resume()
	{
		if( !play_flag )
		{
			
			// While the surface is gone only the flag is set, and surfaceCreated restarts playback
			// when the surface comes back.
			// A player that is still preparing is started by onPrepared instead.
			if( mp != null && !surface_lost && prepear_flag) 
			{
				if( !mp.isPlaying() ) {
					mp.start();
				}
			}
			play_flag = true;
		}		
	}

	@Override
	public void Stop()
	{
		if( play_flag )
		{
			// A player still preparing just does not start.
			if( mp != null && prepear_flag ) {
				mp.stop();
				// A stopped player must be prepared again before it can seek or start.
				prepear_flag = false;
				mp.prepareAsync();
			}
			play_flag = false;
		}
	}

	@Override
	public void Seek(float _Sec)
	{
		if( mp != null )
		{
			// Seconds become whole milliseconds, truncated, e.g. 1.5 gives 1500 and 0.0019 gives
			// 1.
			mp.seekTo((int)(_Sec * 1000.0f));
		}
	}

	@Override
	public void SetVolume(float _Volume)
	{
		// Values outside 0 to 1 are ignored; an accepted value is used for both channels.
		if( _Volume < 0.0f || _Volume > 1.0f) {
			return;
		}

		if(mp != null) {
			mp.setVolume(_Volume, _Volume);
		}

		return;
	}

	@Override
	public void SetVideoLayout(int _x, int _y, int _width, int _height)
	{
		// Switches to Manual so later AutoResize calls keep this rectangle; it is applied at once
		// only to a view that exists and is not parked.
		pos_x = _x;
		pos_y = _y;
		width = _width;
		height = _height;
		type = Movie_Resize_Type.Manual;

		if( surfaceView != null && !surfaceView.m_bDestoryFlag )
		{
			surfaceView.SetSizeData(_x, _y, _x + _width, _y +_height);
		}
	}

	@Override
	public void SetEnableAutoResize(boolean _bEnable)
	{
		view_auto_resize = _bEnable;
	}

	@Override
	public void SetAutoResizeType(Movie_Resize_Type _type)
	{
		// Takes effect at the next AutoResize, from Play, onPrepared or the surface callbacks.
		type = _type;
	}

	@Override
	public int GetLength()
	{
		// -1 while no prepared player exists; duration and position are in milliseconds.
		return (mp != null && prepear_flag == true)? mp.getDuration():-1;
	}

	@Override
	public int GetPosition()
	{
		return (mp != null && prepear_flag == true)? mp.getCurrentPosition():-1;
	}

	@Override
	public int GetVideoWidth()
	{
		// 0 while no prepared player exists.
		return (mp != null && prepear_flag == true)? mp.getVideoWidth():0;
	}

	@Override
	public int GetVideoHeight()
	{
		return (mp != null && prepear_flag == true)? mp.getVideoHeight():0;
	}

	@Override
	public boolean isPlay()
	{
		// Reports that playback is wanted, which is already true while a freshly loaded file is
		// still preparing.
		return play_flag;
	}
}
