/*
 * Persists works, their pages and each page's moulds across the j_work, j_page and j_mould tables,
 * and rebuilds the same object tree on reading. Saving cascades from saveWork to savePage to
 * saveMould, and each step is an upsert decided by isExist. Child ids are stored prefixed with
 * their parent's id and an underscore, which keeps the pages and moulds of different works apart.
 * getPages and getMoulds strip that prefix again. getWork returns null when the work row is
 * missing, and otherwise a JWork with its pages and their moulds loaded.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 表述信息：<br>
 * Jmould模板<br>
 * JPage 页<br>
 * JWork 作品<br>
 */
public class WorkDao {

	private final SQLiteDatabase db;

	public WorkDao(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * Only value is bound as a parameter; key and table are pasted into the SQL, so they must be
	 * column and table names, and all callers here pass constants. The result is true as soon as
	 * one row matches.
	 */
	private boolean isExist(String key, String value, String table) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT id FROM ").append(table).append(" WHERE ")
				.append(key).append("=?");

		Cursor cursor = db.rawQuery(sb.toString(), new String[] { value });

		boolean exist = false;
		while (cursor.moveToNext()) {
			exist = true;
			break;
		}
		cursor.close();
		return exist;
	}

	/**
	 * Hands out the same connection this DAO uses, so closing it affects every method here.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	public JWork getWork(String work_id) {
		JWork work = null;

		String sql = "SELECT page_w,page_h,edit_w FROM j_work WHERE work_id=?";

		Cursor cursor = db.rawQuery(sql, new String[] { work_id });

		if (cursor.moveToNext()) {
			String page_w = cursor.getString(0);
			String page_h = cursor.getString(1);
			String edit_w = cursor.getString(2);

			List<JPage> jPages = getPages(work_id);

			work = new JWork(work_id, jPages, page_w, page_h, edit_w);
		}

		cursor.close();

		// Logs the string form of the result, which reads null when no work row matched.
		Logger.info("JWorkDao", work + "");

		return work;
	}

	public void saveMould(JMould mould, String page_id) {
		if (mould == null)
			return;

		// 这里 以page_id_mould_id 作为 mould_id 存储
		String mouldid = page_id + "_" + mould.getMouldid();

		ContentValues values = new ContentValues();
		values.put("model_name", mould.getModel_name());
		values.put("mould_id", mouldid);
		values.put("font_direct", mould.getFont_direct());
		values.put("scale", mould.getScale());
		values.put("image", mould.getImage());
		values.put("matrix", mould.getMatrix());
		values.put("mould", mould.getMould());
		values.put("type", mould.getType());
		values.put("mould_x", mould.getX());
		values.put("mould_y", mould.getY());
		values.put("mould_w", mould.getW());
		values.put("mould_h", mould.getH());
		values.put("text", mould.getText());
		values.put("text_font", mould.getFont());
		values.put("text_color", mould.getColor());
		values.put("text_size", mould.getSize());
		values.put("text_alignment", mould.getDqfs());
		values.put("text_ems", mould.getEms());
		values.put("page_id", page_id);
		values.put("line_height", mould.getLineheight());

		boolean exist = isExist("mould_id", mouldid, "j_mould");
		if (exist) {
			db.update("j_mould", values, "mould_id=?", new String[] { mouldid });
		} else {
			db.insert("j_mould", null, values);
		}
	}

	public void savePage(JPage page, String work_id) {
		if (page == null)
			return;

		// 这里 以work_id_page_id 作为 page_id 存储
		String page_id = work_id + "_" + page.getPage_id();

		ContentValues values = new ContentValues();

		values.put("page_id", page_id);
		values.put("pageName", page.getPageName());
		values.put("temp_id", page.getTemp_id());
		values.put("page", page.getPage());
		values.put("base_img", page.getBase_img());
		values.put("bg_color", page.getBg_color());
		values.put("shading", page.getShading());
		values.put("bg_img", page.getBg_img());
		values.put("work_id", work_id);
		values.put("pic", page.getPic());

		boolean exist = isExist("page_id", page_id, "j_page");
		if (exist) {
			db.update("j_page", values, "page_id=?", new String[] { page_id });
		} else {
			db.insert("j_page", null, values);
		}

		List<JMould> jMoulds = page.getMoulds();

		// A null or empty mould list leaves the page row saved with no moulds written. Moulds
		// already stored for the page are not removed here.
		if (jMoulds != null && jMoulds.size() > 0) {
			for (JMould mould : jMoulds) {
				saveMould(mould, page_id);
			}
		}
	}

	public void saveWork(JWork jWork) {
		if (jWork == null)
			return;

		ContentValues values = new ContentValues();
		values.put("page_w", jWork.getPage_w());
		values.put("page_h", jWork.getPage_h());
		values.put("edit_w", jWork.getEdit_w());
		values.put("work_id", jWork.getId());

		boolean exist = isExist("work_id", jWork.getId(), "j_work");
		if (exist) {
			db.update("j_work", values, "work_id=?",
					new String[] { jWork.getWork_id() });
		} else {
			db.insert("j_work", null, values);
		}

		List<JPage> jPages = jWork.getPages();

		// Pages are saved under jWork.getId(), the same id used for the existence check and the
		// stored work_id column.
		for (JPage page : jPages) {
			savePage(page, jWork.getId());
		}
	}

	public List<JPage> getPages(String work_id) {
		List<JPage> pages = new ArrayList<JPage>();

		String sql = "SELECT page_id,pageName,temp_id,page,base_img,bg_color,shading,bg_img,pic FROM j_page WHERE work_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { work_id });

		while (cursor.moveToNext()) {
			String page_id = cursor.getString(0);
			String pageName = cursor.getString(1);
			// temp_id and page are read as integers, and the other columns as text.
			int temp_id = cursor.getInt(2);
			int page = cursor.getInt(3);
			String base_img = cursor.getString(4);
			String bg_color = cursor.getString(5);
			String shading = cursor.getString(6);
			String bg_img = cursor.getString(7);
			String pic = cursor.getString(8);

			// Moulds are fetched with the full stored page id before it is shortened below.
			// Reversing these steps would query with the bare id, which does not match the stored
			// rows.
			List<JMould> moulds = getMoulds(page_id);

			// Keeps only the text after the last underscore, so w1_3 yields 3. An id that itself
			// contains an underscore comes back shortened to its last segment.
			page_id = page_id.substring(page_id.lastIndexOf("_") + 1,
					page_id.length());

			JPage jPage = new JPage(page_id, bg_color, shading, bg_img,
					moulds, base_img, temp_id, page, work_id, pageName,
					work_id, pic);

			pages.add(jPage);
		}

		cursor.close();
		return pages;
	}

	public List<JMould> getMoulds(String page_id) {
		List<JMould> moulds = new ArrayList<JMould>();

		String sql = "SELECT model_name,mould_id,font_direct,scale,image,matrix,mould,type,mould_x,mould_y,"
				+ "mould_w,mould_h,text,text_font,text_color,text_size,text_alignment,text_ems,line_height FROM j_mould WHERE page_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { page_id });

		while (cursor.moveToNext()) {
			String mouldmodel_name = cursor.getString(0);
			String mouldid = cursor.getString(1);
			String font_direct = cursor.getString(2);
			float scale = cursor.getFloat(3);
			String image = cursor.getString(4);
			String matrix = cursor.getString(5);
			String mould = cursor.getString(6);
			String type = cursor.getString(7);
			String x = cursor.getString(8);
			String y = cursor.getString(9);
			String w = cursor.getString(10);
			String h = cursor.getString(11);
			String text = cursor.getString(12);
			String text_font = cursor.getString(13);
			String color = cursor.getString(14);
			String text_size = cursor.getString(15);
			String dqfs = cursor.getString(16);
			String ems = cursor.getString(17);
			String line_height = cursor.getString(18);

			// Same stripping as for pages: w1_3_7 yields 7.
			mouldid = mouldid.substring(mouldid.lastIndexOf("_") + 1,
					mouldid.length());
			JMould jMould = new JMould(mouldid, mould, image, text, color,
					text_size, text_font, type, matrix, x, y, w, h, scale,
					font_direct, mouldmodel_name, dqfs, ems, line_height);
			moulds.add(jMould);
		}
		cursor.close();

		return moulds;
	}

}
