package my.application.full;

import android.app.Activity;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The sample form's "Exit" button raises Exit; the main program ends, the session is unloaded on the server and
 * the window finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExitTest {

    @Test
    public void exitEndsTheSessionAndFinishesTheWindow() throws Exception {
        // Resets client state left in this process by earlier tests, so the launch below starts
        // from nothing.
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            // Kept before the click, because after Exit the current activity need not be this
            // window any more.
            Activity window = CoreApplication.getInstance().currentActivity;
            LaunchHandlerTest.click("Exit", 2000);

            assertTrue(server.waitFor("unload").startsWith("unload ctx="));
            assertTrue(window.isFinishing());
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }
    }
}
