package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.texts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.httpclient.ServerResponse;
import com.norvilix.eate.service.ClickServerEvent;
import com.norvilix.eate.ui.activity.ServerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import app.serverlist.CatalogStore;
import app.serverlist.ListResultCallback;
import retrofit2.Response;

/** The server list of a product (ServerActivity). */
public class ServerListTest extends AppTest {
    static final String HINT = "Нажмите, чтобы подобрать сервер автоматически или выберите сервер вручную";

    private final List<ClickServerEvent> clicks = new ArrayList<>();

    @Subscribe
    public void onEvent(ClickServerEvent event) {
        clicks.add(event);
    }

    @Test
    public void listsFiltersAndPostsTheTappedServer() {
        signIn("tester");
        // The device knows where it is: at Tver Home.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(56.8587);
        here.setLongitude(35.9176);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ServerActivity screen = openServers("Cosmic Racer");
        assertEquals("Cosmic Racer", MyApplication.getSessionManager().selectedProduct.getTitle());
        RecyclerView list = screen.findViewById(R.id.server_list_sfc);
        assertTrue(host.pumpUntil(() -> list.getChildCount() == 5, 10000));

        // Header, then the servers nearest first, each with its labels.
        assertEquals(List.of("Cosmic Racer", HINT), texts(list.getChildAt(0)));
        assertEquals(List.of("Tver Home", "Tver", "Готов", "0 км"), texts(list.getChildAt(1)));
        assertEquals(List.of("Moscow Central", "Moscow", "Готов", "Пробный", "161 км"), texts(list.getChildAt(2)));
        assertEquals(List.of("St Petersburg North", "Saint Petersburg", "Занят", "472 км"), texts(list.getChildAt(3)));
        assertEquals(List.of("Kazan East", "Kazan", "Готов", "821 км"), texts(list.getChildAt(4)));
        assertTrue(host.pumpUntil(() -> cityImage(list, 1) != null && cityImage(list, 4) != null, 10000));

        // The query matches the city too; the toggle keeps listening servers only.
        EditText search = screen.findViewById(R.id.server_search);
        search.setText("saint");
        host.pump();
        assertEquals(2, list.getChildCount());
        assertEquals("St Petersburg North", texts(list.getChildAt(1)).get(0));
        search.setText("");
        View near = screen.findViewById(R.id.server_button_location);
        near.performClick();
        host.pump();
        assertEquals(R.drawable.round_button_background_enabled, shadowOf(near.getBackground()).getCreatedFromResId());
        assertEquals(List.of("Tver Home", "Moscow Central", "Kazan East"),
                List.of(name(list, 1), name(list, 2), name(list, 3)));
        assertEquals(4, list.getChildCount());

        // A tap on a row posts that server; a tap on the header posts none (automatic choice).
        EventBus.getDefault().register(this);
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        assertEquals(2, clicks.size());
        assertSame(MyApplication.getSessionManager().getFilteredServers().get(1), clicks.get(0).serverResponse);
        assertEquals("<b>Moscow</b> Central", clicks.get(0).serverResponse.getName());
        assertNull(clicks.get(1).serverResponse);
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);

        // The list again, its servers now without a distance (no location): no row keeps one.
        List<ServerResponse> unplaced = new ArrayList<>(MyApplication.getSessionManager().services);
        unplaced.forEach(s -> s.distance = null);
        new ListResultCallback(MyApplication.getSessionManager(), 1).onResponse(null, Response.success(unplaced));
        host.pump();
        assertEquals(4, list.getChildCount());
        assertTrue(IntStream.range(1, list.getChildCount())
                .noneMatch(i -> String.join(" ", texts(list.getChildAt(i))).endsWith(" км")));
    }

    @Test
    public void withoutAProductTheScreenClosesAtOnce() {
        // Only its creation: the host, as Android, gives an activity that finishes in onCreate no onStart or onResume.
        assertTrue(host.start(new Intent(app(), ServerActivity.class)).isFinishing());
        host.pump();
    }

    /** Kind 1 keeps groups 30 km apart (counted from the distance that opened the group) in order. */
    @Test
    public void serverGroupsKeepTheirOrder() {
        CatalogStore store = new CatalogStore();
        List<ServerResponse> servers = new ArrayList<>();
        for (long metres : new long[] {0, 10_000, 35_000, 40_000, 64_000, 70_000, 200_000}) {
            ServerResponse s = new ServerResponse();
            s.distance = metres;
            servers.add(s);
        }
        new ListResultCallback(store, 1).onResponse(null, Response.success(servers));
        List<Number> got = new LinkedList<>();
        store.services.forEach(s -> got.add(s.distance));
        assertEquals(List.of(0L, 10_000L), sorted(got.subList(0, 2)));
        assertEquals(List.of(35_000L, 40_000L, 64_000L), sorted(got.subList(2, 5)));
        assertEquals(List.of(70_000L, 200_000L), got.subList(5, 7));
    }

    private static String name(RecyclerView list, int row) {
        return texts(list.getChildAt(row)).get(0);
    }

    private static Object cityImage(RecyclerView list, int row) {
        return list.getChildAt(row).<ImageView>findViewById(R.id.img).getDrawable();
    }

    private static List<Long> sorted(List<Number> numbers) {
        List<Long> out = new ArrayList<>();
        numbers.forEach(n -> out.add(n.longValue()));
        out.sort(null);
        return out;
    }
}
