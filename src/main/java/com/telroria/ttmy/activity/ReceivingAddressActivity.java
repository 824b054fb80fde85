/*
 * Lists the saved receiving addresses and, unless opened with the "is_info" extra, lets a tap pick
 * one and return its id to the caller. onCreate loads the list from AddressDao and takes the
 * shared Config. It then calls initListView, which starts LoadAddressTask to build the adapter
 * and, on the UI thread, restore the highlighted row from Config's "address" value before
 * attaching it. The adapter reads this activity's addresses field on every call, so
 * reloadAddresses only swaps the list and notifies. Adding and editing both open
 * AddressAddActivity with request code 0, and a result code of 100 with a nonzero "isFresh"
 * reloads the list.
 */
package com.telroria.ttmy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.dao.AddressDao;

import java.util.List;

import king.dominic.jlibrary.config.Config;

public class ReceivingAddressActivity extends BaseActivity {

    /**
     * Replaced as a whole by onCreate and reloadAddresses; the adapter and the edit listener index
     * into whichever list is current at the time of the call.
     */
    private List<AddressDao> addresses;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Created inside LoadAddressTask, so it is null until that task's doInBackground has run.
     */
    private ReceivingAddressActivity.AddressAdapter adapter;
    /**
     * True when the "is_info" extra is set: rows are not selectable, check boxes are hidden and a
     * different title is shown.
     */
    private boolean infoMode;
    /**
     * Shared Config whose "address" key holds the last chosen row position as a string.
     */
    private Config cache;
    private int refreshFlag = 0;

    /**
     * Sends the tapped row's addrId back under "addrid" with result code 10 and closes the screen.
     */
    private void returnSelectedAddress(int position, View view) {
        AddressDao addressSelect = addresses.get(position);
        Intent intent = new Intent();

        intent.putExtra("addrid", addressSelect.addrId);
        setResult(10, intent);
        finish();
    }

    public void closeWindow(View view) {
        finish();
    }

