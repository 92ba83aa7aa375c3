/*
 * Builds linear layout managers for RecyclerViews.
 */
package com.project.mylibrary.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {

    /**
     * @param type 1 a vertical list, otherwise a horizontal one
     */
    public static RecyclerView.LayoutManager getLayoutManager(Context context, int type) {
        // Type 1 gives a vertical list; any other value, such as 0 or 2, gives a horizontal one.
        // Items are never laid out in reverse.
        int orientation = type == 1 ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL;
        return new LinearLayoutManager(context, orientation, false);
    }

    public static void setLayoutManager(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, Context context) {
        // Only the layout manager is applied to the view.
        recyclerView.setLayoutManager(layoutManager);
    }
}
