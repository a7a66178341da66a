package my.application.full;

import android.os.Bundle;

import com.torrazo.core.startact;

/**
 * The activity that other apps and links start: it keeps the arguments that it was launched with,
 * which MainApplication exposes as the "getargs" user defined function, and then starts like the launcher.
 */
public class MainActivity extends startact {
    public static String intentArgs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String args = getIntent().getDataString();
        // The field is static, so a launch without a data URI keeps the arguments of an earlier
        // launch.
        if (args != null)
            intentArgs = args;
        super.onCreate(savedInstanceState);
    }
}
