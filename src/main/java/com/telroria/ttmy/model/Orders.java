/*
 * Reads rows of the orders table into Orders objects and writes rows back, so one class serves as
 * both the record and the access to its table. Each public method opens its own database from the
 * DBHelper2 made in the constructor, runs one statement, and closes that database in a finally
 * block, so no connection stays open between calls. The readers copy the columns into fresh Orders
 * built with the same Context. Exceptions inside the try blocks are caught and not passed on, so
 * callers get a zero count, a partial or empty list, an unfilled Orders or an unchanged table.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;
import com.telroria.ttmy.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders 实体类，同时负责 orders 表的读写
 */
public class Orders {
	/**
	 * Filled from the table's "id" column, the key that update and delete match on.
	 */
	public String _id;
	public String orderid;
	public String workid;
	public String goodsid;
	public String status;
	public String imgpath;
	public String catname;
	public String goodsname;
	public String datetime;
	public String price;
	public String num;
	public String isshared;
	public String oprice;
	
	/**
	 * These six columns are read by all three reader methods and written by add, like the fields
	 * above.
	 */
	public String pagetotal;
	public String page_standard;
	public String send_time;
	public String end_time;
	public String tool;
	public String toolid;
	
	/**
	 * Every method opens its database through this helper.
	 */
	private DBHelper2 helper;
	private SQLiteDatabase db;
	/**
	 * Passed to each Orders the readers create, so every row object gets its own helper on the
	 * same Context.
	 */
	private Context mContext;

	/**
	 * Only builds the helper; no database is opened until a method runs.
	 */
	public Orders(Context context) {
		helper = new DBHelper2(context);
		mContext = context;
	}

