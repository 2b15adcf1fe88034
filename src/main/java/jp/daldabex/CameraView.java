/*
 * Shows the default camera's preview in a SurfaceView placed at a stored rectangle. The
 * constructor opens the camera and requests autofocus. startPreview only records the request while
 * the surface is not ready, and surfaceCreated or surfaceChanged start it later. After each start,
 * and on size changes once setLayout has run, the rectangle is applied again through layout.
 * Releasing the camera in objectDestroy or surfaceDestroyed is final for this view.
 */
package jp.daldabex;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCam = null;
    private boolean mPreview = false;
    private boolean mViewInit = false;
    private int m_pos_x;
    private int m_pos_y;
    private int m_width  = 0;
    private int m_height;
    
    public CameraView(Context context) {
		super(context);
        try {
        	// カメラのインスタンスを取得
        	mCam = Camera.open();
        } catch(Exception e) {
        	// If opening fails, mCam stays null, the surface callback is never registered, and the
        	// camera calls below do nothing.
        	return;
        }
        
        Camera.AutoFocusCallback AutoFocusListener = new Camera.AutoFocusCallback()  {
            @Override
        public void onAutoFocus(boolean success, Camera camera) 
            {
                // 非同期なオートフォーカスの結果がコールバックされる。
            }
        };

        // オートフォーカスの命令を出す
        try {
        	mCam.autoFocus(AutoFocusListener);
        } catch(Exception e) {
        }

        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// Once released (surfaceDestroyed or objectDestroy) there is no camera, and a surface that
		// comes back shows nothing.
		if(mCam == null) return;
		try {
			// プレビューのディスプレイを登録
			mCam.setPreviewDisplay(holder);
			mViewInit = true;
			if(mPreview){
				 // プレビュー開始
				mCam.startPreview();

				// layout is applied again after starting so that the view keeps the setLayout
				// rectangle.
				layout(m_pos_x, m_pos_y, m_pos_x + m_width, m_pos_y + m_height);

			}
		} catch(IOException e) {
		}
	}

	
	/**
	 * Stores x, y, width and height and lays out as left, top, right and bottom: (10, 20, 300,
	 * 200) gives right 310 and bottom 220.
	 */
	public void setLayout(int x,int y,int width,int height){
		m_pos_x = x;
		m_pos_y = y;
		m_width = width;
		m_height = height;
		layout(m_pos_x, m_pos_y, m_pos_x + m_width, m_pos_y + m_height);

	}

	public void startPreview(){
         
        if(mCam != null){
			mPreview = true;
			if(mViewInit){
		        // プレビュー開始するコール
				 mCam.startPreview();

				 layout(m_pos_x, m_pos_y, m_pos_x + m_width, m_pos_y + m_height);
			}
		}
	}
	
	/**
	 * mPreview stays true, so a later surfaceChanged starts the preview again.
	 */
	public void stopPreview(){
		
		if(mCam != null)
		 {
	         mCam.stopPreview();
		 }
	}
	public void objectDestroy(){
		if(mCam != null)
		{
			mCam.release();
			mCam = null;
		}
		mPreview = false;
	}
	// Surfaceが破棄されるとき
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mCam != null) {
	        mCam.release();
	        mCam = null;
		}
	}

	// サーフェイスのサイズが変化するとき
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// プレビュー開始
		// SurfaceViewに描画
		if(mCam != null) {
			try {
				mCam.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			requestFocus();
			if(mPreview){
				 // プレビュー開始するコール
				 mCam.startPreview();
				 layout(m_pos_x, m_pos_y, m_pos_x + m_width, m_pos_y + m_height);

			}
		}
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
	   super.onSizeChanged(w, h, oldw, oldh);
	   // m_width of 0 means setLayout has not run yet, so the default layout is kept.
	   if(m_width != 0)
	   {
		   layout(m_pos_x, m_pos_y, m_pos_x + m_width, m_pos_y + m_height);
	   }
	} 
}
