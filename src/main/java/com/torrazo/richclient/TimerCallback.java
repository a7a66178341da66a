package com.torrazo.richclient;

/**
 * A timer expired: its event (with the timer's data) is queued.
 */
public class TimerCallback {
	private final GuiEventHandler handler;

	public TimerCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onTimer(int eventCode, String data) {
	handler.sendStringEvent(null, eventCode, data);
}
}
