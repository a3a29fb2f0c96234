/*
 * Picks camera parameters: preview and picture sizes closest to the screen's aspect ratio, plus
 * flash and focus modes from those the device supports. Both size finders copy and sort the
 * supported sizes largest first, skip sizes that fail a pixel-count test, and return at once on an
 * exact screen match. Otherwise they keep the first size with the smallest aspect-ratio
 * difference, and fall back to the current size when nothing passes. findFirstSupported is the
 * shared preference-list lookup behind the flash and focus setters, which only edit the Parameters
 * object and leave camera.setParameters to the caller.
 */
package me.andpay.ma.fastpay.sdk.camera;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

/**
 * 相机参数工具类，为相机预览和拍照选择最优参数
 */
@TargetApi(15)
public final class CameraConfigUtils {

    //设置最佳预览大小
    public static Point findBestPreviewSize(Camera.Parameters parameters,
                                            Point screenResolution,int targetArea) {
        //相机支持的图片大小（有些设备支持，有些不支持）
        List<Camera.Size> rawSupportedSizes = parameters
                .getSupportedPreviewSizes();

        // A null list means the device reports no sizes, so the size already in the parameters is
        // returned unchanged.
        if (rawSupportedSizes == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        // The copy is sorted, so the list obtained from the parameters keeps its own order.
        List<Camera. Size> supportedPreviewSizes=new ArrayList(rawSupportedSizes);

        // Sorts by pixel count, largest first. Since only a strictly smaller ratio difference
        // replaces the current pick, the larger of two equally close sizes wins; for example,
        // 1920x1080 (2,073,600 px) is kept over 1280x720 (921,600 px), both exactly 16:9.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            public int compareSizes(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }

            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        Point bestSize = null;

        //屏幕宽高比
        float screenAspectRatio = screenResolution.x / (float) screenResolution.y;
        float diff = Float.POSITIVE_INFINITY;

        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            int pixelCount = realWidth * realHeight;
            // With targetArea <= 0, sizes under 840,000 pixels are skipped. With targetArea > 0, a
            // size is skipped when |pixels - targetArea| / targetArea >= 1.3; for target
            // 1,000,000, 2,300,000 px is skipped (1.3) and 2,200,000 px is kept (1.2).
            if ((targetArea <= 0 && pixelCount < 840000)||
                    targetArea > 0 && Math.abs(pixelCount - targetArea) * 1.0f / targetArea >= 1.3) {
                continue;
            }

            //Portrait 纵向，
            //考虑到竖屏，横屏尺寸不一致，需要进行反转
            boolean isPortrait = realWidth < realHeight;
            // Swapping makes width the longer side, and the caller passes screenResolution with x
            // as the longer side, so both are compared in landscape form.
            int width = isPortrait ? realHeight : realWidth;
            int height = isPortrait ? realWidth : realHeight;
            if ((width == screenResolution.x) && (height == screenResolution.y)) {
                bestSize = new Point(realWidth, realHeight);
                SdkLog.info("Found preview size exactly matching screen size: "
                        + bestSize);
                return bestSize;
            }

            float aspectRatio = width / (float) height;
            // Example for a 1920x1080 screen (ratio 1.778): 1600x1200 gives ratio 1.333 and
            // difference 0.444, while 1280x720 gives difference 0 and replaces it.
            float newDiff = Math.abs(aspectRatio - screenAspectRatio);
            if (newDiff < diff) {
                bestSize = new Point(realWidth, realHeight);
                diff = newDiff;
            }
        }

        // Reached when every size failed the pixel test or the list was empty; the camera's
        // current preview size is used.
        if (bestSize == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            bestSize = new Point(defaultSize.width, defaultSize.height);
            SdkLog.info("No suitable preview sizes, using default: " + bestSize);
        }

        SdkLog.info("Found best approximate preview size: " + bestSize);
        return bestSize;
    }

    /**
     * Returns the first entry of functions, in the caller's preference order, that the device
     * lists. It returns null when the device list is null or nothing matches.
     */
    public static String findFirstSupported(Collection<String> availableFunctions,
                                            String... functions) {
        if (availableFunctions != null) {
            for (String function : functions) {
                if (availableFunctions.contains(function)) {
                    return function;
                }
            }
        }
        return null;
    }


