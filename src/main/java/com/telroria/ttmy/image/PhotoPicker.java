/*
 * Handles replies for pick, capture and crop requests made with startActivityForResult, sorting
 * them in handleActivityResult by request code. A picked image is copied to a new file under the
 * app's external cache folder, or an inline bitmap is saved there. The static pendingUri keeps a
 * FileProvider content URI to that file between replies, and the capture and crop replies read it.
 * getPathFromUri turns URIs back into file paths, and maps this app's own provider URIs onto
 * external storage. When CropOptions are given, a crop intent is built for that file, read and
 * write permission on its output URI is granted to each activity that can handle the intent, and
 * the crop reply goes to PickCallback.
 */
package com.telroria.ttmy.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 需要配置 provider，authority 为 包名 + ".FileProvider"
 * data.data 对应的uri 可能为 file://xx 和 content://xx 格式，
 * 选中的图片会先复制到自己应用指定区域 然后再做操作（裁剪等）
 */
public class PhotoPicker {
    /**
     * These codes tell the replies apart in handleActivityResult.
     */
    private static final int REQ_PICK_PHOTO = 1223;
    private static final int REQ_CROP_PHOTO = 1222;
    private static final int REQ_CAPTURE = 1221;

    /**
     * Set while a pick reply is handled and read by the capture and crop replies, so it carries
     * the working file from one reply to the next.
     */
    private static Uri pendingUri;


