/*
 * Declares a factory that returns a Device of the requested class.
 */
package com.smarthome.thermostat.Factory;

import com.smarthome.thermostat.Device.Device;

public abstract class AbstractDeviceFactory {
	public abstract <T extends Device> T createDevice(Class<T> c);
}
