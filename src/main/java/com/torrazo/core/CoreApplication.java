/*
 * Application subclass that holds process-wide state for the client runtime. onCreate stores the
 * instance in a static field read through getInstance, then CreateApp builds the monitor, window
 * list, HTTP requester, event filter and location manager. Public fields hold shared state such as
 * the current and main activities, forms and lock objects, which activities and controls read and
 * write directly. ClearOldData resets the runtime's singleton managers, clears the forms and
 * resets the HTTP requester; ExitProgram finishes the main activity, calls ClearOldData and then
 * ends the process. Other methods bridge to the runtime: raising user and external events, finding
 * a control's view by name within a task, and granting URI access to FileProvider files.
 */
package com.torrazo.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.prirara.java.elemnts.HttpRequester;
import com.torrazo.controls.MgProgressDialog;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.RuntimeContext;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.richclient.security.SecurityContext;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.util.Dispatcher;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.ControlStyle;
import com.torrazo.unipaas.gui.low.EventFilter;
import com.torrazo.unipaas.gui.low.GuiCache;
import com.torrazo.unipaas.management.exp.ExpressionEvaluator;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.tasks.ManagedTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CoreApplication extends Application{
	/**
	 * Prefix for each log line; startact sets it to 0 on first start, and WriteLog increments it
	 * only after a successful write.
	 */
	int logSequence;
	public startact MainAct = null;
	public boolean StartProgram = false;
	/**
	 * Not created by CreateApp, so it stays null until assigned; ClearOldData checks for that.
	 */
	public ArrayList g_Forms = null;
	public ArrayList g_Windows = null;
	public Object Monitor;
	/**
	 * Plain objects used only as monitors for synchronized blocks; startact locks
	 * g_PermissionMutex while restarting the client.
	 */
	public Object g_CameraCropMutex = new Object();
	public Object g_GalleryMutex = new Object();
	public Object g_CreateFormMutex = new Object();
	public Object g_LocationMutex = new Object();
	public Object g_PermissionMutex = new Object();
	public PopUpService HolderService = null;
	public Integer g_FormNumber = null;
	public int g_openForms = 0;
	public byte[] g_tempByteArray = new byte[ 32768 ];
	public ThreadGroup g_ThreadGroup = new ThreadGroup("MAGIC_THREAD");
	public HttpRequester g_HttpRequester;
	public Object g_MessageMutex = new Object();
	/**
	 * Set by startact on first start and read by EditDialog when it is constructed.
	 */
	public Activity currentActivity;
	public AlertDialog currentDialog;
	public boolean getLocationInProgress = false;
	public LocationManager g_locManager;
	private MgProgressDialog progressDialog;
	public Uri applicationURL;

	public static String StackTraceToString( StackTraceElement... ste ) 
	{
		// Frames are joined with no separator, e.g. two frames give "a.B run:12 In file B.javaa.C
		// go:7 In file C.java".
		StringBuilder strb = new StringBuilder( "" );

		for ( StackTraceElement element : ste )
		{
			strb.append( element.getClassName() + " " + 
					element.getMethodName() + ":" + 
					element.getLineNumber() + " In file " + element.getFileName());
		}

		return strb.toString();
	}

	/**
	 * Adds in the collection's iteration order; raw types mean no element type is checked.
	 */
	public static void AddRange(ArrayList array, Collection col)
	{
		for(Object o:col)
			array.add(o);
	}

	public void ClearOldData() {
		// CreateApp must have run first, because the last step calls reset on g_HttpRequester.
		ClientManager.resetInstance();
		GuiCache.clear();
		RemoteServerSession.resetInstance();
		LocalDatabase.resetInstance();

		FormatterRegistry.resetInstance();
		Dispatcher.resetInstance();
		SecurityContext.resetInstance();
		TaskManager.resetInstance();
		HttpManager.resetInstance();
		CacheManager.resetInstance();
		RuntimeContext.reset();
		HttpManager.clearSession();
		if (g_Forms!=null)
			g_Forms.clear();
		g_HttpRequester.reset();
	}

	public void CreateApp() {
		// Called from onCreate; the filter made here is what getFilter returns until setFilter
		// replaces it.
		Monitor = new Object();
		g_Windows = new ArrayList();
		g_HttpRequester = new HttpRequester();
		g_HttpRequester.initialize();
		filter = new EventFilter();
		LocationInit();
	}

	public void ExitProgram() {
		// The main activity is finished and state cleared before a 400 ms sleep and exit; if the
		// sleep is interrupted, System.exit is not reached and the stack trace is printed.
		if (MainAct != null) {
			MainAct.finish();
		}
		ClearOldData();
		Runtime.getRuntime().gc();

		try {
			Thread.sleep(400);
			System.exit(0);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	public long FreeRam() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Converts bytes to whole megabytes by integer division, e.g. 524288000 bytes gives 500.
		return (mi.availMem / 1048576L);
	}

	/**
	 * Each is read by the no-argument G_ method of the same name and written by the one-argument
	 * overload.
	 */
	private String appName, prgName, server;

	public String G_Appname() {
		return appName;
	} 
	public void G_Appname(String name){
		appName = name;
	}

	public String G_Prgname() {
		return prgName;
	} 
	public void G_Prgname(String name){
		prgName = name;
	}

	public String G_Server() {
		return server;
	} 
	public void G_Server(String name){
		server = name;
	}

	/**
	 * Created during field initialization, before onCreate runs, and given this application.
	 */
	public LocationListener locationListener = new CoreLocationListener(this);

	public void LocationInit() {
		g_locManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
	}

	public  void SetMainAct(startact mainAct){   
		MainAct = mainAct;  
	}

	private static CoreApplication instance;
	/**
	 * Returns null until onCreate has run.
	 */
	public static CoreApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Assigned before CreateApp so code reached from it can already use getInstance.
		instance = this;

		CreateApp();
	}

	public void WriteLog(String tran, String action)  {
		FileOutputStream fos = null;

		// Each call appends one line to this file, e.g. logSequence 3, tran "T", action "A" writes
		// "3)TA" followed by CRLF; tran and action are joined with no separator.
		String log_filepath = Environment.getExternalStoragePublicDirectory("MagicSetup").getPath() + "/Magic_LogFile.txt";
		File file = new File(log_filepath);
		try {
			fos = new FileOutputStream(file, true);
			fos.write((new String(logSequence + ")" + tran + action + "\r\n")).getBytes());
			fos.close();
			logSequence++;
		} catch (FileNotFoundException e) {
			// the log file cannot be opened; the entry is skipped
		} catch (IOException e) {
			// Other write errors are printed and the sequence is not advanced.
			e.printStackTrace();
		}
		finally{
			try {
				if(fos!= null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
	}

	public MgValue g_mg_value;
	public String userDefinedFunction(String name){
		return "";
	}
	public void invokeUserEvent(String funcName, String ... params){
		UniPaasBridge.raiseUserEvent(funcName,params);
	}
	public void invokeExternalEvent(String  extEvnetName){
		try {
			// A null first argument is passed; any exception is printed and not rethrown.
			UniPaasBridge.raiseExternalEvent(null,extEvnetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int keyboardHeight;

	private EventFilter filter;
	public EventFilter getFilter() {
		return filter;
	}
	public void setFilter(EventFilter filter) {
		this.filter = filter;
	}
	public boolean requestPermission(String permission) {
		return FormBridge.requestPermission(permission);
	}
	public View getControlByName(String controlName, int taskNumber){
		try
		{
			// Stays null when the task or its form is missing or the registered object is neither
			// a View nor a ControlStyle; any exception also yields null.
			View newView = null;
			Object mgControl;
			// Find the ManagedTask at the given task number, starting from the
			// current task
			ManagedTask managedTask = ExpressionEvaluator
					.getTaskAt(ClientManager.getInstance().getCurrentOrLastTask(),taskNumber);

			if (managedTask != null && managedTask.getForm() != null)
			{
				ControlBase ctlB = managedTask.getForm().findControl(controlName);

				mgControl =  ControlRegistry.getInstance().getControlObject(ctlB);
				if (mgControl instanceof View)
					newView = (View) mgControl;
				else if (mgControl instanceof ControlStyle)
					newView = ((ControlStyle)mgControl).getView();

			}
			return newView;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	public Uri getUriFromFileProvider(final Intent imageIntent, File imagePath)
	{
		// The authority is the package name plus ".provider", which must match a FileProvider
		// declared for the app.
		Uri g_croppedImageUri = FileProvider.getUriForFile(getInstance().getApplicationContext(),getInstance().getApplicationContext().getPackageName() + ".provider", imagePath);

		// Only activities that match the intent with MATCH_DEFAULT_ONLY receive the read and write
		// grants.
		List<ResolveInfo> resainf = getInstance().getBaseContext().getPackageManager().queryIntentActivities(imageIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resainf) {
			String packagename = resolveInfo.activityInfo.packageName;
			// Grant read and write access to every app that can handle the intent
			getInstance().getBaseContext().grantUriPermission(packagename, g_croppedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		return g_croppedImageUri;
	}

	private int defaultLabelColor;
	private int defaultTextBoxColor;

	public int getDefaultLabelColor() {
		return defaultLabelColor;
	}
	public int getDefaultTextBoxColor() {
		return defaultTextBoxColor;
	}
	public void setDefaultLabelColor(int defaultLabelColor) {
		this.defaultLabelColor = defaultLabelColor;
	}
	public void setDefaultTextBoxColor(int defaultTextBoxColor) {
		this.defaultTextBoxColor = defaultTextBoxColor;
	}
	public void setProgressDialog(MgProgressDialog progressDialog) {
		this.progressDialog = progressDialog;	
	}
	public MgProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
