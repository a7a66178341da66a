/*
 * Carries requests from a worker thread to the Android UI thread and brings the answers back
 * through fields of this same object. Each public request method stores its inputs in the shared
 * fields (requestType, target, controlId, result, posX/posY, argString and others), then hands
 * requestTask to UiThreadExecutor, mostly with invokeAndWait. The package-level and worker methods
 * read those same fields on the UI side and write their answers into result, resultInt, posX/posY,
 * bounds or deviceConfig. Requests that finish in another activity or a system callback also hold
 * a CoreApplication mutex and wait() on it until another thread notifies it. Because one instance
 * holds one set of fields, inputs must be written before the task is queued, and outputs read only
 * after it returns.
 */
package com.torrazo.unipaas.gui.low;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrazo.controls.MgProgressDialog;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.TextControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.core.R;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.env.FontDescriptor;
import com.torrazo.unipaas.gui.CursorType;
import com.torrazo.unipaas.gui.ExitAnimation;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.Point2;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.gui.SizeF;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.util.DeviceConfig;
import com.torrazo.util.Assert;
import com.torrazo.util.Logger;
import com.torrazo.util.PermissionHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An abstract class that allows sending messages from the Uniphas thread to the UI(main) thread
 *
 */
public abstract class UiRequestBridge
{	
	boolean                       isActive = true;
	protected Object 	          target;
	/**
	 * showTitleBar also carries unrelated boolean inputs: ignoreGPS for getLocation, isKeyShift
	 * for postKeyEvent and force for setSuggestedValue.
	 */
	protected boolean 	          isNavigationDrawer, isPopup, showTitleBar;
	UiRequestType 			      requestType;
	/**
	 * Integer passed both ways: the cursor value into applyCursor, and the top index or
	 * rows-per-page count back from fetchTopIndex and fetchRowsInPage.
	 */
	private int 		          resultInt;
	/**
	 * posX and posY hold a pair of floats whose meaning depends on the request: measured font
	 * size, view origin, or selection start and end.
	 */
	private float 				  posX;
	private float                 posY;	
	/**
	 * Written by fetchBounds and read by getBounds; it stays null until a fetch finds a control.
	 */
	protected Rect 				  bounds;
	/**
	 * Holds the path to crop for cropImage, or the permission name for requestPermission and
	 * checkStoragePermission.
	 */
	private String				  argString;	
	/**
	 * Holds the FontDescriptor in a font-metrics request, and is the registry key that
	 * storeViewOrigin looks up.
	 */
	private Object 		          viewRef;
	/**
	 * Picks a sub-control inside target when passed to ControlRegistry.getControl together with
	 * target.
	 */
	private int 	              controlId;
	/**
	 * Enter animation at index 0 and exit animation at index 1, set by createForm and read by
	 * startEmptyWindow.
	 */
	private Object[]              animations;
	/**
	 * Most request methods replace this with a new MgValue; worker methods read their inputs from
	 * it and write their answer into it.
	 */
	protected MgValue             result;
	private DeviceConfig          deviceConfig;
	/**
	 * Both tasks are built once, bound to this bridge, and reused for every request.
	 */
	Runnable                      locationTimeoutTask = new LocationTimeoutTask(this);
	Runnable                      requestTask = new UiRequestTask(this);
	
	final void modalityOn()
	{
	}
	
	final void startCameraCapture()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to a fixed camera.jpg under an app-named folder in the external cache
		// dir; the old file is deleted and an empty one created, so each capture starts from a new
		// file.
		String imagePath = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString() + "/" + ClientManager.getInstance().getAppName() + "/camera.jpg";
		FileUtils.deleteFile(imagePath);
		File imageFile = FileUtils.createFileIfMissing(imagePath);
		// The file is handed to the camera app as a FileProvider Uri, and the flag grants the
		// receiving app access to that Uri.
		Uri output = CoreApplication.getInstance().getUriFromFileProvider(intent, imageFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Publishes the current result through CoreApplication before launching; request code 0
		// marks the camera, 1 the gallery and 2 the empty window.
		CoreApplication.getInstance().g_mg_value = result;
		CoreApplication.getInstance().currentActivity.startActivityForResult(intent, 0);	
	}
	
