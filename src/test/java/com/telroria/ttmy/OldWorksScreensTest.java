/*
 * Robolectric tests for the older top-level screens: web screens loading bundled asset pages,
 * picture pickers over a folder of generated PNGs, product and work detail pages, and uploads and
 * share posts sent to the StubServer. Each test gets a started StubServer and a TelroriaConfig
 * over the app's stored settings. Keys written beforehand, such as uid, server_workid, goodsid,
 * localPicList and isHasConfig, decide what a screen shows. Page checks read the asset file the
 * WebView last loaded. They also read, through pageConfig, the values the screen exposes to that
 * page through its api bridge.
 */
package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static com.telroria.ttmy.activity.HomeJobsTest.pageConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older-version screens (top-level *Activity): each opens with its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class OldWorksScreensTest {

    private StubServer server;
    private TelroriaConfig config;

    @Before
    public void setUp() {
        // Started for each test; unlike the account tests, no reset is done here.
        server = StubServer.start();
        config = new TelroriaConfig(RuntimeEnvironment.getApplication());
    }

    private static Intent intent(Class<?> cls) {
        // An explicit intent aimed at the screen's class.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String loaded(Activity a, int webViewId) {
        // The URL most recently handed to that WebView, taken from its shadow.
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The text of the asset page the screen loaded (fails if the page is not in the app). */
    private static String page(Activity a, int webViewId) throws IOException {
        // Strips the asset URL prefix to get the asset path; open throws if the app has no such
        // asset.
        try (InputStream in = a.getAssets().open(loaded(a, webViewId).replace("file:///android_asset/", ""))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shareWorkPostsTheTextForTheWork() {
        config.setConfig("uid", server.addUser("13800138001", "123456", "old"));
        // The screen posts this stored work id as the share's mid.
        config.setConfig("server_workid", "77");
        ShareWorkActivity share = Start.open(ShareWorkActivity.class, intent(ShareWorkActivity.class));
        ((EditText) share.findViewById(R.id.et_context)).setText("好看的相册");
        share.findViewById(R.id.btn_share).performClick();
        waitFor(share::isFinishing);
        // The newest share is the last one the server recorded.
        StubServer.Share posted = server.shares().get(server.shares().size() - 1);
        assertEquals("77", posted.mid());
        assertEquals("好看的相册", posted.content());
    }

    @Test
    public void webScreensLoadTheirPages() throws Exception {
        CloudPhotoListActivity list = Start.open(CloudPhotoListActivity.class,
                intent(CloudPhotoListActivity.class).putExtra("url", "file:///android_asset/x.html").putExtra("title", "云相册"));
        assertEquals("云相册", ((TextView) list.findViewById(R.id.txt_common_title)).getText().toString());
        assertEquals("file:///android_asset/x.html", loaded(list, R.id.wb_common));
        WebView page = list.findViewById(R.id.wb_common);
        android.view.ViewGroup frame = list.findViewById(R.id.fl);
        // The splash view is the last child of the frame over the page.
        View splash = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Reporting full progress to the page's chrome client hides the splash.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, splash.getVisibility());

        // Creates the Cam folder and lists its pictures in localPicList for the picture list.
        phonePictures();
        PiclistActivity pics = Start.open(PiclistActivity.class, intent(PiclistActivity.class).putExtra("folder", "Cam"));
        assertEquals("file:///android_asset/piclist.html", loaded(pics, R.id.wb_piclist));
        // the page lists the pictures of the folder the screen hands it through its api bridge
        assertTrue(page(pics, R.id.wb_piclist).contains("api.getConfig('folder')"));
        // The screen hands the folder from its "folder" extra to the page.
        assertEquals("Cam", pageConfig(pics.findViewById(R.id.wb_piclist), "folder"));

        GX_calender calendar = Start.open(GX_calender.class, intent(GX_calender.class));
        assertEquals("file:///android_asset/calendar.html", loaded(calendar, R.id.wb_tailimoban));
        assertTrue(page(calendar, R.id.wb_tailimoban).contains("<title>个性日历</title>"));
        // The bottom button leads to MainActivity.
        calendar.findViewById(R.id.buttontlmb).performClick();
        assertEquals(com.telroria.ttmy.activity.MainActivity.class.getName(),
                shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudFolderPageClosesOnTheFinishBroadcast() throws IOException {
        CloudPhotoFolderActivity folder = Start.open(CloudPhotoFolderActivity.class, intent(CloudPhotoFolderActivity.class));
        assertEquals("file:///android_asset/goodCamera.html", loaded(folder, R.id.wb_sheyouhui));
        assertTrue(page(folder, R.id.wb_sheyouhui).contains("<title>云相册</title>"));
        // The "finish" extra is a comma-bounded list of screen names; a list naming another screen
        // leaves this one open.
        folder.sendBroadcast(new Intent("com.telroria.ttmy.USER_ACTION").putExtra("finish", ",ProductActivity,"));
        // Lets the broadcast be delivered before the check.
        waitFor(() -> true);
        assertTrue(!folder.isFinishing());
        folder.sendBroadcast(new Intent("com.telroria.ttmy.USER_ACTION").putExtra("finish", ",CloudPhotoFolderActivity,"));
        waitFor(folder::isFinishing);
    }

    @Test
    public void uploaderShowsThePassedPictureAndPhoneDetailPagesTheWork() {
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        UpLoaderActivity up = Start.open(UpLoaderActivity.class,
                intent(UpLoaderActivity.class).putExtra("bitmap", CommonUtils.bitmap2Bytes(shot)));
        assertEquals(8, ((BitmapDrawable) up.findViewById(R.id.uploader).getBackground()).getBitmap().getWidth());

        ArrayList<String> pages = new ArrayList<>(Arrays.asList("http://images.cdn.example/a", "http://images.cdn.example/b"));
        PhoneDetailActivity detail = Start.open(PhoneDetailActivity.class,
                intent(PhoneDetailActivity.class).putStringArrayListExtra("pathArr", pages).putExtra("index", 1));
        ViewPager pager = detail.findViewById(R.id.vp_phone_detail);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** Two pictures in a folder "Cam", listed as the old start screen stores the phone's pictures. */
    private List<String> phonePictures() throws IOException {
        // Created under the app's files directory, so no device storage is needed.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Cam");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"1.png", "2.png"}) {
            File f = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Heights 4 and 5 differ, since paths.size() is 0 for 1.png and 1 for 2.png.
                Bitmap.createBitmap(4, 4 + paths.size(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getPath());
        }
        // Stored in List.toString form, "[a, b]", as the start screen lists the pictures.
        config.setConfig("localPicList", paths.toString());
        return paths;
    }

    @Test
    public void cloudUploadPicksPicturesOfTheFolderAndUploadsThem() throws IOException {
        List<String> paths = phonePictures();
        PictrueForCloudActivity cloud = Start.open(PictrueForCloudActivity.class,
                intent(PictrueForCloudActivity.class).putExtra("folder", "Cam"));
        // Confirming with nothing picked gives a toast and uploads nothing.
        cloud.findViewById(R.id.btn_sure).performClick();
        assertEquals("未选择照片！", ShadowToast.getTextOfLatestToast());
        GridView grid = cloud.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        // A null view is enough here: clicking positions 0 and 1 picks both pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // The counter and the strip of picked pictures both show 2.
        assertEquals("2", ((TextView) cloud.findViewById(R.id.TextView01)).getText().toString());
        assertEquals(2, ((android.widget.AdapterView<?>) cloud.findViewById(R.id.hvlistview)).getAdapter().getCount());
        cloud.findViewById(R.id.btn_sure).performClick();
        // Uploads are asynchronous; each picture gets its own key on the server.
        waitFor(() -> server.uploadKeys().size() == 2);
        // An upload token is fetched before the uploads.
        assertTrue(server.requests().contains("GET api.photocloud.example/app/Upload/get_qiniu_token"));
        for (String path : paths) {
            byte[] picture = java.nio.file.Files.readAllBytes(new File(path).toPath());
            // Each file's bytes match one of the stored uploads, so both pictures went up
            // unchanged.
            assertTrue(server.uploadKeys().stream().anyMatch(key -> Arrays.equals(picture, server.upload(key))));
        }
        cloud.finish();
        // Finishing stores the picked paths; the last one is 2.png.
        assertTrue(config.getConfig("selected").endsWith("2.png]"));
    }

    @Test
    public void folderListPicksOnePictureAndReturnsItsPath() throws IOException {
        List<String> paths = phonePictures();
        PicFolderSingleActivity folders = Start.open(PicFolderSingleActivity.class, intent(PicFolderSingleActivity.class));
        ListView list = folders.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        // Pressing the folder row starts the picture screen for a result, with the folder name as
        // the extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_folder).performClick();
        ShadowActivity.IntentForResult open = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals("Cam", open.intent.getStringExtra("folder"));

        PictureSingleActivity pictures = Start.open(PictureSingleActivity.class, open.intent);
        GridView grid = pictures.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        // Picking position 1 sets the result and closes the picture screen.
        grid.performItemClick(null, 1, 1);
        assertTrue(pictures.isFinishing());
        // The picture screen's result is passed back to the folder list by hand.
        shadowOf(folders).receiveResult(open.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        assertTrue(folders.isFinishing());
        // The folder list passes the pick on with result code 2 and the path under "picurl".
        assertEquals(2, shadowOf(folders).getResultCode());
        assertEquals(paths.get(1), shadowOf(folders).getResultIntent().getStringExtra("picurl"));
    }

    @Test
    public void productionDetailsListsCommentsAndGoesHome() {
        TowProductionDetailsActvity details = Start.open(TowProductionDetailsActvity.class, intent(TowProductionDetailsActvity.class));
        ListView comments = details.findViewById(R.id.listView1);
        assertEquals(2, comments.getAdapter().getCount());
        details.findViewById(R.id.zpxqButton_1).performClick();
        assertEquals(com.telroria.ttmy.activity.MainActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productPageShowsTheProductAndItsPagesOpenInTheGallery() {
        // The goods id and title choose which product the page shows.
        config.setConfig("goodsid", "101");
        config.setConfig("goods_title", "相册");
        ProductActivity product = Start.open(ProductActivity.class, intent(ProductActivity.class));
        TextView pages = product.findViewById(R.id.tv_pagetotal);
        waitFor(() -> pages.getText().length() > 0);
        // The product info fetched for the page is cached under a key holding the goods id.
        assertTrue(config.getConfig("productinfo_101").contains("pages"));
        ListView list = product.findViewById(R.id.lv_product_detail);
        // The right arrow on row 0 opens the gallery at page 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_right).performClick();
        Intent gallery = shadowOf(product).getNextStartedActivity();
        assertEquals(1, gallery.getIntExtra("page", -1));

        GalleryActivity open = Start.open(GalleryActivity.class, gallery);
        ViewPager pager = open.findViewById(R.id.view_pager);
        // The gallery shows one page for each entry of its "datas" list and starts on the page it
        // was given.
        assertEquals(gallery.getStringArrayListExtra("datas").size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        open.findViewById(R.id.btn_startmake).performClick();
        assertEquals(com.telroria.ttmy.activity.SelectPictureActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        product.findViewById(R.id.tv_startmake).performClick();
        assertEquals(com.telroria.ttmy.activity.SelectPictureActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workDetailShowsTheWorkAndLeadsToShareAndOrder() {
        // The work is stored locally with server id "88", matching server_workid below.
        new com.telroria.ttmy.model.Works(RuntimeEnvironment.getApplication()).add(101, "5", "88", "88", "", "我的相册",
                "2016-01-01", "8寸", "20", "相册", "cover88", "0", "0", "39", "59");
        config.setConfig("server_workid", "88");
        WorkDetailActivity detail = Start.open(WorkDetailActivity.class,
                intent(WorkDetailActivity.class).putExtra("url", "file:///android_asset/lookDetail.html"));
        assertEquals("file:///android_asset/lookDetail.html", loaded(detail, R.id.wb_common));
        detail.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(SharePopuActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("我的相册", share.getStringExtra("content"));
        // The share link ends with the stored server work id.
        assertTrue(share.getStringExtra("targeturl").endsWith("/workshow/id/88"));
        detail.findViewById(R.id.tv_goorder).performClick();
        // Until isHasConfig is set, ordering shows a toast instead of opening the order screen.
        assertEquals("SD卡中无此作品，无法下单", ShadowToast.getTextOfLatestToast());
        config.setConfig("isHasConfig", "HasConfig");
        detail.findViewById(R.id.tv_goorder).performClick();
        assertEquals(com.telroria.ttmy.activity.SubmitOrderActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myWorksListsTheServersWorksOpensAndDeletesOne() throws Exception {
        String uid = server.addUser("13800138003", "123456", "old");
        config.setConfig("uid", uid);
        List<org.apache.http.NameValuePair> form = new ArrayList<>();
        form.add(new org.apache.http.message.BasicNameValuePair("uid", uid));
        form.add(new org.apache.http.message.BasicNameValuePair("product_id", "101"));
        // Saved on the server for this uid, so the screen's fetch returns one work.
        com.telroria.ttmy.util.C.post("http://api.example/app/works/saveworks", form);
        String workId = server.works(uid).get(0).id;
        MyWorksActivity works = Start.open(MyWorksActivity.class, intent(MyWorksActivity.class));
        ListView list = works.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking the row stores the work's server id and opens the detail page.
        list.performItemClick(null, 0, 0);
        Intent detail = Start.nextStarted();
        assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(workId, config.getConfig("server_workid"));
        // the detail page shows the work's prices and that it is not on this phone, as getInfo stored them
        WorkDetailActivity open = Start.open(WorkDetailActivity.class, detail);
        String page = page(open, R.id.wb_common);
        assertTrue(page.contains("api.getConfig('price')") && page.contains("api.getConfig('isHasConfig')"));
        WebView web = open.findViewById(R.id.wb_common);
        // The page reads the price and isHasConfig that the screen stored for it; the empty
        // isHasConfig marks the work as not on this phone.
        assertEquals("68.00", pageConfig(web, "price"));
        assertEquals("", pageConfig(web, "isHasConfig"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Deletion happens only after the dialog's positive button is pressed.
        dialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.works(uid).isEmpty());
    }
}
