/*
 * Launch activity that shows the main layout, keeps any URI it was opened with, applies the screen
 * orientation and, unless StartProgram is set, starts the client runtime. On that first start it
 * registers itself as main and current activity, resets the log sequence and writes a version line
 * first. finish clears StartProgram; onPause and onResume forward to the application's shared
 * event filter. A permission result with request code 200 restarts the client while holding
 * g_PermissionMutex.
 */
package com.torrazo.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.torrazo.richclient.ClientManager;
import com.torrazo.unipaas.gui.low.ControlViewHelper;
import com.torrazo.unipaas.gui.low.EventFilter;
import com.torrazo.util.Logger;

import java.util.Locale;

public class startact extends Activity {	
	public boolean externalStoragePermissionRequested = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);

		Uri uri=this.getIntent().getData();
		// Only overwritten when the intent carries data, so an earlier URL is otherwise kept.
		if(uri!=null){
			CoreApplication.getInstance().applicationURL=uri;
		}
		ControlViewHelper.applyScreenOrientation(this);
		String[] args = new String[0];
		try {
			// Startup errors are printed and the activity stays open.
			if (!CoreApplication.getInstance().StartProgram) {//start task
				CoreApplication.getInstance().SetMainAct(this); 
				CoreApplication.getInstance().logSequence=0;
				CoreApplication.getInstance().currentActivity=this;
				String msg = String.format("Magic version: %s", "3.2.0.702");
				Logger.getInstance().writeToLog(true, msg);
				ClientManager.getInstance().startWithArgs(args);
			}
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		CoreApplication.getInstance().StartProgram = false;
		// Passing 0 for both animations disables the closing transition.
		overridePendingTransition(0, 0);
	}

	public int getExecutionPropertiesResource() {
		return -1;
	}
	public float getCustomDeviceDpi() {
		float density = -1;
		try {
			// The model is normalized before lookup, e.g. "Pixel 4a-5G" becomes "pixel4a_5g", and
			// looked up as a string resource whose value is parsed as the density; -1 means no
			// resource or a parse failure.
			String model = android.os.Build.MODEL.replace(" ", "").replace("-", "_").toLowerCase(Locale.getDefault());
			int resid = getResources().getIdentifier(model, "string", getApplication().getPackageName());
			if (resid != 0)
				density = Float.parseFloat(getString(resid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return density;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventFilter ef = CoreApplication.getInstance().getFilter();	
		if (ef != null) {
			ef.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tolerates a null application instance and then skips the resume.
		EventFilter ef = CoreApplication.getInstance()!= null? CoreApplication.getInstance().getFilter() : null;
		if (ef != null) {
			ef.resume(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 200: {
			// The flag is set and the client restarted while holding the shared mutex, so other
			// code synchronized on it waits until startup returns.
			synchronized(CoreApplication.getInstance().g_PermissionMutex){
				externalStoragePermissionRequested = true;
				String[] args = new String[0];
				try {
					ClientManager.getInstance().startWithArgs(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		}
	}

}
