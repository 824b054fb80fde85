/*
 * Stores works in SQLite on three levels. The works table has one row per work_id with page_w,
 * page_h and edit_w; a table named "work"+work_id has one row per page; and a table named
 * "work"+work_id+pageName holds that page's moulds. setWorkID or openTable chooses the current
 * work, and every insert and read method then works on that work's tables, so one of them must be
 * called first. insertWork goes down through insertPage and insertMould as update-or-insert steps,
 * and getWork rebuilds a JWork by the reverse path through toPage and getMould. Two lazily created
 * singletons are set up the same way, and destory closes the database and clears whichever
 * singleton it was.
 */
package com.telroria.ttmy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品数据库操作类
 */
public class WorksDao {

	private WorksOpenHelper openHelper;
	/**
	 * Always "work"+work_id; setWorkID keeps the two in step.
	 */
	private String table;
	private SQLiteDatabase db;
	private String work_id;
	private static WorksDao dao;
	private static WorksDao onlineDao;

	private WorksDao(Context context) {
		openHelper = new WorksOpenHelper(context, 1, "");
		db = openHelper.getWritableDatabase();
	}

	/**
	 * 创建一个在线作品的库操作类
	 */
	public static WorksDao getOnlineInstance(Context context) {
		if (onlineDao == null) {
			synchronized (WorksDao.class) {
				if (onlineDao == null) {
					// The application context is passed to the helper, so the singleton does not
					// hold on to the caller's context.
					onlineDao = new WorksDao(context.getApplicationContext());
				}
			}
		}
		return onlineDao;
	}

	/**
	 * 创建一个本地作品的库操作类
	 */
	public static WorksDao getInstance(Context context) {
		if (dao == null) {
			synchronized (WorksDao.class) {
				if (dao == null) {
					dao = new WorksDao(context.getApplicationContext());
				}
			}
		}
		return dao;
	}

	/**
	 * This is the handle opened in the constructor; after destory it is closed, so callers need a
	 * new instance.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * 关闭并销毁作品数据库操作类
	 */
	public void destory() {
		closeDatabase();
		close();
		// Clears only the static field that refers to this object, so the other singleton stays
		// usable and the next matching getInstance or getOnlineInstance call builds a new object.
		if (this == onlineDao) {
			onlineDao = null;
		} else if (this == dao) {
			dao = null;
		}
	}

	private void close() {
		openHelper.close();
		openHelper = null;
	}

