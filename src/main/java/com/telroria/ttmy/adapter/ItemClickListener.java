/*
 * Callback that reports a tapped item's view and its adapter position.
 */
package com.telroria.ttmy.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
