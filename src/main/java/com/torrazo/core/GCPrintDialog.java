/*
 * Shows a scrolling print preview: it opens the PDF at the intent's data URI, renders each page to
 * a bitmap at the page's size, and stacks the images in a vertical layout inside a scroll view.
 * Any failure is logged and leaves only the pages rendered so far.
 */
package com.torrazo.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torrazo.util.Logger;

// print preview: shows the pages of the PDF that the intent's data points at, under the title that the intent gives
public class GCPrintDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));

		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);

		try {
			ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(getIntent().getData(), "r");
			PdfRenderer renderer = new PdfRenderer(fd);
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				// A new ARGB bitmap starts transparent, so erasing it to white gives the rendered
				// page a paper background.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
				// A PdfRenderer allows only one open page at a time, so each page is closed before
				// the next openPage.
				page.close();
				ImageView image = new ImageView(this);
				image.setImageBitmap(bitmap);
				pages.addView(image);
			}
			renderer.close();
		} catch (Exception e) {
			Logger.getInstance().writeErrorToLog("print preview: " + e.getMessage());
		}
	}
}
