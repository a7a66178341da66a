package Controls.com.magicsoftware.support;

/**
 * A control that tells the runtime when it gets the focus.
 */
public interface IFocusState {
	void setFocusState(boolean focused);
}
