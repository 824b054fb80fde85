/*
 * Lists the signed-in user's saved works, fetched as a JSON array keyed by the session token, and
 * opens a chosen work in WorkListActivity. On each fetch it merges locally stored finished flags
 * into the server data and deletes local unuploaded-work records whose ids the server no longer
 * returns. Loading waits until initView has run and notifyMainActivity has marked the page
 * visible. After that, the inherited loaded flag stops repeat fetches until a pull clears it.
 */
package com.telroria.ttmy.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.SaveWorkActivity;
import com.telroria.ttmy.activity.WorkListActivity;
import com.telroria.ttmy.adapter.MyWorksHeaderAdapter;
import com.telroria.ttmy.adapter.MyWorksListAdapter;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.MyWorks;
import com.telroria.ttmy.dao.UnuploadedWorkDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class MyWorksFragment extends BaseFragment {

	@BindView(R.id.lv_my_works)
	MyListView lvMyWorks;

	private Config worksCache;
	private VolleyImageLoader worksLoader;
	private ArrayList<MyWorks> works;
	private boolean isViewReady = false;
	private boolean isUserVisible = false;

	/**
	 * Copies the chosen work's fields into the shared Config store under fixed keys, where other
	 * code reading Config can find them. The same 200 px thumbnail URL goes under both ORDER_ICON
	 * and SHARE_IMAGE.
	 */
	private void saveWorkParams(MyWorks work) {
		Config config = Config.getInstance();
		// Concatenating with "" stores the value in its string form.
		config.putValue("canEdit", work.getContinue_edit() + "");
		config.putValue("ORDER_ICON",
				ImageUrls.thumbnailUrl(work.getPicture(), 200));
		config.putValue("ORDER_STANDARD", work.getPage_standard());
		config.putValue("ORDER_COUNT", work.getPagetotal());
		config.putValue("superGoodsId", work.getProduct_id());
		config.putValue("server_workid", work.getId());
		config.putValue("cate_id", work.getGood_id());
		config.putValue("product_list_title", work.getCategory());
		config.putValue("SHARE_IMAGE",
				ImageUrls.thumbnailUrl(work.getPicture(), 200));
	}

	/**
	 * Item clicks index into the works field by position, so the list shown here must be that
	 * field, in the same order.
	 */
	private void setWorks(List<MyWorks> works) {
		MyWorksListAdapter adapter = new MyWorksListAdapter(getActivity(),
				works);
		lvMyWorks.setAdapter(adapter);
		lvMyWorks.setOnItemClickListener(itemClickListener);
	}

	private void loadWorks() {
		if (!isUserVisible || getContext() == null || !isViewReady) {
			return;
		}

		// Signed-out users see a header adapter built with 0 and get no row clicks. The
		// empty-result state uses 1 instead.
		if (App.sessionToken == null || App.sessionToken.isEmpty()) {
			lvMyWorks
					.setAdapter(new MyWorksHeaderAdapter(getActivity(), 0));
			lvMyWorks.setOnItemClickListener(null);
			stopRefreshDelayed();
			return;
		}

		if (!loaded) {
			startRefreshing();
			String url = "https://www.photoprint.example/app/works/getlist_/uid/"
					+ App.sessionToken;
			worksLoader.fetchJson(url, new JsonCallback() {
				@Override
				public void getJson(String body, boolean isError) {
					Logger.debug("load", isError + "getJson: " + body);
					// If the fragment was detached during the request, nothing is updated and
					// loaded stays false, so the next visible call fetches again.
					if (getContext() == null) {
						return;
					}
					if (body == null || body.equals("")
							|| body.equals("null")) {
						showEmptyState();
					} else {
						Gson gson = new Gson();
						if (works == null) {
							works = new ArrayList<>();
						} else {
							works.clear();
						}
						JsonArray list = new JsonParser().parse(body)
								.getAsJsonArray();
						UnuploadedWorkDao dao = new UnuploadedWorkDao(
								getContext(), App.sessionToken);
						// These are the ids of locally stored unuploaded works. Each id the server
						// also lists is struck off, and whatever remains is deleted. For example,
						// local ids a and b with server ids b and c leave a, which is removed.
						List<String> ids = dao.getWorkIds();
						for (JsonElement item : list) {
							MyWorks work = gson.fromJson(item, MyWorks.class);
							// a locally stored finished flag overrides the server value
							String isOver = worksCache.getValue("isOver"
									+ work.getId());
							// Only the exact strings "true" and "false" override the server's
							// value. A missing entry keeps the server's flag.
							if ("true".equals(isOver)) {
								work.setOver(1);
							} else if ("false".equals(isOver)) {
								work.setOver(0);
							}
							works.add(work);
							if (ids != null && ids.contains(work.getId())) {
								ids.remove(work.getId());
							}
						}
						// drop local records of works the server no longer lists
						if (ids != null) {
							for (String id : ids) {
								dao.removeWork(id);
							}
						}
						dao.close();
						// An array that parses but is empty shows the same empty state as an empty
						// or "null" body.
						if (works.size() == 0) {
							showEmptyState();
						} else {
							setWorks(works);
						}
					}
					stopRefreshDelayed();
					// This is set even on error, so only onPullRefresh triggers another fetch.
					loaded = true;
				}
			});
		}
	}

	private void showEmptyState() {
		lvMyWorks.setAdapter(new MyWorksHeaderAdapter(getActivity(), 1));
		lvMyWorks.setOnItemClickListener(null);
	}

	@Override
	public void notifyMainActivity() {
		isUserVisible = true;
		loadWorks();
	}

	@Override
	protected void onPullRefresh() {
		loaded = false;
		notifyMainActivity();
	}

	@Override
	protected void initView() {
		initSwipeRefresh(new int[] { 0xFFFF0000 });

		View view = inflateContent(R.layout.fragment_my_works);
		ButterKnife.bind(this, view);

		worksCache = Config.getInstance();
		worksLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
		isViewReady = true;
		loadWorks();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result re-runs the load path. It fetches only when loaded is
		// already false; otherwise it just re-applies the signed-out view if there is no token.
		notifyMainActivity();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), WorkListActivity.class);
			// position indexes works directly, which matches the rows because setWorks was given
			// this same list.
			MyWorks work = works.get(position);

			SaveWorkActivity.ProductInfo info = new SaveWorkActivity.ProductInfo();
			info.title = work.getGood_name();
			info.standard = work.getPage_standard();
			info.id = work.getGood_id();
			info.icon = work.getGood_pic();
			SaveWorkActivity.saveProductInfo(getActivity(), info);

			intent.putExtra("WEB_VIEW_TITLE", work.getWork_name() == null ? ""
					: work.getWork_name());
			intent.putExtra("webView",
					"file:///android_asset/mywork-detail.html");
			// The extra is true only when the work's over value is exactly 1, which may come from
			// the local override above.
			intent.putExtra("isOver", work.getOver() == 1);
			saveWorkParams(work);
			getActivity().startActivity(intent);
		}
	};
}
