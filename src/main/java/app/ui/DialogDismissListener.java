package app.ui;

import android.content.DialogInterface;

/**
 * Takes no action on click; closing the dialog is left to the dialog itself.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Does nothing beyond reading the activity's static field
        int code = BaseFragmentActivity.DEFAULT_CODE;
    }
}
