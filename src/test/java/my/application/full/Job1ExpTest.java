package my.application.full;

import android.content.Intent;
import android.net.Uri;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Job1ExpTest {
    static void dump(android.view.View v, String ind) {
        String t = v instanceof android.widget.TextView ? " text=\"" + ((android.widget.TextView) v).getText() + "\"" : "";
        if (v instanceof android.widget.Spinner) t = " sel=" + ((android.widget.Spinner) v).getSelectedItem() + " count=" + ((android.widget.Spinner) v).getCount();
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void run() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/appserver/sample/Main.xml")), StandardCharsets.UTF_8);
        StandIn server = new StandIn(xml);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/start?url=" + server.url() + "?appname=Sample&prgname=Main"));
            System.out.println("SCREEN:\n" + Launch.start(intent, 6000));
            dump(CoreApplication.getInstance().currentActivity.getWindow().getDecorView(), "");
            System.out.println("LOG: " + server.waitFor("listening") + " initial=" + server.logged("initial") + " unload=" + server.logged("unload"));
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey().getName().contains("Worker")) {
                    System.out.println("THREAD " + e.getKey().getName());
                    for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
                }
            }
        } finally {
            server.stop();
        }
    }
}
