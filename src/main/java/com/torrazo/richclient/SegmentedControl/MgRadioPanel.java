package com.torrazo.richclient.SegmentedControl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirara.java.elemnts.Alignment;
import com.prirara.java.elemnts.TextFont;
import com.prirara.java.elemnts.TileList;
import com.torrazo.unipaas.gui.low.ControlViewHelper;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;

import java.util.ArrayList;

/**
 * A radio button control: a group of radio buttons (segments), one for each item, laid out in a row or a
 * column; choosing a segment selects its index.
 */
public class MgRadioPanel extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set while the panel itself changes the check, so that no selection event goes out.
	 */
	private boolean quiet;
	private TextFont font;
	private Alignment contentAlignment = Alignment.MiddleLeft;

	public MgRadioPanel(Context context, Boolean isHorizontal) {
		super(context);
		// A null orientation flag lays the segments out in a column.
		setOrientation(isHorizontal != null && isHorizontal ? HORIZONTAL : VERTICAL);
		setOnCheckedChangeListener(this);
	}

	public void setItems(ArrayList items) {
		// The selection is kept by index across the rebuild: index 2 stays checked if there are at
		// least three items, else none is.
		int selected = getSelectedSegmentIndex();
		quiet = true;
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			RadioButton button = new RadioButton(getContext());
			// Ids start at 1 because RadioGroup gives -1 for no check; segment i has id i + 1.
			button.setId(i + 1);
			button.setText(ControlViewHelper.stripAmpersands(String.valueOf(items.get(i))));
			if (font != null)
				font.applyTo(button);
			addView(button);
		}
		quiet = false;
		setSelectedSegmentIndex(selected);
	}

	/** the index of the checked segment, -1 if none is checked */
	public int getSelectedSegmentIndex() {
		int id = getCheckedRadioButtonId();
		// Id 3 gives index 2; -1 (no check) gives -1.
		return id > 0 ? id - 1 : -1;
	}

	/** checks the segment at the index (none for an index out of the items) without raising a selection */
	public void setSelectedSegmentIndex(int index) {
		quiet = true;
		if (index >= 0 && index < getChildCount())
			check(index + 1);
		else
			clearCheck();
		quiet = false;
	}

	public void setFont(TextFont font) {
		this.font = font;
		for (int i = 0; font != null && i < getChildCount(); i++)
			font.applyTo((RadioButton) getChildAt(i));
	}

	public void setImageList(TileList images) {
		// Only as many segments as there are images get one; extra images are ignored.
		for (int i = 0; images != null && i < getChildCount() && i < images.size(); i++)
			((RadioButton) getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds((Drawable) images.get(i), null, null, null);
	}

	public Alignment getHorizontalContentAlignment() {
		return contentAlignment;
	}

	public void setHorizontalContentAlignment(Alignment alignment) {
		contentAlignment = alignment;
	}

	public void setEnableRadioButtons(boolean enabled) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setEnabled(enabled);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only user changes that check a segment are sent; clearing the check raises nothing.
		if (!quiet && checkedId > 0)
			EventDispatcher.getInstance().dispatchEvent(EventType.SELECTED_INDEX_CHANGED, this, checkedId - 1);
	}
}
