/*
 * Robolectric tests of TakePhotoActivity opened with a PhotoConfig serialised the way the bridge
 * sends it. A back camera with orientation 90 is registered, and the PhotoCamera shadow returns a
 * real 640x480 JPEG, so the saved results have measurable sizes. Each test opens the screen for
 * one photo type, supplies the preview surface by hand, presses a control, and reads the size of
 * the file whose path comes back in the result. The tests cover plain, cropped, album and
 * preview-frame photos, plus the torch and the back key.
 */
package me.andpay.ma.fastpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.vellatra.mj.majia3.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import me.andpay.ma.fastpay.sdk.activity.TakePhotoActivity;
import me.andpay.ma.fastpay.sdk.h.PhotoConfig;
import me.andpay.ma.fastpay.sdk.manager.PhotoTypeConfigurer;
import me.andpay.ma.fastpay.sdk.util.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The ID-card camera screen as the bridge opens it (config built as JsBridge builds it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePhotoActivityTest.PhotoCamera.class)
public class TakePhotoActivityTest {

    /**
     * Static so the shadow, which Robolectric creates, can read it; setUp fills it before each
     * test.
     */
    static byte[] jpeg;

    /** ShadowCamera hands takePicture an empty JPEG; this one hands it a 640x480 picture. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Hands the JPEG straight to the JPEG callback; the shutter and raw callbacks are
            // never called.
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera with orientation 90 means pictures must be turned a quarter turn to stand
        // upright.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 640x480 RGB image encoded as JPEG serves as the camera's picture.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
    }

    private TakePhotoActivity open(String photoType) {
        PhotoConfig config = new PhotoConfig();
        config.setPhotoType(photoType);
        config.setAlbum(true); // types "0" to "2" turn the album off again
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class)
                .putExtra("takePhotoConfigurationExtra", JsonHelper.toJson(PhotoTypeConfigurer.applyDefaults(config)));
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // Robolectric draws no GL surface, so the preview texture is handed over as the system would
        activity.previewView.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        return activity;
    }

    /** Waits for the screen to close and reads the size of the picture whose path it returned. */
    private static BitmapFactory.Options resultImage(final TakePhotoActivity activity) throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("takePhotoResult");
        assertTrue(path, new File(path).isFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height into the options, with no pixels
        // decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds;
    }

    @Test
    public void plainAndCroppedPhotosComeBackAsSavedFiles() throws Exception {
        TakePhotoActivity plain = open("2");
        // Type 2 returns the whole picture at half size per side: 640x480 becomes 320x240.
        plain.nextButton.performClick();
        BitmapFactory.Options whole = resultImage(plain);
        assertEquals(320, whole.outWidth);
        assertEquals(240, whole.outHeight);

        TakePhotoActivity cropped = open("1");
        // Type 1 crops the card frame, giving 220x145.
        cropped.nextButton.performClick();
        BitmapFactory.Options card = resultImage(cropped);
        // the landscape card frame, cut from the 320x240 sample and turned upright
        assertEquals(220, card.outWidth);
        assertEquals(145, card.outHeight);
    }

    @Test
    public void aPictureFromTheAlbumComesBackTurnedUpright() throws Exception {
        TakePhotoActivity activity = open("3");
        // Type 3 keeps the album enabled, so this opens an ACTION_PICK chooser.
        activity.selectPhotoView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // small enough to keep its size, turned a quarter
        BitmapFactory.Options picture = resultImage(activity);
        // A 400x300 picture comes back as 300x400: the size is kept and the sides swap from the
        // quarter turn.
        assertEquals(300, picture.outWidth);
        assertEquals(400, picture.outHeight);
    }

    @Test
    public void detectTypeTakesOnePreviewFrame() throws Exception {
        final TakePhotoActivity activity = open("0");
        final ShadowCamera camera = shadowOf(activity.cameraManager.getCamera());
        activity.nextButton.performClick();
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one NV21 preview frame at 640x480.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Robolectric has no YUV-to-JPEG encoder, so only the path, not the picture, is checked here
        resultImage(activity);
        // Once the frame is taken, the preview must stop.
        assertFalse(camera.isPreviewing());
    }

    @Test
    public void torchBoxAndBackKey() {
        TakePhotoActivity activity = open("2");
        Camera camera = activity.cameraManager.getCamera();
        // Torch must be listed as supported, or the checkbox has no flash mode to switch to.
        shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "off");

        activity.lightCheckBox.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        activity.lightCheckBox.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key finishes with RESULT_CANCELED and no result path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
