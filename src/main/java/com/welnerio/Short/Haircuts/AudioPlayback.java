/*
 * Only a namespace for the State enum; the class itself cannot be created.
 */
package com.welnerio.Short.Haircuts;

/**
 * Audio playback, as reported by the audio service's broadcasts.
 */
public final class AudioPlayback {
	private AudioPlayback() { /* cannot be instantiated */ }

	/**
	 * Playback states; a broadcast carries one by name.
	 */
	public enum State {
		Playing,
		Paused,
		Stopped
	}
}
