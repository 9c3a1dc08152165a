/*
 * Callbacks that HAGuard calls on its monitor thread when the node turns active or standby.
 */
package com.norvilix.svc.oam;

public interface HAInitializer {
	void onActivated();

	void onPassivated();
}
