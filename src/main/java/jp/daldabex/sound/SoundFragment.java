/*
 * Fragment that owns the app's single SoundManager, forwards id-based sound and video calls to it,
 * and reports the end of a movie through native methods. The first fragment to reach
 * onActivityCreated becomes the static m_Instance, creates the manager and hands itself to the
 * native side; that fragment's onDestroy terminates the manager. The static pause and resume pass
 * app lifecycle events to the current instance's manager.
 */
package jp.daldabex.sound;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.daldabex.ActivityGroupActivity;

import tw.wonderplanet.valkyrieanatomia.R;

public class SoundFragment extends Fragment {
	private static SoundFragment m_Instance = null;

	
	/**
	 * Both values are passed unchanged to SoundManager.Create.
	 */
	private int				buffer_num = 1;				// バッファ数
	private boolean 		m_bUseMediaPlayer = true;	// ビデオ再生時にMediaPlayerを使うかどうか
	private SoundManager 	m_SndManager;

	public SoundFragment() {
	}
	
	// 動画再生終了をネイティブ側に通知
	public void MovieEnd(int id)
	{
		PlayMovieEnd();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, not attached to the container because the fragment system attaches
		// it.
		return inflater.inflate(R.layout.flagment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the fragment that becomes m_Instance builds the SoundManager and is handed to the
		// native side; any other instance leaves m_SndManager null.
		if( m_Instance == null ) {
			m_Instance = this;
		
			m_SndManager = new SoundManager();
			m_SndManager.Create(ActivityGroupActivity.m_Instance, buffer_num, m_bUseMediaPlayer, this);
			SetSoundActivityJavaObject();
		}
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
		// Only m_Instance has a manager to end; clearing it keeps the static pause and resume off
		// the terminated manager, and lets a recreated activity's fragment take over.
		if( m_Instance == this ) {
			m_Instance = null;
			m_SndManager.Term();
		}
    }


	/**
	 * Does nothing while no fragment holds the instance, e.g. before onActivityCreated or after
	 * onDestroy.
	 */
	public static void resume() {
		if(m_Instance != null) {
			m_Instance.m_SndManager.onAppResume();
		}
	}

	public static void pause() {
		if(m_Instance != null) {
			m_Instance.m_SndManager.onAppPause();
		}
	}
	
	/**
	 * This and the methods below pass the id straight to SoundManager and return its result
	 * unchanged.
	 */
	public int LoadFile(int _Id, String _Path, boolean _bVideo) {
		return m_SndManager.LoadFile(_Id, _Path, _bVideo);
	}

	public int LoadFile_URL(int _Id, String _Url, boolean _bVideo) {
		return m_SndManager.LoadFile_URL(_Id, _Url, _bVideo);
	}

	public void Release(int _Id) {
		m_SndManager.Release(_Id);
	}

	public void Play(int _Id, boolean _bLoop) {
		m_SndManager.Play(_Id, _bLoop);
	}

	public void Pause(int _Id) {
		m_SndManager.Pause(_Id);
	}

	public void Resume(int _Id) {
		m_SndManager.Resume(_Id);
	}

	public void Stop(int _Id) {
		m_SndManager.Stop(_Id);
	}

	public void Seek(int _Id, float _Sec) {
		m_SndManager.Seek(_Id, _Sec);
	}

	public void SetVolume(int _Id, float _Volume) {
		m_SndManager.SetVolume(_Id, _Volume);
	}

	public float GetVolume(int _Id) {
		return m_SndManager.GetVolume(_Id);
	}

	public void SetVideoLayout(int _Id, int _x, int _y, int _width, int _height) {
		m_SndManager.SetVideoLayout(_Id, _x, _y, _width, _height);
	}

	public void SetEnableAutoResize(int _Id, boolean _bEnable) {
		m_SndManager.SetEnableAutoResize(_Id, _bEnable);
	}

	/**
	 * The resize type travels as an int here and is handed to SoundManager as is.
	 */
	public void SetAutoResizeType(int _Id, int _type) {
		m_SndManager.SetAutoResizeType(_Id, _type);
	}

	public int GetLength(int _Id) {
		return m_SndManager.GetLength(_Id);
	}

	public int GetPosition(int _Id) {
		return m_SndManager.GetPosition(_Id);
	}

	public int GetVideoWidth(int _Id) {
		return m_SndManager.GetVideoWidth(_Id);
	}

	public int GetVideoHeight(int _Id) {
		return m_SndManager.GetVideoHeight(_Id);
	}

	public boolean isPlay(int _Id) {
		return m_SndManager.isPlay(_Id);
	}

	public void SetMasterVolume(float _MasterVolume) {
		m_SndManager.SetMasterVolume(_MasterVolume);
	}
	
	public float GetMasterVolume() {
		return  m_SndManager.GetMasterVolume();
	}
	
    /**
     * Native呼び出し用
     */
	private native void PlayMovieEnd();
	/**
	 * Registers this object with the native side so it can call the methods above and receive
	 * PlayMovieEnd.
	 */
	private native void SetSoundActivityJavaObject();
	private native void setTouch(int action, int x, int y);
}
