package com.torrazo.richclient;

import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.unipaas.management.gui.BaseForm;

/**
 * A timer of a form expired: the timer event of its interval is queued for the form's task.
 */
public class TimerCallback {
	private final GuiEventHandler handler;

	public TimerCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onTimer(BaseForm form, int seconds) {
	// The form's task must be a ClientTask; the event is for that task, not for a control.
	EventHandler2 event = new EventHandler2((ClientTask) form.getTask(), true);
	// The interval tells which of the form's timers expired.
	event.setTimer(seconds);
	RichClientManager.getInstance().getEventManager().addEvent(event);
}
}
