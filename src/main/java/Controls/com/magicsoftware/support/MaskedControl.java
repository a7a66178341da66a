package Controls.com.magicsoftware.support;

/**
 * A control that shows its value through an input mask.
 */
public interface MaskedControl {
	String getMask();
	void setMask(String mask);
}
