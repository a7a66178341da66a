package Controls.com.magicsoftware.support;

/**
 * A control with rounded corners.
 */
public interface ICornerRadius {
	int CornerRadius();
	void setCornerRadius(int radius);
}
