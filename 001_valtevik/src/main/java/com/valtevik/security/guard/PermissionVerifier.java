package com.valtevik.security.guard;

import java.util.PropertyPermission;

/**
 * Permission verifier. Could throw exceptions if verification fails.
 *
 */
public interface PermissionVerifier {

	/**
	 * Verify if this permission is acceptable.
	 * @param permission The permission to verify.
	 */
	void verify(PropertyPermission permission);
}
