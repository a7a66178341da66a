/*
 * Keeps a list of container views under the registry's lock. add also watches each container, so
 * it leaves the list when detached from its window and returns when attached again; contains
 * answers from the current list.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The containers (group boxes) that hold other controls while their views are in a window.
 */
public class ParentsRegistry {
	private static final ParentsRegistry instance = new ParentsRegistry();
	private final ArrayList<ViewGroup> parents = new ArrayList<ViewGroup>();

	public static ParentsRegistry getInstance() {
		return instance;
	}

	public synchronized void add(final ViewGroup parent) {
		parents.add(parent);
		parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				synchronized (ParentsRegistry.this) {
					// add has already listed the container before its first attach, so this check
					// keeps it from being listed twice.
					if (!parents.contains(parent))
						parents.add(parent);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				remove(parent);
			}
		});
	}

	public synchronized void remove(ViewGroup parent) {
		parents.remove(parent);
	}

	public synchronized boolean contains(View view) {
		return parents.contains(view);
	}
}
