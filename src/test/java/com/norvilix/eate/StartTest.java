package com.norvilix.eate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.ui.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsCatalogueLayout() {
        signIn("tester");
        Activity main = openCatalogue();
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getApplication() instanceof MyApplication);
        RecyclerView list = main.findViewById(R.id.product_list);
        assertNotNull(list);
        assertNotNull(main.<EditText>findViewById(R.id.product_query));
        assertEquals(3, list.getChildCount());
    }
}
