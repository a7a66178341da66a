/*
 * Static helpers for the runtime's Android view layer: converting between pixels and 96-per-inch
 * units, building controls and attaching them to their parents, measuring text, images and fonts,
 * setting up keyboards and input types, reading theme colours, and copying table editor text back
 * into its cells. The pixel conversions share one lazily filled DPI cache, which is read from the
 * current activity on the first getDpiX or getDpiY call. createControl works in a fixed order: it
 * builds the control or style, gives views a tag, then adds them to the parent's tab page or
 * layout.
 */
package com.torrazo.unipaas.gui.low;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirara.java.elemnts.ElementRegistry;
import com.torrazo.controls.ContainerLayout;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TabPage;
import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.core.R;
import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.CheckBoxStyle;
import com.torrazo.unipaas.gui.EditType;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.util.Assert;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Logger;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GuiUtils extends ControlViewHelper{

	/**
	 * Cached [x, y] DPI. It stays null until getDpiX or getDpiY first calls initDisplayDpi, and
	 * nothing in this class resets it, so later changes to the display or the custom DPI are not
	 * picked up.
	 */
	static float[] displayDpi = null;
	
	/**
	 * Converts pixels to 96-per-inch units, and the int cast truncates the result. Example: 101 px
	 * at 320 dpi gives 9696 / 320 = 30.3, so 30.
	 */
	public static int toDp(int pixels, boolean horizontal) {
		if (horizontal) {
			return (int)(pixels * 96 / GuiUtils.getDpiX());
		}
		else {
			return (int)(pixels * 96 / GuiUtils.getDpiY());
		}
	}
	
	/**
	 * Inverse of toDp, also truncating. Example: 30 units at 320 dpi gives 100 px, so a round trip
	 * from 101 px comes back as 100.
	 */
	public static int toPixels(int dp, boolean horizontal) {
		if (horizontal) {
			return (int)(dp * GuiUtils.getDpiX() / 96.0f);
		}
		else {
			return (int)(dp * GuiUtils.getDpiY() / 96.0f);
		}
	}

	/**
	 * return the current orientation of the screen 
	 * @param activity
	 * @return Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT
	 */
	public static int getScreenOrientation(Activity activity) {
		WindowManager windowManager =  (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = activity.getResources().getConfiguration();
		// Combines the rotation with the configuration to find the device's natural orientation,
		// not its current one. Example: a phone turned to ROTATION_90 that shows landscape reports
		// PORTRAIT, while a tablet at ROTATION_0 that shows landscape reports LANDSCAPE.
		int rotation = windowManager.getDefaultDisplay().getRotation();

		// Search for the natural position of the device
		if (  ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||

				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
						config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * @return BitmapDrawable from byte array 
	 */
	public static BitmapDrawable decodeDrawable(byte[] imageBytes) {
		// Returns null for null or empty input, and also when decoding throws; the exception is
		// logged, not rethrown.
		BitmapDrawable drawable = null;

		try {
			if (imageBytes != null && imageBytes.length > 0) {
				drawable = ImageUtils.decodeStream(new ByteArrayInputStream(imageBytes));
			}
		} catch (Exception e) {
			UniPaasBridge.logException(e);
		}

		return drawable;
	}
	
	public static View createGroupBox(Context context){
		// The handler object is not kept here. Registering the box in ParentsRegistry is what lets
		// it be found later as a parent.
		MgGroupBox group = new MgGroupBox(context);
		group.initialize();
    	new GroupBoxHandler(group);
    		
    	//Add GroupBox to the collection of parents
    	ParentsRegistry.getInstance().add(group);
		return group;
	}
	
	/**
	 * Measures the width and height of a text
	 * @param font
	 * @param text
	 * @param view
	 * @return the measured size
	 */
	public static ElementRegistry measureText(Typeface font, String text, View view){
		// The font argument is not applied; the measurement uses a copy of the view's own paint,
		// so the view is not altered. getTextBounds gives the tight ink box of the glyphs. If the
		// view is not a TextView, or the text is null, the size object is returned as constructed.
		ElementRegistry size = new ElementRegistry();
		if(view != null && text != null && view instanceof TextView){
    		TextView tv1 = (TextView) view;
			Paint paint = new Paint(tv1.getPaint());
	        Rect bounds = new Rect();
	        paint.getTextBounds(text, 0, text.length(), bounds);
	        size.setWidth(bounds.width());
	        size.setHeight(bounds.height());
  		}
		return size;
	}
	
	/**
	 * Measures the width and height of an image
	 * 
	 * @param fileName
	 * @return the measured size
	 */
	public static ElementRegistry measureImage(String fileName){
		ElementRegistry pSize = new ElementRegistry();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Only the image header is read and no bitmap is allocated. If the file cannot be decoded,
	    // Android leaves outWidth and outHeight at -1.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(fileName, options);
		pSize.setWidth(options.outWidth);
		pSize.setHeight(options.outHeight);
		return pSize;
	}
	
	public static MyForm initAlignmentTables() {
		MyForm form = null;

		// Returns the form only when the current activity is an EmptyWindow, and null otherwise.
		if (CoreApplication.getInstance().currentActivity instanceof EmptyWindow) {
			EmptyWindow ew = (EmptyWindow)CoreApplication.getInstance().currentActivity;
			if(ew != null)
				form = ew.getForm();			
		}
		return form;
	}
	
	
	
	/**
	 * method with basic code to create requested control
	 * @param ctrl - instance of control which have to be created
	 */
	public static Object createControl(ActionCode action, int controlStyle, View parentComp, Control ctrl, ArrayList comboStringsLst, ArrayList comboDataLst, int selItem, boolean isSpecial, boolean skipLineControl, Type dataTypeHyperLink, int hyperlinkId, Object extraInfo, boolean isMultiline,  EditType controlType){
		// Line controls, unless skipLineControl is set, produce a ControlStyle instead of a view.
		// Every other action builds a view for its ActionCode. Views that are not exempt from
		// tagging get a tag, and any View result is then added to its parent.
		Object result = null;
		View resultView = null;
		boolean setTag = true;
		
		if(isLineControl(ctrl) && !skipLineControl){
			ControlStyle style;
			// A tab control keeps its pages in a list whose position is the 1-based tab index.
			// Pages are appended until the list is long enough. Example: index 3 with one existing
			// page adds two pages, then uses get(2).
			if(parentComp instanceof MgTabControl){
				int index = ((ControlBase)ctrl).getTabIndex();
				while(((MgTabControl) parentComp).getTabPages().size() < index)
					((MgTabControl) parentComp).getTabPages().add(new TabPage(parentComp.getContext(), (MgTabControl) parentComp));
				style = ControlStyle.create(action, ctrl, (View) ((MgTabControl) parentComp).getTabPages().get(index-1), 0, 0);
			}
			else{
				style = ControlStyle.create(action, ctrl, parentComp, 0, 0);
			}
			// A ControlStyle is not a View, so it gets no tag.
			setTag = false;
			result = style;
		}
		else{
			switch(action){
				case CREATE_LABEL:
					result = createLabel(parentComp.getContext());
					break;
				case CREATE_EDIT:
					result = createTextBox(isMultiline, controlType, parentComp.getContext(), ctrl.getDataType());
					break;
				case CREATE_BUTTON:
					setTag = false;
					result = createButton(ctrl.getButtonType(), parentComp.getContext());
					break;
				case CREATE_IMAGE:
					result = createPictureBox(parentComp.getContext());
					break;
				case CREATE_CHECK_BOX:
					// A style that matches none of these cases leaves resultView null, which trips
					// the assertion below.
					switch (CheckBoxStyle.fromInt(controlStyle)){
						case CHECKBOX_MAIN_STYLE_BUTTON:
						case CHECKBOX_MAIN_STYLE_BOX:
							resultView = createCheckBox(parentComp.getContext());
							break;
						case CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON:
							resultView = createTwoStateButton(parentComp.getContext());
							break;
						case CHECKBOX_MAIN_STYLE_SWITCH:
							resultView = createCustomCheckBox(parentComp.getContext());
					}
					result = resultView;
					break;
				case CREATE_COMBO_BOX:
					result = createComboBox(parentComp.getContext());
					break;
				case CREATE_TABLE:
					resultView = createTableControl(ctrl, comboDataLst, selItem, controlStyle, extraInfo);
					result = resultView;
					// The new table is recorded in the table list of its enclosing form's ViewTag,
					// so findParentForm must reach a MyForm whose tag is a ViewTag.
					MyForm form = (MyForm) findParentForm(parentComp);
					((ViewTag)form.getTag()).getTables().add((TableControl) resultView);
					setTag = false;
					break;
				case CREATE_COLUMN:
		        	// Control positions are 1-based and columns are 0-based, so position 1 becomes
		        	// column 0.
		        	result = getTableData((TableControl)parentComp).createColumn(ctrl, ctrl.getPosition()-1);
		        	setTag = false;
					break;
				case CREATE_BROWSER: 
					result = createWebBrowser(parentComp.getContext());
					break;
				case CREATE_GROUP:
					resultView = createGroupBox(parentComp.getContext());
					result = resultView;
					setTag = false;
					break;
				case CREATE_SUB_FORM:
					// No new view is built; the result comes from markViewSpecial applied to the
					// parent.
					result = markViewSpecial(parentComp, isSpecial);
					setTag = false;
					break;
				case CREATE_TAB:
					result = createTabControl(parentComp.getContext());
					break;
				case CREATE_RADIO_CONTAINER:
					result = createRadioPanel(parentComp.getContext(), ((ControlBase)ctrl).hasProperty(676));
					break;
			}
		}
			
		// Any action not handled by the switch also leaves result null and fails here.
		Assert.assertTrue(result != null);
    	/* everything is initialized with a tag here, except controls that take care of it themselves */
    	if (setTag)
    		initTag((View) result);
		// Only View results are attached, so ControlStyle results never are. For a tab control,
		// the same page-growing rule as above places the view on page tabIndex - 1.
		if(parentComp instanceof MgTabControl && result instanceof View){
			int index = ((ControlBase)ctrl).getTabIndex();
			while(((MgTabControl) parentComp).getTabPages().size() < index)
				((MgTabControl) parentComp).getTabPages().add(new TabPage(parentComp.getContext(), (MgTabControl) parentComp));
			((MgTabControl) parentComp).getTabPages().get(index-1).addView((View) result);
		}
		else if((parentComp instanceof ContainerLayout || parentComp instanceof MgGroupBox) && result instanceof View)
	       	((ViewGroup) parentComp).addView((View) result);
		
		return result;
	}

	/**
	 * Convenience form: line controls are skipped, multiline is assumed, and no combo lists or
	 * selection are passed. The style property is read only for check boxes, and 0 is used
	 * otherwise.
	 */
	public static Object createControl(ActionCode action, View parentComp, Control ctrl) {
		boolean isSpecial = false;
		boolean skipLineControl = true;
		Type dataTypeHyperLink = null;
		int hyperlinkId = 0;
		Object extraInfo = null;
		boolean isMultiline = true;
		int controlStyle = (action == ActionCode.CREATE_CHECK_BOX) ? ctrl.getStyleProperty().getIntValue() : 0;
		return createControl(action, controlStyle, parentComp, ctrl, null, null, 0, isSpecial, skipLineControl, dataTypeHyperLink, hyperlinkId,
				extraInfo, isMultiline,  EditType.NONE);
	}
	
	/**
	 * Set the current tab page manually, without raising tab page change events
	 * @param tabId
	 * @param tabControl
	 */
	public static void setCurrentTab(int tabId, MgTabControl tabControl){
		tabControl.tabChangeEventsEnabled = false;
		tabControl.tabChangeEventsEnabled = true; 
		// Events are suppressed only around setCurrentItem. If the pager is already on tabId,
		// nothing changes.
		if(tabControl.getViewPager().getCurrentItem() != tabId)
 		{
			tabControl.tabChangeEventsEnabled = false;
			tabControl.getViewPager().setCurrentItem(tabId);
			tabControl.tabChangeEventsEnabled = true;
 		}
		
	}
	
	public static void hideKeyboard(View view) {
		if (view != null) {
			// A null view is ignored. The view's window token is used, so a detached view has no
			// window to act on.
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable background) {
		// Setting the same drawable again is skipped. Below JELLY_BEAN, setBackground does not
		// exist, so the older setBackgroundDrawable is used, and the lint annotation covers the
		// newer call.
		if (view.getBackground() != null && 
			view.getBackground().equals(background))
			return;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }
	
	/*
	 * Intentionally empty.
	 */
	public static void ignore(View view, boolean value){
	}
	
	
	/*
	 * Intentionally empty.
	 */
	public static void ignoreFlag(Object ignoreMe, boolean value){
	}

	public static void applyImageTag(View view, boolean isControl, int width,
			int height) {
		// The tag must be a ViewTag. A named image, loaded at the given width and height, takes
		// precedence over the tag's stored drawable; if neither exists, nothing is applied.
		ViewTag tag = (ViewTag)view.getTag();
		ImageStyle imageStyle = tag.getImageStyle();
		BitmapDrawable drawable = null;
		if (tag.getImageName() != null)
			drawable = ControlViewHelper.loadImageDrawable(tag.getImageName(), width, height, imageStyle, true);
		else
			drawable = tag.getImageDrawable();
		if (drawable != null)
			ControlViewHelper.applyImageDrawable(drawable, tag.getImageName(), isControl,
				view, imageStyle);
		
	}
	
	public static void setPasswordInputType(MgTextBox editText) {
		// Only fields whose class bits are TYPE_CLASS_TEXT are changed. Number and phone fields
		// keep their input type untouched.
		if ((editText.getSavedInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {//checks if the edittext is a simple edittext
			editText.setInputType(editText.getSavedInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setTypeface(Typeface.DEFAULT);
		}
	}
	
	public static void setKeyboardType(MgTextBox editText, String keyboardType) {
		// Matching ignores case. "numeric" and "numberpad" both give a number field, and
		// "namephonepad" gives plain text. Any unknown value leaves the input type as it was.
		if (keyboardType.equalsIgnoreCase("numeric")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (keyboardType.equalsIgnoreCase("url")) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
		} else if (keyboardType.equalsIgnoreCase("numberpad")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (keyboardType.equalsIgnoreCase("phonepad")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (keyboardType.equalsIgnoreCase("namephonepad")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (keyboardType.equalsIgnoreCase("email")) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		}
		
		// "ime_force_off" is matched case-sensitively and only takes effect if no earlier call
		// marked the box as set. Every value except "default" then marks it, so setting "email"
		// and then "ime_force_off" leaves the email type in place.
		if (DisplayWidth.isJapanese()) {
			if (keyboardType.equals("ime_force_off") && !editText.getIsKeyboardTypeSet()) {
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			if (!keyboardType.equalsIgnoreCase("default")) {
				editText.setIsKeyboardTypeSet(true);
			}
		}
	}

	/**
	 * Recursively commit table's text for all edit controls
	 * in the given container
	 * @param container - container control
	 */
	public static void commitTableText(ContainerLayout container) {
		// Null or inactive containers are skipped. Recursion goes only into Subform children, so
		// tables inside other kinds of child views are not visited.
		if (container != null && container.isActive()) {
			//invoke method recursive for container's controls 
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view instanceof Subform)
					commitTableText((Subform)view);
				else if (view instanceof TableControl) {					
					TableControl table = (TableControl)view;
					// Only the current row is committed: each EditControl in that adapter row with
					// an editor gets the editor's text. The current row must be a valid adapter
					// position.
					int currentRec = getTableData(table).getCurrentRow();
					//find controls belongs to current table's row and commit their text 
					for (Object obj : (Iterable<?>) (TableRow) table.getListView().getAdapter()
																			.getItem(currentRec))
						if (obj instanceof EditControl && ((EditControl)obj).getEditor() != null) {							
							MgTextBox textBox = (MgTextBox)(((EditControl)obj).getEditor());
							((EditControl)obj).setText(textBox.getText().toString());
						}
				}
			}
		}
	}

	public static int getThemeBackgroundColor(Context context){
		int backgroundColor;

		// When the theme does not define colorBackground, the given fallback value is returned.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
		backgroundColor = a.getColor(0, 0xFF00FF);
		return backgroundColor;
	}

	public static View getCurrentTable() {
		// The current activity must be an EmptyWindow. When its form has no tag, null is returned.
		EmptyWindow activeWindow = (EmptyWindow)CoreApplication.getInstance().currentActivity;
		View table = null;
		if(activeWindow.getForm().getTag() != null)
			table = ((ViewTag)activeWindow.getForm().getTag()).getActiveTable();
		return table;
	}

	public static void postUpdate(final View view){
    	// new Handler() binds to the calling thread's Looper, so this must be called on a thread
    	// that has one, such as the UI thread.
    	Handler h = new Handler();
    	h.post(new PostUpdateTask());
	}

	public static void setVisibilityAlpha(View view, boolean visible){
		float alpha = 0;
		if(visible)
			alpha = 1;
		// A zero-length animation with fillAfter pins alpha at 0 or 1 without changing the
		// visibility flag, so the view keeps its place in the layout.
		AlphaAnimation alphaUp = new AlphaAnimation(alpha , alpha);
		alphaUp.setDuration(0);
		alphaUp.setFillAfter(true);
		view.startAnimation(alphaUp);
	}

	public static void setImeAction(MgTextBox textBox, String imeValue)
	{
		// Matching ignores case, and unknown values leave the IME options as they were. The
		// return-key flag is set in every case.
		if (imeValue.equalsIgnoreCase("go"))
		{
			textBox.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
		else if (imeValue.equalsIgnoreCase("next"))
		{
			textBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		else if (imeValue.equalsIgnoreCase("previous"))
		{
			textBox.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
		}
		else if (imeValue.equalsIgnoreCase("search"))
		{
			textBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		}
		else if (imeValue.equalsIgnoreCase("done"))
		{
			textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		textBox.setIsReturnKeySet(true);
	}

	public static float getDpiX() {
		// The first call fills the cache for both axes.
		if (GuiUtils.displayDpi == null) {
			initDisplayDpi();
		}

		return displayDpi[0];
	}

	public static float getDpiY() {
		if (GuiUtils.displayDpi == null) {
			initDisplayDpi();
		}

		return displayDpi[1];
	}
		
	/**
	 * get the device dpi [x,y]
	 */
	private static void initDisplayDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		// The current activity must exist on the first call, because the metrics come from its
		// window.
		CoreApplication.getInstance().currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float customDpi = CoreApplication.getInstance().MainAct.getCustomDeviceDpi();
		// -1 means there is no custom DPI; any other value is used for both axes.
		if (customDpi != -1) {
			displayDpi= new float[] { customDpi , customDpi };
		}
		else {
			float xdpi = metrics.xdpi;
			float ydpi = metrics.ydpi;
			int densityDpi = metrics.densityDpi;

			// When both physical values read exactly 72, the density bucket is used for both axes
			// instead.
			if (xdpi == 72 &&  ydpi == 72)
				displayDpi = new float[]{densityDpi,densityDpi};
			else
				displayDpi = new float[]{xdpi,ydpi};
		}
		
		// The log shows the raw metrics and the custom value, not the DPI that was chosen.
		Logger.getInstance().debug("GuiUtils::getDisplayPixelsPerInch  device dpi: " +
				"[%f,%f], custom dpi: %f", metrics.xdpi, metrics.ydpi, customDpi);
	}

	public static MgColor getThemeColor(Context context){
		int backgroundColor = getThemeBackgroundColor(context);
		// Only red, green and blue are copied from the theme colour; alpha stays as the new
		// MgColor has it.
		MgColor MgColor = new MgColor();
		MgColor.setRed(Color.red(backgroundColor));
		MgColor.setBlue(Color.blue(backgroundColor));
		MgColor.setGreen(Color.green(backgroundColor));
		return MgColor;
	}

	public static FrameLayout getContentFrame(View view){
		// The view's context must be an Activity for this cast.
		return (FrameLayout) ((Activity)view.getContext()).findViewById(android.R.id.content);
	}

	public static boolean isLightTheme(){
		TypedValue value = new TypedValue();
		// Uses the current activity's theme. An unresolved attribute leaves data at 0, which reads
		// as dark.
		CoreApplication.getInstance().currentActivity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
		return (value.data != 0);
	}
	public static boolean refreshFilter() {
		// The filter is always switched off first. It is switched back on, with zero delay, only
		// if it was active and is not suspended, and the return value says whether that happened.
		boolean ret = true;
		boolean isFilter = CoreApplication.getInstance().getFilter().isActive();
		CoreApplication.getInstance().getFilter().setActive(false);
		if (!CoreApplication.getInstance().getFilter().isSuspended() && isFilter) {
			CoreApplication.getInstance().getFilter().setActiveDelayed(true, 0L);
		} else {
			ret = false;
		}
		return ret;
	}

	public static void showKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT asks for the keyboard without forcing it. A null view is ignored.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftKeyboard(View view) {
		hideKeyboard(view);
	}

	public static void setBackgroundDrawable(View view, Drawable background) {
		setBackgroundCompat(view, background);
	}

	/** whether the default colour of the control shows as transparent (the control draws over its own background) */
	public static boolean getColorContext(Object control) {
		// True when the control implements either background interface.
		return control instanceof Controls.com.magicsoftware.support.IBackgroundColor
				|| control instanceof Controls.com.magicsoftware.support.IBackgroundSupport;
	}

	public static boolean getColorScheme(MgTextBox textBox) {
		return getColorContext(textBox);
	}

	/** the Android colour (with its alpha) of a runtime colour */
	public static int toColorInt(MgColor color, boolean defaultAsTransparent) {
		// Null colours, default colours treated as transparent, and transparent colours are
		// returned as toAndroidColor built them. Otherwise the MgColor's alpha replaces the alpha
		// of that value. Example: pure red with alpha 128 gives argb(128, 255, 0, 0).
		int rgb = toAndroidColor(color, defaultAsTransparent);
		if (color == null || (color.isDefaultColor() && defaultAsTransparent) || color.isTransparent())
			return rgb;
		return Color.argb(color.getAlpha(), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	/** the menu text without its mnemonic ampersands */
	public static String formatMenuText(String text) {
		// Null gives an empty string.
		return text != null ? stripAmpersands(text) : "";
	}

	/** the outermost view that holds the form in its window (the scroll views around it, or the form) */
	public static View getFormLayer(MyForm form) {
		// Climbs only through scroll-view parents and stops at the first parent of any other type.
		// Example: a form inside a horizontal scroll inside a vertical scroll returns the vertical
		// scroll.
		View layer = form;
		while (layer != null && (layer.getParent() instanceof com.torrazo.controls.MgVerticalScroll
				|| layer.getParent() instanceof com.torrazo.controls.MgHorizontalScroll))
			layer = (View) layer.getParent();
		return layer;
	}

	public static boolean useLightIcons() {
		return !isLightTheme();
	}

	/** the size of an average character of the font, in pixels */
	public static android.graphics.Point measureFont(View view, com.torrazo.unipaas.env.FontDescriptor fontDescriptor) {
		// Starts from a copy of the TextView's paint, or from a plain Paint. The descriptor's
		// typeface and its size, when positive, then override it.
		Paint paint = view instanceof TextView ? new Paint(((TextView) view).getPaint()) : new Paint();
		com.prirara.java.elemnts.TextFont font = (com.prirara.java.elemnts.TextFont) TypefaceFactory.getInstance().getFont(fontDescriptor);
		if (font != null && font.getTypeface() != null)
			paint.setTypeface(font.getTypeface());
		if (font != null && font.getSize() > 0)
			paint.setTextSize(font.getSize());
		String sample = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Width is the mean advance of the 52 sample letters, rounded; for example, a 364 px
		// sample gives 7. Height is descent minus ascent.
		return new android.graphics.Point(Math.round(paint.measureText(sample) / sample.length()),
				Math.round(metrics.descent - metrics.ascent));
	}

	/** the view's top left corner on the screen */
	public static android.graphics.PointF getViewOrigin(View view) {
		int[] location = new int[2];
		// getLocationOnScreen fills x at index 0 and y at index 1.
		view.getLocationOnScreen(location);
		return new android.graphics.PointF(location[0], location[1]);
	}

	public static TextView getTextView(Object control) {
		return asTextView(control);
	}

	public static String getText(Object control) {
		return getControlValue(control);
	}

	public static void setText(com.torrazo.controls.TextControl control, String text) {
		// A null control is ignored, and null text is shown as empty.
		if (control != null)
			control.setText(text != null ? text : "");
	}

	/** shows the text in the view, and asks the runtime for a smaller font if it doesn't fit */
	public static void displayText(Control control, TextView view, String text) {
		view.setText(text);
		checkTextFit(control, view, text);
	}

	/** the text box with the new selection keeps the focus */
	public static void updateSelection(MgTextBox textBox, Control control) {
		// Focus is requested only when the box does not already have it.
		if (!textBox.hasFocus())
			focusView(textBox);
	}

	public static TableManager getTableManager(View view) {
		return getTableData((TableControl) view);
	}

	/** the bounds the view has in its laid out parent, or null before the layout */
	public static Rect getCurrentBounds(View view) {
		// A size of 0 by 0 is taken to mean no layout yet, so a laid-out view that truly has no
		// size also returns null.
		if (view.getWidth() == 0 && view.getHeight() == 0)
			return null;
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/** the bounds last given to the view */
	public static Rect getBounds(View view) {
		return getViewBounds(view);
	}

	/** the radio panel's current segment becomes its entered value (unless one is kept already) */
	public static void applySuggestedValue(com.torrazo.richclient.SegmentedControl.MgRadioPanel panel, boolean force) {
		ViewTag tag = (ViewTag) panel.getTag();
		// force replaces a value that is already kept. The index is stored as text, so segment 2
		// becomes "2".
		if (tag != null && (force || !tag.hasEnteredValue()))
			tag.setEnteredValue(String.valueOf(panel.getSelectedSegmentIndex()));
	}

	/** the image file is also the control's image list (a strip of its state images) */
	public static void setImageList(Object target, String imageName) {
		// Accepts a View or a ControlStyle's view. Targets of any other type, and views without a
		// ViewTag, are left alone.
		View view = target instanceof View ? (View) target : target instanceof ControlStyle ? ((ControlStyle) target).getView() : null;
		if (view != null && imageName != null && view.getTag() instanceof ViewTag)
			setViewImageList(view, loadImageList(imageName, ((ViewTag) view.getTag()).getImageListStyle()));
	}
}
