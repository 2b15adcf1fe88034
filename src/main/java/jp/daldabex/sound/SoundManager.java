package jp.daldabex.sound;

import android.app.Activity;

/**
 * Owns a fixed pool of players chosen once in Create; every call below picks a player by its index
 * in that pool.
 */
public class SoundManager {
	
	private boolean m_bInit = false;
	/**
	 * Chooses which player class fills the pool; it is read only in Create.
	 */
	private boolean m_bUseMediaPlayer = true;									//mp3再生に、MediaPlayerを利用
	private SoundObjectBase m_SoundPlayer[] = null;								//サウンド再生系 各サウンド再生に独自の再生プレイヤーを確保する
	/**
	 * Multiplies each player's base volume in SetVolume; changing it alone does not touch players
	 * that are already set.
	 */
	private float m_MasterVolume;												//全プレイヤーに対するマスターボリューム
	// Constructor
    public SoundManager(){
    	m_bInit = false;
    	m_bUseMediaPlayer = true;
    	m_SoundPlayer = null;
    	m_MasterVolume = 1.0f;
    }
	
    // Initialize only on the first call
    public void Create(Activity context, int _BufferNum, boolean _bUseMediaPlayer, SoundFragment mgr){
	    	// Later calls return at once, so the pool size and player type never change after the
	    	// first call.
	    	if(m_bInit == true){
    		return;
    	}
	    	// Set before the pool is built, so a second call cannot rebuild or replace players.
	    	m_bInit = true;
	    	
	    	//MediaPlayer flag
	    	m_bUseMediaPlayer = _bUseMediaPlayer;
	    	//sound object create
	    	//MediaPlayer
	    	if(m_bUseMediaPlayer){
	    		// The array's element type follows the flag, and every slot is filled, so no slot
	    		// is null after Create.
	    		m_SoundPlayer = new MediaPlayerManager[_BufferNum];
		    	for(int ii=0; ii<m_SoundPlayer.length; ii++){
		    	  	m_SoundPlayer[ii] = new MediaPlayerManager(context, mgr);
		    	}
	    	}
	    	//VideoView
	    	else{
	    		m_SoundPlayer = new VideoViewManager[_BufferNum];
		    	for(int ii=0; ii<m_SoundPlayer.length; ii++){
		    	  	m_SoundPlayer[ii] = new VideoViewManager(context);
		    	}
	    	}
    }
    

    /**
     * 終了処理
     */
    public void Term(){
    	//動画・音楽関係破棄
	 	for(int ii=0; ii<m_SoundPlayer.length; ii++){
	 		// Each player is shut down before its slot is cleared. After this the pool is null,
	 		// and the other calls guarded by a null check return early.
	 		m_SoundPlayer[ii].Term();
	 		m_SoundPlayer[ii] = null;
	     }
	 	m_SoundPlayer = null;
    }
    /**
     * 復帰処理
     */
    public void onAppResume(){
    	//動画・音楽関係復帰
    	if(m_SoundPlayer == null){
    		return;
    	}
    	for(int ii=0; ii<m_SoundPlayer.length; ii++){
			// Only players that this class paused on leaving are restarted; players paused by
			// other calls stay paused.
			if((m_SoundPlayer[ii].empty == false) && (m_SoundPlayer[ii].user_pause == true)){
				m_SoundPlayer[ii].Resume();
				// Cleared so that a second resume does not restart the same player again.
				m_SoundPlayer[ii].user_pause = false;
			}
		}
    }
    /**
     * 離脱処理
     */
    public void onAppPause(){
    	//動画・音楽関係一時停止
    	if(m_SoundPlayer == null){
    		return;
    	}
    	for(int ii=0; ii<m_SoundPlayer.length; ii++){
			// Marks only the players it actually stopped, so that onAppResume restores exactly
			// that set.
			if(m_SoundPlayer[ii].empty == false){
				if(m_SoundPlayer[ii].isPlay() == true){
					m_SoundPlayer[ii].Pause();
					m_SoundPlayer[ii].user_pause = true;
				}
			}
		}
    }
    
