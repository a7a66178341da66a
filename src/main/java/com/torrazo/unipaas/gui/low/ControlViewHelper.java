/*
 * Adapts abstract GUI operations (create, lay out, draw, set value, colour, image, alignment,
 * focus) to the app's custom Android views through static methods. Each view carries a ViewTag,
 * created once by initTag, which holds its value, caption, bounds, owner, images and link colours.
 * The setters write into that tag and readers such as getControlValue, getViewBounds and
 * applyLinkColors read it back, so initTag must run before any tag-based call on a view. Images
 * flow through loadImageDrawable or loadImageList, then scaleImageDrawable, then
 * applyImageDrawable and refreshBackground. The canvas drawing helpers replace the canvas clip
 * with their target rect before painting. The alignment grid and map, built once by the static
 * initializer, convert between a combined Alignment and its separate vertical and horizontal
 * parts.
 */
package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import Controls.com.magicsoftware.support.CustomFocusControl;
import Controls.com.magicsoftware.support.MaskedControl;
import com.prirara.java.elemnts.Alignment;
import com.prirara.java.elemnts.ElementRegistry;
import com.prirara.java.elemnts.RectBounds;
import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.TextFont;
import com.prirara.java.elemnts.TileList;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.controls.ImageListCache;
import com.torrazo.controls.ImageListDescriptor;
import com.torrazo.controls.MgButton;
import com.torrazo.controls.MgCheckBox;
import com.torrazo.controls.MgComboBox;
import com.torrazo.controls.MgCustomCheckBox;
import com.torrazo.controls.MgGroupBox;
import com.torrazo.controls.MgLabel;
import com.torrazo.controls.MgLinkLabel;
import com.torrazo.controls.MgPictureBox;
import com.torrazo.controls.MgTabControl;
import com.torrazo.controls.MgTextBox;
import com.torrazo.controls.MgTwoStateButton;
import com.torrazo.controls.MgWebBrowser;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.controls.TabPage;
import com.torrazo.controls.TableControl;
import com.torrazo.controls.TableControlUnlimitedItems;
import com.torrazo.controls.TableItem;
import com.torrazo.controls.WallpaperContainer;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.core.R;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.SegmentedControl.MgRadioPanel;
import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.GuiEvents;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.env.FontDescriptor;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.BorderType;
import com.torrazo.unipaas.gui.ButtonType;
import com.torrazo.unipaas.gui.CheckState;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.unipaas.gui.EditType;
import com.torrazo.unipaas.gui.FormOrientation;
import com.torrazo.unipaas.gui.GradientStyle;
import com.torrazo.unipaas.gui.HorizontalAlignment;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.gui.TableSizingMode;
import com.torrazo.unipaas.gui.VerticalAlignment;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.TableBehavior;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/*
 * Static helpers that apply the abstract GUI operations to Android views.
 */
public class ControlViewHelper
{

	private static Hashtable                 registry          = new Hashtable();

	/**
	 * Returns the text baseline y for the vertical part of the alignment, offset by half the
	 * paint's text size. With a 17 px text size (17/2 = 8) and a rect from top 10 to bottom 50:
	 * top alignments give 18, bottom alignments give 42, and middle alignments give centerY 30 + 8
	 * = 38. Any other alignment value returns 0.
	 */
	public static int getVerticalTextPosition(Alignment align, Rect rect, Paint paint)
	{

		int y = 0;

		if ((align == Alignment.TopCenter) || (align == Alignment.TopLeft) || (align == Alignment.TopRight))
		{
			y = rect.top + (int)paint.getTextSize() / 2;
		}
		else if ((align == Alignment.BottomCenter) || (align == Alignment.BottomLeft) || (align == Alignment.BottomRight))
		{
			y = rect.bottom - (int)paint.getTextSize() / 2;
		}
		else if ((align == Alignment.MiddleLeft) || (align == Alignment.MiddleCenter) || (align == Alignment.MiddleRight))
		{
			y = rect.centerY() + (int)paint.getTextSize() / 2;
		}
		return y;
	}

	/**
	 * Returns the x where drawing of text starts: the rect's left edge, the right edge minus the
	 * measured text width, or the centre minus half that width. For example, text 40 px wide in a
	 * rect from 10 to 110 gives 10, 70 or 40. An unmatched alignment returns 0.
	 */
	public static int getHorizontalTextPosition(Alignment align, Rect rect, String text, Paint paint)
	{

		int x = 0;

		if ((align == Alignment.BottomLeft) || (align == Alignment.MiddleLeft) || (align == Alignment.TopLeft))
		{
			x = rect.left;
		}
		else if ((align == Alignment.BottomRight) || (align == Alignment.MiddleRight) || (align == Alignment.TopRight))
		{
			x = rect.right - (int)paint.measureText(text);
		}
		else if ((align == Alignment.BottomCenter) || (align == Alignment.MiddleCenter) || (align == Alignment.TopCenter))
		{
			x = rect.centerX() - (int)paint.measureText(text) / 2;
		}
		return x;
	}

	// returns the Android color for a UniPaas MgColor
	public static int toAndroidColor(MgColor color, boolean defaultAsTransperent)
	{

		// Four cases, checked in order: null gives fully transparent black (0), a default colour
		// gives 0 when the caller asks for default-as-transparent, a transparent MgColor gives the
		// value -2, and anything else gives an opaque RGB colour with alpha dropped.
		int resColor;

		if (color == null)
		{
			resColor = Color.argb(0, 0, 0, 0);
		}
		else if (color.isDefaultColor() && defaultAsTransperent)
		{
			resColor = Color.argb(0, 0, 0, 0);
		}
		else if (color.isTransparent())
		{
			resColor = -2;
		}
		else
		{
			resColor = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
		}

		return resColor;
	}

	// returns the point with negated coordinates
	public static Point negatePoint(Point point)
	{
		return new Point(-point.x, -point.y);
	}

	// returns a fixed offset from the control corner to the text corner;
	// the values depend on the environment language
	public static Point getTextPadding(View view, Typeface typeface)
	{
		// The offset is chosen by the environment language only, and the view and typeface are not
		// consulted. Any language other than 'J' gets (5, 13), and 'J' gets (7, 13).
		Point offset = new Point();

		Point multilineOffset = new Point(5, 13);
		Point singleLineOffset = new Point(7, 13);

		if (ClientManager.getInstance().getEnvDictionary().getLanguage() != 'J')
		{
			offset = multilineOffset;
		}
		else
		{
			offset = singleLineOffset;
		}

		return offset;
	}

	// return offset for text position depending on the used font
	public static Point getTextPaddingFor(View view, FontDescriptor desc)
	{

		// Resolves the descriptor to a Typeface through TypefaceFactory and then delegates to
		// getTextPadding, so the returned offset still depends only on the language.
		Point res = new Point(0, 0); // offset representation

		TypefaceFactory factory = TypefaceFactory.getInstance();
		TextFont mgFont = (TextFont)factory.getFont(desc);
		Typeface font = mgFont.getTypeface();

		res = getTextPadding(view, font);
		return res;
	}


	/**
	 * Maps each of the nine combined alignments to its vertical and horizontal parts; filled by
	 * initAlignmentTables and read by the resolve methods.
	 */
	private static AlignmentMap  alignmentMap;

	/**
	 * A 3x3 inverse of alignmentMap: rows are Top, Middle and Bottom, and columns are Left, Center
	 * and Right.
	 */
	private static Alignment[][] alignmentGrid;

	protected static Character pendingChar  = null;

	/**
	 * Runs once when the class loads, so both alignment tables are ready before any resolve call
	 * can index them.
	 */
	static
	{
		initAlignmentTables();
	}

	/**
	 * draw background rectangle for control and sets border
	 **/
	public static Rect drawFilledBorderedRect(Canvas canvas, Rect rect, int bgColor, int borderColor, BorderType borderStyle,
	                                          Boolean isTransparent, final boolean isSubForm)
	{

		// The colour is wrapped in a ValueHolder because fillRect takes holders, and the border is
		// drawn after the fill so it sits on top.
		fillRect(canvas, new ValueHolder(rect), new ValueHolder(Integer.valueOf(bgColor)), isTransparent);
		drawBorder(canvas, rect, borderColor, borderStyle, isSubForm);
		return rect;
	}

	public static Rect drawBackgroundRect(Canvas canvas, Rect rect, int bgColor, int borderColor,
	                                      BorderType borderStyle, Boolean isTransparent, final boolean isSubForm,
	                                      int gradientTopColor, int gradientBottomColor, GradientStyle gradientStyle)
	{

		// Starts as the caller's rect; only the plain-fill branch reads a rect back from its
		// holder, and the border is drawn around that result.
		Rect updatedRect = rect; // rect can be modified depending on

		// operation type

		if (gradientStyle == GradientStyle.NONE)
		{
			// The holders let fillRect hand back the rect and colour; the values are read back
			// right after the call.
			ValueHolder rectHolder = new ValueHolder(rect);
			ValueHolder bgColorHolder = new ValueHolder(bgColor);
			fillRect(canvas, rectHolder, bgColorHolder, isTransparent);
			updatedRect = (Rect)rectHolder.value;
			bgColor = (Integer)bgColorHolder.value;
		}

		else
		{

			// Any style other than NONE is painted as a two-colour GradientDrawable, and bgColor
			// is not used on this path.
			drawGradientRect(canvas, rect, bgColor, borderColor, borderStyle, isTransparent, isSubForm, gradientTopColor,
			                 gradientBottomColor, gradientStyle);

		}

		// Drawn last on both paths, so the border is not covered by the fill or the gradient.
		drawBorder(canvas, updatedRect, borderColor, borderStyle, isSubForm);
		return updatedRect;
	}

	/**
	 * Returns null when the file name is null or only whitespace. Otherwise the trimmed name is
	 * looked up in the ImageUtils drawable cache with the style, control type and image style as
	 * the key inputs.
	 */
	public static BitmapDrawable loadImageDrawable(String fileName, int styleId, int controlType,
	                                               ImageStyle imageStyle, boolean isStateless)
	{
		BitmapDrawable layerDrawable = null;
		String name = null;

		if (fileName != null)
		{
			name = fileName.trim();
		}

		if (name != null && name.length() > 0)
		{
			layerDrawable = ImageUtils.getCachedDrawable(name, false, styleId, controlType, imageStyle, isStateless);
		}

		return layerDrawable;
	}

