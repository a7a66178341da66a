/*
 * Drives the Main program's menus through the window's own callbacks rather than real touches. The
 * options menu is filled into a PopupMenu's Menu, and the Args button's context menu is opened
 * with a long click and read back as Robolectric's latest dialog. The navigation drawer is opened
 * through the home item. Each Exit path is confirmed by the server's unload record and by the
 * window finishing.
 */
package my.application.full;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrazo.controls.MgNavigationDrawer;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample form's menu (Add, Delete, Exit) is its window's options menu; its entry "Exit" raises the internal event Exit in the
 * main program, which ends. The Args button's own menu (a long press) and the form's navigation drawer (the home button) hold
 * their entries; an entry raises its own internal event: "Push id" (the external event) puts the push id into Info, the
 * drawer's "Exit" ends the program.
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
            // The PopupMenu only supplies an empty Menu; onCreateOptionsMenu fills it with the
            // same entries the window would show, so items can be picked by index.
            Menu menu = new PopupMenu(window, window.getForm()).getMenu();
            window.onCreateOptionsMenu(menu);
            // Three entries with Exit at index 2; picking index 2 below relies on that order.
            assertEquals(3, menu.size());
            assertEquals("Exit", menu.getItem(2).getTitle().toString());

            window.onOptionsItemSelected(menu.getItem(2));
            Launch.runUntilIdle(2000);
            // The unload record shows that the ending program sent its unload request to the
            // server before the window finished.
            assertTrue(server.waitFor("unload").startsWith("unload ctx="));
            assertTrue(window.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aControlsMenuAndTheDrawerRaiseTheirEntriesEvents() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            EmptyWindow window = (EmptyWindow) CoreApplication.getInstance().currentActivity;
            // Each button whose text is Args gets a long click, and the latest dialog is then
            // taken as the menu that click opened.
            for (Button button : Launch.views(window.getForm(), Button.class))
                if (button.getText().toString().equals("Args"))
                    button.performLongClick();
            AlertDialog contextMenu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(1, contextMenu.getListView().getCount());
            assertEquals("Push id", contextMenu.getListView().getItemAtPosition(0).toString());
            shadowOf(contextMenu).clickOnItem(0);
            // runUntilIdle returns a text dump of the screen; the Push id handler must have put
            // the device's token into a text box for the dump to contain it.
            String screen = Launch.runUntilIdle(1500);
            assertTrue(screen, screen.contains("MgTextBox \"" + FirebaseInstanceId.getInstance().getToken() + "\""));

            MgNavigationDrawer drawer = window.getNavigationDrawer();
            // The drawer's first child is the ListView of its entries; index 1 must be Exit for
            // the click below to end the program.
            ListView entries = (ListView) drawer.getChildAt(0);
            assertEquals(2, entries.getCount());
            assertEquals("Exit", entries.getItemAtPosition(1));
            // A RoboMenuItem with android.R.id.home stands for the home button, which must open
            // the drawer on the left.
            window.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(drawer.isShown() && drawer.isDrawerOpen(Gravity.LEFT));
            // A null view is enough because only the position, 1 (Exit), selects the entry.
            entries.performItemClick(null, 1, 1);
            Launch.runUntilIdle(2000);
            assertTrue(server.waitFor("unload").startsWith("unload ctx="));
            assertTrue(window.isFinishing());
        } finally {
            server.stop();
        }
    }
}
