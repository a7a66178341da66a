package com.torrazo.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.ContextMenu2;
import com.torrazo.unipaas.management.gui.GuiMenuItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The navigation drawer of a window: the list of the form's drawer menu entries, opened and closed by the
 * action bar's home button (through its toggle); choosing an entry runs it like a menu item of the form.
 */
public class MgNavigationDrawer extends LinearLayout implements AdapterView.OnItemClickListener {
	private final ListView list;
	/**
	 * The shown entries in list order, so a list position is an index into this list.
	 */
	private final ArrayList<GuiMenuItem> items = new ArrayList<GuiMenuItem>();
	private final Toggle toggle = new Toggle();
	private boolean open;

	public MgNavigationDrawer(Context context) {
		this(context, null);
	}

	public MgNavigationDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		list = new ListView(context);
		list.setOnItemClickListener(this);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The drawer starts closed, matching open being false.
		setVisibility(GONE);
	}

	public Toggle getToggle() {
		return toggle;
	}

	/** fills the drawer with the visible entries of the menu */
	public void setNavigationDrawerMenu(ContextMenu2 menu) {
		// Cleared even for a null menu, which leaves an empty list.
		items.clear();
		ArrayList<String> texts = new ArrayList<String>();
		if (menu != null) {
			for (Iterator it = menu.getItemsIterator(); it.hasNext();) {
				GuiMenuItem item = (GuiMenuItem) it.next();
				// Hidden entries get no row, which keeps items and texts the same length and in
				// the same order.
				if (item.isVisible()) {
					items.add(item);
					texts.add(GuiUtils.formatMenuText(item.getText()));
				}
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, texts));
	}

	/**
	 * The gravity is not looked at. The state set by openDrawer and closeDrawers is returned.
	 */
	public boolean isDrawerOpen(int gravity) {
		return open;
	}

	public void openDrawer() {
		open = true;
		setVisibility(VISIBLE);
		// Brought to front so the drawer draws over the window's other children.
		bringToFront();
	}

	public void closeDrawers() {
		open = false;
		setVisibility(GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GuiMenuItem item = items.get(position);
		// The drawer closes before the entry runs, even for a disabled entry.
		closeDrawers();
		if (item.isEnabled() && getContext() instanceof EmptyWindow) {
			EmptyWindow window = (EmptyWindow) getContext();
			((ViewTag) window.getForm().getTag()).setSelectedMenuItem(item);
			EventDispatcher.getInstance().dispatchEvent(EventType.MENU_ITEM_SELECTED, window.getForm(), null);
		}
	}

	/**
	 * The action bar's home button opens and closes the drawer.
	 */
	public class Toggle {
		public boolean onOptionsItemSelected(MenuItem item) {
			// Other items return false so the caller handles them.
			if (item.getItemId() != android.R.id.home)
				return false;
			if (open)
				closeDrawers();
			else
				openDrawer();
			return true;
		}

		/** the drawer shows its state after the window was restored */
		public void syncState() {
			// Only the visibility is brought in line with open; open itself is unchanged.
			setVisibility(open ? VISIBLE : GONE);
		}

		/** a new screen configuration closes the drawer */
		public void onConfigurationChanged(Configuration configuration) {
			closeDrawers();
		}
	}
}
