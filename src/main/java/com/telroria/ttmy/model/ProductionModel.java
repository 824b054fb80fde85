/*
 * Loads one work (a JWork of pages, each holding moulds), downloads the background, mould and
 * base-image files it names into a per-product folder, and then answers the editor's queries and
 * edits on those pages and moulds. The constructor starts a ShadingModel, and that model's onStart
 * callback calls loadWorkInfo. loadWorkInfo reads the color tables and the work JSON on a
 * computation thread, then hands the result to applyWork on the main thread. applyWork collects
 * file names, fills preset photos, builds the PageCache renderer and starts downloads, which
 * report through progressCallback. Mould geometry is stored in edit units and converted with
 * getEditScale and the zoom factor scale. Page rendering runs on a SerialTaskRunner and reports
 * back to the caller's Handler with what codes 0 to 3.
 */
package com.telroria.ttmy.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.TextColor;
import com.telroria.ttmy.callback2.ProgressCallback;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.dao.UploadPictureDao;
import com.telroria.ttmy.dao.WorkDao2;
import com.telroria.ttmy.image.BitmapCache;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PageCache;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.net.HttpUtil;
import com.telroria.ttmy.thread.SerialTaskRunner;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Nearly every page or mould accessor indexes into pages or work directly. Both are null until
 * applyWork has run, so the editor must wait for progressCallback before calling them.
 */
public class ProductionModel implements WorkDataSource {
	/**
	 * The editable work. loadWorkInfo fills it, applyWork installs it, and saveWork and the
	 * setters change it in place.
	 */
	private JWork work;// 作品信息
	// 本地保存作品的文件夹
	public static final String worksDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/photoprint/works";

	/**
	 * applyWork replaces this with the background and mould file names, or with null when no page
	 * names any.
	 */
	private List<String> resources = new ArrayList<String>();// 资源列表：背景图/模板
	/**
	 * Zoom factor, starting at 1.0. Getters multiply stored positions and sizes by it, and setters
	 * divide it out again so stored values stay at zoom 1.
	 */
	private float scale;
	/**
	 * Starts as the bare base-image names from collectBaseImages. getPageImagePaths and
	 * updatePagePath then overwrite entries with full paths in place.
	 */
	private List<String> pagePaths;// 作品图片路径
	private PageCache renderer;// 图片缓存
	/**
	 * Kept only when the model is built without a workId. fillImages hands these out to photo
	 * moulds in page order.
	 */
	private List<String> presetImages;// 外部预设图片

	private RefreshCallback callback;// 图片设置完成回调
	private String productId;
	private String workId;
	private String workName;// 作品名称
	private WorkDao2 workStore;// 数据库

	/**
	 * Parsed separately from the same product JSON, so it is a different object from work and is
	 * untouched by edits. findMould reads from it.
	 */
	private JWork originalWork;// 原始作品信息，不会被编辑改变
	private List<JPage> pages;// 作品页列表
	/**
	 * Subtracted from the screen width to get the width of the editing view.
	 */
	private float margin;// 屏幕边距
	/**
	 * totalTasks is the number of files filterMissing found absent. finishedCount grows in
	 * ImageDownloadHandler.finish after a success or after retries run out.
	 */
	private int totalTasks, finishedCount;// 需要下载的文件数量,已完成的数量
	/**
	 * Its onStart callback is what starts loadWorkInfo, so no work data loads until the shading
	 * model signals.
	 */
	private ShadingModel pageBitmapLoader;// 底纹图片加载
	private Context context;
	private final VolleyImageLoader httpClient;

	@Override
	public ImageLoader getImageLoader() {
		return httpClient;
	}

	/**
	 * Returns positions within the page's full mould list, not among photo moulds only. For
	 * example, types ["1","0","0"] give [1,2]. Each mould must have a non-null type.
	 */
	@Override
	public ArrayList<Integer> getPhotoIndices(int pageIndex) {
		List<JMould> moulds = getPage(pageIndex).getMoulds();
		ArrayList<Integer> paths = new ArrayList<Integer>();
		if (moulds != null) {
			int i = 0;
			for (JMould mould : moulds) {
				if (mould.getType().equals("0")) {
					paths.add(i);
				}
				i++;
			}

		}
		return paths;

	}

	/**
	 * Counts every photo mould on every page, including ones with no image, because getAllImages
	 * adds null images too.
	 */
	@Override
	public int getImageCount() {
		return getAllImages().size();
	}

