package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smarthome.thermostat.DeviceListActivity;
import com.smarthome.thermostat.R;
import com.smarthome.thermostat.ThermostatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its Android host here, with Bluetooth on and the
 * thermostat stand-in as the one paired device, picks it in the device list and prints what the
 * main screen shows. Run it with `mvn -q test -Dtest=StartThermostat`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartThermostat {
	@Test
	public void start() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Thermostat");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		ThermostatActivity app = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		// Android would start the device list that the app asked for, and hand its result back
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView paired = list.findViewById(R.id.paired_devices);
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		shadowOf(app).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		// the link and the thermostat's status arrive on other threads: wait until the screen shows it
		TextView current = app.findViewById(R.id.tv_curTemp);
		for (int i = 0; i < 500 && !(Thermostat.current() != null && current.getText().toString()
				.equals(String.valueOf(Thermostat.current().curTemp))); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("power:   " + (((ToggleButton) app.findViewById(R.id.toggleButton_onoff)).isChecked() ? "on" : "off"));
		System.out.println("heating: " + (((ToggleButton) app.findViewById(R.id.tog_heat)).isChecked() ? "yes" : "no"));
		System.out.println("current: " + current.getText());
		System.out.println("target:  " + ((TextView) app.findViewById(R.id.tv_tragetTemp)).getText());
		System.out.println("link:    " + (((ToggleButton) app.findViewById(R.id.tog_status)).isChecked() ? "connected" : "not connected"));
	}
}
