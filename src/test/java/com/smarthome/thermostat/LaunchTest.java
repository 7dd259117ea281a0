package com.smarthome.thermostat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.thermostat.Utils.publicValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static com.smarthome.thermostat.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch and choosing the thermostat. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchWithBluetoothOnOpensTheDeviceList() {
		fresh(true);
		ThermostatActivity a = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		Typeface led = ((TextView) a.findViewById(R.id.tv_curTemp)).getTypeface();
		assertNotNull(led);
		assertNotEquals(Typeface.DEFAULT, led);
		DeviceListActivity list = follow(a, DeviceListActivity.class, 1);
		assertEquals(0, list.getIntent().getIntExtra("type", -1));
	}

	@Test
	public void bluetoothOffAsksAndARefusalCloses() {
		fresh(false);
		ThermostatActivity a = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals(2, ask.requestCode);
		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals(text(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		ThermostatActivity b = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		ask = shadowOf(b).getNextStartedActivityForResult();
		shadowOf(b).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals(0, follow(b, DeviceListActivity.class, 1).getIntent().getIntExtra("type", -1));
		assertFalse(b.isFinishing());
	}

	@Test
	public void noAdapterCloses() {
		fresh(true);
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<ThermostatActivity> c = Robolectric.buildActivity(ThermostatActivity.class).create();
		assertEquals(text(R.string.main_nouse), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void tappingAThermostatConnectsAndALaterLaunchReconnects() {
		BluetoothDevice first = fresh(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice second = adapter.getRemoteDevice("66:77:88:AB:CD:EF");
		shadowOf(second).setName("Hall");
		shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<>(java.util.Arrays.asList(first, second)));
		ThermostatActivity a = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		DeviceListActivity list = follow(a, DeviceListActivity.class, 1);
		assertEquals(1, publicValues.devliston);
		ListView paired = list.findViewById(R.id.paired_devices);
		assertEquals(2, paired.getAdapter().getCount());
		clickRow(paired, 1);
		result(list, a);
		assertEquals(0, publicValues.devliston);
		waitFor(() -> sent(0xA5) != null && ShadowToast.showedToast("Hall"));
		assertEquals("66:77:88:AB:CD:EF", RuntimeEnvironment.getApplication()
				.getSharedPreferences("thermostatdata", 0).getString("lastaddress", ""));
		assertEquals(0xABCDEF, publicValues.locgroupcode);

		fresh(true); // the app's process ends with it: a new one starts from the saved address
		ThermostatActivity b = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		waitFor(() -> sent(0xA5) != null);
		assertNull(shadowOf(b).getNextStartedActivityForResult());
	}
}
