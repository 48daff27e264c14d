/*
 * A plain holder for the server list's header row; ProductListAdapter fills its four views after
 * inflating the layout.
 */
package app.serverlist;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView description;
    public TextView account;

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
