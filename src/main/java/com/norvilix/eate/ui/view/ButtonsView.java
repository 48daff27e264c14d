/*
 * Builds a keypad inside this RelativeLayout from a list of button bindings. Each view is placed
 * to the end of the one before it and below the last view of the previous row. Key code 9 starts a
 * new row, 8 adds an empty Space, and any other code adds a labelled Button; codes 4, 3 and 1 also
 * get a CompositeTouchListener (modes 0, 1 and 2). Views take ids counting up from 1, and those
 * ids serve as the layout anchors.
 */
package com.norvilix.eate.ui.view;

import app.keypad.ButtonBinding;
import app.keypad.ButtonsViewKeyListener;
import app.keypad.CompositeTouchListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Space;

import java.util.LinkedList;

public class ButtonsView extends RelativeLayout {
    public static final int NONE = 0;

    public ButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    /**
     * rowWidth is converted from dp and becomes the width of every single button, not of the row.
     * Height is fixed at 48 dp, so at density 2.0 a rowWidth of 60 gives a 120 by 96 px button.
     */
    public final void layoutButtons(LinkedList<ButtonBinding> buttonBindings, int rowWidth) {
        int id = 1;
        int ref_id = NONE;
        int rowAboveId = NONE;
        int buttonWidthPx;
        int buttonHeightPx;
        for (ButtonBinding button : buttonBindings) {
            buttonWidthPx = Math.round(TypedValue.applyDimension(
                       TypedValue.COMPLEX_UNIT_DIP, rowWidth, getResources().getDisplayMetrics()));
            buttonHeightPx = Math.round(TypedValue.applyDimension(
                       TypedValue.COMPLEX_UNIT_DIP, 48,       getResources().getDisplayMetrics()));
            /* Type 9 ends the row: the next buttons are placed below the last one added */
            if (button.keyCode == 9) {
               // Row breaks take no id, so id - 1 is the last view placed. A break before any view
               // leaves rowAboveId at 0, which RelativeLayout reads as the rule being off, as with
               // ref_id at the start of a row.
               rowAboveId = id - 1;
               ref_id = NONE;
               continue;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidthPx, buttonHeightPx);
            /* 17 is RelativeLayout.END_OF */
            lp.addRule(17, ref_id);
            lp.addRule(RelativeLayout.BELOW, rowAboveId);
            /* Type 8 leaves an empty gap */
            if (button.keyCode == 8) {
                Space space = new Space(getContext());
                space.setLayoutParams(lp);
                space.setId(id);
                addView(space);
            }
            else {
                Button btn = new Button(getContext());
                if (button.keyCode == 4) {
                     btn.setOnTouchListener(new CompositeTouchListener(
                                0,
                                button));
                }
                if (button.keyCode == 3) {
                     btn.setOnTouchListener(new CompositeTouchListener(
                                1,
                                button));
                }
                if (button.keyCode == 1) {
                    // Only code 1 also gets a key listener, and it is bound to this whole view
                    // rather than to the binding.
                    btn.setOnKeyListener(new ButtonsViewKeyListener(this));
                    btn.setOnTouchListener(new CompositeTouchListener(
                                2,
                                button));
                }
                btn.setText(button.label);
                btn.setLayoutParams(lp);
                btn.setId(id);
                /* 25% opacity */
                btn.getBackground().setAlpha(64);
                addView(btn);
            }
            id = id + 1;
            // Spaces take ids too, so a gap becomes the anchor for the next button in its row.
            ref_id = id - 1;
        }

    }

}
