/*
 * Holds one boolean flag, false until code in this package sets it.
 */
package com.calvidor.killyourbestfriend;

public final class FlagHolder {
	boolean enabled = false;
}
