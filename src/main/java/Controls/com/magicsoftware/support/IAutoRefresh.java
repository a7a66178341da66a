package Controls.com.magicsoftware.support;

/**
 * A control that may refresh itself when its data changes.
 */
public interface IAutoRefresh {
	void setAutoRefresh(boolean value);
}
