package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.ui.activity.MainActivity;
import com.norvilix.eate.ui.activity.ServerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The catalogue lists, filters and opens products. */
public class CatalogTest extends AppTest {
    private static final UUID DUNGEON_QUEST = UUID.fromString("aaaaaaaa-0002-4000-8000-000000000002");

    private RecyclerView list;

    private Activity launchCatalogue() {
        signIn("tester");
        Activity main = openCatalogue();
        list = main.findViewById(R.id.product_list);
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title));
        }
        return titles;
    }

    private void type(EditText query, String text) {
        query.setText(text);
        host.pump();
    }

    /** Marshals the intent as Android does between the two activities. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(CatalogTest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void catalogueListsFiltersAndOpensProduct() {
        Activity main = launchCatalogue();
        assertEquals(List.of("Cosmic Racer", "Dungeon Quest", "Puzzle Garden"), titles());
        View card = list.getChildAt(1);
        assertEquals("steam", text(card, R.id.account));
        assertEquals("Исследуйте подземелья и сражайтесь с монстрами.", text(card, R.id.description).trim());
        ImageView picture = card.findViewById(R.id.img);
        assertTrue(host.pumpUntil(() -> picture.getDrawable() != null, 10000));

        EditText query = main.findViewById(R.id.product_query);
        type(query, "ГОНКИ"); // an alias of Cosmic Racer
        assertEquals(List.of("Cosmic Racer"), titles());
        type(query, "garden");
        assertEquals(List.of("Puzzle Garden"), titles());
        type(query, "");
        assertEquals(3, titles().size());

        list.getChildAt(1).performClick();
        Intent sent = shadowOf(app()).getNextStartedActivity();
        ServerActivity server = host.start(parcelled(sent));
        ProductResponse product = server.productResponse;
        assertEquals(DUNGEON_QUEST, product.productId);
        assertEquals("Dungeon Quest", product.title);
        assertEquals("steam", product.requiredAccount);
        assertEquals("<p>Исследуйте <i>подземелья</i> и сражайтесь с монстрами.</p>", product.descriptionRu);
    }

    @Test
    public void newCatalogueScreenKeepsTheQuery() {
        Activity main = launchCatalogue();
        type(main.findViewById(R.id.product_query), "quest");
        main.finish();
        host.pump();

        Activity again = host.launch();
        assertEquals("quest", ((EditText) again.findViewById(R.id.product_query)).getText().toString());
        list = again.findViewById(R.id.product_list);
        assertTrue(host.pumpUntil(() -> titles().equals(List.of("Dungeon Quest")), 10000));
    }

    @Test
    public void failedRequestShowsDialog() {
        launchCatalogue();
        standIns.platform.failNext("/product-manager/product/listFull2", 500);
        host.stack.peek().pause().resume(); // the list is asked for again on resume
        assertTrue(host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("code=500"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(dialog.isShowing());
        assertTrue(host.top() instanceof MainActivity);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(3, list.getChildCount());
    }
}