	/**
	 * copies the source bitmap into a new drawable, not touching the original drawable
	 **/
	public static Drawable scaleImageDrawable(BitmapDrawable srcDrawable, ImageStyle style, ElementRegistry size)
	{

		// For SCALE_FILL the early return gives null rather than the source, so a fill-styled
		// control with no image or no size gets no drawable at all. Every other style returns the
		// source unchanged in that case.
		BitmapDrawable res = srcDrawable; // result drawable

		if (style == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FILL)
		{
			res = null;
		}

		// A zero or negative width or height, or a missing source, skips the wrapping below.
		if (srcDrawable == null || (size.getWidth() <= 0) || (size.getHeight() <= 0))
		{
			return res; // no scaling is applied
		}

		switch (style)
		{

		case CTRL_IMAGE_STYLE_SCALE_FIT:
		case CTRL_IMAGE_STYLE_DISTORTED:
		case CTRL_IMAGE_STYLE_TILED:
		case CTRL_IMAGE_STYLE_SCALE_FILL:
		case CTRL_IMAGE_STYLE_COPIED:
			// Wraps the same Bitmap in a new BitmapDrawable object, so gravity or tile mode set
			// later by applyImageStyle lands on this wrapper and not on the cached source
			// drawable.
			res = new BitmapDrawable(srcDrawable.getBitmap());
			// keep the bitmap density, to avoid resizing caused by this value
			if (srcDrawable.getBitmap() != null)
			{
				// Without the bitmap's own density, the new drawable would use a default target
				// density and report a different intrinsic size than the source.
				res.setTargetDensity(srcDrawable.getBitmap().getDensity());
			}
			break;

		default:
			Assert.check(false);
		}

		return res;
	}