    private static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }

    private static Uri newPhotoUri(Context context) {
        return FileProvider.getUriForFile(context, getAuthority(context), newPhotoFile());
    }

    private static Uri uriForFile(Context context, File f) {
        return FileProvider.getUriForFile(context, getAuthority(context), f);
    }

    //bitmap 文件
    private static File newPhotoFile() {
        // The name holds the current time in milliseconds, so two calls within the same
        // millisecond get the same file.
        File file = new File(Environment.getExternalStorageDirectory(),
                "/telroria/cache/" + "CameraTakePhoto" + System.currentTimeMillis() + ".jpg");
        // 父目录不存在就创建
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and then recycles it, so the caller must not use
     * bm afterwards. For a null or already recycled bitmap, the path is returned but no file is
     * written.
     */
    public static File saveBitmap(Bitmap bm) {
        File f = newPhotoFile();
        if (null != bm && !bm.isRecycled()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bm.recycle();
            }
        }
        return f;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String uriString = uri.toString();
            if (uriString.startsWith("content://" + getAuthority(context) + "/rc_external_path")) {
                filePath = uriString.replace("content://" + getAuthority(context) + "/rc_external_path", Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                String scheme = uri.getScheme();
                // A URI with no scheme is taken as a plain path.
                if (scheme == null)
                    filePath = uri.getPath();
                else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    filePath = uri.getPath();
                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    // For other content URIs the path comes from the DATA column; it stays null
                    // when the query gives no cursor, no row or no such column.
                    Cursor cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (columnIndex > -1) {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }
        return filePath;
    }


    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQ_PICK_PHOTO);
    }

    public static void handleActivityResult(Activity activity, PhotoPicker.CropOptions option,
                                            int requestCode, int resultCode, Intent data, PickCallback pickCb) {
        // 0 is the result code of a cancelled activity.
        if (0 == resultCode) //取消了
            return;

        //返回单图
        Uri photoUri = null;
        switch (requestCode) {
            case REQ_PICK_PHOTO: {
                photoUri = data.getData();
                // 需要自己记录文件
                if (null != photoUri) { //content://xxx
                    // pendingUri is replaced before the copy, so the early returns below still
                    // leave it pointing at the new file name.
                    pendingUri = newPhotoUri(activity); //会自己分配一个文件名字 以供使用 附加的有：rc_external_path
                    //copy源文件到pendingUri 之后使用copy后的文件
                    String srcPath = getPathFromUri(activity, photoUri);
                    if (null == srcPath) return;
                    // The copy target path is taken back from pendingUri through the
                    // rc_external_path mapping above.
                    if (!copyFile(new File(srcPath), new File(getPathFromUri(activity, pendingUri)))) return;
                } else {
                    //返回bitmap 保存成文件 并记录其uri
                    pendingUri = uriForFile(activity, saveBitmap((Bitmap) data.getParcelableExtra("data")));
                }
                break;
            }
            // Reports the path behind pendingUri together with any inline bitmap. When CropOptions
            // has no output URI, the crop writes over that same file.
            case REQ_CROP_PHOTO: {
                if (null != pickCb && null != data) {
                    Bitmap bm = (Bitmap) data.getParcelableExtra("data");
                    pickCb.onPhotoCropped(getPathFromUri(activity, pendingUri), bm);
                }
                return;
            }
            case REQ_CAPTURE: {
                // The file to use is whatever pendingUri already held when this reply arrived.
                photoUri = pendingUri;
                break;
            }
            default: {
                return;
            }
        }
        // Pick and capture both go on with pendingUri, so the copy is what gets reported and
        // cropped, not the original.
        photoUri = pendingUri;

        // This callback runs before any crop starts, and its bitmap argument is null.
        if (null != pickCb) pickCb.onPhotoPicked(getPathFromUri(activity, photoUri), null);
        if (null != option) {
            option.setSourceUri(photoUri);
            Intent i = option.buildCropIntent();
            // Permission is granted on the output URI so that the crop activity can write its
            // result there.
            grantUriPermissions(activity, i, option.getOutputUri());
            activity.startActivityForResult(i, REQ_CROP_PHOTO);
        }
    }

    /**
     * Grants read and write permission on the URI to the package of each activity that resolves
     * the intent, since a FileProvider URI is otherwise not open to other apps.
     */
    private static void grantUriPermissions(Context context, Intent i, Uri imageUri) {
        List<ResolveInfo> pis = context.getPackageManager().queryIntentActivities(i,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo pi : pis) {
            String packageName = pi.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }


    public interface PickCallback {
        /**
         * @param photoPath       photo filename
         * @param photoBitmap     photo bitmap, may be null
         */
        void onPhotoPicked(String photoPath, Bitmap photoBitmap);

        /**
         * @param photoPath       photo filename
         * @param photoBitmap     photo bitmap, may be null
         */
        void onPhotoCropped(String photoPath, Bitmap photoBitmap);
    }

    /**
     * Zero or negative sizes and aspect values are left out of the intent, so the crop activity
     * uses its own defaults.
     */
    public static class CropOptions {
        // if this is true, "return-data" param will be set as "true", and "output", "outputFormat" params will be ignored
        private boolean returnData = false;

        // if this is true, "noFaceDetection" param will be set as "true"
        private boolean noFaceDetection = true;

        private int aspectX;

        private int aspectY;

        private Uri outputUri;

        private String outputFormat;

        private int outputX;

        private int outputY;

        private Uri sourceUri;

        private Intent buildCropIntent() {
            // A source URI must be set first; handleActivityResult sets it to the working file.
            if (null == sourceUri) {
                throw new NullPointerException("没有设置图片uri");
            }
            Intent i = new Intent("com.android.camera.action.CROP");
            i.setDataAndType(sourceUri, "image/*");
            i.putExtra("crop", "true");
            if (aspectX > 0)
                i.putExtra("aspectX", aspectX);
            if (aspectY > 0)
                i.putExtra("aspectY", aspectY);
            if (outputX > 0)
                i.putExtra("outputX", outputX);
            if (outputY > 0)
                i.putExtra("outputY", outputY);

            // With return-data true the result comes back as an inline bitmap, and no output URI
            // or format is sent.
            i.putExtra("return-data", returnData);

            if (!this.returnData) {
                // The defaults are stored back into the fields, so a reused CropOptions keeps its
                // first source URI as its output on later builds.
                outputUri = (null == outputUri ? sourceUri : outputUri);
                // Gives the enum name, "JPEG".
                outputFormat = (null == outputFormat ? Bitmap.CompressFormat.JPEG.toString() : outputFormat);
                i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                i.putExtra("outputFormat", outputFormat);
                i.putExtra("noFaceDetection", noFaceDetection);
            }

            return i;
        }

        public Uri getOutputUri() {
            // Applies the same default as buildCropIntent without storing it.
            return null == outputUri ? sourceUri : outputUri;
        }

        public void setAspectX(int aspectX) {
            this.aspectX = aspectX;
        }

        public void setSourceUri(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        public void setAspectY(int aspectY) {
            this.aspectY = aspectY;
        }

        public void setOutputX(int outputX) {
            this.outputX = outputX;
        }

        public void setOutputY(int outputY) {
            this.outputY = outputY;
        }

    }

    /**
     * Closes the stream and only prints an IOException, so cleanup in a finally block never
     * throws.
     */
    private static void closeQuietly(java.io.Closeable cb) {
        if (null != cb) {
            try {
                cb.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean copyFile(File src, File dst) {
        // A missing source is skipped and gives false, and dst stays as it was.
        if (src.exists()) {
            // Missing parent folders of the destination are created before it is opened.
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(src));
                // Opening the output stream truncates an existing destination file.
                bos = new BufferedOutputStream(new FileOutputStream(dst));
                // Copies in 2 MiB chunks. On a read or write error the partly written destination
                // is left in place and false is returned.
                byte[] ary = new byte[2 * 1024 * 1024];
                int len = -1;
                while ((len = bis.read(ary)) != -1) {
                    bos.write(ary, 0, len);
                    // Each chunk is flushed right after it is written, so the data reaches the
                    // file in steps.
                    bos.flush();
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(bis);
                closeQuietly(bos);
            }
        }
        return false;
    }

}
