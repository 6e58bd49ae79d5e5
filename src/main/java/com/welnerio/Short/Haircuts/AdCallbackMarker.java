/*
 * Empty subinterface of BaseListener that declares no methods of its own.
 */
package com.welnerio.Short.Haircuts;

public interface AdCallbackMarker extends BaseListener {}
