package com.torrazo.unipaas.gui.low;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.java.elemnts.Alignment;
import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.BorderType;
import com.torrazo.unipaas.gui.ImageStyle;

/**
 * A control that draws itself (a line control) instead of being an Android widget: it keeps the control's
 * style (colours, line width, style and direction, border, alignment, text, image) and draws it in a view
 * of its own inside the parent container.
 */
public class ControlStyle {
	public static final int LINE_STYLE_SOLID = 0;
	public static final int LINE_STYLE_DASH = 1;
	public static final int LINE_STYLE_DOT = 2;
	public static final int DIRECTION_DOWN = 0;
	public static final int DIRECTION_UP = 1;

	private final ActionCode type;
	private final Control control;
	private final StyleView view;
	private int foregroundColor = Color.BLACK;
	private Integer backgroundColor;
	private boolean lineVisible = true;
	private int lineWidth = 1;
	private int lineStyle = LINE_STYLE_SOLID;
	private int lineDirection = DIRECTION_DOWN;
	private boolean borderVisible = true;
	private BorderType borderStyle;
	private Alignment contentAlignment = Alignment.MiddleCenter;
	private String text = "";

	private ControlStyle(ActionCode type, Control control, Context context) {
		this.type = type;
		this.control = control;
		this.view = new StyleView(context);
		ControlViewHelper.initTag(view);
	}

	/** creates the style of the control and puts its view in the parent container */
	public static ControlStyle create(ActionCode type, Control control, View parent, int x, int y) {
		// Without a ViewGroup parent the view is created but is not added to any container.
		ControlStyle style = new ControlStyle(type, control, parent.getContext());
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).addView(style.view);
		// Zero offsets leave the translation untouched; otherwise the view is moved by
		// translation, not by layout parameters.
		if (x != 0 || y != 0) {
			style.view.setTranslationX(x);
			style.view.setTranslationY(y);
		}
		return style;
	}

	public View getView() {
		return view;
	}

	public ActionCode getType() {
		return type;
	}

	public Control getControl() {
		return control;
	}

	/** a drawn control has no text box of its own */
	public View getTextBox() {
		return null;
	}

	public String getValue() {
		return text;
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
		view.invalidate();
	}

	public void setForegroundColor(MgColor color) {
		foregroundColor = ControlViewHelper.toAndroidColor(color, false);
		view.invalidate();
	}

	public void setBackgroundColor(MgColor color) {
		// A null colour clears the background fill; the foreground colour has no such case.
		backgroundColor = color != null ? ControlViewHelper.toAndroidColor(color, true) : null;
		view.invalidate();
	}

	public void setLineVisible(boolean visible) {
		lineVisible = visible;
		view.invalidate();
	}

	public void setLineWidth(int width) {
		// Widths below 1 become 1, so the line and its dash pattern never collapse to zero.
		lineWidth = Math.max(1, width);
		view.invalidate();
	}

	public void setLineStyle(int style) {
		lineStyle = style;
		view.invalidate();
	}

	public void setLineDirection(int direction) {
		lineDirection = direction;
		view.invalidate();
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
		view.invalidate();
	}

	public void setBorderStyle(BorderType style) {
		borderStyle = style;
		view.invalidate();
	}

	public BorderType getBorderStyle() {
		return borderStyle;
	}

	public Alignment getContentAlignment() {
		return contentAlignment;
	}

	public void setContentAlignment(Alignment alignment) {
		contentAlignment = alignment;
		view.invalidate();
	}

	/** keeps the image in the view's tag; it is drawn as the view's background */
	public void setImage(String name, BitmapDrawable image, ImageStyle style) {
		// The image is not shown until refreshBackground is called.
		ViewTag tag = (ViewTag) view.getTag();
		tag.setImage(image);
		tag.setImageName(name);
		tag.setImageStyle(style);
	}

	public void refreshBackground() {
		BitmapDrawable image = ((ViewTag) view.getTag()).getImage();
		view.setBackgroundDrawable(image);
		view.invalidate();
	}

	/**
	 * Draws the line (from the top left to the bottom right corner, or from the bottom left up), or a
	 * horizontal or vertical line when the bounds are one line thin.
	 */
	private class StyleView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		StyleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (backgroundColor != null)
				canvas.drawColor(backgroundColor);
			if (!lineVisible)
				return;
			paint.setColor(foregroundColor);
			paint.setStrokeWidth(lineWidth);
			// Dash and dot lengths scale with the line width: at width 2 a dash is 12 on and 6
			// off, a dot 2 on and 4 off.
			paint.setPathEffect(lineStyle == LINE_STYLE_DASH ? new DashPathEffect(new float[] { 6 * lineWidth, 3 * lineWidth }, 0)
					: lineStyle == LINE_STYLE_DOT ? new DashPathEffect(new float[] { lineWidth, 2 * lineWidth }, 0) : null);
			float w = getWidth(), h = getHeight();
			// A view no taller, or no wider, than the line draws a straight line through its
			// middle; otherwise the line runs corner to corner, the direction choosing which
			// diagonal.
			if (h <= lineWidth)
				canvas.drawLine(0, h / 2, w, h / 2, paint);
			else if (w <= lineWidth)
				canvas.drawLine(w / 2, 0, w / 2, h, paint);
			else if (lineDirection == DIRECTION_UP)
				canvas.drawLine(0, h, w, 0, paint);
			else
				canvas.drawLine(0, 0, w, h, paint);
			// Text is drawn only with a visible border of a set style, its baseline one text size
			// below the top.
			if (borderVisible && borderStyle != null && text.length() > 0)
				canvas.drawText(text, 0, paint.getTextSize(), paint);
		}
	}
}
