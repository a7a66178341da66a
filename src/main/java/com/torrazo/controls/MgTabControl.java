/*
 * Lays out a row of clickable titles above a frame that shows one TabPage at a time. A title click
 * calls Pager.setCurrentItem, which swaps that page into the frame, marks the matching title as
 * selected and, if the index changed and tabChangeEventsEnabled is set, dispatches TAB_SELECTED
 * with the index. Colours and images are stored; setTabPageOrder reapplies the colours to rebuilt
 * titles but not the images.
 */
package com.torrazo.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.java.elemnts.TileList;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ControlViewHelper;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;

import java.util.ArrayList;

/**
 * A tab control: a strip of tab titles above the pages; the pager shows the page of the selected tab.
 * Choosing a tab raises the tab's selection unless the change comes from the runtime.
 */
public class MgTabControl extends LinearLayout {
	/**
	 * When false, setCurrentItem still switches pages but sends no TAB_SELECTED event.
	 */
	public boolean tabChangeEventsEnabled = true;
	private final ArrayList<TabPage> tabPages = new ArrayList<TabPage>();
	private LinearLayout tabStrip;
	private Pager pager;
	private MgColor tabBackgroundColor;
	private MgColor tabTitleColor;
	private TileList imageList;

	public MgTabControl(Context context) {
		super(context);
		init(context);
	}

	public MgTabControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(HORIZONTAL);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager = new Pager(context);
		// Height 0 with weight 1 lets the pager take all the height left below the title strip.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ArrayList<TabPage> getTabPages() {
		return tabPages;
	}

	public Pager getViewPager() {
		return pager;
	}

	/** the titles of the tabs, in their order; a page is added for each new tab */
	public void setTabPageOrder(String[] titles) {
		// Pages only grow: fewer titles keep the extra pages with their controls; for 3 titles and
		// 1 page, two pages are added.
		while (tabPages.size() < titles.length)
			tabPages.add(new TabPage(getContext(), this));
		tabStrip.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView title = new TextView(getContext());
			title.setText(ControlViewHelper.stripAmpersands(titles[i]));
			title.setGravity(Gravity.CENTER);
			title.setPadding(16, 12, 16, 12);
			// Copied to a final local so each click listener keeps its own tab index.
			final int index = i;
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabStrip.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		applyTabColors();
		// Reshows the current index so the new titles get the selected mark, without dispatching
		// an event.
		pager.showPage(pager.getCurrentItem());
	}

	public int getTabCount() {
		return tabStrip.getChildCount();
	}

	public void setImageList(TileList images) {
		imageList = images;
		// Only titles that have an image at the same index get one; a null list leaves the images
		// already shown in place.
		for (int i = 0; images != null && i < tabStrip.getChildCount() && i < images.size(); i++)
			((TextView) tabStrip.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, (Drawable) images.get(i), null, null);
	}

	public TileList getImageList() {
		return imageList;
	}

	public MgColor getTabBackgroundColor() {
		return tabBackgroundColor;
	}

	public void setTabBackgroundColor(MgColor color) {
		tabBackgroundColor = color;
		applyTabColors();
	}

	public MgColor getTabTitleColor() {
		return tabTitleColor;
	}

	public void setTabTitleColor(MgColor color) {
		tabTitleColor = color;
		applyTabColors();
	}

	private void applyTabColors() {
		if (tabBackgroundColor != null)
			tabStrip.setBackgroundColor(ControlViewHelper.toAndroidColor(tabBackgroundColor, true));
		for (int i = 0; tabTitleColor != null && i < tabStrip.getChildCount(); i++)
			((TextView) tabStrip.getChildAt(i)).setTextColor(ControlViewHelper.toAndroidColor(tabTitleColor, false));
	}

	/**
	 * Shows the page of the current tab.
	 */
	public class Pager extends FrameLayout {
		private int currentItem;

		Pager(Context context) {
			super(context);
		}

		public int getCurrentItem() {
			return currentItem;
		}

		public void setCurrentItem(int item) {
			// Negative indexes are ignored; an index past the last page is ignored only while
			// pages exist, so with 3 pages 3 is rejected, but with none any index is stored.
			if (item < 0 || (item >= tabPages.size() && !tabPages.isEmpty()))
				return;
			// Computed before showPage overwrites currentItem.
			boolean changed = item != currentItem;
			showPage(item);
			if (changed && tabChangeEventsEnabled)
				EventDispatcher.getInstance().dispatchEvent(EventType.TAB_SELECTED, MgTabControl.this, item);
		}

		void showPage(int item) {
			currentItem = item;
			// An index with no page still updates currentItem and the title marks but leaves the
			// frame's child unchanged.
			if (item < tabPages.size()) {
				TabPage page = tabPages.get(item);
				if (page.getParent() != this) {
					removeAllViews();
					addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
			for (int i = 0; i < tabStrip.getChildCount(); i++)
				tabStrip.getChildAt(i).setSelected(i == item);
		}
	}
}
