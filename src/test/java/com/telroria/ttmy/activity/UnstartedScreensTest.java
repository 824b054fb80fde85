/*
 * Opens screens that nothing else in the app launches, each directly with a hand-built intent
 * under Robolectric, while the stub server answers their requests. The picker tests call gallery()
 * first, which grants storage permissions, marks external storage as mounted and adds three
 * photos. They then call openFolder(), which clicks the first folder of the picker's folder list
 * to reach its photo grid. Each test then checks what the screen hands back, starts or shows.
 */
package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.Start;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The current-version screens that nothing starts: each opens with its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * Only start is called before each test, with no reset, so the screens' requests get answers
     * from the server as it already stands.
     */
    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void productListListsTheServersProducts() {
        Intent intent = new Intent().putExtra("product_list_id", "11").putExtra("product_list_title", "照片书");
        ProductListActivity list = Start.open(ProductListActivity.class, intent);
        ListView lv = list.findViewById(R.id.lv_product_list);
        // The list fills asynchronously, and header rows count in getCount, so the wait lasts
        // until there is at least one row beyond the headers. For example, with one header,
        // getCount must reach 2.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        // The position equal to the header count is the first product row, and both expected
        // titles are searched for inside that one row.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertNotNull(Start.findText(row, "旅行时光"));
        assertNotNull(Start.findText(row, "宝贝成长"));
    }

    /** Three photos in the phone's media store, in one album folder; their paths. */
    static ArrayList<String> gallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and storage is mounted before the photos are added, so the
        // picker can read them when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Tests compare grid positions with indexes into this list, so the grid is expected to
        // show the photos in this list's order.
        return new ArrayList<>(EditorJobsTest.galleryPhotos(3));
    }

    /** Opens the album folder in the picker's folder list, and returns the photo grid. */
    static GridView openFolder(Activity picker) {
        ListView folders = picker.findViewById(R.id.lv_picture_select);
        // The folder list's adapter is set asynchronously after the picker opens.
        waitFor(() -> folders.getAdapter() != null);
        // All three photos share one folder, so position 0 is that album. A null view is passed
        // because the click is expected to need only the position.
        folders.performItemClick(null, 0, 0);
        // The grid is looked up after the folder click because that click is what fills it.
        return picker.findViewById(R.id.gallery);
    }

    @Test
    public void changePhotoReturnsThePickedPhoto() throws Exception {
        ArrayList<String> paths = gallery();
        // An empty PhotoList means no photo is preselected.
        Activity change = Start.open(ChangePhotoActivity.class, new Intent().putStringArrayListExtra("PhotoList", new ArrayList<>()));
        GridView grid = openFolder(change);
        assertEquals(3, grid.getAdapter().getCount());
        // Picking position 1 should finish with result code 2 and the second photo's path under
        // picurl.
        grid.performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(change).getResultCode());
        assertEquals(paths.get(1), shadowOf(change).getResultIntent().getStringExtra("picurl"));
    }

    @Test
    public void selectPictureTakesTheTemplatesCountOfPhotosToTheEditor() throws Exception {
        ArrayList<String> paths = gallery();
        // Product 101 is prepared before the screen opens because the intent's superGoodsId names
        // it.
        EditorJobsTest.loadProduct("101");
        Activity select = Start.open(SelectPictureActivity.class, new Intent().putExtra("superGoodsId", "101")
                .putExtra("product_item_page_count", 2));
        GridView grid = openFolder(select);
        // Positions are clicked in the order 0, 2, 1 with a page count of 2. The count stays at 2
        // and the selection is the first two clicks, so the third click, on position 1, is not
        // taken.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_photo).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_photo).performClick();
        assertEquals("2", ((android.widget.TextView) select.findViewById(R.id.tv_selectcount)).getText().toString());
        select.findViewById(R.id.btn_tomake).performClick();
        Intent editor = shadowOf(select).getNextStartedActivity();
        assertEquals(ProductCenterActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the picked paths in click order: index 0, then index 2.
        assertEquals(java.util.Arrays.asList(paths.get(0), paths.get(2)), editor.getStringArrayListExtra("selected"));
    }

    @Test
    public void selectPictureShowsPickedPhotosOfAProductWithoutAStoredLayout() throws Exception {
        gallery();
        // Product 998 gets no loadProduct call, so no stored layout exists for it. The picked
        // photo must still appear in the strip.
        Activity select = Start.open(SelectPictureActivity.class, new Intent().putExtra("superGoodsId", "998")
                .putExtra("product_item_page_count", 2));
        GridView grid = openFolder(select);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
        com.telroria.ttmy.view.HorizontalListView strip = select.findViewById(R.id.hvlistview);
        assertEquals(1, strip.getAdapter().getCount());
        View cell = strip.getAdapter().getView(0, null, strip);
        // The single picked cell has its dark overlay hidden.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.image_dark).getVisibility());
    }

    /** The left menu shows the entries it is handed; a tap turns MainActivity to that entry's page. */
    @Test
    public void leftMenuShowsTheEntriesItIsHanded() {
        // MainActivity is launched first because the fragment is added to its content view and the
        // tap changes its ViewPager.
        MainActivity main = Start.launch();
        // A fresh user's session token is set before the menu is added.
        App.sessionToken = StubServer.instance().addUser("13800000301", "secret1", null);
        // A LinkedHashMap keeps insertion order, so row 1 is the second entry put in.
        java.util.Map<String, Integer> entries = new java.util.LinkedHashMap<>();
        entries.put("首页", R.mipmap.moren);
        entries.put("我的作品", R.mipmap.moren);
        com.telroria.ttmy.assemblage.SerializableMap menu = new com.telroria.ttmy.assemblage.SerializableMap();
        menu.setMap(entries);
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("bundle", menu);
        com.telroria.ttmy.fragment.LeftMenuFragment left = new com.telroria.ttmy.fragment.LeftMenuFragment();
        left.setArguments(args);
        // commitNow adds the fragment synchronously, so getView() is not null on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        ListView lv = left.getView().findViewById(R.id.lv_left_menu);
        assertNotNull(Start.findText(lv.getAdapter().getView(1, null, lv), "我的作品"));
        lv.performItemClick(null, 1, 1);
        // Tapping row 1 of the menu sets the main ViewPager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
    }
}
