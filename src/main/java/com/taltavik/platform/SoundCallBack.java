/*
 * Declares one callback taking a sound event's type, instance id and volume variation.
 */
package com.taltavik.platform;

public interface SoundCallBack {
	
	public void onSoundEvent(int eventType, long instanceId, float volumeVariation);

}