    public void initListView() {
        listView = (ListView) findViewById(R.id.listView);

        // The adapter is built asynchronously, so the ListView stays empty until onPostExecute
        // attaches it.
        new LoadAddressTask().execute();

        // Only selection mode reacts to taps; in info mode rows just display.
        if (!infoMode) {
            listView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

                            // Stores the position, not the id, so the next time this screen opens
                            // LoadAddressTask highlights the same row; tapping the third row
                            // stores "2".
                            cache.putValue("address", "" + position);
                            returnSelectedAddress(position, view);

                        }
                    });
        }

    }

    /**
     * Creates the adapter off the UI thread and attaches it on the UI thread; the constructor only
     * takes a LayoutInflater, and rows are inflated later in getView.
     */
    class LoadAddressTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... values) {
            adapter = new AddressAdapter(ReceivingAddressActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A missing or empty value means no earlier choice, so the first row is highlighted; a
            // stored "2" highlights the third row.
            String select = cache.getValue("address");
            if (select == null || select.equals("")) {
                adapter.selectedIndex = 0;
            } else {
                adapter.selectedIndex = Integer.parseInt(select);
            }
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rereads every address and lets the adapter redraw; needs LoadAddressTask to have created the
     * adapter first.
     */
    public void reloadAddresses() {
        addresses = new AddressDao(this).getAll();
        adapter.notifyDataSetChanged();
        refreshFlag = 0;
    }

    /**
     * 回调函数，处理修改地址的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only result code 100 is handled, whether it came from the add or the edit launch, since
        // both use request code 0.
        switch (resultCode) {
            case 100: {

                // 获取标志判定是否数据库重置过，即是否数据发生过变化
                refreshFlag = intent.getIntExtra("isFresh", 0);

                // A missing "isFresh" extra reads as 0, so the list is left as is.
                if (refreshFlag != 0) {
                    reloadAddresses();
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_address);

        // Config must be in place before initListView starts LoadAddressTask, whose onPostExecute
        // reads it; addresses and infoMode are also needed by then.
        cache = Config.getInstance();
        addresses = new AddressDao(this).getAll();

        Intent intent = getIntent();
        infoMode = intent.getBooleanExtra("is_info", false);

        initListView();
        setupTitleBar();
    }

    /**
     * One row's child views, kept in the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView editView, checkBox;
        TextView nameView, phoneView, districtView;
    }

    public class AddressAdapter extends BaseAdapter {

        public AddressAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        public int getCount() {
            return addresses.size();
        }

        public Object getItem(int position) {
            return addresses.get(position);
        }

        /**
         * The position doubles as the id, so ids shift when the list is reloaded.
         */
        public long getItemId(int position) {
            return position;
        }


        /**
         * Set only in LoadAddressTask.onPostExecute; a tap in selection mode closes the screen, so
         * this value is not changed by taps.
         */
        public int selectedIndex;

        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;

            // Only a new row is inflated and searched; a recycled row brings its holder in the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_address, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.personName);
                holder.phoneView = (TextView) convertView
                        .findViewById(R.id.personPhone);
                holder.districtView = (TextView) convertView
                        .findViewById(R.id.adsDistrict);
                holder.editView = (ImageView) convertView
                        .findViewById(R.id.iv_edit_address);
                holder.checkBox = (ImageView) convertView
                        .findViewById(R.id.check_box);

                // 普通模式和选择模式的不同之处
                if (infoMode) {
                    // Done only at inflate time, which is enough because infoMode is set once in
                    // onCreate.
                    holder.checkBox.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AddressDao addrItem = addresses.get(position);
            if (addrItem != null) {
                // A null receiver gets blank text so a recycled row does not keep the previous
                // row's name.
                if (addrItem.receiver != null) {
                    holder.nameView.setText(addrItem.receiver);
                } else {
                    holder.nameView.setText("");
                }
                holder.phoneView.setText(addrItem.mobile);
                // Parts are joined with no separator: province "A", city "B", district "C" and
                // addr "D" give "ABCD".
                String address = addrItem.province
                        + addrItem.city + addrItem.district +addrItem.addr;
                holder.districtView.setText(address);


                final int positionIndex = position;

                // Both branches are needed because a recycled row keeps the selected state of the
                // row it showed before.
                if (selectedIndex == positionIndex) {
                    holder.checkBox.setSelected(true);
                } else {
                    holder.checkBox.setSelected(false);
                }

                // 编辑地址的按钮的点击监听器
                holder.editView
                        .setOnClickListener(new EditAddressClickListener(
                                positionIndex));
            }


            return convertView;
        }


    }

    /**
     * Left button closes the screen, the title depends on infoMode, and the right button opens
     * AddressAddActivity to add an address.
     */
    private void setupTitleBar() {
        // 设置左边标题
        topMenu.setLeftIcon(R.mipmap.back);


        if (infoMode) {
            topMenu.setCenterIcon(getString(R.string.receiving_info));
        } else {
            topMenu.setCenterIcon(getString(R.string.select_address));
        }
        // 设置右边图标
        topMenu.setRightIcon(R.mipmap.delete);
        topMenu.setRightIconRotation(45);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topMenu.setOnRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击新增地址弹出输入框
                Intent intent = new Intent(
                        ReceivingAddressActivity.this,
                        AddressAddActivity.class);
                intent.putExtra("title", "新增地址");
                // Same request code as editing; the outcome arrives in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Keeps the row position from bind time and reads addresses only on click, so after a reload
     * it edits whatever address now sits at that position.
     */
    private class EditAddressClickListener implements View.OnClickListener {

        private int position;

        public EditAddressClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // 传递地址所需的各项数据
            Intent intent = new Intent(
                    ReceivingAddressActivity.this,
                    AddressAddActivity.class);

            // 得到选中的地址
            AddressDao addressItem = addresses.get(position);

            intent.putExtra("name", addressItem.receiver);
            intent.putExtra("phone", addressItem.mobile);
            intent.putExtra("province", addressItem.province);
            intent.putExtra("city", addressItem.city);
            intent.putExtra("district", addressItem.district);
            intent.putExtra("detail", addressItem.addr);



            // 加入地址的id
            intent.putExtra("status", "1");
            // Only the edit path sends "status" and "id"; the title-bar add path sends neither.
            intent.putExtra("id", addressItem.addrId);

            intent.putExtra("title", "编辑地址");
            startActivityForResult(intent, 0);
        }
    }

}
