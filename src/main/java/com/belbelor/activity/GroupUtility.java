/*
 * Checks through the content provider whether a group row exists with the given group id under the
 * given parent id.
 */
package com.belbelor.activity;

import android.content.Context;
import android.database.Cursor;

import com.belbelor.database.BelbeLorContentProvider;

public class GroupUtility {

  public boolean checkIsInGroup(Context context, String groupid, String parentId) {
    boolean isin = false;

    String[] mProjection = {"groupid", "groupname", "colorcode", "parentid"};

    String mSelectionClause = "groupid =? AND parentid =? ";
    String[] mSelectionClause2 = {groupid, parentId};

    Cursor cursor =
        context
            .getContentResolver()
            .query(
                BelbeLorContentProvider.CONTENT_URI_GROUP,
                mProjection,
                mSelectionClause,
                mSelectionClause2,
                "groupname");

    // Any number of matching rows, including duplicates, gives true; zero rows give false, and the
    // cursor is closed before returning.
    if (cursor.getCount() > 0) {
      isin = true;
    }
    cursor.close();
    return isin;
  }
}
