package my.application.full;

import android.view.Menu;
import android.widget.PopupMenu;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: the sample form's menu (Add, Delete, Exit) is its window's options menu; its entry "Exit" raises the internal event Exit in the
 * main program, which ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMenuTest {

    @Test
    public void theFormsMenuEntryRaisesItsEvent() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
            Menu menu = new PopupMenu(window, window.getForm()).getMenu();
            window.onCreateOptionsMenu(menu);
            assertEquals(3, menu.size());
            assertEquals("Exit", menu.getItem(2).getTitle().toString());

            window.onOptionsItemSelected(menu.getItem(2));
            Launch.runUntilIdle(2000);
            assertTrue(server.waitFor("unload").startsWith("unload ctx="));
            assertTrue(window.isFinishing());
        } finally {
            server.stop();
        }
    }
}
