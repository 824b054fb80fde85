/*
 * Keeps a per-user local SQLite copy of a cloud disk: one cloud_attrs row per folder, each
 * repeating the disk-wide capacity fields, plus cloud_photo rows of image keys per folder. Every
 * query and write is limited to the uid given at construction. open() must be called before any
 * other method, because database stays null until then. syncPhotos brings a folder's cached photos
 * in line with a server list by diffing image keys through subtractByKey.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.CloudDiskBean;
import com.telroria.ttmy.bean.CloudDiskPath;
import com.telroria.ttmy.bean.CloudImage;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskDao {
	private SQLiteDatabase database;
	private final String uid;
	private final TtmyDbHelper dbHelper;

	public CloudDiskDao(Context context, String uid) {
		this.uid = uid;
		this.dbHelper = new TtmyDbHelper(context);
	}

	/**
	 * Returns the entries of imgs whose key matches no key in oldimgs, keeping imgs order. A null
	 * entry or an entry with a null key is always kept. When oldimgs is null or empty, the imgs
	 * list itself is returned, not a copy. Example: imgs {a,b,c} with oldimgs {b} gives {a,c}.
	 */
	private List<CloudImage> subtractByKey(List<CloudImage> imgs, List<CloudImage> oldimgs) {
		// 如果oldimgs为空原样返回imgs（imgs为null时返回空列表）
		if (null == oldimgs || oldimgs.isEmpty()) {
			return null == imgs ? new ArrayList<CloudImage>() : imgs;
		}
		List<CloudImage> result = new ArrayList<CloudImage>();
		if (null == imgs || imgs.isEmpty()){
			return result;
		}
		for (CloudImage img : imgs) {
			boolean found = false;
			if (null != img && null != img.getImg_key()) {
				for (CloudImage old_img : oldimgs) {
					if (img.getImg_key().equals(old_img.getImg_key())) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				result.add(img);
			}
		}
		return result;
	}
	
	public final void open() {
		// Reopens only when there is no handle or it was closed, so repeated open() calls reuse
		// one connection.
		if (null == this.database || !this.database.isOpen()) {
			this.database = this.dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		if (null != database && database.isOpen()) {
			database.close();
		}
	}

	// 保存网盘属性
	public void saveDisk(CloudDiskBean diskBean) {
		// All attribute rows for this uid are deleted first, so folders missing from diskBean
		// disappear. A null getXc() leaves the user with no attribute rows at all. Each path is
		// saved with the same disk-wide all, capacity and last_time values.
		if (this.hasRows(TtmyDbHelper.TABLE_CLOUD_ATTRS)) {
			this.deleteAttrs();
		}
		List<CloudDiskPath> paths = diskBean.getXc();
		if (null != paths) {
			for (CloudDiskPath path : paths) {
				// 保存网盘属性
				this.saveAttr(path, diskBean.getAll(), diskBean.getCapacity(),
						diskBean.getLast_time());
			}
		}
	}
	// 读取网盘信息
	public CloudDiskBean loadDisk() {
		Cursor cursor = this.database
				.rawQuery(
						"SELECT all_capacity,capacity,last_time,path_id,path_name,update_time FROM "
								+ TtmyDbHelper.TABLE_CLOUD_ATTRS
								+ " WHERE uid=?", new String[] { this.uid });
		List<CloudDiskPath> paths = new ArrayList<CloudDiskPath>();
		CloudDiskBean bean = new CloudDiskBean();
		// Each row overwrites the bean's disk-wide fields, so the last row's values win. With no
		// rows the bean has an empty path list and its disk fields unset.
		while (cursor.moveToNext()) {
			int all_capacity = cursor.getInt(0);
			String capacity = cursor.getString(1);
			String last_time = cursor.getString(2);
			String path_id = cursor.getString(3);
			String path_name = cursor.getString(4);
			String update_time = cursor.getString(5);
			bean.setAll(all_capacity);
			bean.setCapacity(capacity);
			bean.setLast_time(last_time);
			paths.add(new CloudDiskPath(path_id, path_name, update_time));
		}
		bean.setXc(paths);
		cursor.close();
		return bean;
	}
	
	// 保存属性
	public void saveAttr(CloudDiskPath path,int all,String capacity,String last_time) {
		ContentValues values = new ContentValues();
		values.put("all_capacity", all);
		values.put("capacity", capacity);
		values.put("last_time", last_time);
		values.put("uid", this.uid);
		values.put("path_id", path.getId());
		values.put("path_name", path.getName());
		values.put("update_time", path.getUpdate_time());
		// Upsert keyed on uid and path_id. After saveDisk's delete this inserts, and only a path
		// id repeated within the same list reaches the update.
		if (this.hasPathAttrs(path.getId())) {
			this.database.update(TtmyDbHelper.TABLE_CLOUD_ATTRS, values,
					"uid=? AND path_id=?", new String[] { this.uid,
							path.getId() });
		} else {
			this.database.insert(TtmyDbHelper.TABLE_CLOUD_ATTRS, null, values);
		}
	}
	
	// 插入照片
	public void insertPhoto(CloudImage cloudImage, String parent_id,String parent_name) {
		ContentValues values = new ContentValues();
		values.put("key", cloudImage.getImg_key());
		values.put("width", cloudImage.getWidth());
		values.put("height", cloudImage.getHeight());
		values.put("parent_id", parent_id);
		values.put("parent_name", parent_name);
		values.put("uid", uid);
		this.database.insert(TtmyDbHelper.TABLE_CLOUD_PHOTO, null, values);
	}

	// 读取照片
	public List<CloudImage> getPhotos(String parent_id) {
		Cursor cursor = this.database.rawQuery("SELECT key,width,height FROM "
				+ TtmyDbHelper.TABLE_CLOUD_PHOTO + " WHERE uid=? AND "
				+ "parent_id=?", new String[] { this.uid, parent_id });
		List<CloudImage> images = new ArrayList<CloudImage>();
		while (cursor.moveToNext()) {
			String key = cursor.getString(0);
			// Width and height are read as text, matching the TEXT columns of cloud_photo.
			String width = cursor.getString(1);
			String height = cursor.getString(2);
			images.add(new CloudImage(key, width, height));
		}
		cursor.close();
		return images;
	}

	private boolean hasPathAttrs(String path_id) {
		Cursor cursor = this.database
				.rawQuery("SELECT id FROM "
						+ TtmyDbHelper.TABLE_CLOUD_ATTRS
						+ " WHERE uid=? AND path_id=?", new String[] {
						this.uid, path_id });
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}
	/**
	 * 查询表中是否有数据
	 * @param table_name 表名
	 */
	private boolean hasRows(String table_name) {
		// table_name is concatenated into the SQL, so it must name a table that has id and uid
		// columns.
		Cursor cursor = this.database.rawQuery("SELECT id FROM "+table_name+" WHERE uid=?",
				new String[] { this.uid });
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}

	// 删除属性数据
	private void deleteAttrs() {
		this.database.delete(TtmyDbHelper.TABLE_CLOUD_ATTRS, "uid=?",
				new String[] { this.uid });
	}

	// 删除图片
	private void deletePhoto(String img_key, String parent_id) {
		this.database.delete(TtmyDbHelper.TABLE_CLOUD_PHOTO, "uid=? AND key=? AND parent_id=?",
				new String[] { this.uid, img_key, parent_id });
	}
	// 删除所有缓存中多余的数据
	private void deleteRemovedPhotos(List<CloudImage> imgs, List<CloudImage> oldimgs, String parent_id) {
		// The arguments are swapped relative to insertNewPhotos, so this yields the cached photos
		// whose key is absent from the server list.
		List<CloudImage> _imgs = subtractByKey(oldimgs, imgs);
		for (CloudImage _img : _imgs) {
			this.deletePhoto(_img.getImg_key(), parent_id);
		}
	}
	// 添加新图片数据
	private void insertNewPhotos(List<CloudImage> imgs, List<CloudImage> oldimgs, String parent_id, String parent_name) {
		// Both diffs use the oldimgs snapshot taken before any delete, so the delete does not
		// affect what is inserted. Example: cached {a,b} with server {b,c} deletes a and inserts
		// c. A null server list deletes every cached photo and inserts nothing.
		List<CloudImage> _imgs = subtractByKey(imgs, oldimgs);
		for (CloudImage _img : _imgs) {
			this.insertPhoto(_img, parent_id, parent_name);
		}
	}
	/**
	 *  同步图片缓存(已经存在的不重复保存)
	 *  先删除没有的
	 *  	删除：如果缓存目录有，图片数组无，删除缓存
	 *  再添加新的
	 *  	添加：如果图片数组中有，缓存目录无，添加到缓存
	 * @param imgs 服务器上数据
	 * @param parent_id 主键ID
	 * @param parent_name 目录名ID
	 */
	public void syncPhotos(List<CloudImage> imgs, String parent_id, String parent_name) {
		// 取出本地缓存中的照片
		List<CloudImage> oldimgs = this.getPhotos(parent_id);
		//（非null||empty）删除缓存中多余的
		deleteRemovedPhotos(imgs, oldimgs, parent_id);
		//（非null||empty）添加数组中有，缓存中没有的数据
		insertNewPhotos(imgs, oldimgs, parent_id, parent_name);
	}
	
}
