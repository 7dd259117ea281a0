package com.smarthome.thermostat.Buletooth;

import android.bluetooth.BluetoothDevice;

/**
 * Base for device transports. lastMsg and lastLen are static, so they hold the latest payload
 * written through any instance.
 */
public abstract class Connect {
	protected BluetoothDevice device = null;
	public static byte[] lastMsg;
	public static int lastLen;
	/**
	 * Must be called before Connect(), which uses this device.
	 */
	public void setDevice(BluetoothDevice devicein){
		device = devicein;
	}
	// connect the remote device
	public abstract void Connect();
	// start the connection service
	public abstract void Start();
	// disconnect the remote device
	public abstract void disConnect();
	// write message to remote device
	public abstract void write(byte[] message, int length);
	// read from the remote device
	public abstract void read();
	// create the class necessary
	public abstract void Create();
	// get the connect status
	public abstract int getConnectStatus();
	// free the connect instance
	public abstract void Destory();
}