	/**
	 * 请求一个作品表格，不存在时在works中登记并创建该表
	 * 
	 * @param work_id
	 *            作品编号
	 * @return 当前WorksDao
	 */
	public WorksDao openTable(String work_id) {
		// The current work changes even when the work already exists or its tables cannot be
		// created.
		setWorkID(work_id);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM works WHERE work_id=?",
					new String[] { work_id });
			// If work_id is already registered, its page table is assumed to exist and nothing is
			// created.
			if (cursor != null && cursor.moveToNext()) {
				return this;
			}
			ContentValues values = new ContentValues();
			values.put("work_id", work_id);
			long insertVal = db.insert("works", null, values);
			// If registering work_id fails, no page table is created. Other errors, including a
			// failed CREATE TABLE after the works row was inserted, are logged and swallowed, so
			// the caller always gets this back.
			if (insertVal == -1) {
				Log.e("WorksDao.openTable:", "生成数据库失败，作品编号：" + work_id);
				return this;
			}
			db.execSQL("CREATE TABLE "
					+ quote("work" + work_id)
					+ "(id INTEGER PRIMARY KEY,pid TEXT,pageName TEXT UNIQUE,page_id INTEGER,temp_id TEXT,page TEXT,"
					+ "work_id TEXT,base_img TEXT,color TEXT,shading TEXT,background TEXT,mould_size INTEGER)");
		} catch (Exception e) {
			Log.e("jgm", "WorksDao.openTable:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return this;
	}

	/**
	 * 通过work_id删除作品的数据库表
	 * 
	 * @param work_id
	 *            删除的表
	 */
	public void remove(String work_id) {
		// The works row is deleted first. The page names are then read from the work's own page
		// table, so that table must still exist when this runs.
		db.delete("works", "work_id=?", new String[] { work_id });
		// Drops the per-page mould tables, then the work table.
		Cursor pageCursor = db.rawQuery("SELECT pageName FROM " + quote("work" + work_id), null);
		try {
			while (pageCursor.moveToNext()) {
				db.execSQL("DROP TABLE IF EXISTS " + quote("work" + work_id + pageCursor.getString(0)));
			}
		} finally {
			pageCursor.close();
		}
		db.execSQL("DROP TABLE " + quote("work" + work_id));
	}

	private static String quote(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * 关闭数据库
	 */
	private void closeDatabase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 将JWork对象插入到数据库中
	 * 
	 * @param work
	 *            插入的JWork
	 */
	public void insertWork(JWork work) throws Exception {
		ContentValues values = new ContentValues();
		values.put("page_w", work.getPage_w());
		values.put("page_h", work.getPage_h());
		values.put("edit_w", work.getEdit_w());
		// Relies on openTable having registered work_id: the page size values go onto that row,
		// and then every page of the work is written through insertPage.
		int isUpdata = db
				.update("works", values, "work_id=?", new String[] { work_id });
		if (isUpdata == -1) {
			Log.e("WorksDao", "作品生成失败，作品编号：" + work_id);
		} else {
			List<JPage> pages = work.getPages();
			for (JPage page : pages) {
				insertPage(page);
			}
		}
	}

	/**
	 * 将JPage对象插入到数据库中
	 * 
	 * @param page
	 *            JPage
	 * @throws Exception
	 */
	public void insertPage(JPage page) throws Exception {
		String pageName = page.getPageName();
		List<JMould> mould = page.getMoulds();
		// A page with no moulds is stored with mould_size 0 and still gets an empty mould table.
		if (mould == null) {
			mould = new ArrayList<JMould>();
		}
		ContentValues values = new ContentValues();
		values.put("page_id", page.getPage_id());
		values.put("color", page.getColor());
		values.put("shading", page.getShading());
		values.put("background", page.getBackground());
		// getWork later reads exactly mould_size mould rows for this page, so this count must
		// match the rows stored.
		values.put("mould_size", mould.size());
		values.put("base_img", page.getBase_img());
		values.put("pageName", pageName);
		values.put("pid", page.getPid());
		values.put("page", page.getPage());
		Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table)
				+ " WHERE pageName=?", new String[] { pageName });
		try {
			// Update-or-insert keyed on pageName, which is UNIQUE in the page table. The mould
			// table is created only when the page row is new, so saving an existing page again
			// keeps its mould table and the rows already in it.
			if (cursor != null && cursor.moveToNext()) {
				int isUpdata = db.update(quote(table), values, "pageName=?",
						new String[] { pageName });
				Log.d("jgm", "更新成功...");
				if (isUpdata == -1) {
					Log.e("WorksDao", "！！！更新page失败，失败页码：" + pageName);
					throw new Exception("！！！更新page失败，失败页码：" + pageName);
				}
			} else {
				db.insert(quote(table), null, values);
				// For example, work_id "12" and pageName "p1" give the page table "work12" and the
				// mould table "work12p1".
				db.execSQL("CREATE TABLE "
						+ quote(table + pageName)
						+ "(id INTEGER PRIMARY KEY,model_name TEXT,mouldid TEXT,font_direct TEXT,"
						+ "scale Float,image TEXT,matrix TEXT,mould TEXT,type TEXT,mould_x TEXT,"
						+ "mould_y TEXT,mould_w TEXT,mould_h TEXT,text TEXT,"
						+ "text_font TEXT,text_color TEXT,text_size TEXT)");
			}
		} finally {
			cursor.close();
		}
		// Moulds are written after the page row in both branches.
		insertMoulds(pageName, mould);
	}

	/**
	 * 将JMould集合插入到数据库中
	 * 
	 * @param pageName
	 *            页面名，对应数据表名的后缀
	 * @param mould
	 *            JMould集合
	 * @throws Exception
	 */
	public void insertMoulds(String pageName, List<JMould> mould)
			throws Exception {
		// Moulds are written in list order. On a new table the INTEGER PRIMARY KEY gives them row
		// ids 1, 2, 3 and so on, which is the numbering getMould reads back.
		for (JMould m : mould) {
			insertMould(pageName, m);
			Log.d("database", "insertMoulds");
		}
	}

	/**
	 * 将JMould插入到数据库中
	 * 
	 * @param pageName
	 *            页面名，对应数据表名的后缀
	 * @param m
	 *            JMould
	 * @throws Exception
	 */
	public void insertMould(String pageName, JMould m) throws Exception {
		// 插入模型数据
		ContentValues values = new ContentValues();
		values.put("mouldid", m.getMouldid());
		values.put("mould", m.getMould());
		values.put("type", m.getType());
		values.put("mould_x", m.getX());
		values.put("mould_y", m.getY());
		values.put("mould_w", m.getW());
		values.put("mould_h", m.getH());
		values.put("text", m.getText());
		values.put("text_color", m.getColor());
		values.put("text_font", m.getFont());
		values.put("text_size", m.getSize());
		values.put("matrix", m.getMatrix());
		values.put("image", m.getImage());
		values.put("scale", m.getScale());
		values.put("font_direct", m.getFont_direct());
		values.put("model_name", m.getModel_name());
		// Update-or-insert keyed on mouldid, turned into text first, so a null id is looked up as
		// the string "null". An updated mould keeps its row id, and with it its position.
		Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table + pageName)
				+ " WHERE mouldid=?", new String[] { m.getMouldid() + "" });
		if (cursor != null && cursor.moveToNext()) {
			int isUpdata = db.update(quote(table + pageName), values, "mouldid=?",
					new String[] { m.getMouldid() + "" });
			if (isUpdata == -1) {
				Log.e("WorksDao", "！！！更新mould失败，失败模型：" + m.getMouldid());
				// Closed here because the throw skips the close at the end of the method.
				cursor.close();
				throw new Exception("！！！更新mould失败，失败模型："
						+ m.getMouldid());
			}
		} else {
			db.insert(quote(table + pageName), null, values);
		}
		cursor.close();
	}

	public void setWorkID(String work_id) {
		this.work_id = work_id;
		// For example, work_id "7" makes the current page table "work7".
		table = "work" + work_id;
	}

	/**
	 * 返回数据库中的work，没有页面时返回null
	 */
	public JWork getWork() {
		Cursor workCursor = null, pageCursor = null;
		JWork work = null;
		boolean isfinish = false;
		try {
			Log.d("jgm", "getWork(1):" + db + ">>" + db.isOpen());
			workCursor = db
					.rawQuery(
							"SELECT page_w,page_h,edit_w FROM works WHERE work_id=?",
							new String[] { work_id });
			// If there is no works row, work stays null.
			if (workCursor.moveToNext()) {
				String page_w = workCursor.getString(0);
				String page_h = workCursor.getString(1);
				String edit_w = workCursor.getString(2);
				Log.d("jgm", "getWork(2):" + db + ">>" + db.isOpen());

				pageCursor = db
						.rawQuery(
								"SELECT color,shading,background,mould_size,base_img,page_id,temp_id,page,work_id,pageName,pid FROM "
										+ quote(table), null);
				List<JPage> pages = new ArrayList<JPage>();
				int count = 0;
				while (pageCursor.moveToNext()) {
					Log.d("jgm", "getWork():" + db + ">>" + db.isOpen());
					JPage p = toPage(pageCursor);
					pages.add(p);
					count++;
				}
				// A work with no page rows comes back as null, just like a missing works row or
				// any exception.
				if (count != 0) {
					work = new JWork(work_id, pages, count, page_w, page_h,
							edit_w);
					isfinish = true;
				}
			}
		} catch (Exception e) {
			Log.e("jgm", "WorksDao.class:1" + e.getMessage());
		} finally {
			if (pageCursor != null) {
				pageCursor.close();
			}
			if (workCursor != null) {
				workCursor.close();
			}
		}
		if (isfinish) {
			return work;
		} else {
			return null;
		}
	}

	/**
	 * 根据Cursor返回JPage对象
	 */
	private JPage toPage(Cursor pageCursor) {
		JPage page = null;
		try {
			// The indexes 0 to 10 follow the SELECT in getWork.
			String color = pageCursor.getString(0);
			String shading = pageCursor.getString(1);
			String background = pageCursor.getString(2);
			int mouldSize = pageCursor.getInt(3);
			String base_img = pageCursor.getString(4);
			int page_id = pageCursor.getInt(5);
			int temp_id = pageCursor.getInt(6);
			int p = pageCursor.getInt(7);
			String work_id = pageCursor.getString(8);
			String pageName = pageCursor.getString(9);
			String pid = pageCursor.getString(10);

			List<JMould> moulds = new ArrayList<JMould>();
			// Mould positions 0 to mouldSize-1 map to row ids 1 to mouldSize: mould_size 3 reads
			// ids 1, 2 and 3. A missing row adds null to the list.
			for (int i = 0; i < mouldSize; i++) {
				moulds.add(getMould(pageName, i));
			}
			page = new JPage(page_id, color, shading, background, moulds,
					mouldSize, base_img, temp_id, p, work_id, pageName, pid);
		} catch (Exception e) {
			Log.e("jgm", "WorksDao.class:2" + e.getMessage());
		}
		return page;
	}

	/**
	 * 根据id和关联的数据库表返回mould
	 * 
	 * @param pageName
	 *            页面名，对应数据表名的后缀
	 * @param id
	 *            mould位置，从0开始
	 */
	public JMould getMould(String pageName, int id) {
		Log.d("jgm", "getMould1...");
		Cursor mouldCursor = null;
		JMould jmould = null;
		try {
			mouldCursor = db
					.rawQuery(
							"SELECT mould,mould_x,mould_y,mould_w,mould_h,text,text_color,"
									+ "text_font,text_size,type,image,matrix,scale,font_direct,mouldid,model_name FROM "
									+ quote(table + pageName) + " WHERE id=?",
							new String[] { (id + 1) + "" });
			if (mouldCursor.moveToNext()) {
				String mould = mouldCursor.getString(0);
				String mouldX = mouldCursor.getString(1);
				String mouldY = mouldCursor.getString(2);
				String mouldW = mouldCursor.getString(3);
				String mouldH = mouldCursor.getString(4);
				String text = mouldCursor.getString(5);
				String textColor = mouldCursor.getString(6);
				String textFont = mouldCursor.getString(7);
				String textSize = mouldCursor.getString(8);
				String type = mouldCursor.getString(9);
				String image = mouldCursor.getString(10);
				String matrix = mouldCursor.getString(11);
				Float scale = mouldCursor.getFloat(12);
				String font_direct = mouldCursor.getString(13);
				String mouldid = mouldCursor.getString(14);
				String model_name = mouldCursor.getString(15);
				jmould = new JMould(mouldid, mould, image, text, textColor,
						textSize, textFont, type, matrix, mouldX, mouldY,
						mouldW, mouldH, scale.floatValue(), font_direct, model_name);
			} else {
				// If no row has that id, null is returned; an exception also ends in null, because
				// jmould is still unset.
				return null;
			}
		} catch (Exception e) {
			Log.e("jgm", "WorksDao.class:3" + e.getMessage());
		} finally {
			if (mouldCursor != null) {
				mouldCursor.close();
			}
		}
		return jmould;
	}

	/**
	 * Looks for id + "_MY", not id. Both branches destroy this instance and clear the static field that holds it.
	 */
	public boolean hasWorkId(String id) {
		Cursor cursor = db.rawQuery("SELECT * FROM works WHERE work_id=?",
				new String[] { id + "_MY" });
		// The database is closed before returning in both cases, so callers must get a new
		// instance before doing any further work.
		if (cursor.moveToNext()) {
			cursor.close();
			destory();
			return true;
		} else {
			cursor.close();
			destory();
			return false;
		}
	}

}
