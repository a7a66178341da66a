/*
 * Draws a framed container with a title. initialize turns on the view's own drawing and sets up
 * both paints, setTitle and setFont update them and redraw, and onDraw paints the frame, then the
 * title.
 */
package com.torrazo.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prirara.java.elemnts.TextFont;

/**
 * A group box: a container of controls with a frame and a title at its top.
 */
public class MgGroupBox extends ContainerLayout {
	private String title = "";
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint();

	public MgGroupBox(Context context) {
		super(context);
	}

	public MgGroupBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** prepares the title and the frame; the group draws them itself */
	public void initialize() {
		// ViewGroups skip onDraw by default, so without this call neither the frame nor the title
		// would appear.
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		titlePaint.setTextSize(14 * density);
		titlePaint.setColor(Color.DKGRAY);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.GRAY);
		framePaint.setStrokeWidth(density);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
		invalidate();
	}

	public void setFont(TextFont font) {
		if (font != null && font.getTypeface() != null)
			titlePaint.setTypeface(font.getTypeface());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textHeight = titlePaint.getTextSize();
		// The frame's top edge sits at half the text size. For 14dp text at density 2, the size is
		// 28px, so the top is 14px, the title baseline is 28px and the title starts about 18.7px
		// in.
		float top = textHeight / 2;
		canvas.drawRect(1, top, getWidth() - 1, getHeight() - 1, framePaint);
		if (title.length() > 0)
			canvas.drawText(title, 2 * textHeight / 3, textHeight, titlePaint);
	}
}
