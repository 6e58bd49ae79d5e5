/*
 * Single-method contract that reports, as a boolean, whether something is currently available.
 */
package com.welnerio.Short.Haircuts;

public interface Availability {
	boolean isAvailable();
}