    /**
	 * バッファ開放
	 * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
	 */
	public void Release(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		// A negative id shuts down every player. The slots are kept, like a single release, so each
		// can be loaded again.
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
	 			m_SoundPlayer[ii].Term();
			}
		}
		else{
			// A single player is shut down only when it holds data. Its slot is kept so it can be
			// loaded again.
			if(m_SoundPlayer[_Id].empty == false){
				m_SoundPlayer[_Id].Term();
			}
		}
   	}
    
    /**
     * ローカルファイルのロード
     * @param _Id (0-) プレイヤー名 -1で空きプレイヤーを検索する
     * @param _Path 再生したい音楽ファイル名
     * @param _bVideo true MediaPlayer false videoView
     * @return プレイヤー番号
     */
    public int LoadFile(int _Id, String _Path, boolean _bVideo){
    	int id = _Id;
    	// With the pool never created, -1 is returned the same way as when no free player is
    	// found.
    	if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
    		return -1;
    	}
    	// A negative id asks for the first empty player. id stays negative when every player is in
    	// use.
    	if(id < 0){
    		for(int ii=0; ii<m_SoundPlayer.length; ii++){
    			if(m_SoundPlayer[ii].empty != false){
    				id = ii;
    				break;
    			}
    		}
    		// All players are busy: the negative id is returned unchanged, and callers must check
    		// for it.
    		if(id < 0){
    			return id;
    		}
    	}
    	// Anything already loaded in the target player is shut down before the new file replaces
    	// it.
    	if(m_SoundPlayer[id].empty != true){
    		m_SoundPlayer[id].Term();
    	}
    	// Marked as holding data before the load starts; a player that ends what it held first
    	// marks itself loaded again, and empty where its load fails.
    	m_SoundPlayer[id].empty = false;
		m_SoundPlayer[id].LoadFile(_Path, _bVideo);
    	return id;
    }
    
    /**
     * ネットワークファイルのロード
     * @param _Id (0-) プレイヤー名 -1で空きプレイヤーを検索する
     * @param _Url 再生したい音楽ファイル名
     * @param _bVideo true MediaPlayer false videoView
     * @return プレイヤー番号
     */
    public int LoadFile_URL(int _Id, String _Url, boolean _bVideo){
    	// Same slot rules as LoadFile; only the source differs, with a URL passed instead of a
    	// path.
    	int id = _Id;
    	if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
    		return -1;
    	}
    	if(id < 0){
    		for(int ii=0; ii<m_SoundPlayer.length; ii++){
    			if(m_SoundPlayer[ii].empty != false){
    				id = ii;
    				break;
    			}
    		}
    		if(id < 0){
    			return id;
    		}
    	}
    	if(m_SoundPlayer[id].empty != true){
    		m_SoundPlayer[id].Term();
    	}
    	m_SoundPlayer[id].empty = false;
		m_SoundPlayer[id].LoadFile_URL(_Url, _bVideo);
    	return id;
    }
    
    /**
     * 再生
     * @param _Id (0-) プレイヤー名 
     * @param _bLoop ループ再生するかどうか設定できる true:ループ再生 false:一度再生したら停止される
     */
    public void Play(int _Id, boolean _bLoop) {
        //効果音再生処理
         if((m_SoundPlayer != null) && (_Id < m_SoundPlayer.length) && (_Id >= 0)){
        	 // Play on an empty player is ignored rather than passed on.
        	 if(m_SoundPlayer[_Id].empty == false){
        		 m_SoundPlayer[_Id].Play(_bLoop);
        	 }
         }
    }
    
    /**
	 * 一時停止
	 * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
	 */
	public void Pause(int _Id){
		// A negative id applies to every player, including empty ones.
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
	 			m_SoundPlayer[ii].Pause();
			}
		}
		else{
			m_SoundPlayer[_Id].Pause();
		}
   	}
	
	/**
	 * 再開
	 * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
	 */
	public void Resume(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
	 			m_SoundPlayer[ii].Resume();
			}
		}
		else{
			m_SoundPlayer[_Id].Resume();
		}
   	}
	/**
	 * 停止
	 * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
	 */
	public void Stop(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
	 			m_SoundPlayer[ii].Stop();
			}
		}
		else{
			m_SoundPlayer[_Id].Stop();
		}
   	}
	
	/**
	 * シーク
	 * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
	 * @param _Sec 位置を秒で指定
	 */
	public void Seek(int _Id, float _Sec){
		// Same range check as the other calls, written as an inner block instead of an early
		// return.
		if((m_SoundPlayer != null) && (_Id < m_SoundPlayer.length)){
			if(_Id < 0){
				for(int ii=0; ii<m_SoundPlayer.length; ii++){
		 			m_SoundPlayer[ii].Seek(_Sec);
				}
			}
			else{
				m_SoundPlayer[_Id].Seek(_Sec);
			}
   		}
   	}
    
    /**
     * マスターボリューム設定
     * @param _MasterVolume マスターボリューム
     */
	public void SetMasterVolume(float _MasterVolume){
		m_MasterVolume = _MasterVolume;
	}
	/**
     * マスターボリューム取得
     * @return マスターボリューム
     */
	public float GetMasterVolume(){
		return m_MasterVolume;
	}
    
    /**
     * ボリューム設定(各プレイヤーにベースとなるボリュームをかけた後、マスター音量が掛けられる)
     * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
     * @param _Volume ボリューム
     */
    public void SetVolume(int _Id, float _Volume){
		//volume set
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		// The base volume is stored unscaled, so GetVolume returns what the caller set. The player
		// receives master times base, for example 0.5 master and 0.8 base give 0.4.
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
				m_SoundPlayer[ii].base_volume = _Volume;
				m_SoundPlayer[ii].SetVolume(m_MasterVolume*_Volume);
			}
		}
		else{
			m_SoundPlayer[_Id].base_volume = _Volume;
			m_SoundPlayer[_Id].SetVolume(m_MasterVolume*_Volume);
		}
	}
    
    /**
     * ボリューム取得
     * @param _Id (0-) プレイヤー名 
     * @return ボリューム
     */
	public float GetVolume(int _Id){
		// An invalid id or a missing pool reads as 0 instead of failing.
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length) || (_Id < 0)){
			return 0.0f;
		}
		return m_SoundPlayer[_Id].base_volume;
	}
    
    /**
     * 上から4つのパラメータはx1,y1,x2,y2で再生時のみ有効。＊＊＊VideoViewだけです。
     * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
     * @param _x 左上の位置
     * @param _y 左上の位置
     * @param _width 幅
     * @param _height 高さ
     */
    public void SetVideoLayout(int _Id, int _x, int _y, int _width, int _height){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
				m_SoundPlayer[ii].SetVideoLayout(_x, _y, _width, _height);
			}
		}
		else{
			m_SoundPlayer[_Id].SetVideoLayout(_x, _y, _width, _height);
		}
	}

    /**
     * 表示オート機能ON, _bEnable=falseで上記、錯座標指定でオートリサイズを停止できる。
     * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
     * @param _bEnable 
     */
    public void SetEnableAutoResize(int _Id, boolean _bEnable){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
				m_SoundPlayer[ii].SetEnableAutoResize(_bEnable);
			}
		}
		else{
			m_SoundPlayer[_Id].SetEnableAutoResize(_bEnable);
		}
	}

    /**
     * オートリサイズの仕方についてまとめられたEnum
     * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行される
     * @param _type
     * @see SoundObjectBase#Movie_Resize_Type
     */
    public void SetAutoResizeType(int _Id, int _type){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return;
		}
		// _type is the ordinal of Movie_Resize_Type, for example 3 selects FitWidth. A value
		// outside 0 to 6 throws.
		SoundObjectBase.Movie_Resize_Type[] type=SoundObjectBase.Movie_Resize_Type.values();
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
				m_SoundPlayer[ii].SetAutoResizeType(type[_type]);
			}
		}
		else{
			m_SoundPlayer[_Id].SetAutoResizeType(type[_type]);
		}
	}
    
    /**
     * 長さの取得
     * @param _Id (0-) プレイヤー名
     * @return 全長のms値
     */
	public int GetLength(int _Id){
		// Returns 0 for an invalid id or a missing pool, the same as a player with no length.
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length) || (_Id < 0)){
			return 0;
		}
		return m_SoundPlayer[_Id].GetLength();
	}
    
	 /**
     * 再生位置の取得
     * @param _Id (0-) プレイヤー名
     * @return ms
     */
	public int GetPosition(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length) || (_Id < 0)){
			return 0;
		}
		return m_SoundPlayer[_Id].GetPosition();
	}

	/**
     * 動画Xサイズの取得
     * @param _Id (0-) プレイヤー名
     * @return Xサイズ
     */
	public int GetVideoWidth(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length) || (_Id < 0)){
			return 0;
		}
		return m_SoundPlayer[_Id].GetVideoWidth();
	}

	/**
     * 動画Yサイズの取得
     * @param _Id (0-) プレイヤー名
     * @return Yサイズ
     */
	public int GetVideoHeight(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length) || (_Id < 0)){
			return 0;
		}
		return m_SoundPlayer[_Id].GetVideoHeight();
	}
	
	/**
     * 再生中かを取得
     * @param _Id (0-) プレイヤー名 -1で間全プレイヤーに対して実行されるが、その場合、一つでも再生中であればtrue
     * @return 再生中はtrue
     */
	public boolean isPlay(int _Id){
		if((m_SoundPlayer == null) || (_Id >= m_SoundPlayer.length)){
			return false;
		}
		// A negative id reports true if any one player is playing.
		if(_Id < 0){
			for(int ii=0; ii<m_SoundPlayer.length; ii++){
				if(m_SoundPlayer[ii].isPlay()){
					return true;
				}
			}
			return false;
		}
		else{
			return m_SoundPlayer[_Id].isPlay();
		}
	}
}
