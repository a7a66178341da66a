package Controls.com.magicsoftware.support;

import java.util.Observable;

/**
 * The views that want to know when the device configuration (orientation, size) changes.
 */
public class ConfigurationListeners extends Observable {
	/** tells every listener that the configuration changed */
	public void notifyListeners() {
		// Without setChanged, notifyObservers tells no observer.
		setChanged();
		notifyObservers();
	}
}
