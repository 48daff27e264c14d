package com.norvilix.eate.ui.activity;

import app.tasks.AccountRefreshTask;

import app.ui.AccountClickListener;
import app.ui.BaseFragmentActivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.ServiceFactory;

public class AccountActivity extends BaseFragmentActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        Button log_out = findViewById(R.id.log_out);
        // log_out uses listener mode 0 and account_back uses mode 1. Keep each number paired with
        // its button.
        log_out.setOnClickListener(new AccountClickListener(this, 0));
        ImageButton account_back = findViewById(R.id.account_back);
        account_back.setOnClickListener(new AccountClickListener(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is requested on every resume, not only on create, so returning to this
        // screen asks for it again.
        MyApplication application = (MyApplication) getApplication();
        NorvilixApi client = ServiceFactory.getService(application);
        client.getMyAccount()
                .enqueue(new AccountRefreshTask(this, client, 4, false));
    }
}
