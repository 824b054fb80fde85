/*
 * A set of unrelated static Android helpers with no shared state: network type checks, dp-to-pixel
 * conversion, lenient integer parsing, date formatting, notifications, runtime and install-time
 * permission checks, recursive file deletion, hex digests, a login signature and package version
 * lookups. Each method stands alone, and none needs to be called before another.
 */
package com.telroria.ttmy.image;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.telroria.ttmy.App;
import com.telroria.ttmy.activity.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PermissionUtils {


    /**
     * Returns 0 with no active network, 1 for any active network that is not Wi-Fi and 2 for
     * Wi-Fi.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            return 0;
        } else if (cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 2;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null and the empty string give 0; any other text that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int parseIntOrZero(String numberStr) {
        if (numberStr == null || numberStr.equals(""))
            return 0;
        return Integer.parseInt(numberStr);
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String formatDateTime(long timeMillis) {
        Date date = new Date(timeMillis);
        // The pattern holds two spaces between date and time; the default locale and time zone
        // apply.
        return new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(date);
    }

    /**
     * The parent stack of the target activity is rebuilt so Back from it leads up the app's
     * hierarchy. The notification id comes from the current time cast to int, so separate calls
     * normally post separate notifications; it cancels itself when tapped and plays the default
     * sound.
     */
    public static void showNotification(Context context, int iconResId, String title, String text, Class<? extends BaseActivity> cls) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text);
        Intent resultIntent = new Intent(context, cls);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * The first argument is compared with requestCode, and only the first grant result decides the
     * outcome.
     */
    public static boolean isPermissionGranted(int grantResult, int requestCode, String[] permissions, int[] grantResultInts) {
        return grantResult == requestCode &&
                (grantResultInts.length > 0 && grantResultInts[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns false whenever the permission is missing and starts the system request at the same
     * time; the user's answer arrives later in the activity's result callback. The toast appears
     * only when the system advises showing a rationale.
     */
    public static boolean checkPermission(Activity c, String permission, int requestCode, String msg) {
        boolean hasPermission;
        if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(c, permission)) {
                Toast.makeText(c.getApplicationContext(), msg != null ? msg : "please give me the permission", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(c, new String[]{permission}, requestCode);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Children are deleted first and their results are ignored; the return value reflects only
     * deleting the given file or folder, and is false when it does not exist.
     */
    public static boolean deleteRecursive(File file) {
        boolean success;
        if (file.exists()) {
            if (file.isFile()) {
                success = file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    success = file.delete();
                } else {
                    for (File f : files) {
                        deleteRecursive(f);
                    }
                    success = file.delete();
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    public static String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static boolean isNetworkUnavailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() == null;
    }

    /**
     * Treats null, "", "[]" and "null" as no content.
     */
    public static boolean isValidText(String s) {
        return s != null && !"".equals(s) && !"[]".equals(s) && !"null".equals(s);
    }

    /**
     * Each byte is split into its high and low nibble, masked so sign extension cannot leak in,
     * giving two lowercase hex digits per byte.
     */
    static String sha1Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] bytes = input.getBytes("utf8");
        MessageDigest sha1 = MessageDigest.getInstance("SHA");
        sha1.update(bytes);
        byte[] digest = sha1.digest();
        StringBuilder builder = new StringBuilder(digest.length << 1);
        for (byte b : digest) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit((b & 0xf), 16));
        }
        return builder.toString();
    }

    /**
     * A hex digest of the input (file names are cut from it, so it is 40 characters long).
     */
    public static String hash(String input) {
        try {
            return sha1Hex(input);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks about the fixed package name given here rather than the caller's own package.
     */
    public static boolean hasReadStoragePermission(Context context) {
        return context.getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                "com.telroria.ttmy") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each byte becomes two hex digits, with a leading 0 added when toHexString returns one. If
     * the algorithm lookup fails, the stack trace is printed and the input comes back unchanged.
     */
    public static String hashHex(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digest = messageDigest.digest(input.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    builder.append("0");
                }
                builder.append(str);
            }
            input = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return input;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                "com.telroria.ttmy") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the platform dimension by name; returns 0 when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The password is wrapped with the app version between fixed markers and hashed, then hashed
     * again together with the device serial and the session token.
     */
    public static String makeSignature(String password) {
        return PermissionUtils.hashHex(
                PermissionUtils.hashHex(password + "*#*#" + App.versionName + "#*#*")
                        + PermissionUtils.getDeviceSerial() + App.sessionToken);
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // "error" is returned when the package info cannot be found.
        String versionName = "error";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // -1 is returned when the package info cannot be found.
        int code = -1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

}
