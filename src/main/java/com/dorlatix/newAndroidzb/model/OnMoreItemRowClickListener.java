/*
 * Callback interface for reacting to a click, passing the clicked View.
 */
package com.dorlatix.newAndroidzb.model;

import android.view.View;

public interface OnMoreItemRowClickListener {
    void onClick(View view);
}
