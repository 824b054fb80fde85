/*
 * Robolectric tests that drive the Home tab's screens one after another against the stub server,
 * which each test starts first. Each step opens an activity through the Robolectric lifecycle,
 * taps views or calls the page bridge, then takes the intent the screen started and opens the next
 * screen from it. The helpers find views by class in the window's view tree, read the HTML a
 * WebView was given, and call the WebView's "api" bridge by reflection. Other tests prepare shared
 * state first through Config, WorkDao2 or form posts to the server, then check what screens or
 * models read back from it.
 */
package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.dao.WorkDao2;
import com.telroria.ttmy.model2.HomeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import king.dominic.jlibrary.View.LoopView;
import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The Home tab's jobs through the screens as the program joins them, against the stub server: a banner opens
 * its article; a category lists its products, a template opens the product's details (price, pages) and the
 * editor; a work is ordered with a technique.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void startServer() {
        StubServer.start();
    }


    /**
     * Builds the activity through create, start, resume and visible, then gives its window focus
     * so focus-dependent code runs as on a device.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true).get();
    }

    /** The screen the given one started last, opened with its intent. */
    static Activity next(Activity from, String name) {
        // Robolectric hands out started intents in a queue, and this call removes one, so a later
        // call sees the next intent the screen started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("com.telroria.ttmy.activity." + name, intent.getComponent().getClassName());
        try {
            // The class is loaded from the intent's component name; a name that cannot be loaded
            // becomes an AssertionError, which fails the test.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first match in a depth-first, parent-before-children walk from the decor view;
     * found.get(0) throws IndexOutOfBoundsException when nothing in the tree matches.
     */
    static <T extends View> T first(Activity a, Class<T> cls) {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), cls, found);
        return cls.cast(found.get(0));
    }

    /**
     * The root itself is tested before its children, so a matching ViewGroup comes before any
     * matching view inside it.
     */
    private static void find(View root, Class<?> cls, List<View> out) {
        if (cls.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), cls, out);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String articleHtml(Activity article) {
        WebView wv = first(article, WebView.class);
        // Yields null while the WebView has not yet had data loaded with a base URL, which lets a
        // caller wait on a non-null result.
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** The page's api bridge answering getConfig(key), as the page's script calls it. */
    public static String pageConfig(WebView page, String key) throws ReflectiveOperationException {
        Object api = shadowOf(page).getJavascriptInterface("api");
        // The bridge's getConfig(String) is looked up by reflection on the object's runtime class
        // and its result is cast to String.
        return (String) api.getClass().getMethod("getConfig", String.class).invoke(api, key);
    }

    static Activity openHome() throws InterruptedException {
        Activity main = com.telroria.ttmy.Start.launch();
        ListView list = main.findViewById(R.id.lv_home);
        // The list counts as loaded only once it has an adapter and more than one child.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return main;
    }

    @Test
    public void bannerOpensItsArticle() throws Exception {
        Activity home = openHome();
        // The pager is taken as the LoopView's first child.
        ViewPager banners = (ViewPager) ((LoopView) home.findViewById(R.id.loop_view_home)).getChildAt(0);
        waitFor(() -> banners.getChildCount() > 0);
        // the guide banner is on its page and on the padding page before the first (the pager loops)
        int clicks = 0;
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (String.valueOf(banners.getChildAt(i).getTag()).contains("banner_guide")) {
                banners.getChildAt(i).performClick();
                clicks++;
            }
        }
        assertEquals(2, clicks);
        ArticleActivity article = (ArticleActivity) next(home, "ArticleActivity");
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("articleId"));
        waitFor(() -> articleHtml(article) != null);
        assertTrue(articleHtml(article).contains("三步做一本照片书"));
        assertEquals("照片书制作指南", text(article, R.id.center_text));
    }

    @Test
    public void categoryListsProductsAndTheDetailsShowThePrice() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.iv_left).performClick(); // 照片书
        Activity summary = next(home, "ProductSummaryActivity");
        // The second tab's text comes from the category data the stub server returns.
        assertEquals("台历", first(summary, TabLayout.class).getTabAt(1).getText());
        RecyclerView products = first(summary, RecyclerView.class);
        // Waits until the stub's two products are laid out; child 0 is the 8-inch book.
        waitFor(() -> products.getChildCount() == 2);
        View book8 = products.getChildAt(0);
        assertEquals("8寸方形照片书", ((TextView) book8.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("68.00元", ((TextView) book8.findViewById(R.id.tv_price)).getText().toString());

        book8.findViewById(R.id.tv_custom_button).performClick();
        Activity moulds = next(summary, "MouldListActivity");
        waitFor(() -> first(moulds, TabLayout.class).getTabCount() == 3); // 全部, 旅行, 儿童
        RecyclerView grid = first(moulds, RecyclerView.class);
        waitFor(() -> grid.getChildCount() == 3); // header + 2 templates
        grid.getChildAt(1).performClick(); // 旅行时光

        Activity item = next(moulds, "ProductItemActivity");
        // The page count is filled in after the product loads, so an empty TextView means not yet
        // loaded.
        waitFor(() -> text(item, R.id.tv_page_count).length() > 0);
        assertEquals("4", text(item, R.id.tv_page_count));
        assertEquals("5", text(item, R.id.tv_photo));

        item.findViewById(R.id.product_item_top).performClick();
        WebView page = first(next(item, "WebViewActivity"), WebView.class);
        // The details page is a local asset, not a server page.
        assertEquals("file:///android_asset/product-detail.html", shadowOf(page).getLastLoadedUrl());
        // the page shows the product the details screen stored, read through the api bridge
        String productId = pageConfig(page, "superGoodsId");
        assertEquals("101", productId);
        // The product's info is stored under "product_info" plus its id, here "product_info101",
        // as JSON text with its price.
        assertTrue(pageConfig(page, "product_info" + productId).contains("\"price\":\"68.00\""));

        // start making: on to the editor, with the product's order info stored
        shadowOf(item.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage permissions are granted on the shadow application before this tap.
        item.findViewById(R.id.start_product).performClick();
        Intent editor = shadowOf(item).getNextStartedActivity();
        assertEquals("com.telroria.ttmy.activity.ProductCenterActivity", editor.getComponent().getClassName());
        assertEquals("101", editor.getStringExtra("superGoodsId"));
        // The editor receives the order page count through Config: 4, the same as the details
        // screen showed.
        assertEquals("4", Config.getInstance().getValue("ORDER_COUNT"));
    }

    @Test
    public void workPageOrdersWithATechniqueFromTheServer() throws Exception {
        Class<? extends Activity> web = com.telroria.ttmy.activity.WebViewActivity.class;
        // A local work "55_MY" is saved and the server work id "55" is stored with product 101, so
        // the work page has a matching local and server work.
        WorkDao2.getSharedInstance(RuntimeEnvironment.getApplication())
                .saveWork2(new JWork("55_MY", new ArrayList<>(), "800", "800", "800"));
        Config.getInstance().putValue("server_workid", "55");
        Config.getInstance().putValue("superGoodsId", "101");
        Activity work = open(web, new Intent(RuntimeEnvironment.getApplication(), web)
                .putExtra("webView", "file:///android_asset/mywork-detail.html")
                .putExtra("WEB_VIEW_TITLE", "我的照片书").putExtra("FINISH", true));
        // Opening the order panel loads the techniques; tv_price stays empty until that answer
        // arrives.
        work.findViewById(R.id.ll_submit_order).performClick();
        waitFor(() -> text(work, R.id.tv_price).length() > 0);
        assertEquals("￥98.00", text(work, R.id.tv_price)); // the first technique of product 101
        android.view.ViewGroup chips = work.findViewById(R.id.ll_technical); // wrap_content: a row of chips tall
        // The chip container's measured height must equal one chip row plus the dp_10 dimension.
        assertEquals(chips.getChildAt(0).getMeasuredHeight() + (int) work.getResources().getDimension(R.dimen.dp_10),
                chips.getMeasuredHeight());
        work.findViewById(R.id.tv_ok_button).performClick();
        Intent order = shadowOf(work).getNextStartedActivity();
        assertEquals("com.telroria.ttmy.activity.SubmitOrderActivity", order.getComponent().getClassName());
        // The OK button passes the chosen technique's id, 201, and carries the page title on to
        // the order screen.
        assertEquals("201", order.getStringExtra("technology_id"));
        assertEquals("我的照片书", order.getStringExtra("WEB_VIEW_TITLE"));
    }

    @Test
    public void shippedPagesCallOnlyBridgeMethodsTheAppOffers() throws Exception {
        Class<?> bridge = com.telroria.ttmy.api.JSInterface.class;
        String[] pages = {"product-detail.html", "mywork-detail.html", "order-details-unpay.html", "order-details-printing.html",
                "order-details-unreceipt.html", "order-details-receipted.html", "order-details-closed.html", "delivery.html"};
        // Each listed asset is read whole as UTF-8 text.
        for (String page : pages) {
            String html;
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
                html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            // Matches every "api.name(" in the page; group 1 is the method name.
            java.util.regex.Matcher call = java.util.regex.Pattern.compile("api\\.(\\w+)\\(").matcher(html);
            // A page with no bridge call at all also fails.
            assertTrue(page, call.find());
            do {
                boolean offered = false;
                // getMethods covers public methods, inherited ones included; a name counts only
                // when it also carries @JavascriptInterface, since only those are reachable from
                // page script.
                for (java.lang.reflect.Method m : bridge.getMethods()) {
                    offered |= m.getName().equals(call.group(1)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class);
                }
                assertTrue(page + " calls api." + call.group(1), offered);
            } while (call.find());
        }
    }

    @Test
    public void orderPageOpensTheDeliveryPage() throws Exception {
        Class<? extends Activity> web = com.telroria.ttmy.activity.WebViewActivity.class;
        Config.getInstance().putValue("id", "7");
        Activity order = open(web, new Intent(RuntimeEnvironment.getApplication(), web)
                .putExtra("webView", "file:///android_asset/order-details-unreceipt.html").putExtra("WEB_VIEW_TITLE", "订单详情"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_order_info).getVisibility());
        Object api = shadowOf(first(order, WebView.class)).getJavascriptInterface("api");
        // The bridge method is invoked directly, as the page's script would.
        api.getClass().getMethod("delivery").invoke(api); // the page's 物流详情 link
        WebView delivery = first(next(order, "WebViewActivity"), WebView.class);
        assertEquals("file:///android_asset/delivery.html", shadowOf(delivery).getLastLoadedUrl());
        assertEquals("7", pageConfig(delivery, "id"));
    }

    @Test
    public void orderPageOpensTheReceivedPageOnlyWhenTheServerConfirms() throws Exception {
        Class<? extends Activity> web = com.telroria.ttmy.activity.WebViewActivity.class;
        StubServer server = StubServer.instance();
        String uid = server.addUser("13800000141", "123456", "收货人");
        String work = post("works/saveworks", "uid", uid, "product_id", "101", "work_name", "我的旅行");
        String address = post("user/updateAddress", "uid", uid, "addressid", "", "status", "1", "realname", "甲",
                "phone", "13912345678", "province", "北京市", "city", "北京市", "area", "东城区", "address", "甲号");
        String unpaid = post("order/commit", "uid", uid, "works_id", work, "addressid", address, "num", "1");
        String shipped = post("order/commit", "uid", uid, "works_id", work, "addressid", address, "num", "1");
        // The second order moves to status 400, while the first keeps the status 100 it was
        // created with.
        server.setOrderStatus(shipped, "400");
        for (String orderId : new String[] {unpaid, shipped}) {
            Config.getInstance().putValue("id", orderId);
            Activity order = open(web, new Intent(RuntimeEnvironment.getApplication(), web)
                    .putExtra("webView", "file:///android_asset/order-details-unreceipt.html").putExtra("WEB_VIEW_TITLE", "订单详情"));
            // the loader stores the answer under its url once the screen's callback has run
            String url = "http://www.printshop.example/app/order/confirm_receive/id/" + orderId;
            // Blanking the key first makes the wait below last until the loader stores the reply;
            // an absent key would give null, which already differs from "" and would end the wait
            // at once.
            Config.getInstance().putValue(url, "");
            order.findViewById(R.id.tv_ok).performClick();
            // The confirm tap opens a dialog, and its ok button sends the request.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            waitFor(() -> !"".equals(Config.getInstance().getValue(url)));
            Intent received = shadowOf(order).getNextStartedActivity();
            if (orderId.equals(unpaid)) {
                // Status 100 stays unchanged; the shipped order moves from 400 to 500.
                assertNull(received); // the server refused: not yet shipped
                assertEquals("100", server.order(unpaid).status);
            } else {
                assertEquals("file:///android_asset/order-details-receipted.html", received.getStringExtra("webView"));
                assertEquals("500", server.order(shipped).status);
            }
        }
    }

    private static String post(String path, String... pairs) throws Exception {
        List<org.apache.http.NameValuePair> form = new ArrayList<>();
        // Pairs are read two at a time as name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new org.apache.http.message.BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // optString returns "" when the reply has no "info" field.
        return new org.json.JSONObject(com.telroria.ttmy.util.C.post("http://api.example/app/" + path, form)).optString("info");
    }

    @Test
    public void productSummaryReadsTheCategoriesUnderTheKeyHomeWrites() {
        Class<? extends Activity> summaryClass = com.telroria.ttmy.activity.ProductSummaryActivity.class;
        // An anonymous subclass reads HomeModel's categoryUrl field, so the test writes under
        // exactly the key HomeModel uses.
        String key = new HomeModel() {
            String key() {
                return categoryUrl;
            }
        }.key();
        // One category with an empty sub list, so exactly one tab is expected.
        Config.getInstance().putValue(key, "[{\"title\":\"测试分类\",\"sub\":[]}]");
        Activity summary = open(summaryClass, new Intent(RuntimeEnvironment.getApplication(), summaryClass));
        TabLayout tabs = first(summary, TabLayout.class);
        assertEquals(1, tabs.getTabCount());
        assertEquals("测试分类", tabs.getTabAt(0).getText());
    }

    /** A first category load that fails (the server away) does not stop the next load from asking the server. */
    @Test
    public void categoriesLoadFromTheServerAfterAFailedFirstLoad() {
        // A one-element array lets the anonymous callback store its result; null means no answer
        // yet.
        Boolean[] answer = new Boolean[1];
        RefreshCallback callback = new RefreshCallback() {
            public void onRefreshed(boolean success) {
                answer[0] = success;
            }

            public void onStatus(int progress, String message) {
            }
        };
        HomeModel home = new HomeModel();
        StubServer.stop();
        home.loadContents(callback);
        waitFor(() -> answer[0] != null);
        assertFalse(answer[0]);

        StubServer.start();
        // The holder is reset so the second wait waits for the second answer rather than the
        // first.
        answer[0] = null;
        home.loadContents(callback);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0]);
        // A successful load leaves categories in the model.
        assertFalse(home.getContents().isEmpty());
    }

    @Test
    public void unknownArticleLeavesThePageBlank() throws Exception {
        ArticleActivity a = open(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("articleId", "999"));
        // the server answers the JSON text null: the page shows neither title nor content
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The stub's request log shows the article was really asked for, so the blank page is the
        // result of the reply, not of a request that never went out.
        assertTrue(StubServer.instance().requests().toString().contains("articledetail/id/999"));
        assertNull(articleHtml(a));
        assertEquals("", text(a, R.id.center_text));
    }
}
