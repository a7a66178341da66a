package com.torrazo.richclient;

import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.unipaas.management.gui.ComponentEvent;
import com.torrazo.unipaas.management.gui.FormEvent;
import com.torrazo.unipaas.management.gui.WindowEvent;
import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * Turns the events of a window (window, form and component events) into events of the window's task.
 */
public final class WindowEventDispatcher {
	private WindowEventDispatcher() {
	}

	/**
	 * Nothing is raised for a null window or for a window without a task; the event's code becomes
	 * the task event.
	 */
	private static void raise(GuiWindow window, int code) {
		if (window != null && window.getTask() != null) {
			ClientManager.getInstance().getEventManager().addTaskEvent(window.getTask(), code);
		}
	}

	/**
	 * The event goes to the window's own task.
	 */
	public static void processWindowEvent(Long task, WindowEvent event, GuiWindow window) {
		raise(window, event.getCode());
	}

	/** A form event; one that is not on the form's level goes to the focused control's task (a subform's). */
	public static void processFormEvent(Long task, FormEvent event, GuiWindow window, boolean onFormLevel) {
		// The event goes to another task only when a control has the focus and its form is a
		// GuiWindow; otherwise the given window's task gets it.
		if (!onFormLevel && FocusTracker.getFocusedControl() != null
				&& FocusTracker.getFocusedControl().getForm() instanceof GuiWindow) {
			raise((GuiWindow) FocusTracker.getFocusedControl().getForm(), event.getCode());
		}
		else {
			raise(window, event.getCode());
		}
	}

	/**
	 * The event goes to the window's task.
	 */
	public static void processComponentEvent(ComponentEvent event, GuiWindow window, int compIdx) {
		raise(window, event.getCode());
	}
}
