/*
 * Only CONTENT exists; its ordinal, 0, is the slot number AdLoader passes.
 */
package com.welnerio.Short.Haircuts.ads;

/**
 * Where in a screen an ad is placed.
 */
public enum AdPlacement {
	CONTENT
}
