package my.application.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample form's buttons run their handlers. OK updates the amount and, past a limit (a condition), shows a
 * message box, also with a value typed into the box that has the focus; Enter in the amount box runs the handler on
 * that key, and the action the keyboard mapping maps it to; the form's timer handler runs every 10 seconds; Server
 * updates the colour with a value that the server computes (its answer: a result command); Call runs a second program
 * that the server names and that opens its own form, which the back key closes: the main program's timer handler runs
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHandlerTest {

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * one, or null when none does. A CheckBox is a Button too, so a check box with that text would
     * be found.
     */
    static Button button(View view, String text) {
        // contentEquals compares with the CharSequence that getText returns, which need not be a
        // String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the button with the text in the current window and lets the app run. */
    static String click(String text, long millis) throws InterruptedException {
        // A missing button gives a NullPointerException here, since button returns null for it.
        button(CoreApplication.getInstance().currentActivity.getWindow().getDecorView(), text).performClick();
        return Launch.runUntilIdle(millis);
    }

    @Test
    public void handlersRunOnTheDeviceAndOnTheServer() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);

            // The amount starts at 1234, so OK makes it 1235, which is past the limit, so the
            // message box follows.
            String screen = click("OK", 1500);
            assertTrue(screen, screen.contains("MgTextBox \"1235\""));
            AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(shadowOf(box).getMessage()).contains("Large amount"));
            // The box is closed so that later clicks reach the form.
            box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // a digit typed into the amount box, then OK without leaving the box: the handler sees the typed value
            EditText amount = Launch.views(CoreApplication.getInstance().currentActivity.getWindow().getDecorView(), EditText.class).get(0);
            amount.requestFocus();
            // The caret goes to the end so the committed 9 is appended: 1235 becomes 12359, and OK
            // then gives 12360.
            amount.setSelection(amount.length());
            amount.onCreateInputConnection(new EditorInfo()).commitText("9", 1);
            // Lets the typed text reach the app before OK is clicked.
            Launch.runUntilIdle(400);
            screen = click("OK", 1500);
            assertTrue(screen, screen.contains("MgTextBox \"12360\""));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Enter in the amount box runs the handler on that key (it fills the Info box); the keyboard mapping maps
            // Enter to the control suffix, which puts the typed 7 into the field
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            amount.onCreateInputConnection(new EditorInfo()).commitText("7", 1);
            Launch.runUntilIdle(400);
            // The Done editor action is how Enter reaches the box here.
            amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
            screen = Launch.runUntilIdle(800);
            assertTrue(screen, screen.contains("MgTextBox \"Enter\""));

            // the form's timer handler adds 1 to the amount every 10 seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screen = Launch.runUntilIdle(800);
            assertTrue(screen, screen.contains("MgTextBox \"8\""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screen = Launch.runUntilIdle(800);
            assertTrue(screen, screen.contains("MgTextBox \"9\""));

            screen = click("Server", 1500);
            assertTrue(server.logged("request ctx=1000 session=0 answer=expression.xml"));
            assertTrue(screen, screen.contains("MgComboBox \"Blue\""));

            // The wait is longer because the second program's file is fetched before its form
            // opens.
            screen = click("Call", 2500);
            assertTrue(server.logged("file /app/Second.xml"));
            assertTrue(screen, screen.contains("MgLabel \"Called program\"") && screen.contains("MgTextBox \"Hello\""));

            // the back key closes the called program's form: the main program's form is the current one again
            Activity called = CoreApplication.getInstance().currentActivity;
            called.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Launch.runUntilIdle(1500);
            assertTrue(called.isFinishing());
            assertTrue(Launch.screen().startsWith("window: EmptyWindow \"Sample\""));
            // The main program's timer still runs after the called program ends: 9 becomes 10.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screen = Launch.runUntilIdle(800);
            assertTrue(screen, screen.contains("MgTextBox \"10\""));
        } finally {
            server.stop();
        }
    }
}
