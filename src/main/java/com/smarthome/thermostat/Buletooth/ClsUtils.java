package com.smarthome.thermostat.Buletooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Reflection helpers for Bluetooth pairing.
 */
public class ClsUtils {
	/**
	 * Sets the PIN that answers the device's pairing request, through the device's setPin(byte[]).
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPin = btClass.getMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(btDevice, str.getBytes());
	}
}
