package Controls.com.magicsoftware.support;

/**
 * A control that keeps its enabled state apart from the view's.
 */
public interface IEnabledState {
	void setEnabledState(boolean enabled);
	boolean isEnabledState();
}
