/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): the vibrator and the lights are
 * devices, so this only reports what it was asked.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int frequency, long duration) {
		System.out.println("DeviceControl: vibra " + frequency + " for " + duration + " ms");
	}

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl: lights " + num + " at " + level);
	}
}
