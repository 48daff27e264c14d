/*
 * Shows the server list for one product and turns a chosen server into a session start. onCreate
 * reads the product from the intent, stores it as the selected product in the shared CatalogStore,
 * and attaches the store's adapter and saved search text to the views. Each onResume queries
 * public servers for that product near the last known location, and the callback fills the store.
 * A server click posts a sticky StartSessionEvent; if nothing subscribes to it, the
 * NoSubscriberEvent handler starts the session foreground service with that event.
 */
package com.norvilix.eate.ui.activity;

import com.norvilix.eate.httpclient.NorvilixApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;

import org.greenrobot.eventbus.Subscribe;

import app.ui.BaseFragmentActivity;
import app.ui.ButtonClickListener;
import app.ui.QueryTextWatcher;

import app.serverlist.CatalogStore;
import app.serverlist.ListResultCallback;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ImageButton;

import org.parceler.Parcels;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.PublicServersParams;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.httpclient.UserGeo;
import com.norvilix.eate.service.SessionManagerService;
import com.norvilix.eate.service.StartSessionEvent;
import com.norvilix.eate.service.ClickServerEvent;

import java.util.Collections;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

public class ServerActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate and read by onResume and the click handler, which would fail if onCreate
     * finished early.
     */
    public ProductResponse productResponse;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickServerEvent event) {
        // The notification permission request runs asynchronously, and the session starts whether
        // or not it is granted.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
        }
        StartSessionEvent sse = new StartSessionEvent();
        String token = ((MyApplication) this.getApplication()).getPrefs().getString("X-Auth-Token", null);
        // The stored token must be a UUID string, or UUID.fromString throws; a missing token gives
        // a null token.
        sse.setToken(token != null ? UUID.fromString(token) : null);
        sse.setProductResponse(productResponse);
        sse.setServerResponse(event.serverResponse);
        // Posted sticky so the event stays on the bus, and a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(sse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoSubscriberEvent event) {
        Object payload = event.originalEvent;
        if (payload instanceof StartSessionEvent) {
            StartSessionEvent in_ssctx = (StartSessionEvent) payload;

            // The channel must exist before the foreground service posts its notification;
            // creating it again with the same id does not add a duplicate.
            NotificationChannel mChannel = new NotificationChannel(MyApplication.sessionChannelId, "Session state", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            Context context = this.getApplicationContext();
            Intent intent = new Intent(context, SessionManagerService.class);
            Parcelable encoded = Parcels.wrap(in_ssctx);
            intent.putExtra("serviceIntent", encoded);
            context.startForegroundService(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            this.finish();
            return;
        }

        Parcelable product_response = bundle.getParcelable("PRODUCT_RESPONSE_KEY");
        productResponse = Parcels.unwrap(product_response);
        CatalogStore catalogStore = MyApplication.getSessionManager();
        ProductResponse response = productResponse;
        synchronized (catalogStore.lock) {
            // The selected product is written under the store's lock because other users of the
            // store read it under the same lock.
            catalogStore.selectedProduct = response;
        }
        this.setContentView(R.layout.activity_catalog);

        ImageButton buttonBack = (ImageButton) findViewById(R.id.server_button_back);
        buttonBack.setOnClickListener(new ButtonClickListener(0,this));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.server_list_sfc);
        if(recyclerView!=null) {
            recyclerView.setAdapter(MyApplication.getSessionManager().serverAdapter);
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
            int orientation = this.getResources().getConfiguration().orientation;
            // Orientation 2 is landscape, where the single-span grid scrolls horizontally; any
            // other value gives vertical scrolling.
            if (orientation == 2) {
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            } else {
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        }

        ImageButton buttonLocation = findViewById(R.id.server_button_location);
        CatalogStore locationStore = MyApplication.getSessionManager();
        boolean listeningOnly;
        synchronized (locationStore.lock) {
            listeningOnly = locationStore.listeningOnly;
        }
        // The location button's background shows whether the store's listening-only flag is set.
        if(listeningOnly){
            buttonLocation.setBackground(getDrawable(R.drawable.round_button_background_enabled));
        }else{
            buttonLocation.setBackground(getDrawable(R.drawable.round_button_background));
        }
        buttonLocation.setOnClickListener(new ButtonClickListener(1,this));

        EditText search = (EditText) findViewById(R.id.server_search);
        if(search!=null){
            CatalogStore queryStore = MyApplication.getSessionManager();
            CharSequence serverQuery;
            synchronized (queryStore.lock) {
                serverQuery = queryStore.serverQuery;
            }
            // The saved query is restored before the watcher is attached, so restoring it does not
            // fire a query change.
            search.setText(serverQuery);
            search.addTextChangedListener(new QueryTextWatcher(1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        UserGeo userGeo = new UserGeo();
        try {
            // getLastKnownLocation throws SecurityException without location permission; the catch
            // then leaves the geo fields unset while the request below is still sent.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                userGeo.setLongitude(location.getLongitude());
                userGeo.setLatitude(location.getLatitude());
                userGeo.setRadius(40076000);
            } else {
                // Default is Moscow center
                userGeo.setLongitude(37.61556);
                userGeo.setLatitude(55.75222);
                userGeo.setRadius(40076000);
            }
        }catch (Exception e){
            // no-op
        }

        CatalogStore catalogStore = MyApplication.getSessionManager();
        MyApplication application = (MyApplication) this.getApplication();
        ProductResponse response = productResponse;
        NorvilixApi api = ServiceFactory.getService(application);
        PublicServersParams params = new PublicServersParams();
        params.setPublished(Boolean.TRUE);
        // The request is limited to published servers of the one selected product, with the chosen
        // coordinates and radius.
        params.setProducts(Collections.singletonList(response.productId));
        params.setGeo(userGeo);
        // The call runs in the background, and the callback writes the results into the shared
        // store, which feeds the adapter set in onCreate.
        api.getPublicServers(params).enqueue(new ListResultCallback(catalogStore, 1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Coarse location is requested when the activity starts; until it is granted, onResume
        // cannot read a location.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},   101);
        }
    }
}
