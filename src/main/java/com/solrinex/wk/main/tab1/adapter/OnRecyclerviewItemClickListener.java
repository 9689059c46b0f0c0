/*
 * Callback that receives the clicked view and that row's position in the list.
 */
package com.solrinex.wk.main.tab1.adapter;

import android.view.View;

public interface OnRecyclerviewItemClickListener {
    void onItemClickListener(View view, int pos);
}
