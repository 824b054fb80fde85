/*
 * Shows the stored receiving addresses in a list so the user can pick one, returning the chosen
 * address id to the caller under "addrid" with RESULT_OK and then closing. onCreate queries every
 * address, then sets up the list (a background load task plus a click listener) and the title
 * bar's back and add buttons. A launched screen that returns result code 100 with a nonzero
 * "isFresh" extra makes the list reload.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.data.AddressRepository;

import java.util.List;

import king.dominic.jlibrary.util.SharedHelper;

public class ReceivingAddresActivity extends BaseActivity {

	List<AddressRepository> addresses;
	LayoutInflater inflater;
	AddressAdapter adapter;
	SharedHelper sharedHelper;
	ListView listView;
	/**
	 * Holds the "isFresh" value from the last result with code 100; loadAddresses resets it to 0.
	 */
	private int freshFlag = 0;

    private void onAddressPicked(int position, View view) {
        Intent intent = new Intent();
        // The clicked position indexes straight into addresses, so the list must keep the order
        // the adapter shows.
        intent.putExtra("addrid", addresses.get(position).id);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Lets the item click listener reach the private pick handler.
    static void access$5300(ReceivingAddresActivity activity, int position, View view) {
        activity.onAddressPicked(position, view);
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(R.mipmap.back);
        titleBar.setCenterIcon(getString(R.string.select_address));
        titleBar.setRightIcon(R.mipmap.add_address);

        titleBar.setOnLeftButtonListener(new BackClickListener(this));
        titleBar.setOnRightButtonListener(new AddClickListener(this));
    }
	
	public void closeWindow(View view){
		finish();
	}

	public void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		LoadAddressesTask task = new LoadAddressesTask(this);
        task.execute();
		listView.setOnItemClickListener(new ItemClickListener(ReceivingAddresActivity.this));
	}

	public void loadAddresses(){
		AddressRepository repository = new AddressRepository(this);
		addresses = repository.queryAll();
		adapter.notifyDataSetChanged();
		// Clearing the flag marks the pending refresh as handled.
		freshFlag = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code, so any screen that returns 100
		// triggers this; other codes do nothing here.
		switch (resultCode){
			case 100:
				freshFlag = data.getIntExtra("isFresh", 0);
				if(freshFlag != 0){
					loadAddresses();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

       this.setContentView(R.layout.activity_receiving_address);
		 sharedHelper = SharedHelper.getInstance();
		 AddressRepository repository = new AddressRepository(this);
		 addresses = repository.queryAll();
		 initListView();
        initTitleBar();
    }
}
