/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package my.application.full;

public final class Manifest
{
	/**
	 * Constants are nested so callers write Manifest.permission.C2D_MESSAGE.
	 */
	public static final class permission
	{
		/** <p> Value: "my.application.full.permission.C2D_MESSAGE" */
		public static final String C2D_MESSAGE = "my.application.full.permission.C2D_MESSAGE";

	}
}
