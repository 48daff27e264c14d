/*
 * Relabels a full keyboard of Buttons, six rows of fourteen key codes, by asking MultiHolder for
 * each key's label in plain or colon form.
 */
package com.norvilix.eate.ui.view;

import app.keys.MultiHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

public class ButtonsViewFull extends LinearLayout {

    /* Key code of each button, row by row; 0 fills unused slots */
    public static final short[][] keyCodes =
    { { 27, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 46 },
      { 192, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 189, 187, 8 },
      { 9, 81, 87, 69, 82, 84, 89, 85, 73, 79, 80, 219, 221, 220 },
      { 20, 65, 83, 68, 70, 71, 72, 74, 75, 76, 186, 222, 13, 0 },
      { 16, 90, 88, 67, 86, 66, 78, 77, 188, 190, 191, 0, 0, 0 },
      { 17, 91, 18, 32, 224, 232, 0, 0, 0, 0, 0, 0, 0, 0 } };

    public ButtonsViewFull(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    /**
     * Converts d density-independent pixels to whole pixels for this view's display, e.g. 10 dp at
     * density 1.5 gives 15.
     */
    public final int dpToPx(int d) {
        return Math.round(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, getResources().getDisplayMetrics() ) );
    }

    /* Sets the label of every button; button ids count up from 1 in key order */
    public final void updateLabels(boolean colonForm) {
        // Padding is cleared on every relabel.
        setPadding(0, 0, 0, 0);
        int id = 1;

        for (short row[] : keyCodes) {
             for (short keyCode : row) {
                 ((Button)findViewById(id)).setText(MultiHolder.lookupKeyLabel(keyCode, colonForm));
                id++;
            }
        }
    }
}
