package my.application.full;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Through an expression, the sample's Photo button updates the Info field with the image file function; the
 * camera opens, its picture comes back to the window, is resized to fit 640x480, and Info gets the picture's path.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchImageTest {

    @Test
    public void thePhotoButtonPutsTheResizedCameraPictureIntoInfo() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            // The shadow is taken before the click, so it is the window that starts the capture
            // and later receives its result.
            ShadowActivity window = shadowOf(CoreApplication.getInstance().currentActivity);
            LaunchHandlerTest.click("Photo", 1500);

            IntentForResult capture = window.getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            FileOutputStream photo = new FileOutputStream(output.getPath()); // the camera app writes its picture
            // Fitting 1280x1280 into 640x480 is limited by the height: the scale is 480/1280 =
            // 0.375, which gives 480x480, the size checked below.
            Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            photo.close();
            window.receiveResult(capture.intent, Activity.RESULT_OK, null);

            String screen = Launch.runUntilIdle(1500);
            assertTrue(screen, screen.contains("MgTextBox \"" + output.getPath() + "\""));
            // inJustDecodeBounds makes the decode fill only the width and height, without loading
            // pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(output.getPath(), bounds);
            assertEquals(480, bounds.outWidth);
            assertEquals(480, bounds.outHeight);
        } finally {
            server.stop();
        }
    }
}
