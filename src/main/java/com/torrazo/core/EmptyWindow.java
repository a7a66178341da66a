/*
 * Hosts one client form as an Android activity and connects the activity's lifecycle, menus, keys
 * and pickers to the client's event system. onCreate registers the window as the application's
 * current activity and leaves it hidden until showForm makes it visible. finish and onDestroy send
 * dispose events through the form's view tree and remove it from the global lists. Menus are built
 * by starting a MenuLoader thread and waiting on menuLock until the menu is ready. Results from
 * the camera, crop, gallery and permission requests are written into the shared g_mg_value, and
 * the matching application mutex is notified to wake whichever thread is waiting.
 */
package com.torrazo.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.java.elemnts.ElementRegistry;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgHorizontalScroll;
import com.torrazo.controls.MgNavigationDrawer;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgVerticalScroll;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TableControl;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ExitAnimation;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.gui.MenuItemKind;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.EventFilter;
import com.torrazo.unipaas.gui.low.GuiEventManager;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewEventSender;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.gui.low.ImageUtils;
import com.torrazo.unipaas.gui.low.ControlHolder;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.KeyEventDispatcher;
import com.torrazo.unipaas.gui.MenuStyle;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.GuiMenuItem;
import com.torrazo.util.Logger;
import com.torrazo.util.Assert;
import com.torrazo.util.PermissionHelper;
import com.torrazo.util.ThemeColors;
import Controls.com.magicsoftware.support.ConfigurationListeners;
import Controls.com.magicsoftware.support.EventObservable;

import java.util.Iterator;
import java.util.Locale;

public class EmptyWindow extends AppCompatActivity {
	/**
	 * Set in onCreate and cleared in showForm; while it is true, onStart may hide the window so
	 * the form is not seen before it is built.
	 */
	boolean hideOnStart;
	/**
	 * Monitor used to hand a menu over from a MenuLoader thread. Callers create a fresh object
	 * before each load, because buildMenu and buildNavigationDrawer synchronize on it without
	 * creating it.
	 */
	Object menuLock;
	MyForm form;
	public Activity previousActivity;
	ExitAnimation exitAnimation;
	/**
	 * Set in onPause and cleared in onResume, so layout changes are handled only when the activity
	 * comes back after a pause.
	 */
	boolean paused;
	// saving original screen orientation, used to check if orientation changed
	int savedOrientation;

    // The element that holds reference to the last view that opened context menu
    View contextMenuView = null;
    /**
     * When set and able to go back, the back key moves the browser back one page instead of
     * closing the form.
     */
    MgWebBrowser webBrowser = null;

	/**
	 * The last menu built with the action-bar style; dispatchContextItem looks here first for a
	 * selected item id.
	 */
	ContextMenu2 actionBarMenu;

    public EventObservable observers = new EventObservable();
    public ConfigurationListeners configurationListeners = new ConfigurationListeners();
	public ElementRegistry elementRegistry = new ElementRegistry();
	/**
	 * Linear search over the menu's items by id; returns the first match, or null when no item has
	 * that id.
	 */
	private GuiMenuItem findMenuItem(ContextMenu2 menu, int itemId) {
		GuiMenuItem item;

		for (Iterator it = menu.getItemsIterator(); it.hasNext();) {
			item = (GuiMenuItem) it.next();

			if (item.getId() == itemId)
				return item;
		}

		return null;
	}

	/**
	 * Loads the menu on a MenuLoader thread, copies its usable items into the Android menu, and
	 * keeps action-bar menus for later lookups. It throws InterruptedException if the wait is
	 * interrupted.
	 */
	private void buildMenu(Menu m, View v, MenuStyle menuStyle) throws InterruptedException {
		ContextMenu2 menu;
		// The lock is taken before the loader starts, and any thread that notifies must hold it.
		// The notify therefore cannot happen before wait() has released the lock.
		synchronized (menuLock) {
			MenuLoader loader = new MenuLoader(this, null, v, menuStyle);
			loader.start();
			menuLock.wait();
			menu = loader.getMenu();
		} // synchronized
		populateMenu(m, menu, menuStyle);

		if (menuStyle == MenuStyle.MENU_STYLE_ACTION_BAR)
			actionBarMenu = menu;
	}

