package app.serverlist;

import V.c0_2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields are filled by ProductListAdapter right after construction.
 */
public final class HeaderViewHolder extends c0_2 {
    public ImageView icon;
    public TextView title;
    public TextView description;
    public TextView account;

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
