package com.welnerio.Short.Haircuts;

/**
 * Common type of the ad marker interfaces; it has no members.
 */
public interface BaseListener {}
