/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): the buzzer is a device, so this
 * only reports what it was asked.
 */
package com.nokia.mid.sound;

public class Sound {

	private final int freq;

	private final long duration;

	public Sound(int freq, long duration) {
		this.freq = freq;
		this.duration = duration;
	}

	public void play(int loop) {
		System.out.println("Sound: " + freq + " Hz for " + duration + " ms, " + loop + " time(s)");
	}
}