    //设置是否开启闪光灯
    public static void setFlashTorch(Camera.Parameters parameters, boolean on) {
        // Turning on prefers "torch" and then "on", while turning off accepts only "off". If none
        // is supported the parameters stay as they are, and if the mode is already set nothing is
        // written.
        String[] onFlashModes = { "torch", "on" };
        String[] offFlashModes = { "off" };
        String flashMode = findFirstSupported(parameters.getSupportedFlashModes(),
                on ? onFlashModes : offFlashModes);
        if (flashMode != null) {
            if (flashMode.equals(parameters.getFlashMode())) {
                return;
            }
            parameters.setFlashMode(flashMode);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setFocusMode(Camera.Parameters parameters, boolean autoFocus,
                                    boolean disableContinuous, boolean safeMode) {
        // With autoFocus, safeMode or disableContinuous narrows the choice to "auto"; otherwise
        // continuous-picture, then continuous-video, then auto are tried. If that finds nothing
        // and safeMode is off, macro and then edof are tried, and if still nothing matches the
        // focus mode is left unchanged.
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        String desiredFocusModes = null;

        if (autoFocus) {
            String[] phoneFocusMode;
            if ((safeMode) || (disableContinuous)) {
                phoneFocusMode = new String[]{ "auto" };
            } else {
                phoneFocusMode = new String[] { "continuous-picture", "continuous-video", "auto" };
            }
            desiredFocusModes = findFirstSupported(supportedFocusModes, phoneFocusMode);
        }

        if ((!safeMode) && (desiredFocusModes == null)) {
            desiredFocusModes = findFirstSupported(supportedFocusModes, new String[] {
                    "macro",
                    "edof" });
        }
        if (desiredFocusModes != null) {
            if (desiredFocusModes.equals(parameters.getFocusMode())) {
                return;
            }
            parameters.setFocusMode(desiredFocusModes);
        }
    }

    //设置保存图片大小
    public static Point findBestPictureSize(Camera.Parameters parameters,
                                            Point screenResolution,int targetArea) {
        //相机支持的图片大小（有些设备支持，有些不支持）screenResolution最适合的图片参数
        List<Camera.Size> pictureList = parameters
                .getSupportedPictureSizes();

        // Same selection as findBestPreviewSize, except that the pixel test here is always the
        // fixed 840,000 minimum: 1280x720 (921,600) passes and 1024x768 (786,432) is skipped.
        if (pictureList == null) {
            Camera.Size defaultSize = parameters.getPictureSize();
            return new Point(defaultSize.width, defaultSize.height);
        }

        List<Camera. Size> pictureSizes=new ArrayList<>(pictureList);

        Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
            public int compareSizes(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                else  if (bPixels > aPixels) {
                    return 1;
                }

                return 0;

            }

            // Collections.sort calls this method, which delegates to compareSizes for the
            // largest-first order.
            @Override
            public int compare(Camera.Size object1, Camera.Size object2) {
                return compareSizes(object1, object2);
            }
        });

        Point bestSize = null;

        //屏幕宽高比
        float screenAspectRatio = screenResolution.x / (float) screenResolution.y;
        float diff = Float.POSITIVE_INFINITY;

        for (Camera.Size pictureSize : pictureSizes) {
            int realWidth = pictureSize.width;
            int realHeight = pictureSize.height;
            int pixelCount = realWidth * realHeight;
            if ((pixelCount < 840000)) {
                continue;
            }

            //Portrait 纵向，
            //考虑到竖屏，横屏尺寸不一致，需要进行反转
            boolean isPortrait = realWidth < realHeight;
            int width = isPortrait ? realHeight : realWidth;
            int height = isPortrait ? realWidth : realHeight;
            if ((width == screenResolution.x) && (height == screenResolution.y)) {
                bestSize = new Point(realWidth, realHeight);
                SdkLog.info("Found preview size exactly matching screen size: "
                        + bestSize);
                return bestSize;
            }

            float aspectRatio = width / (float) height;
            float newDiff = Math.abs(aspectRatio - screenAspectRatio);
            if (newDiff < diff) {
                bestSize = new Point(realWidth, realHeight);
                diff = newDiff;
            }
        }

        // When no picture size passes the pixel test, the camera's current picture size is kept.
        if (bestSize == null) {
            Camera.Size defaultSize = parameters.getPictureSize();
            bestSize = new Point(defaultSize.width, defaultSize.height);
            SdkLog.info("No suitable preview sizes, using default: " + bestSize);
        }

        SdkLog.info("Found best approximate preview size: " + bestSize);
        return bestSize;
    }

}