	// creates a StateListDrawable for the control from the image list.
	// The pressed, normal and disabled images are copied on top of the tint color,
	// all other images are recycled and removed from the list.
	public static StateListDrawable createTintedStateDrawable(TileList srcDrawables, int tintColor)
	{

		// Walks every slot of the list. Slots other than the selected, disabled and normal states
		// have their bitmaps recycled and are set to null, so the list must not be used for those
		// states afterwards. The three kept slots must be non-null BitmapDrawables.
		for (int i = 0; i < srcDrawables.size(); i++)
		{
			if (i != ImageState.SELECTED.getIndex() && i != ImageState.DISABLE.getIndex() && i != ImageState.NORMAL.getIndex())
			{
				BitmapDrawable draw = (BitmapDrawable)srcDrawables.get(i);
				if (draw != null)
				{
					// recycle frees the pixel memory immediately; any other holder of this bitmap
					// can no longer draw it.
					draw.getBitmap().recycle();
					srcDrawables.set(i, null);
				}
			}

			else
			{
				// A new bitmap of the same size and config is filled with the tint colour, and the
				// original image is drawn over it, so transparent parts of the image show the
				// tint. A tint of 0 leaves those parts transparent.
				Bitmap bitmap = ((BitmapDrawable)srcDrawables.get(i)).getBitmap();
				Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

				Canvas canvas = new Canvas(tinted);
				canvas.drawColor(tintColor);
				canvas.drawBitmap(bitmap, 0, 0, null);

				BitmapDrawable tintedDraw = new BitmapDrawable(tinted);

				tintedDraw.setTargetDensity(tinted.getDensity());
				srcDrawables.set(i, tintedDraw);
			}
		}

		// StateListDrawable uses the first state set that matches, so the pressed entry comes
		// before the enabled one; a pressed, enabled button shows the selected image, and the
		// disabled image matches only when state_enabled is absent.
		StateListDrawable stateDrawable = new StateListDrawable();
		// image on click
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, (Drawable)srcDrawables.get(ImageState.SELECTED.getIndex()));
		// normal image
		stateDrawable.addState(new int[] { android.R.attr.state_enabled }, (Drawable)srcDrawables.get(ImageState.NORMAL.getIndex()));
		// image for disabled state
		stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, (Drawable)srcDrawables.get(ImageState.DISABLE.getIndex()));
		return stateDrawable;
	}

	/**
	 * Builds a Subform with the current activity as its context and parent view, initializes it,
	 * and attaches a SubformBinder. The control must be enabled (asserted).
	 */
	public static View createSubform(View parentView, boolean isVisible, boolean isEnabled)
	{

		Subform subForm;
		Assert.check(isEnabled);

		// the current activity is used as the window context
		subForm = new Subform(CoreApplication.getInstance().currentActivity, parentView);

		subForm.initialize();

		new SubformBinder(subForm);

		return subForm;
	}

	/**
	 * Only the UnlimitedItems behaviour inflates the custom table layout here, initializes it,
	 * attaches it and builds its columns from the control and sizes. The table is then registered
	 * with TableHandler and starts inactive.
	 */
	public static View createTableControl(Control control, ArrayList columns, int tableWidth, int tableHeight,
	                                      Object tableType)
	{

		TableControl tableControl = null;

		if ((TableBehavior)tableType == TableBehavior.UnlimitedItems)
		{
			LayoutInflater infalter = CoreApplication.getInstance().currentActivity.getLayoutInflater();
			tableControl = (TableControlUnlimitedItems)infalter.inflate(R.layout.customtable, null);
			((TableControlUnlimitedItems)tableControl).initialize();
			((TableControlUnlimitedItems)tableControl).attachTable(tableControl, null);
			new TableColumnsBuilder(tableControl, control, columns, tableWidth, tableHeight);

		}

		TableHandler.getInstance().addHandler(tableControl);
		tableControl.setActive(false);
		return tableControl;
	}

	// considers different cases of button creation
	public static View createButton(ButtonType buttonType, Context context)
	{
		// A hypertext button becomes a link label, which already has its ViewTag from
		// createLinkLabel. Any other type becomes an MgButton that gets its tag here. Both paths
		// therefore have a tag when buttonType is stored at the end, which getControlValue later
		// reads.
		View view = null;

		if (buttonType == ButtonType.CTRL_BUTTON_HYPERTEXT)
		{
			view = ControlViewHelper.createLinkLabel(context);
			((MgLinkLabel)view).setSingleLine(true);
		}
		else
		{
			view = new MgButton(context);
			((MgButton)view).setSingleLine(true);

			ButtonHandler.getInstance().addHandler(view);

			((MgButton)view).setGravity(Gravity.CENTER);
			// image button
			if (buttonType == ButtonType.CTRL_BUTTON_IMAGE)
			{
				((MgButton)view).setTextVisible(false);
			}

			ControlViewHelper.initTag(view);
			((MgButton)view).setSingleLine(true);
		}

		((ViewTag)view.getTag()).buttonType = buttonType;

		return view;
	}

	/**
	 * Inflates the text box from its layout, then picks the soft input type from the data type. It
	 * is registered with TextBoxHandler and gets 3 px top and bottom padding.
	 */
	public static View createTextBox(boolean isMultiline, EditType docking, Context context, DataType dataType)
	{
		MgTextBox textBox = (MgTextBox)LayoutInflater.from(context).inflate(R.layout.mgtextbox, null);
		textBox.setSingleLineMode(true);

		switch (dataType)
		{
		case BOOLEAN:
		case ALPHA:
		case UNICODE:
			textBox.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		// TYPE_NULL gives input methods no text type for date and time fields.
		case DATE:
		case TIME:
			textBox.setInputType(InputType.TYPE_NULL);
			break;
		case NUMERIC:
			textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
			                     | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		// BLOB fields switch to plain text only in a Japanese display environment; otherwise they
		// keep the inflated input type.
		case BLOB:
			if (DisplayWidth.isJapanese())
				textBox.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		default:
			break;
		}

		TextBoxHandler.getInstance().addHandler(textBox);

		// The inflated bottom padding is saved through setMultiLinePaddingBottom before setPadding
		// overwrites it with 3.
		int oldLeft = textBox.getPaddingLeft();
		int oldRight = textBox.getPaddingRight();
		int offset = 3;
		textBox.setMultiLinePaddingBottom(textBox.getPaddingBottom());
		textBox.setPadding(oldLeft, offset, oldRight, offset);

		return textBox;
	}

	// returns the checked change listener of the compound button
	public static CompoundButton.OnCheckedChangeListener getCheckedChangeListener(CompoundButton box)
	{
		// Returns the shared listener that ButtonHandler holds for the box's type;
		// setCheckedQuietly uses this to reattach it. Other CompoundButton types get null.
		CompoundButton.OnCheckedChangeListener listener = null;

		if (box instanceof MgCheckBox || box instanceof MgCustomCheckBox)
		{
			listener = ButtonHandler.getInstance().checkBoxListener;
		}
		else if (box instanceof MgTwoStateButton)
		{
			listener = ButtonHandler.getInstance().twoStateListener;
		}

		return listener;
	}

	/**
	 * combines the passed horizontal alignment with the vertical part of the control's current alignment
	 **/
	public static Alignment resolveHorizontalAlignment(Object control, HorizontalAlignment alignment)
	{
		// Keeps the vertical part of the control's current alignment and swaps in the requested
		// horizontal part. For example, a control that is BottomLeft, given RIGHT, becomes
		// BottomRight.
		Alignment grounderAlignment = getContentAlignment(control);

		AlignmentPair tableAlignItem = alignmentMap.get(grounderAlignment);
		VerticalAlignment verticalAlignit = tableAlignItem.vertical;

		// Both enum values are converted by toInt() minus 1 to grid indices, so their toInt
		// results must lie in 1..3, ordered top to bottom and left to right, to match the grid
		// rows and columns.
		Alignment resAligmnent = alignmentGrid[verticalAlignit.toInt() - 1][alignment.toInt() - 1];

		return resAligmnent;
	}

	public static Alignment resolveVerticalAlignment(Object valueObject, VerticalAlignment alignment)
	{

		// The mirror of resolveHorizontalAlignment: it keeps the horizontal part of the current
		// alignment and replaces the vertical part, e.g. TopCenter with BOTTOM gives BottomCenter.
		Alignment grounderAlignment = getContentAlignment(valueObject);

		AlignmentPair tableAlignItem = alignmentMap.get(grounderAlignment);
		HorizontalAlignment horisontalAlignit = tableAlignItem.horizontal;

		Alignment resAligmnent = alignmentGrid[alignment.toInt() - 1][horisontalAlignit.toInt() - 1];

		return resAligmnent;
	}

	// loads the image list for the passed value and image style from the cache
	public static TileList loadImageList(String value, int imageStyle)
	{
		// The descriptor's third argument is false; the image list comes from the shared
		// ImageListCache.
		ImageListDescriptor descriptor = new ImageListDescriptor(value, imageStyle, false);
		ImageListCache cache = ImageListCache.getInstance();
		TileList bitmaps = cache.getImageList(descriptor);

		return bitmaps;
	}

	// returns calculated output size of source image, depending on current image
	// style and target area size
	public static ElementRegistry calcImageSize(Drawable srcDrawable, ImageStyle style,
	                                          ElementRegistry targetSize)
	{
		// An empty ElementRegistry is returned when the target has a zero side, or when scaling
		// rounds to zero.
		ElementRegistry resSize = new ElementRegistry();

		if (targetSize.getWidth() == 0 || targetSize.getHeight() == 0)
		{
			return resSize;
		}

		// Intrinsic sizes are treated as 96-dpi units and converted to screen pixels. For example,
		// 100x50 at 192 dpi becomes 200x100.
		int srcW = srcDrawable.getIntrinsicWidth();
		int srcH = srcDrawable.getIntrinsicHeight();

		// convert to screen pixels
		srcW = (int)(srcW * GuiUtils.getDpiX() / 96.0F);
		srcH = (int)(srcH * GuiUtils.getDpiY() / 96.0F);

		switch (style)
		{

		case CTRL_IMAGE_STYLE_SCALE_FIT:
		case CTRL_IMAGE_STYLE_SCALE_FILL:

			// Scale factors for each axis. With a 200x100 source and a 300x300 target, wRatio is
			// 1.5 and hRatio is 3.
			float wRatio = (float)targetSize.getWidth() / srcW;
			float hRatio = (float)targetSize.getHeight() / srcH;

			float scale;
			// choose scale coef to fit it into control
			if (style == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT)
			{
				scale = Math.min(wRatio, hRatio);
			}

			// choose so that control would be filled
			else
			{
				scale = Math.max(wRatio, hRatio);
			}
			int widthRes = Math.round(srcW * scale);
			int heightRes = Math.round(srcH * scale);
			if (widthRes == 0 || heightRes == 0)
			{
				return resSize;
			}
			// in case of fit - do not exceed the target size
			if (style == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT)
			{
				// Rounding can push the fitted size one pixel past the target, so FIT is clamped;
				// FILL is left larger than the target on purpose.
				heightRes = Math.min(targetSize.getHeight(), heightRes);
				widthRes = Math.min(targetSize.getWidth(), widthRes);

			}

			resSize = new ElementRegistry(widthRes, heightRes);
			break;

		// Distorted and tiled images cover the target exactly, so the target size object itself is
		// returned.
		case CTRL_IMAGE_STYLE_DISTORTED:
		case CTRL_IMAGE_STYLE_TILED:
			resSize = targetSize;
			break;

		// COPIED keeps the image at its converted pixel size, whatever the target.
		case CTRL_IMAGE_STYLE_COPIED:
			resSize.setWidth(srcW);
			resSize.setHeight(srcH);
			break;
		default:
			break;

		}
		return resSize;
	}

	public static MgRadioPanel createRadioPanel(Context context, Boolean isHorizontal)
	{
		return new MgRadioPanel(context, isHorizontal);
	}

	/**
	 * Returns null when the table has no ViewTag. Otherwise it returns the tag's manager cast to
	 * TableManager.
	 */
	public static TableManager getTableData(TableControl control)
	{
		TableManager data = null;
		ViewTag tag = (ViewTag)control.getTag();

		if (tag != null)
		{
			data = (TableManager)tag.getManager();
		}

		return data;
	}

	// Returns the repository value of the control data
	public static String getControlValue(Object controlView)
	{
		// The result is the value as a string. A null view gives "". Combo boxes with no selection
		// give "-999999". Check-type buttons give "1" or "0". Image buttons give the image name
		// and other buttons their caption. Text views give their text.
		String value = "";
		int val = -999999;

		if (controlView != null)
		{
			// The specific container types are tested before the generic ViewGroup branch, because
			// that branch would otherwise claim them and answer from the tag only.
			if (controlView instanceof MgComboBox)
			{
				val = ((MgComboBox)controlView).getSelectedItemPosition();
				if (val < 0)
				{
					val = -999999;
				}
				value = Integer.toString(val);
			}
			else if (controlView instanceof MgCheckBox || controlView instanceof MgCustomCheckBox
			    || controlView instanceof MgTwoStateButton)
			{
				value = boolToString(((CompoundButton)controlView).isChecked());
			}
			else if (controlView instanceof MgButton)
			{
				MgButton btn = (MgButton)controlView;
				if (((ViewTag)btn.getTag()).buttonType == ButtonType.CTRL_BUTTON_IMAGE)
				{
					value = ((ViewTag)btn.getTag()).getImageName();
				}
				else
				{
					value = btn.getText().toString();
				}
			}
			else if (controlView instanceof MgLabel || controlView instanceof MgTextBox
			    || controlView instanceof MgLinkLabel)
			{
				value = ((TextView)controlView).getText().toString();
			}

			else if (controlView instanceof MgRadioPanel)
			{
				// A radio panel gives the previously entered value when one is stored, otherwise
				// the selected segment index. When neither exists, it gives "-1".
				value = String.format("%d", -1);
				MgRadioPanel radio = (MgRadioPanel)controlView;
				ViewTag tag = (ViewTag)radio.getTag();

				if (tag.hasEnteredValue())
				{
					value = tag.getEnteredValue(); // previous entered
					// value
				}
				else
				{
					value = radio.getSelectedSegmentIndex() >= 0 ? new String(Integer.valueOf(radio.getSelectedSegmentIndex()).toString()) : value;
				}
			}

			else if (controlView instanceof MgTabControl)
			{
				// Tab controls prefer a value stored in the tag over the pager's current page
				// index.
				ViewTag tag = (ViewTag)((MgTabControl)controlView).getTag();
				if (tag.hasValue)
				{
					// a value is set, return it instead of the current selected tab index
					value = tag.value;
				} else
				{
					// return the selected tab index position
					value = String.valueOf(((MgTabControl)controlView).getViewPager().getCurrentItem());
				}
			}

			else if (controlView instanceof MgWebBrowser)
			{
				// A web browser with no loaded URL keeps the empty string.
				MgWebBrowser webBrw = (MgWebBrowser)controlView;
				if (webBrw.getUrl() != null)
				{
					value = webBrw.getUrl();
				}
			}

			else if (controlView instanceof ViewGroup)
			{
				// Any other ViewGroup answers with its tag value when one is flagged. Otherwise it
				// answers with the -999999 marker as text.
				ViewTag tag = (ViewTag)((View)controlView).getTag();
				if (tag.hasValue)
				{
					return tag.value;
				}

				if (controlView instanceof MgComboBox)
				{
					val = ((MgComboBox)controlView).getSelectedItemPosition();
					if (val < 0)
					{
						val = -999999;
					}
				}

				value = Integer.toString(val);
			}
			else if (controlView instanceof MgGroupBox)
			{
				value = ((MgGroupBox)controlView).getTitle();
			}

			else if (controlView instanceof ControlStyle)
			{
				value = ((ControlStyle)controlView).getValue();
			}

			else if (controlView instanceof View)
			{
				// A view of an unknown type is accepted only when its tag marks it as custom, and
				// its value is always "".
				if (!((ViewTag)((View)controlView).getTag()).isCustom)
				{
					Assert.check(false); // unexpected control type
				}
				value = "";
			}
			else
			{
				Assert.check(false); // unexpected control type
			}
		}
		return value;
	}

	/* returns the string representation of the boolean parameter */
	public static String boolToString(boolean bool)
	{
		// true maps to "1" and false to "0"; the same encoding getControlValue uses for check
		// boxes.
		String boolStr = "";
		if (bool)
		{
			boolStr = "1";
		}
		else if (!bool)
		{
			boolStr = "0";
		}
		return boolStr;
	}

	/**
	 * Initialize predefined maps between alignments
	 */
	private static void initAlignmentTables()
	{
		// Array.newInstance with a {3, 3} dimension array builds a 3x3 Alignment[][].
		int[] size = new int[] { 3, 3 };

		alignmentGrid = (Alignment[][])Array.newInstance(Alignment.class, size);

		alignmentGrid[0][0] = Alignment.TopLeft;
		alignmentGrid[0][1] = Alignment.TopCenter;
		alignmentGrid[0][2] = Alignment.TopRight;
		alignmentGrid[1][0] = Alignment.MiddleLeft;
		alignmentGrid[1][1] = Alignment.MiddleCenter;
		alignmentGrid[1][2] = Alignment.MiddleRight;
		alignmentGrid[2][0] = Alignment.BottomLeft;
		alignmentGrid[2][1] = Alignment.BottomCenter;
		alignmentGrid[2][2] = Alignment.BottomRight;

		// Each entry is the inverse of one grid cell, so a lookup of alignmentMap followed by
		// alignmentGrid for the same parts returns the original alignment.
		alignmentMap = new AlignmentMap();
		alignmentMap.put(Alignment.BottomCenter, new AlignmentPair(VerticalAlignment.BOTTOM, HorizontalAlignment.CENTER));
		alignmentMap.put(Alignment.BottomLeft, new AlignmentPair(VerticalAlignment.BOTTOM, HorizontalAlignment.LEFT));
		alignmentMap.put(Alignment.BottomRight, new AlignmentPair(VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT));
		alignmentMap.put(Alignment.MiddleCenter, new AlignmentPair(VerticalAlignment.CENTER, HorizontalAlignment.CENTER));
		alignmentMap.put(Alignment.MiddleLeft, new AlignmentPair(VerticalAlignment.CENTER, HorizontalAlignment.LEFT));
		alignmentMap.put(Alignment.MiddleRight, new AlignmentPair(VerticalAlignment.CENTER, HorizontalAlignment.RIGHT));
		alignmentMap.put(Alignment.TopCenter, new AlignmentPair(VerticalAlignment.TOP, HorizontalAlignment.CENTER));
		alignmentMap.put(Alignment.TopLeft, new AlignmentPair(VerticalAlignment.TOP, HorizontalAlignment.LEFT));
		alignmentMap.put(Alignment.TopRight, new AlignmentPair(VerticalAlignment.TOP, HorizontalAlignment.RIGHT));
	}

	/**
	 * Requires the view to already carry a ViewTag; the index is stored there only.
	 */
	public static void setViewIndex(int index, View view)
	{
		((ViewTag)view.getTag()).setIndex(index);
	}

	// draw text on passed offset, using passed color as text color
	public static void drawText(Canvas targetCanvas, Rect container, int textColor, Typeface typeface, String text,
	                            boolean wordWrap, Alignment contentAlignment, boolean isMnenonize /*not used*/,
	                            boolean showMnemonics /* not used */, boolean textNoAnsi,
	                            boolean fontUnderline, boolean fontItalic)
	{
		// Same as drawTextWithOptions with isSingleLine false; the mnemonic flags are passed
		// through unchanged.
		drawTextWithOptions(targetCanvas, container, textColor, typeface, text, wordWrap, contentAlignment,
		                    isMnenonize, showMnemonics, textNoAnsi, fontUnderline, fontItalic, false);
	}

	/**
	 * draw text on passed offset, using passed color as text color
	 **/
	public static void drawTextWithOptions(Canvas targetCanvas, Rect container, int textColor, Typeface typeface,
	                                       String text, boolean wordWrap, Alignment contentAlignment, boolean isMnenonize,
	                                       boolean showMnemonics, boolean textNoAnsi, boolean fontUnderline,
	                                       boolean fontItalic, boolean isSingleLine)
	{

		// Draws nothing for null or empty text. The clip is replaced, not intersected, with the
		// container. The caller's container Rect is modified in place by the inset below. The text
		// size is fixed at 17 px, whatever the typeface.
		if (false == StringHelper.isNullOrEmpty(text))
		{
			Paint textPaint = new Paint();
			textPaint.setTypeface(typeface);
			textPaint.setColor(textColor);

			targetCanvas.clipRect(container, Region.Op.REPLACE);

			// Shrinks the rect by 2 px on the left and right and 4 px on the top and bottom,
			// before the positions are computed.
			container.inset(2, 4); // leave a gap near the control bounds

			int oldX = container.left;
			int oldY = container.top;

			textPaint.setTextSize(17);

			int xDraw = getHorizontalTextPosition(contentAlignment, container, text, textPaint);
			int yDraw = getVerticalTextPosition(contentAlignment, container, textPaint);

			if (wordWrap)
			{
				// Wrapped text always starts at the top of the rect, whatever the vertical
				// alignment, with the first baseline half a text size below it.
				int yMultiline = container.top;
				yDraw = yMultiline + (int)textPaint.getTextSize() / 2;

				// the text doesn't fit in one line - draw it word by word
				if ((int)textPaint.measureText(text) >= container.width())
				{
					// The text is split on single spaces, and words are collected into a line
					// until adding the next word would pass the width. The line is then drawn at
					// the current baseline, the baseline moves down by the font spacing, and the
					// next line starts with that word. Words appended to a line are preceded by a
					// space, including the first word after the start.
					String[] fragments = text.split(" ");
					StringBuilder string2 = new StringBuilder("");

					for (int i = 0; i < fragments.length; i++)
					{
						if ((int)textPaint.measureText(string2.toString()) + (int)textPaint.measureText(fragments[i]) > container.width())
						{
							if (string2.toString().endsWith(" "))
							{
								string2.deleteCharAt(string2.toString().length() - 1);
							}
							xDraw = getHorizontalTextPosition(contentAlignment, container, string2.toString(), textPaint);
							targetCanvas.drawText(string2.toString(), xDraw, yDraw, textPaint);
							yDraw += (int)textPaint.getFontSpacing();

							string2 = new StringBuilder("");
						}
						else
						{
							string2.append(" ");
						}
						string2.append(fragments[i]);

						// Stops adding words once the baseline has moved below the rect, so text
						// that does not fit is cut off.
						if (yDraw > container.bottom)
						{
							break; // text doesn't fit
						}
					}
					// The last collected line is drawn only while its baseline is still above the
					// rect's bottom.
					if (string2.toString().length() > 0 && yDraw < container.bottom)
					{
						xDraw = getHorizontalTextPosition(contentAlignment, container, string2.toString(), textPaint);
						targetCanvas.drawText(string2.toString(), xDraw, yDraw, textPaint);
					}
					return;
				}
			}

			targetCanvas.drawText(text, xDraw, yDraw, textPaint);
		}
	}

	/* draws border around control depending on border style */
	public static void drawBorder(Canvas bgCanvas, Rect inputRect, int borderColor, BorderType borderStyle,
	                              final boolean isSubForm)
	{
		// Only the five dimensional styles draw a border, as a 1-stroke rectangle in borderColor.
		// Any other style draws nothing.
		Paint forBorder = new Paint();
		forBorder.setStyle(Paint.Style.STROKE);
		forBorder.setColor(borderColor);

		switch (borderStyle)
		{
		case CTRL_DIM_2D:
		case CTRL_DIM_3D:
		case CTRL_DIM_3D_SUNKEN:
		case CTRL_DIM_WINDOWS:
		case CTRL_DIM_EMBOSS:
			// The clip is set to the rect grown by 2 px on each side, so a stroke on the rect edge
			// is not cut off. The rect is then shrunk back, so the caller's Rect is left
			// unchanged.
			inputRect.inset(-2, -2); // widen the clip area by 2 pixels

			bgCanvas.clipRect(inputRect, Region.Op.REPLACE);

			inputRect.inset(2, 2); // return original rect to use it further
			bgCanvas.drawRect(inputRect, forBorder);

			break;
		}
	}

	/**
	 * Paints the holder's rect in the holder's colour after replacing the clip with that rect; the
	 * holders are read here but not written, and isTransparent is not consulted.
	 */
	public static void fillRect(Canvas canvas, ValueHolder bgRectHolder, ValueHolder bgColor, Boolean isTransparent)
	{
		Paint createBkgnd = new Paint();
		Rect bgRect = (Rect)bgRectHolder.value;
		createBkgnd.setColor((Integer)bgColor.value);
		canvas.clipRect(bgRect, Region.Op.REPLACE);
		canvas.drawRect(bgRect, createBkgnd);
	}

	// applies image style to passed drawable
	private static void applyImageStyle(BitmapDrawable imageDraw, ImageStyle imageStyle)
	{

		// Sets how the drawable lays out its bitmap: distorted stretches to fill, tiled repeats on
		// both axes, and copied anchors at the top left. Fit, fill and other styles are left
		// untouched.
		switch (imageStyle)
		{

		case CTRL_IMAGE_STYLE_DISTORTED:

			imageDraw.setGravity(Gravity.FILL);
			break;

		case CTRL_IMAGE_STYLE_TILED:

			imageDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			break;

		case CTRL_IMAGE_STYLE_COPIED:
			// the bitmap is placed from the top left corner
			imageDraw.setGravity(Gravity.LEFT | Gravity.TOP);
			break;

		default:
			break;
		}
	}

	/* simple image, not a list */
	public static void applyImageDrawable(BitmapDrawable imageDraw, String name, boolean singleImage, Object target,
	                                      ImageStyle imageStyle)
	{
		// ControlStyle objects store the image themselves; any other target goes through GuiUtils,
		// which keeps the image in the view tag.
		if (target instanceof ControlStyle)
		{
			((ControlStyle)target).setImage(name, imageDraw, imageStyle);
		}
		else
		{
			GuiUtils.setControlImage(target, imageDraw, name, imageStyle);
		}

		// A single image updates the target's image list by name; otherwise the background is
		// redrawn from the stored image.
		if (singleImage)
		{
			GuiUtils.setImageList(target, name);
		}
		else
		{
			GuiUtils.refreshBackground(target);
		}
	}

	// set the control's layout size and margins directly
	public static void setLayoutBounds(View control, Rect newRect)
	{
		// The rect's size becomes the layout size and its left and top become margins, e.g.
		// Rect(10, 20, 110, 70) gives 100x50 at margins 10 and 20. Layout params must already
		// exist.
		ViewGroup.LayoutParams controlParams = control.getLayoutParams();

		controlParams.width = newRect.width();
		controlParams.height = newRect.height();

		// Right and bottom margins are zeroed, so only left and top position the view; parents
		// without margin params get the size alone.
		if (controlParams instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams)controlParams).leftMargin = newRect.left;
			((ViewGroup.MarginLayoutParams)controlParams).topMargin = newRect.top;
			((ViewGroup.MarginLayoutParams)controlParams).rightMargin = 0;
			((ViewGroup.MarginLayoutParams)controlParams).bottomMargin = 0;
		}
		control.setLayoutParams(controlParams);
	}

	// lays out the control in the passed rect
	public static void layoutControl(View control, Rect newSize, boolean isRelative)
	{

		// for tables sized by row height, fit the bottom to a whole number of rows
		if (control instanceof TableControl)
		{
			// For tables sized by row height, newSize's bottom is rewritten so the table holds a
			// whole number of visible rows below the header. Tables with no visible rows are
			// skipped.
			TableControl tControl = (TableControl)control;
			TableManager tag = getTableData((TableControl)control);
			if (tag.getSizingMode() == TableSizingMode.RowHeight)
			{
				if (tControl.visibleRows != 0)
				{
					int rowHeight;
					int lineSpacing;
					int headerHeight = tControl.getTableHeaderLayout().getLayoutParams().height;

					// The height left for rows after the header, never below 0. For example, a 230
					// px table with a 30 px header leaves 200.
					lineSpacing = Math.max(0, newSize.height() - headerHeight);

					// A fixed row height is used as it is, e.g. 40 px with 4 visible rows makes
					// the bottom top + 30 + 160, whatever height was asked for.
					if (tControl.hasFixedRowHeight)
					{
						rowHeight = tControl.getRowHeight();
						if (rowHeight > 0)
						{
							int rowsFit = lineSpacing / rowHeight;
						}
					}
					else
					{
						// Without a fixed height, the rows share the space equally with integer
						// division. For example, 200 px over 7 rows gives 28, so the bottom
						// becomes top + 30 + 196 and the last 4 px are trimmed.
						int numberOfRows = tControl.visibleRows;
						if (numberOfRows > 0)
						{
							rowHeight = lineSpacing / numberOfRows;
						}
						else
						{
							rowHeight = 0;
						}
					}

					int rect1Height = headerHeight;
					int rect2Height = rect1Height + newSize.top;

					newSize.bottom = rect2Height + (tControl.visibleRows * rowHeight) ;

					// The table's parent must use RelativeLayout params for this cast. The params
					// are applied only while the table is attached.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((TableControl)control).getLayoutParams();
					lp.leftMargin = newSize.left;
					lp.topMargin = newSize.top;
					lp.width = newSize.width();
					lp.height = newSize.height();
					if (null != control.getParent())
					{
						((TableControl)control).setLayoutParams(lp);
					}

					// The body gets the height computed before trimming, not the trimmed row
					// total.
					LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(newSize.width(), lineSpacing);
					lps.topMargin = 0;
					lps.leftMargin = 0;
					((TableControl)control).getBodyLayout().setLayoutParams(lps);
				}
			}
		}

		// Forms are not positioned here; every other view is offset by getViewOffset, which is
		// always (0, 0).
		if (!(control instanceof MyForm))
		{
			Point pt = getViewOffset(control);

			newSize.offset(pt.x, pt.y);
			if (control instanceof View)
			{
				// The table body fills the height below the header and the header keeps its own
				// height; both get zero margins, and the table then relays out its parts.
				if (control instanceof TableControl)
				{
					TableControl tc = (TableControl)control;
					Rect tablePart = new Rect();
					int headerHeight = tc.getTableHeaderLayout().getLayoutParams().height;

					tablePart.right = newSize.width();
					tablePart.bottom = newSize.height() - headerHeight;
					setLayoutBounds(tc.getBodyLayout(), tablePart);

					tablePart = new Rect();
					tablePart.right = newSize.width();
					tablePart.bottom = headerHeight;
					setLayoutBounds(tc.getTableHeaderLayout(), tablePart);
					tc.refreshLayout();
				}

				// Group boxes get their size and top margin set directly and are measured with
				// EXACTLY specs, so their measured size matches the new bounds before the next
				// layout pass.
				if (control instanceof MgGroupBox)
				{
					ViewGroup.LayoutParams controlParams = control.getLayoutParams();

					controlParams.width = newSize.right - newSize.left;
					controlParams.height = newSize.bottom - newSize.top;
					((RelativeLayout.LayoutParams)controlParams).topMargin = newSize.top;
					((RelativeLayout.LayoutParams)controlParams).rightMargin = newSize.left;

					((MgGroupBox)control).setLayoutParams(controlParams);
					int controlSpecwidth = View.MeasureSpec.makeMeasureSpec(controlParams.width, View.MeasureSpec.EXACTLY);
					int controlSpecHeight = View.MeasureSpec.makeMeasureSpec(controlParams.height, View.MeasureSpec.EXACTLY);
					((MgGroupBox)control).measure(controlSpecwidth, controlSpecHeight);
				}

				// Layout params are written only for attached views.
				if (control.getParent() != null)
				{
					setLayoutBounds(control, newSize);
				}
			}

		}
		// keep the calculated bounds in the view tag
		if (!(control instanceof ScrollView || control instanceof HorizontalScrollView))
		{
			// The tag keeps the final bounds, including a table's trimmed bottom, for
			// getViewBounds; scroll views are excluded and keep their earlier bounds.
			setViewBounds(control, newSize);
		}
	}

	/**
	 * A null font is ignored, and so is a view of an unmatched type. TextView is tested first, so
	 * every TextView subclass takes the applyTo path.
	 */
	public static void setViewFont(View control, TextFont viewFont)
	{

		if (null != viewFont)
		{
			if (control instanceof TextView)
			{
				viewFont.applyTo(((TextView)control));
			}
			else if (control instanceof MgGroupBox)
			{
				((MgGroupBox)control).setFont(viewFont);
			}
			else if (control instanceof MgComboBox)
			{
				((MgComboBox)control).setFont(viewFont);
			}

			else if (control instanceof MgRadioPanel)
			{
				((MgRadioPanel)control).setFont(viewFont);
			}
		}
	}

	/**
	 * apply image list to control
	 **/
	public static void setViewImageList(View control, TileList images)
	{
		// Stores the list on the button. When the list is non-empty, the button's background
		// becomes a tinted state drawable built from it. The tint is the converted background
		// colour, or 0 when the button has none.
		if (control instanceof MgButton)
		{
			((MgButton)control).imageList = images;
			onViewRefreshed((MgButton)control);

			if (images != null && images.size() > 0)
			{
				MgColor color = (((MgButton)control).getBgColor());
				int shade = 0;
				if (color != null)
				{
					shade = GuiUtils.toAndroidColor(color, GuiUtils.getColorContext((Object)control));
				}

				// createTintedStateDrawable recycles the unused slots of this same list and
				// replaces its kept slots, so the stored imageList changes too.
				StateListDrawable stateDrawable = createTintedStateDrawable(images, shade);
				((MgButton)control).setBackgroundDrawable(stateDrawable);
			}
		}
		else if (control instanceof MgTabControl)
		{
			((MgTabControl)control).setImageList(images);
		}
		else if (control instanceof MgTwoStateButton)
		{
			((MgTwoStateButton)control).setImageList(images);
		}
		else if (control instanceof MgRadioPanel)
		{
			((MgRadioPanel)control).setImageList(images);
		}

	}

	// update control data
	public static void setViewValue(View control, String value)
	{
		((ViewTag)control.getTag()).value = value;
	}

	/**
	 * set Array of elements
	 **/
	public static void setViewItems(View control, String[] items)
	{
		// Combo boxes keep the raw array, which setSelectedIndex uses for its range check, as well
		// as loading the items. Tab controls treat the items as page order.
		if (control instanceof MgComboBox)
		{
			((MgComboBox)control).items = items;
			((MgComboBox)control).setItems(items);
		}
		else if (control instanceof MgTabControl)
		{
			((MgTabControl)control).setTabPageOrder(items);
		}
		else if (control instanceof MgRadioPanel)
		{
			// Arrays.asList is fixed-size, so the items are copied into an ArrayList the radio
			// panel can change.
			List<?> fixedModelList = Arrays.asList(items);

			ArrayList copy = new ArrayList(items.length);
			copy.addAll(fixedModelList);
			((MgRadioPanel)control).setItems(copy);
		}
	}

	// sets the checked state without notifying the listener
	public static void setCheckedQuietly(CompoundButton view, boolean value)
	{
		// Does nothing when the state already matches. Otherwise the listener is removed around
		// setChecked, so the change fires no checked event. It is then restored from
		// getCheckedChangeListener, which gives null for types that method does not know.
		if (view.isChecked() != value)
		{
			view.setOnCheckedChangeListener(null);
			view.setChecked(value);
			view.setOnCheckedChangeListener(getCheckedChangeListener(view));
		}
	}

	/**
	 * Attach view-specific data to click values
	 **/
	public static void attachViewData(ValueHolder pointHolder, View control, Object viewContext)
	{
		// Leaves the holder's point as it is; dispatchTouchPoint reads the coordinates back from
		// the holder after this call.
		RectBounds point = (RectBounds)pointHolder.value;
		pointHolder.value = point;
	}

	/**
	 * A value outside 0..items.length-1 clears the selection with -1. The tag text then records
	 * the combo's resulting position, so getControlValue and the tag agree. The items array must
	 * already be set.
	 */
	public static void setSelectedIndex(final MgComboBox view, int newValue)
	{

		// if value is acceptable
		if (newValue >= 0 && newValue < view.items.length)
		{
			view.updateSelection(newValue, true, false);
		}
		else
		{
			view.updateSelection(-1, true, false);
		}

		setTagText(view, Integer.toString(view.getSelectedItemPosition()));
	}

	public static void applyLinkColors(MgLinkLabel linkLabel)
	{
		// Colour precedence: the active colours when the link is active, then the visited colours,
		// then the normal ones. An active link whose active colours are not both set gets no
		// colours applied at all.
		ViewTag tag = (ViewTag)linkLabel.getTag();

		boolean wasVisited = tag.visited;

		if (tag.linkActive)
		{
			if (tag.activeTextColor != null && tag.activeBackColor != null)
			{
				applyLinkColorValues(linkLabel, tag.activeTextColor, tag.activeBackColor);
			}
		}
		else if (wasVisited && tag.visitedTextColor != null && tag.visitedBackColor != null)
		{
			// Visited colours are used only when both are set; otherwise the normal colours apply.
			applyLinkColorValues(linkLabel, tag.visitedTextColor, tag.visitedBackColor);
		}
		else
		{
			applyLinkColorValues(linkLabel, tag.textColor, tag.backColor);
		}
	}

	/**
	 * Writes the normal link colours into the tag only. They reach the label at the next
	 * applyLinkColors, and a null argument leaves the stored colour unchanged.
	 */
	public static void setLinkColors(MgLinkLabel linkLabel, Integer textColor, Integer bgColor)
	{

		if (textColor != null)
		{
			((ViewTag)linkLabel.getTag()).setTextColor(textColor);
		}
		if (bgColor != null)
		{
			((ViewTag)linkLabel.getTag()).setBackColor(bgColor);
		}
	}

	/**
	 * set the link state and apply colors from tag
	 **/
	public static void setLinkEnabled(MgLinkLabel linkLabel, boolean value)
	{
		((ViewTag)linkLabel.getTag()).setLinkActive(value);
		applyLinkColors(linkLabel);
	}

	/**
	 * Delegates to the text box's own read-only handling.
	 */
	public static void setTextBoxReadOnly(MgTextBox view, boolean value)
	{
		view.setReadOnly(value);
	}

	/**
	 * The form's context must be an Activity. Orientations other than portrait and landscape let
	 * the sensor choose among all four rotations.
	 */
	public static void setFormOrientation(MyForm view, FormOrientation orientation)
	{

		// orientation is applied to the parent window
		switch (orientation)
		{
		case PORTRAIT:
			((Activity)view.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case LANDSCAPE:
			((Activity)view.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		default:
			((Activity)view.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		}
	}

	public static void setRadioSelection(MgRadioPanel control, int value)
	{
		control.setSelectedSegmentIndex(value);
	}

	/**
	 * Runs only when the tag asks for a fit check. If the measured text is wider than the view's
	 * drawing rect, the bridge is asked to update the control's font.
	 */
	public static void checkTextFit(Control control, TextView sourceView, String text)
	{
		ViewTag tag = (ViewTag)sourceView.getTag();
		if (tag.needsTextFitCheck())
		{
			// check whether the whole text fits with the current font
			ElementRegistry textRect = GuiUtils.measureText(sourceView.getTypeface(), text, sourceView);

			Rect bgRect = new Rect();
			sourceView.getDrawingRect(bgRect);

			if (textRect.getWidth() > bgRect.width())
			{
				UniPaasBridge.requestFontUpdate(control);
			}
		}
	}

	public static void dispatchTouchPoint(ControlHolder ctlHolder, View control, MotionEvent motionEvent)
	{
		ControlRegistry factory = ControlRegistry.getInstance();

		// Touch coordinates are truncated to whole pixels; the offsets sent with them are always
		// zero.
		Point click = new Point((int)motionEvent.getX(), (int)motionEvent.getY());

		Point clickSize = new Point(1, 1);
		Point offsets = new Point(0, 0);

		Control ctl = ctlHolder.getControl();

		// A holder with no control reports an empty name and is treated as static.
		String offsetDescriptor = ctl == null ? "" : ctl.getName();

		// For a non-static control the view for the holder's line is looked up, and when it
		// differs from the touched view the point is passed through attachViewData.
		boolean subformDsDefined = ctl == null ? false : !ctl.isStatic();
		if (subformDsDefined)
		{
			// looking for the view which was selected
			Object subViewCandidate = factory.getViewFor(ctl, ctlHolder.getLine());

			if (subViewCandidate != control && (subViewCandidate instanceof View))
			{
				// attach click point to control's coordinates
				ValueHolder pointHolder = new ValueHolder(new RectBounds(click.x, click.y, 0, 0));

				attachViewData(pointHolder, control, (View)subViewCandidate);
				RectBounds point = (RectBounds)pointHolder.value;
				click.x = point.getX();
				click.y = point.getY();

			}
		}

		// Hands the control name, the click point and the zero offsets to the event layer.
		GuiEvents.setClickProps(offsetDescriptor, click.x, click.y, offsets.x, offsets.y);

	}

	/* updates indices of selected member in supposed data */
	public static void updateSelection(TableManager data, int[] indices)
	{
		// Row i receives indices[i] as its index, so the indices array must not be longer than the
		// table's row items. Checked rows also push that index to their linked item.
		for (int i = 0; i < indices.length; i++)
		{
			int selection = indices[i];
			TableRowItem oldItem = data.getRowItem(i);

			oldItem.setIndex(selection, false);
			if (oldItem.isChecked())
			{
				oldItem.getLinkedItem().setIndex(selection);
			}
		}
	}

	/**
	 * sets the border style of the control by constant value
	 **/
	public static void setBorderStyle(Object styleHolder, int styleCode)
	{
		// Only ControlStyle holders take a border style; the code is converted with
		// BorderType.fromValue.
		if (styleHolder instanceof ControlStyle)
		{
			((ControlStyle)styleHolder).setBorderStyle(BorderType.fromValue(styleCode));
		}
	}

	/**
	 * stores the image, its name and style in the view tag
	 **/
	public static void setControlImage(Object holder, BitmapDrawable newImageDraw, String imageName,
	                                   ImageStyle imageStyle)
	{
		// Non-view holders and views without a ViewTag are ignored. Otherwise the image, its name
		// and its style are stored together in the tag, and refreshBackground later reads them.
		View control = null;
		if (holder instanceof View)
		{
			control = (View)holder;
		}

		ViewTag tag = null;

		if (control != null)
		{
			tag = (ViewTag)control.getTag();
		}

		if (tag != null)
		{
			tag.setImage(newImageDraw);
			tag.setImageName(imageName);
			tag.setImageStyle(imageStyle);
		}
	}

	/* for image views the drawable is set as the image, otherwise as the background */
	private static void setControlBackground(Object control, Drawable draw)
	{
		// ImageViews take the drawable as their image content, and other views take it as their
		// background.
		if (control instanceof ImageView)
		{
			View v = control instanceof ImageView ? (ImageView)control : null;
			((ImageView)v).setImageDrawable(draw);
		}

		else if (control instanceof View)
		{
			View v = control instanceof View ? (View)control : null;
			v.setBackgroundDrawable(draw);
		}
	}

	// sets the content alignment of the control
	public static void setContentAlignment(Object controlHolder, final Alignment alignment)
	{
		// ControlStyle holders store the alignment themselves. The listed widgets set their
		// gravity and also keep the Alignment under the R.id.ContentAlignment tag key, where
		// getContentAlignment reads it back. Any other type fails the assertion.
		if (controlHolder instanceof ControlStyle)
		{
			ControlStyle style = (ControlStyle)controlHolder;
			style.setContentAlignment(alignment);
		}
		else if (controlHolder instanceof MgTextBox)
		{
			((MgTextBox)controlHolder).setGravity(alignment.getGravity());
			((MgTextBox)controlHolder).setTag(R.id.ContentAlignment, alignment);
		}
		else if (controlHolder instanceof MgLabel)
		{
			((MgLabel)controlHolder).setGravity(alignment.getGravity());
			((MgLabel)controlHolder).setTag(R.id.ContentAlignment, alignment);
		}
		else if (controlHolder instanceof MgButton)
		{
			((MgButton)controlHolder).setGravity(alignment.getGravity());
			((MgButton)controlHolder).setTag(R.id.ContentAlignment, alignment);
		}
		else if (controlHolder instanceof MgCheckBox || controlHolder instanceof MgCustomCheckBox
		    || controlHolder instanceof MgTwoStateButton)
		{
			((CompoundButton)controlHolder).setGravity(alignment.getGravity());
			((CompoundButton)controlHolder).setTag(R.id.ContentAlignment, alignment);
		}

		else if (controlHolder instanceof MgLinkLabel)
		{
			((MgLinkLabel)controlHolder).setGravity(alignment.getGravity());
			((MgLinkLabel)controlHolder).setTag(R.id.ContentAlignment, alignment);
		}
		else
		{
			Assert.check(false);
		}
	}

	/**
	 * Does nothing for any input.
	 */
	public static void handleTextEvent(Object control, Control callbackCtl)
	{
		if (control instanceof TextView)
		{

		}
	}

	/**
	 * A CaptionControl refreshes its caption from its own state, and the passed text is not used.
	 * Buttons, tab controls and two-state buttons treat the text as an image list name, loaded
	 * with the tag's image list style.
	 */
	public static void setControlCaption(Object control, String text)
	{
		if (control instanceof CaptionControl)
		{
			((CaptionControl)control).refreshCaption();
		}

		else if (control instanceof MgButton || control instanceof MgTabControl || control instanceof MgTwoStateButton)
		{
			View v = control instanceof View ? (View)control : null;

			setViewImageList(v, loadImageList(text, ((ViewTag)v.getTag()).getImageListStyle()));
		}

	}

	/**
	 * checks view for owning specific control holder
	 **/
	public static boolean isViewOwnedBy(View view, ControlHolder holderToCompare)
	{
		// A null view, or a tag with no owner, gives false. Otherwise the stored owner is compared
		// to the holder with equals.
		boolean res = false;
		if (view != null)
		{
			ControlHolder linkedCtlHolder = ((ViewTag)view.getTag()).getOwner();

			res = linkedCtlHolder != null ? linkedCtlHolder.equals(holderToCompare) : false;
		}
		return res;
	}

	public static boolean isLineControl(Control target)
	{

		return target.getType() == ControlType.CTRL_TYPE_LINE;
	}

	/**
	 * Only CHECKED gives true; every other state gives false.
	 */
	public static boolean isCheckedState(CheckState checkKey)
	{

		boolean checked = false;

		switch (checkKey)
		{
		case CHECKED:
			checked = true;
			break;

		default:
			break;
		}

		return checked;
	}

	/* returns the indices of the checked items */
	public static Integer[] getCheckedIndices(TableManager data)
	{
		// Collects the index of every checked header item in list order, and returns an empty
		// array when none is checked. The checked items must be TableRowItems.
		ArrayList<Integer> checkedIdxs = new ArrayList<>();

		ArrayList headerItems = data.getHeaderItems();

		for (TableItem member : (ArrayList<TableItem>)headerItems)
		{

			if (member.isChecked())
			{
				checkedIdxs.add(((TableRowItem)member).getIndex()); // index value
			}
		}
		return checkedIdxs.toArray(new Integer[0]);
	}

	// returns passed control if it is a form, null otherwise
	public static View asForm(Object control)
	{
		return (control instanceof MyForm) ? (View)control : null;
	}

	// fills the rect with a gradient of the passed style
	public static RectBounds drawGradientRect(Canvas canvas, Rect bgRect, int bgColor, int borderColor,
	                                                BorderType borderStyle, Boolean isTransparent, final boolean isSubForm,
	                                                int gradientTopColor, int gradientBottomColor, GradientStyle gradientStyle)
	{
		// sanity for empty rect
		if (bgRect.width() <= 0 || bgRect.height() <= 0)
		{
			// An empty or inverted rect draws nothing.
			return new RectBounds();
		}

		if (gradientStyle == GradientStyle.NONE)
		{
			Assert.check(false); // This function shouldn't be used without a gradient
		}

		// The orientation decides where each colour lands: GradientDrawable puts the first colour,
		// gradientTopColor, at the start edge. TOP_BOTTOM therefore puts it at the top, and
		// BOTTOM_TOP puts it at the bottom.
		GradientDrawable.Orientation gradientOrient = GradientDrawable.Orientation.BOTTOM_TOP;
		switch (gradientStyle)
		{
		case HORIZONTAL_SYMMETRIC:
			gradientOrient = GradientDrawable.Orientation.LEFT_RIGHT;
			break;

		case VERTICAL_SYMMETRIC:
			gradientOrient = GradientDrawable.Orientation.TOP_BOTTOM;
			break;

		case DIAGONAL_LEFT_SYMMETRIC:
			gradientOrient = GradientDrawable.Orientation.TL_BR;
			break;

		case DIAGONAL_RIGHT_SYMMETRIC:
			gradientOrient = GradientDrawable.Orientation.TR_BL;
			break;

		case HORIZONTAL:
			gradientOrient = GradientDrawable.Orientation.RIGHT_LEFT;
			break;

		case VERTICAL:
			gradientOrient = GradientDrawable.Orientation.BOTTOM_TOP;
			break;

		case DIAGONAL_LEFT:
			gradientOrient = GradientDrawable.Orientation.BL_TR;
			break;

		case DIAGONAL_RIGHT:
			gradientOrient = GradientDrawable.Orientation.BR_TL;
			break;

		default:
			break;
		}

		switch (gradientStyle)
		{

		case HORIZONTAL_SYMMETRIC:
		case VERTICAL_SYMMETRIC:
		case DIAGONAL_LEFT_SYMMETRIC:
		case DIAGONAL_RIGHT_SYMMETRIC:
		case HORIZONTAL:
		case VERTICAL:
		case DIAGONAL_LEFT:
		case DIAGONAL_RIGHT:

			// The gradient is bounded to the rect and drawn after the clip is replaced with that
			// rect. The result is always an empty RectBounds.
			int[] colors = { gradientTopColor, gradientBottomColor };
			GradientDrawable gd = new GradientDrawable(gradientOrient, colors);
			gd.setBounds(bgRect);
			canvas.clipRect(bgRect, Region.Op.REPLACE);
			gd.draw(canvas);
			break;

		default:
			break;
		}

		return new RectBounds();
	}

	/**
	 * Strip ampersands; a doubled ampersand leaves one.
	 **/
	public static String stripAmpersands(String src)
	{
		// Drops a single '&' and keeps one '&' from each doubled pair: "a&&b" gives "a&b" and
		// "&File" gives "File". The condition reduces to an '&' that does not follow a dropped
		// '&'.
		StringBuilder result = new StringBuilder(src.length());

		boolean isPrevAmp = false;

		for (int i = 0; i < src.length(); i++)
		{
			char ch = src.charAt(i);
			// isPrevAmp marks that the last character was a dropped '&', so the next '&' is kept
			// and the flag clears.
			if (ch == '&' && (ch != '&' || !isPrevAmp))
			{
				isPrevAmp = true;
			}
			else
			{
				result.append(ch);
				isPrevAmp = false;
			}
		}

		return result.toString();
	}

	// locks the activity orientation to match the current device rotation
	public static void applyScreenOrientation(Activity target)
	{
		// Locks the activity to whatever rotation the display has now. The rotation-to-orientation
		// table depends on whether GuiUtils reports type 1 for this activity.
		int screenOrientationType = GuiUtils.getScreenOrientation(target);

		int curActivityOrientation = target.getRequestedOrientation();

		int deviceOrientation = ((WindowManager)target.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		int orientationToApply;

		// With type 1, rotation 0 maps to portrait and 90 to landscape, 180 to reverse portrait,
		// and anything else to reverse landscape.
		if (screenOrientationType == 1)
		{
			switch (deviceOrientation)
			{
			case Surface.ROTATION_0:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			}
		}
		else
		{
			// Otherwise rotation 0 maps to landscape, 90 to reverse portrait, 180 to reverse
			// landscape, and anything else to portrait.
			switch (deviceOrientation)
			{
			case Surface.ROTATION_0:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientationToApply = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		target.setRequestedOrientation(orientationToApply);
	}


	/**
	 * Stores the bounds in the tag; getViewBounds returns them, and layoutControl writes them
	 * after each layout.
	 */
	public static void setViewBounds(View control, Rect rect)
	{
		((ViewTag)control.getTag()).setBounds(rect);
	}

	public static void setViewOwner(View control, ControlHolder newValue)
	{
		((ViewTag)control.getTag()).setOwner(newValue);
	}

	/**
	 * The caption is first recorded in the tag for every view. The view is then updated by type,
	 * and a type not handled below throws an Exception after the tag has already been changed.
	 */
	public static void setText2(View control, String newTitle) throws Exception
	{
		if (control instanceof View)
		{
			ViewTag tag = (ViewTag)control.getTag();
			tag.caption = newTitle;
		}

		if (control instanceof MyForm)
		{
			// For a form, only a main program or parallel task's form changes the window title.
			// The form's context must be an EmptyWindow.
			com.torrazo.unipaas.management.gui.BaseForm manager = (com.torrazo.unipaas.management.gui.BaseForm)ControlRegistry.getInstance().getForm(control).getManager();
			if (manager.getTask().isMainProgram() || manager.getTask().isParallel())
			{
				// change title of main form
				((EmptyWindow)control.getContext()).applyTitle(newTitle);
			}
		}

		else if (control instanceof MgGroupBox)
		{
			((MgGroupBox)control).setTitle(newTitle);
		}

		else if (control instanceof MgLinkLabel)
		{
			((MgLinkLabel)control).setText(newTitle);
		}

		else if (control instanceof MgLabel)
		{
			((MgLabel)control).setText(newTitle);
		}

		else if (control instanceof MgTextBox)
		{
			// Text is set only when it differs. Magic selection handling is turned on for the set
			// and off again afterwards.
			if (!((MgTextBox)control).getText().toString().equals(newTitle))
			{
				((MgTextBox)control).setIgnoreMagicSelectionHandling(false);
				((MgTextBox)control).setText(newTitle);
				((MgTextBox)control).setIgnoreMagicSelectionHandling(true);
			}

		}

		else if (control instanceof MgButton)
		{
			// Buttons show the caption with mnemonic ampersands removed.
			if (!((MgButton)control).getText().toString().equals(newTitle))
			{
				((MgButton)control).setText(stripAmpersands(newTitle));
			}

		}

		else if (control instanceof MgCheckBox || control instanceof MgCustomCheckBox)
		{
			if (!((CompoundButton)control).getText().toString().equals(newTitle))
			{
				((CompoundButton)control).setText(newTitle);
			}

		}

		else if (control instanceof MgTwoStateButton)
		{
			((MgTwoStateButton)control).setText(newTitle);
			((MgTwoStateButton)control).setTextOn(newTitle);
			((MgTwoStateButton)control).setTextOff(newTitle);
		}

		else
		{
			// Reached for view types without a text mapping.
			throw new Exception("in setText()");
		}

	}

	/**
	 * Writes the alternate text and background colours into the tag; a null argument leaves the
	 * stored colour unchanged.
	 */
	public static void setLinkColorsTag(MgLinkLabel linkLabel, Integer textColor, Integer bgColor)
	{
		if (textColor != null)
		{
			((ViewTag)linkLabel.getTag()).setAltTextColor(textColor);
		}
		if (bgColor != null)
		{
			((ViewTag)linkLabel.getTag()).setAltBackColor(bgColor);
		}
	}

	/**
	 * Stores the flag in the text box's tag only.
	 */
	public static void setTextBoxFlag(MgTextBox view, final boolean value)
	{
		((ViewTag)view.getTag()).textBoxFlag = value;
	}

	/** replaces the items at the passed indices with the items from the supposed data */
	public static void clearSelection(TableManager data, int[] indices)
	{
		// Row i is replaced by the supposed-data item at indices[i], so the indices array must not
		// be longer than the table's row items.
		for (int i = 0; i < indices.length; i++)
		{
			int selection = indices[i];
			TableRowItem oldItem = data.getRowItem(i);
			TableRowItem newitem;

			newitem = (TableRowItem)data.getSupposedData().getItem(selection);
			data.replaceItem(newitem, oldItem);
		}
	}

	// convert abstract control to TextView if applicable. Null otherwise
	public static TextView asTextView(Object control)
	{
		// TextViews are returned as they are, a ControlStyle yields its text box, and anything
		// else yields null.
		return (control instanceof TextView) ? (TextView)control : (control instanceof ControlStyle ? (MgTextBox)((ControlStyle)control).getTextBox() : null);
	}

	/**
	 * Concatenation with "" turns a null text into the string "null".
	 */
	public static void setTagText(View control, String text)
	{
		((ViewTag)control.getTag()).setCurrentText("" + text);
	}

	public static void setViewFlag(View control, boolean b)
	{
		((ViewTag)control.getTag()).hasValue = b;
	}

	/**
	 * A null colour leaves that part of the label unchanged.
	 */
	private static void applyLinkColorValues(MgLinkLabel linkLabel, Integer textColor, Integer bgColor)
	{
		if (textColor != null)
		{
			linkLabel.setLinkTextColor(textColor);
		}
		if (bgColor != null)
		{
			linkLabel.setBackgroundColor(bgColor);
		}
	}

	/**
	 * Turning the mode on adds the password variation to the current input type, resets the
	 * typeface to the default and masks characters. Turning it off removes only the masking, and
	 * the input type keeps its password variation.
	 */
	public static void setPasswordMode(MgTextBox view, boolean isPassword)
	{
		if (isPassword)
		{
			view.setInputType(view.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			view.setTypeface(Typeface.DEFAULT);
			view.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		else
		{
			view.setTransformationMethod(null); // return to the normal
		}
	}

	/**
	 * Returns the pixel size of the current activity's default display.
	 */
	public static PointF getScreenSize(View control)
	{
		PointF res = new PointF();
		DisplayMetrics metrics = new DisplayMetrics();

		CoreApplication.getInstance().currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		res.x = metrics.widthPixels;
		res.y = metrics.heightPixels;
		return res;
	}

	/**
	 * Labels are registered with LabelHandler, single-line and focusable by default.
	 */
	public static View createLabel(Context context)
	{
		MgLabel label = new MgLabel(context);
		LabelHandler.getInstance().addHandler(label);

		// control default behavior
		label.setSingleLine(true);
		label.setFocusable(true);

		return label;
	}

	/**
	 * Each view gets its ViewTag once. A second call fails the assertion and keeps the existing
	 * tag, so create methods that already call initTag must not be followed by another call.
	 */
	public static void initTag(View dataObject)
	{
		if (dataObject != null)
		{
			if (dataObject.getTag() == null)
			{
				dataObject.setTag(new ViewTag());
			}
			else
			{
				Assert.check(false); // second call of
				// initTag
			}
		}
	}

	/**
	 * Returns MiddleCenter when the view has no stored alignment. TextBox, label and generic views
	 * read the R.id.ContentAlignment keyed tag, and radio panels report their horizontal content
	 * alignment.
	 */
	public static Alignment getContentAlignment(Object control)
	{
		Alignment alignment = Alignment.MiddleCenter;

		if (control instanceof ControlStyle)
		{
			alignment = ((ControlStyle)control).getContentAlignment();
		}
		else if (control instanceof MgTextBox)
		{
			alignment = (Alignment)((MgTextBox)control).getTag(R.id.ContentAlignment);
		}
		else if (control instanceof MgLabel)
		{
			alignment = (Alignment)((MgLabel)control).getTag(R.id.ContentAlignment);
		}
		else if (control instanceof MgRadioPanel)
		{
			alignment = ((MgRadioPanel)control).getHorizontalContentAlignment();
		}
		else if (control instanceof View)
		{
			alignment = (Alignment)((View)control).getTag(R.id.ContentAlignment);
		}
		else
		{
			Assert.check(false);
		}

		// sanity. May return null
		if (null == alignment)
		{
			alignment = Alignment.MiddleCenter;
		}

		return alignment;
	}

	public static void setViewSelected(View view, boolean isSelected)
	{
		((ViewTag)view.getTag()).selected = isSelected;
	}

	// returns the view rect shifted by the negated view offset
	public static Rect getScreenRect(View control)
	{

		// The view offset is always (0, 0), so the result equals getViewRect.
		Point pt = getViewOffset(control);

		Rect ret = new Rect();
		pt = negatePoint(pt);

		ret = getViewRect(control);
		ret.offset(pt.x, pt.y);

		return ret;
	}

	public static View createCheckBox(Context context)
	{
		MgCheckBox checkBox = new MgCheckBox(context);
		checkBox.setSingleLine(true);

		ButtonHandler.getInstance().addHandler(checkBox);

		return checkBox;
	}

	public static void setViewVisible(View control, boolean isVisible)
	{
		if ((ViewTag)control.getTag() != null)
		{
			((ViewTag)control.getTag()).setVisible(isVisible);
		}
		// Hidden views become INVISIBLE rather than GONE, so they keep their layout space. The
		// visibility is written only when it changes, while the tag is updated every time.
		if (control.getVisibility() != (isVisible ? View.VISIBLE : View.INVISIBLE))
		{
			control.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}

		onViewRefreshed(control);
	}

	public static boolean isControlSupported(Object control)
	{
		return true;
	}

	// returns the view rect from its layout margins and size
	public static Rect getViewRect(View control)
	{
		// Position comes from left and top margins and size from the layout width and height.
		// Views whose parents use params without margins start at (0, 0).
		Rect rect = new Rect();
		ViewGroup.LayoutParams lp = control.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			rect.left = ((ViewGroup.MarginLayoutParams)lp).leftMargin;
			rect.top = ((ViewGroup.MarginLayoutParams)lp).topMargin;
		}
		rect.right = rect.left + lp.width;
		rect.bottom = rect.top + lp.height;
		return rect;
	}

	// creates check box which is manipulated via image list
	public static View createCustomCheckBox(Context context)
	{
		// Registered with ButtonHandler so it shares the check-box listener; its look comes from
		// an image list.
		MgCustomCheckBox checkBox = new MgCustomCheckBox(context);

		checkBox.setSingleLine(true);

		ButtonHandler.getInstance().addHandler(checkBox);

		return checkBox;

	}

	/**
	 * Returns at once when the view already has the requested state. This includes containers,
	 * whose children are then not visited.
	 */
	public static void setViewEnabled(View control, boolean isEnabled)
	{
		if (control.isEnabled() != isEnabled)
		{
			if (control.getTag() instanceof ViewTag && (ViewTag)control.getTag() != null)
			{
				((ViewTag)control.getTag()).setEnabled(isEnabled);
			}

			// Radio panels pass the state to their own segments. Other containers recurse into
			// every child, which also updates each child's tag and mask.
			control.setEnabled(isEnabled);

			// for radioPanel set the enabled value for all panel segments as well
			if (control instanceof MgRadioPanel)
			{
				((MgRadioPanel)control).setEnableRadioButtons(isEnabled);
			}

			// for other containers set the value to the children
			else if (control instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup)control).getChildCount(); i++)
				{
					setViewEnabled(((ViewGroup)control).getChildAt(i), isEnabled);
				}
			}

			// Setting the same mask again lets masked controls redraw with the new state.
			onViewRefreshed(control);

			// reapply the mask so it uses the new state
			if (control instanceof MaskedControl)
			{
				((MaskedControl)control).setMask(((MaskedControl)control).getMask());
			}
		}
	}

	/* redraws background */
	public static void refreshBackground(Object control)
	{

		// ControlStyle objects redraw themselves. Other views scale the image stored in their tag
		// to the view's size, which must already carry a ViewTag.
		if (control instanceof ControlStyle)
		{
			((ControlStyle)control).refreshBackground();
		}
		else if (control instanceof View)
		{
			View v = control instanceof View ? (View)control : null;
			Drawable scaled = null;
			ElementRegistry drawSize = new ElementRegistry();
			ViewTag tag = null;

			if (v != null)
			{
				// The measured size is preferred; a side of 0, before the first measure, falls
				// back to the layout size.
				drawSize.setWidth(v.getMeasuredWidth());
				drawSize.setHeight(v.getMeasuredHeight());

				if (drawSize.getWidth() == 0)
				{
					drawSize.setWidth(v.getLayoutParams().width);
				}

				if (drawSize.getHeight() == 0)
				{
					drawSize.setHeight(v.getLayoutParams().height);
				}

				tag = (ViewTag)v.getTag();
			}

			ImageStyle imageStyle = tag.getImageStyle();
			scaled = scaleImageDrawable(tag.getImage(), imageStyle, drawSize);

			// A form whose second child (index 1) is a tab control gets the styled image on the
			// tab pager instead, and returns here. Other wallpaper containers pass the image to
			// their wallpaper view.
			if (v instanceof WallpaperContainer)
			{
				// a form holding a tab control gets the image on the tab pager
				if (v instanceof MyForm && ((MyForm)v).getChildAt(1) instanceof MgTabControl)
				{
					applyImageStyle((BitmapDrawable)scaled, imageStyle);
					((MgTabControl)((MyForm)v).getChildAt(1)).getViewPager().setBackgroundDrawable(scaled);
					return;
				}

				else if (v instanceof WallpaperContainer)
				{
					v = ((WallpaperContainer)v).getWallpaper();
				}
			}

			if (scaled != null)
			{
				// ImageViews show the image with a scale type matching the style; other views take
				// it as their background via setControlBackground.
				if (v instanceof ImageView)
				{
					switch (imageStyle)
					{

					case CTRL_IMAGE_STYLE_SCALE_FIT:
						((ImageView)v).setScaleType(ImageView.ScaleType.MATRIX);
						// Maps the image rect onto the view rect, keeping the aspect ratio and
						// centring. For example, 200x100 into 300x300 scales by 1.5 to 300x150,
						// placed 75 px down.
						Matrix matrix = ((ImageView)v).getImageMatrix();

						matrix.setRectToRect(new RectF(0, 0, scaled.getIntrinsicWidth(), scaled.getIntrinsicHeight()), new RectF(0, 0, drawSize.getWidth(), drawSize.getHeight()), Matrix.ScaleToFit.CENTER);
						((ImageView)v).setImageMatrix(matrix);
						break;

					case CTRL_IMAGE_STYLE_DISTORTED:

						((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
						break;

					case CTRL_IMAGE_STYLE_TILED:
						// recreate bitmap drawable, avoiding cache
						BitmapDrawable toDraw = new BitmapDrawable(CoreApplication.getInstance().getResources(), ((BitmapDrawable)scaled).getBitmap());
						// A new BitmapDrawable over the same bitmap carries the repeat mode, so
						// the drawable from the scaling step is left untouched.
						toDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
						scaled = toDraw;
						break;

					case CTRL_IMAGE_STYLE_SCALE_FILL:

						((ImageView)v).setScaleType(ImageView.ScaleType.CENTER_CROP);
						break;

					default:
						((ImageView)v).setScaleType(ImageView.ScaleType.MATRIX);
						break;
					}
				}

				setControlBackground(v, scaled);
			}
			else
			{
				// With no image, an ImageView is cleared; other views keep their current
				// background.
				if (v instanceof ImageView)
				{
					((ImageView)v).setImageDrawable(null);
				}
			}
		}
	}

	// offset of the view; always zero
	public static Point getViewOffset(View control)
	{
		// Always returns (0, 0); layoutControl and getScreenRect add it without changing their
		// rects.
		return new Point();
	}

	// create two state button and sets corresponding listener
	public static View createTwoStateButton(Context context)
	{
		MgTwoStateButton twoState = new MgTwoStateButton(context);
		twoState.setSingleLine(true);

		ButtonHandler.getInstance().addHandler(twoState);
		return twoState;
	}

	/**
	 * Each matching view receives setSingleLine(!isSingleLine), so passing true turns single-line
	 * mode off.
	 */
	public static void setSingleLineMode(View control, boolean isSingleLine)
	{

		if (control instanceof MgTextBox)
		{
			((MgTextBox)control).setSingleLineMode(!isSingleLine);

			// Gravity & 7 keeps only the horizontal gravity bits
			// (Gravity.HORIZONTAL_GRAVITY_MASK), and the text is then aligned to the top.
			if (isSingleLine)
			{
				// keep the horizontal gravity and align to the top
				int gravity = ((MgTextBox)control).getGravity() & 7;

				((MgTextBox)control).setGravity(gravity | Gravity.TOP);
			}
		}

		if (control instanceof MgLabel)
		{
			((MgLabel)control).setSingleLine(!isSingleLine);
		}

		if (control instanceof MgButton)
		{
			((MgButton)control).setSingleLine(!isSingleLine);
		}

		if (control instanceof MgCheckBox || control instanceof MgCustomCheckBox
		    || control instanceof MgTwoStateButton)
		{
			((CompoundButton)control).setSingleLine(!isSingleLine);
		}

		if (control instanceof MgTwoStateButton)
		{
			((MgTwoStateButton)control).setSingleLine(!isSingleLine);
		}

		if (control instanceof MgLinkLabel)
		{
			((MgLinkLabel)control).setSingleLine(isSingleLine ? false : true);
		}

	}

	public static Rect getViewBounds(View control)
	{
		return ((ViewTag)(control.getTag())).getBounds();
	}

	// create mgpicture box and associate reference with data instance
	public static View createPictureBox(Context context)
	{
		MgPictureBox pictureBox = new MgPictureBox(context);
		PictureBoxHandler.getInstance().addHandler(pictureBox);

		return pictureBox;
	}

	/**
	 * For a non-immediate view, a new subform registered with SubformHandler takes the place of
	 * the passed view, and its tag is marked special.
	 */
	static View markViewSpecial(View control, boolean isImmediateView)
	{
		if (isImmediateView)
		{
			control = null;
		}
		else
		{
			// replace this view with a subform
			control = createSubformView(control);
		}

		((ViewTag)control.getTag()).special = true;
		return control;
	}

	public static View createLinkLabel(Context context)
	{
		// The alignment is stored under a keyed tag, which is separate from getTag(), so the
		// initTag call after it still finds no tag and succeeds.
		MgLinkLabel label = new MgLinkLabel(context);
		LabelHandler.getInstance().addHandler(label);
		// default value for link label
		setContentAlignment(label, Alignment.MiddleCenter);

		initTag(label);

		return label;
	}

	/**
	 * Walks up the parent chain until it reaches a MyForm, and gives null when the chain ends
	 * without one. A TabPage continues from its owning tab control.
	 */
	public static View findParentForm(View control)
	{
		View parent = control;
		while (parent != null && !(parent instanceof MyForm))
		{
			if (parent instanceof TabPage)
			{
				parent = ((TabPage)parent).getTabControl();
			}

			if (parent.getParent() != null)
			{
				parent = (View)parent.getParent();
			}
			else
			{
				parent = (View)(parent.getParent());
			}
		}

		return parent;
	}

	// create basic MgWebBrowser view
	public static View createWebBrowser(Context context)
	{
		MgWebBrowser webView = new MgWebBrowser(context);
		WebBrowserHandler.getInstance().addHandler(webView);

		return webView;
	}

	public static View createComboBox(Context context)
	{
		// Built on the current activity rather than the passed context, and registered with
		// ComboBoxHandler.
		MgComboBox comboBox = new MgComboBox(CoreApplication.getInstance().currentActivity);
		ComboBoxHandler.getInstance().addHandler(comboBox);
		return comboBox;
	}

	public static View passThrough(View obj)
	{
		return obj;

	}

	public static View createTabControl(Context context)
	{

		MgTabControl tabControl;

		LayoutInflater inflator = LayoutInflater.from(context);
		// The tab control comes from its layout resource and is not registered with any handler
		// here.
		tabControl = (MgTabControl)inflator.inflate(R.layout.mgtabcontrol, null);

		return tabControl;
	}

	public static boolean isNullView(View view)
	{

		boolean isNull = (view == null);

		return isNull;
	}

	// focus a view
	public static void focusView(View view)
	{
		// Null views and wallpaper containers are ignored. Text boxes are made focusable in touch
		// mode first so requestFocus can succeed. Buttons, two-state buttons and radio panels give
		// focus to the form through GuiEvents, and custom focus controls take focus themselves.
		if (view != null && !(view instanceof WallpaperContainer))
		{
			if (view instanceof MgTextBox)
			{
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
			}
			else
			{
				if (view instanceof MgButton || view instanceof MgTwoStateButton
				    || view instanceof MgRadioPanel)
				{
					GuiEvents.requestFormFocus();
				}

				else if (view instanceof CustomFocusControl)
				{
					((CustomFocusControl)view).takeFocus(false);
				}

				else
				{
					view.requestFocus();
				}
			}
		}
	}

	/**
	 * The tag stays, but its owner is cleared, so isViewOwnedBy returns false for this view
	 * afterwards.
	 */
	public static void clearViewOwner(View control)
	{
		// control doesn't figure in visual tree anymore
		// so no owner
		((ViewTag)control.getTag()).setOwner((ControlHolder)null);
	}

	/**
	 * Does nothing; the visibility, enable and image-list setters call it after each change.
	 */
	public static void onViewRefreshed(View control)
	{
	}

	// returns the manager of the view
	public static ViewManager getViewTag(View control)
	{
		// The view must carry a ViewTag; its manager is returned.
		return ((ViewTag)control.getTag()).getManager();
	}

	public static TableManager getTableTag(View control)
	{
		// Asserts a table view and returns its tag's manager as a TableManager.
		Assert.check(control instanceof TableControl);
		return (TableManager)((ViewTag)control.getTag()).getManager();
	}

	static View createSubformView(View control)
	{
		// The subform is created enabled and registered with SubformHandler before being returned.
		View rightForm = createSubform(control, false, true);

		SubformHandler.getInstance().addHandler(rightForm);

		return rightForm;
	}

}
