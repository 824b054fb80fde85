/*
 * Lets the user pick a province, then a city, then a district, and returns all three choices in
 * one City object. A RegionLoader fetches each level's list and hands it to regionHandler, which
 * swaps the adapter contents. Item clicks write into selectedCity, ask the loader for the next
 * level and move currentLevel forward. The three tabs let the user jump back to a level, but only
 * once the levels above it have a code. previousTab and currentLevel decide which tab is shaded,
 * and the confirm button returns the result only when all three names are set.
 */
package com.telroria.ttmy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.City;
import com.telroria.ttmy.bean.MyRegion;
import com.telroria.ttmy.image.RegionLoader;

import java.util.ArrayList;

/**
 * 描述：三级地址选择界面
 */
public class CitySelect1Activity extends BaseActivity implements View.OnClickListener {

	private RegionLoader regionLoader;

	/**
	 * Level values double as indexes into tabViews and tabIds, so 0 is the province tab, 1 the
	 * city tab and 2 the district tab.
	 */
	private static int LEVEL_PROVINCE = 0, LEVEL_CITY = 1, LEVEL_DISTRICT = 2;

	/**
	 * Level the list currently shows and the one the next item click applies to; it starts at 0,
	 * the province level.
	 */
	int currentLevel;
	private TextView[] tabViews = new TextView[3];
	private int[] tabIds = { R.id.rb_province, R.id.rb_city, R.id.rb_district };
	private ListView listView;
	/**
	 * Holds the same items as the adapter, because item clicks index into it by position;
	 * regionHandler always replaces both together.
	 */
	private ArrayList<MyRegion> regions;
	private CitySelectAdapter regionAdapter;
	/**
	 * Collects the chosen names and codes; choosing a different higher level clears the lower
	 * ones.
	 */
	private City selectedCity;
	/**
	 * 之前所选择的tab位置
	 */
	int previousTab;

