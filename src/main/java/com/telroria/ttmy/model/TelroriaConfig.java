/*
 * Stores settings in a SQLite "config" table and loads, caches and composes bitmaps for the app.
 * The settings methods each open a database from the helper and close it before returning, and
 * call exist first to choose between INSERT and UPDATE. The image loaders look in the shared
 * in-memory cache first, keyed by the image URL with its non-word characters stripped. On a miss
 * they read a local file, or for "http" URLs a copy kept on external storage, and only then
 * download the image and save that copy. Downsampling is set with a first bounds-only decode
 * followed by a second, sampled decode.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telroria.ttmy.asyncimageloader.ImageDownLoader;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.util.DBHelper2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TelroriaConfig {

    /**
     * Opens the database for every settings call; the returned handle is closed in each method's
     * finally block, so no connection stays open between calls.
     */
    private DBHelper2 helper;
    private int _currentProductID;
    private Context mContext;


    /**
     * Memory cache shared by the three getImgFromRemote variants, which read and write it under
     * the same stripped-URL key.
     */
    private ImageDownLoader mImageDownLoader;
    
    /**
     * The context is kept for getDeviceId's TelephonyManager lookup.
     */
    public TelroriaConfig(Context context){
    	this.helper = new DBHelper2(context);
    	this.mContext = context;
    	mImageDownLoader = new ImageDownLoader(context);
    }
    
    /**
     * Upserts the "productID" row: exist is checked on the same open handle, so the row is
     * inserted once and later calls overwrite its value.
     */
    public void setCurrentProductID(int productID){
    	SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            // The INSERT supplies three values with the first null, so the table's columns are
            // expected in the order (id, item, value).
            if (!this.exist(db, "productID")) {
                db.execSQL("INSERT INTO config VALUES(null, ?, ?)",
                        new Object[]{"productID", productID});
            } else {
                db.execSQL("update config set value='" + productID + "' where item='" + "productID" + "'");
            }
        } catch (Exception ex) {
            Log.i("TelroriaConfig.setCurrentProductID", "result error:" + ex.toString());
        } finally {
            db.close();
        }
    }
    
    /**
     * Reads the stored "productID" value as an int; returns 0 when no row exists or the query
     * throws.
     */
    public int getCurrentProductID(){
    	SQLiteDatabase db = this.helper.getWritableDatabase();
        int productID=0;
        try {
            Cursor c = db.rawQuery("SELECT value FROM config where item='" + "productID" + "'", null);
            // If duplicate rows exist, the loop leaves the last row's value in productID.
            while (c.moveToNext()) {
            	productID = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
            return productID;
        } catch (Exception ex) {
            Log.i("TelroriaConfig.getCurrentProductID", "result error:" + ex.toString());
            return productID;
        } finally {
            db.close();
        }
    }
    
    /**
     * Same insert-or-update pattern as setCurrentProductID, but for any item name, with both parts
     * bound as parameters.
     */
    public void setConfig(String item, String value){
    	SQLiteDatabase db = this.helper.getWritableDatabase();
        try {
            // exist returns false when its query fails, which sends this call to the INSERT
            // branch.
            if (!this.exist(db, item)) {
                db.execSQL("INSERT INTO config VALUES(null, ?, ?)",
                        new Object[]{item,value});
            } else {
                db.execSQL("update config set value=? where item=?",
                        new Object[]{String.valueOf(value), String.valueOf(item)});
            }
        } catch (Exception ex) {
            Log.i("TelroriaConfig.setConfig", "result error:" + ex.toString());
        } finally {
            db.close();
        }
    }
    
    /**
     * Returns the stored string for item, or "" when the item is absent or the query throws. A
     * missing item and an empty stored value look the same to callers.
     */
    public String getConfig(String item){
    	SQLiteDatabase db = this.helper.getWritableDatabase();
    	Cursor c=null;
        try {
            c = db.rawQuery("SELECT value FROM config where item=?", new String[]{String.valueOf(item)});
            String value="";
            // With duplicate rows, the last one read wins.
            while (c.moveToNext()) {
            	value = c.getString(c.getColumnIndex("value"));
            }
            return value;
        } catch (Exception ex) {
            Log.i("TelroriaConfig.getConfig", "result error:" +ex.toString());
        } finally {
        	if (c != null) c.close();
            db.close();
        }
        // Reached only after the catch block, so any failure returns "".
        return "";
    }
    
    /**
     * Takes an already-open database and does not close it; the caller owns the handle. Returns
     * true when at least one row has this item name.
     */
    public boolean exist(SQLiteDatabase db, String item) {
        int result = 0;
        try {
            Cursor c = db.rawQuery("SELECT count(*) as count FROM config where item=?",
                    new String[]{String.valueOf(item)});
            while (c.moveToNext()) {
                result = c.getInt(c.getColumnIndex("count"));

            }
            c.close();
        } catch (Exception ex) {
            Log.i("TelroriaConfig.exist", "result error:" + ex.toString());
        }
        // result stays 0 on a query error, so errors report "not present".
        return result > 0;
    }
    
    /**
     * Builds an id from "w" plus the current time in milliseconds. Two calls in the same
     * millisecond get the same id.
     */
    public String getWorkId(){
    	String workid = "w"+System.currentTimeMillis();
	    return workid;
    }
    
    /**
     * Returns the telephony device id as a string. The SIM serial number is appended only when
     * that string is exactly empty.
     */
    public String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String szImEI = "";
		szImEI += tm.getDeviceId();
		// Concatenation into "" turns the value into a string before this check.
		if(szImEI.equals("")){
			szImEI += tm.getSimSerialNumber();
		}
		
		return szImEI;
	}
    
    /**
     * Masks bmpTarget by bmpModel's shape. The model is stretched to width x height, then the
     * target is drawn through matrix1 with SRC_IN, so target pixels show only where the model left
     * non-transparent pixels. Returns null if drawing throws.
     */
    public Bitmap getBmpFromModel(Bitmap bmpModel, Bitmap bmpTarget,Matrix matrix1 , float width, float height){
    	// Sits outside the try, so zero or negative sizes throw from createBitmap instead of
    	// returning null. Fractions are truncated, e.g. 99.7 becomes 99 pixels.
    	Bitmap output = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_4444);
    	Canvas canvas;
		try {
			canvas = new Canvas(output);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
	        
			paint.setColor(Color.parseColor("#BAB399"));
			// The source rect spans the whole model bitmap and the dest rect the whole output, so
			// the model is scaled to fill the output exactly, ignoring its aspect ratio.
			Rect mSrcRect = new Rect(0, 0, bmpModel.getWidth(), bmpModel.getHeight());
			Rect mDestRect = new Rect(0, 0,(int) (width),(int) (height));
			canvas.drawBitmap(bmpModel, mSrcRect, mDestRect, paint);
	
			// Set only after the model is drawn, so the model is painted normally and just the
			// target draw is masked.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmpTarget, matrix1 , paint);
		} catch (Exception e) {
			if (output!=null && output.isRecycled()) {
				output.recycle();
				output = null;
				System.gc();
			}
			return null;
		}finally {
			if (output!=null && output.isRecycled()) {
				output.recycle();
				System.gc();
			}
		}
	    return output;
    }
    
    /**
     * Returns a bitmap for a local path or an http URL, sampled toward a square of page_w. Order
     * of lookups: memory cache, then either the local file, or the external-storage copy followed
     * by a download that also fills both caches. Returns null when every source fails.
     */
    public Bitmap getImgFromRemote(String imageUrl,int page_w) {
		Bitmap bitmap = null;
		String imgUrl = imageUrl.replaceAll("[^\\w]", "");
        if (mImageDownLoader.getBitmapFromMemCache(imgUrl) != null) {
            bitmap = mImageDownLoader.getBitmapFromMemCache(imgUrl);
        }else {
        	// Any string without "http" is treated as a filesystem path; if that file does not
        	// exist the method falls through and returns null.
        	if (!imageUrl.contains("http")) {
        		 try {
        			File file = new File(imageUrl);
	       			 if (file.exists()) {
		       			 final BitmapFactory.Options options = new BitmapFactory.Options();
		       			 options.inJustDecodeBounds = true;
		       			 BitmapFactory.decodeFile(imageUrl, options);
		       			 // The first decode filled only options.outWidth/outHeight; the sample
		       			 // size computed from them is applied by the second, real decode.
		       			 options.inSampleSize = C.calculateInSampleSize(options, page_w, page_w);
		       			 options.inJustDecodeBounds = false;
		       			 options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		       			 // Gives the decoder a 12 KiB scratch buffer for this decode.
		       			 options.inTempStorage = new byte[12 * 1024];
		       			 bitmap = BitmapFactory.decodeFile(imageUrl, options);
				       	  //加入到缓存中
				       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
				       	Log.i("getImgFromRemote", "读取本地图片:" + imageUrl);
				       	return bitmap;
	       			 }
	      		} catch (Exception e) {
	      			// return whatever was decoded before the failure
				}finally {
					if (bitmap!=null && bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}
			}else {
				String filePath = null;
				try {
					// The downloaded image is stored under a directory on external storage using
					// the stripped key as its file name, so it is found on later calls even after
					// the memory cache is cleared.
					filePath = Environment.getExternalStorageDirectory()
		    				+ "/tiantianmeiyin/"
		    				+imgUrl;
					 
					Log.i("TelroriaConfig","result filepath:"+filePath);
		       		 File file = new File(filePath);
		       		Bitmap bitmap2 = null;
		       		 // Returns straight from the disk copy, so the network is used only when no
		       		 // saved copy exists.
		       		 if (file.exists()) {
		       			 final BitmapFactory.Options options = new BitmapFactory.Options();
		       			 options.inJustDecodeBounds = true;
		       			 BitmapFactory.decodeFile(filePath, options);
		       			 options.inSampleSize = C.calculateInSampleSize(options, page_w, page_w);
		       			 options.inJustDecodeBounds = false;
		       			 options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		       			bitmap2 = BitmapFactory.decodeFile(filePath, options);
		       	       	 //加入到缓存中
		       	       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap2);
		       			return bitmap2;
		       		 }
						// A new client is created per call, and its connection manager is shut
						// down in the finally below whether or not the request succeeds.
						HttpGet httpRequest;
						httpRequest = new HttpGet(imageUrl);
						
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							// Any status other than 200 skips decoding and leaves bitmap null.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								HttpEntity httpEntity = httpResponse.getEntity();
								InputStream is = httpEntity.getContent();
								final BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								
								// The whole body is buffered first so the same bytes can be
								// decoded twice: once for bounds, once for pixels.
								byte[] buffer = readStream(is);
								BitmapFactory.decodeByteArray(buffer,0,  
										buffer.length,options);

								options.inSampleSize = C.calculateInSampleSize(options, page_w, page_w);
								options.inJustDecodeBounds = false;
								options.inPreferredConfig = Bitmap.Config.ARGB_4444;
								bitmap = BitmapFactory.decodeByteArray(buffer,0,  
										buffer.length,options);
								Log.i("getImgFromRemote", "读取网络图片:" + imageUrl);
								is.close();
								//加入到缓存中
								mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
								// Writes the decoded, already-downsampled bitmap as PNG, so the
								// disk copy holds the reduced image, not the original download.
								saveImage(bitmap,filePath);
								return bitmap;
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}finally {
							httpclient.getConnectionManager().shutdown();
		        			if (bitmap!=null && bitmap.isRecycled()) {
		        				bitmap.recycle();
		        				bitmap = null;
		        				System.gc();
		        			}
		        		}
				}finally {
    				if (bitmap != null && bitmap.isRecycled()) {
	        			bitmap.recycle();
	        			bitmap = null;
	        			System.gc();
	        		}
				}
				// Reached on non-200 responses or caught exceptions; bitmap is then null unless
				// decoding had already succeeded.
				return bitmap;
			}
		}
        return bitmap;
	}
    
    /**
     * Same lookup order and caching as getImgFromRemote, but samples toward page_w x page_h.
     * Because the cache key ignores size, a bitmap cached by another variant is returned at
     * whatever size it was decoded.
     */
    public Bitmap getImgFromRemote2(String imageUrl,int page_w,int page_h) {
		Bitmap bitmap = null;
		String imgUrl = imageUrl.replaceAll("[^\\w]", "");
        if (mImageDownLoader.getBitmapFromMemCache(imgUrl) != null) {
            bitmap = mImageDownLoader.getBitmapFromMemCache(imgUrl);
        }else {
        	if (!imageUrl.contains("http")) {
        		 try {
        			File file = new File(imageUrl);
	       			 if (file.exists()) {
		       			 final BitmapFactory.Options options = new BitmapFactory.Options();
		       			 options.inJustDecodeBounds = true;
		       			 BitmapFactory.decodeFile(imageUrl, options);
		       			 options.inSampleSize = C.calculateInSampleSize(options, page_w, page_h);
		       			 options.inJustDecodeBounds = false;
		       			 // Local paths here decode as ARGB_8888, while the disk-copy and network
		       			 // branches below use ARGB_4444.
		       			 options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		       			 options.inTempStorage = new byte[12 * 1024];
		       			 bitmap = BitmapFactory.decodeFile(imageUrl, options);
				       	  //加入到缓存中
				       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
				       	Log.i("getImgFromRemote", "读取本地图片:" + imageUrl);
				       	return bitmap;
	       			 }
	      		} catch (Exception e) {
	      			// return whatever was decoded before the failure
				}finally {
					if (bitmap!=null && bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}
			}else {
				String filePath = null;
				try {
					filePath = Environment.getExternalStorageDirectory()
		    				+ "/tiantianmeiyin/"
		    				+imgUrl;
					 
					Log.i("TelroriaConfig","result filepath:"+filePath);
		       		 File file = new File(filePath);
		       		Bitmap bitmap2 = null;
		       		 if (file.exists()) {
		       			 final BitmapFactory.Options options = new BitmapFactory.Options();
		       			 options.inJustDecodeBounds = true;
		       			 BitmapFactory.decodeFile(filePath, options);
		       			 options.inSampleSize = C.calculateInSampleSize(options, page_w, page_h);
		       			 options.inJustDecodeBounds = false;
		       			 options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		       			bitmap2 = BitmapFactory.decodeFile(filePath, options);
		       	       	 //加入到缓存中
		       	       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap2);
		       			return bitmap2;
		       		 }
						HttpGet httpRequest;
						httpRequest = new HttpGet(imageUrl);
						
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								HttpEntity httpEntity = httpResponse.getEntity();
								InputStream is = httpEntity.getContent();
								final BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								
								byte[] buffer = readStream(is);
								BitmapFactory.decodeByteArray(buffer,0,  
										buffer.length,options);

								options.inSampleSize = C.calculateInSampleSize(options, page_w, page_h);
								options.inJustDecodeBounds = false;
								options.inPreferredConfig = Bitmap.Config.ARGB_4444;
								bitmap = BitmapFactory.decodeByteArray(buffer,0,  
										buffer.length,options);
								Log.i("getImgFromRemote", "读取网络图片:" + imageUrl);
								is.close();
								//加入到缓存中
								mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
								saveImage(bitmap,filePath);
								return bitmap;
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}finally {
							httpclient.getConnectionManager().shutdown();
		        			if (bitmap!=null && bitmap.isRecycled()) {
		        				bitmap.recycle();
		        				bitmap = null;
		        				System.gc();
		        			}
		        		}
				}finally {
    				if (bitmap != null && bitmap.isRecycled()) {
	        			bitmap.recycle();
	        			bitmap = null;
	        			System.gc();
	        		}
				}
				return bitmap;
			}
		}
        return bitmap;
	}
    
    /**
     * Same lookup order and caching as getImgFromRemote, but every decode uses default options, so
     * images come back at full resolution.
     */
    public Bitmap getImgFromRemote3(String imageUrl) {
		Bitmap bitmap = null;
		String imgUrl = imageUrl.replaceAll("[^\\w]", "");
        if (mImageDownLoader.getBitmapFromMemCache(imgUrl) != null) {
            bitmap = mImageDownLoader.getBitmapFromMemCache(imgUrl);
        }else {
        	if (!imageUrl.contains("http")) {
        		 try {
        			File file = new File(imageUrl);
	       			 if (file.exists()) {
	       				 // No bounds pass or sampling here, so large files are decoded at full
	       				 // size.
	       				 bitmap = BitmapFactory.decodeFile(imageUrl);
				       	  //加入到缓存中
				       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
				       	Log.i("getImgFromRemote", "读取本地图片:" + imageUrl);
				       	return bitmap;
	       			 }
	      		} catch (Exception e) {
	      			// return whatever was decoded before the failure
				}finally {
					if (bitmap!=null && bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}
			}else {
				String filePath = null;
				try {
					filePath = Environment.getExternalStorageDirectory()
		    				+ "/tiantianmeiyin/"
		    				+imgUrl;
					 
					Log.i("TelroriaConfig","result filepath:"+filePath);
		       		 File file = new File(filePath);
		       		Bitmap bitmap2 = null;
		       		 if (file.exists()) {
		       			bitmap2 = BitmapFactory.decodeFile(filePath);
		       	       	 //加入到缓存中
		       	       	 mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap2);
		       			return bitmap2;
		       		 }
						HttpGet httpRequest;
						httpRequest = new HttpGet(imageUrl);
						
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								HttpEntity httpEntity = httpResponse.getEntity();
								InputStream is = httpEntity.getContent();
								byte[] buffer = readStream(is);
								bitmap = BitmapFactory.decodeByteArray(buffer,0,  
										buffer.length);
								Log.i("getImgFromRemote", "读取网络图片:" + imageUrl);
								is.close();
								//加入到缓存中
								mImageDownLoader.addBitmapToMemoryCache(imgUrl,bitmap);
								saveImage(bitmap,filePath);
								return bitmap;
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}finally {
							httpclient.getConnectionManager().shutdown();
		        			if (bitmap!=null && bitmap.isRecycled()) {
		        				bitmap.recycle();
		        				bitmap = null;
		        				System.gc();
		        			}
		        		}
				}finally {
    				if (bitmap != null && bitmap.isRecycled()) {
	        			bitmap.recycle();
	        			bitmap = null;
	        			System.gc();
	        		}
				}
				return bitmap;
			}
		}
        return bitmap;
	}
    
    /**
     * Reads the stream to its end into one byte array and closes the stream. The whole content is
     * held in memory, and read failures propagate to the caller.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        // Chunks are copied 1 MiB at a time; the final size is only bounded by the stream's
        // length.
        byte[] buffer = new byte[1024*1024];
        int len = -1;  
        while( (len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        inStream.close();  
        return outStream.toByteArray();  
    }  
    
    /**
     * Writes bmp as PNG to filePath and logs and swallows file errors. A null bitmap is ignored.
     */
    public static void saveImage(Bitmap bmp,String filePath) {
        if (bmp == null) {
            return;
        }
        File appDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "tiantianmeiyin");
        Log.i("22",appDir.toString());

        // mkdir creates just this one directory level, so filePath is expected to sit directly
        // inside it.
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        fos.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (bmp!=null && bmp.isRecycled()) {
				bmp.recycle();
				System.gc();
			}
		} 
    }
    
    /**
     * Hashes str with MD5 over the platform-default charset bytes and turns the 16 digest bytes
     * into text via getString. Each minus sign is replaced by "a", e.g. bytes {12, -3} give "12-3"
     * and then "12a3". The result length varies with the byte values.
     */
    public String EncoderByMd5(String str) throws NoSuchAlgorithmException,
	    UnsupportedEncodingException {

	// 确定计算方法

	MessageDigest md5 = MessageDigest.getInstance("MD5");

	md5.update(str.getBytes());

	byte b[] = md5.digest();

	// Called through this although the method is static.
	String des = this.getString(b);
	return des.replace("-", "a");

    }

    /**
     * Appends each byte as a signed decimal number with no separator or padding, so the output is
     * not fixed-width hex.
     */
    private static String getString(byte[] b) {

	StringBuffer sb = new StringBuffer();

	for (int i = 0; i < b.length; i++) {

	    sb.append(b[i]);
	}

	return sb.toString();
    }
    
    /**
     * Decodes an image file in RGB_565, sampled so neither side exceeds about 1000 pixels. page_w
     * and page_h are only checked for being non-zero. Returns null if reading or decoding throws.
     */
    public Bitmap loadLocalPhoto(String str, int page_w,int page_h){
		Bitmap bitmap=null;
		Bitmap oriBitmap=null;
		try {
			byte[] data = readStream(new FileInputStream(new File(str)));
    		final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			final int srcWidth = options.outWidth;
			final int srcHeight = options.outHeight;
			// A zero page size, or an image whose bounds could not be read, skips sampling and
			// decodes at full size.
			if (srcHeight != 0 && srcWidth != 0 && page_w != 0 && page_h != 0) {
				// 1000 * 1000
				int max = 1000;
				// The sample is the larger side ratio rounded up, e.g. 3000x2000 gives ratios 3.0
				// and 2.0, so inSampleSize 3 yields about 1000x666.
				if (srcWidth > max || srcHeight > max) {
					float mul1 = (float) srcWidth / max;
					float mul2 = (float) srcHeight / max;
					options.inSampleSize = (int) Math.ceil(mul1 > mul2 ? mul1 : mul2);
				}
			}
			options.inJustDecodeBounds = false;
			// RGB_565 drops alpha and uses 2 bytes per pixel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			oriBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    		
        	bitmap = oriBitmap;
            return bitmap;
		}  catch (Exception ex) {
           
        } finally {
        	if (oriBitmap!=null && oriBitmap.isRecycled()) {
        		oriBitmap.recycle();
        		System.gc();
    		}
        }
		return null;
	}
}