	// releases the drawables of a view by clearing their callbacks, breaking the references between view and drawable
	private static void releaseDrawable(View v) {

		Drawable drawable = null;
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			drawable = iv.getDrawable();
		}

		if (drawable != null) {
			drawable.setCallback(null);
			drawable = null;
		}

		// The background drawable is released for every view, not only for image views.
		if (v.getBackground() != null) {
			drawable = v.getBackground();
		}

		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	/**
	 * Empties a view group depth first, recursing into group boxes, subforms, tables and both
	 * scroll containers before their parent view is removed.
	 */
	public static void disposeChildren(ViewGroup form) {
		// The loop always takes child 0: each removeView shifts the remaining children down, and
		// the loop ends when the count reaches zero.
		while (form.getChildCount() > 0) {
			View v = form.getChildAt(0);
			if (v instanceof MgGroupBox || v instanceof Subform || v instanceof TableControl || v instanceof MgVerticalScroll || v instanceof MgHorizontalScroll)
				disposeChildren((ViewGroup) v);

			// The dispose event goes out while the view still has its tag and registry entry; both
			// are cleared only afterwards.
			ViewEventSender.sendEvent(EventType.DISPOSED, v, null); // dispatch dispose event for the view

			if (v.getTag() != null) {
				ControlRegistry.getInstance().unregister(v); // get rid of it's control holder object
				v.setTag(null);
			}
			form.removeView(v);
			releaseDrawable(v);
		}
	}

	private boolean titleBarVisible = true;
	private void setTitleBarVisible(boolean visible) {
		titleBarVisible = visible;
	}

	/**
	 * Registers each direct child of the form for a context menu, plus the children of any child
	 * that is a view group. Views nested three or more levels down are not registered.
	 */
	private void registerContextMenus(MyForm form) {
		int childrenCounter = form.getChildCount();
		for (int index = 0; index < childrenCounter; index++) {
			if ((form.getChildAt(index) instanceof ViewGroup)) {
				int numChilds = ((ViewGroup)form.getChildAt(index)).getChildCount();
				for (int i = 0; i < numChilds; i++) {
					registerForContextMenu(((ViewGroup)form.getChildAt(index)).getChildAt(i));
				}
			}
			registerForContextMenu(form.getChildAt(index));
		}
	}

	// update the tab colors from a parent form's or form's color change
	private void updateTabColors(boolean updateBackground) {
		// Only the form's second child is checked. A tab colour is filled in only when it is unset
		// or default, so an explicit tab colour is kept.
		if (form.getChildAt(1) != null && form.getChildAt(1) instanceof MgTabControl) {
			if (updateBackground) {
				if (((MgTabControl) form.getChildAt(1)).getTabBackgroundColor() == null || ((MgTabControl) form.getChildAt(1)).getTabBackgroundColor().isDefault()) {
					((MgTabControl) form.getChildAt(1)).setTabBackgroundColor(getBackgroundColor());
				}
			} else {
				if (((MgTabControl) form.getChildAt(1)).getTabTitleColor() == null || ((MgTabControl) form.getChildAt(1)).getTabTitleColor().isDefault()) {
					((MgTabControl) form.getChildAt(1)).setTabTitleColor(getTitleTextColor());
				}
			}
		}
	}

	@TargetApi(19)
	private boolean isDocumentUri(Uri uri) {
		return DocumentsContract.isDocumentUri(this, uri);
	}

	@TargetApi(19)
	private String getDocumentPath(Uri uri) {
		// The document id is split at ':' and the second part is used as the media row id. For
		// example, "image:42" gives the id "42".
		final String docId = DocumentsContract.getDocumentId(uri);
		final String[] split = docId.split(":");
		final String id = split[1];

		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { id };
		final String[] projection = new String[] { MediaStore.Images.Media.DATA };

		// Reads the file-path column of the external images table for that row. The result stays
		// "" when no row matches.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		final int columnIndex = cursor.getColumnIndex(projection[0]);
		String path = "";
		if (cursor.moveToFirst()) {
			path = cursor.getString(columnIndex);
		}
		cursor.close();
		return path;
	}

