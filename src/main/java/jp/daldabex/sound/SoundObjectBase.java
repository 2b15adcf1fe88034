package jp.daldabex.sound;

/**
 * Shared contract for one pool slot. SoundManager reads and writes the public fields directly.
 */
public abstract class SoundObjectBase {
         
	//動画のリサイズ方法
    public enum Movie_Resize_Type{
   	 /**
   	  * The comment numbers give the ordinals that SoundManager.SetAutoResizeType takes as an int.
   	  * Reordering these values changes what those ints mean.
   	  */
   	 None,			//０VideoViewの座標表示を利用し、リサイズしない
   	 VideoSize,		//１動画のサイズにあわせて自動的に
   	 FullScreen,
        FitWidth,		//横幅にあわせて自動的にリサイズ+中央合わせ
        FitHeight,		//縦幅にあわせて自動的にリサイズ+中央合わせ
        FitAuto,		//縦横いずれかにあわせて自動的にリサイズ+中央合わせ
        Manual			//指定位置(x,y)と指定サイズ(width,height)で表示
    };
	
    public int id = 0;
    /**
     * SoundManager sets this to false before loading, and the subclasses set it back to true in
     * Term.
     */
    public boolean empty = true;                        //trueはデータ破棄・未読み込み
    public String file_name = null;                     //読み込み済ファイル名
    
    /**
     * Set only by SoundManager.onAppPause and cleared by onAppResume.
     */
    public boolean user_pause = false;                  //ユーザーによる一時停止
    /**
     * Unscaled volume set by the caller; the master volume is applied on top of it when passed to
     * SetVolume.
     */
    public float base_volume = 1.0f;                    //ベースになるボリューム
    
    /**
     * Read by subclasses when playback ends, to decide between replaying and shutting down.
     */
    protected boolean loop_play = false;                       //ループ再生フラグ
    
   /**
     * 波形データを作成する(wavデータを再生する、 今のところVideoViewでは対応していない)
     * @param _Hz 44100 or 22050
     * @param _mono モノラルはtrue
     * @param _bitrate 16 or 24
     */
	public void CreateBuffer(int _Hz, boolean _mono, int _bitrate){
    }
	
    /**
     * 音楽ファイルの読み込み
     * @param _Path ファイル名
     * @param _bVideo true VideoViewManger true MediaPlayer
     */
	public abstract boolean LoadFile(String _Path, boolean _bVideo);
    /**
     * 音楽ファイルの読み込み(URL)
     * @param _Url ファイル名
     * @param _bVideo true VideoViewManger true MediaPlayer
     */
    public abstract boolean LoadFile_URL(String _Url, boolean _bVideo);
    /**
     * 再生
     * @param _bLoop ループ再生するかどうか設定できる true:ループ再生 false:一度再生したら停止される
     */
    public abstract void Play(boolean _bLoop);

    /**
	 * 終了処理
	 */
	public abstract void Term();
	/**
	 * 一時停止
	 */
	public abstract void Pause();
	
	/**
	 * 再開
	 */
	public abstract void Resume();
	/**
	 * 停止
	 */
	public abstract void Stop();
	
	/**
	 * シーク
	 * @param _Sec 位置を秒で指定
	 */
	public abstract void Seek(float _Sec);
	
    /**
     * ボリュームの設定に対応
     * @param _Volume ボリューム
     */
    public abstract void SetVolume(float _Volume);    //0.0f -1.0fのボリューム設定
    
    /**
     * 上から4つのパラメータはx1,y1,x2,y2で再生時のみ有効。＊＊＊VideoViewだけです。
     * @param _x 左上の位置
     * @param _y 左上の位置
     * @param _width 幅
     * @param _height 高さ
     */
    public void SetVideoLayout(int _x, int _y, int _width, int _height){
	}

    /**
     * 表示オート機能ON, _bEnable=falseで上記、錯座標指定でオートリサイズを停止できる。
     * @param _bEnable 
     */
    public void SetEnableAutoResize(boolean _bEnable){
	}
    /**
     * オートリサイズの仕方についてまとめられたEnum
     * @param _type
     * @see SoundObjectBase#Movie_Resize_Type
     */
    public void SetAutoResizeType(Movie_Resize_Type _type){
	}
    
    /**
     * 長さの取得
     * @return 全長のms値
     */
	public int GetLength(){ return 0;};
    
	 /**
     * 再生位置の取得
     * @return ms
     */
	public abstract int GetPosition();
    
	/**
     * 動画Xサイズの取得
     * @return Xサイズ
     */
	public int GetVideoWidth(){ return 0; }
	
	/**
     * 動画Yサイズの取得
     * @return Yサイズ
     */
	public int GetVideoHeight(){ return 0; }
	
	/**
     * 再生中かを取得
     * @return 再生中はtrue
     */
	public abstract boolean isPlay();
}
