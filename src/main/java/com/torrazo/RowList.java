package com.torrazo;

import java.util.ArrayList;

/**
 * A list indexed by row or item number: setting past the end grows it with nulls, and reading past the
 * end yields null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RowList extends ArrayList {
	private static final long serialVersionUID = 1L;

	@Override
	public Object get(int index) {
		return (index >= 0 && index < size()) ? super.get(index) : null;
	}

	@Override
	public Object set(int index, Object element) {
		// Grows so that index becomes the last slot, and super.set then replaces its null. A
		// negative index still throws.
		if (index >= size())
			setSize(index + 1);
		return super.set(index, element);
	}

	/** grows with nulls or cuts to the given size */
	public void setSize(int newSize) {
		while (size() < newSize)
			add(null);
		// Cuts from the end; setSize(0) empties the list.
		if (size() > newSize)
			removeRange(newSize, size());
	}

	/** grows with nulls to at least the given size */
	public void ensureSize(int minSize) {
		// Unlike setSize, this never shrinks the list.
		while (size() < minSize)
			add(null);
	}

	/** removes the entry at index, when there is one */
	public void removeEntry(int index) {
		if (index >= 0 && index < size())
			remove(index);
	}
}
