/*
 * Callback interface that receives a clicked view and an integer position.
 */
package com.belbelor.activity;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
