/*
 * Helpers for photo handling: rotating and downsampling bitmaps, writing a bitmap or raw bytes to
 * a timestamped PNG path under the app cache directory, and reading a file back as Base64 text.
 * saveBitmap and saveBytes both get their target from createPhotoFilePath, which picks the
 * internal or external cache through getCacheDirPath. decodeSampledBitmap first reads only the
 * image bounds to choose a sample size against the screen's short side, then decodes the pixels.
 * rotateBitmap and saveBitmap can recycle the bitmap they are given, so callers must not use it
 * afterwards.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BitmapUtils {
    /**
     * Returns a rotated copy and recycles the input, or returns the input itself when createBitmap
     * fails with OutOfMemoryError.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = null;

        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // keep the original bitmap
        }

        if(rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }

        // If createBitmap hands back the source instance, this identity check keeps the bitmap
        // being returned from being recycled.
        if(bitmap != rotatedBitmap) {
            bitmap.recycle();
        }

        return rotatedBitmap;
    }

    public static Bitmap decodeSampledBitmap(Context context, String photoPath) {
        // Example: a 3000x4000 photo on a 1080x1920 screen gives short sides 3000 and 1080, and
        // 3000/1080 rounds to a sample size of 3.
        int inSampleSize = calculateInSampleSize(context, photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(photoPath, options);
    }


    public static String createPhotoFilePath(Context context) {
        File dir = new File(getCacheDirPath(context) + "/MyPhoto");
        if(!dir.exists()) {
            dir.mkdirs();
        }

        // File names are the current local time to the second followed by .png.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = "/" + sdf.format(new Date(System.currentTimeMillis())) + ".png";
        return dir + fileName;
    }

    /**
     * Writes the bitmap as PNG and returns the path, or null on failure; the finally block
     * recycles the bitmap whether or not the write succeeded.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        String path = createPhotoFilePath(context);
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(outputStream != null) {
                    outputStream.close();
                }

                if(bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    public static String fileToBase64(String path) {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(path);
            // available() is only an estimate and a single read may return fewer bytes.
            // Base64.DEFAULT wraps lines.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The bytes are written as given, whatever their format, under the same .png naming; returns
     * the path, or null on failure.
     */
    public static String saveBytes(byte[] bytes, Context context) {
        String path = createPhotoFilePath(context);
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(bytes);
            outputStream.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    private static int calculateInSampleSize(Context context, String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int imageShortSide = Math.min(options.outHeight, options.outWidth);
        int screenShortSide = Math.min(DensityUtil2.getScreenHeight(context), DensityUtil2.getScreenWidth(context));
        // An image whose short side is no larger than the screen's short side is decoded at full
        // size, with a sample size of 1.
        return imageShortSide > screenShortSide?Math.round((float)imageShortSide / (float)screenShortSide):1;
    }

    private static String getCacheDirPath(Context context) {
        File cachePath;
        // The internal cache is used only when external storage is both not mounted and removable;
        // every other case uses the external cache directory.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir();
        } else {
            cachePath = context.getExternalCacheDir();
        }

        return cachePath.getPath();
    }
}
