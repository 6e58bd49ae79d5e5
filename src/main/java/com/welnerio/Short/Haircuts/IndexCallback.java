/*
 * Callback that receives an integer position when that position is reported as changed.
 */
package com.welnerio.Short.Haircuts;

public interface IndexCallback {
	void onPositionChanged(int position);
}
