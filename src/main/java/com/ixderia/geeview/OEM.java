/*
 * A fixed set of three OEM constants, compared by identity.
 */
package com.ixderia.geeview;

public enum OEM {
	GNET,
	IROAD,
	ELECOM
}
