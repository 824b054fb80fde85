/*
 * Drives the editor, works list, cloud disk, photo picker and database helpers end to end under
 * Robolectric, against a stub server started before each test. The shared helpers chain into one
 * flow: login puts a stub user's token in App.sessionToken, loadProduct fetches a product's
 * template into Config, and openEditor seeds Config and preferences, then opens the editor and
 * waits until its counter reads 1/4. From there previewAndSave or saveInOlderEditor send a work to
 * the stub server. Photo picking needs galleryPhotos first, which writes JPEGs and registers the
 * Gallery provider; pickInTheGallery and grids then drive the picker. Each step waits with waitFor
 * on visible state rather than a fixed delay.
 */
package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.model2.ProductDetailModel;
import com.telroria.ttmy.view.DrawingBoardView;
import com.telroria.ttmy.view.HorizontalListView;
import com.telroria.ttmy.view.ImageGridView;
import com.telroria.ttmy.view.ProductionView;
import com.telroria.ttmy.dao.DatabaseHelper;
import com.telroria.ttmy.dao.TtmyDbHelper;
import com.telroria.ttmy.database.WorksOpenHelper;
import com.telroria.ttmy.util.DBHelper2;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import king.dominic.jlibrary.config.Config;

import stubserver.StubServer;

/** Editor, works and cloud-disk jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Runs before every test, so the posts made here and the app's own calls find the stub server
     * running.
     */
    @Before
    public void startServer() {
        StubServer.start();
    }


    /** Form POST to the stub server, as the app's calls send them; returns the body. */
    static String post(String url, String... keyValues) throws Exception {
        // Arguments alternate key, value; only values are URL-encoded. For example, post(url,
        // "uid", "7", "photos", "[\"a\"]") sends uid=7&photos=%5B%22a%22%5D. An odd count reads
        // past the end of the array and throws before anything is sent.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With doOutput set, HttpURLConnection sends the request as a POST once a body is written.
        c.setDoOutput(true);
        // Closing the stream ends the body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or above, HttpURLConnection's getInputStream throws, so a refused
        // post fails the calling test here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The product's details (its template), as the details screen fetches and keeps them. */
    static void loadProduct(String id) throws InterruptedException {
        // The flag is atomic because the callback may run on another thread than the one polling
        // it.
        AtomicBoolean loaded = new AtomicBoolean();
        new ProductDetailModel().loadDetail(id, new RefreshCallback() {
            // Set on success and on failure alike, so the wait ends either way; a failed load only
            // shows later, in what the caller asserts.
            public void onRefreshed(boolean success) {
                loaded.set(true);
            }

            public void onStatus(int progress, String message) {
            }
        });
        // Blocks until onRefreshed has run at least once.
        waitFor(loaded::get);
    }

    static String login(String phone) {
        // The token addUser returns is used both as the session token the app sends and as the uid
        // the tests post with.
        App.sessionToken = StubServer.instance().addUser(phone, "secret1", null);
        return App.sessionToken;
    }

    @Test
    public void cloudDiskListsTheUsersFolders() throws Exception {
        // A new phone number gives each test its own user, so the server's lists for that user
        // start empty.
        String uid = login("13800000101");
        // Two photo names are saved for the user before the screen opens.
        post("https://www.photobook.example/app/works/save_photo/", "uid", uid, "photos", "[\"p1.png\",\"p2.png\"]");
        CloudDiskActivity a = Robolectric.buildActivity(CloudDiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudDiskActivity.class)).setup().get();
        ListView folders = a.findViewById(R.id.lv_path);
        // Exactly one folder is expected: both saved photos fall under the same one.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        assertEquals("作品照片", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.tv_name)).getText());
        // Only the end is checked, so whatever the label shows before "1024M" does not matter.
        assertTrue(((TextView) a.findViewById(R.id.tv_volume)).getText().toString().endsWith("1024M"));
    }

    /** The old and the current helper share ttmy.db and iworks.db: either may open the file first. */
    @Test
    public void oldAndCurrentHelpersShareTheirFiles() {
        // rawQuery throws on a missing table or column, so each query that is opened and closed
        // checks the schema without reading rows.
        android.content.Context c = RuntimeEnvironment.getApplication();
        new TtmyDbHelper(c).getWritableDatabase().close();
        // A second helper opens the same file after TtmyDbHelper created it; the next query needs
        // work42 and cloud_photo, so tables from both helpers must exist side by side.
        new DBHelper2(c, 1, "42").getWritableDatabase().close();
        new TtmyDbHelper(c).getReadableDatabase().rawQuery("SELECT * FROM work42, cloud_photo", null).close();

        // Deleting the file makes the second round start from nothing, with DBHelper2 opening
        // first this time.
        c.deleteDatabase("ttmy.db");
        new DBHelper2(c).getWritableDatabase().close();
        // The WHERE clause checks that a cover column exists in one of the joined tables.
        new TtmyDbHelper(c).getReadableDatabase().rawQuery("SELECT * FROM works, work_not_upload, text_font WHERE cover IS NULL", null).close();

        // The same two orders are then tried for iworks.db: WorksOpenHelper first, then
        // DatabaseHelper first after the file is deleted.
        new WorksOpenHelper(c, 1, null).getWritableDatabase().close();
        new DatabaseHelper(c).getReadableDatabase().rawQuery("SELECT line_height FROM j_mould, works, over_works", null).close();
        c.deleteDatabase("iworks.db");
        new DatabaseHelper(c).getWritableDatabase().close();
        new WorksOpenHelper(c, 1, "").getReadableDatabase().rawQuery("SELECT * FROM works, j_page", null).close();
    }

    /**
     * A product's template opens in the editor (pages from the server), previews, is saved under a name (the server
     * and the local works database get it, its pages are uploaded), the works tab and the work page list it, and the
     * editor moves to another page. Skipped until the editor's screens are in the build.
     */
    @Test
    public void editorOpensATemplateSavesTheWorkAndTheWorksListShowsIt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String uid = login("13800000201");
        Activity edit = openEditor();
        TextView index = edit.findViewById(R.id.tv_page_index);

        previewAndSave(edit, "我的旅行");
        // Local page rows are keyed by the server's work id with "_MY" appended.
        Cursor local = new DatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT id FROM j_page WHERE work_id=?", new String[]{StubServer.instance().works(uid).get(0).id + "_MY"});
        // Four rows, one for each page of the template.
        assertEquals(4, local.getCount());

        Class<? extends Activity> main = com.telroria.ttmy.activity.MainActivity.class;
        // The tabs are opened with the same extras as in the empty-list test, which show
        // lv_my_works.
        Activity tabs = HomeJobsTest.open(main, new Intent(app, main).putExtra("newVersion", 0).putExtra("MAIN_ACTIVITY_TYPE", 1));
        ListView works = tabs.findViewById(R.id.lv_my_works);
        // Waiting for a laid-out child as well as the adapter count keeps getChildAt(0) from
        // returning null.
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() == 1 && works.getChildCount() > 0);
        // startsWith allows the row to show more after the name.
        assertTrue(((TextView) works.getChildAt(0).findViewById(R.id.tv_work_name)).getText().toString().startsWith("我的旅行"));

        // The template button opens a popup whose strip holds one item per page.
        edit.findViewById(R.id.ll_mo_ban).performClick();
        PopupWindow pages = shadowOf(app).getLatestPopupWindow();
        HorizontalListView strip = pages.getContentView().findViewById(R.id.hsv_product_item);
        assertEquals(4, strip.getAdapter().getCount());
        // Positions count from zero and the counter from one, so position 2 is the third page and
        // the counter should read 3/4.
        strip.performItemClick(null, 2, 0);
        waitFor(() -> "3/4".equals(index.getText().toString()));
    }

    /** After the user's only work is deleted, a reload shows the "no works" row, and tapping that row opens nothing. */
    @Test
    public void worksListReloadedEmptyIgnoresATapOnItsRow() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String uid = login("13800000211");
        String saved = post("https://www.photobook.example/app/works/saveworks/", "uid", uid, "product_id", "101", "work_name", "相册");
        // The save reply carries the new work's id in its "info" field.
        String id = com.google.gson.JsonParser.parseString(saved).getAsJsonObject().get("info").getAsString();
        Class<? extends Activity> main = com.telroria.ttmy.activity.MainActivity.class;
        Activity tabs = HomeJobsTest.open(main, new Intent(app, main).putExtra("newVersion", 0).putExtra("MAIN_ACTIVITY_TYPE", 1));
        ListView works = tabs.findViewById(R.id.lv_my_works);
        waitFor(() -> works.getChildCount() > 0 && works.getChildAt(0).findViewById(R.id.tv_work_name) != null);

        // The work is removed on the server only; the list on screen still shows it until it loads
        // again.
        post("https://www.photobook.example/app/works/delete/", "id", id);
        // The result code here is the one this test uses to make the tabs load the list again.
        shadowOf(tabs).callOnActivityResult(0, 109117, null);
        // product_now in the first row marks the row shown when the user has no works.
        waitFor(() -> works.getChildCount() > 0 && works.getChildAt(0).findViewById(R.id.product_now) != null);
        works.performItemClick(works.getChildAt(0), 0, 0);
        // Tapping that row must not start any activity.
        assertEquals(null, shadowOf(tabs).getNextStartedActivity());
    }

    /** A template picture that is no picture (a broken download) loads as nothing, so the editor fetches it again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBrokenTemplatePictureLoadsAsNothing() throws Exception {
        // The file has a picture's name but holds HTML text.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        java.nio.file.Files.write(broken.toPath(), "<html>404</html>".getBytes(StandardCharsets.UTF_8));
        // NATIVE graphics mode makes Robolectric decode real bytes, so non-image content actually
        // fails to decode and null comes back.
        assertEquals(null, com.telroria.ttmy.image.BitmapCache.getBitmap(broken.getPath(), 100, 100, android.graphics.Bitmap.Config.ARGB_8888));
    }

    /** The editor as ProductItemActivity starts it for product 101's template, on its first page. */
    static Activity openEditor() throws Exception {
        // The identity operator leaves the template as loadProduct kept it.
        return openEditor(t -> t);
    }

    /** The same, with the template as the details screen kept it changed first. */
    static Activity openEditor(java.util.function.UnaryOperator<String> template) throws Exception {
        Class<? extends Activity> editor = com.telroria.ttmy.activity.ProductCenterActivity.class;
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the editor does not stop to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A connected Wi-Fi network is set as the active one for the editor to see.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // loadProduct stores the template under "product_info101", which the next line reads back.
        loadProduct("101");
        // The caller's operator rewrites the stored template JSON before the editor reads it.
        Config.getInstance().putValue("product_info101", template.apply(Config.getInstance().getValue("product_info101")));
        Config.getInstance().putValue("superGoodsId", "101");
        Config.getInstance().putValue("mould_name", "旅行时光");
        // commit writes synchronously, so the flag is in place before the activity reads it.
        app.getSharedPreferences("first_pref", 0).edit().putBoolean("isShowHelp", false).commit();
        Activity edit = HomeJobsTest.open(editor, new Intent(app, editor).putExtra("superGoodsId", "101"));
        TextView index = edit.findViewById(R.id.tv_page_index);
        // "1/4" shows that all four pages loaded and the first is on screen.
        waitFor(() -> "1/4".equals(index.getText().toString()));
        return edit;
    }

    /** The editor opened on a product whose details were never fetched says that the work could not be read. */
    @Test
    public void editorWithoutTheProductsDetailsSaysSo() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Unlike openEditor, this test never calls loadProduct.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.getInstance().putValue("superGoodsId", "101");
        app.getSharedPreferences("first_pref", 0).edit().putBoolean("isShowHelp", false).commit();
        Class<? extends Activity> editor = ProductCenterActivity.class;
        Activity edit = HomeJobsTest.open(editor, new Intent(app, editor).putExtra("superGoodsId", "101"));
        TextView status = edit.findViewById(R.id.tv_progress_text);
        // The editor reports the failure in its progress text.
        waitFor(() -> "获取作品信息失败".equals(status.getText().toString()));
    }

    /** A first template page without moulds is saved with the others, and the later pages are sent in the server's form. */
    @Test
    public void aTemplatePageWithoutMouldsIsSavedWithTheOthers() throws Exception {
        login("13800000231");
        // Removing "moulds" from pages[0] gives a first page with no photo slots.
        Activity edit = openEditor(t -> {
            com.google.gson.JsonObject product = com.google.gson.JsonParser.parseString(t).getAsJsonObject();
            product.getAsJsonArray("pages").get(0).getAsJsonObject().remove("moulds");
            return product.toString();
        });
        previewAndSave(edit, "无框页");
        String sent = StubServer.instance().works(App.sessionToken).get(0).pages.toString();
        // Each split gives one piece more than the pattern's matches, so equal lengths mean every
        // "type":"0" slot has a matrix sent as a bracketed string. With two slots, both matrices
        // in form, each split gives 3 pieces.
        assertEquals("each photo slot of the later pages is sent in the server's form", sent.split("\"type\":\"0\"").length, sent.split("\"matrix\":\"\\[[^\\]]*\\]\"").length);
    }

    /** Preview shows the four pages; save names the work, and the server gets it with its pages uploaded. */
    static void previewAndSave(Activity edit, String name) throws Exception {
        edit.findViewById(R.id.iv_preview).performClick();
        // The started intent shows up only once the click has been handled, so the test waits for
        // it first.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // next opens the activity that edit started; the name checks which one it is.
        Activity preview = HomeJobsTest.next(edit, "PreviewActivity");
        assertEquals(4, ((RecyclerView) preview.findViewById(R.id.rv_preview)).getAdapter().getItemCount());

        // The save button starts SaveWorkActivity, whose name field is then filled.
        edit.findViewById(R.id.iv_save).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity save = HomeJobsTest.next(edit, "SaveWorkActivity");
        ((EditText) save.findViewById(R.id.et_naming_work)).setText(name);
        // A first try that the server refuses (no such user) fails; the next try gets a new work.
        String uid = App.sessionToken;
        // The real token is kept in uid so it can be restored after the refused try.
        App.sessionToken = "nobody";
        save.findViewById(R.id.tv_save_button).performClick();
        // The refused save reports itself in this toast.
        waitFor(() -> ShadowToast.showedToast("保存失败：未知错误"));
        App.sessionToken = uid;
        save.findViewById(R.id.tv_save_button).performClick();
        // A successful save moves on to WorkListActivity.
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);
        Activity workPage = HomeJobsTest.next(save, "WorkListActivity");
        // The user is new, so the first work in the server's list is the one just saved.
        StubServer.Work work = StubServer.instance().works(App.sessionToken).get(0);
        assertEquals(name, work.name);
        assertEquals(4, work.pages.size());
        // The server records whether the pages were uploaded.
        assertTrue(work.uploaded);
        ListView rows = workPage.findViewById(R.id.listView);
        // More than one row must show.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
    }

    /**
     * Photos picked in the photo menu's 全部 come back into the slots of every page: each image item on the canvas
     * holds its photo. Preview and save then run.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosPickedForAllPagesFillTheSlotsThenTheWorkSaves() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        login("13800000203");
        Activity edit = openEditor();
        // Six photos match the six grid cells that pickInTheGallery waits for.
        galleryPhotos(6);
        // The background button opens the photo menu, and its 全部 entry starts the picker for all
        // pages.
        edit.findViewById(R.id.ll_background).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_selected_all).performClick();
        // Five photos are picked, places 0 to 4.
        pickInTheGallery(edit, 0, 1, 2, 3, 4);

        // The canvas and its slot list are read by reflection; the fields are not public.
        java.lang.reflect.Field canvas = ProductCenterActivity.class.getDeclaredField("canvasView");
        java.lang.reflect.Field items = com.telroria.ttmy.ui.ProductCenter.class.getDeclaredField("imageItems");
        java.lang.reflect.Field image = com.telroria.ttmy.ui.MouldDrawable.class.getDeclaredField("scaledImage");
        canvas.setAccessible(true);
        items.setAccessible(true);
        image.setAccessible(true);
        // The list is read once; the later waits see changes only while the canvas keeps this same
        // list object.
        List<?> slots = (List<?>) items.get(canvas.get(edit));
        // Function cannot throw a checked exception, so IllegalAccessException is rethrown as an
        // AssertionError.
        java.util.function.Function<Object, Object> photoIn = slot -> {
            try {
                return image.get(slot);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        // Every slot must hold a scaled image, and the list must not be empty.
        waitFor(() -> !slots.isEmpty() && slots.stream().allMatch(slot -> photoIn.apply(slot) != null));

        // 更换 in a slot's menu puts another photo in that slot alone.
        Object slot = slots.get(0), photo = photoIn.apply(slot);
        ((ProductCenterActivity) edit).change((com.telroria.ttmy.ui.MouldDrawable) slot);
        // change(slot) starts the picker again; place 5 is the only photo not picked before.
        pickInTheGallery(edit, 5);
        // Reference inequality shows the slot now holds a new image object.
        waitFor(() -> photoIn.apply(slot) != null && photoIn.apply(slot) != photo);
        previewAndSave(edit, "五张照片");
    }

    /** The picker that the editor started: the gallery's photos at these places are picked and handed back. */
    static void pickInTheGallery(Activity edit, int... photos) {
        // Taking the next started intent also removes it, so each picker start is handled once.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        Activity picker = HomeJobsTest.open(OptPhotoActivity.class, pick);
        waitFor(() -> picker.findViewById(R.id.it_picture_select) != null);
        ((View) picker.findViewById(R.id.it_picture_select).getParent()).performClick();
        // Six children mean all of galleryPhotos(6)'s photos are shown, so callers must run
        // galleryPhotos(6) first.
        waitFor(() -> !grids(picker).isEmpty() && grids(picker).get(0).getChildCount() == 6);
        // Places are grid positions; in the picker test, places 0 to 4 come back as the paths of
        // photo0 to photo4.
        for (int i : photos) grids(picker).get(0).getChildAt(i).performClick();
        picker.findViewById(R.id.tv_choose).performClick();
        // The picker's result goes back to edit as the reply to the intent it started.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the older editor (ProductionCenterActivity) on product 101 for a new user, at its first page. */
    private Activity olderEditor(String phone) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(phone);
        loadProduct("101");
        Config.getInstance().putValue("superGoodsId", "101");
        // Unlike openEditor, no network state, template change or help flag is set here.
        Activity edit = HomeJobsTest.open(ProductionCenterActivity.class, new Intent(app, ProductionCenterActivity.class));
        TextView index = edit.findViewById(R.id.tv_pageindex);
        waitFor(() -> "1/4".equals(index.getText().toString()));
        return edit;
    }

    /** The older editor (ProductionCenterActivity) opens a product's template and shows its first page. */
    @Test
    public void olderEditorOpensTheTemplatesFirstPage() throws Exception {
        Activity edit = olderEditor("13800000202");
        // Child 1 of the view group is the page view that holds the photo boards.
        ViewGroup page = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.viewgroup)).getChildAt(1);
        assertTrue(((ProductionView) page).images.size() > 0);
        // The page strip shows each page's base picture from the product's folder.
        edit.findViewById(R.id.ll_moban).performClick();
        HorizontalListView strip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hsv_product_item);
        // Position 0 of the strip reads the first page's base picture under worksDir/101.
        assertEquals(com.telroria.ttmy.model.ProductionModel.worksDir + "/101/base_square_1_400x400.png",
                ((com.telroria.ttmy.adapter.PagePopupWindowAdapter) strip.getAdapter()).getPath(0));
    }

    /** In the older editor a save that the server refuses (no such user) fails, and the next save makes a new work. */
    @Test
    public void olderEditorSavesANewWorkAfterARefusedTry() throws Exception {
        Activity edit = olderEditor("13800000206");
        String uid = App.sessionToken;
        App.sessionToken = "nobody";
        saveInOlderEditor(edit);
        // The older editor shows a different toast from the newer one when a save is refused.
        waitFor(() -> ShadowToast.showedToast("连接服务器失败，请检查网络"));
        App.sessionToken = uid;
        saveInOlderEditor(edit);
        // Exactly one work shows that the refused try created none.
        waitFor(() -> StubServer.instance().works(uid).size() == 1);
    }

    /** A work saved in the older editor, then edited (a photo dragged) and saved again, is saved again locally. */
    @Test
    public void olderEditorSavesTheWorkASecondTime() throws Exception {
        Activity edit = olderEditor("13800000207");
        saveInOlderEditor(edit);
        // "完成！" marks the first save as finished; the dialog shown then is closed with cancel.
        waitFor(() -> "完成！".equals(((TextView) edit.findViewById(R.id.tv_progress_text)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        String id = StubServer.instance().works(App.sessionToken).get(0).id;
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(edit).getReadableDatabase();
        java.util.function.Supplier<String> matrices = () -> {
            // In LIKE, _ matches any one character, so the pattern takes every page_id that starts
            // with the id and has at least one more character. group_concat joins all matching
            // matrices into one string.
            try (Cursor c = db.rawQuery("SELECT group_concat(matrix) FROM j_mould WHERE page_id LIKE ?", new String[]{id + "_%"})) {
                // The query returns one row, so moveToNext is true when it runs.
                return c.moveToNext() ? c.getString(0) : null;
            }
        };
        String before = matrices.get();
        // The first photo board on the shown page is the one dragged.
        DrawingBoardView board = ((ProductionView) ((ViewGroup) edit.findViewById(R.id.viewgroup)).getChildAt(1)).images.get(0);
        // Down at (10, 10) and up at (30, 20) drag the photo by 20 and 10.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 20));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 20));
        saveInOlderEditor(edit);
        // The second save must write changed matrices locally.
        waitFor(() -> !matrices.get().equals(before));
        db.close();
    }

    /** Taps save in the older editor, saves the pages not yet visited and names the work. */
    private static void saveInOlderEditor(Activity edit) {
        // The first dialog's ok saves the pages not yet visited; its ok is tapped before the name
        // dialog opens.
        edit.findViewById(R.id.iv_savework).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).setText("旧版作品");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** In the older editor a photo dragged and then pinched keeps the place it was dragged to. */
    @Test
    public void olderEditorKeepsTheDragWhenASecondFingerPinches() throws Exception {
        Activity edit = olderEditor("13800000204");
        ProductionView page = (ProductionView) ((ViewGroup) edit.findViewById(R.id.viewgroup)).getChildAt(1);
        DrawingBoardView board = page.images.get(0);
        // A quarter of the board's width and height places the touch inside it.
        float x = board.getLayoutParams().width / 4f, y = board.getLayoutParams().height / 4f;
        float[] before = new float[9], after = new float[9];
        board.getIMatrix().getValues(before);
        // The first finger moves by 20 and 10, which should shift the translation by the same
        // amounts.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
        // The pointer index goes into the action's upper bits, so this is the second finger, index
        // 1, going down at (x + 60, y + 10).
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 20, y + 10, x + 60, y + 10));
        // Neither finger moves, so the spread stays the same and the drag alone must remain in the
        // matrix.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 10, x + 60, y + 10));
        board.getIMatrix().getValues(after);
        // Translation must grow by exactly the drag, within 0.01.
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.01f);
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // Each x, y pair is one pointer, and a trailing odd value is dropped. For example,
        // touch(ACTION_DOWN, 10, 10) makes one pointer, id 0, at (10, 10).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all 0; both
        // precisions are 1.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The phone's media store, as the gallery query reads it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so galleryPhotos can fill it before the provider is set up; it must be filled
         * before any query runs.
         */
        static List<Object[]> photos;

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns all rows in list order, whatever the uri, projection, selection or
         * sort order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "width", "height", "_size", "datetaken", "latitude", "longitude"});
            photos.forEach(rows::addRow);
            return rows;
        }

        /**
         * The remaining methods accept calls but store or change nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's gallery: n JPEG photos in its DCIM folder, newest first. */
    static List<String> galleryPhotos(int n) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Gallery.photos = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Photos go under DCIM in the app's external files folder, which is the folder name
            // the picker test expects.
            File f = new File(app.getExternalFilesDir(null), "DCIM/photo" + i + ".jpg");
            f.getParentFile().mkdirs();
            // A new TYPE_INT_RGB image is all black; 1200x900 matches the width and height columns
            // below.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1200, 900, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
            paths.add(f.getPath());
            // Each later photo is taken 60000 ms earlier, so photo0 is the newest.
            Gallery.photos.add(new Object[]{i, f.getPath(), 1200, 900, f.length(), 1700000000000L - i * 60000L, 0.0, 0.0});
        }
        // "media" is the MediaStore authority, so the app's media queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        return paths;
    }

    /**
     * Breadth-first walk from the decor view, so shallower grids come first; the walk does not go
     * inside an ImageGridView.
     */
    static List<ImageGridView> grids(Activity a) {
        List<ImageGridView> out = new ArrayList<>();
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(a.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof ImageGridView) out.add((ImageGridView) v);
            else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /**
     * The photo picker counts the template's photo slots, lists the phone's album folders, and returns the photos
     * picked in a folder for all slots. Skipped until the picker is in the build.
     */
    @Test
    public void phonePhotosArePickedForTheTemplatesSlots() throws Exception {
        Class<? extends Activity> picker = com.telroria.ttmy.activity.OptPhotoActivity.class;
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loadProduct("101");
        List<String> paths = galleryPhotos(6);
        // PAGE_INDEX -1 and an empty PhotoList start the picker for all slots with nothing picked
        // yet.
        Activity a = HomeJobsTest.open(picker, new Intent(app, picker).putExtra("superGoodsId", "101")
                .putExtra("PAGE_INDEX", -1).putStringArrayListExtra("PhotoList", new ArrayList<String>()));
        TextView count = a.findViewById(R.id.tv_photo_count);
        // The required count of 5 comes from the slots in product 101's template.
        assertEquals("需选择5张，已选择0张", count.getText().toString());
        waitFor(() -> a.findViewById(R.id.it_picture_select) != null);
        // Shows the folder's name and the number of photos in it.
        assertEquals("DCIM (6)", ((TextView) a.findViewById(R.id.it_picture_select)).getText().toString());
        ((View) a.findViewById(R.id.it_picture_select).getParent()).performClick();
        waitFor(() -> !grids(a).isEmpty() && grids(a).get(0).getChildCount() == 6);
        for (int i = 0; i < 5; i++) grids(a).get(0).getChildAt(i).performClick();
        assertEquals("需选择5张，已选择5张", count.getText().toString());
        a.findViewById(R.id.tv_choose).performClick();
        // The picker returns result code 3 with the picked paths.
        assertEquals(3, shadowOf(a).getResultCode());
        // Paths come back in the order they were tapped.
        assertEquals(paths.subList(0, 5), shadowOf(a).getResultIntent().getStringArrayListExtra("photoArray"));
    }

    /** A text box drawn with wrapped lines, then given a shorter text, hands the new text to the save. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShorterTextAfterWrappedLinesIsSaved() {
        com.telroria.ttmy.ui.ProductTextDrawable text = new com.telroria.ttmy.ui.ProductTextDrawable();
        // 200 and 600 match the bitmap that the text is drawn into.
        text.setLayout("春天的花开秋天的风以及冬天的落阳", 40, "", 0, 0, 200, 600, 0);
        text.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 600, android.graphics.Bitmap.Config.ARGB_8888)));
        // The draw inserts "\r" markers at the wrapped line ends.
        assertTrue(text.getText().contains("\r"));

        // Drawing again leaves the markers in place, so setText replaces text that already holds
        // them.
        text.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 600, android.graphics.Bitmap.Config.ARGB_8888)));
        text.setText("春天");
        // stripMarkers removes the markers, leaving just the new text.
        assertEquals("春天", com.telroria.ttmy.ui.ProductTextDrawable.stripMarkers(text.getText()));
    }
}
