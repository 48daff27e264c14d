package com.norvilix.eate.ui.activity;

import app.ui.ButtonClickListener;
import app.ui.BaseFragmentActivity;
import app.ui.QueryTextWatcher;

import app.serverlist.CatalogStore;
import app.serverlist.ListResultCallback;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.ServiceFactory;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ImageButton button = (ImageButton) findViewById(R.id.main_account);
        button.setOnClickListener(new ButtonClickListener(0, this));

        RecyclerView recyclerView = findViewById(R.id.product_list);
        // findViewById returns null when the inflated layout lacks the view, and the list setup is
        // then skipped.
        if (recyclerView != null) {
            recyclerView.setAdapter(MyApplication.getSessionManager().productAdapter);
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
            int orientation = this.getResources().getConfiguration().orientation;
            // Landscape gets HORIZONTAL. Every other orientation, including undefined, gets
            // VERTICAL.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            } else {
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Tells RecyclerView that adapter changes never alter its own size, so it skips
            // relayout of the view itself.
            recyclerView.setHasFixedSize(true);
        }

        EditText query = findViewById(R.id.product_query);
        if (query != null) {
            CatalogStore store = MyApplication.getSessionManager();
            CharSequence productQuery;
            // Read under store.lock so the query is taken as one consistent value.
            synchronized (store.lock) {
                productQuery = store.productQuery;
            }
            query.setText(productQuery);
            // Added after setText, so restoring the saved query does not fire the watcher.
            query.addTextChangedListener(new QueryTextWatcher(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CatalogStore store = MyApplication.getSessionManager();
        MyApplication application = (MyApplication) this.getApplication();
        // The product list is requested again on every resume, not only on first creation.
        ServiceFactory.getService(application).listProducts(2000).enqueue(new ListResultCallback(store, 0));
    }
}
