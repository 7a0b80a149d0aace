package com.zentatra.anvoice;

/**
 * Wakes the platform's AudioFlinger before the engine opens its streams;
 * the native side comes with the voice engine's library.
 */
public class AudioFlingerWrapper {
	public native void dummyInit();
}
