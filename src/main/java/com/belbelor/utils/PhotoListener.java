package com.belbelor.utils;

import android.net.Uri;

import java.util.List;

/**
 * Callbacks for a photo list. A swipe passes the position and the current URI list.
 */
public interface PhotoListener {
	   void handleItemSwiped(int position, List<Uri> uriList);
	  //handle active UI compoennt to show that a cell has been selected
	   void handleItemSelected();
	   //handle active UI compoennt to show that a cell has been cleared
	   void handleItemCleared();
	}
