package Controls.com.magicsoftware.support;

/**
 * A control that takes the focus its own way.
 */
public interface CustomFocusControl {
	void takeFocus(boolean fromUser);
}
