/*
 * Exercises the address screens against the stub server by starting each activity by hand in
 * Robolectric. A click only records a started intent; startNext builds the asked-for activity from
 * it, and returnResult or pickRegion hands the child's result back to the parent through
 * receiveResult. Assertions check both the server's stored addresses and the local AddressDao.
 * List loads and server answers arrive on the main looper, so helpers such as row and choose poll
 * with Start.waitFor instead of reading views at once.
 */
package com.telroria.ttmy.activity;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.AddressEditActivity;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.SelectAddressActivity;
import com.telroria.ttmy.Start;
import com.telroria.ttmy.ReceivingAddresActivity;
import com.telroria.ttmy.dao.AddressDao;

import java.util.List;
import java.util.function.BooleanSupplier;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Addresses: the list, add and edit with the city picker, delete, choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private StubServer server;
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        // addUser's uid serves both as the login token and as the key for server.addresses(uid).
        uid = server.addUser("13800138000", "123456", "收货人");
        App.sessionToken = uid; // what the address screens read of a login
    }

    @Test
    public void addWithRegionEditAndDelete() {
        // Page 3 is the last of MainActivity's four tabs, the one holding receipt_button.
        MainActivity main = Start.launch();
        main.setCurrentPage(3);
        main.findViewById(R.id.receipt_button).performClick();
        ReceivingAddressActivity list = startNext(main, ReceivingAddressActivity.class);
        assertTrue(list.getIntent().getBooleanExtra("is_info", false));
        list.findViewById(R.id.right_button).performClick();
        AddressAddActivity add = startNext(list, AddressAddActivity.class);
        fillIn(add);
        assertEquals("广东省深圳市南山区", text(add, R.id.tv_District));
        add.findViewById(R.id.tv_save).performClick();
        // The form finishes once its save request is answered, so after returnResult the server
        // already holds the address.
        returnResult(add, list);

        List<StubServer.Address> saved = server.addresses(uid);
        assertEquals(1, saved.size());
        assertTrue(server.secureRequests().stream().anyMatch(r -> r.endsWith("/app/user/updateAddress")));
        StubServer.Address a = saved.get(0);
        // Joining the six fields makes one assertion show which field differs.
        assertEquals("王小明|13912345678|广东省|深圳市|南山区|建国路88号",
                String.join("|", a.realname, a.phone, a.province, a.city, a.area, a.address));
        // row waits until the adapter has that position, so this also waits for the list to reload
        // after the result.
        View row = row(list, 0);
        assertEquals("王小明", text(row, R.id.personName));
        assertEquals("广东省深圳市南山区建国路88号", text(row, R.id.adsDistrict));

        // edit: the row's edit icon opens the form filled in; a new name and region are saved under the same id
        row.findViewById(R.id.iv_edit_address).performClick();
        AddressAddActivity edit = startNext(list, AddressAddActivity.class);
        assertEquals("13912345678", text(edit, R.id.editPhone));
        type(edit, R.id.editName, "王大明");
        pickRegion(edit, "北京市", "北京市", "朝阳区");
        edit.findViewById(R.id.tv_save).performClick();
        returnResult(edit, list);
        assertEquals(1, server.addresses(uid).size());
        // The unchanged id shows that the edit updated the stored address rather than adding a
        // second one.
        assertEquals(a.id + "|王大明|北京市|朝阳区", String.join("|", server.addresses(uid).get(0).id,
                server.addresses(uid).get(0).realname, server.addresses(uid).get(0).province,
                server.addresses(uid).get(0).area));
        assertEquals("王大明", text(row(list, 0), R.id.personName));
        assertEquals(1, new AddressDao(list).getAll().size());

        // the older list shows the same address; its edit screen deletes it on the server and here
        ReceivingAddresActivity old = start(ReceivingAddresActivity.class, new Intent());
        View oldRow = row(old, 0);
        assertEquals("王大明", text(oldRow, R.id.personName));
        ListView oldList = old.findViewById(R.id.listView);
        // Position 0 and id 0 tap the first row, which opens the older edit screen for that
        // address.
        oldList.performItemClick(oldRow, 0, 0);
        AddressEditActivity del = startNext(old, AddressEditActivity.class);
        del.findViewById(R.id.btn_del).performClick();
        assertTrue(del.isFinishing());
        assertTrue(server.addresses(uid).isEmpty());
        assertTrue(new AddressDao(list).getAll().isEmpty());
        // Handing the delete screen's result back makes the older list reload, after which its
        // adapter is empty.
        shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivityForResult().intent,
                shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertEquals(0, oldList.getAdapter().getCount());
    }

    @Test
    public void formRefusesAnEmptyFieldABadPhoneAndAHalfChosenRegion() {
        AddressAddActivity add = start(AddressAddActivity.class, new Intent().putExtra("title", "新增地址"));
        type(add, R.id.editPhone, "13912345678");
        type(add, R.id.editDetail, "建国路88号");
        pickRegion(add, "浙江省", "杭州市", "西湖区");
        // Phone, detail and region are filled but the name is not, so the first refusal is for the
        // missing name.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());

        type(add, R.id.editName, "王小明");
        // Ten digits, one short of a mobile number, so the phone check refuses it.
        type(add, R.id.editPhone, "1391234567");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Pumping the looper for 300 ms gives any posted finish or request time to run before
        // asserting that neither happened.
        idle(300);
        assertFalse(add.isFinishing());
        assertTrue(server.addresses(uid).isEmpty());

        CitySelect1Activity picker = start(CitySelect1Activity.class, new Intent());
        // Only a province is chosen, so confirming reports the region as incomplete.
        choose(picker, "浙江省", true);
        picker.findViewById(R.id.right_button).performClick();
        assertEquals("地址信息选择不全!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    /** Another city or province drops the lower names picked before, so the picker no longer confirms a mixed address. */
    @Test
    public void pickingAnotherCityOrProvinceClearsTheLowerChoices() {
        CitySelect1Activity picker = start(CitySelect1Activity.class, new Intent());
        choose(picker, "浙江省", true);
        choose(picker, "杭州市", true);
        choose(picker, "西湖区", false);
        picker.findViewById(R.id.rb_city).performClick();
        // Choosing another city must drop 西湖区, so the confirm below refuses.
        choose(picker, "宁波市", true);
        picker.findViewById(R.id.right_button).performClick();
        assertEquals("地址信息选择不全!", ShadowToast.getTextOfLatestToast());
        choose(picker, "鄞州区", false);
        picker.findViewById(R.id.rb_province).performClick();
        choose(picker, "广东省", true);
        // Clearing the toasts makes the next assertion pass only on a new refusal, not on the one
        // at the earlier confirm.
        ShadowToast.reset();
        picker.findViewById(R.id.right_button).performClick();
        assertEquals("地址信息选择不全!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    /** A new address the server does not take (here: no login it knows) is not kept on the phone, and the form stays. */
    @Test
    public void aNewAddressTheServerRefusesIsNeitherKeptNorReportedAsSaved() {
        // With an empty token the server refuses the save.
        App.sessionToken = "";
        AddressAddActivity add = start(AddressAddActivity.class, new Intent().putExtra("title", "新增地址"));
        fillIn(add);
        add.findViewById(R.id.tv_save).performClick();
        // Waiting for either outcome keeps the test from hanging, whichever one the code takes.
        waitFor(() -> add.isFinishing() || "保存失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(new AddressDao(add).getAll().isEmpty());
    }

    @Test
    public void choosingAnAddressReturnsItToTheCaller() {
        AddressDao dao = new AddressDao(RuntimeEnvironment.getApplication());
        // Two local addresses with ids 31 and 32; with none chosen yet, the first row is expected
        // to be checked.
        dao.save("31", "甲", "13900000001", "北京市", "北京市", "东城区", "一号", "0");
        dao.save("32", "乙", "13900000002", "上海市", "上海市", "黄浦区", "二号", "0");
        ReceivingAddressActivity list = start(ReceivingAddressActivity.class, new Intent());
        assertTrue(row(list, 0).findViewById(R.id.check_box).isSelected());
        ListView lv = list.findViewById(R.id.listView);
        // Tapping the second row finishes the list with result code 10 and id 32.
        lv.performItemClick(row(list, 1), 1, 1);
        assertTrue(list.isFinishing());
        assertEquals(10, shadowOf(list).getResultCode());
        assertEquals("32", shadowOf(list).getResultIntent().getStringExtra("addrid"));
        assertEquals("1", Config.getInstance().getValue("address"));

        // the next visit shows the chosen one checked
        ReceivingAddressActivity again = start(ReceivingAddressActivity.class, new Intent());
        assertTrue(row(again, 1).findViewById(R.id.check_box).isSelected());
        assertFalse(row(again, 0).findViewById(R.id.check_box).isSelected());
    }

    /** The older address chooser adds and edits through the form: each is saved once and listed as saved. */
    @Test
    public void olderChooserAddsAndEditsThroughTheForm() {
        SelectAddressActivity select = start(SelectAddressActivity.class, new Intent());
        select.findViewById(R.id.add_message).performClick();
        AddressAddActivity add = startNext(select, AddressAddActivity.class);
        fillIn(add);
        add.findViewById(R.id.tv_save).performClick();
        returnResult(add, select);
        ListView lv = select.findViewById(R.id.listView);
        assertEquals(1, server.addresses(uid).size());
        // This older list separates the region parts and the detail with spaces.
        assertEquals("广东省 深圳市 南山区 建国路88号", text(lv.getAdapter().getView(0, null, lv), R.id.adsDistrict));

        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.btn_edit).performClick();
        AddressAddActivity edit = startNext(select, AddressAddActivity.class);
        assertEquals("13912345678", text(edit, R.id.editPhone));
        type(edit, R.id.editName, "王大明");
        edit.findViewById(R.id.tv_save).performClick();
        returnResult(edit, select);
        assertEquals(1, server.addresses(uid).size());
        assertEquals("王大明", server.addresses(uid).get(0).realname);
        assertEquals("王大明", text(lv.getAdapter().getView(0, null, lv), R.id.personName));
        assertEquals("王大明", text(lv.getAdapter().getView(0, row, lv), R.id.personName));

        select.findViewById(R.id.add_message).performClick();
        // A cancelled add must leave the list at its single address.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, lv.getAdapter().getCount());
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass names the component, whether the intent is new or copied from another
        // activity's request.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Starts the activity that {@code from} asked for, with its intent. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // peek leaves the request queued, so returnResult or pickRegion can later pop the same
        // intent with getNextStartedActivityForResult to pair the result with it.
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        // A copy gives the new activity its own intent rather than the recorded one.
        return start(type, new Intent(next));
    }

    /** Waits for {@code child} to finish (its request answered) and hands its result to {@code parent}. */
    private static void returnResult(Activity child, Activity parent) {
        // The child finishes only after its request is answered, hence polling instead of checking
        // once.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Fills the form with 王小明's address, the region through the city picker. */
    private static void fillIn(AddressAddActivity form) {
        type(form, R.id.editName, "王小明");
        type(form, R.id.editPhone, "13912345678");
        type(form, R.id.editDetail, "建国路88号");
        pickRegion(form, "广东省", "深圳市", "南山区");
    }

    /** Goes through the city picker from the form's region field and returns its choice to the form. */
    private static void pickRegion(AddressAddActivity form, String province, String city, String district) {
        form.findViewById(R.id.tv_District).performClick();
        CitySelect1Activity picker = startNext(form, CitySelect1Activity.class);
        choose(picker, province, true);
        choose(picker, city, true);
        choose(picker, district, false);
        picker.findViewById(R.id.right_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the region list to show {@code name} and taps it; then waits for the next level's list if one comes. */
    private static void choose(CitySelect1Activity picker, String name, boolean nextLevel) {
        ListView lv = picker.findViewById(R.id.lv_city);
        // A one-element array lets the lambda hand the found position out.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Rows are built afresh from the adapter, since the ListView may not have laid
                // them out yet.
                View v = lv.getAdapter().getView(i, null, lv);
                if (name.equals(text(v, R.id.tv_city))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The first item before the tap: once a different object heads a non-empty list, the next
        // level has replaced this one, e.g. the city list after 浙江省.
        Object shown = lv.getAdapter().getItem(0);
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
        // A district is the last level, so callers pass false and nothing further loads.
        if (nextLevel) {
            waitFor(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) != shown);
        }
    }

    private static View row(Activity activity, int position) {
        ListView lv = activity.findViewById(R.id.listView);
        // The adapter can still be null while the screen loads its list, so it is checked first.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Unlike waitFor, this always pumps the main looper for the full time, every 10 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }


    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
