package com.smarthome.thermostat;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.thermostat.Buletooth.BluetoothConnect;
import com.smarthome.thermostat.Timer.SwitchTimer;
import com.smarthome.thermostat.Timer.Timer;
import com.smarthome.thermostat.database.TimeDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.smarthome.thermostat.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Timer list, add and edit, delete, clear and timers from the thermostat. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private static SwitchTimer timer(int id, int time, int date, int week, int action, int temp, int status) {
		SwitchTimer t = new SwitchTimer();
		t.setID(id);
		t.setTime(time);
		t.setDate(date);
		t.setWeekday(week);
		t.setAction(action);
		t.setSettemp(temp);
		t.setStatus(status);
		return t;
	}

	/** The stand-in linked, the given timers stored, and the timer list opened from the main screen. */
	private static SmartHomeSimpleActivity timers(Timer... stored) {
		ThermostatActivity a = connected();
		for (Timer t : stored)
			new TimeDBHelper(a).insert(t);
		click(a, R.id.btn_timer);
		return follow(a, SmartHomeSimpleActivity.class, 7);
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Object info(ListView rows, int position) {
		return ((Map<?, ?>) rows.getAdapter().getItem(position)).get("iteminfo");
	}

	@Test
	public void listShowsTimersAndTheBoxEnablesOne() {
		SmartHomeSimpleActivity list = timers(timer(0, 8 * 256 + 30, 0, 0x41, 1, 25, 1),
				timer(2, 7 * 256 + 5, 2 * 256 + 15, 0, 0, 20, 0));
		ListView lv = list.findViewById(R.id.listView_show);
		View first = row(lv, 0), second = row(lv, 1);
		assertEquals("08:30 Sun Sat  1 temp 25", shown(first, R.id.alarm_tex_top) + " "
				+ shown(first, R.id.alarm_tex_center) + " " + shown(first, R.id.alarm_tex_bottom));
		assertEquals("07:05 03-15 3", shown(second, R.id.alarm_tex_top) + " "
				+ shown(second, R.id.alarm_tex_center) + " " + shown(second, R.id.alarm_tex_bottom));
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox_alarm)).isChecked());
		CheckBox box = second.findViewById(R.id.checkBox_alarm);
		assertFalse(box.isChecked());

		box.performClick();
		waitFor(() -> sent(0xA3) != null);
		assertEquals(2, sent(0xA3)[1]);
		assertEquals(2, sent(0xA3)[7]); // enabled, action off
		assertEquals(1, SmartHomeSimpleActivity.Timer_db.getValue(2).getStatus());
	}

	@Test
	public void addingATimerStoresAndSendsIt() {
		SmartHomeSimpleActivity list = timers();
		click(list, R.id.button_timer);
		TimerSettingActivity edit = follow(list, TimerSettingActivity.class, 7);
		ListView rows = edit.findViewById(R.id.weeks);
		clickRow(rows, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:45", info(rows, 0));

		clickRow(rows, 1);
		setTimerAction action = follow(edit, setTimerAction.class, 3);
		click(action, R.id.toggleButton_onoff);
		click(action, R.id.btn_add);
		click(action, R.id.back);
		result(action, edit);

		clickRow(rows, 2);
		setWeekDay week = follow(edit, setWeekDay.class, 2);
		ListView days = week.findViewById(R.id.weeks);
		clickRow(days, 1);
		clickRow(days, 3);
		click(week, R.id.weekok);
		result(week, edit);
		assertEquals("Mon Wed ", info(rows, 2));

		click(edit, R.id.weekok);
		assertTrue(edit.isFinishing());
		Timer stored = SmartHomeSimpleActivity.Timer_db.getValue(0);
		assertEquals(7 * 256 + 45, stored.getTime());
		assertEquals(1, stored.getAction());
		assertEquals(21, stored.getSettemp());
		assertEquals(0x0A, stored.getWeekday());
		waitFor(() -> sent(0xA3) != null);
		assertArrayEquals(new byte[] { (byte) 0xA3, 0, 21, 0, 0, (byte) 240, 0, 6, 0, 0, 1, 0, 0x0A, 7, 45 }, sent(0xA3));
	}

	@Test
	public void editingCancellingAndDeletingATimer() {
		SmartHomeSimpleActivity list = timers(timer(0, 8 * 256, 0, 0x41, 1, 25, 1), timer(2, 6 * 256, 0, 0x7F, 1, 22, 1));
		ListView lv = list.findViewById(R.id.listView_show);
		// id 2 stands at place 1
		clickRow(lv, 1);
		TimerSettingActivity edit = follow(list, TimerSettingActivity.class, 7);
		click(edit, R.id.weekok);
		assertTrue(edit.isFinishing());
		waitFor(() -> sent(0xA3) != null && sent(0xA3)[1] == 2);

		clickRow(lv, 1);
		edit = follow(list, TimerSettingActivity.class, 7);
		ListView rows = edit.findViewById(R.id.weeks);
		clickRow(rows, 3);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("03-15", info(rows, 3));
		assertEquals("", info(rows, 2));
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 0);
		confirm();
		assertEquals("", info(rows, 3));
		click(edit, R.id.weekcancel);
		assertTrue(edit.isFinishing());
		assertEquals(0x7F, SmartHomeSimpleActivity.Timer_db.getValue(2).getWeekday());

		clickRow(lv, 1);
		edit = follow(list, TimerSettingActivity.class, 7);
		shadowOf(edit).clickMenuItem(Menu.FIRST);
		assertNull(SmartHomeSimpleActivity.Timer_db.getValue(2));
		waitFor(() -> (sent(0xA3)[7] & 1) == 1);
	}

	@Test
	public void withoutALinkTheListStillFollowsTheTimerScreen() {
		SmartHomeSimpleActivity list = timers(timer(0, 8 * 256, 0, 0x41, 1, 25, 1));
		ListView lv = list.findViewById(R.id.listView_show);
		BluetoothConnect.mChatService.stop();
		clickRow(lv, 0);
		TimerSettingActivity edit = follow(list, TimerSettingActivity.class, 7);
		shadowOf(edit).clickMenuItem(Menu.FIRST);
		result(edit, list);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void aClosedListStopsListening() {
		Robolectric.buildActivity(SmartHomeSimpleActivity.class).setup().destroy();
		Intent refresh = new Intent("com.wt.thermostat.broadcast");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
	}

	@Test
	public void addingNeedsAFreeIdAndALink() {
		Timer[] full = new Timer[100];
		for (int i = 0; i < full.length; i++)
			full[i] = timer(i, 0, 0, 1, 0, 20, 1);
		SmartHomeSimpleActivity list = timers(full);
		click(list, R.id.button_timer);
		assertEquals(text(R.string.timer_full), ShadowToast.getTextOfLatestToast());
		BluetoothConnect.mChatService.stop();
		click(list, R.id.button_timer);
		assertEquals(text(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}

	@Test
	public void longPressDeletesATimer() {
		SmartHomeSimpleActivity list = timers(timer(0, 8 * 256, 0, 0x41, 1, 25, 1), timer(2, 6 * 256, 0, 0x7F, 1, 22, 1));
		ListView lv = list.findViewById(R.id.listView_show);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm();
		waitFor(() -> sent(0xA3) != null);
		assertEquals(0, sent(0xA3)[1]);
		assertEquals(1, sent(0xA3)[7] & 1);
		assertNull(SmartHomeSimpleActivity.Timer_db.getValue(0));
		waitFor(() -> lv.getAdapter().getCount() == 1);

		BluetoothConnect.mChatService.stop();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm();
		assertEquals(text(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		assertNotNull(SmartHomeSimpleActivity.Timer_db.getValue(2));
	}

	@Test
	public void clearEmptiesTheTimers() {
		SmartHomeSimpleActivity list = timers(timer(0, 8 * 256, 0, 0x41, 1, 25, 1));
		shadowOf(list).clickMenuItem(1);
		waitFor(() -> sent(0xA9) != null);
		assertTrue(SmartHomeSimpleActivity.Timer_db.getAll().isEmpty());
		ListView lv = list.findViewById(R.id.listView_show);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		waitForToast(R.string.clearsuceess);
	}

	@Test
	public void thermostatTimerFramesAddAndDeleteRows() {
		SmartHomeSimpleActivity list = timers();
		ListView lv = list.findViewById(R.id.listView_show);
		send(0xB2, 5, 30, 0, 0, 0xF0, 0, 0x06, 0, 0, 1, 0, 0x7F, 6, 0);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		Timer t = SmartHomeSimpleActivity.Timer_db.getValue(5);
		assertEquals(1, t.getAction());
		assertEquals(30, t.getSettemp());
		assertEquals(0, t.getDate());
		assertEquals("06:00", shown(row(lv, 0), R.id.alarm_tex_top));

		send(0xB2, 5, 30, 0, 0, 0xF0, 0, 0x01, 0, 0, 1, 0, 0x7F, 6, 0);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertNull(SmartHomeSimpleActivity.Timer_db.getValue(5));
	}
}
