package com.vellaza.baselib.ui;

import android.view.View;

import com.vellaza.baselib.model.DocumentList;

import java.util.ArrayList;

public interface ItemClickListener {
    /**
     * Called when the item view at the given position is clicked.
     */
    void onItemClick(View v, int pos, ArrayList<DocumentList> documentLists);

}
