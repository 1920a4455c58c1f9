/*
 * Shows the price explanation for one order. The serializable "order" extra supplies the address
 * from getPl(), which is loaded into a WebView that keeps followed links inside itself.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Order;

/**
 * 订单价格说明：WebView打开订单的pl地址
 */
public class MainOrder_prices extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_order_prices);
        Order order = (Order) getIntent().getSerializableExtra("order");
        WebView web = (WebView) findViewById(R.id.prices_web);
        web.setWebViewClient(new WebViewClient());
        // The order extra is read without a check, so the launcher must always provide it.
        web.loadUrl(order.getPl());
    }

    public void back(View v) {
        finish();
    }
}
