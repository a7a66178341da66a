package Controls.com.magicsoftware.support;

/**
 * A control that can keep the focus while the user works elsewhere.
 */
public interface IFocusSupport {
	void setKeepFocus(boolean keep);
	boolean isKeepFocus();
}
