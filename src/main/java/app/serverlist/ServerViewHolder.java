/*
 * A plain holder for one server row; ProductListAdapter finds its seven views at creation, then on
 * each bind sets or clears their text, colours and images.
 */
package app.serverlist;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public ImageView stateIcon;
    public ImageView cityImage;
    public TextView name;
    public TextView cityName;
    public TextView stateLabel;
    public TextView trialLabel;
    public TextView distanceLabel;

    public ServerViewHolder(View itemView) {
        super(itemView);
    }
}
