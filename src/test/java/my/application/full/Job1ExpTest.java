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
    @Test
    public void run() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/appserver/sample/Main.xml")), StandardCharsets.UTF_8);
        StandIn server = new StandIn(xml);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/start?url=" + server.url() + "?appname=Sample&prgname=Main"));
            System.out.println("SCREEN:\n" + Launch.start(intent, 6000));
            System.out.println("LOG: " + server.waitFor("listening"));
        } finally {
            server.stop();
        }
    }
}
