package jp.daldabex.purchase;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Headless fragment that ActivityGroupActivity hands the activity results it does not handle
 * itself.
 */
public class PurchaseFragment extends Fragment {

	/**
	 * Only the first instance to reach onActivityCreated claims this. Tests may assign it
	 * directly.
	 */
	static public PurchaseFragment m_Instance = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Headless: it exists only to receive forwarded results.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (m_Instance == null) {
			m_Instance = this;
		}
	}
}
