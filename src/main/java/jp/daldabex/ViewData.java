/*
 * Holds one View with its position, size and flags, and lays it out, attaches it to or detaches it
 * from a FrameLayout; each method that uses mView does nothing when it is null.
 */
package jp.daldabex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewData {
	public View mView;		// View本体
	public boolean text_view;
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int color;

	public void SetLayout(int _x,int _y,int _w,int _h) {
		x=_x;
		y=_y;
		width=_w;
		height=_h;
		if (mView!=null) {
			// Applied at once, so a view that already exists gets the new bounds as soon as they
			// are stored.
			mView.layout(x, y, x+width, y+height);
		}
	}

	public void AddView(Activity _activity,FrameLayout layout) {
		if ((mView==null)||(layout==null)) return;
		ViewGroup.LayoutParams lpr;
		
		// Only text views get the stored width and height; other views wrap their content.
		if (text_view) {
			lpr=new ViewGroup.LayoutParams(width,height);
		}else{
			lpr=new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		layout.addView(mView,lpr);
	}

	public void AddView(Activity _activity,FrameLayout layout,ViewGroup.LayoutParams lpr) {
		if ((mView==null)||(layout==null)||(lpr==null)) return;
		layout.addView(mView,lpr);
	}

	public void RemoveView(Activity _activity,FrameLayout layout) {
		if ((mView==null)||(layout==null)) return;
		layout.removeView(mView);
		// Clearing mView turns later calls into no-ops until a new view is assigned.
		mView=null;
	}

}
