package my.application.full;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrazo.core.CoreApplication;

import java.util.Locale;

/**
 * This class is an extension of the Magic core logic that contained in {@link com.torrazo.core.CoreApplication}.
 * It exposes the launch arguments and the FCM push token as user defined functions.
 */
public class MainApplication extends CoreApplication {

    @Override
    public String userDefinedFunction(String funcName) {
        // Names match case-insensitively; a null funcName throws here.
        if("getargs".equals(funcName.toLowerCase(Locale.getDefault())))
        {
            return  MainActivity.intentArgs;
        }
        else if("getpushid".equals(funcName.toLowerCase(Locale.getDefault())))
        {
            // May be null before a token has been issued.
            String token = FirebaseInstanceId.getInstance().getToken();
            return token;
        }

        // Unrecognized names get this fixed text, never null.
        return "Return String";
    }
}
