/*
 * Shows a frame rate that is refreshed about once per INTERVAL. The render loop calls FrameCnt
 * once per frame. FrameCnt counts frames, and when the window has elapsed it computes the rate and
 * posts the text update to the view's own thread. The view also pins itself to the
 * pos_x/pos_y/width/height rectangle whenever its size changes.
 */
package jp.daldabex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

//--------------------------------------------------------------------------------------------------------
// FPS表示クラス
//--------------------------------------------------------------------------------------------------------
public class FPSTextView extends TextView {
	public static final int INTERVAL = 1000;		// fps表示更新間隔(ms)

	/**
	 * Starts at zero, so the first FrameCnt call always closes a window and shows a near-zero
	 * rate; real readings begin with the next window.
	 */
	private long mTime = 0;		// 今の時刻を保持しておく
	private int mCount = 0;		// インターバル時間中にきたフレーム数
	private float mFPS = 0;		// フレームレート

    public int pos_x = 0;
    public int pos_y = 0;
    public int width = 70;
    public int height = 40;
	
	public FPSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FPSTextView(Context context) {
		this(context, null);
	}
	
	public void FrameCnt() {
		long time = System.currentTimeMillis();
 
		if (time - mTime >= INTERVAL) {
			// Average frame time over the window, inverted, with this frame counted in it. Example:
			// 30 frames over 1000 ms gives 1000 / (1000/30) = 30.0 fps.
			mFPS =  1000f / ( ((float)(time - mTime)) / (mCount + 1)) ;
			mTime = time;
			mCount = 0;
			
			// アプリケーションのメインスレッド以外から更新する場合post()メソッドを使う必要がある
			post(new Runnable() {
				@Override
				public void run() {
					setText(String.format("%2.1f", mFPS));
				}
			});
		} else {
			mCount++;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Replaces whatever bounds the parent layout gave with the fixed public rectangle.
		layout(pos_x, pos_y, pos_x + width, pos_y + height);
	}

}
