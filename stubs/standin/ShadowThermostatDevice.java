package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric shadow that plugs the thermostat stand-in into the RFCOMM socket that the app opens
 * to a device. Registered for every test in robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class ShadowThermostatDevice extends ShadowBluetoothDevice {
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
		Thermostat.attach(socket);
		return socket;
	}
}
