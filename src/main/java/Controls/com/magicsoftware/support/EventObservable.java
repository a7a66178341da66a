package Controls.com.magicsoftware.support;

import java.util.Observable;

/**
 * The observers of a window's events; each event is passed to them as the argument.
 */
public class EventObservable extends Observable {
	public void notifyEvent(Object event) {
		// setChanged must come first, or notifyObservers passes the event to no one.
		setChanged();
		notifyObservers(event);
	}
}
