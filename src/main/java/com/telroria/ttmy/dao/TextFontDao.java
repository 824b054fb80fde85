/*
 * Caches font descriptions in the text_font table. The constructor opens one database that every
 * method shares until close is called. getAllFonts reads each row into a TextFont, and saveFonts
 * writes a list back, matching rows on font_id.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.TextFont;

import java.util.ArrayList;
import java.util.List;

public class TextFontDao {

	private final SQLiteDatabase db;

	public TextFontDao(Context context) {
		TtmyDbHelper dbHelper = new TtmyDbHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	public void deleteAll() {
		db.delete("text_font", null, null);
	}

	public void close() {
		db.close();
	}

	public List<TextFont> getAllFonts() {
		List<TextFont> fonts = new ArrayList<TextFont>();

		StringBuffer sb = new StringBuffer();
		// The column order here fixes the cursor indexes 0 to 5 that are read below.
		sb.append("SELECT ").append("font_id,value,name,size,download_link,")
				.append("cover FROM text_font");

		Cursor cursor = db.rawQuery(sb.toString(), null);

		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String value = cursor.getString(1);
			String name = cursor.getString(2);
			String size = cursor.getString(3);
			String download_link = cursor.getString(4);
			String cover = cursor.getString(5);

			TextFont font = new TextFont(id, value, name, size, download_link,
					cover);
			fonts.add(font);
		}
		cursor.close();
		return fonts;
	}

	public void saveFonts(List<TextFont> fonts) {
		for (TextFont font : fonts) {
			ContentValues values = new ContentValues();
			values.put("font_id", font.getId());
			values.put("value", font.getValue());
			values.put("name", font.getName());
			values.put("size", font.getSize());
			values.put("download_link", font.getDownload_link());
			values.put("cover", font.getCover());

			Cursor cursor = db.rawQuery("SELECT id FROM text_font WHERE font_id=?",
					new String[] { font.getId() });

			// One lookup per font decides between update and insert, so saving the same list twice
			// leaves one row per font_id. An empty list writes nothing.
			if (cursor.moveToNext()) {
				db.update("text_font", values, "font_id=?",
						new String[] { font.getId() });
			} else {
				db.insert("text_font", null, values);
			}
			cursor.close();
		}
	}

}