	public String getFilePath(Uri uri) {
		String filePath;
		// Document URIs exist only from KitKat on, so older versions always take the managed-query
		// path.
		boolean isAndroidVerHigherThanKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (isAndroidVerHigherThanKitKat && isDocumentUri(uri))
			filePath = getDocumentPath(uri);
		else {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// If the query returns no cursor the result is "". Otherwise the first row's data
			// column is read.
			Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);

			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
			} else
				filePath = "";
		}
		return filePath;
	}

	// drawable instances retrieved from ImageUtils have references to the
	// containing view, make sure these are released
	@Override
	public void finish() {
		// if we are closing a form, we have to bind context's current
		// Activity to
		// the one from which the new one was opened
		if (this.getIntent().getIntExtra("FormNumber", -1) == CoreApplication.getInstance().g_FormNumber) {
			// Only the topmost form, whose number equals the global counter, decrements the
			// counters and restores previousActivity as the current activity.
			--CoreApplication.getInstance().g_openForms;
			--CoreApplication.getInstance().g_FormNumber;
			CoreApplication.getInstance().currentActivity = previousActivity;
		}

		if (form != null) {
			// Sending dispose event to MyForms:
			// Loop through GUI tree and send dispose event to ALL control
			// including MyForms
			GuiEventManager.getInstance().sendEvent(EventType.DISPOSED, form, null);
			try {
				EventDispatcher.getInstance().dispatchEvent(EventType.DISPOSED, form, null);
			} catch (Exception e) {
		    	e.printStackTrace();
		    }

			// Children are disposed only after the form-level dispose events have been sent and
			// dispatched. The form is then removed from g_Forms.
			disposeChildren((ViewGroup) form);
			CoreApplication.getInstance().g_Forms.remove(form);
		}

		super.finish();

		// The animation is overridden only after super.finish(), and only when a non-default exit
		// animation was requested.
		if (exitAnimation != ExitAnimation.DEFAULT)
			overridePendingTransition(0, ExitAnimation.getAnimationResource(exitAnimation, false));
	}

	@Override
	public void onActivityResult(int rqstCode, int resultCode, Intent data) {

		// Request code 0 reads camera.jpg and 6709 reads crop.jpg, both under the external cache
		// folder named after the client application.
		if (rqstCode == 0 || rqstCode == 6709) {
			synchronized (CoreApplication.getInstance().g_CameraCropMutex) {
				try {
					MgValue g_mg_value = CoreApplication.getInstance().g_mg_value;
					Bitmap bMap = null;
					String cachePath = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString();
					String appName = ClientManager.getInstance().getAppName();
					String filePath;
					if (rqstCode == 0)
						filePath = cachePath + "/" + appName + "/camera.jpg";
					else
						filePath = cachePath + "/" + appName + "/crop.jpg";
					if (resultCode == RESULT_OK) {
						g_mg_value.stringValue = filePath;
						// Polls until the file decodes: at most 20 tries with a 200 ms sleep after
						// each failure, so up to about 4 seconds. The bitmap is recycled at once
						// because only its readability matters.
						for (int i = 0; i < 20; i++) {
							bMap = BitmapFactory.decodeFile(filePath);
							if (bMap != null) {
								bMap.recycle();
								break;
							}
							Thread.sleep(200);
						}
					} else {
						// When the result is cancelled or fails, the file is deleted and an empty
						// path is reported.
						FileUtils.deleteFile(filePath);
						g_mg_value.stringValue = "";
					}
		
				} catch (Exception ex) {
					Logger.getInstance().logException(ex);
				} finally {		
					// The notify is in finally, so the waiting thread is woken even if reading the
					// result throws.
					CoreApplication.getInstance().g_CameraCropMutex.notify();
				}
			}
		} else if (rqstCode == 1) {
			synchronized (CoreApplication.getInstance().g_GalleryMutex) {
				try {
					MgValue g_mg_value = CoreApplication.getInstance().g_mg_value;
					g_mg_value.stringValue = "";
					// The value was reset to "" above. It gets the path of the copied gallery.jpg
					// only when the result is OK and read permission is already granted.
					if (resultCode == RESULT_OK) {
						galleryUri = data.getData();
						if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							String src = getFilePath(galleryUri);
							String dest = CoreApplication.getInstance().getBaseContext().getExternalCacheDir().toString()
									+ "/" + ClientManager.getInstance().getAppName() + "/gallery.jpg";
							FileUtils.copyFileIfNeeded(src, dest, true, true);
							g_mg_value.stringValue = dest;
						}
					}
		
				} catch (Exception ex) {
					Logger.getInstance().logException(ex);
				} finally {
					CoreApplication.getInstance().g_GalleryMutex.notify();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Hides the keyboard first. Only the current activity relays the layout change to the
		// event manager.
		GuiUtils.hideSoftKeyboard(getForm());

		if (this == CoreApplication.getInstance().currentActivity) {
			try {
				GuiEventManager.getInstance().handleLayoutChange(form, null);
			} catch (Exception e) {
		    	e.printStackTrace();
		    }
		}

		configRestored = false; // next onResume does not require restore
		configPending = false;

		super.onConfigurationChanged(newConfig);

		// The drawer toggle receives the new configuration only after super has applied it.
		if (getNavigationDrawer() != null)
			getNavigationDrawer().getToggle().onConfigurationChanged(newConfig);

        // sent to all observers
        configurationListeners.notifyListeners();

	}

	public void setFormNumber(int formNumber) {
		// The form number is written only once; a number already in the intent is kept.
		if (this.getIntent().getIntExtra("FormNumber", -1) == -1)
			getIntent().putExtra("FormNumber", formNumber);
	}

	// Configuration change flags:
	boolean configPending = false; // indicates that a configuration change has
									// to be processed (after the first call to
									// onResume)
	boolean configRestored = false; // indicates that this is not the first
									// invocation of onResume

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        if (contextMenuView == null)
            return false; // just in case something goes wrong

        // add action bar elements evaluation here:
        dispatchContextItem(item.getItemId(), contextMenuView);

		return super.onContextItemSelected(item);
	}

	Uri galleryUri = null;

	public void setForm(MyForm f) {
		form = f;
	}

	public boolean keepAlive = false;

	/**
	 * True only on API level 19 when the lowercased model name contains one of three prefixes.
	 * onStart uses it to skip hiding the window.
	 */
	private boolean isSamsungLegacy() {
		String model = Build.MODEL.toLowerCase(Locale.getDefault());
		return Build.VERSION.SDK_INT == 19 && (model.contains("sm-") || model.contains("gt-") || model.contains("sgh-"));
	}

	public void setBackgroundColor(MgColor color) {

		if (color != null) {
			backgroundColor = color;
			// The action bar that is changed belongs to the application's current activity, which
			// is read from CoreApplication.
			EmptyWindow activity = (EmptyWindow) CoreApplication.getInstance().currentActivity;
			Drawable colorDrawable;
			// A default colour maps to the theme's primary colour; any other colour is converted
			// channel by channel from the stored MgColor.
			if (color.isDefault())
				colorDrawable = new ColorDrawable(ThemeColors.primaryColor);
			else {
				colorDrawable = new ColorDrawable(Color.argb(getBackgroundColor().getAlpha(), getBackgroundColor().getRed(), getBackgroundColor().getGreen(),
						getBackgroundColor().getBlue()));
			}

			activity.getSupportActionBar().setBackgroundDrawable(colorDrawable);

			// The status bar colour is set only on Lollipop and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				applyStatusBarColor();

			updateTabColors(true);
		}
	}

	@TargetApi(21)
	private void applyStatusBarColor() {
		getWindow().addFlags(0x80000000);
		// Each RGB channel is scaled to 80% and truncated, and alpha is kept; for example, red 200
		// becomes 160 and green 255 becomes 204.
		getWindow().setStatusBarColor(Color.argb(getBackgroundColor().getAlpha(), (int) (getBackgroundColor().getRed() * 0.8),
				(int) (getBackgroundColor().getGreen() * 0.8), (int) (getBackgroundColor().getBlue() * 0.8)));
	}

	// assigns title string to the title bar of the current window
	public void applyTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		// Applying the title drops any earlier span, so the stored title colour is applied again.
		// Nothing changes if no title colour has been set.
		setTitleColor(getTitleTextColor());
	}

    public boolean isTitleBarVisible() {
        return titleBarVisible;
    }

    public MgNavigationDrawer getNavigationDrawer() {
		return navigationDrawer;
	}

	public void setTitleColor(MgColor color) {

		if (color != null) {
			titleColor = color;

			ActionBar actionBar = getSupportActionBar();
			// The span covers the whole current title. A default colour gives black text.
			Spannable text = new SpannableString(actionBar.getTitle());
			int colorToSet;
			if (color.isDefault())
				colorToSet = Color.BLACK;
			else {
				colorToSet = Color.argb(titleColor.getAlpha(), titleColor.getRed(), titleColor.getGreen(), titleColor.getBlue());
			}
			text.setSpan(new ForegroundColorSpan(colorToSet), 0, actionBar.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(text);
			updateTabColors(false);
		}

	}

	public MgColor getBackgroundColor() {
		return backgroundColor;
	}

	public MgColor getTitleTextColor() {
		return titleColor;
	}

	MgNavigationDrawer navigationDrawer = null;
	MgColor backgroundColor = null;
	MgColor titleColor = null;
	TableControl tableControl = null;

	public GuiWindow getGuiWindow() {

		// Returns null when no form is set. Otherwise it follows the form's ViewTag to its owner's
		// GUI object.
		return form != null ? (GuiWindow) ((ViewTag) form.getTag()).getOwner().getGuiObject() : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The previous activity is remembered and this window becomes current before anything
		// else. finish restores it later.
		previousActivity = CoreApplication.getInstance().currentActivity;
		if (previousActivity instanceof startact) {
			previousActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		CoreApplication.getInstance().currentActivity = this;

		Intent intent = getIntent();
		boolean isPopup = intent.getBooleanExtra("isPopup", false);
		boolean isNavigationDrawer = intent.getBooleanExtra("isNavigationDrawer", false);
		setTitleBarVisible(intent.getBooleanExtra("showTitleBar", true));
		// The exit animation comes from the enum ordinal in the intent, defaulting to ordinal 0.
		exitAnimation = ExitAnimation.values()[intent.getIntExtra("exitAnimation", 0)];

		// Both the theme and the window flag must be set before super.onCreate, while the window
		// is still being set up.
		if (!isPopup)
			setTheme(R.style.AppTheme);
		else
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

		super.onCreate(savedInstanceState);

		// prevent screenshots of the window when requested by the client settings
		if (ClientManager.getInstance().getDisableScreenshots().equalsIgnoreCase("Y"))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// Every window starts with the theme's primary colour and a flat action bar.
		// setBackgroundColor may replace it later.
		ColorDrawable actionBarDrawable = new ColorDrawable();
		actionBarDrawable.setColor(ThemeColors.primaryColor);
		getSupportActionBar().setBackgroundDrawable(actionBarDrawable);
		getSupportActionBar().setElevation(0.0f);

		if (!titleBarVisible)
			getSupportActionBar().hide();

		// The drawer view is inflated only when the intent asks for it. Otherwise the home button
		// is disabled.
		if (isNavigationDrawer)
			navigationDrawer = (MgNavigationDrawer) View.inflate(this, R.layout.navigation_drawer, null);
		else
			getSupportActionBar().setHomeButtonEnabled(false);

		// remember the default text colors of the current theme
		EditText editText = new EditText(this);
		CoreApplication.getInstance().setDefaultTextBoxColor(editText.getTextColors().getDefaultColor());
		TextView textView = new TextView(this);
		CoreApplication.getInstance().setDefaultLabelColor(textView.getTextColors().getDefaultColor());

		// Keeps the window hidden until showForm runs.
		hideOnStart = true;

		// Wakes one thread waiting for this window to be created.
		synchronized (CoreApplication.getInstance().g_CreateFormMutex) {
			CoreApplication.getInstance().g_CreateFormMutex.notify();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// add action bar elements to action bar
		try {
			EventDispatcher.getInstance().dispatchEvent(EventType.MENU_OPENING, form, null);
			// One new lock is shared by the two menu builds and the drawer build that follow. Each
			// waits in turn, so they run one after another.
			menuLock = new Object();
			buildMenu(menu,null, MenuStyle.MENU_STYLE_CONTEXT);
			buildMenu(menu,null, MenuStyle.MENU_STYLE_ACTION_BAR);
			buildNavigationDrawer();
		} catch (Exception e) {
	    	e.printStackTrace();
	    }

		return result;
	}

	@Override
	protected void onDestroy() {
		// The form is disposed and the window is removed from g_Windows before observers are
		// dropped and super.onDestroy runs.
		if (form != null) {
			form.dispose();
		}

        if (CoreApplication.getInstance().g_Windows.contains(this)) {
            CoreApplication.getInstance().g_Windows.remove(this);
        }

		Runtime.getRuntime().gc();
		observers.deleteObservers();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		try {
			// Broadcasts to a class named after the package, found by reflection, only when the
			// intent carries the notification flag. Any exception, including missing extras or a
			// missing class, is ignored.
			if (intent.getExtras().getBoolean("firebaseNotification")) {
				String className = CoreApplication.getInstance().currentActivity.getApplicationContext().getPackageName() + ".MyFirebaseNotificationClickReceiver";

				Class<?> clazz = Class.forName(className);
				Intent i = new Intent(this, clazz);
		        sendBroadcast(i);
			}
				
		} catch (Exception e) {
			
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (getNavigationDrawer() != null && getNavigationDrawer().getToggle().onOptionsItemSelected(item)) {
      	    return true;
        }

		// add action bar elements evaluation here:
		dispatchContextItem(item.getItemId(),form);

		return super.onOptionsItemSelected(item);
	}

	// marks the activity as paused and saves the current screen orientation
	@Override
	protected void onPause() {
		paused = true;
		// saving current screen orientation
		savedOrientation = getResources().getConfiguration().orientation;

		// Client event filtering is suspended while paused and resumed in onResume.
		EventFilter filter = CoreApplication.getInstance().getFilter();
		if (filter != null)
			filter.suspend();

		GuiUtils.hideSoftKeyboard(getCurrentFocus());

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (getNavigationDrawer() != null)
			getNavigationDrawer().getToggle().syncState();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		MgValue g_mg_value = CoreApplication.getInstance().g_mg_value;

		switch (requestCode) {
		case 201:
			synchronized (CoreApplication.getInstance().g_PermissionMutex) {
				// Only request code 201 is handled. The result is true only if at least one result
				// exists and the first one was granted, so an empty result array gives false.
				g_mg_value.booleanValue = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				CoreApplication.getInstance().g_PermissionMutex.notify();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		EventFilter filter = CoreApplication.getInstance().getFilter();
		if (filter != null)
			filter.resume(true);

		boolean orientationChanged = false;

		// check if screen orientation was changed
		int newOrientation = getResources().getConfiguration().orientation;
		// savedOrientation is 0 until the first pause, so on the first resume this flag is true;
		// nothing happens because paused is still false.
		if (savedOrientation != newOrientation)
			orientationChanged = true;

		// After a pause, the form's layout is recalculated only when the orientation differs, and
		// the form is made visible again in either case.
		if (paused && form != null) {
			if (orientationChanged) {
				// saving new screen orientation:
				savedOrientation = getResources().getConfiguration().orientation;
				try {
					GuiEventManager.getInstance().handleLayoutChange(form, null);
				} catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
			paused = false;
			form.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// if current control is the form's wallpaper image,
		// set the control to be the form
		if ( (v instanceof ImageView) && form.getWallpaper() == v )
			v = form;

		// Views without a control holder, and subforms, get no client menu items.
		ControlHolder controlHolder = ControlRegistry.getInstance().getControlHolder(v);
		if (controlHolder == null || v instanceof Subform)
			return;

		if(!(v instanceof TableControl) && !(v instanceof MgGroupBox))
		{
			ControlItem control = (ControlItem) controlHolder.getControl();

			// need to check additional conditions for existence of context menu
			try {
				// A form counts as editable. Other controls clear the menu unless they are
				// modifiable and have a context menu; tables and group boxes skip this check.
				boolean editable = control.isModifiable() || v instanceof MyForm;
				if (!control.hasContextMenu() || !editable) {
					menu.clear();
					return;
				}

			} catch (Exception e) {
		    	e.printStackTrace();
		    }
		}

		try {
			EventDispatcher.getInstance().dispatchEvent(EventType.MENU_OPENING, v, null);
			// A new lock is made for this load, and the view is remembered only after the menu was
			// built without an exception.
			menuLock = new Object();
			buildMenu(menu, v, MenuStyle.MENU_STYLE_CONTEXT);
				
			// save reference to the view that opened the context menu
			contextMenuView = v;
	
		} catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Hides the window only while hideOnStart is set, below API 23, and not on the device
		// models matched by isSamsungLegacy.
		if (!isSamsungLegacy() && hideOnStart && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			setVisible(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// On Enter release a synthetic event is created with the same action and key code 13. It
		// is sent as KEY_DOWN to the focused view, and the original event still goes to super.
		if( event.getAction() == KeyEvent.ACTION_UP  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER  ){

            KeyEvent enterDownEvent = new KeyEvent(event.getAction(), 13);
            KeyEventDispatcher.getInstance().dispatchEvent(EventType.KEY_DOWN, getCurrentFocus(), enterDownEvent);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ClientManager.getInstance().setLastUserActivityTime(Assert.getCurrentTime());

		// Every back-key path returns true, so the default back handling never runs. The form
		// closes only through the CLOSING event.
		if (keyCode == event.KEYCODE_BACK) {

			if (getNavigationDrawer() != null && getNavigationDrawer().isDrawerOpen(Gravity.LEFT)) {
				getNavigationDrawer().closeDrawers();
			} else if (webBrowser != null && webBrowser.canGoBack()) {
				webBrowser.goBack();
				return true;
			} else {

				int formNumber = this.getIntent().getIntExtra("FormNumber", -1);

				// CLOSING is sent only when this window holds the topmost form number and g_Forms
				// has an entry at that index.
				if ((CoreApplication.getInstance().g_FormNumber != null) && (formNumber == CoreApplication.getInstance().g_FormNumber)
						&& (CoreApplication.getInstance().g_Forms.size() > formNumber)) {

					MyForm f = (MyForm) CoreApplication.getInstance().g_Forms.get(CoreApplication.getInstance().g_FormNumber);
					// Sending closing event to MyForms:
					// Loop through GUI tree and send closing event to ALL
					// control including MyForms
					GuiEventManager.getInstance().sendEvent(EventType.CLOSING, f, null);
				}
			}
		} else
			return super.onKeyDown(keyCode, event);

		return true;

	}

	@Override
	public void onUserInteraction() {
		ClientManager.getInstance().setLastUserActivityTime(Assert.getCurrentTime());
		super.onUserInteraction();
	}

	public void dispatchContextItem(int itemId, View view) {
		try {
			GuiMenuItem item = null;
			ContextMenu2 menu = null;

			// Action-bar items are looked up first. If none matches, the context menu for the view
			// is loaded and searched.
			if (actionBarMenu != null)
				item = findMenuItem(actionBarMenu, itemId);

			if (item == null) {
				menuLock = new Object();
				synchronized (menuLock) {
					MenuLoader loader = new MenuLoader(this, null, view,MenuStyle.MENU_STYLE_CONTEXT);
					loader.start();
					menuLock.wait();
					menu = loader.getMenu();
				} // synchronized
				item = findMenuItem(menu, itemId);
			}

			// send information about the chosen item
			ViewTag v = (ViewTag) view.getTag();
			// The item may be null when neither menu has the id; it is stored on the view's tag
			// before MENU_ITEM_SELECTED is dispatched.
			v.setSelectedMenuItem(item);

            EventDispatcher.getInstance().dispatchEvent(EventType.MENU_ITEM_SELECTED, view, null);

		} catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Reuses the menuLock set by the caller and passes the loaded menu to the drawer only when one
	 * was returned.
	 */
	private void buildNavigationDrawer() throws InterruptedException {
		ContextMenu2 menu;

		synchronized (menuLock) {
			MenuLoader loader = new MenuLoader(this, null, null, MenuStyle.MENU_STYLE_NAVIGATION_DRAWER);
			loader.start();
			menuLock.wait();
			menu = loader.getMenu();

		} // synchronized
		if (menu != null)
			getNavigationDrawer().setNavigationDrawerMenu(menu);
	}

	public void populateMenu(Menu menu, ContextMenu2 basicMenu, MenuStyle menuStyle) {
		if (basicMenu != null) {
			String title;
			int id;

			GuiMenuItem item;
			MenuItem menuItem;
			int index;
			Iterator it;

			// The index starts after any existing entries, because getItem reads by position. For
			// example, with 2 items already present, the first added item is read at position 2
			// and the next at 3.
			index = menu.size();
			for (it = basicMenu.getItemsIterator(); it.hasNext();) {
				item = (GuiMenuItem) it.next();

				title = item.getText();
				id = item.getId();

				// Only visible, enabled items that are neither separators nor submenus are added.
				// Skipped items do not advance the index.
				if (item.isVisible() && (item.getKind() != MenuItemKind.SEPARATOR) && (item.getKind() != MenuItemKind.MENU) && item.isEnabled()) {
					menu.add(Menu.NONE, id, Menu.NONE, GuiUtils.formatMenuText(title));
					menuItem = menu.getItem(index);

					menuItem.setEnabled(item.isEnabled());

					if (menuStyle == MenuStyle.MENU_STYLE_ACTION_BAR) {
						menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

						// loading icon
						String imagePath = item.getImagePath();
						if (imagePath != null) {
							// Action-bar icons are scaled to fit a square whose side is the action
							// bar's height.
							int size = getSupportActionBar().getHeight();
							menuItem.setIcon(ImageUtils.getCachedDrawable(imagePath,true,
									size,size, ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT, true));
						}
					}

					index++;
				}
			}
		}
	}

	public void showForm() {

        // The window is added to g_Windows only once, even if showForm runs again.
        if(CoreApplication.getInstance().g_Windows.contains(this) == false) {
            CoreApplication.getInstance().g_Windows.add(this);
        }

		// Context menus are registered after the form's children exist, so the form must be set
		// before this runs.
		registerContextMenus(form);

		form.setTableControl(tableControl);

		// A hidden form stays invisible, but hideOnStart is cleared either way.
		if (!form.hidden) {
			setVisible(true);
		}
		hideOnStart = false;

		// Only non-dialog forms fill the window and listen for layout changes; dialogs keep their
		// own size.
		if (!form.isDialog()) {

			// To support rotation, set the layout to fill its parent (Activity/Dialog)
			ViewGroup.LayoutParams params = form.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			form.setLayoutParams(params);

			// register on layout listener to catch changes in screen size
			registerLayoutListener();
		}

		form.afterShow();
	}

	public MyForm getForm() {
		return form;
	}

	private void registerLayoutListener() {
		// add a layout change listener to the form's "FormLayer" changes
		View formLayer = GuiUtils.getFormLayer(form);

		// No listener is added when the form has no form layer.
		if (formLayer != null) {
			formLayer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	// listens for layout changes of the form layer
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);
}