	private void initTitleBar() {

		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(getString(R.string.select_city));
		topMenu.setRightIcon(getString(R.string.ok));
		// 右上角文字大小
		topMenu.setRightTextSize(this.getResources().getDimension(
				R.dimen.sp_17));
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CitySelect1Activity.this.finish();

			}
		});
		topMenu.setOnRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 点击确认返回地址

				// A null or empty name at any level blocks the result. For example, after a new
				// province is picked, city and district are reset to "", so this toast shows until
				// both are chosen again.
				if (selectedCity.getCity() == null
						|| "".equals(selectedCity.getCity())
						|| selectedCity.getProvince() == null
						|| "".equals(selectedCity.getProvince())
						|| selectedCity.getDistrict() == null
						|| "".equals(selectedCity.getDistrict())) {
					Toast.makeText(getApplicationContext(), "地址信息选择不全!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				// putExtra takes selectedCity only as a Serializable or Parcelable, so City has to
				// be one of them; the caller must match result code 8.
				intent.putExtra("city", selectedCity);
				setResult(8, intent);
				finish();
			}
		});
	}

	private void initViews() {

		selectedCity = new City();

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i] = (TextView) findViewById(tabIds[i]);
			tabViews[i].setOnClickListener(this);
		}

		View scrollView = findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE); // 隐藏
		// Loader replies arrive in regionHandler, which fills the list for each level.
		regionLoader = new RegionLoader(this, regionHandler);

		regionLoader.loadProvinces();

		// Only the province tab is shaded at start, and previousTab is also 0, so the first level
		// change clears this tab.
		tabViews[currentLevel].setBackgroundColor(0xff999999);

		listView = (ListView) findViewById(R.id.lv_city);

		regions = new ArrayList<MyRegion>();
		regionAdapter = new CitySelectAdapter(this);
		listView.setAdapter(regionAdapter);
	}

	/**
	 * This field is set up with the instance, so it already exists when initViews passes it to the
	 * loader. Messages 1, 2 and 3 are handled the same way: obj holds the new level's list, which
	 * replaces regions and the adapter items before the list redraws. Any other what value is
	 * ignored.
	 */
	Handler regionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("省份列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;

				regionAdapter.clear();
				regionAdapter.addAll(regions);
				regionAdapter.refresh();
				break;
			case 2:

				System.out.println("城市列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;

				regionAdapter.clear();
				regionAdapter.addAll(regions);
				regionAdapter.refresh();
				break;
			case 3:
				System.out.println("区/县列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;

				regionAdapter.clear();
				regionAdapter.addAll(regions);
				regionAdapter.refresh();
				break;
			}
		}

	};

	public void closeWindow(View view) {

		finish();
	}

	@Override
	public void onClick(View view) {

		// 省份
		if (tabIds[0] == view.getId()) {
			currentLevel = LEVEL_PROVINCE;
			regionLoader.loadProvinces();
			// 将先前的所选位置背景设置为白色
			tabViews[previousTab].setBackgroundColor(0xffffffff);
			// 将当前所选位置背景设置为灰色
			tabViews[currentLevel].setBackgroundColor(0xff888888);
			previousTab = currentLevel;
			// 城市
		} else if (tabIds[1] == view.getId()) {
			// The city list is loaded by province code, so this tab stays closed until a province
			// is picked.
			if (selectedCity.getProvinceCode() == null
					|| selectedCity.getProvinceCode().equals("")) {
				Toast.makeText(getApplicationContext(), "您还没有选择省份",
						Toast.LENGTH_SHORT).show();
				return;
			}
			regionLoader.loadCities(selectedCity.getProvinceCode());
			currentLevel = LEVEL_CITY;
			// 将先前的所选位置背景设置为白色
			tabViews[previousTab].setBackgroundColor(0xffffffff);
			// 将当前所选位置背景设置为灰色
			tabViews[currentLevel].setBackgroundColor(0xff888888);
			previousTab = currentLevel;
			// 区/县
		} else if (tabIds[2] == view.getId()) {
			// Districts need a city code, which itself needs a province, so the checks run top
			// down and the toast names the highest level still missing.
			if (selectedCity.getProvinceCode() == null
					|| selectedCity.getProvinceCode().equals("")) {
				Toast.makeText(getApplicationContext(), "您还没有选择省份",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (selectedCity.getCityCode() == null
					|| selectedCity.getCityCode().equals("")) {
				Toast.makeText(getApplicationContext(), "您还没有选择城市",
						Toast.LENGTH_SHORT).show();
				return;
			}
			currentLevel = LEVEL_DISTRICT;
			regionLoader.loadDistricts(selectedCity.getCityCode());
			// 将先前的所选位置背景设置为白色
			tabViews[previousTab].setBackgroundColor(0xffffffff);
			// 将当前所选位置背景设置为灰色
			tabViews[currentLevel].setBackgroundColor(0xff888888);
			previousTab = currentLevel;

		}

	}

	/**
	 * Attached to the list in onStart, after initViews has created the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (currentLevel == LEVEL_PROVINCE) {// 选择后加载其下的城市
				String name = regions.get(position).getName();
				// Picking the same province again keeps the city and district; a different one
				// clears both codes and both names and resets their tab labels.
				if (!name.equals(selectedCity.getProvince())) {
					selectedCity.setProvince(name);
					tabViews[0].setText(regions.get(position).getName());
					// The region id always follows the latest pick, so after a full selection it
					// holds the district id.
					selectedCity.setRegionId(regions.get(position).getId());
					selectedCity.setProvinceCode(regions.get(position).getId());
					selectedCity.setCityCode("");
					selectedCity.setDistrictCode("");
					selectedCity.setCity("");
					selectedCity.setDistrict("");
					tabViews[1].setText("市");// 将相应地址置空
					tabViews[2].setText("区 ");

				}
				// Moves to the city level at once; this list is replaced when the loader's reply
				// reaches regionHandler.
				currentLevel = LEVEL_CITY;
				regionLoader.loadCities(selectedCity.getProvinceCode());
			} else if (currentLevel == LEVEL_CITY) {

				String name = regions.get(position).getName();
				if (!name.equals(selectedCity.getCity())) {
					selectedCity.setCity(name);
					tabViews[1].setText(regions.get(position).getName());
					selectedCity.setRegionId(regions.get(position).getId());
					selectedCity.setCityCode(regions.get(position).getId());
					selectedCity.setDistrictCode("");
					selectedCity.setDistrict("");
					tabViews[2].setText("区 ");
				}
				regionLoader.loadDistricts(selectedCity.getCityCode());

				currentLevel = LEVEL_DISTRICT;
			} else if (currentLevel == LEVEL_DISTRICT) {
				// Stays at the district level, so further clicks only change the district.
				currentLevel = LEVEL_DISTRICT;
				selectedCity.setDistrictCode(regions.get(position).getId());
				selectedCity.setRegionId(regions.get(position).getId());
				selectedCity.setDistrict(regions.get(position).getName());
				tabViews[2].setText(regions.get(position).getName());
			}
			// 将先前的所选位置背景设置为白色
			tabViews[previousTab].setBackgroundColor(0xffffffff);
			// 将当前所选位置背景设置为灰色
			tabViews[currentLevel].setBackgroundColor(0xff888888);
			// Shading trace: with previousTab 0, a province click sets currentLevel to 1, so tab 0
			// turns white, tab 1 turns gray and previousTab becomes 1.
			previousTab = currentLevel;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initViews();
		initTitleBar();// 初始化标题栏
	}

	class CitySelectAdapter extends ArrayAdapter<MyRegion> {
		LayoutInflater inflater = LayoutInflater.from(CitySelect1Activity.this);

		public CitySelectAdapter(Context context) {
			// Resource id 0 is passed because getView is overridden and never uses the adapter's
			// own row layout.
			super(context, 0);
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Inflates a new row on every call and shows only the region name.
			view = inflater.inflate(R.layout.item_city, null);
			TextView tvCity = (TextView) view.findViewById(R.id.tv_city);
			tvCity.setText(getItem(position).getName());
			return view;
		}
	}

}
