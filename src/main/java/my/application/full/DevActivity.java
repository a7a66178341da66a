/*
 * Declares a subclass that adds no members to startact.
 */
package my.application.full;

import com.torrazo.core.startact;

public class DevActivity extends startact {
 
}
