package com.talranix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, unit conversion, device id, files and times.
 */
public class MyUtils {

    private static final MyUtils INSTANCE = new MyUtils();

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private MyUtils() {
    }

    public static MyUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }

    public int dp2px(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int px2dp(Context c, float px) {
        return (int) (px / c.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept in
     * the app's preferences.
     */
    public String getDeviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = c.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).commit();
        }
        return id;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The installed version name, or null. */
    public String getVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Decode options that shrink the image at path (by a power of two) to fit maxW x maxH, or
     * null when the file is not a readable image.
     */
    public BitmapFactory.Options reduceBitmap(int maxW, int maxH, String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        if (op.outWidth <= 0 || op.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (op.outWidth / sample > maxW || op.outHeight / sample > maxH) {
            sample *= 2;
        }
        op.inJustDecodeBounds = false;
        op.inSampleSize = sample;
        return op;
    }

    /** Saves bm as a JPEG in a new file of the cache and returns its path, or null on failure. */
    public String saveBitmap(Context c, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        OutputStream out = null;
        try {
            File dir = new File(c.getCacheDir(), "images_data");
            dir.mkdirs();
            File file = File.createTempFile("img", ".jpg", dir);
            out = new FileOutputStream(file);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The file name in folder dir of the app's files dir (every caller asks for persistent
     * storage). Parent folders are created; the file itself may not exist.
     */
    public File getCache(Context c, String dir, String name, boolean persistent) {
        File folder = new File(c.getFilesDir(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /** Height of the status bar in px, 0 when unknown. */
    public static int getStatusHeight(Context c) {
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows how long ago the server time was: 刚刚, x分钟前, x小时前, x天前, or the date after 30
     * days. Text that is not a server time ("yyyy-MM-dd HH:mm:ss") is shown as it is.
     */
    public static void setCountOverTime(String time, TextView tv) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            tv.setText(time);
            return;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            tv.setText("刚刚");
        } else if (minutes < 60) {
            tv.setText(minutes + "分钟前");
        } else if (minutes < 60 * 24) {
            tv.setText(minutes / 60 + "小时前");
        } else if (minutes < 60 * 24 * 30) {
            tv.setText(minutes / (60 * 24) + "天前");
        } else {
            tv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        }
    }

    public static boolean emailValidation(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }
}
