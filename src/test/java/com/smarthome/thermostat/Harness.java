package com.smarthome.thermostat;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.smarthome.thermostat.Buletooth.BluetoothConnect;
import com.smarthome.thermostat.Utils.publicValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import standin.Thermostat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The one shared test helper: fresh statics, the stand-in thermostat, launching and waiting. */
class Harness {
	static final String ADDR = "00:11:22:33:44:55";

	/** What a new process would have: no link, Bluetooth on or off, the stand-in paired. */
	static BluetoothDevice fresh(boolean btOn) {
		if (BluetoothConnect.mChatService != null)
			BluetoothConnect.mChatService.stop();
		BluetoothConnect.mChatService = null;
		ShadowBluetoothDevice.reset();
		publicValues.devliston = 0;
		publicValues.port_data_conmand_length = 0;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(btOn);
		BluetoothDevice device = adapter.getRemoteDevice(ADDR);
		shadowOf(device).setName("Thermostat");
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device)));
		return device;
	}

	/** Launches the app with the stand-in saved as the last thermostat and waits for the link. */
	static ThermostatActivity connected() {
		fresh(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("thermostatdata", 0).edit()
				.putString("lastaddress", ADDR).commit();
		ThermostatActivity a = Robolectric.buildActivity(ThermostatActivity.class).setup().get();
		waitFor(() -> sent(0xA5) != null && ShadowToast.showedToast(text(R.string.seclist_timesuccess)));
		quiet();
		return a;
	}

	static Thermostat device() {
		return Thermostat.current();
	}

	/** The last payload that the stand-in received with this command byte, or null. */
	static byte[] sent(int command) {
		byte[] last = null;
		Thermostat t = device();
		if (t != null)
			synchronized (t.received) {
				for (byte[] p : t.received)
					if ((p[0] & 0xFF) == command)
						last = p;
			}
		return last;
	}

	static void send(int... payload) {
		try {
			device().send(payload);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the UI thread until the condition holds, for 10 s at the most. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out");
	}

	/** Runs the UI thread until no bytes are left in flight between the app and the stand-in. */
	static void quiet() {
		BluetoothSocket socket = device().socket;
		int calm = 0;
		try {
			for (int i = 0; i < 500 && calm < 5; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
				boolean empty = socket.getInputStream().available() == 0
						&& shadowOf(socket).getOutputStreamSink().available() == 0;
				calm = empty ? calm + 1 : 0;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(int res) {
		waitFor(() -> text(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Starts, as Android would, the activity that `from` asked for with this request code. */
	static <T extends Activity> T follow(Activity from, Class<T> cls, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertTrue(String.valueOf(started), started != null && started.requestCode == requestCode
				&& cls.getName().equals(started.intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void result(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the positive button of the latest alert dialog. */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
