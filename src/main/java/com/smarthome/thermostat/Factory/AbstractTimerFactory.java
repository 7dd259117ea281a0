/*
 * Declares a factory that returns a Timer of the requested class.
 */
package com.smarthome.thermostat.Factory;

import com.smarthome.thermostat.Timer.Timer;

public abstract class AbstractTimerFactory {
	public abstract <T extends Timer> T createTimer(Class<T> c);
}