	/**
	 * iStauts picks the filter, and every query is limited to rows whose uid matches the bound
	 * uid. -1 counts all of that user's orders, 200 counts statuses 200, 300 and 400, and 600
	 * counts rows with isshared '1'. Any other value is compared as text, so 100 becomes
	 * "status='100'".
	 */
	public int count(int iStauts, String uid) {
		// Default query for the general case; the branches below replace it for the special
		// values.
		String sSql = "SELECT count(*) as count FROM orders where status='"+iStauts+"' and uid = ?";
		if (iStauts == -1) {
			sSql = "SELECT count(*) as count FROM orders where uid = ?";
		}else if(iStauts == 200){
			// 200 统计状态 200、300、400 的订单
			sSql = "SELECT count(*) as count FROM orders where status in ('200','300','400') and uid = ?";
		} else if (iStauts == 600) {
			// 600 统计已分享的订单
			sSql = "SELECT count(*) as count FROM orders where isshared ='1' and uid = ?";
		} 
		SQLiteDatabase db = helper.getReadableDatabase(); // 获取只读对象
		int count = 0;
		try {
			Cursor c = db.rawQuery(sSql, new String[] { uid });
			// count(*) yields a single row, so the loop runs once and count takes that value; it
			// stays 0 if the query throws.
			while (c.moveToNext()) {
				// Read by the alias "count" set in the SELECT.
				count = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}

		return count;
	}


	/**
	 * A negative iStatus adds no where clause, so every row of every uid comes back unsorted. From
	 * 0 up, rows are limited to the uid and sorted newest datetime first: 200 lists statuses 200
	 * and 300, 600 lists shared rows, and any other value matches that status, so 3 gives
	 * "status='3'".
	 */
	public List<Orders> getOrders(int iStatus,String uid) {
		List<Orders> al = new ArrayList<Orders>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sSql = "SELECT * FROM orders";
		String[] args = null;
		try {
			if (iStatus > -1) {
				if (iStatus == 200) {
					sSql += " where status in ('200','300') and uid = ? order by datetime desc";
				} else if (iStatus == 600) {
					sSql += " where isshared='1' and uid = ? order by datetime desc";
				} else if (iStatus == 500) {
					sSql += " where status='500' and uid = ? order by datetime desc";
				} else {
					sSql += " where status='" + iStatus + "' and uid = ? order by datetime desc";
				}
				// args is set only here, where the query has a uid placeholder; otherwise it stays
				// null because there is nothing to bind.
				args = new String[] { uid };
			}
			Cursor c = db.rawQuery(sSql, args);
			Log.i("getOrders sql",sSql);
			// Builds one Orders per row with 19 columns copied as strings; the uid and addrid
			// columns that add writes are not read back.
			while (c.moveToNext()) {								
				Orders order = new Orders(mContext);
				order._id = c.getString(c.getColumnIndex("id")); // id
				order.orderid = c.getString(c.getColumnIndex("orderid")); // orderid
				order.workid = c.getString(c.getColumnIndex("workid")); // workid
				order.goodsid = c.getString(c.getColumnIndex("goodsid")); // goodsid
				order.status = c.getString(c.getColumnIndex("status")); // status
				order.imgpath = c.getString(c.getColumnIndex("imgpath")); // imgpath
				order.catname = c.getString(c.getColumnIndex("catname")); // catname
				order.goodsname = c.getString(c.getColumnIndex("goodsname")); // goodsname
				order.datetime = c.getString(c.getColumnIndex("datetime")); // datetime
				order.price = c.getString(c.getColumnIndex("price")); // price
				order.num = c.getString(c.getColumnIndex("num")); // num
				order.isshared = c.getString(c.getColumnIndex("isshared")); // isshared
				order.oprice = c.getString(c.getColumnIndex("oprice")); // oprice
				order.pagetotal = c.getString(c.getColumnIndex("pagetotal"));
				order.page_standard = c.getString(c.getColumnIndex("page_standard"));
				order.send_time = c.getString(c.getColumnIndex("send_time"));
				order.end_time = c.getString(c.getColumnIndex("end_time"));
				order.tool = c.getString(c.getColumnIndex("tool"));
				order.toolid = c.getString(c.getColumnIndex("toolid"));
				al.add(order);
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}
		// If a read throws partway, the list keeps the rows copied before the failure.
		return al;

	}
	/**
	 * Same mapping as getOrders but with no filter, so it returns rows of every uid in the order
	 * the database gives them.
	 */
	public List<Orders> getAllOrders() {
		List<Orders> al = new ArrayList<Orders>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sSql = "SELECT * FROM orders";
		try {
			Cursor c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {								
				Orders order = new Orders(mContext);
				order._id = c.getString(c.getColumnIndex("id")); // id
				order.orderid = c.getString(c.getColumnIndex("orderid")); // orderid
				order.workid = c.getString(c.getColumnIndex("workid")); // workid
				order.goodsid = c.getString(c.getColumnIndex("goodsid")); // goodsid
				order.status = c.getString(c.getColumnIndex("status")); // status
				order.imgpath = c.getString(c.getColumnIndex("imgpath")); // imgpath
				order.catname = c.getString(c.getColumnIndex("catname")); // catname
				order.goodsname = c.getString(c.getColumnIndex("goodsname")); // goodsname
				order.datetime = c.getString(c.getColumnIndex("datetime")); // datetime
				order.price = c.getString(c.getColumnIndex("price")); // price
				order.num = c.getString(c.getColumnIndex("num")); // num
				order.isshared = c.getString(c.getColumnIndex("isshared")); // isshared
				order.oprice = c.getString(c.getColumnIndex("oprice")); // oprice
				
				order.pagetotal = c.getString(c.getColumnIndex("pagetotal"));
				order.page_standard = c.getString(c.getColumnIndex("page_standard"));
				order.send_time = c.getString(c.getColumnIndex("send_time"));
				order.end_time = c.getString(c.getColumnIndex("end_time"));
				order.tool = c.getString(c.getColumnIndex("tool"));
				order.toolid = c.getString(c.getColumnIndex("toolid"));

				
				al.add(order);
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}
		return al;

	}
	/**
	 * Always returns a new Orders: its fields stay null when no row has this orderid, and when
	 * several rows share it, the last row read wins.
	 */
	public Orders getOrder(String orderid) {
		
		SQLiteDatabase db = helper.getReadableDatabase();
		Orders order = new Orders(mContext);
		try {
			String sSql = "SELECT * FROM orders where orderid=?";
			Cursor c = db.rawQuery(sSql, new String[] { orderid });
			while (c.moveToNext()) {
								
				order._id = c.getString(c.getColumnIndex("id")); // id
				order.orderid = c.getString(c.getColumnIndex("orderid")); // orderid
				order.workid = c.getString(c.getColumnIndex("workid")); // workid
				order.goodsid = c.getString(c.getColumnIndex("goodsid")); // goodsid
				order.status = c.getString(c.getColumnIndex("status")); // status
				order.imgpath = c.getString(c.getColumnIndex("imgpath")); // imgpath
				order.catname = c.getString(c.getColumnIndex("catname")); // catname
				order.goodsname = c.getString(c.getColumnIndex("goodsname")); // goodsname
				order.datetime = c.getString(c.getColumnIndex("datetime")); // datetime
				order.price = c.getString(c.getColumnIndex("price")); // price
				order.num = c.getString(c.getColumnIndex("num")); // num
				order.isshared = c.getString(c.getColumnIndex("isshared")); // isshared
				order.oprice = c.getString(c.getColumnIndex("oprice")); // oprice
				order.pagetotal = c.getString(c.getColumnIndex("pagetotal"));
				order.page_standard = c.getString(c.getColumnIndex("page_standard"));
				order.send_time = c.getString(c.getColumnIndex("send_time"));
				order.end_time = c.getString(c.getColumnIndex("end_time"));
				order.tool = c.getString(c.getColumnIndex("tool"));
				order.toolid = c.getString(c.getColumnIndex("toolid"));
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}
		return order;

	}

	/**
	 * Inserts one row from 21 values. The Object array is bound by position, so its order must
	 * match the column list; id comes from the caller rather than from the database.
	 */
	public void add(String id,String uid, String orderid, String workid, String goodsid, String addrid, String status,
			String imgpath, String catname, String goodsname, String datetime,
			String price, String num,String isshared,String oprice, String pagetotal,String page_standard,String send_time,String end_time,String tool,String toolid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("INSERT INTO orders (id,uid,orderid,workid,goodsid,addrid,status,imgpath,catname,goodsname,datetime,price,num,isshared,oprice,pagetotal,page_standard,send_time,end_time,tool,toolid)"
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { id,uid, orderid, workid, goodsid, addrid, status,
							imgpath, catname, goodsname, datetime, price, num,
							isshared,oprice,pagetotal,page_standard,send_time,end_time,tool,toolid });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes every row for every user, then runs VACUUM to shrink the database file.
	 */
	public void empty() {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM orders");
			db.execSQL("VACUUM");
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the column named by field to value on the row with this id. field is placed into the
	 * SQL text, so it must be an exact column name; value and id are bound as parameters.
	 */
	public void update(String value, String field, String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update orders set " + field + "=?"
					+ " where id=?", new Object[] { value, id });
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
	}
	/**
	 * Same as update but keyed by orderid, so every row sharing that orderid is changed.
	 */
	public void updateByOrderid(String value, String field, String orderid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update orders set " + field + "=?"
					+ " where orderid=?", new Object[] { value, orderid });
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
	}

	/**
	 * Removes the row whose id matches; nothing happens if none does.
	 */
	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from orders where id=?", new Object[] { id });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/***
	 * 返回游标
	 */
	public Cursor queryTheCursor() {
		// On success the database is left open, because the returned cursor reads through it; the
		// caller owns the cursor and must close it. If the query throws, the database is closed
		// and null is returned.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		try {
			c = db.rawQuery("SELECT * FROM orders", null);
		} catch (Exception e) {
			db.close();
			return null;
		}
		return c;

	}
	
}
