/*
 * Walks a queue of pending work ids read from the over_works table, handing each work out through
 * a shared WorkDao2 and deleting it once it is finished. The single instance loads the ids at
 * construction and records their count as a string under has_order in the Config cache, and
 * finishWork lowers that count. nextWork serves ids from the end of the list, and getCurrentUid
 * and getCurrentWorkId read the entry it last chose, so they need a nextWork call first. reload
 * drops the instance and builds a fresh one that re-reads the table.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;

public class OverWorkDao {

	private SQLiteDatabase db;
	private WorkDao2 workStore;
	// 缓存
	private Config cache;
	// 等待上传作品列表
	private List<String> workIds;

	private static OverWorkDao instance;
	private static OverWorkDao previousInstance;

	private boolean hasPending;

	/**
	 * -10 marks that no work has been handed out yet. It can never equal the last index, because
	 * size-1 is at least -1.
	 */
	private int currentIndex = -10;

	private OverWorkDao(Context context) {
		workStore = WorkDao2.getInstance(context);
		db = workStore.getDatabase2();

		workIds = loadWorkIds();

		cache = Config.getInstance();

		if (workIds.size() == 0) {
			reset();
		}else{
			hasPending = true;
		}

		cache.putValue("has_order", workIds.size() + "");
	}

	public static OverWorkDao getInstance(Context context) {
		if (instance == null) {
			synchronized (OverWorkDao.class) {
				if (instance == null) {
					instance = new OverWorkDao(context);
				}
			}
		}
		return instance;
	}

	private List<String> loadWorkIds() {
		List<String> list = new ArrayList<String>();

		Cursor cursor = null;
		try {
			String sql = "SELECT work_id FROM over_works";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			Logger.warn("OverWorkDao", "getWorkIds:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public String getValue(String key) {
		String value = cache.getValue(key);
		// Blank values and the literal text null both come back as null, so callers only test for
		// one case.
		return value == null || value.equals("") || value.equals("null") ? null
				: value;
	}

	public void reset() {
		workStore = null;
		hasPending = false;
	}

	public void finishWork(JWork work) {
		synchronized (OverWorkDao.class) {
			String work_id = workIds.get(currentIndex);

			db.delete("over_works", "work_id=?", new String[] { work_id });
			workStore.deleteWork(work_id);

			// has_order holds a decimal count, and it is not decremented below zero.
			int order_num = Integer.parseInt(cache.getValue("has_order"));

			if (order_num > 0) {
				cache.putValue("has_order", (order_num - 1) + "");
			}
		}
	}

	public void putValue(String key, String value) {
		cache.putValue(key, value);
	}

	public synchronized OverWorkDao reload(Context context) {
		if (previousInstance != null) {
			if (previousInstance.hasPending) {
				previousInstance.reset();
				previousInstance = null;
			}
		}

		if (hasPending) {
			instance.reset();
		}

		instance = null;
		return getInstance(context);
	}

	public void release() {
		if (workStore != null) {
			workStore.release();
		}
		reset();
	}

	public JWork nextWork() {

		// Trace for ids [a,b,c]: the first call finds -10, so nothing is removed and c at index 2
		// is returned. The next call finds that index 2 is the last one, removes c and returns b.
		// Once the list is empty the index returns to -10 and null is returned.
		if (currentIndex == workIds.size() - 1) {
			workIds.remove(currentIndex);
		}
		currentIndex = workIds.size() - 1;

		JWork work = null;
		if (currentIndex < 0) {
			currentIndex = -10;
			reset();
		} else {
			workStore.setWorkId(workIds.get(currentIndex));
			work = workStore.getWork();
		}
		return work;
	}

	public String getCurrentUid() {
		return cache.getValue(workIds.get(currentIndex) + "uid");
	}

	public String getCurrentWorkId() {
		return workIds.get(currentIndex);
	}

}
