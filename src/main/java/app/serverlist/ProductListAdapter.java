/*
 * Drives two RecyclerViews from the shared CatalogStore: mode 0 lists the filtered products, and
 * any other mode lists the filtered servers beneath one header row. Each count and row bind
 * fetches the store through MyApplication.getSessionManager() and reads its filtered lists. The
 * store's cache keeps these calls from refiltering each time, and a notifyDataSetChanged after new
 * data shows the rebuilt list. In server mode, position 0 is the header built from the selected
 * product, and each later position maps to server index position minus one.
 */
package app.serverlist;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;

import java.util.Objects;

import app.ui.ButtonClickListener;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 selects the product list; any other value, such as the 1 used by CatalogStore's
     * serverAdapter, selects the server list.
     */
    public final int mode;

    public ProductListAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            // Each call refilters only when the store's cache flag has been cleared; otherwise it
            // returns the cached list.
            case 0: return MyApplication.getSessionManager().getFilteredProducts().size();
            // The extra one is the header row, so an empty server list still shows one item.
            default: return MyApplication.getSessionManager().getFilteredServers().size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.mode) {
            // View type 0 marks the header at position 0, and 1 marks every server row; product
            // mode keeps the default type, which onCreateViewHolder ignores there.
            case 1: return position == 0 ? 0 : 1;
            default: return super.getItemViewType(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0: {
                ProductViewHolder viewHolder;
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(2131427370, parent, false);
                viewHolder = new ProductViewHolder(v);
                // The views are looked up once here, so binding only sets their contents.
                viewHolder.image = (v.findViewById(R.id.img));
                viewHolder.description = (v.findViewById(R.id.description));
                viewHolder.title = (v.findViewById(R.id.title));
                viewHolder.account = (v.findViewById(R.id.account));
                return viewHolder;
            }
            default: {
                RecyclerView.ViewHolder viewHolder;
                View v;
                // viewType comes from getItemViewType, so 0 builds the header holder and any other
                // value builds a server row.
                if (viewType == 0) {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(2131427375, parent, false);
                    parent.getResources();
                    // The header is 256 dp wide and full height in landscape, and full width and
                    // 256 dp tall otherwise; applyDimension converts dp to pixels using the
                    // display density, and Math.round makes the result a whole number.
                    if (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        v.setLayoutParams(new ViewGroup.LayoutParams(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, parent.getContext().getResources().getDisplayMetrics())), ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, parent.getContext().getResources().getDisplayMetrics()))));
                    }
                    HeaderViewHolder headerHolder = new HeaderViewHolder(v);
                    headerHolder.icon = (v.findViewById(R.id.img));
                    headerHolder.description = (v.findViewById(R.id.description));
                    headerHolder.title = (v.findViewById(R.id.title));
                    headerHolder.account = (v.findViewById(R.id.account));
                    viewHolder = headerHolder;
                } else {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(2131427374, parent, false);
                    ServerViewHolder serverHolder = new ServerViewHolder(v);
                    serverHolder.stateIcon = (v.findViewById(R.id.stateIcon));
                    serverHolder.cityImage = (v.findViewById(R.id.img));
                    serverHolder.name = (v.findViewById(R.id.title));
                    serverHolder.cityName = (v.findViewById(R.id.cityName));
                    serverHolder.stateLabel = (v.findViewById(R.id.stateLabel));
                    serverHolder.trialLabel = (v.findViewById(R.id.trialLabel));
                    serverHolder.distanceLabel = (v.findViewById(R.id.distanceLabel));
                    viewHolder = serverHolder;
                }
                return viewHolder;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0: {
                // Product positions map one to one onto the filtered list, because no header is
                // counted in this mode.
                ProductResponse user = MyApplication.getSessionManager().getFilteredProducts().get(position);
                ProductViewHolder vh = (ProductViewHolder) holder;

                if (user.getTitle() != null) {
                    vh.title.setText(user.getTitle());
                }

                if (user.getRequiredAccount() != null) {
                    vh.account.setText(user.getRequiredAccount());
                }

                if (user.getDescriptionRu() != null) {
                    // The Russian description is parsed as HTML in compact mode, so tags inside it
                    // render as formatting rather than as text.
                    vh.description.setText(Html.fromHtml(user.getDescriptionRu(), Html.FROM_HTML_MODE_COMPACT));
                }

                View view = vh.itemView;
                // Glide loads the product image asynchronously and center-crops it into the row's
                // image view.
                if (user.getCardPicture() != null) {
                    RequestManager requests = Glide.with(view.getContext());
                    RequestBuilder<Drawable> request = requests.load(user.getPagePicture());
                    request.transform(new CenterCrop()).into(vh.image);
                }

                // Product rows pass code 2 and the product to ButtonClickListener; server rows
                // pass 3 and the server.
                view.setOnClickListener(new ButtonClickListener(2, user));
                return;
            }
            default: {
                // Holder view types match getItemViewType, so only the holder created for position
                // 0 takes this branch.
                if (holder.getItemViewType() == 0) {
                    CatalogStore s = MyApplication.getSessionManager();
                    ProductResponse user;
                    // selectedProduct is read under the same lock that the network callback holds
                    // while it swaps the lists.
                    synchronized (s.lock) {
                        user = s.selectedProduct;
                    }
                    HeaderViewHolder vh = (HeaderViewHolder) holder;

                    if (user.getTitle() != null) {
                        vh.title.setText(user.getTitle());
                    }

                    // The header text is fixed: it tells the user to tap the header for an
                    // automatic server choice or to pick a server from the list.
                    vh.description.setText("Нажмите, чтобы подобрать сервер автоматически или выберите сервер вручную");

                    if (user.getRequiredAccount() != null) {
                        vh.account.setText(user.getRequiredAccount());
                    }

                    if (user.getCardPicture() != null) {
                        RequestManager requests = Glide.with(vh.itemView.getContext());
                        RequestBuilder<Drawable> request = requests.load(user.getPagePicture());
                        request.transform(new CenterCrop()).into(vh.icon);
                    }

                    // Tapping the header posts a ClickServerEvent instead of opening a particular
                    // server.
                    vh.itemView.setOnClickListener(new ServiceStartClickListener());
                } else {
                    // Minus one skips the header at position 0, matching the extra row counted in
                    // getItemCount().
                    ServerResponse server = MyApplication.getSessionManager().getFilteredServers().get(position - 1);
                    ServerViewHolder vh = (ServerViewHolder) holder;

                    // Each server field below either sets or clears its view, rather than skipping
                    // it when null.
                    if (server.getName() != null) {
                        vh.name.setText(Html.fromHtml(server.getName(), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        vh.name.setText(null);
                    }

                    if (server.getCityName() != null) {
                        vh.cityName.setText(server.getCityName());
                    } else {
                        vh.cityName.setText(null);
                    }

                    if (server.getState() != null) {
                        // State LISTEN gets the green ready label, any other non-null state gets
                        // the orange busy label, and a null state gets a blank label with a
                        // transparent background.
                        if (Objects.equals(server.getState(), "LISTEN")) {
                            vh.stateLabel.setText("Готов");
                            vh.stateLabel.setBackgroundColor(Color.parseColor("#00cc66"));
                        } else {
                            vh.stateLabel.setText("Занят");
                            vh.stateLabel.setBackgroundColor(Color.parseColor("#ff9900"));
                        }
                    } else {
                        vh.stateLabel.setText(null);
                        vh.stateLabel.setBackgroundColor(0);
                    }

                    // hasTrial returns a Boolean, so it is null-checked before unboxing; null and
                    // false both clear the label.
                    if (server.hasTrial() != null && server.hasTrial()) {
                        vh.trialLabel.setText(2131558441);
                        vh.trialLabel.setBackgroundColor(Color.parseColor("#00cc66"));
                    } else {
                        vh.trialLabel.setText(null);
                        vh.trialLabel.setBackgroundColor(0);
                    }

                    Resources res = vh.itemView.getContext().getResources();

                    if (server.getDistance() != null) {
                        // Integer division truncates to whole thousands, so a distance of 45,900
                        // is shown as 45.
                        int distance = server.getDistance().intValue() / 1_000;
                        // The string resource is used as a format whose single argument is that
                        // whole-thousands count.
                        vh.distanceLabel.setText(String.format(res.getString(2131558437), distance));
                    } else {
                        vh.distanceLabel.setText(null);
                    }

                    // Picks one of 46 placeholder drawables from the server's hash
                    int resId = 2131165184;
                    // The remainder is taken before Math.abs, so negative hashes also land in 0 to
                    // 45. For example, a hash of -47 gives -47 % 46 = -1 and so case 1, while a
                    // remainder of 0 keeps the initial resId.
                    switch (Math.abs(server.hashCode() % 46)) {
                        case 1: resId = 2131165185; break;
                        case 2: resId = 2131165196; break;
                        case 3: resId = 2131165207; break;
                        case 4: resId = 2131165218; break;
                        case 5: resId = 2131165225; break;
                        case 6: resId = 2131165226; break;
                        case 7: resId = 2131165227; break;
                        case 8: resId = 2131165228; break;
                        case 9: resId = 2131165229; break;
                        case 10: resId = 2131165186; break;
                        case 11: resId = 2131165187; break;
                        case 12: resId = 2131165188; break;
                        case 13: resId = 2131165189; break;
                        case 14: resId = 2131165190; break;
                        case 15: resId = 2131165191; break;
                        case 16: resId = 2131165192; break;
                        case 17: resId = 2131165193; break;
                        case 18: resId = 2131165194; break;
                        case 19: resId = 2131165195; break;
                        case 20: resId = 2131165197; break;
                        case 21: resId = 2131165198; break;
                        case 22: resId = 2131165199; break;
                        case 23: resId = 2131165200; break;
                        case 24: resId = 2131165201; break;
                        case 25: resId = 2131165202; break;
                        case 26: resId = 2131165203; break;
                        case 27: resId = 2131165204; break;
                        case 28: resId = 2131165205; break;
                        case 29: resId = 2131165206; break;
                        case 30: resId = 2131165208; break;
                        case 31: resId = 2131165209; break;
                        case 32: resId = 2131165210; break;
                        case 33: resId = 2131165211; break;
                        case 34: resId = 2131165212; break;
                        case 35: resId = 2131165213; break;
                        case 36: resId = 2131165214; break;
                        case 37: resId = 2131165215; break;
                        case 38: resId = 2131165216; break;
                        case 39: resId = 2131165217; break;
                        case 40: resId = 2131165219; break;
                        case 41: resId = 2131165220; break;
                        case 42: resId = 2131165221; break;
                        case 43: resId = 2131165222; break;
                        case 44: resId = 2131165223; break;
                        case 45: resId = 2131165224; break;
                    }

                    // getDrawable with a null theme loads the drawable without any theme
                    // attributes applied.
                    vh.stateIcon.setImageDrawable(res.getDrawable(resId, null));

                    // The image address joins the files.baseUrl system property, or its default
                    // when unset, with the city name and .jpg; Glide loads it asynchronously and
                    // center-crops it into the view.
                    if (server.cityName != null) {
                        final var url = System.getProperty("files.baseUrl", "https://files.example") + "/web/cities/" + server.cityName + ".jpg";
                        RequestManager requests = Glide.with(vh.itemView.getContext());
                        RequestBuilder<Drawable> request = requests.load(url);
                        request.transform(new CenterCrop()).into(vh.cityImage);
                    } else {
                        vh.cityImage.setImageDrawable(null);
                    }

                    vh.itemView.setOnClickListener(new ButtonClickListener(3, server));
                }
            }
        }
    }
}
