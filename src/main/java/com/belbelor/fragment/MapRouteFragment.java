package com.belbelor.fragment;

import androidx.fragment.app.Fragment;

/**
 * Route map screen. Its host implements UiMapRouteTitle, so the screen can put its title in the
 * host's title bar.
 */
public class MapRouteFragment extends Fragment {

	/**
	 * selected 0 shows name as the title with an up arrow; 1 restores the logo.
	 */
	public interface UiMapRouteTitle {
		public void SetMapRouteTitleBar(String name, int selected);
	}
}
