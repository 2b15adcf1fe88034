/*
 * Drives each frame of a GLSurfaceView by calling into native code. The first onDrawFrame runs
 * Init, which sizes the scene from the surface or display, forces landscape order and calls
 * mainInit; every frame then calls mainRend and sleeps to hold a pace. GetFontInfo and RendFont
 * rasterise single glyphs using one Paint, bitmap, canvas and byte buffer that Init creates, so
 * they work only after Init. capture reads the framebuffer into a Bitmap sized by the static
 * mWidth/mHeight.
 */
package jp.daldabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	private static final String EXP_PATH		= "/Android/obb/";			//拡張ファイルパス

	private static final int mainVersion = 1;
	private static final int patchVersion = -1;
	
	// 初期化用
	private int[] FontSizeTemp = { 0 };
    private Bitmap bitmap;
    private Canvas canvas;
    private char[] text;
    private Rect bounds;
    private Paint paint;
    private ByteBuffer FontBuf;
    private Typeface font1;
    private Typeface font2;
    private Typeface font3;

    public static int mWidth;
    public static int mHeight;
    
    private Context mContext = null;

    private int surface_width = 0;
    private int surface_height = 0;
    
    /**
     * Defers Init to the first frame, so mainInit runs on the GL thread after onSurfaceChanged has
     * recorded the surface size.
     */
    private boolean mIsInit = false;
    
    
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	    surface_width = width;
	    surface_height = height;
	    
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    // MainChooser reads the GPU name on the next config choice.
	    MainFragment.mGpuName = gl.glGetString(GL10.GL_RENDERER);
	}

	public GLRenderer(Context context) {
	    mContext = context;
	}
	
	public void Init(){
		// 初期化
        bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
        text = new char[1];
        bounds = new Rect();
        paint = new Paint();
        FontBuf = ByteBuffer.allocate(32 * 32);
        font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		
        DebugLog.d("Java", "call mainInit()");

        Display disp = ActivityGroupActivity.m_Instance.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);

        if(surface_width > 0){
        	mWidth  = surface_width;
        	mHeight = surface_height;
        }else{
	        mWidth  = metrics.widthPixels;
	        mHeight = metrics.heightPixels;
        }

        // 横長になるように幅と高さを揃える
        if(mWidth < mHeight){
        	// Example: a 1080x1920 size becomes mWidth 1920, mHeight 1080.
        	int temp = mHeight;
        	mHeight = mWidth;
        	mWidth = temp;
        }

        mainInit(mWidth, mHeight);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        Point screen = new Point(0, 0);
	        Point real = new Point(0, 0);
	        disp.getSize(screen);
	        disp.getRealSize(real);
	        // Passes usable size minus real size; for example, a usable width of 1920 against a
	        // real width of 2040 gives -120.
	        SubViewFragment.SetOffset(screen.x - real.x, screen.y - real.y);
        }
	}

    @Override
    public void onDrawFrame(GL10 gl) {
    	gl.glDisable(GL10.GL_CULL_FACE);
    	gl.glEnable(GL10.GL_DEPTH_TEST);

    	float tickTime;

    	long sTime;
    	long eTime;
    	float dTime;
    	
    	sTime = System.nanoTime();

        if(mIsInit == false){
            Init();
            mIsInit = true;
        }

        // プログラムのメイン処理の呼び出し
        float rend_time = mainRend();

        eTime = System.nanoTime();

    	// The value from mainRend is used as a rate, so 1000000 divided by it is a frame period in
    	// microseconds, the same unit as dTime. Example: 60 gives 16666.7; 90% of that is 15000,
    	// so a frame that took 5000 microseconds sleeps 10000 microseconds, which is 10,000,000
    	// ns.
    	tickTime = 1000000f / rend_time;

        dTime = (float)(eTime - sTime) / 1000f;
        // 1フレームの90%に満たない分だけ待機する
        long sleepTime = (long)(((90 / 100.0f) * tickTime - dTime) * 1000);
        // Frames that already used 90% of the period or more skip the wait.
        if(sleepTime > 0){
			try {
				TimeUnit.NANOSECONDS.sleep(sleepTime);
			} catch (Exception e) {}
		}

        if (DebugLog.isDebug && (SubViewFragment.fps_view != null)) {
            SubViewFragment.fps_view.FrameCnt();
    	}
    }

    public int[] GetFontInfo(int nIndex, int size, char charCode) {
        // Index 1 and every other index both select font2; only 0 selects font1.
        switch (nIndex) {
            case 0:
                paint.setTypeface(font1);
                paint.setTextSize(size);
                break;
            case 1:
                paint.setTypeface(font2);
                paint.setTextSize(size);
                break;
            default:
                paint.setTypeface(font2);
                paint.setTextSize(size);
        }
        paint.setAntiAlias(true);

        text[0] = charCode;
        paint.getTextBounds(text, 0, 1, bounds);

        // Width of the inked bounds only, without advance spacing; for example, left 1 and right
        // 11 give 10.
        FontSizeTemp[0] = bounds.right-bounds.left;
        return FontSizeTemp;
    }


    public byte[] RendFont(int nIndex, int size, char charCode) {
    	switch (nIndex) {
        case 0:
            paint.setTypeface(font1);
            paint.setTextSize(size);
            break;
        case 1:
            paint.setTypeface(font2);
            paint.setTextSize(size);
            break;
        default:
            paint.setTypeface(font2);
            paint.setTextSize(size);
    	}
    	
    	paint.setAntiAlias(true);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Putting the baseline at minus the ascent places the top of the tallest glyph at row 0.
        float y = -fm.ascent;

        text[0] = charCode;
    	paint.getTextBounds(text, 0, 1, bounds);

    	// Clearing first keeps the previous glyph from showing through.
    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    	paint.setColor(Color.WHITE);
    	// Drawing at x = -bounds.left shifts the glyph's ink to start at column 0.
    	canvas.drawText(text, 0, 1, -bounds.left, y, paint);

    	// copyPixelsToBuffer writes from the buffer's position and advances it, so the rewind is
    	// needed on every call.
    	FontBuf.rewind();
    	bitmap.copyPixelsToBuffer(FontBuf);
    	
    	// Returns FontBuf's own backing array, which the next call overwrites.
    	return FontBuf.array();
    }

    public static Bitmap capture() {
    // 画面のピクセルをintで読み込む
    int[] pixels = new int[GLRenderer.mWidth*GLRenderer.mHeight];
    IntBuffer ib = IntBuffer.wrap(pixels);
    ib.position(0);
    GLES20.glReadPixels(0, 0, GLRenderer.mWidth, GLRenderer.mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

    // Swaps the R and B bytes to reach the ARGB layout that Bitmap expects, keeping A and G in
    // place. Example: 0xFF0000FF becomes 0xFFFF0000, which is opaque red.
    for (int i = 0; i < pixels.length; i++) {
      // 上位からA,B,G,R
      pixels[i] = ((pixels[i] & 0xff00ff00)
        | ((pixels[i] & 0x00ff0000) >> 16)
        | ((pixels[i] & 0x000000ff) << 16));
    }
    Bitmap img = Bitmap.createBitmap(pixels, GLRenderer.mWidth, GLRenderer.mHeight, Bitmap.Config.ARGB_8888);
    /* 画像を上下反転 */
    Matrix matrix = new Matrix();
    // GL rows start at the bottom, so the image is flipped vertically.
    matrix.preScale(1.0f, -1.0f);
    return Bitmap.createBitmap(img, 0, 0,
        img.getWidth(), img.getHeight(), matrix, false);
    }

    private native void mainInit(int width, int height);
    private native float mainRend();
}
