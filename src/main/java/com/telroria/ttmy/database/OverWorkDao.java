/*
 * Manages the works queued in the over_works table on top of WorksDao, through two lazily created
 * singletons. The Context-only instance loads every queued work_id when it is built and records
 * how many there are under the has_order config key. nextJWork then hands those works out from the
 * end of the list backwards, and getWorkid, getuid and removeWork act on the work it last
 * returned. The work-specific instance opens one work table; transform uses it to copy a work from
 * its _MY table into the plain table on a background thread and then tears the instance down.
 */
package com.telroria.ttmy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.model.TelroriaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * over_works 作品表操作dao
 */
public class OverWorkDao {

	private static OverWorkDao owd;
	private static OverWorkDao od;
	private WorksDao dao;
	private SQLiteDatabase db;
	private List<String> workids;
	/**
	 * Index in workids of the work last returned by nextJWork; -10 means nothing has been handed
	 * out yet.
	 */
	private int position = -10;
	/**
	 * Assigned only by the Context-only constructor, so the config-based methods need that
	 * instance.
	 */
	private TelroriaConfig config;
	private boolean isOpen;

	private OverWorkDao(Context context) {
		dao = WorksDao.getOnlineInstance(context);
		db = dao.getDatabase();
		workids = getWorkIds();
		config = new TelroriaConfig(context);
		// With nothing queued, the instance is marked closed at once, so callers can check isOpen
		// before asking for works.
		if (workids.size() == 0) {
			close();
		} else {
			isOpen = true;
		}
		config.setConfig("has_order", workids.size() + "");
	}

	private OverWorkDao(Context context, String work_id) {
		dao = WorksDao.getInstance(context);
		dao.openTable(work_id);
		db = dao.getDatabase();
	}

	public String getFileName(String path) {
		String fileName = config.getConfig(path);
		// A missing value, an empty string and the text "null" are all treated as no file name and
		// return null.
		if (fileName==null||fileName.equals("")||fileName.equals("null")) {
			fileName = null;
		}
		return fileName;
	}

	public void savePath(String path, String fileName) {
		config.setConfig(path, fileName);
	}

	public static OverWorkDao getInstance(Context context, String work_id) {
		if (owd == null) {
			synchronized (OverWorkDao.class) {
				if (owd == null) {
					owd = new OverWorkDao(context, work_id);
				}
			}
		}
		return owd;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public static OverWorkDao getInstance(Context context) {
		if (od == null) {
			synchronized (OverWorkDao.class) {
				if (od == null) {
					od = new OverWorkDao(context);
				}
			}
		}
		return od;
	}

	/**
	 * Throws away both singletons and builds a fresh Context-only instance, which reads over_works
	 * again and rewrites has_order.
	 */
	public synchronized OverWorkDao restart(Context context) {
		if (owd != null && owd.isOpen) {
			owd.close();
		}
		owd = null;
		if (isOpen) {
			od.close();
		}
		od = null;
		return getInstance(context);
	}

	public void close() {
		dao = null;
		isOpen = false;
	}

	private List<String> getWorkIds() {
		List<String> works = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT work_id FROM over_works", null);
			while (cursor.moveToNext()) {
				String work_id = cursor.getString(0);
				works.add(work_id);
			}
		} catch (Exception e) {
			Log.e("OverWorkDao", "getWorkIds:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return works;
	}

	public void destory() {
		if (dao != null) {
			dao.destory();
		}
		close();
	}

	/**
	 * 将作品从我的作品(work_id_MY)复制到over_works中
	 * 
	 * @param work_id
	 *            作品id
	 */
	public void transform(Context context, final String work_id,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// The thread locks on owd, so the work-specific instance must exist when it runs.
				// owd is cleared at the end, so a later copy needs a new getInstance(context,
				// work_id).
				synchronized (owd) {
					dao.openTable(work_id + "_MY");
					JWork w = dao.getWork();
					// dao is switched back to the plain work_id table before inserting, so the
					// copy read from the _MY table is written there.
					dao.openTable(work_id);
					db = dao.getDatabase();
					boolean ok = false;
					try {
						if (w != null) {
							dao.insertWork(w);
							ContentValues values = new ContentValues();
							values.put("work_id", work_id);
							// ok is true only when the over_works row is inserted, and only then
							// does the handler get message 0. The teardown below runs in every
							// case.
							ok = db.insert("over_works", null, values) != -1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dao.destory();
					close();
					owd = null;
					if (ok) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();

	}

	/**
	 * For example, with workids [a, b, c] and position -10, the first call sets position to 2 and
	 * returns c. The next call finds position at the last index, removes c, sets position to 1 and
	 * returns b. Once the list is empty, position is reset to -10, the instance is closed and null
	 * is returned.
	 */
	public JWork nextJWork() {
		//当前位置为最后一个时，先移除已取出的作品
		if (position==workids.size()-1) {
			workids.remove(position);
		}
		position = workids.size()-1;//返回倒序
		if (position < 0) {
			position=-10;//退出的时候恢复默认数据
			close();
			return null;
		}
		dao.setWorkID(workids.get(position));
		return dao.getWork();
	}

	public void removeWork(JWork w) {
		synchronized (OverWorkDao.class) {
			// Acts on the id at position, so nextJWork must have returned a work first. The page
			// tables are named from w's page names, so w should be the work with that id.
			String id = workids.get(position);
			db.delete("over_works", "work_id=?", new String[] { id });
			db.delete("works", "work_id=?", new String[] { id });
			db.execSQL("DROP TABLE " + quote("work" + id));
			List<JPage> ps = w.getPages();
			for (JPage p : ps) {
				db.execSQL("DROP TABLE " + quote("work" + id + p.getPageName()));
			}
			// Expects has_order to hold an integer string, which the Context-only constructor
			// writes; the count never goes below zero.
			int i = Integer.parseInt(config.getConfig("has_order"));
			if (i > 0) {
				config.setConfig("has_order", --i + "");
			}
		}
	}

	/**
	 * Wraps a name as a double-quoted SQLite identifier, doubling any double quote inside it.
	 */
	private static String quote(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	public String getuid() {
		String id = workids.get(position);
		return config.getConfig(id + "uid");
	}

	public String getWorkid() {
		String id = workids.get(position);
		return id;
	}

}
