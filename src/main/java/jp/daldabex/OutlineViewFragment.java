/*
 * A fragment that inflates R.layout.flagment and, once its activity is created, stores itself in
 * the static m_Instance and calls CreateOutLineView. CreateOutLineView does nothing here, so
 * subclasses can add their own views. MyImageView fixes its own bounds from its ViewData on each
 * size change.
 */
package jp.daldabex;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tw.wonderplanet.valkyrieanatomia.R;

public class OutlineViewFragment extends Fragment {

	protected static OutlineViewFragment m_Instance = null;
	
    protected MyImageView outline;
    protected MyImageView outtitle;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flagment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		m_Instance = this;
		CreateOutLineView();
	}
	
	protected void CreateOutLineView(){
	}
	
	protected class MyImageView extends ImageView {
	    /**
	     * Must be set before the view is first sized, since onSizeChanged reads it.
	     */
	    public ViewData myData;	
	    public MyImageView(Context context) {
	        super(context);
	    }
	    
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	super.onSizeChanged(w, h, oldw, oldh);

	        layout(myData.x, myData.y,
	               myData.x + myData.width, myData.y + myData.height);

	    }
	}
}
