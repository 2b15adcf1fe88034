/*
 * Places Android overlay widgets (web views, text and edit fields, a camera preview and a keyboard
 * "Close" button) on a FrameLayout laid over the activity, and reports user input back through
 * native methods. Each overlay is a ViewData entry in mView, looked up by integer id. Creators add
 * or reuse an entry on the calling thread and post the widget work to the UI thread. Removers mark
 * the entry id -1 and detach it on the UI thread. Web views start hidden and fade in from
 * MyWebView.onSizeChanged. A focused edit field grows to fill the screen while the soft keyboard
 * is up, and BackStateTextView polls until the keyboard closes, then restores the field's saved
 * layout and colors; the shared m_* fields carry that state between the two steps.
 */
package jp.daldabex;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.wonderplanet.valkyrieanatomia.R;

public class SubViewFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the fragment's layout; onActivityCreated then looks up or creates the
        // overlay FrameLayout inside the activity.
        return inflater.inflate(R.layout.flagment, container, false);
    }
  
	/**
	 * Returns the fragment registered by the first onActivityCreated call, or null if that call
	 * has not happened yet.
	 */
	public static SubViewFragment getInstance()
	{
		return m_Instance;
	}
	
	private Activity				mMyActivity;
	/**
	 * Registry of every overlay, searched linearly by id. Entries whose id was set to -1 are
	 * waiting to be removed on the UI thread, so lookups by their old id no longer find them.
	 */
	private ArrayList<ViewData>		mView = new ArrayList<ViewData>();
	private FrameLayout				mMyLayout;
	/**
	 * Holds the single loading dialog, or null when none is shown; CreateLoadingDialog only builds
	 * one while this is null.
	 */
	private ProgressDialog 			m_ProgressDlg = null;
	/**
	 * Last text seen in any text field; GetTextViewString returns it when the requested id has no
	 * widget.
	 */
	private String					m_EditString = "";
	public static FPSTextView		fps_view = null;
	
	/**
	 * Static handle used by the static entry points and by the inner view classes; it is set once
	 * and never cleared here.
	 */
	private static SubViewFragment	m_Instance;
	
	/**
	 * True from a URL load until its fade-in starts. MyWebView.onSizeChanged starts the fade only
	 * while this is true, and onPageFinished makes the view opaque at once when it is false.
	 */
	boolean 						m_PageRead = false;
	/**
	 * True while the fade-in animation runs, so that onSizeChanged does not start a second one.
	 */
	boolean 						m_WebViewAnimation = false;
	/**
	 * While true, SetViewAlpha leaves web views alone, so the hidden view of a loading URL stays
	 * hidden until its fade ends.
	 */
	boolean 						m_WebViewAlphaBlock = false;
	/**
	 * Static offsets read by MyButton's layout code; MyTextView and MyEditText declare their own
	 * offset fields, which stay 0.
	 */
	private static int				m_OffsetX = 0;
	private static int				m_OffsetY = 0;
	/**
	 * Id of the web view whose load may trigger the fade-in; other web views resizing are ignored.
	 */
	int								m_AnimaItemId;
	/**
	 * Id of the last text field created. A repeat CreateTextView for this id as an edit field is
	 * ignored until the field loses or gains focus, or is removed, which reset this to -1.
	 */
	int								m_OldCreateTextView = -1;
	int								m_ActiveWebView = 0;
	/**
	 * Layout, colors and gravity of the field as they were before it was expanded to full screen;
	 * BackStateTextView restores them only for m_OldTextViewId.
	 */
	protected int					m_OldGravity;
	boolean							m_WebViewCancel = false;
	protected ColorStateList		m_OldTextColor;
	protected ColorStateList		m_OldHintTextColor;
	protected Rect 					m_OldViewLayout = new Rect();
	protected int					m_OldTextViewId = -1;
	/**
	 * True while an edit field is expanded to full screen; TextViewChange saves state and expands
	 * only when it is false.
	 */
	protected boolean				m_TextFocus = false;
	protected boolean				m_FirstChackEnd = false;
	/**
	 * The keyboard Close button, or null when it is not shown; it is set inside a UI-thread
	 * runnable.
	 */
	protected MyButton				m_KeyboardBtn = null;
	/**
	 * Web view for which the keyboard polling loop runs; the loop stops once RemoveWebView sets
	 * this to null.
	 */
	protected MyWebView				m_ActiveWebViewObj = null; 
	/**
	 * Keyboard height measured by the previous poll, in pixels; two equal readings in a row count
	 * as settled.
	 */
	protected int 					m_Webview_oldpos = 0; 
	/**
	 * Number of relayouts done for the current settled height; 0 allows one, and any change in
	 * height resets it.
	 */
	protected int 					m_Webview_invalidate = 0;
	protected boolean 				m_Webview_layoutText = false; 
	private int 					m_Show;
	
	/**
	 * Only the first call registers this fragment and resolves the layout. A later instance keeps
	 * mMyActivity null, and m_Instance keeps pointing at the first fragment.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        
		if(m_Instance == null)
		{
	        mMyActivity = getActivity();
	        m_Instance = this;
	        
	        // Registers this object with native code before any overlay exists, so native calls
	        // that arrive afterwards find a live instance.
	        SetViewActivityJavaObject();
	        
			// Reuses an existing R.id.layout FrameLayout if the activity already has one;
			// otherwise it adds a full-screen one to the content view.
			mMyLayout = (FrameLayout)mMyActivity.findViewById(R.id.layout);
			if(mMyLayout == null)
			{
				mMyLayout = new FrameLayout(mMyActivity);
				mMyLayout.setId(R.id.layout);
		        mMyActivity.addContentView( mMyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT) );
			}
		}
	}

	/**
	 * Does nothing unless DebugLog.isDebug is true. The counter sits 70 px from the right edge,
	 * e.g. a 1080-px wide display gives pos_x 1010.
	 */
	public void  CreateFPSTextView()
    {
		if(DebugLog.isDebug == true)
		{
	    	fps_view = new FPSTextView(mMyActivity);
	        WindowManager wm = ActivityGroupActivity.m_Instance.getWindowManager();
	        Display disp = wm.getDefaultDisplay();
	        DisplayMetrics dm = new DisplayMetrics();
	        disp.getMetrics(dm);
	        fps_view.pos_x = dm.widthPixels - 70;
	        // The view is added on the UI thread because this method may be called from another
	        // thread; pos_x is set before that, so the view is placed when it is added.
	        mMyActivity.runOnUiThread(new Runnable()
	        {  
	              @Override  
	              public void run()
	              {
	    	        mMyLayout.addView(fps_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	        
	    	        fps_view.setBackgroundResource(R.layout.text_noborder);
	    	        fps_view.setBackgroundColor(Color.argb(255,255,255,255));
	    	        fps_view.setGravity(Gravity.CENTER);
	    	        // Text size is 60% of the counter's height in pixels, e.g. height 50 gives 30
	    	        // px.
	    	        fps_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fps_view.height * 0.6f));
	    	        fps_view.setTextColor(Color.BLACK);
	              }  
	        });  
		}
    }

	/**
	 * Static so it can be called before or without the instance; only MyButton reads these values.
	 */
	public static void SetOffset(int _OffsetX,int _OffsetY)
	{
		m_OffsetX = _OffsetX;
		m_OffsetY = _OffsetY;
	}
	
    /**
     * Records the show state; callers pass 1 when a field is clicked or focused and 0 when it is
     * released.
     */
    public void SetViewPosChange(int _Show)
    {
    	m_Show = _Show;
    	
    	mMyActivity.runOnUiThread(new Runnable() 
        {  
            @Override  
            public void run()
            {
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// Dismisses any loading dialog and then clears the registry; the widgets themselves are
    	// not detached from the layout here.
    	HideLoadingDialog();

    	mView.clear();
    	
    	HideLoadingDialog();
    }
    
    
    /**
     * Returns the first entry whose id matches, or null. Passing -1 would match an entry already
     * marked for removal.
     */
    protected ViewData SerchViewItem(int _Id)
    {
    	ViewData data = null;
    	boolean hit = false;
    	
    	for(int i = 0; i < mView.size(); i++)
    	{
    		data = mView.get(i);
    		if(data.id == _Id)
    		{
    			hit = true;
    			break;
    		}
    	}
    	
    	if(hit == false)
    	{
    		data = null;
    	}
    	
    	return data;
    }

    /**
     * Static and assumes m_Instance is set; it re-applies every entry's stored rectangle, e.g.
     * after the activity resumes.
     */
    public static void resume()
    {
    	m_Instance.ViewLayoutReset();
    }
    
    public void ViewLayoutReset()
    {
    	for(int i = 0; i < mView.size(); i++)
    	{
    		ViewData data = mView.get(i);
    		// Passes each entry's own coordinates back to SetLayout, so every view returns to its
    		// recorded rectangle.
    		data.SetLayout(data.x,data.y,data.width,data.height);
    	}
    }
 
    /**
     * Cookies are cleared only on API 21 and above; below that only the flag changes. The null
     * callback means no completion is reported.
     */
    public void RemoveAllCookies()
    {
		m_Webview_layoutText = true;
		
      	if(Build.VERSION.SDK_INT >= 21)
      	{
      		CookieManager.getInstance().removeAllCookies(null);
      	}
    }
    
    // Polls the keyboard height while a web view is active and re-applies the layout once it settles
    protected void WebViewInvalidateChack()
    {
		// The loop ends once no web view is active, because the next poll is scheduled only inside
		// this branch.
		if(m_ActiveWebViewObj != null)
		{
	        InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE); 

	        // With a fullscreen input method, the visible frame does not show the keyboard height,
	        // so polling stops there as well.
	        if(inputMethodManager.isFullscreenMode() == false)
	        {
		        Rect rect = new Rect();
		        mMyActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		        // Keyboard height is the GL surface height minus the visible frame height, e.g.
		        // 1920 - 1200 = 720 px.
		        int value = GLRenderer.mHeight - rect.height();
	
		        // A height counts only when the same positive value is read twice, 200 ms apart;
		        // otherwise the new reading is stored for the next comparison.
		        if(value > 0 && m_Webview_oldpos == value)
		        {
			        if(m_Webview_invalidate == 0)
			        {
			        	// Heights of 15% of the surface or less are ignored, e.g. 0.15 * 1920 =
			        	// 288, so a 720-px keyboard qualifies.
			        	if(value > (GLRenderer.mHeight * 0.15f))
			        	{
							mMyActivity.runOnUiThread(new Runnable()
							{  
					            @Override  
					            public void run()
					            {
					    			// Setting the same LayoutParams again requests a new layout,
					    			// so the children re-run their onLayout code against the
					    			// smaller window.
					    			mMyLayout.setLayoutParams(mMyLayout.getLayoutParams());
					            }
							});  
		        			// At most one relayout happens per settled height, until the height
		        			// changes and resets the counter.
		        			m_Webview_invalidate++;
			        	}
			        }
		        }
		        else
		        {
		        	m_Webview_oldpos = value;
		        	m_Webview_invalidate = 0;
		        }

				// The Handler binds to the current thread's looper; the first call comes from
				// InitWebView on the UI thread, so later polls stay there.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable()
				{  
		            @Override  
		            public void run()
		            {  
			        	WebViewInvalidateChack();
		            }  
		        },200);
	        }
		}
	}
	
    /**
     * Runs on the UI thread from the posted runnables. It links the entry and the widget both ways
     * and marks the entry as not text, so the keyboard and text loops skip it.
     */
    protected void InitWebView(ViewData view)
    {
		final MyWebView webview = new MyWebView(mMyActivity);
        webview.myData = view;
 		view.mView = webview;
		view.text_view = false;
       	
		m_ActiveWebViewObj = webview;
		m_ActiveWebViewObj.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
 		webview.setLongClickable(false);
 		
   		// Resets the keyboard polling state for the new view and starts the 200 ms polling loop.
   		m_Webview_oldpos = 0;
		m_Webview_invalidate = 0;
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable()
		{  
            @Override  
            public void run()
            {  
	        	WebViewInvalidateChack();
            }  
        },200);
		
		m_ActiveWebView = view.id;
		
    	CookieManager.getInstance().setAcceptCookie(true);
       	
        webview.setWebViewClient(new WebViewClient()
        {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
	    		// Native WebViewSelectLink sees each link first; when it returns true the method
	    		// returns true, so the web view does not load the link itself.
	    		boolean bRet = true;

	        	if(WebViewSelectLink(url, true) == false)
	        	{
		        	// For http(s) links a loading dialog is shown; m_PageRead is set only when no
		        	// dialog was up yet, so the fade is armed once per visible load.
		        	if(url.startsWith("https://") || url.startsWith("http://"))
			    	{
				    	if(m_ProgressDlg == null)
				    	{
				    		m_PageRead = true;
				    	}
				    	CreateLoadingDialog();
			    	}
	            	
	            	// The default implementation returns false, which lets the web view load the
	            	// link, including non-http(s) ones.
	            	bRet = super.shouldOverrideUrlLoading(view, url);
	        	}

	        	return bRet;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            	super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            	// Any page end hides the dialog. When no fade is pending (data loads, or a fade
            	// already started), the view is made fully opaque here.
            	super.onPageFinished(view, url);
            	
               	HideLoadingDialog();
              	
              	if(m_PageRead == false)
              	{
              		view.setAlpha(1.0f);
              	}

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
              	// On an error the dialog goes away and the view becomes opaque right away, without
              	// waiting for a fade.
              	HideLoadingDialog();
              	view.setAlpha(1.0f);
            }
        });
        
        webview.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	boolean RetFlag = false;
            	WebView webview = (WebView) v;

                // Back goes one step back in history and consumes the key; with no history it
                // returns false, so the key reaches the activity.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                {
                	if(webview.canGoBack() == true)
                	{
		        		RetFlag = true;
		        		webview.goBack();
                	}
                }
        		
                return RetFlag;
            }
        });
         
        // The view is attached before its settings are changed; JavaScript is turned on for every
        // web view created here.
        view.AddView(mMyActivity,mMyLayout);
        
    	webview.getSettings().setJavaScriptEnabled(true);
    	webview.getSettings().setBuiltInZoomControls(false);
    	webview.setSoundEffectsEnabled(false);
    }
    
    /**
     * RemoveWebView sets the old entry's id to -1 at once, so the following search finds nothing
     * and a new entry is always made. For example, for id 7: the old entry becomes -1, the search
     * returns null, and Flag becomes 1.
     */
    public void CreateWebView(int _id,String _Url, int _x, int _y, int _width, int _height,String _RequestHeader,boolean _bCancel)
    {
		DebugLog.v("SubViewActivity", "CreateWebView:" + _Url + ";" + _x + "," + _y + "," + _width + "," + _height);
		
		RemoveWebView(_id);
		
		int Flag = 0;
    	ViewData view = SerchViewItem(_id);

    	// Decides whether the next loading dialog gets a cancel button.
    	m_WebViewCancel = _bCancel;
    	
    	if(view == null || view.mView == null)
    	{
    		Flag = 1;
        	view = new ViewData();
        	view.id = _id;
        	mView.add(view);
		}

		view.SetLayout(_x, _y, _width, _height);
        // Flag 1 tells the four-argument overload to reuse the entry just added instead of
        // replacing it.
        CreateWebView(_id,_Url,_RequestHeader,Flag);
	}

    public void CreateWebView(int _id,String _Url,String _RequestHeader,int flag)
    {
       	if(!_Url.startsWith("https://") && !_Url.startsWith("http://"))
    	{
		    AssetManager am = mMyActivity.getAssets();
		    try
		    {
				InputStream is = am.open("Data/" + _Url);
				// The stream is opened only to test that the asset exists, and is closed at once.
				is.close();
	
	    		_Url = "file:///android_asset/Data/" + _Url;
			}
		    catch (IOException e){
		    	_Url = MainFragment.LocalData_Path + "/" + "_Data/" + _Url ;
			}
		}
    	
		boolean layout_cpy = false;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		// Keeps the rectangle of any existing entry so a replacement keeps the same position and
		// size.
		ViewData view = SerchViewItem(_id);
		if(view != null)
		{
			layout_cpy = true;
			x = view.x;
			y = view.y;
			w = view.width;
			h = view.height;
		}
		int init_flag = flag;
		// Flag 0 means replace: the old entry is removed and a new one with the same id and the
		// copied rectangle takes its place, which forces a new widget.
		if(flag == 0)
		{
			RemoveWebView(_id);
			view = null;
		}

		if(view == null)
    	{
    		init_flag = 1;
        	view = new ViewData();
        	view.id = _id;
        	mView.add(view);
		}
    	if(layout_cpy == true)
    	{
    		view.SetLayout(x,y,w,h);
    	}

    	mMyActivity.runOnUiThread(new MyWebViewRunable(view,init_flag,_Url,_RequestHeader)
		{
			@Override
			public void run()
			{
            	// A widget is built when the entry is new, or when it has none yet.
            	if(init_flag == 1 || data.mView == null)
            	{
            		InitWebView(data);
            	}

                WebView webview = (WebView)data.mView;

        		// Request header is a flat "name#,#value#,#name#,#value..." list
        		Map<String, String> extraHeaders = new HashMap<String, String>();
        		if(header != null && header.length() > 0)
        		{
	            	// Splits on "#,#" and pairs the items, e.g. "A#,#1#,#B#,#2" gives {A=1, B=2}.
	            	// A trailing name without a value is dropped because the loop needs i+1 <
	            	// length.
	            	String[] headers = header.split("#,#");
	            	if(headers != null)
	            	{
	            		for(int i = 0; (i+1) < headers.length; i+=2)
	            		{
	            			extraHeaders.put(headers[i],headers[i+1]);
	            			DebugLog.i("WebHeader", headers[i] + ":" + headers[i+1]);
	            		}
	            	}
        		}
        		
            	// Arms the fade-in for this entry. The view starts invisible and alpha-blocked
            	// until MyWebView.onSizeChanged runs the fade and its end handler clears the
            	// block.
            	m_AnimaItemId = data.id;
            	m_WebViewAnimation = false;
            	m_PageRead = true;
            	m_WebViewAlphaBlock = true;
            	webview.setAlpha(0.0f);
       	
            	webview.loadUrl(url,extraHeaders);
            	// Shows the loading dialog unless one is already up; onPageFinished or
            	// onReceivedError dismisses it.
            	CreateLoadingDialog();
			}
		}); 
    }

    /**
     * Changes only the stored rectangle of a found entry, of any view kind; an unknown id is
     * ignored.
     */
    public void MoveWebView(int _id, final int _x, final int _y, final int _width, final int _height)
    {
    	ViewData view = SerchViewItem(_id);
		if(view != null)
    	{
			view.SetLayout(_x, _y, _width, _height);
    	}
    }
    
    /**
     * Follows the same remove-then-recreate pattern as CreateWebView, so a new entry is always
     * added. The rectangle is written into the fields directly rather than through SetLayout.
     */
    public void CreateWebView_Data(int _id,String _Data,int _x, int _y, int _width, int _height,String _BaseURL)
    {
		RemoveWebView(_id);
		
		int Flag = 0;
    	ViewData view = SerchViewItem(_id);
    	DebugLog.v("WebView", "HitView:" + view);
    	if(view == null || view.mView == null)
    	{
    		Flag = 1;
        	view = new ViewData();
        	view.id = _id;
        	mView.add(view);
		}
		view.x = _x;
		view.y = _y;
		view.width = _width;
		view.height = _height;
       	
		// Data loads never block alpha changes and never get a cancel button.
		m_WebViewAlphaBlock = false;
		m_WebViewCancel = false;
		
		
        mMyActivity.runOnUiThread(new MyWebViewRunable(view,Flag,_Data,null,_BaseURL)     
        {  
            @Override  
            public void run()
            {
            	if(init_flag == 1 || data.mView == null)
            	{
           		    InitWebView(data);
            	}

            	data.mView.setAlpha(0.0f);
            	
               	m_AnimaItemId = data.id;
            	m_WebViewAnimation = false;
            	// With m_PageRead false no fade starts, and onPageFinished makes the view opaque
            	// when the HTML has loaded.
            	m_PageRead = false;
            	
               	WebView webview = (WebView)data.mView;
               	
               	// Without a base URL, relative links resolve against the local documents folder.
               	if(base_url == null)
            	{
            		base_url = "file://" + MainFragment.LocalDocuments_Path;
            	}
               	// Here the url field holds the HTML text itself, not an address.
               	webview.loadDataWithBaseURL(base_url, url, "text/html", "UTF-8", null);
            }  
        });  
    }
    
     /**
      * Works for any entry kind; CreateCameraView uses it too. The id becomes -1 on the calling
      * thread, so searches fail at once, while the widget is detached later on the UI thread.
      */
     public void RemoveWebView(int _id)
    {
    	ViewData view = SerchViewItem(_id);
    	if(view != null)
    	{
    		view.id = -1;
            mMyActivity.runOnUiThread(new MyRunable(view)
            {  
                @Override  
                public void run() 
                {
                    data.id = -1;

                    if(mView != null)
                    {
	                    // Detaches the widget, drops the entry, hides the dialog and navigation,
	                    // and clears the active web view, which ends the keyboard polling loop.
	                    data.RemoveView(mMyActivity,mMyLayout);
	                    mView.remove(data);
	                    
						HideLoadingDialog();
	                    
	                    if(ActivityGroupActivity.m_Instance != null)
	                    {
							ActivityGroupActivity.m_Instance.SetNavigationInvisible();
	                    }

		                m_ActiveWebViewObj = null;
                    }
                }  
            });  
            
            // The fade flags are reset at once, so a following create starts from a clean state.
            m_WebViewAnimation = false;
            m_WebViewAlphaBlock = false;
        }
        
        return;
    }
     
    /**
     * With CycleInterpolator(1.0f) the interpolation follows one sine period. Alpha is 1 -
     * sin(2πt): it reaches 0 at t = 0.25 (250 ms) and is back to 1 at t = 1. The fill-after
     * setting keeps that final alpha of 1.
     */
    protected void SetWebViewAlphaAnimation(WebView _View)
    {
		AlphaAnimation alpha_anime = new AlphaAnimation(1.0f,0.0f);
		
		alpha_anime.setDuration(1000);
		alpha_anime.setInterpolator(new CycleInterpolator(1.0f));
		alpha_anime.setFillEnabled(true);
		alpha_anime.setFillBefore(true);
		alpha_anime.setFillAfter(true);
		alpha_anime.setAnimationListener(new MyAnimationListener(_View)
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Ends the block so SetViewAlpha can act on web views again. Inside this listener
				// mView is the animated view, not the registry list.
				m_WebViewAnimation = false;
		    	m_WebViewAlphaBlock = false;
				mView.setAlpha(1.0f);
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The view's own alpha was 0 since the load, and it combines with the animation's
				// alpha, so it must be 1 for the fade to show.
				mView.setAlpha(1.0f);
			}
		});

		_View.startAnimation(alpha_anime);
		
		m_WebViewAnimation = true;
		// Clearing m_PageRead stops later size changes from starting the fade again.
		m_PageRead = false;
    }

    public void CreateTextView(int id,int type,int borderStyle,int align,int x,int y,int width,int height,String text,String placeHolder,String backImage,int inputLimit,final int _fontColor,final int _fontSize,final int _placeTextColor,boolean _bEditText)
    {
    	// A repeat call for the last created edit id is ignored. For example, with
    	// m_OldCreateTextView = 5, CreateTextView(5, ..., true) does nothing, while
    	// CreateTextView(5, ..., false) goes ahead.
    	if(m_OldCreateTextView != id || _bEditText == false)
    	{
    		ViewData view_data = SerchViewItem(id);
    		
    	   	boolean init_flag = false;
        	// An existing entry is reused and gets the new rectangle; only a missing entry or
        	// widget leads to a new widget.
        	if(view_data == null || view_data.mView == null)
        	{
        		init_flag = true;
            	view_data = new ViewData();
            	view_data.id = id;
            	
        		DebugLog.v("SubViewActivity", "NewTextObject");
            	view_data.text_view = true;
            	view_data.SetLayout(x,y,width,height);
            	mView.add(view_data);
    		}
        	else
        	{
				view_data.text_view = true;
				view_data.SetLayout(x,y,width,height);
        	}
        	
    		
    		m_OldCreateTextView = id;
            mMyActivity.runOnUiThread(new MyTextViewRunable(view_data,init_flag,type,borderStyle,align,text,placeHolder,backImage,inputLimit,_fontColor,_fontSize,_placeTextColor,_bEditText)
            {  
                @Override  
                public void run()
                {
        			TextView view;
 
                	// The reuse path casts to the class chosen by _bEditText, so the entry must
                	// have been created with the same _bEditText value.
                	if(init_flag || view_data.mView == null)
                	{
                		if(_bEditText == true)
                		{
                			view = new MyEditText(mMyActivity);
		        			((MyEditText)view).myData = view_data;
		        			((MyEditText)view).placeTextColor = placeTextColor;
                		}
                		else
                		{
                			view = new MyTextView(mMyActivity);
		        			((MyTextView)view).myData = view_data;
		        			((MyTextView)view).placeTextColor = placeTextColor;
                		}
                		// The Android view id is set to the entry id; TextViewChange, SetVisible
                		// and the listeners find the entry through it.
                		view.setId(view_data.id);
	        			view_data.mView = view;
	               		view_data.AddView(mMyActivity,mMyLayout);
                	}
                	else
                	{
                		if(_bEditText == true)
                		{
			               	view = (MyEditText)view_data.mView;
		        			((MyEditText)view).placeTextColor = placeTextColor;
		        			view.setId(view_data.id);
                		}
                		else
                		{
			               	view = (MyTextView)view_data.mView;
		        			((MyTextView)view).placeTextColor = placeTextColor;
		        			view.setId(view_data.id);
                		}
                	}
        			

        	        view.setLongClickable(false);
        			
               		InputFilter code_Filter = null;

        	        // Type 0 plain text, 1 visible password, 2 numbers with MySignFilter, 3 email
        	        // keyboard with MyURLFilter, 4 email keyboard with MyMaileFilter, 5 and 6
        	        // phone; any other value keeps the current input type.
        	        switch( type )
        	        {
	        	         case 0:
	        	            view.setInputType(InputType.TYPE_CLASS_TEXT);
	        	            break;
	        	         case 1:
	        	            view.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
	        	            break;
	        	         case 2:
	        	            view.setInputType(InputType.TYPE_CLASS_NUMBER);
	        	        	code_Filter = new MySignFilter();
	        	            break;
	        	         case 3:
	        	            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        	        	code_Filter = new MyURLFilter();
	        	            break;
	        	         case 4:
	        	            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        	        	code_Filter = new MyMaileFilter();
	        	            break;
	        	         case 5:
	        	            view.setInputType(InputType.TYPE_CLASS_PHONE);
	        	            break;
	        	         case 6:
	        	            view.setInputType(InputType.TYPE_CLASS_PHONE);
	        	            break;
	        	         default:
	        	            break;
        	           }

        	        // Style 0 gives an opaque white background and any other value a transparent
        	        // one; the color goes into view_data.color so BackStateTextView can restore
        	        // it.
        	        switch(borderStyle)
        	        {
	        	         case 0:
				        	view.setBackgroundResource(R.layout.text_noborder);
				        	view.setBackgroundColor(Color.argb(255, 255, 255, 255));
				        	view_data.color = Color.argb(255, 255, 255, 255);
	        	            break;
	        	         default:
				        	view.setBackgroundResource(R.layout.text_noborder);
				        	view.setBackgroundColor(Color.argb(0, 0, 0, 0));
				        	view_data.color = Color.argb(0, 0, 0, 0);
	        	            break;
        	           }

        	        // Sizes are in pixels; a value of 0 or less uses 60% of the entry height, e.g.
        	        // height 50 gives 30 px.
        	        if (_fontSize > 0) {
        	        	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fontSize);
        	        } else {
        	        	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view_data.height * 0.6f);
        	        }
        	        view.setText(text);
        	        
        			view.setTextColor(fontColor);
        			view.setHint(placeHolder);
        			view.setHintTextColor(placeTextColor);
        			// The stored text is reset to the field's initial text.
        			m_EditString = text;
        					
        	        // Align 0 and unknown values center the text; 1 is start and 2 is end, both
        	        // vertically centered.
        	        switch(align)
        	        {
	        	         case 0:
	        	        	view.setGravity(Gravity.CENTER);
	        	        	break;
	        	         case 1:
				        	view.setGravity(Gravity.START  | Gravity.CENTER_VERTICAL);
	        	        	break;
	        	         case 2:
				        	view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
	        	        	break;
	        	         default:
	        	        	view.setGravity(Gravity.CENTER);
	        	        	break;
        	        }
        	        
        	        InputFilter Length_Filter = null;
        	        if(inputLimit > 0)
        	        {
	        	    	Length_Filter = new InputFilter.LengthFilter(inputLimit);
        	        }
        	        
        	        // Counts the filters first, then fills an array of exactly that size,
        	        // character filter first. For example, type 2 with limit 4 gives
        	        // [MySignFilter, LengthFilter(4)]. With no filters, setFilters is not called
        	        // and a reused view keeps its old ones.
        	        int cnt = 0;
        	        if(code_Filter != null)
        	        {
        	        	cnt++;
        	        }
        	        if(Length_Filter != null)
        	        {
        	        	cnt++;
        	        }
        	        
                	if(cnt != 0)
                	{
               	        InputFilter[] _inputFilter = new InputFilter[cnt];

                	    cnt = 0;
                	    if(code_Filter != null)
       	        	    {
                	    	_inputFilter[cnt++] = code_Filter;
       	        	    }
                	    if(Length_Filter != null)
       	        	    {
                	    	_inputFilter[cnt++] = Length_Filter;
       	        	    }
               	      	
                	    view.setFilters(_inputFilter);
                	}
        	             	                	             
                    view.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
            			@Override
            			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            			{
            				boolean NextFlag = false;
            				// Only the action bits are kept, so IME option flags in the upper bits
            				// do not stop the matches below.
            				actionId = actionId & EditorInfo.IME_MASK_ACTION;
            				// For the Enter key both down and up are consumed, but only key-up
            				// commits: it hides the keyboard, reports the text to native with OK
            				// true, and restores the field.
            				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
            				{
            					if(event.getAction() == KeyEvent.ACTION_UP)
            					{
            		                InputMethodManager imm = (InputMethodManager) mMyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            		               	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            						
            						SpannableStringBuilder sb = (SpannableStringBuilder)v.getText();
            						String str = sb.toString();
            						m_EditString = str;
            				    	TextViewEdit(v.getId(), str, true);
            				    	
            				    	if(ActivityGroupActivity.m_Instance != null)
            				    	{
            							ActivityGroupActivity.m_Instance.SetNavigationInvisible();
            				    	}
            				    	
            				    	if(m_Instance != null)
                    				{
            				    		m_Instance.SetViewPosChange(0);
                    				}
            				    	
            				    	BackStateTextView((MyEditText)v);
            					}
            					
            					NextFlag = true;
            				}
            				else if(event == null && (actionId == EditorInfo.IME_ACTION_DONE ||
            	 				   actionId == EditorInfo.IME_ACTION_NEXT ||
            	 				   actionId == EditorInfo.IME_ACTION_GO ||
            	 				   actionId == EditorInfo.IME_ACTION_SEARCH))
            				{
            			    	if(ActivityGroupActivity.m_Instance != null)
            			    	{
            						ActivityGroupActivity.m_Instance.SetNavigationInvisible();
            			    	}
            					if(m_Instance != null)
            					{
            						m_Instance.SetViewPosChange(0);
            					}
            					BackStateTextView((MyEditText)v);
            				}

            				return NextFlag;
            			}
                    });
                    
                    view.addTextChangedListener(new MyTextWatcher(view,_bEditText));
                    
            		// A click expands the field only for edit fields; plain text fields only
            		// update the show state.
            		view.setOnClickListener(new View.OnClickListener()
					{
    					@Override
    					public void onClick(View v)
    					{
                    		if(m_Instance != null)
                        	{
                    			m_Instance.SetViewPosChange(1);
                        	}

                    		if(v instanceof MyEditText)	TextViewChange((MyEditText)v,0);
    					}
    				});
                    
            		view.setOnFocusChangeListener(new EditText.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							// Losing focus hides the keyboard and restores the field; gaining
							// focus starts expansion. Either way m_OldCreateTextView is reset so
							// the next create call for this id goes ahead.
							if(hasFocus == false)
							{
			                	InputMethodManager imm = (InputMethodManager)mMyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			                	
			                	if(ActivityGroupActivity.m_Instance != null)
			                	{
			    					ActivityGroupActivity.m_Instance.SetNavigationInvisible();
			                	}
			                	
			                	if(m_Instance != null)
			                	{
				                	m_Instance.SetViewPosChange(0);
			                	}
			                	
			                	BackStateTextView((MyEditText)v);
							}
							else
							{
	                    		if(m_Instance != null)
	                        	{
	                    			m_Instance.SetViewPosChange(1);
	                        	}
	                    		
	                    		TextViewChange((MyEditText)v,0);
							}
							
							m_OldCreateTextView = -1;
						}
					});
                }  
            });

            return; 
    	}
    }
    
    /**
     * Saves the field's original state only while nothing is expanded, so a retry does not
     * overwrite it with the full-screen rectangle. It then waits for the keyboard before
     * expanding.
     */
    public void TextViewChange(final MyEditText view, final int _cnt)
    {
    	ViewData view_data = SerchViewItem(view.getId());

    	if(view_data != null && m_TextFocus == false)
    	{
       		m_OldTextViewId = view.getId();
   			m_OldViewLayout.left = view_data.x;
   			m_OldViewLayout.top = view_data.y;
   			m_OldViewLayout.right = view_data.x + view_data.width;
   			m_OldViewLayout.bottom = view_data.y + view_data.height;
			
           	m_OldTextColor = view.getTextColors();
           	m_OldHintTextColor = view.getHintTextColors();
           	
           	m_OldGravity = view.getGravity();
    	}
        	
		// Lets MyEditText.onSelectionChanged accept range selections while the field is in use.
		view.m_Visible = true;
		
        InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
        
        if(inputMethodManager.isFullscreenMode() == false)
        {
		   	Rect rect = new Rect();
		   	mMyActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int value = GLRenderer.mHeight - rect.height();
			// Keyboard not shown yet: retry a limited number of times
			if(value <= 0 && _cnt < 50)
			{
				Handler mHandler = new Handler();
				mHandler.postDelayed(new SubTextViewRunable(view,_cnt)
				{  
					@Override  
					public void run() 
					{
						TextViewChange(view,cnt+1);
					} 
				},20);  
			}
			else if(value > 0)
			{
				view.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// When the field is expanded, Back sets m_BackKeySkip on the activity and
						// then releases the field; returning false lets the key continue.
						if(keyCode == KeyEvent.KEYCODE_BACK)
						{
							if(m_TextFocus == true)
							{
								if(ActivityGroupActivity.m_Instance != null)
								{
									ActivityGroupActivity.m_Instance.m_BackKeySkip = true;
								}
							}
							BackKeyChack();
						}
						
						return false;
					}
				});
			
		       	mMyActivity.runOnUiThread(new SubTextViewRunable(view)     
		   	    {  
		   	  		@Override  
		   	        public void run()
		           	{  
		   	  			// The check runs again on the UI thread so that only one expansion happens
		   	  			// even if several tries were posted.
		   	  			if(m_TextFocus == false)
		   	  			{
				   	  		m_TextFocus = true;
				   	  		
				   	  		ViewData view_data = SerchViewItem(view.getId());
				   	  		if(view_data == null)
				   	  		{
				   	  			DebugLog.v("Text", "View Data No Hit:" + view.getId());
				   	  		}
				   	  		else
				   	  		{
				   	  			// The field takes the whole GL surface, with top-start gravity and
				   	  			// fixed black on white colors; every other overlay with a widget
				   	  			// is hidden.
				   	  			view.myData.SetLayout(0,0,GLRenderer.mWidth,GLRenderer.mHeight);
				   	  			view.setGravity(Gravity.START  | Gravity.TOP);
				   	        	view.setTextColor(Color.BLACK);
				   				view.setHintTextColor(Color.GRAY);
				   				view.setBackgroundColor(Color.argb(255, 255, 255, 255));
			   					
			   				    final int id = view.getId();
		   				    	for(int i = 0; i < mView.size(); i++)
		   				    	{
		   				    		ViewData data = mView.get(i);
		   				    		if(data.id != id && data.mView != null)
		   				    		{
			           				    data.mView.setVisibility(View.INVISIBLE);
		   				    		}
		   				    	}
		   				    	
				   	    		AddCloseBtn();

	   							// Setting the same params again forces a relayout so the field's
	   							// onLayout applies the new rectangle.
	   							mMyLayout.setLayoutParams(mMyLayout.getLayoutParams());
				   	  		}
		   	  			}
		           	}
		   	    });
			}
        }
    }  
    /**
     * The button's entry is not added to mView, so searches and the registry loops never see it.
     * m_KeyboardBtn is set inside the posted runnable, so it stays null until that runs.
     */
    public void AddCloseBtn()
    {
    	if(m_KeyboardBtn == null)
    	{
        	mMyActivity.runOnUiThread(new Runnable() 
    		{  
    		  	public void run()
    		  	{  
            		ViewData btn_view = new ViewData();
            		btn_view.id = 301;
            		// Places the button by fractions of the GL surface, e.g. on 1920x1080 it sits
            		// at x 1536, y 324 with size 288x162.
            		btn_view.SetLayout((int)(GLRenderer.mWidth * 0.8f), (int)(GLRenderer.mHeight * 0.3f), (int)(GLRenderer.mWidth * 0.15f), (int)(GLRenderer.mHeight * 0.15f));
            		btn_view.text_view = true;
            		
            		m_KeyboardBtn = new MyButton(mMyActivity); 
            		m_KeyboardBtn.setText("Close");

            		m_KeyboardBtn.myData = btn_view;
            		m_KeyboardBtn.setId(btn_view.id);
    				btn_view.mView = m_KeyboardBtn;
    	       		btn_view.AddView(mMyActivity,mMyLayout);

    	       		m_KeyboardBtn.setVisibility(View.VISIBLE);
    	       		m_KeyboardBtn.setGravity(Gravity.CENTER);
    	       		// Text size is 2% of the surface width, e.g. 1920 * 0.02 = 38.4, cast to 38
    	       		// px.
    	       		m_KeyboardBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(GLRenderer.mWidth * 0.02f));

    				
    	       		m_KeyboardBtn.bringToFront();
    	    		m_KeyboardBtn.setOnClickListener(new View.OnClickListener()
    					{
        					@Override
        					public void onClick(View v)
        					{
        			       		// While a field is expanded, the click releases it, which also
        			       		// removes the button; otherwise the button only hides itself.
        			       		if(m_TextFocus == false)
        			       		{
        			       			HideCloseBtn();
        			       		}
        			       		else
        			       		{
        	    					BackKeyChack();
        			       		}
        					}
    					});
    		  	}  
    		});
    	}
    	else
    	{
    		// If the button already exists it is only raised above the other views.
    		m_KeyboardBtn.bringToFront();
    	}
    }
    
    public void HideCloseBtn()
    {
    	if(m_KeyboardBtn != null)
    	{
     	    mMyActivity.runOnUiThread(new Runnable()
    		{  
    	        public void run()
    	        {
    	        	// Checked again on the UI thread, because an earlier posted hide may already
    	        	// have cleared the button.
    	        	if(m_KeyboardBtn != null)
    	        	{
	    	        	m_KeyboardBtn.setVisibility(View.INVISIBLE);
						m_KeyboardBtn.setId(-1);
						m_KeyboardBtn.myData.RemoveView(mMyActivity,mMyLayout);
						m_KeyboardBtn.myData.mView = null;
						m_KeyboardBtn = null;
    	        	}
    	        }  
    		});
    	}
    }
    
	/**
	 * Only acts while a field is expanded; the field comes from the saved id, and its widget must
	 * be a MyEditText.
	 */
	public void  BackKeyChack()
	{
		if(m_TextFocus == true)
		{
			ViewData view_data = SerchViewItem(m_OldTextViewId);
			if(view_data != null)
			{
					InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
					inputMethodManager.hideSoftInputFromWindow(view_data.mView.getWindowToken(), 0);
					
					if(ActivityGroupActivity.m_Instance != null)
					{
						ActivityGroupActivity.m_Instance.SetNavigationInvisible();
					}
					
					if(m_Instance != null)
					{
						m_Instance.SetViewPosChange(0);
					}
					
					BackStateTextView((MyEditText)view_data.mView);
			}
		}
	}
	
	// Waits until the keyboard is closed, then restores the text view's original layout and colors
	protected void BackStateTextView(final MyEditText view)
    {
		Rect rect = new Rect();
		mMyActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int value = GLRenderer.mHeight - rect.height();
		// A gap of more than 5 px counts as keyboard still open; it checks again every 100 ms with
		// no retry limit.
		if(value > 5)
		{
			Handler mHandler = new Handler();
			mHandler.postDelayed(new SubTextViewRunable(view)
			{  
				@Override  
				public void run() 
				{
			    	BackStateTextView(view);
				} 
			},100);
		}
		else
	    {
			// Stops range selections and collapses the current selection before the field is
			// shrunk back.
			view.m_Visible = false;
			view.SelectAreaReset();
			
			HideCloseBtn();

	  		mMyActivity.runOnUiThread(new SubTextViewRunable(view)
		    {  
	    		@Override  
	    		public void run()
	    		{
	    			// The expanded flag is cleared even when the field is not the one whose state
	    			// was saved.
	    			m_TextFocus = false;
	    				
	    			ViewData view_data = SerchViewItem(view.getId());
	    			if(view_data != null)
	    			{
	    				if(m_OldTextViewId == view.getId())
	    				{
	    					// Rebuilds the rectangle from the saved Rect, e.g. left 100, right 400
	    					// gives width 300.
	    					view_data.SetLayout(m_OldViewLayout.left,m_OldViewLayout.top,m_OldViewLayout.width(),m_OldViewLayout.height());
	    					view.setGravity(m_OldGravity);
	    					view.setTextColor(m_OldTextColor);
	    					view.setHintTextColor(m_OldHintTextColor);
	    					view.setBackgroundColor(view.myData.color);
	   					
	    		   			m_OldTextViewId = -1;
	    		   			int id = view.getId();		   				
	    				    // Makes every other overlay with a widget visible, whatever its
	    				    // visibility was before the expansion.
	    				    for(int i = 0; i < mView.size(); i++)
	    				    {
	    				   		ViewData data = mView.get(i);
	    				    	if(data.id != id && data.mView != null)
	    				    	{
	    				    		data.mView.setVisibility(View.VISIBLE);
	    				    	}
	    				    }
	    				}
	    			}
	    		} 
	    	});  
	    }
	}

    /**
     * Static entry point; it assumes m_Instance is set and releases every text field.
     */
    public static void  OutAreaTouch()
	{
    	m_Instance.InvisibleKeyboard();
	}
    
    public void  InvisibleKeyboard()
	{
	    for(int i = 0; i < mView.size(); i++)
	    {
	   		ViewData data = mView.get(i);
	   		// Runs for every text entry, so the keyboard is hidden for each field; each edit field
	   		// starts its own wait, but only the saved field's layout is restored.
	   		if(data.text_view == true)
	   		{
				InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
				inputMethodManager.hideSoftInputFromWindow(data.mView.getWindowToken(), 0);
				
				if(ActivityGroupActivity.m_Instance != null)
				{
					ActivityGroupActivity.m_Instance.SetNavigationInvisible();
				}
				
				if(m_Instance != null)
				{
					m_Instance.SetViewPosChange(0);
				}
				
				if(data.mView instanceof MyEditText)	BackStateTextView((MyEditText)data.mView);
	   		}
	    }
	}

    public void SetTextViewString(int _id,String _str)
    {
    	ViewData view_data = SerchViewItem(_id);
    	
    	// With a known id only that widget changes; otherwise the string is stored and set on
    	// every text widget. Either way MyTextWatcher then reports the new text to native.
    	if(view_data != null && view_data.mView != null)
    	{
            mMyActivity.runOnUiThread(new MySetTextRunable(view_data,_str)
    		{  
                @Override  
                public void run()
                {  
        	        TextView view = (TextView)data.mView;
    				view.setText(str);
                }  
            });
    	}
    	else
    	{
    		m_EditString = _str; 

            mMyActivity.runOnUiThread(new MySetTextRunable(null,_str)
    		{  
                @Override
                public void run()
                {
    				for(int i = 0; i < mView.size(); i++)
    				{
    					ViewData data = mView.get(i);
    					if(data != null && data.text_view == true && data.mView != null)
    					{
    		    	        TextView view = (TextView)data.mView;
    						view.setText(str);
    					}
    				}
                }  
            });
    	}
    }
	
    /**
     * Resets the repeat guard at once, while the entry's id becomes -1 only on the UI thread.
     * Until then the old entry can still be found by its id.
     */
    public void RemoveTextView(int _id)
    {
    	ViewData view_data = SerchViewItem(_id);
    	
    	if(view_data != null)
    	{
    		m_OldCreateTextView = -1;
            mMyActivity.runOnUiThread(new MyRunable(view_data)
    		{  
                @Override  
                public void run() 
                {
                	data.id = -1;

                    if(data.mView != null)
                    {
    		            // Starts the restore wait before the view id is cleared, then hides,
    		            // detaches and drops the entry.
    		            if(data.mView instanceof MyEditText)	BackStateTextView((MyEditText)data.mView);

                        data.mView.setVisibility(View.INVISIBLE);
                        data.mView.setId(-1);
                        InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
  					    inputMethodManager.hideSoftInputFromWindow(data.mView.getWindowToken(), 0);
                        data.RemoveView(mMyActivity,mMyLayout);
                        data.mView = null;
                        mView.remove(data);
                        
                        if(ActivityGroupActivity.m_Instance != null)
                        {
    						ActivityGroupActivity.m_Instance.SetNavigationInvisible();
                        }
                        
                        if(m_Instance != null)
                    	{
                    		m_Instance.SetViewPosChange(0);
                    	}
                    }
                }  
            });
    	}
    }
    
    public void RemoveTextView()
    {
        // All text entries are marked -1 at once, so only entries marked by this call, or earlier
        // ones, are removed on the UI thread.
        for(int i = 0; i < mView.size(); i++)
	    {
	   		ViewData data = mView.get(i);
	   		if(data.text_view == true)
	   		{
				data.id = -1;
	   		}
	    }
    	m_OldCreateTextView = -1;

        mMyActivity.runOnUiThread(new Runnable()
		{  
            @Override  
            public void run()
            {
                for(int i = 0; i < mView.size(); i++)
        	    {
        	   		ViewData data = mView.get(i);
        	   		if(data.text_view == true && data.id == -1 && data.mView != null)
        	   		{
        	    		if(data.mView instanceof MyEditText)	BackStateTextView((MyEditText)data.mView);
        	            data.mView.setVisibility(View.INVISIBLE);
        	            data.mView.setId(-1);

        	            InputMethodManager inputMethodManager =(InputMethodManager)mMyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      					inputMethodManager.hideSoftInputFromWindow(data.mView.getWindowToken(), 0);
        	            data.RemoveView(mMyActivity,mMyLayout);
        	            data.mView = null;
        	            mView.remove(data);
        	            // Removal shifts the later entries down by one, so the index steps back.
        	            // For example, with [A, B] both removed, A goes at i = 0, i becomes -1
        	            // then 0, and B is checked next.
        	            i--;
        	            
                        if(ActivityGroupActivity.m_Instance != null)
                        {
    						ActivityGroupActivity.m_Instance.SetNavigationInvisible();
                        }
                        
                        if(m_Instance != null)
                    	{
                    		m_Instance.SetViewPosChange(0);
                    	}
        	   		}
        	    }
            }  
        });
    }
    
       /**
        * The widget is cast to EditText, so the id must belong to an edit field; an unknown id
        * returns the last stored text.
        */
       public String GetTextViewString(int _id)
       {
       	String str;
       	
       	ViewData view_data = SerchViewItem(_id);
       	if(view_data != null && view_data.mView != null)
       	{
       		EditText text = (EditText)view_data.mView;
       		str = text.getText().toString();
       	}
       	else
       	{
       		str = m_EditString;
       	}
       	return str;
       }
       
       public String GetTextViewString()
       {
       	return m_EditString;
       }

    public void SetViewAlpha(int _id, final float _alpha)
    {
    	// Unknown ids are ignored; the alpha is applied later on the UI thread.
    	ViewData view = SerchViewItem(_id);
    	if(view != null)
    	{
    		mMyActivity.runOnUiThread(new MyAlphaRunable(view,_alpha)
    		{

				@Override
				public void run()
				{
					// Web views are skipped while a URL load blocks alpha changes; text views are
					// always updated.
					if(data.text_view == true || m_WebViewAlphaBlock == false)
					{
						data.mView.setAlpha(alpha);
					}
				}  
    		});  
    	}
    }
    
	/**
	 * Changes views directly, so it must be called on the UI thread. A negative id toggles the
	 * whole overlay layout; any other id is looked up as an Android view id.
	 */
	public void SetVisible(int id,boolean _bVisible)
	{
		FrameLayout layout = (FrameLayout)mMyActivity.findViewById(R.id.layout);
		if(layout != null)
		{
			if(id < 0)
			{
				if(_bVisible == true)
				{
					layout.setVisibility(View.VISIBLE);
				}
				else
				{
					layout.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				View view = layout.findViewById(id);
				if(view != null)
				{
					if(_bVisible == true)
					{
						view.setVisibility(View.VISIBLE); 
					}
					else
					{
						view.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * At most one dialog exists at a time. Back and outside touches cannot dismiss it, and only
	 * with m_WebViewCancel set does it get a message and a negative button.
	 */
	public void CreateLoadingDialog()
    {
    	if(m_ProgressDlg == null)
    	{
	    	m_ProgressDlg  = new ProgressDialog(mMyActivity);
	    	m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		m_ProgressDlg.setCancelable(false);
    		
    		if(m_WebViewCancel == true)
    		{
    			m_ProgressDlg.setMessage("通信中...");
    			m_ProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
						// Tells native code about the cancel before dismissing the dialog; the web
						// view's load is not stopped here.
						OnWebViewCancel();
    					dialog.cancel();
    				}
    			});
    		}
	    	
	    	m_ProgressDlg.show();
    	}
    }
    
    public void HideLoadingDialog()
    {
       	if(m_ProgressDlg != null)
       	{
       		m_ProgressDlg.dismiss();
       	}
    	// The field is cleared in every case, so the next CreateLoadingDialog call builds a new
    	// dialog.
    	m_ProgressDlg = null;
    }
    
    /**
     * Removes any entry with this id, whatever its kind, then always adds a new entry. The camera
     * widget is built on the UI thread and placed with setLayout, and preview starts before it is
     * attached.
     */
    public void CreateCameraView(int _id, int _x, int _y, int _width, int _height)
    {
		DebugLog.v("SubViewActivity", "CreateCameraView:" + _x + "," + _y + "," + _width + "," + _height);
		
		RemoveWebView(_id);
		
		final ViewData view = new ViewData();
		view.id = _id;
		mView.add(view);

		view.SetLayout(_x, _y, _width, _height);
		
        mMyActivity.runOnUiThread(new MyRunable(view)     
        {  
            @Override  
            public void run()
            {
               	MyCameraView camera = new MyCameraView(mMyActivity);
               	view.mView = camera;
            	// Puts the preview surface above the other windows' surfaces, so it draws on top.
            	camera.setZOrderOnTop(true);
                camera.setZOrderMediaOverlay(true);
            	camera.setSoundEffectsEnabled(false);
            	camera.setLayout(data.x, data.y, data.width, data.height);
            	camera.startPreview();
          		data.AddView(mMyActivity,mMyLayout);
            }  	
        });
    }
    
    /**
     * Assumes the entry holds a MyCameraView. Preview is stopped and the object destroyed before
     * the widget is detached; the id becomes -1 only on the UI thread.
     */
    public void RemoveCameraView(int _id)
    {
		ViewData view_data = SerchViewItem(_id);
    	if(view_data != null)
    	{
            mMyActivity.runOnUiThread(new MyRunable(view_data)
    		{  
                @Override  
                public void run()
                {
                	if(data.mView != null)
                	{
                		MyCameraView camera = (MyCameraView)data.mView;
                		camera.stopPreview();
                		camera.objectDestroy();
                		
                		data.id = -1;
                		data.mView.setVisibility(View.INVISIBLE);
                		data.mView.setId(-1);
                		data.RemoveView(mMyActivity,mMyLayout);

                		data.mView = null;
                		mView.remove(data);
                	}
                }
    		});
    	}
    }
    
    /**
     * Runs on the calling thread and assumes the entry's widget has already been created as a
     * MyCameraView.
     */
    public void StopCameraView(int _id)
    {
		ViewData view_data = SerchViewItem(_id);
    	if(view_data != null)
    	{
          	MyCameraView camera = (MyCameraView)view_data.mView;
    		camera.stopPreview();
    	}
    }
    
    public void StartCameraView(int _id)
    {
		ViewData view_data = SerchViewItem(_id);
    	if(view_data != null)
    	{
          	MyCameraView camera = (MyCameraView)view_data.mView;
    		camera.startPreview();
    	}
    }

     /**
      * Opens the URL in a custom tab with a blue toolbar, the page title shown, and slide
      * animations in both directions. It uses getActivity(), so the fragment must be attached.
      */
     public void OpenChromeCustomTab(String _Url)
     {
     		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

     		   builder.setToolbarColor(Color.BLUE)
     		          .setShowTitle(true);

     		builder.setStartAnimations(this.getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
     		builder.setExitAnimations(this.getActivity(), R.anim.slide_in_left, R.anim.slide_out_right);

     		CustomTabsIntent customTabsIntent = builder.build();
     		customTabsIntent.launchUrl(this.getActivity(), Uri.parse(_Url));
     	
     }
    /**
     * Implemented in native code. TextViewEdit receives field text with an OK flag,
     * WebViewSelectLink returns true for links it handles itself, OnWebViewCancel reports a dialog
     * cancel, and SetViewActivityJavaObject registers this object.
     */
    private native void TextViewEdit(int id,String str, boolean OK);         
    private native boolean WebViewSelectLink(String _url,boolean bFlag);         
    private native void LobiReturn();         
    private native void SetViewActivityJavaObject();
    private native void setTouch(int MoveStatus, int x, int y);
   	private native void OnWebViewCancel();         
    
   /**
    * Posted runnables keep the entry found at post time, so they work on that entry even if the
    * registry changes before they run.
    */
   protected abstract class MyRunable implements Runnable
   {
       protected ViewData data;

        public MyRunable (ViewData _data)
        {
            data = _data;
        }

        @Override
        public abstract void run();
   }
    

   protected abstract class MyAlphaRunable implements Runnable
   {
	   protected ViewData data;
	   protected float alpha;
	   
        public MyAlphaRunable (ViewData _data,float _alpha)
        {
            data = _data;
            alpha = _alpha;
        }

        @Override
        public abstract void run();
   }
    
   /**
    * init_flag 1 means the web view must be built; url holds an address or, for data loads, the
    * HTML text; base_url stays null unless given.
    */
   protected abstract class MyWebViewRunable implements Runnable
   {
	   protected ViewData data;
	   protected int init_flag;
	   protected String url;
	   protected String header;
	   protected String base_url;
	   
        public MyWebViewRunable (ViewData _data,int _flag, String _url,String _RequestHeader)
        {
            data = _data;
            init_flag = _flag;
        	url = _url;
        	header = _RequestHeader;
        	base_url = null;
        }
        
	    public MyWebViewRunable (ViewData _data,int _flag, String _url,String _RequestHeader,String _BaseUrl)
	    {
	        data = _data;
	        init_flag = _flag;
	    	url = _url;
	    	header = _RequestHeader;
	    	base_url = _BaseUrl;
	    }

        @Override
        public abstract void run();
   }
   
   /**
    * A null data means the text goes to every text widget instead of one entry.
    */
   protected abstract class MySetTextRunable implements Runnable
   {
	   protected ViewData data;
	   protected String str;
	   
	  public MySetTextRunable (ViewData _data, String _str)
        {
            data = _data;
            str = _str;
        }

        @Override
        public abstract void run();
   }
   
   /**
    * Copies every creation argument so the UI-thread runnable builds the field from the values of
    * this call.
    */
   protected abstract class MyTextViewRunable implements Runnable
   {
       protected ViewData view_data;
       protected boolean init_flag;
       protected int type;
       protected int borderStyle;
       protected int align;
       protected String text;
       protected String placeHolder;
       protected String backImage;
       protected int inputLimit;
       protected boolean _bEditText;
       protected int fontColor;
       protected int fontSize;
       protected int placeTextColor;

        public MyTextViewRunable (ViewData _data,boolean _init_flag,int _type,int _borderStyle,int _align,String _text,String _placeHolder,String _backImage,int _inputLimit,int _fontColor,int _fontSize,int _placeTextColor,boolean _EditText)
        {
            view_data = _data;
            init_flag = _init_flag;

            type = _type;
            borderStyle = _borderStyle;
            align = _align;
            text = _text;
            placeHolder = _placeHolder;
            backImage = _backImage;
            inputLimit = _inputLimit;
            _bEditText = _EditText;
            fontColor = _fontColor;
            fontSize = _fontSize;
            placeTextColor = _placeTextColor;
        }

        @Override
        public abstract void run();
   }

   
   /**
    * cnt counts keyboard-wait retries; the one-argument constructor starts it at 0.
    */
   protected abstract class SubTextViewRunable implements Runnable
   {
       protected MyEditText view;
       protected int cnt;

        public SubTextViewRunable (MyEditText _view)
        {
            view = _view;
            cnt = 0;
        }
        
        public SubTextViewRunable (MyEditText _view,int _cnt)
        {
            view = _view;
            cnt = _cnt;
        }

        @Override
        public abstract void run();
   }

   /**
    * Keeps the animated view; an anonymous subclass supplies the callbacks. The field name hides
    * the fragment's mView list inside that subclass.
    */
   protected abstract class MyAnimationListener implements Animation.AnimationListener 
   {
	   protected View mView;
	   
	   public MyAnimationListener(View _data)
       {
           mView = _data;
       }
   }

	
		protected class MySignFilter implements InputFilter
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Accepts inserted text only if every character is in the listed ASCII ranges,
				// else rejects the whole chunk. For a deletion the source is empty, the pattern
				// fails, and "" is returned, which matches the deletion.
				return source.toString().matches("^[!-@^-`{-~]+$") ? source : "";
			}
		}
		
		protected class MyAlphabetFilter implements InputFilter
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Letters only; an insert holding any other character is dropped in full.
				return source.toString().matches("^[a-zA-Z]+$") ? source : "";
			}
		}
		protected class MyNumberFilter implements InputFilter
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				return source.toString().matches("^[0-9%+-=*/]+$") ? source : "";
			}
		}
		
		protected class MyURLFilter implements InputFilter
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Digits, letters, '@', '.', '_', ':', '/' and '-'; for example "a b" is rejected
				// completely because of the space.
				return source.toString().matches("^[0-9a-zA-Z@\\.\\_:/\\-]+$") ? source : "";
			}
		}
		
		protected class MyMaileFilter implements InputFilter
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Same set as the URL filter but without ':' and '/'.
				return source.toString().matches("^[0-9a-zA-Z@\\.\\_\\-]+$") ? source : "";
			}
		}
		
		
		
    /**
     * Pins itself to its entry's rectangle plus its own offsets, which stay 0 and hide the
     * fragment's static offsets.
     */
    protected class MyTextView extends TextView
    {
        public int m_OffsetX = 0;
        public int m_OffsetY = 0;
        public ViewData myData;
        public boolean m_Visible;
        public int placeTextColor;
        
        public MyTextView(Context context)
        {
            super(context);
        }
        
        @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
		}

		@Override
		protected void onLayout(boolean changed,int left,int top,int right,int bottom)
		{
			super.onLayout(changed,left,top,right,bottom);
			// Only the origin is checked; for example, if the parent places it at (0, 0) while
			// myData.x is 100, it lays itself out again at x 100.
			if(left != (myData.x + m_OffsetX) || top != (myData.y + m_OffsetY))
			{
				layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
			}
		}
        
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
				boolean RetFlag = false;
		    	
			// Back key-up is consumed and only resets navigation and the show state; all other
			// keys, including Back key-down, go through dispatchKeyEvent.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
		    	if(ActivityGroupActivity.m_Instance != null)
		    	{
					ActivityGroupActivity.m_Instance.SetNavigationInvisible();
		    	}
		    	   	
				if(m_Instance != null)
				{
	            	m_Instance.SetViewPosChange(0);
				}
			}
			else
			{
				RetFlag = super.dispatchKeyEvent(event);
			}
				
				return RetFlag;
			}
		
		/**
		 * Empty on purpose for plain text fields so callers can treat both field kinds alike.
		 */
		public void SelectAreaReset() 
		{
		 
		}
    }
    
    /**
     * Same layout pinning and Back handling as MyTextView, plus control over text selection.
     */
    protected class MyEditText extends EditText
    {
        public int m_OffsetX = 0;
        public int m_OffsetY = 0;
        public ViewData myData;
        public boolean m_Visible;
        public int placeTextColor;
        
        public MyEditText(Context context)
        {
            super(context);
        }
        
    	public MyEditText(Context context, AttributeSet attrs) {
    	    super(context, attrs);
    	}
    	
    	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
    	    super(context, attrs, defStyle);
    	}
    	
        @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
   		{
   			super.onSizeChanged(w, h, oldw, oldh);
   			layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
   		}
   		
   		@Override
   		protected void onLayout(boolean changed,int left,int top,int right,int bottom)
   		{
   			super.onLayout(changed,left,top,right,bottom);
   			if(left != (myData.x + m_OffsetX) || top != (myData.y + m_OffsetY))
   			{
   				layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
   			}
   		}
        
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			boolean RetFlag = false;
	    	
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
		    	if(ActivityGroupActivity.m_Instance != null)
		    	{
					ActivityGroupActivity.m_Instance.SetNavigationInvisible();
		    	}
		    	   	
				if(m_Instance != null)
				{
	            	m_Instance.SetViewPosChange(0);
				}
			}
			else
			{
				RetFlag = super.dispatchKeyEvent(event);
			}
				
			return RetFlag;
		}

     	@Override
		protected void onSelectionChanged(int selStart, int selEnd)
    	{
    		// While the field is not in use, a range selection collapses to its start, e.g. (2, 5)
    		// becomes (2, 2). That triggers this method again with equal ends, which then goes to
    		// super.
    		if(m_Visible == false && selStart != selEnd)
			{
				setSelection(selStart,selStart);
			}
    		else if(selStart != -1 && selEnd != -1)
			{
				super.onSelectionChanged(selStart, selEnd);
			}
    		else
    		{
    			// Positions of -1 reset the cursor to the start.
    			setSelection(0,0);
    		}
    	}
        
	    public void SelectAreaReset()
        {	   	    	
   			setSelection(0,0);
   			
   			if(mMyActivity != null)
   			{
	   			// onCreateActionMode returns false, so the started action mode is cancelled at
	   			// once.
	   			mMyActivity.startActionMode(new ActionMode.Callback()
				{
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item)
					{
						return false;
					}
					@Override
					public void onDestroyActionMode(ActionMode mode) 
					{
					}
				});
   			}
		}
    }
    
    /**
     * Pinned to its entry's rectangle with no offsets. A resize starts the fade only while a load
     * is armed, no fade is running, and this view is the one that was loaded.
     */
    protected class MyWebView extends WebView
    {
        public ViewData myData;
        
        public MyWebView(Context context)
        {
            super(context);
        }
        
        @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
        	super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x,myData.y,myData.x + myData.width,myData.y + myData.height);

			if(m_Instance.m_PageRead == true && m_Instance.m_WebViewAnimation == false && m_Instance.m_AnimaItemId == myData.id)
         	{
	        	m_Instance.SetWebViewAlphaAnimation(this);
         	}
        }
        
    }
    
    protected class MyCameraView extends CameraView
    {
        public ViewData myData;
        
        public MyCameraView(Context context)
        {
            super(context);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
        	super.onSizeChanged(w, h, oldw, oldh);
        	// CreateCameraView does not assign myData, so this branch runs only when myData is
        	// set; otherwise placement comes from setLayout.
        	if(myData != null)
        	{
        		layout(myData.x,myData.y,myData.x + myData.width,myData.y + myData.height);
        	}
        }
    }
    
    /**
     * Unlike the text classes it has no own offset fields, so it uses the fragment's static
     * offsets set by SetOffset.
     */
    protected class MyButton extends Button
    {
    	public ViewData myData;
        
        public MyButton(Context context)
        {
            super(context);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
        	super.onSizeChanged(w, h, oldw, oldh);
			layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
        }
        
		@Override
		protected void onLayout(boolean changed,int left,int top,int right,int bottom)
		{
			super.onLayout(changed,left,top,right,bottom);
			if(left != (myData.x + m_OffsetX) || top != (myData.y + m_OffsetY))
			{
				layout(myData.x + m_OffsetX,myData.y + m_OffsetY,m_OffsetX + myData.x + myData.width,myData.y + m_OffsetY + myData.height);
			}
		}
    }
    
    /**
     * Stores and reports every text change to native; the cast in afterTextChanged relies on
     * bEditText matching the view's class.
     */
    protected class MyTextWatcher implements TextWatcher
    {
   	    public TextView my_view;
   	    public boolean bEditText;
   	    
   	    MyTextWatcher()
   	    {
   	    }

   	    MyTextWatcher(TextView _view,boolean _bEditText)
   	    {
   	    	my_view = _view;
   	    	bEditText = _bEditText;
   	    }
   		
   		@Override
   		public void onTextChanged(CharSequence s, int start, int before, int count)
   		{
   			String str = s.toString();
   			m_EditString = str;
   			// Reports with the widget's Android view id, which CreateTextView set to the entry id.
   			TextViewEdit(my_view.getId(), str, true);
   		}

   		@Override
   		public void beforeTextChanged(CharSequence s, int start, int count, int after)
   		{
   		}

   		@Override
   		public void afterTextChanged(Editable s)
   		{
      		// When the text becomes empty, the hint color is set again from the field's stored
      		// placeTextColor.
      		if(s.toString().length() <= 0)
      		{
      			if(bEditText == true)
      			{
      				my_view.setHintTextColor(((MyEditText)my_view).placeTextColor);
      			}
      			else
      			{
      				my_view.setHintTextColor(((MyTextView)my_view).placeTextColor);
      			}
      		}
   		}
    }   	   
}
