package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The current-version screens that nothing starts: each opens with its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void productListListsTheServersProducts() {
        Intent intent = new Intent().putExtra("product_list_id", "11").putExtra("product_list_title", "照片书");
        ProductListActivity list = Start.open(ProductListActivity.class, intent);
        ListView lv = list.findViewById(R.id.lv_product_list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertNotNull(Start.findText(row, "旅行时光"));
        assertNotNull(Start.findText(row, "宝贝成长"));
    }
}
