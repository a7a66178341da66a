package my.application.full;

import android.Manifest;
import android.content.Intent;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample application started from a link (MainActivity) calls the user-defined function getargs from an
 * expression: the Args button puts the launch arguments into the Info field.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchArgsTest {

    @Test
    public void getargsGivesTheLinkTheAppWasStartedWith() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Intent link = Launch.link(server.url() + "?appname=Sample&prgname=Main");
            // Granted before the activity is built, as Launch.start does, but this start goes
            // through MainActivity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Robolectric.buildActivity(MainActivity.class, link).setup();
            // Waits at most 30 s for the first window, then 1500 ms more.
            Launch.runUntilWindow(1500);

            String screen = LaunchHandlerTest.click("Args", 1500);
            // getargs must give the whole data string of the link; on failure the message shows
            // the screen's text.
            assertTrue(screen, screen.contains("MgTextBox \"" + link.getDataString() + "\""));
        } finally {
            server.stop();
        }
    }
}