	final void startGalleryPicker()
	{
		Intent intent = new Intent();
	    // Any image MIME type is accepted, offered through a chooser with an empty title.
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
		
		CoreApplication.getInstance().g_mg_value = result;
	    CoreApplication.getInstance().currentActivity.startActivityForResult(Intent.createChooser(intent, ""), 1);
	}
	
	final void startCropImage()
	{		
		String sourcePath = argString;
		// The crop output is a fixed crop.jpg in the same app cache folder, deleted first; the
		// source path comes from argString, set by cropImage.
		String imagePath = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString() + "/" + ClientManager.getInstance().getAppName() + "/crop.jpg";
		FileUtils.deleteFile(imagePath);
		Uri destination = Uri.fromFile(new File(imagePath));
		
		CoreApplication.getInstance().g_mg_value = result;
		// The Crop library is asked for a square result and is started from the current activity.
		Crop.of(Uri.fromFile(new File(sourcePath)), destination).asSquare().start(CoreApplication.getInstance().currentActivity);
	}
	
	final void startLocationListening()
	{
		 try
		 {
			CoreApplication.getInstance().g_mg_value = result;
			// The ignoreGPS flag arrives through showTitleBar, set by getLocation.
			boolean ignoreGPS = showTitleBar;
			// GPS is used when it is enabled and not ignored; otherwise the network provider, if
			// enabled. If neither applies, no listener is registered.
			if (CoreApplication.getInstance().g_locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && ignoreGPS==false) {
				// A zero minimum time and zero minimum distance ask the provider for every update
				// it produces.
				CoreApplication.getInstance().g_locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0L, 0.0f,
						CoreApplication.getInstance().locationListener);
			}
			else if (CoreApplication.getInstance().g_locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
			{			
				CoreApplication.getInstance().g_locManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0L, 0.0f,
						CoreApplication.getInstance().locationListener);
			}
		}catch (SecurityException se) 
		{
			// A missing location permission is logged, not rethrown, so the UI-thread call still
			// returns normally.
			Logger.getInstance().writeError("Missing permission: " + se.getMessage());
		}
	}
	
	final void startEmptyWindow()
	{
		Intent intent = new Intent(CoreApplication.getInstance().currentActivity, EmptyWindow.class);
		intent.putExtra("isNavigationDrawer", isNavigationDrawer);
		intent.putExtra("isPopup", isPopup);
		intent.putExtra("showTitleBar", showTitleBar);
		// Animations are sent as ordinals; animations must hold two ExitAnimation values, as
		// createForm sets them.
		intent.putExtra("enterAnimation", ((ExitAnimation)animations[0]).ordinal());
		intent.putExtra("exitAnimation", ((ExitAnimation)animations[1]).ordinal());
		
		CoreApplication.getInstance().currentActivity.startActivityForResult(intent, 2);
		// The enter animation replaces the default transition only when it is not DEFAULT; the 0
		// passed for the outgoing side means no exit animation.
		if(((ExitAnimation)animations[0] != ExitAnimation.DEFAULT)){
			CoreApplication.getInstance().currentActivity.overridePendingTransition(ExitAnimation.getAnimationResource(((ExitAnimation)animations[0]), true), 0);
		}
	}
	
	final void showWindow()
	{
		// target must be the DataBinding stored by createForm, with isPopup and showTitleBar from
		// the same call.
		FormPresenter.getInstance().showForm(((DataBinding)target), isPopup, showTitleBar);
	}
	
	final void fillDeviceConfig()
	{
	    // Only the size bits of the screen layout are used here,
	    // other fields like orientation are ignored.
		int size = CoreApplication.getInstance().MainAct.getWindow().getContext().getResources().getConfiguration().screenLayout;
		switch (size & Configuration.SCREENLAYOUT_SIZE_MASK) 
		{
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    		deviceConfig.screenSize = "small";
	    		break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    		deviceConfig.screenSize = "normal";
	    		break;
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    		deviceConfig.screenSize = "large";
	    		break;
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    		deviceConfig.screenSize = "xlarge";
	    		break;
	    	default:
	    		// Unknown size classes become a single space, not null.
	    		deviceConfig.screenSize = " ";
	    }
		
		// Example: a screenLayout with the NORMAL size bits and the LONG_YES bits yields
		// screenSize "normal" and screenAspect "long".
		size = size & Configuration.SCREENLAYOUT_LONG_MASK;
		switch (size)
		{
			case Configuration.SCREENLAYOUT_LONG_NO:
				deviceConfig.screenAspect = "notlong";
	    		break;
	    	case Configuration.SCREENLAYOUT_LONG_YES:
	    		deviceConfig.screenAspect = "long";
	    		break;
	    	default:
	    		deviceConfig.screenAspect = " ";
	    }
		
	    DisplayMetrics metrics = CoreApplication.getInstance().MainAct.getWindow().getContext().getResources().getDisplayMetrics();
	    
	    // Buckets by upper bound: density 0.75 gives ldpi, 1.0 mdpi, 1.5 hdpi, 2.0 xhdpi, and 3.0
	    // falls past 2.1 into the last bucket.
	    if (metrics.density <= 0.85){
	    	deviceConfig.density = "ldpi";
	    } else if (metrics.density <= 1.1)
	    {
	    	deviceConfig.density = "mdpi";
	    } else if (metrics.density <= 1.6){
	    	deviceConfig.density = "hdpi";
	    }
	    else if (metrics.density <= 2.1){
	    	deviceConfig.density = "xhdpi";
	    }  else {
	    	deviceConfig.density = "xxdpi";
	    }
	}

	final void checkStoragePermission()
	{
		// Checks whichever permission argString names, not only storage.
		if(!PermissionHelper.hasPermission(CoreApplication.getInstance().getApplicationContext(), argString)){
			// waitingForResult tells requestPermission whether to block on the permission mutex;
			// 201 is the request code of the system prompt.
			result.waitingForResult = true;
			PermissionHelper.requestPermissions(((CoreApplication)CoreApplication.getInstance().getApplicationContext()).currentActivity, 
	  				new String[]{argString}, 201);
		}
		else 
		{
			result.waitingForResult = false;
		}
	}
	
	final void flushPending()
	{
		UiThreadExecutor.getInstance().flush();
	}
	
	final void storeViewPosition()
	{
		// Looks up the view for target, measures text in the FontDescriptor held in viewRef, and
		// leaves width and height in posX and posY for getFontMetrics. If the view is not
		// registered, posX and posY keep the values of an earlier request.
		View view = (View)ControlRegistry.getInstance().getControl(target);
		if (view != null)
		{
			Point point = GuiUtils.measureFont(view, (FontDescriptor)viewRef);
			posX = point.x;
			posY = point.y;
		}
	}
	
	final void storeViewOrigin()
	{
		// The view is looked up by viewRef, not by target; the origin lands in posX and posY.
		View view = (View)ControlRegistry.getInstance().getControl(viewRef);
		if (view != null)
		{
			PointF point = GuiUtils.getViewOrigin(view);
			posX = point.x;
			posY = point.y;
		}
	}
	
	final void storeTextSelection()
	{
		//get control on which we want to get selection
		Control control = (Control)target;				
		//get subcontrol on which we want to get selection
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);
		// Selection start and end go into posX and posY, which getSelection truncates to ints.
		MgTextBox txtBox = (MgTextBox)GuiUtils.getTextView(subControl);
		if (txtBox != null)
		{
			posX = txtBox.getSelectionStart();
			posY = txtBox.getSelectionEnd();
		}
	}
	
	final void fetchControlValue()
	{
		Object control = ControlRegistry.getInstance().getControl(target, controlId);
		// The text is read from the sub-control picked by controlId and returned by getValue
		// through result.text.
		result.text = GuiUtils.getText(control);
	}
	
	final void applyTextValue()
	{
		Control control = (Control) target;
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);
		MgTextBox textView = null;
		if (subControl instanceof MgTextBox)
		{
			textView = (MgTextBox) subControl;
		} else
		{
			// For a combo box the text is set on the combo itself and also on its inner text view
			// below.
			if (subControl instanceof ComboBoxControl)
			{
				ComboBoxControl comboBox = (ComboBoxControl) subControl;
				textView = (MgTextBox) comboBox.getTextView();
				comboBox.setText(result.text);
			}
		}

		if (textView != null)
		{
			// Magic text processing is skipped while the text is set.
			textView.setIgnoreMagicTextProcessing(true);
			textView.setText(result.text);
			// Turned back on right after, so later edits go through the usual processing.
			textView.setIgnoreMagicTextProcessing(false);
		}
	}
	
	// Keeps only the known button types of the message box style
	public int getButtonsType(int type)
	{
		// The low four bits carry the button set: 0 to 5 pass through, 6 to 15 become 0. Example:
		// style 0x34 gives 4, style 0x17 gives 7, which becomes 0.
		type &= 0x0f;
		switch (type)
		{
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 5:
				type = 5;
				break;
			case 4:
				type = 4;
				break;
			case 3:
				type = 3;
				break;
			case 0:
				break;
			default:
				type = 0;
				break;
		}
		return type;
	}
	
	//show Dialog
	public int showMessageBox(DataBinding form, String title, String text, int msgType)
	{
		// The mutex is held across the UI call and the wait, and notify needs the same monitor, so
		// a notify cannot slip in before wait() releases it.
		synchronized (CoreApplication.getInstance().g_MessageMutex)
		{
			this.requestType = UiRequestType.MESSAGE_BOX;
			result = new MgValue();
			target = form;
			result.title = title;
			// A null text is shown as an empty string.
			result.text = text != null ? text : "";
			// style keeps the whole msgType: the low nibble selects buttons through getButtonsType
			// and the high nibble the icon through getMessageBoxIcon.
			result.style = msgType;
			UniPaasBridge.flushLog();
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
			try
			{
				CoreApplication.getInstance().g_MessageMutex.wait();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return result.intResult;
	}
	
	public Location getLocation(boolean ignoreGPS, int timeoutInSec)
	{
		CoreApplication.getInstance().getLocationInProgress = true;
		// A one-thread scheduler is created per call only to run the timeout task, and it is shut
		// down before returning on the normal path.
		ScheduledThreadPoolExecutor monitor = new ScheduledThreadPoolExecutor(1);
		ScheduledFuture<?> timeoutFuture = null;
		// When the permission is refused, no location request is made.
		if (CoreApplication.getInstance().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION))
		{
			synchronized (CoreApplication.getInstance().g_LocationMutex)
			{
				this.requestType = UiRequestType.GET_LOCATION;
				result = new MgValue();
				// ignoreGPS travels to startLocationListening through showTitleBar.
				showTitleBar = ignoreGPS;
				UiThreadExecutor.getInstance().invokeAndWait(requestTask);

				try
				{
					// The timeout is scheduled only after the listener is registered and just
					// before waiting; 30 seconds becomes 30000 ms.
					timeoutFuture = monitor.schedule(locationTimeoutTask, timeoutInSec * 1000, TimeUnit.MILLISECONDS);
					CoreApplication.getInstance().g_LocationMutex.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// Cancels the timeout when the wait ended before it fired.
			if (!timeoutFuture.isDone())
			{
				timeoutFuture.cancel(true);
			}
		}
		monitor.shutdown();

		CoreApplication.getInstance().getLocationInProgress = false;
		return result.location;
	}
	
	public SizeF getFontMetrics(FontDescriptor fd, Object view)
	{
		requestType = UiRequestType.GET_FONT_METRICS;
		viewRef = fd;
		target = view;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		 
		// posX and posY come from storeViewPosition: measured width and height.
		return new SizeF(posX, posY);
	}
	
	public String getBrowserText(Control form)
	{
		requestType = UiRequestType.GET_BROWSER_TEXT;
		target = form;
		result = new MgValue();
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		
		// result.text is filled on the UI side during invokeAndWait.
		return result.text;
	}
	
	public String getValue(Object control, int controlId)
	{
		requestType = UiRequestType.GET_VALUE;
		target = control;
		this.controlId = controlId;
		result = new MgValue();
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		return result.text;
	}
	
	public String cropImage(String pathToCrop)
	{
		// This mutex is shared with openCamera, so a crop and a camera capture on this bridge do
		// not wait at the same time.
		synchronized (CoreApplication.getInstance().g_CameraCropMutex)
		{
			this.requestType = UiRequestType.OPEN_IMAGE_CROPPING;
			result = new MgValue();
			argString = pathToCrop;
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
			try
			{
				CoreApplication.getInstance().g_CameraCropMutex.wait();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// stringValue is read after the wait, once the crop outcome has been written into result.
		return result.stringValue;
	}
	
	public abstract void openMessageDialog();
	
	public void setSelection(Control form, int controlId, int selStart, int selEnd, int selIndex)
	{
		requestType = UiRequestType.SET_SELECTION;
		target = form;
		this.controlId = controlId;
		// posX is the selection start and posY the end; applySelection treats an end of -1 as the
		// end of the text.
		posX = selStart;
		posY = selEnd;
		result = new MgValue();
		result.intResult = selIndex;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
	}
	
	public void getSelection(Control form, int controlId, Point2 point)
	{
		requestType = UiRequestType.GET_SELECTION;
		target = form;
		this.controlId = controlId;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		
		// Float positions are truncated to ints.
		point.x = (int)posX;
		point.y = (int)posY;
	}
	
	public void postKeyEvent(Control form, int controlId, String keyCode, boolean isKeyShift)
	{
		requestType = UiRequestType.POST_KEY_EVENT;
		target = form;
		this.controlId = controlId;
		result = new MgValue();
		// The key is sent as text; processKeyEvent acts only on "{BACKSPACE}".
		result.text = keyCode;
		showTitleBar = isKeyShift;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
	}
	
	public void setSuggestedValue(Control form, int controlId, boolean force)
	{
		requestType = UiRequestType.SET_GET_SUGGESTED_VALUE_FOR_CHOICE_CONTROL_ON_TAGDATA;
		target = form;
		this.controlId = controlId;
		// The force flag travels to applySuggestedValue through showTitleBar.
		showTitleBar = force;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
	}
	
	public void browserExecute(Control form, String paramName, boolean pureJavascript, String paramValue)
	{
		requestType = UiRequestType.BROWSER_EXECUTE;
		target = form;
		result = new MgValue();
		result.text = paramName;
		result.secondText = paramValue;
		// Pure JavaScript waits for the UI thread; other commands are queued and this method
		// returns at once.
		if (pureJavascript)
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		else
			UiThreadExecutor.getInstance().invokeLater(requestTask);
	}
	
	public void createForm(DataBinding dataBinding, boolean isPopup, boolean isNavigationDrawer, boolean isShowTitleBar, ExitAnimation enterAnim, ExitAnimation exitAnim)
	{
		target = dataBinding;
		this.isNavigationDrawer = isNavigationDrawer;
		this.isPopup = isPopup;
		showTitleBar = isShowTitleBar;
		animations = new ExitAnimation[]{enterAnim, exitAnim};
		BaseForm bf = ((BaseForm)dataBinding);
		// An activity or window is created first only when the form is not loading and its task
		// opens one; CREATE_FORM then runs in every case.
		if (!bf.isLoading() && (bf.getTask().opensActivity() || bf.getTask().opensWindow()))
		{
			// The Activity is created on the UI thread and this thread waits until it exists
			synchronized (CoreApplication.getInstance().g_CreateFormMutex)
			{
				this.requestType = UiRequestType.CREATE_ACTIVITY;
				UiThreadExecutor.getInstance().invokeAndWait(requestTask);
				try
				{
					CoreApplication.getInstance().g_CreateFormMutex.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		this.requestType = UiRequestType.CREATE_FORM;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
	}
	
	public void getBounds(Object coll, Rect2 rectangle)
	{
		requestType = UiRequestType.GET_BOUNDS;
		target = coll;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		
		// Converts Rect edges to x, y, width and height: left 10, top 20, right 110, bottom 70
		// gives 10, 20, 100, 50.
		rectangle.x = bounds.left;
		rectangle.y = bounds.top;
		rectangle.width = bounds.width();
		rectangle.height = bounds.height();
	}
	
	public boolean setEditText(Control form, int controlId, String textValue)
	{
		requestType = UiRequestType.SET_EDIT_TEXT;
		target = form;
		this.controlId = controlId;
		result = new MgValue();
		result.text = textValue;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		// succeeded is set by the UI-side handling during invokeAndWait.
		return result.succeeded; // set value succeeded
	}
	
	public boolean setBrowserText(Control form, String pathToLoad)
	{
		requestType = UiRequestType.SET_BROWSER_TEXT;
		target = form;
		result = new MgValue();
		// Removes only one leading '?': "??a" becomes "?a", and "a" stays unchanged.
		String pathWithoutQuestionMarks = pathToLoad.charAt(0)=='?' ? pathToLoad.substring(1) : pathToLoad;
		result.text = pathWithoutQuestionMarks;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		return result.succeeded;
	}
	
	public boolean setCursor(CursorType cursorType)
	{
		requestType = UiRequestType.SET_CURSOR;
		// The cursor travels as an int in resultInt and is turned back into a CursorType by
		// applyCursor.
		resultInt = cursorType.getValue();
		result = new MgValue();
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		return result.succeeded;
	}
	
	public boolean showProgressDialog(boolean isOn, long currentProgressTimeoutInMS)
	{
		boolean flag = true;
		// Runs on the UI thread itself rather than through requestTask, and asserts that it is
		// there.
		Assert.check(Assert.isUiThread());
		try {
            // Returns true when a dialog is created or an existing one is closed; turning on while
            // one exists, turning off with none, or an exception gives false.
            if (isOn && (CoreApplication.getInstance().getProgressDialog() == null)) {
            	MgProgressDialog d = MgProgressDialog.create(CoreApplication.getInstance().currentActivity, currentProgressTimeoutInMS);
                // Keeps the soft keyboard hidden while the dialog is up.
                d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                CoreApplication.getInstance().setProgressDialog(d);
                return flag;
            } else if (!isOn) {
                // Close and dereference progress dialog.
                MgProgressDialog d = CoreApplication.getInstance().getProgressDialog();
                if (d != null) {
                    d.dismiss();
                    d.release();
                    CoreApplication.getInstance().setProgressDialog(null);
                    return flag;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
	}
	
	public int getMessageBoxIcon(int msgType)
	{
		int image = 0;
		boolean useLightIcons = GuiUtils.useLightIcons();
		// Only the high nibble picks the icon: 0x10 error, 0x20 help, 0x30 warning, 0x40 about;
		// any other value returns 0. Example: 0x31 becomes 0x30, the warning icon.
		msgType &= 0xf0;
		if (useLightIcons) 
		{
			switch (msgType)
			{
				case 0x40:
					image = R.drawable.ic_action_about_light;
					break;
				case 0x20:
					image = R.drawable.ic_action_help_light;
					break;
				case 0x10:
					image = R.drawable.ic_action_error_light;
					break;
				case 0x30:
					image = R.drawable.ic_action_warning_light;
					break;
	
			}
		}
		else {
			switch (msgType)
			{
				case 0x40:
					image = R.drawable.ic_action_about;
					break;
				case 0x20:
					image = R.drawable.ic_action_help;
					break;
				case 0x10:
					image = R.drawable.ic_action_error;
					break;
				case 0x30:
					image = R.drawable.ic_action_warning;
					break;
			}
		}
		return image;
	}
	
	public int getTopIndex(Control form)
	{
		requestType = UiRequestType.GET_TOP_INDEX;
		target = form;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		
		// resultInt keeps its previous value if fetchTopIndex finds no control.
		return resultInt;
	}
	
	public abstract void executeBrowserCommand();
	
	public boolean requestPermission(String permission)
	{
		synchronized (CoreApplication.getInstance().g_PermissionMutex)
		{
			result = new MgValue();
			// The current result is published so the permission callback side can reach it.
			CoreApplication.getInstance().g_mg_value = result;
			requestType = UiRequestType.REQUEST_PERMISSION;
			argString = permission;
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
			
			try
			{
				// When the permission is already held, no wait happens and success is set
				// directly; otherwise the thread blocks until the permission mutex is notified.
				if (result.waitingForResult)
					CoreApplication.getInstance().g_PermissionMutex.wait();
				else result.succeeded = true;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// After a wait the answer comes from booleanValue; without one, from succeeded.
		return result.waitingForResult ? result.booleanValue : result.succeeded;
	}
	
	public int getRowsInPage(Control form)
	{
		requestType = UiRequestType.GET_ROWS_IN_PAGE;
		target = form;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		
		return resultInt;
	}
	
	public abstract void closeAllForms();
	
	public String getClipboardContent()
	{
		requestType = UiRequestType.CLIPBOARD_GET_CONTENT;
		result = new MgValue();
		try
		{
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		}
		catch (Exception ex)
		{
			// A failure of the UI call is logged as a warning, and whatever result.text holds is
			// returned.
			UniPaasBridge.logWarning("clipboardRead: " + ex.getMessage());
		}
		return result.text;
	}
	
	public void disposeAllForms()
	{
		requestType = UiRequestType.DISPOSE_ALL_FORMS;
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
	}
	
	public String openCamera()
	{
		synchronized (CoreApplication.getInstance().g_CameraCropMutex)
		{
			requestType = UiRequestType.OPEN_CAMERA;
			result = new MgValue();
			UiThreadExecutor.getInstance().invokeAndWait(requestTask);
			
			try
			{
				CoreApplication.getInstance().g_CameraCropMutex.wait();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return result.stringValue;
	}
	
	public String openGallery()
	{
		// result is replaced before the check, so a refused permission returns the stringValue of
		// that new result.
		boolean requestOK = CoreApplication.getInstance().requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		result = new MgValue();
		if (requestOK)
		{
			synchronized (CoreApplication.getInstance().g_GalleryMutex)
			{
				requestType = UiRequestType.OPEN_GALLERY;
				UiThreadExecutor.getInstance().invokeAndWait(requestTask);
				try
				{
					CoreApplication.getInstance().g_GalleryMutex.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result.stringValue;
	}
	
	public DeviceConfig getDeviceConfig()
	{
		requestType = UiRequestType.GET_DEVICE_CONFIG;
		// A new DeviceConfig is created before the request, and fillDeviceConfig fills it on the
		// UI thread.
		deviceConfig = new DeviceConfig();
		UiThreadExecutor.getInstance().invokeAndWait(requestTask);
		return deviceConfig;
	}
	
	public void clearResultText()
	{
		result.text = null;
	}
	
	public void loadBrowserText()
	{
		Object browser = ControlRegistry.getInstance().getControl(target);
		if(browser instanceof MgWebBrowser)
		{
			((MgWebBrowser)browser).loadDataWithBaseURL(null, result.text, "text/html", "utf-8", null);
			result.succeeded = true; // success
		}
	}
	
	public void applySelection()
	{
		//get control on which we want to set selection
		Control control = (Control)target;				
		//get subcontrol on which we want to set selection
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);
		MgTextBox txtBox = null;
		if (subControl instanceof MgTextBox)
		{
			txtBox = (MgTextBox)subControl;
		}
		else if (subControl instanceof ComboBoxControl)
		{
			txtBox = (MgTextBox)((ComboBoxControl)subControl).getTextView();
		}
		else return;
		if (txtBox != null)
		{
			// An end of -1 stands for the end of the text.
			if (posY == -1)
				posY = txtBox.getText().length();
			// The start is clamped to the text length: length 5 and start 9 give 5.
			if (posX > txtBox.length())
				posX = txtBox.length();
			txtBox.setSelection((int)posX);
			GuiUtils.updateSelection(txtBox, control);
		}
	}
	
	public void setControlText()
	{
		//get control on which we want to set text
		Control control = (Control)target;
		// The sub-control must be a TextControl.
		TextControl textControl = (TextControl)ControlRegistry.getInstance().getControl(control, controlId);
		
		GuiUtils.setText(textControl, result.text);
	}
	
	public void fetchTopIndex()
	{
		Object control = ControlRegistry.getInstance().getControl(target);
		if (control != null)
		{
			View view = (View)control;
			// resultInt is left unchanged when target has no registered control.
			resultInt = GuiUtils.getTableManager(view).getTopIndex();
		}
	}
	
	public void fetchRowsInPage()
	{
		Object control = ControlRegistry.getInstance().getControl(target);
		if (control != null)
		{
			View view = (View)control;
			resultInt = GuiUtils.getTableManager(view).getRowsInPage();
		}
	}
	
	public void refreshDisplayedText()
	{
		//get control on which we want to set text
		Control control = (Control)target;
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);

		TextView txtBox = GuiUtils.getTextView(subControl);
		if (txtBox != null)
		{
			// Redisplays the control's current text through GuiUtils.displayText.
			GuiUtils.displayText(control, txtBox, GuiUtils.getText(subControl));
		}
	}
	
	void readClipboard()
	{
		ClipboardManager cb = (ClipboardManager)CoreApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cb.getText();
		// An empty clipboard gives an empty string, not null.
		if (text != null)
			result.text = text.toString();
		else result.text = "";
	}
	
	public void processKeyEvent()
	{
		//get control on which we want to insert text
		Control control = (Control)target;
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);
		TextView edText = GuiUtils.getTextView(subControl);
		
		// Mark that a key event was posted to the control
		ViewTag controlData = (ViewTag)edText.getTag();
		controlData.keyPosted = true;
		
		// Only "{BACKSPACE}" is handled; any other key text only marks keyPosted.
		if (result.text.equals("{BACKSPACE}"))
		{
				if (edText instanceof MgTextBox)
				{
					int start = ((MgTextBox)edText).getSelectionStart();
					int end = ((MgTextBox)edText).getSelectionEnd();
					((MgTextBox)edText).setSelection(start, end);
					((MgTextBox)edText).setIgnoreMagicTextProcessing(true);
					edText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					((MgTextBox)edText).setIgnoreMagicTextProcessing(false);
				}
				else edText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}
	
	public void fetchBounds()
	{
		Object control = ControlRegistry.getInstance().getControl(target);
		if (control == null)
			return;
		if (control instanceof View)
		{
			Rect currBounds = GuiUtils.getCurrentBounds((View)control);
			// Current bounds are used only once bounds already holds a value and they are not
			// null; the first call falls back to GuiUtils.getBounds.
			if (bounds != null && currBounds != null)
			{
				bounds = currBounds;
			} 
			else
			{
				bounds = GuiUtils.getBounds((View)control);
			}
		}
		else if (control instanceof ComboBoxControl)
		{
			// A ComboBoxControl reports its own bounds.
			bounds = ((ComboBoxControl)control).getBounds();
		}
	}
	 
	public void applySuggestedValue()
	{
		//get control on which we want to set the suggested value
		Control control = (Control)target;				
		//get subcontrol on which we want to set the suggested value
		Object subControl = ControlRegistry.getInstance().getControl(control, controlId);
		// Only an MgRadioPanel receives a suggested value; anything else is ignored.
		if (subControl == null || !(subControl instanceof MgRadioPanel))
			return;
		GuiUtils.applySuggestedValue(((MgRadioPanel)subControl), showTitleBar);
	}
	
	void applyCursor()
	{
		CursorType cursorType = CursorType.fromValue(resultInt);
		// The cursor is applied through the application's filter, and succeeded is set once that
		// call returns.
		CoreApplication.getInstance().getFilter().setCursor(cursorType);
		result.succeeded = true;
	}
}
