/*
 * Shows a strip-shaped popup holding a horizontal list of thumbnails whose addresses come from a
 * JSON array that Volley fetches when the popup is built. The adapter is attached only after that
 * response arrives, so the list is empty until then and stays empty if the request fails. Tapping
 * a thumbnail passes its address to the BaseImgInterface and marks it as selected in the adapter,
 * which rebinds the visible items. isShowing records whether this class has shown the popup, so
 * repeated show calls do not stack.
 */
package com.telroria.ttmy.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseImgPopWindow extends PopupWindow{

	/**
	 * 从布局文件中解析出一个view  --通过LayoutInflater的inflate方法
	 * 从系统服务中获取一个LayoutInflater
	 */
	private View conentView;
	private HorizontalListView mHorizontalListView;
	/**
	 * Popup width, set to the full screen width.
	 */
	private int w = 0;
	/**
	 * Strip height in px from dp_63, also used to lift the popup above its anchor.
	 */
	private final float stripHeight;
	private LayoutInflater minflater;
	private BaseImgAdapter baseImgAdapter;
	private BaseImgInterface mInterface;
	/**
	 * Thumbnail addresses; null until the request succeeds.
	 */
	private List<String> mDatas;
	/**
	 * Set by showPopupWindow and cleared only by this class's dismiss override.
	 */
	private boolean isShowing=false;
	private final VolleyImageLoader http;
	
	
	/**
	 * Shows the strip above the anchor's bottom edge, raised by h plus the strip's own height; a
	 * second call while the flag is set does nothing.
	 */
	public void showPopupWindow(View parent,int h) {
		if (!isShowing) {
			showAsDropDown(parent,0,(int)(-h-stripHeight));
			
		}
		isShowing = true;
	}

	/**
	 * Clears the flag before dismissing so that showPopupWindow works again.
	 */
	public void dismiss() {
		isShowing = false;
		super.dismiss();
	}
	
	public boolean isShowPopup() {
		return isShowing;
	}

	public BaseImgPopWindow(Activity context) {
	
		stripHeight = context.getResources().getDimension(R.dimen.dp_63);
		http=new VolleyImageLoader(App.requestQueue,App.imageCache);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.base_img_pop_window, null);
		minflater = LayoutInflater.from(context);
		mHorizontalListView = (HorizontalListView) conentView.findViewById(R.id.hvlistview);
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mInterface must be set through setInterface before any tap, since it is called
				// without a check.
				mInterface.onDataCallBack(mDatas.get(position));
				// flag records the selected position, and notifyDataSetChanged rebinds the visible
				// items so only that one shows the selected look.
				baseImgAdapter.flag = position;
				baseImgAdapter.notifyDataSetChanged();
			}
		});
		w = App.screenSize.x;

		setContentView(conentView);
		this.setWidth(w);
		this.setHeight((int)stripHeight);
		this.setFocusable(false);
		this.update();
		addShadingToView();

	}
	
	public void setInterface(BaseImgInterface inme) {
		mInterface = inme;
	}

	public class BaseImgAdapter extends BaseAdapter {
		/**
		 * Selected position, -1 for none.
		 */
		public int flag = -1;
		private Handler handler = new Handler();

		/**
		 * Posts the state change to the handler instead of applying it inline. Each bind first
		 * resets to the unselected look (number hidden, dark overlay shown) and then checks flag,
		 * because recycled rows keep the state of the item they showed before.
		 */
		private void setSelectedItem(final ViewHolder holder, final int position) {
			Runnable mr = new Runnable() {

				@Override
				public void run() {
					holder.tv_pagenumber.setVisibility(View.INVISIBLE);
					holder.iv_dark.setVisibility(View.VISIBLE);
					if (position == flag) {
						holder.tv_pagenumber.setVisibility(View.VISIBLE);
						holder.iv_dark.setVisibility(View.INVISIBLE);
					}
				}

			};
			handler.post(mr);

		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = minflater.inflate(R.layout.moban_popup_item, null);
				holder.iv_pagepic = (ImageView) convertView.findViewById(R.id.iv_pagepic);
				holder.tv_pagenumber = (TextView) convertView.findViewById(R.id.tv_pagenumber);

				holder.iv_dark = (ImageView) convertView.findViewById(R.id.iv_dark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setSelectedItem(holder, position);
			// Inject the image
			holder.iv_pagepic.setImageBitmap(null);
			// A 200 x 200 cropped variant of each address is requested; the bitmap was cleared
			// just before so a recycled row does not show the previous item while loading.
			String uri = ImageUrls.croppedUrl( mDatas.get(position), 200, 200);
			http.display(uri, holder.iv_pagepic, null);
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_pagepic;
			// 页码
			private TextView tv_pagenumber;
			// 选中页面 背景
			private ImageView iv_dark;

		}
	}

	public interface BaseImgInterface {
		public int onSeclectItem();

		public void onDataCallBack(String imgUrl);
	}

	/**
	 * Requests the thumbnail list once, from the constructor. Each array entry is read as a
	 * string, and entries that throw are logged and skipped, so mDatas may be shorter than the
	 * array. Each response builds a fresh adapter with no selection. Errors are ignored, leaving
	 * no adapter attached.
	 */
	private void addShadingToView() {
		String rootPath="http://www.printshop.example/app/appapi/getmaterial/type/1";
		
			JsonArrayRequest request = new JsonArrayRequest(rootPath, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					// 把JsonArray转换为ArrayList

					mDatas = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						try {

							String s = response.getString(i);
							mDatas.add(s);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					baseImgAdapter = new BaseImgAdapter();
					mHorizontalListView.setAdapter(baseImgAdapter);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			App.requestQueue.add(request);

	}
}
