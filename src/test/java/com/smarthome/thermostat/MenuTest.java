package com.smarthome.thermostat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.smarthome.thermostat.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Password, settings dialog and options menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static void enter(SetPasswordActivity p, String first, String second) {
		((EditText) p.findViewById(R.id.newpassword)).setText(first);
		((EditText) p.findViewById(R.id.newpassword1)).setText(second);
		click(p, R.id.change_password);
	}

	@Test
	public void passwordIsCheckedThenSent() {
		ThermostatActivity a = connected();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.set_password));
		SetPasswordActivity p = follow(a, SetPasswordActivity.class, 5);
		enter(p, "1234", "1243");
		assertEquals(text(R.string.setpassword_diff), ShadowToast.getTextOfLatestToast());
		enter(p, "98765", "98765");
		assertEquals(text(R.string.setpassword_error), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		enter(p, "1234", "1234");
		result(p, a);
		waitFor(() -> sent(0xA8) != null);
		assertArrayEquals(new byte[] { (byte) 0xA8, '1', '2', '3', '4' }, sent(0xA8));
		waitForToast(R.string.seclist_changepswsuccess);
	}

	/** Checks what entry i (Scan, Set password, About, Help) opened. */
	private static void opened(ThermostatActivity a, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		if (i < 2) {
			ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(i == 0 ? DeviceListActivity.class.getName() : SetPasswordActivity.class.getName(),
					started.intent.getComponent().getClassName());
			assertEquals(i == 0 ? 1 : 5, started.requestCode);
			if (i == 0)
				assertEquals(1, started.intent.getIntExtra("type", -1));
		} else {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(text(i == 2 ? R.string.app_name : R.string.help), shadowOf(dialog).getTitle().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void settingsDialogAndOptionsMenuOpenTheirScreens() {
		ThermostatActivity a = connected();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		int[] items = { R.id.scan, R.id.set_password, R.id.menu_about, R.id.menu_help };
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			click(a, R.id.btn_setting);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			opened(a, i);
			a.onOptionsItemSelected(menu.findItem(items[i]));
			opened(a, i);
		}
	}

	@Test
	public void backAsksBeforeClosing() {
		ThermostatActivity a = connected();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.dispatchKeyEvent(back));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.sureexit), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		a.dispatchKeyEvent(back);
		confirm();
		assertTrue(a.isFinishing());
	}
}
