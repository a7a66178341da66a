/*
 * Reacts to layout passes of a window. When the form layer's size differs from the last size seen,
 * it records the new size, works out the soft keyboard height from the visible frame, and asks the
 * event manager to lay the form out again.
 */
package com.torrazo.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torrazo.unipaas.gui.low.GuiEventManager;
import com.torrazo.unipaas.gui.low.GuiUtils;

// follows the size of a window's form layer: a change (rotation, soft keyboard) lays the form out again
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final EmptyWindow window;
	private int width, height;

	public LayoutListener(EmptyWindow window) {
		this.window = window;
	}

	@Override
	public void onGlobalLayout() {
		View formLayer = GuiUtils.getFormLayer(window.getForm());
		if (formLayer == null || (formLayer.getWidth() == width && formLayer.getHeight() == height))
			return;
		width = formLayer.getWidth();
		height = formLayer.getHeight();

		Rect visible = new Rect();
		View root = formLayer.getRootView();
		root.getWindowVisibleDisplayFrame(visible);
		// Example: a root height of 1920 with a visible bottom of 1200 gives a keyboard height of
		// 720. A negative difference becomes 0.
		CoreApplication.getInstance().keyboardHeight = Math.max(0, root.getHeight() - visible.bottom);
		try {
			GuiEventManager.getInstance().handleLayoutChange(window.getForm(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
