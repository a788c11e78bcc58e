/*
 * Builds in code a centered hint on a search background, with equal padding on all four sides.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** A search box that only opens the search screen when tapped. */
public class StiffSearchBar extends TextView {

    public StiffSearchBar(Context context) {
        super(context);
        setText(R.string.stiff_search_hint);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_stiff_search);
        // Converts 10 dp to pixels. At density 3.0 this gives 30 px; at 1.5 it gives 15. The cast
        // drops any fraction.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