	/**
	 * Each page index is added at most once, because the loop breaks at the first photo mould with
	 * a null or empty image. Null pages are skipped but still advance index.
	 */
	@Override
	public ArrayList<Integer> getPagesWithoutPhoto() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int index = 0;
		for (JPage page : pages) {
			if (page != null) {
				List<JMould> moulds = page.getMoulds();
				if (moulds != null) {
					for (JMould mould : moulds) {
						if (mould.getType().equals("0")) {
							Logger.debug("ProductionModel", "getNoPhotoPage: " + mould.getImage());
							if (mould.getImage() == null || mould.getImage().equals("")) {
								result.add(index);
								break;
							}
						}
					}
				}
			}
			index++;
		}
		return result;
	}

	// 构造
	public ProductionModel(Context context, String workId, List<String> presetImages, RefreshCallback progressCallback) {
		Logger.debug("", "开始构造作品Model..." + workId);
		// textColors and backColors are final fields, so they must be created here before
		// loadWorkInfo fills them on another thread.
		httpClient = new VolleyImageLoader(App.requestQueue, App.imageCache);
		textColors = new HashMap<>();
		backColors = new HashMap<>();
		this.scale = 1.0f;
		this.context = context;
		this.margin = context.getResources().getDimension(R.dimen.dp_24);
		// prefs must be set before productId is read from it. productId then roots every local
		// file path in this model.
		prefs = Config.getInstance();
		this.productId = prefs.getValue("superGoodsId");
		this.workStore = WorkDao2.getSharedInstance(context);
		// With no workId, the DAO is keyed by productId and the model treats this as a new work
		// from the product. isNewWork is set only when no preset images came with it, and
		// fillImages then clears every photo mould.
		if (workId == null || workId.equals("")) {
			this.workStore.setWorkId(productId);
			this.presetImages = presetImages;
			if (presetImages == null || presetImages.isEmpty()) {
				isNewWork = true;
			}
		} else {
			this.workId = workId;
			this.workStore.setWorkId(workId + "");
		}
		this.progressCallback = progressCallback;
		// The shading model drives start-up: onStart leads into loadWorkInfo and on to applyWork,
		// while onProgress maps byte counts to a percent for the caller.
		pageBitmapLoader = new ShadingModel(new ProgressCallback() {

			@Override
			public void onStart() {
				Logger.debug("", "底纹构造完成...");
				loadWorkInfo();
			}

			@Override
			public void onProgress(long progress, long total) {
				// Integer percent from bytes. For example, 512 of 2048 bytes gives (int)(0.25 *
				// 100) = 25.
				progressCallback.onStatus((int) (progress * 1.0 / total * 100), "正在下载底纹...");

			}

			@Override
			public void onFinish(boolean success, String fileName) {
			}
		});

	}

	// 图片加载失败的文件名
	private Set<String> failedNames;

	/**
	 * A name containing '/' is treated as a full path. A bare name is looked up under
	 * worksDir/productId. On a miss, the name goes into failedNames and one re-download is posted.
	 * A second miss for the same name returns null with no new request until finish removes the
	 * name. The first miss also returns null, so the caller has to ask again after the download.
	 */
	private Bitmap loadBitmap(String mouldPath, int width, int height, Bitmap.Config config) {
		Bitmap bmp = null;
		if (mouldPath == null || mouldPath.isEmpty()) {
			return bmp;
		}
		// 包含路径时直接加载
		if (mouldPath.contains("/")) {
			bmp = BitmapCache.getBitmap(mouldPath, width, height, config);
			if (bmp == null) {
				Logger.warn("ProductionModel", "getBitmap: bitmap...null");
			}
			return bmp;
		}
		String bmpPath = worksDir + "/" + productId + "/" + mouldPath;
		// 是文件名,先从缓存获取
		bmp = BitmapCache.getBitmap(bmpPath, width, height, config);
		if (bmp == null) {
			Logger.warn("ProductionModel", "getBitmap: bitmap...null");
		}
		// 获取图片失败
		if (bmp == null) {
			// 记录下载失败的图片名
			if (failedNames == null) {
				failedNames = new HashSet<String>();
			}

			if (!failedNames.contains(mouldPath)) {
				failedNames.add(mouldPath);
			} else {
				return null;
			}
			// 重新发送下载请求
			Message downloadMsg = Message.obtain();
			downloadMsg.obj = mouldPath;
			downloadHandler.sendMessage(downloadMsg);
		}
		return bmp;
	}

	/**
	 * The Handler is built when the field is initialised, so it runs on the looper of the thread
	 * that constructs the model, and each re-download starts there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<String> fn = new ArrayList<String>();
			fn.add((String) msg.obj);// 添加参数
			// With a null callback the re-download reports no progress and triggers no completion
			// callback, though finish still updates failedNames and finishedCount.
			downloadFiles(fn, null);// 从服务器重新下载
		};
	};

	/**
	 * Converts page units to view pixels. For example, a 1080 screen, a 72 margin and page_w 1008
	 * give (1080-72)/1008 = 1.0.
	 */
	private float getPageScale() {
		return (App.screenSize.x - margin) / Float.parseFloat(work.getPage_w());
	}

	/**
	 * Copies source into the folder App.pictureDir + workId under a name hashed twice from workId,
	 * the source name and the current time, so repeated copies get fresh names. The name is
	 * returned even if the copy failed part way.
	 */
	private String copyToWorkDir(File source) {
		FileInputStream fis = null;
		FileOutputStream dest = null;
		String name = PermissionUtils.hash(workId + source.getName() + System.currentTimeMillis());
		name = PermissionUtils.hash(name);
		File destFile = new File(App.pictureDir + workId, name);
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		try {
			fis = new FileInputStream(source);
			dest = new FileOutputStream(destFile);
			// 2 MiB read buffer. Each chunk read is written and flushed before the next read.
			byte[] b = new byte[2 * 1024 * 1024];
			int count = 0;
			while (true) {
				count = fis.read(b);
				if (count == -1) {
					break;
				}
				dest.write(b, 0, count);
				dest.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dest != null) {
				try {
					dest.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return name;
	}

	/**
	 * One serial runner, so render and write tasks for pages run one at a time in the order they
	 * were enqueued. release stops it.
	 */
	private SerialTaskRunner taskQueue = new SerialTaskRunner(null);
	private RefreshCallback progressCallback;
	private boolean isNewWork = false;

	// Rx管道：复制页面图片
	private Func1<File[], Map<String, String>> fileMapper = new Func1<File[], Map<String, String>>() {
		// Runs on the io scheduler. Maps each cache file name to the name of its copy, and the
		// LinkedHashMap keeps the order listCacheFiles gave.
		@Override
		public Map<String, String> call(File[] files) {
			new File(App.pictureDir, workId).mkdirs();
			Map<String, String> mmap = new LinkedHashMap<>();
			for (File file : files) {
				mmap.put(file.getName(), copyToWorkDir(file));
			}
			return mmap;
		}
	};
	// Rx管道：设置页面图片
	private Action1<Map<String, String>> pictureAssigner = new Action1<Map<String, String>>() {
		// Runs on the main thread. Expects keys "page_0" to "page_{n-1}" and sets the pic of page
		// i for each i below the map size, so a missing key sets that pic to null. There must be
		// at least as many pages as files.
		@Override
		public void call(Map<String, String> filemap) {
			int fileCount = filemap.size();

			if (filemap.containsKey("page_0")) {
				// The first page's copy, as a thumbnail 200 wide, is stored as the share image.
				prefs.putValue("SHARE_IMAGE", ImageUrls.thumbnailUrl(filemap.get("page_0"), 200));
			}

			for (int i = 0; i < fileCount; i++) {
				pages.get(i).setPic(filemap.get("page_" + i));
			}
			// callback is the one loadImages stored just before starting this pipeline.
			callback.onRefreshed(true);
		}
	};

	/**
	 * Copies on an io thread and assigns page pictures on the main thread, so pages is only
	 * changed on the main thread.
	 */
	private void processFiles(File... files) {
		Observable.just(files).map(fileMapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pictureAssigner);
	}

	/**
	 * count moves in step with the loop, so filePaths.get(count) is the same as path. Every file
	 * gets its own handler, and all requests start at once without waiting for each other.
	 */
	private void downloadImages(List<String> filePaths, RefreshCallback callback) {
		// 以宽度200逐个下载图片
		int count = 0;
		for (String path : filePaths) {
			String httpPath = "" + filePaths.get(count) + "?imageView2/2/w/200";
			Logger.debug("", httpPath);
			HttpUtil.get(httpPath, new ImageDownloadHandler(path, httpPath, callback));
			count++;
		}
	}

	/**
	 * Same as downloadImages but fetches the full file. The local file is named by path in both
	 * cases.
	 */
	private void downloadFiles(List<String> filePaths, RefreshCallback callback) {
		// 逐个下载资源文件
		int count = 0;
		for (String path : filePaths) {
			String httpPath = "" + filePaths.get(count);

			HttpUtil.get(httpPath, new ImageDownloadHandler(path, httpPath, callback));
			count++;
		}
	}

	/**
	 * Lists run in parallel with downloadedBytes and are indexed by each handler's index.
	 * applyWork creates both only when something must be downloaded. While they are null, handlers
	 * keep index 0.
	 */
	private List<Long> downloadTotals;
	private List<Long> downloadedBytes;

	// 下载句柄
	private class ImageDownloadHandler extends BinaryHttpResponseHandler {
		/**
		 * Slot in downloadTotals and downloadedBytes that this handler reports into.
		 */
		private int index;

		public ImageDownloadHandler(String fileName, String url, RefreshCallback callback) {
			this.callback = callback;
			// Registers a zero-filled slot so onProgress can weight this file against all files
			// started since applyWork.
			if (downloadTotals != null) {
				downloadTotals.add(0L);
				downloadedBytes.add(0L);
				index = downloadTotals.size() - 1;
			}

			Logger.debug("HttpResponse", fileName + ">>>>" + index + url);
			retryCount = 0;
			this.fileName = fileName;
			this.url = url;
		}

		private String fileName;
		private RefreshCallback callback;
		private String url;
		/**
		 * Reset only in the constructor, because retries reuse this same handler.
		 */
		private int retryCount;// 当前重试的次数

		// 任务完成
		private void finish() {
			// Called exactly once per handler, after a success or after the last retry. Clearing
			// the name from failedNames lets loadBitmap request it again later.
			if (failedNames != null && failedNames.contains(fileName)) {
				failedNames.remove(fileName);
			}
			finishedCount++;
			Logger.info("", ">>>" + finishedCount + "/" + totalTasks);
			// The completion callback fires only when the count equals totalTasks exactly.
			if (finishedCount == totalTasks && callback != null) {
				callback.onRefreshed(false);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Writes the body as fileName under worksDir/productId, which is where filterMissing
			// and loadBitmap look. finish runs in finally, so a failed write still counts as done.
			File dir = new File(worksDir, productId);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(responseBody);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Up to three retries with the same handler, so four attempts in all, before the file
			// is counted as finished anyway.
			if (retryCount < 3) {
				retryCount++;
				HttpUtil.get(url, this);
			} else {
				finish();
			}
		}

		@Override
		public void onProgress(long cursor, long total) {
			super.onProgress(cursor, total);
			if (callback != null) {
				downloadedBytes.set(index, cursor);
				downloadTotals.set(index, total);
				int count = downloadTotals.size();
				float weight = 100.0f / count;
				float progress = 0;
				for (int i = 0; i < count; i++) {
					if (downloadTotals.get(i) > 0) {
						progress += weight * downloadedBytes.get(i) / downloadTotals.get(i);
					}
				}
				if (callback != null) {
					callback.onStatus((int) progress, "正在下载模板...");
				}
			}
		}
	}

	/**
	 * Photo moulds in page order, skipping nulls. Index i here is the i-th matrix in
	 * setMouldMatrices.
	 */
	private List<JMould> getImageMoulds(int pIndex) {
		List<JMould> mouldList = new ArrayList<>();
		List<JMould> moulds = pages.get(pIndex).getMoulds();
		if (moulds != null) {
			for (JMould mould : moulds) {
				if (mould != null && mould.getType().equals("0")) {
					mouldList.add(mould);
				}
			}
		}
		return mouldList;
	}

	/**
	 * Text moulds in page order. Index i matches the i-th entry of the lists passed to the text
	 * setters.
	 */
	private List<JMould> getTextMoulds(int pIndex) {
		List<JMould> textMoulds = new ArrayList<>();
		List<JMould> moulds = pages.get(pIndex).getMoulds();
		if (moulds != null) {
			for (JMould mould : moulds) {
				if (mould.getType().equals("1")) {
					textMoulds.add(mould);
				}
			}
		}
		return textMoulds;
	}

	private void updatePagePath(int index) {
		pagePaths.set(index, PageCache.pageFilePath(index));
	}

	/**
	 * Full local paths of the mould artwork files, not the photos, for the page's photo moulds.
	 */
	private List<String> getMouldPaths(int i) {
		List<JMould> moulds = pages.get(i).getMoulds();
		List<String> paths = new ArrayList<>();
		if (moulds != null) {
			for (JMould mould : moulds) {
				if (mould.getType().equals("0")) {
					paths.add(worksDir + "/" + productId + "/" + mould.getMould());
				}

			}
		}
		return paths;
	}

	/**
	 * Reads from originalWork, so the result reflects the product's defaults and not edits.
	 */
	private JPage getOriginalPage(int index) {
		return originalWork.getPages()
				.get(index);
	}

	/**
	 * For a new work, every photo image is cleared first. Paths are then used one per photo mould
	 * across all pages in order. A null or empty entry still uses up its slot but keeps the
	 * mould's current image. For example, ["a","","b"] over three moulds sets the 1st and 3rd. The
	 * list must cover every photo mould.
	 */
	private void fillImages(List<String> imagePaths) {
		if (isNewWork) {
			for (JPage page : pages) {
				List<JMould> moulds = page.getMoulds();
				if (moulds != null) {
					for (JMould mould : moulds) {
						if (mould != null && mould.getType().equals("0")) {//将模具上的图片预至为空
							mould.setImage(null);
						}
					}
				}
			}
		}
		if (imagePaths == null || imagePaths.isEmpty()) {
			return;
		}
		int imageIndex = 0;
		for (JPage page : pages) {
			List<JMould> moulds = page.getMoulds();
			if (moulds != null) {
				for (JMould mould : moulds) {
					if (mould != null && mould.getType().equals("0")) {

						String image = imagePaths.get(imageIndex);
						if(image!=null && !image.equals("")){
							mould.setImage(image);
						}
						imageIndex++;
					}
				}
			}
		}
	}

	/**
	 * Unlike fillImages, empty or null entries are written as they are. images needs one entry per
	 * photo mould on the page.
	 */
	private void setPageImages(ArrayList<String> images, int pageIndex) {
		List<JMould> moulds = getPage(pageIndex).getMoulds();
		if (moulds != null) {
			int i = 0;
			for (JMould mould : moulds) {
				if ("0".equals(mould.getType())) {
					mould.setImage(images.get(i));
					i++;
				}
			}
		}
	}

	/**
	 * The order matters. pages must be set before collectResourceUrls, which also numbers pages,
	 * maps shading colors and sets each mould's scale. The counters are reset before any handler
	 * can call finish. Downloads start last so their handlers see the fresh progress lists.
	 */
	private void applyWork(JWork work) {
		this.work = work;
		pages = this.work.getPages();
		resources = collectResourceUrls();// 收集用到的背景和模板资源文件名
		pagePaths = collectBaseImages();// 收集底图文件名
		// 获取真正需要下载的路径
		List<String> realResourceList = filterMissing(resources);
		List<String> realBaseImageList = filterMissing(pagePaths);
		totalTasks = realResourceList.size() + realBaseImageList.size();
		finishedCount = 0;

		fillImages(presetImages);
		initRenderer();
		if (totalTasks == 0) {
			// With nothing to fetch, completion is signalled right away with true. After
			// downloads, finish signals it with false.
			progressCallback.onRefreshed(true);
		} else {
			// Fresh lists, so slots left over from an earlier applyWork do not skew the progress
			// average.
			downloadTotals = new ArrayList<>();
			downloadedBytes = new ArrayList<>();
			Logger.debug("", "开始下载作品模型...");
			if (realBaseImageList.size() != 0) {
				downloadImages(realBaseImageList, progressCallback);
			}
			if (realResourceList.size() != 0) {
				downloadFiles(realResourceList, progressCallback);
			}

		}
	}

	// 初始化图片渲染器
	private void initRenderer() {
		// Needs work and pages from applyWork, because page size, edit width and both scales are
		// read from them. It is rebuilt on each applyWork.
		renderer = new PageCache.Builder(context.getApplicationContext(), productId).setPages(pages)
				.setPageWidth(Float.parseFloat(work.getPage_w())).setPageHeight(Float.parseFloat(work.getPage_h())).setWidthUnit(Float.parseFloat(work.getEdit_w()))
				.setScale(getEditRatio()).setTextWidth(getEditScale()).build();
	}

	private Config prefs;
	private final Map<String, String> textColors;// 文字颜色
	private final Map<String, String> backColors;// 底纹颜色

	// 获取作品信息
	private void loadWorkInfo() {
		// The text and back color tables come from TEXT_COLOR_LIST and are keyed by the color
		// value. A stored work is preferred when workId is set. The product JSON must exist in any
		// case, because originalWork is always parsed from it.
		Observable.create(new Observable.OnSubscribe<JWork>() {
					@Override
					public void call(Subscriber<? super JWork> t) {
						Logger.debug("", "开始获取作品信息...");
						Gson gson = new Gson();
						String textColorList = prefs.getValue("TEXT_COLOR_LIST");
						if (textColorList != null && !"".equals(textColorList)) {
							JsonElement jsonElements = new JsonParser().parse(textColorList);
							JsonArray jsonArray = jsonElements.getAsJsonArray();
							for (JsonElement jsonElement : jsonArray) {
								TextColor textColor = gson.fromJson(jsonElement, TextColor.class);
								textColors.put(textColor.getValue(), textColor.getText_color());
								backColors.put(textColor.getValue(), textColor.getBack_color());
							}
						}

						// workStore was keyed to this workId in the constructor, so getWork reads
						// that record.
						if (workId != null) {
							work = workStore.getWork();
						}
						String json = prefs.getValue("product_info" + productId);
						if (json != null && !json.equals("")) {
							if (work == null) {
								work = gson.fromJson(json, JWork.class);// 若当前已存在作品则不覆盖
							}
						} else {
							// Reaches the error subscriber below, which reports status -1 to
							// progressCallback.
							t.onError(new Throwable("can not find product info"));
							return;
						}

						originalWork =  gson.fromJson(json, JWork.class);
						t.onNext(work);

					}
				}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<JWork>() {
					@Override
					public void call(JWork info) {
						Logger.debug("", "获取信息完成...");
						applyWork(info);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						Logger.logError("ProductionModel", "loadInfo-subscribe-onError:", t);
						progressCallback.onStatus(-1, "获取作品信息失败");
					}
				});
	}

	// 获取背景文件、造型模板文件
	private List<String> collectResourceUrls() {
		// Also changes the pages: shading color is looked up from backColors by page color, pages
		// are numbered from 1, and each mould gets getPageScale. Names are not de-duplicated, so a
		// file shared by two pages appears twice. Returns null when empty.
		List<String> list = new ArrayList<>();
		float pageScale = getPageScale();
		int pageIndex = 0;
		for (JPage page : pages) {
			// 从数字颜色映射实际颜色：底纹
			page.setShadingColor(getBackColor(page.getColor()));
			if (page.getBackground() != null && !page.getBackground().equals("")) {
				list.add(page.getBackground());
			}
			pageIndex++;
			page.setPage(pageIndex);
			List<JMould> moulds = page.getMoulds();
			if (moulds != null) {
				for (JMould mould : moulds) {
					if (mould != null) {
						mould.setScale(pageScale);// 页面宽与窗口宽度的比例作为造型的缩放比例
						if (mould.getMould() != null && !mould.getMould().equals("")) {
							list.add(mould.getMould());
						}

					}
				}
			}
		}
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

	// 获取每页的底图文件
	private List<String> collectBaseImages() {
		// Re-reads pages from work, then collects each non-empty base image name in page order.
		// Returns null when there is none.
		List<String> list = new ArrayList<>();
		pages = work.getPages();
		for (JPage page : pages) {
			if (page.getBase_img() != null && !page.getBase_img().equals("")) {
				list.add(page.getBase_img());
			}
		}
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

	/**
	 * Keeps names with no file under worksDir/productId. A null input gives an empty list, which
	 * is what applyWork relies on when the collectors return null.
	 */
	private List<String> filterMissing(List<String> originNames) {
		List<String> missing = new ArrayList<>();
		if (originNames != null) {
			for (String str : originNames) {
				File f = new File(worksDir + "/" + productId, str);
				if (!f.exists()) {
					missing.add(str);
				}
			}
		}
		return missing;

	}

	/**
	 * Serialises every page without its moulds and id by clearing both for the call to toJson and
	 * restoring them after. Pages are renumbered from 1, and the last comma is cut before ']' is
	 * closed. The callback receives only the success flag.
	 */
	@Override
	public void uploadWork(final RefreshCallback callback) {
		Gson gson = new Gson();
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		int pageIndex = 0;
		for (JPage p : pages) {
			List<JMould> moulds = p.getMoulds();
			String id = p.getId();
			p.setMoulds(null);
			p.setId(null);
			pageIndex++;
			p.setPage(pageIndex);
			String jsonStr = gson.toJson(p);
			builder.append(jsonStr);
			builder.append(",");
			p.setMoulds(moulds);
			p.setId(id);
		}
		builder.delete(builder.length() - 1, builder.length());
		builder.append("]");

		Map<String, String> params = new HashMap<String, String>();
		Logger.debug("upLoadLittlePictureInfo", builder.toString());
		params.put("uid", App.sessionToken);
		params.put("works_id", workId);
		params.put("pages", builder.toString());
		params.put("work_name", workName);
		params.put("is_upload", "0");
		httpClient.fetchJsonWithHeaders("", new JsonCallback() {
			@Override
			public void getJson(String result, boolean success) {
				callback.onRefreshed(success);
			}
		}, params);
	}

	@Override
	public void setWorkName(String workName) {
		this.workName = workName;

	}

	/**
	 * With a workId already set, the name is stored and success is reported without a request.
	 * Otherwise the server is asked for a new id: status 1 means the id is in "info" and is
	 * stored. Any other status, parse error or request failure reports false.
	 */
	@Override
	public void submitWork(final RefreshCallback callback) {
		if (workId != null) {
			prefs.putValue("server_workid", workId);
			prefs.putValue("WORK_NAME" + workId, workName);
			callback.onRefreshed(true);
		} else {
			Map<String, String> params = new HashMap<String, String>();

			params.put("uid", App.sessionToken);
			params.put("product_id", productId);
			String url = "https://www.photoprint.example/app/works/saveworks";
			httpClient.fetchJsonWithHeaders(url, new JsonCallback() {

				@Override
				public void getJson(String result, boolean success) {
					if (success) {
						try {
							int r = (new JSONObject(result)).getInt("status");
							if (r == 1) {
								workId = new JSONObject(result).getString("info");
								prefs.putValue("server_workid", workId);
								prefs.putValue("WORK_NAME" + workId, workName);

								callback.onRefreshed(true);

							} else {
								callback.onRefreshed(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							callback.onRefreshed(false);
						}
					} else {
						callback.onRefreshed(false);
					}

				}

			}, params);
		}
	}

	/**
	 * Ratio of the photo's height to the view height, scaled to the page. For example, image
	 * height 2000, height 1000, view width 1008, scale 1 and page_w 1008 give 2.0. A zero size
	 * returns 1.0 before any division by it.
	 */
	@Override
	public float computeMouldScale(int pageIndex, int mouldIndex, int width, int height) {
		if (width == 0 || height == 0) {
			return 1.0f;
		}
		float imageHeight = getMouldImageSize(pageIndex, mouldIndex).getHeight();
		float viewWidth = (App.screenSize.x - margin);
		return 1.0f * imageHeight / height * (viewWidth * scale) / Float.parseFloat(work.getPage_w());
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * Gives -1 for a null mould. Otherwise the type string must parse as an integer.
	 */
	@Override
	public int getMouldType(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);
		return mould == null ? -1 : Integer.parseInt(mould.getType());
	}

	/**
	 * Evicts the cached bitmap for the page's shading, keyed with sizes 0,0, before loading, with
	 * the target size taken from getImageSize. A null or empty path returns null.
	 */
	@Override
	public Bitmap loadPageBitmap(int pageIndex, String path) {

		Bitmap bmp = null;
		if (path != null && !"".equals(path)) {
			Point p = getImageSize(path);
			String shading = pages.get(pageIndex).getShading();
			if (shading != null && !shading.equals("")) {
				BitmapCache.removeBitmap(ShadingModel.SHADING_DIR + shading, 0, 0);
			}
			bmp = pageBitmapLoader.loadBitmap(path, p.x, p.y);
		}
		return bmp;
	}

	@Override
	public String getPageColor(int pageIndex) {
		String color = pages.get(pageIndex)
				.getColor();
		return color == null || color.equals("") ? "" : color;
	}

	/**
	 * Reopens the DAO if its database was closed, saves work under workId, and releases the DAO in
	 * finally on both paths. Returns null on success or an error message on failure.
	 */
	@Override
	public String saveWork(Handler mainHandler) {

		if (workStore == null || !workStore.getDatabase2().isOpen()) {
			workStore = WorkDao2.getSharedInstance(context);
		}
		workStore.setWorkId(workId + "");
		work.setId(workId + "");
		try {
			workStore.saveWork2(work);
		} catch (Exception e) {
			e.printStackTrace();
			return "作品保存数据库失败";
		} finally {
			workStore.release();
		}

		return null;
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Stores the size in edit units. For example, size 60 on screen with edit scale 1.5 and zoom 2
	 * is stored as 20.
	 */
	@Override
	public void setMouldSize(float size, int pageIndex, int mouldIndex) {
		JMould mould = pages.get(pageIndex)
				.getMoulds().get(mouldIndex);
		mould.setSize(size / getEditScale() / scale + "");
	}

	// 生成缩略图
	private class IconTask implements Runnable {
		/**
		 * run writes the page image, records its file path in pagePaths, and sends that path to
		 * the handler with what 0.
		 */
		private IconTask(int pageIndex, float s, Handler mainHandler) {
			this.pageIndex = pageIndex;
			this.scale = s;
			this.handler = mainHandler;
		}

		private final int pageIndex;
		private final float scale;
		private final Handler handler;

		@Override
		public void run() {

			renderer.writePage(pageIndex);

			updatePagePath(pageIndex);
			Message msg = Message.obtain();
			msg.obj = PageCache.pageFilePath(pageIndex);
			msg.what = 0;
			Logger.debug("ProductionModel", "createIcon: ..........run");
			handler.sendMessage(msg);
		}
	}

	/**
	 * start is called after each enqueue so the runner is running even if it was idle.
	 */
	@Override
	public void createIcon(int pageIndex, float scale, Handler mainHandler) {

		Logger.debug("ProductionModel", "createIcon: ..........");
		taskQueue.enqueue(new IconTask(pageIndex, scale, mainHandler));
		taskQueue.start();
	}

	/**
	 * Swaps only the image fields. Matrices and the other mould settings stay in place.
	 */
	@Override
	public void swapMouldImages(int pageIndex, int mouldIndex1, int mouldIndex2) {
		List<JMould> moulds = getPage(pageIndex)
				.getMoulds();
		JMould frontMould = moulds.get(mouldIndex1);
		JMould afterMould = moulds.get(mouldIndex2);
		String temp = frontMould.getImage();
		frontMould.setImage(afterMould.getImage());
		afterMould.setImage(temp);
	}

	/**
	 * Full re-render on the serial runner, then what 1 is sent.
	 */
	@Override
	public void resetPage(final int pageIndex, final Handler mainHandler) {
		taskQueue.enqueue(new Runnable() {
			@Override
			public void run() {
				renderer.renderPage(pageIndex);
				mainHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * The i-th text mould gets textList[i]. The list must cover every text mould on the page.
	 */
	@Override
	public void setTextValues(int pageIndex, List<String> textList) {

		List<JMould> list = pages.get(pageIndex)
				.getMoulds();
		if (list != null) {
			int i = 0;
			for (JMould mould : list) {
				if (mould != null && mould.getType().equals("1")) {
					mould.setText(textList.get(i));
					i++;
				}
			}
		}
	}

	/**
	 * Each photo mould's matrix is stored as "[9 values][offset x,y]". The translation entries are
	 * divided by scale so they are kept at zoom 1, and getMouldMatrix multiplies them back.
	 */
	@Override
	public void setMouldMatrices(int pageIndex, List<Matrix> lastMatrixList, List<PointF> offsetList) {

		float[] c = new float[9];
		List<JMould> moulds = getImageMoulds(pageIndex);
		int count = moulds.size();
		for (int i = 0; i < count; i++) {
			lastMatrixList.get(i).getValues(c);
			moulds.get(i).setMatrix("[" + c[0] + "," + c[1] + "," + (c[2] / scale) + "," + c[3] + "," + c[4] + "," + (c[5] / scale) + "," + c[6] + "," + c[7] + "," + c[8] + "]" + "[" + offsetList.get(i).x + "," + offsetList.get(i).y + "]");
		}

	}

	/**
	 * Writes only the first six matrix values without the offset part. setMouldImage still uses
	 * this form.
	 */
	@Deprecated
	public void setMouldMatrix(Matrix value, int pageIndex, int mouldIndex) {

		float[] c = new float[9];
		value.getValues(c);
		JMould mould = pages.get(pageIndex)
				.getMoulds().get(mouldIndex);
		mould.setMatrix("[" + c[0] + "," + c[1] + "," + (c[2] / scale) + "," + c[3] + "," + c[4] + "," + (c[5] / scale) + "]");

	}

	/**
	 * Parses comma-separated values up to the first ']', so the offset part is ignored. A
	 * six-value string leaves the rest at identity values. Translation is scaled back to the
	 * current zoom: "[1,0,50,0,1,20]" at scale 2 gives translations 100 and 40. An empty matrix
	 * string returns identity.
	 */
	@Override
	public Matrix getMouldMatrix(int pageIndex, int mouldIndex) {
		int index = 0;
		String matrixStr = getMould(pageIndex, mouldIndex).getMatrix();
		Matrix matrix = new Matrix();
		if (matrixStr != null && !matrixStr.equals("")) {
			float[] values = new float[9];
			matrix.getValues(values);
			StringBuffer buffer = new StringBuffer();
			// 按逗号解析矩阵值，遇到第一个 ']' 即停止
			for (char ch : matrixStr.toCharArray()) {
				if (ch != '[') {
					if (ch == ',') {
						values[index] = Float.parseFloat(buffer.toString());
						buffer = new StringBuffer();
						index++;
					} else {
						if (ch == ']') {
							values[index] = Float.parseFloat(buffer.toString());
							break;
						}
						buffer.append(ch);
					}
				}
			}
			values[2] *= scale;
			values[5] *= scale;
			matrix.setValues(values);
			return matrix;
		}
		return matrix;
	}

	@Override
	public void setPageColor(String color, int pageIndex) {

		pages.get(pageIndex).setColor(color);
	}

	@Override
	public void setMouldColor(String color, int pageIndex, int mouldIndex) {

		JMould mould = pages.get(pageIndex)
				.getMoulds().get(mouldIndex);
		mould.setColor(color);

	}

	// 将图片信息保存到指定位置
	@Override
	public void setMouldImage(String path, Matrix matrix, int pageIndex, int mouldIndex) {

		JMould jMould = getMould(pageIndex, mouldIndex);
		jMould.setImage(path);
		setMouldMatrix(matrix, pageIndex, mouldIndex);
	}

	/**
	 * A page of -1 hands the paths to fillImages across every page, including its clearing step
	 * for new works. Any other value fills only that page.
	 */
	@Override
	public void applyImages(ArrayList<String> paths, int page) {
		if (page == -1) {
			fillImages(paths);
		} else {
			setPageImages(paths, page);
		}
	}

	/**
	 * View width times the page's aspect ratio. For example, view 1008, page 1008 by 1512, gives
	 * 1512.
	 */
	@Override
	public float getPageHeight() {
		return (App.screenSize.x - margin) / Float.parseFloat(work.getPage_w()) * Float.parseFloat(work.getPage_h());
	}

	@Override
	public int getMouldCount(int pageIndex) {
		List<JMould> mouldList = pages.get(pageIndex)
				.getMoulds();
		return mouldList == null ? 0 : mouldList.size();
	}

	@Override
	public String getMouldText(int pageIndex, int mouldIndex) {

		String str = pages.get(pageIndex)
				.getMoulds().get(mouldIndex)
				.getText();
		return str == null || str.equals("") ? "" : str;
	}

	@Override
	public String getTextColor(String value) {
		return textColors.containsKey(value) ? textColors.get(value) : null;
	}

	/**
	 * When the number of cache files differs from the page count, the page is fully rendered.
	 * Otherwise only its image is rewritten. Both send what 3.
	 */
	@Override
	public void refreshPage(final int pageIndex, final Handler mainHandler) {
		File[] fs = PageCache.listCacheFiles();
		if (fs == null || fs.length != pages.size()) {
			taskQueue.enqueue(new Runnable() {
				@Override
				public void run() {
					renderer.renderPage(pageIndex);
					mainHandler.sendEmptyMessage(3);
				}
			}).start();
		} else {
			taskQueue.enqueue(new Runnable() {
				@Override
				public void run() {
					renderer.writePage(pageIndex);
					mainHandler.sendEmptyMessage(3);
				}
			}).start();
		}
	}

	/**
	 * pow(x, 1) is x, so each stored size is the view size divided by edit scale times zoom, the
	 * same as setMouldSize.
	 */
	@Override
	public void setMouldSizes(int pageIndex, List<Float> sizeList) {
		List<JMould> textMoulds = getTextMoulds(pageIndex);
		if (textMoulds != null) {
			int i = 0;
			for (JMould mould : textMoulds) {
				mould.setSize((float) (sizeList.get(i) / Math.pow(getEditScale() * scale, 1)) + "");
				i++;
			}
		}
	}

	/**
	 * Deletes every cached page, then resets path entries, all on the serial runner, then sends
	 * what 2.
	 */
	@Override
	public void regenerateAll(final Handler mainHandler) {
		taskQueue.enqueue(new Runnable() {

			@Override
			public void run() {
				renderer.deleteAllPages();
				refreshPageImages();
				mainHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Resets the first fs.length entries of pagePaths to cache paths by index, whatever the listed
	 * file names are.
	 */
	private void refreshPageImages() {
		File[] fs = PageCache.listCacheFiles();
		if (fs == null || fs.length == 0) {
			return;
		}
		for (int i = 0; i < fs.length; i++) {
			updatePagePath(i);
		}
	}

	@Override
	public void setPageShading(String shading, int pageIndex) {
		pages.get(pageIndex).setShading(shading);
	}

	@Override
	public void setMouldFont(String font, int pageIndex, int mouldIndex) {

		JMould jMould = pages.get(pageIndex).getMoulds().get(mouldIndex);
		jMould.setFont(font);
	}

	/**
	 * page_w and page_h must be integer strings here because of parseInt. Target pixels are page
	 * units times page scale times zoom.
	 */
	@Override
	public Bitmap getPageBitmap(int pageIndex) {
		String path = pages.get(pageIndex).getBackground();
		float pageScale = getPageScale();
		int w = (int) (Integer.parseInt(work.getPage_w()) * pageScale * scale);
		int h = (int) (Integer.parseInt(work.getPage_h()) * pageScale * scale);
		return loadBitmap(path, w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public String getMouldFont(int pageIndex, int mouldIndex) {

		String str = pages.get(pageIndex)
				.getMoulds().get(mouldIndex)
				.getFont();
		return str == null || str.equals("") ? "" : str;
	}

	@Override
	public JWork getWork() {
		return work;

	}

	@Override
	public String getBackColor(String value) {
		return backColors.containsKey(value) ? backColors.get(value) : null;
	}

	/**
	 * A stored work whose page has a pic uses the copied picture from pictureDir. Otherwise the
	 * entry becomes a full path under worksDir/productId. For a stored work, the renderer is then
	 * given these paths.
	 */
	@Override
	public List<String> getPageImagePaths() {
		int count = pagePaths.size();
		if (count == 0) {
			return pagePaths;
		}
		for (int i = 0; i < count; i++) {
			String path = pagePaths.get(i);
			// An entry that already holds a full path (from an earlier call or from updatePagePath) keeps it.
			if (!new File(path).isAbsolute()) path = worksDir + "/" + productId + "/" + path;
			if (workId != null && pages.get(i).getPic() != null) {
				path = App.pictureDir + workId + File.separator + pages.get(i).getPic();
			}
			pagePaths.set(i, path);
		}
		if (workId != null && !workId.isEmpty()) {
			renderer.restorePages(pagePaths);
		}
		return pagePaths;
	}

	/**
	 * Null or empty lists are ignored. Otherwise the i-th text mould takes entry i.
	 */
	@Override
	public void setTextModeStatuses(int pageIndex, List<Integer> textModeStatusList) {
		if (textModeStatusList == null || textModeStatusList.isEmpty()) {
			return;
		}
		List<JMould> list = getTextMoulds(pageIndex);
		if (list != null) {
			int i = 0;
			for (JMould mould : list) {
				if (mould != null && mould.getType().equals("1")) {
					mould.setTextModeStatus(textModeStatusList.get(i));
					i++;
				}
			}
		}
	}

	/**
	 * The callback is stored before the pipeline starts so pictureAssigner can reach it when the
	 * copies finish.
	 */
	@Override
	public void loadImages(RefreshCallback callback) {
		this.callback = callback;
		processFiles(PageCache.listCacheFiles());
	}

	@Override
	public void setTextMouldColor(String color, int pageIndex) {

		List<JMould> list = getTextMoulds(pageIndex);
		if (list != null) {
			for (JMould jMould : list) {
				jMould.setColor(color);
			}
		}
	}

	/**
	 * 获取造型位置
	 */
	@Override
	public PointF getMouldPosition(int pageIndex, int mouldIndex) {
		// Stored x and y are multiplied by zoom in getMouldX and getMouldY, then by edit scale.
		// For example, x 100 at zoom 1 with edit scale 1.5 gives 150.
		float x = getMouldX(pageIndex, mouldIndex);
		float y = getMouldY(pageIndex, mouldIndex);
		float ratioFrom = getEditScale();
		return new PointF(x * ratioFrom, y * ratioFrom);
	}

	/**
	 * 获取造型尺寸
	 */
	@Override
	public PointF getMouldDimensions(int pageIndex, int mouldIndex) {
		// Same conversion as the position: stored width and height times zoom times edit scale.
		float mouldHeight = getMouldHeight(pageIndex, mouldIndex);
		float mouldWidth = getMouldWidth(pageIndex, mouldIndex);
		float ratioFrom = getEditScale();
		PointF pointF = new PointF();
		pointF.set(mouldWidth * ratioFrom, mouldHeight * ratioFrom);
		return pointF;
	}

	/**
	 * Page units per edit unit. The renderer uses it as its scale.
	 */
	private float getEditRatio() {
		return Float.parseFloat(work.getPage_w()) / Float.parseFloat(work.getEdit_w());
	}

	/**
	 * Size of the image from the shading model, converted to view pixels at the current zoom.
	 */
	public Point getImageSize(String imagePath) {
		float innerScale = getPageScale();

		BitmapCache.ImageSize size = pageBitmapLoader.getImageSize(imagePath);

		return new Point((int) (size.getWidth() * innerScale * scale),
				(int) (innerScale * size.getHeight() * scale));
	}

	/**
	 * Stops the serial runner and clears the whole shared BitmapCache.
	 */
	@Override
	public void release() {
		taskQueue.stop();
		BitmapCache.clearCache();
	}

	@Override
	public String getTitle() {
		return prefs.getValue("WORK_NAME" + workId);
	}

	@Override
	public String getPageShading(int pageIndex) {
		return getPage(pageIndex)
				.getShading();
	}

	@Override
	public void setPageShadingColor(String color, int pageIndex) {
		getPage(pageIndex).setShadingColor(color);
	}

	// 获取某块区域的颜色值
	@Override
	public String getMouldColor(int pageIndex, int mouldIndex) {
		String mouldColor = pages.get(pageIndex)
				.getMoulds().get(mouldIndex)
				.getColor();
		return mouldColor == null || mouldColor.equals("") ? "" : mouldColor;
	}

	@Override
	public int getTextModeStatus(int pageIndex, int mouldIndex) {
		return getMould(pageIndex, mouldIndex).getTextModeStatus();
	}

	/**
	 * Missing size falls back to 20. Otherwise the stored size is converted back to view pixels by
	 * edit scale times zoom.
	 */
	@Override
	public float getFontSize(int pageIndex, int mouldIndex) {
		String size = getMould(pageIndex, mouldIndex).getSize();
		return size == null || size.equals("") ? 20 : (float) (Float.parseFloat(size) * Math.pow(getEditScale() * scale, 1));
	}

	/**
	 * Reads the size from originalWork, so it is the product default and not the edited size. That
	 * size must be a parsable number.
	 */
	@Override
	public float getFontSizePx(int pageIndex, int mouldIndex) {
		JMould mould = findMould(pageIndex, mouldIndex);
		float size = Float.parseFloat(mould.getSize());
		float fontSizePx = (float) (size * Math.pow(getEditScale() * scale, 1));
		return fontSizePx;
	}

	private JMould findMould(int pageIndex, int mouldIndex) {
		return getOriginalPage(pageIndex).getMoulds()
				.get(mouldIndex);
	}

	/**
	 * Returns an empty string only when the mould itself is null.
	 */
	@Override
	public String getFontDirection(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);
		return mould != null ? mould.getFont_direct() : "";
	}

	@Override
	public String getMouldDqfs(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);
		return mould.getDqfs();
	}

	@Override
	public String getMouldEms(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);
		return mould.getEms();
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getWorkId() {
		return workId;
	}

	/**
	 * One is subtracted from the stored multiplier, so "1.5" gives 0.5. A missing value gives 0.
	 */
	@Override
	public float getLineHeight(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);
		String line_height = mould.getLineheight();
		return line_height == null || "".equals(line_height) ? 0 : Float.parseFloat(line_height) - 1;
	}

	/**
	 * These four getters apply zoom only, not edit scale, and expect the mould fields to parse as
	 * floats.
	 */
	public float getMouldY(int pageIndex, int mouldIndex) {
		return Float.parseFloat(pages.get(pageIndex).getMoulds().get(mouldIndex)
				.getY()) * scale;
	}

	public float getMouldX(int pageIndex, int mouldIndex) {
		return Float.parseFloat(pages.get(pageIndex).getMoulds().get(mouldIndex)
				.getX()) * scale;
	}

	public float getMouldWidth(int pageIndex, int mouldIndex) {
		return Float.parseFloat(pages.get(pageIndex).getMoulds()
				.get(mouldIndex).getW()) * scale;
	}

	public float getMouldHeight(int pageIndex, int mouldIndex) {
		return Float.parseFloat(pages.get(pageIndex).getMoulds()
				.get(mouldIndex).getH()) * scale;
	}

	public JMould getMould(int pageIndex, int mouldIndex) {
		return pages.get(pageIndex)
				.getMoulds().get(mouldIndex);
	}

	/**
	 * Size of the mould's photo file, read through BitmapCache.
	 */
	public BitmapCache.ImageSize getMouldImageSize(int pageIndex, int mouldIndex) {
		String path = pages.get(pageIndex)
				.getMoulds().get(mouldIndex)
				.getImage();
		return BitmapCache.getImageSize(path);
	}

	/**
	 * Mould artwork is loaded as ARGB_4444 at its edit size. w and h must be integer strings.
	 */
	@Override
	public Bitmap getMouldBitmap(int pageIndex, int mouldIndex) {
		JMould mould = getMould(pageIndex, mouldIndex);// 获得对应的造型
		String path = mould.getMould();
		float innerRatio = getEditScale();
		int w = (int) (Integer.parseInt(mould.getW()) * innerRatio);
		int h = (int) (Integer.parseInt(mould.getH()) * innerRatio);
		return loadBitmap(path, w, h, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Uses the mould's photo field, not its image field, and loads it as RGB_565.
	 */
	@Override
	public Bitmap getPhotoBitmap(int pageIndex, int mouldIndex) {
		JMould jMould = getMould(pageIndex, mouldIndex);
		String path = jMould.getPhoto();

		float innerRatio = getEditScale();
		int w = (int) (Integer.parseInt(jMould.getW()) * innerRatio);
		int h = (int) (Integer.parseInt(jMould.getH()) * innerRatio);
		return loadBitmap(path, w, h, Bitmap.Config.RGB_565);
	}

	/**
	 * Includes null or empty images for unfilled photo moulds. Returns an empty list when pages is
	 * not yet set.
	 */
	public List<String> getPhotoPaths(int pageIndex) {
		List<String> photoPaths = new ArrayList<>();
		if (pages != null) {
			List<JMould> moulds = pages.get(pageIndex)
					.getMoulds();
			if (moulds != null) {
				for (JMould mould : moulds) {
					if (mould.getType().equals("0")) {
						photoPaths.add(mould.getImage());
					}
				}
			}
		}
		return photoPaths;

	}

	@Override
	public List<String> getShadingList() {
		return pageBitmapLoader.getShadingList();
	}

	/**
	 * Returns null when the value is missing, empty or the literal text "null". Otherwise it must
	 * be a JSON array of strings.
	 */
	@Override
	public List<String> getBackgroundColors() {
		String json = prefs.getValue("BACKGROUND_COLOR");
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		ArrayList<String> colors = new ArrayList<>();
		for (JsonElement jsonElement : new JsonParser().parse(json).getAsJsonArray()) {
			colors.add(jsonElement.getAsString());
		}
		return colors;
	}

	/**
	 * View pixels per edit unit, used to convert stored mould geometry to the screen.
	 */
	public float getEditScale() {
		return (App.screenSize.x - margin) / Float.parseFloat(work.getEdit_w());
	}

	/**
	 * Saves each page's copied picture path for this work, then broadcasts so a listener can pick
	 * them up.
	 */
	@Override
	public void publishToGallery() {
		ArrayList<String> list = new ArrayList<>();
		for (JPage page : pages) {
			list.add(App.pictureDir + workId + File.separator + page.getPic());
		}
		UploadPictureDao.getInstance(context.getApplicationContext()).savePictures(workId, list);
		Intent broadcast = new Intent();
		broadcast.setAction("com.telroria.uploadpicture");
		context.sendBroadcast(broadcast);
	}

	public JPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	/**
	 * One entry per photo mould across all pages in order, including null images. This order
	 * matches the one fillImages uses.
	 */
	@Override
	public ArrayList<String> getAllImages() {
		ArrayList<String> originalPaths = new ArrayList<>();
		for (JPage page : pages) {
			List<JMould> moulds = page.getMoulds();
			if (moulds != null) {
				for (JMould mould : moulds) {
					if ("0".equals(mould.getType())) {
						originalPaths.add(mould.getImage());
					}
				}
			}

		}

		return originalPaths;
	}

	/**
	 * Unlike the other type checks, this one skips moulds with a null type.
	 */
	@Override
	public int countPhotoMoulds(int pageIndex) {
		int photoMoulds = 0;
		List<JMould> list = getPage(pageIndex).getMoulds();
		if (list != null) {
			for (JMould jMould : list) {
				if (jMould.getType() != null && jMould.getType().equals("0")) {
					photoMoulds++;
				}
			}
		}
		return photoMoulds;
	}

	/**
	 * Keeps the current page's background, shading, photo and mould bitmaps and asks the cache to
	 * drop everything else. With -1, the keep-list is empty.
	 */
	@Override
	public void deletePageImages(int previousPage, int currentPage) {
		List<String> paths = new ArrayList<>();
		if (currentPage != -1) {
			List<String> photoPaths = getPhotoPaths(currentPage);
			List<String> mouldPaths = getMouldPaths(currentPage);
			String background = worksDir + "/" + productId + "/" + pages.get(currentPage).getBackground();
			String shading = ShadingModel.SHADING_DIR + pages.get(currentPage).getShading();
			paths.add(background);
			paths.add(shading);
			paths.addAll(photoPaths);
			paths.addAll(mouldPaths);
			photoPaths.clear();
			mouldPaths.clear();
		}
		BitmapCache.removeAllExcept(paths);
		paths.clear();
	}
}
