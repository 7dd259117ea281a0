/*
 * Main thermostat screen: it keeps a Bluetooth link to one device and mirrors the device model in
 * publicValues.mySwitchDevice onto buttons, a seek bar and LED-font text views. onCreate builds
 * the model and the timer database, then sets up Bluetooth (pairing receiver, BluetoothConnect,
 * ProssData, adapter) before wiring the controls and drawing them once. onStart and onResume
 * create and start the connection. A saved address triggers a reconnect, and without one the
 * device list opens. Link and data events arrive as mHandler messages, each user action changes
 * the model and sends it, updataView redraws from the model, and child screens report back through
 * onActivityResult by request code.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.smarthome.thermostat.Buletooth.BluetoothConnect;
import com.smarthome.thermostat.Buletooth.BtSend;
import com.smarthome.thermostat.Buletooth.ClsUtils;
import com.smarthome.thermostat.Buletooth.Connect;
import com.smarthome.thermostat.Buletooth.ProssData;
import com.smarthome.thermostat.Device.ThermostatBin;
import com.smarthome.thermostat.Utils.publicValues;
import com.smarthome.thermostat.database.TimeDBHelper;

public class ThermostatActivity extends Activity {
	private Button btn_setting, btn_timer, btn_add, btn_min;
	private ToggleButton tog_status, tog_heat, onoffTogbtn;
	private TextView tv_curTemp, tv_targetTemp; // 现在温度，目标温度

	private TextView tv_curTemp1, tv_targetTemp1;
	private Typeface typeFace;

	private SeekBar mySeekBarTemp;
	/**
	 * Created in InitBluetooth around mHandler; the click listeners, the lifecycle methods and the
	 * handler all dereference it and read getConnectStatus, where values below 1 are treated as
	 * not connected.
	 */
	public static Connect myConnect=null;// 蓝牙连接
	/**
	 * Parser for received bytes; the MESSAGE_READ case hands it each buffer along with its byte
	 * count.
	 */
	public static ProssData myProssData;
	/**
	 * Remote device picked most recently, set just before each connect attempt; PairingRequest
	 * applies the PIN to this object, not to a device taken from the broadcast intent.
	 */
	private BluetoothDevice device;
	private PairingRequest myBroadCastReceiver;
	/**
	 * Loaded from and saved to the thermostatdata preferences under is1stTime; 0 until the first
	 * pairing broadcast is handled, after which it stays 1.
	 */
	private int is1stTime = 0;
	private static final String TAG = "SmartHomeSimpleActivity";
	private static final boolean D = true;
	private String mConnectedDeviceName = null;
	private static SharedPreferences sharedata;
	static int isChanged = 0;
	/**
	 * Loaded at startup from thermostatdata; an empty string means no device was saved, which
	 * sends startup to the device list instead of a reconnect.
	 */
	private String lastaddress = "";

	private TimeDBHelper Timer_db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main_control);

		publicValues.mySwitchDevice = new ThermostatBin(this);
		Timer_db = new TimeDBHelper(this);
		InitBluetooth();
		InitControls();
		updataView();
	}

	/**
	 * Static so the handler can call it with the activity as context; it fires after each
	 * UPDATA_LIST redraw, so any receiver for this action learns that the device data changed.
	 */
	public static void SendBroadcast(Context ctx) {
		Intent intent = new Intent();
		intent.setAction("com.wt.thermostat.broadcast");
		intent.putExtra("updata", "updata");
		ctx.sendBroadcast(intent);
	}

	private void InitControls() {
		tog_status = (ToggleButton) findViewById(R.id.tog_status);
		tog_heat = (ToggleButton) findViewById(R.id.tog_heat);// 加热按钮状态
		tv_curTemp = (TextView) findViewById(R.id.tv_curTemp);// 目前温度
		tv_targetTemp = (TextView) findViewById(R.id.tv_tragetTemp);// 目标温度

		tv_curTemp1 = (TextView) findViewById(R.id.tv_curTemp1);// 目前温度
		tv_targetTemp1 = (TextView) findViewById(R.id.tv_tragetTemp1);// 目标温度

		// One LED font loaded from the assets is shared by all four temperature views.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/led.ttf");
		tv_curTemp.setTypeface(typeFace);
		tv_targetTemp.setTypeface(typeFace);

		tv_curTemp1.setTypeface(typeFace);
		tv_targetTemp1.setTypeface(typeFace);

		// 设置按钮
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OptionDialog();
			}
		});

		// 电源开关
		onoffTogbtn = (ToggleButton) findViewById(R.id.toggleButton_onoff);
		onoffTogbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A ToggleButton flips its checked state before onClick runs, so isChecked is the
				// state the user just asked for; when the link is down the toggle is set back and
				// the link indicator cleared.
				if (onoffTogbtn.isChecked()) {
					if (myConnect.getConnectStatus() < 1) {
						Toast
								.makeText(
										getApplicationContext(),
										getResources()
												.getText(
														R.string.seclist_checkconect)
												.toString(), Toast.LENGTH_SHORT)
								.show();
						onoffTogbtn.setChecked(false);
						tog_status.setChecked(false);
					} else {
						// With a nonzero error code the device is not switched on and the toggle
						// silently reverts; no command is sent.
						if (publicValues.mySwitchDevice.getErrorcode() != 0) {
							onoffTogbtn.setChecked(false);
						} else {
							publicValues.mySwitchDevice.PutOn();
							updataView();
						}
					}

				} else {
					// Turning off while disconnected puts the toggle back to on, because nothing
					// could be sent to the device.
					if (myConnect.getConnectStatus() < 1) {
						Toast
								.makeText(
										getApplicationContext(),
										getResources()
												.getText(
														R.string.seclist_checkconect)
												.toString(), Toast.LENGTH_SHORT)
								.show();
						onoffTogbtn.setChecked(true);
						tog_status.setChecked(false);
					} else {
						publicValues.mySwitchDevice.PutOff();
						updataView();
					}
				}
			}
		});

		// 定时开关
		btn_timer = (Button) findViewById(R.id.btn_timer);
		btn_timer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The timer screen opens only when there is no error.
				if (publicValues.mySwitchDevice.getErrorcode() == 0) {
					Intent intent = new Intent(ThermostatActivity.this,
							SmartHomeSimpleActivity.class);
					startActivityForResult(intent, publicValues.REQUEST_TIMER_RETURN);
				}
			}
		});

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Raises the target by one step and sends it, stopping at TempMax inclusive; e.g.
				// at TempMax minus 1 a click reaches TempMax and the next click does nothing.
				if (publicValues.mySwitchDevice.getSettemp() < publicValues.TempMax) {
					publicValues.mySwitchDevice
							.setSettemp(publicValues.mySwitchDevice.getSettemp() + 1);
					publicValues.mySwitchDevice.SendTemp();
					updataView();
				}
			}
		});

		btn_min = (Button) findViewById(R.id.btn_min);
		btn_min.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The lower bound is 0, the same as the seek bar's minimum, so both controls keep
				// the target in 0..TempMax.
				if (publicValues.mySwitchDevice.getSettemp() > 0) {
					publicValues.mySwitchDevice
							.setSettemp(publicValues.mySwitchDevice.getSettemp() - 1);
					publicValues.mySwitchDevice.SendTemp();
					updataView();
				}
			}
		});

		mySeekBarTemp = (SeekBar) findViewById(R.id.seekBar1); // 设置拖动
		// Progress maps one to one onto the target temperature, so the bar's range is exactly
		// 0..TempMax.
		mySeekBarTemp.setMax(publicValues.TempMax);

		mySeekBarTemp
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					// This also runs when updataView calls setProgress, which only writes the same
					// target back into the model; here only the label changes and nothing is sent.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						publicValues.mySwitchDevice.setSettemp(progress);
						tv_targetTemp.setText(progress + "");
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// The target is sent once when the drag ends, not on every intermediate step,
					// so a long drag produces a single command.
					public void onStopTrackingTouch(SeekBar seekBar) {
						publicValues.mySwitchDevice.SendTemp();
					}
				});
	}

	/**
	 * Redraws every control from the model. A nonzero error code disables the seek bar, the plus
	 * and minus buttons and the timer, and shows the off icon, whatever the status. Status 0
	 * without an error shows off, with adjustment disabled but the timer usable. Any other status
	 * without an error enables everything and uses the gray plus and minus backgrounds.
	 */
	private void updataView() {
		if (publicValues.mySwitchDevice.getStatus() == 0) {
			// The error branches change only the power toggle's background, never its checked
			// state, so the toggle keeps whatever the last click left.
			if (publicValues.mySwitchDevice.getErrorcode() != 0) {
				mySeekBarTemp.setEnabled(false);
				btn_min.setBackgroundResource(R.drawable.btn_min);
				btn_add.setBackgroundResource(R.drawable.btn_add);
				btn_min.setEnabled(false);
				btn_add.setEnabled(false);
				btn_timer.setEnabled(false);
				btn_timer.setBackgroundResource(R.drawable.btn_clockgray);
				onoffTogbtn.setBackgroundResource(R.drawable.icon_off);
			} else {
				onoffTogbtn.setChecked(false);
				mySeekBarTemp.setEnabled(false);
				btn_min.setBackgroundResource(R.drawable.btn_min);
				btn_add.setBackgroundResource(R.drawable.btn_add);
				btn_min.setEnabled(false);
				btn_add.setEnabled(false);
				btn_timer.setEnabled(true);
				onoffTogbtn.setBackgroundResource(R.drawable.tog_onoff);
				btn_timer.setBackgroundResource(R.drawable.btn_timer);
			}
		} else {
			if (publicValues.mySwitchDevice.getErrorcode() != 0) {
				mySeekBarTemp.setEnabled(false);
				btn_min.setBackgroundResource(R.drawable.btn_min);
				btn_add.setBackgroundResource(R.drawable.btn_add);
				btn_min.setEnabled(false);
				btn_add.setEnabled(false);
				btn_timer.setEnabled(false);
				btn_timer.setBackgroundResource(R.drawable.btn_clockgray);
				onoffTogbtn.setBackgroundResource(R.drawable.icon_off);
			} else {
				onoffTogbtn.setChecked(true);
				mySeekBarTemp.setEnabled(true);
				btn_min.setBackgroundResource(R.drawable.mingray);
				btn_add.setBackgroundResource(R.drawable.addgray);
				btn_min.setEnabled(true);
				btn_add.setEnabled(true);
				btn_timer.setEnabled(true);
				onoffTogbtn.setBackgroundResource(R.drawable.tog_onoff);
				btn_timer.setBackgroundResource(R.drawable.btn_timer);
			}
		}
		// The heat indicator is display only: any nonzero isheat value shows as checked.
		if (publicValues.mySwitchDevice.getIsheat() == 0) {
			tog_heat.setChecked(false);
		} else {
			tog_heat.setChecked(true);
		}
		// Without an error the current temperature is shown at normal width next to tv_curTemp1.
		// On error, Error is squeezed to 70% width and tv_curTemp1 is hidden, while the target
		// stays visible.
		if (publicValues.mySwitchDevice.getErrorcode() == 0) {
			tv_curTemp.setText(publicValues.mySwitchDevice.getCurtemp() + "");
			tv_targetTemp.setText(publicValues.mySwitchDevice.getSettemp() + "");
			mySeekBarTemp.setProgress(publicValues.mySwitchDevice.getSettemp());

			tv_curTemp1.setVisibility(View.VISIBLE);
			tv_curTemp.setTextScaleX(1.0f);
		} else {

			tv_curTemp.setText("Error");// 目前温度
			tv_curTemp.setTextScaleX(0.7f);
			tv_targetTemp.setText(publicValues.mySwitchDevice.getSettemp() + "");
			mySeekBarTemp.setProgress(publicValues.mySwitchDevice.getSettemp());

			tv_curTemp1.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the saved first-time flag and last address, registers the pairing receiver, and builds
	 * the connection and the parser around mHandler before choosing a startup path. With no
	 * adapter the activity finishes. With the adapter off nothing happens here and onStart asks
	 * for it. With the adapter on and no saved address, the device list opens in type 0 only when
	 * devliston is 0. With a saved address, a reconnect is posted.
	 */
	private void InitBluetooth() {
		sharedata = getSharedPreferences("thermostatdata", MODE_PRIVATE);
		is1stTime = sharedata.getInt("is1stTime", 0);
		lastaddress = sharedata.getString("lastaddress", "");
		/*
		 * 注册广播接收器
		 */
		myBroadCastReceiver = new PairingRequest();
		// Both pairing actions reach the same PairingRequest, which does not check which action
		// arrived.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		registerReceiver(myBroadCastReceiver, filter);
		filter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
		registerReceiver(myBroadCastReceiver, filter);
		myConnect = new BluetoothConnect(mHandler, this);
		myProssData = new ProssData(mHandler, this);
		publicValues.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (publicValues.mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.main_nouse, Toast.LENGTH_LONG).show();
			finish();
		} else {
			if (publicValues.mBluetoothAdapter.isEnabled()) {
				if (lastaddress.equals("")) {
					if (publicValues.devliston == 0) {
						Intent serverIntent = new Intent(this,
								DeviceListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						serverIntent.putExtras(bundle);
						startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
					}
				} else {
					// Reconnecting is posted as MESSAGE_CONNECT rather than done here. It then runs
					// after onCreate, onStart and onResume have returned, so myConnect.Create and
					// Start have already been called.
					Message message = new Message();
					message.what = publicValues.MESSAGE_CONNECT;
					mHandler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String reser_ok = getResources().getText(R.string.ok).toString();
		String reser_cancel = getResources().getText(R.string.cancel)
				.toString();
		String reser_exit = getResources().getText(R.string.exit).toString();
		String reser_sureexit = getResources().getText(R.string.sureexit)
				.toString();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(reser_exit)
					.setMessage(reser_sureexit)
					.setNegativeButton(reser_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(reser_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.gc();
									ThermostatActivity.this.finish();
								}
							}).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the UI thread, so
	 * handleMessage runs there. BluetoothConnect, ProssData and AutoPairThread are given this
	 * handler, which lets their events update views.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case publicValues.MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			// arg1 carries the number of valid bytes, so the parser is told to read only the first
			// len bytes of readBuf.
			case publicValues.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				int len = msg.arg1;
				myProssData.ProcessDataCommand(readBuf, len);
				break;
			case publicValues.MESSAGE_DEVICE_NAME:
				String temp = "";
				// temp stays empty, so the toast shows only the connected device's name.
				mConnectedDeviceName = msg.getData().getString(
						publicValues.DEVICE_NAME);
				Toast.makeText(
						getApplicationContext(),
						temp + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				// sendTime
				publicValues.mySwitchDevice = new ThermostatBin(
						ThermostatActivity.this);
				BtSend.sendTime(myConnect);
				// The status is checked after sendTime, so the link indicator reflects the state
				// right after the first write.
				if (myConnect.getConnectStatus() < 1) {
					Toast.makeText(ThermostatActivity.this,
							R.string.not_connected, Toast.LENGTH_SHORT).show();
					tog_status.setChecked(false);
				} else {
					tog_status.setChecked(true);
				}
				Timer_db.ClearAll();
				updataView();
				break;
			case publicValues.MESSAGE_TOAST: // connection failed or lost
				// Status -1 only clears the link indicator and redraws. Any other status reopens
				// the device list in type 1 unless devliston is 1.
				if (myConnect.getConnectStatus() == -1) {
					tog_status.setChecked(false);
					updataView();
				} else {
					if (publicValues.devliston != 1) {
						// The TOAST extra picks the message: 0 means never connected, 1 means
						// connection lost. Other values show no toast.
						if (msg.getData().getInt(publicValues.TOAST) == 0) {
							Toast.makeText(getApplicationContext(),
									R.string.title_noconnected,
									Toast.LENGTH_SHORT).show();
						} else if (msg.getData().getInt(publicValues.TOAST) == 1) {
							Toast.makeText(getApplicationContext(),
									R.string.title_lost_connected,
									Toast.LENGTH_SHORT).show();
						}

						Intent serverIntent = new Intent(
								ThermostatActivity.this, DeviceListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						serverIntent.putExtras(bundle);
						startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
					}
				}
				break;
			// Posted when the device model has new data; the screen is redrawn first and the
			// broadcast goes out afterwards.
			case publicValues.UPDATA_LIST:
				updataView();
				SendBroadcast(ThermostatActivity.this);
				break;
			// The dialog's OK opens SetPasswordActivity, whose result comes back as
			// REQUEST_SET_PASSWORD, and cancel simply closes it.
			case publicValues.MESSAGE_AUTOPAIR: { // ask to change the password
				String reser_ok = getResources().getText(R.string.ok)
						.toString();
				String reser_cancel = getResources().getText(R.string.cancel)
						.toString();
				AlertDialog dialog01 = new AlertDialog.Builder(
						ThermostatActivity.this)
						.setIcon(android.R.drawable.dialog_frame)
						.setTitle(R.string.changepasw)
						.setPositiveButton(reser_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										Intent passwordIntent = new Intent(
												ThermostatActivity.this,
												SetPasswordActivity.class);
										startActivityForResult(passwordIntent,
												publicValues.REQUEST_SET_PASSWORD);
									}
								}).setNegativeButton(reser_cancel, null)
						.create();
				dialog01.show();
			}
				break;
			case publicValues.MESSAGE_CONNECT:
				// Looks the device up from the saved address and connects; the address is used as
				// saved, with no check against the paired list.
				if (!lastaddress.equals("") && lastaddress != null) {
					// 连接最后的设备
					device = publicValues.mBluetoothAdapter
							.getRemoteDevice(lastaddress);
					myConnect.setDevice(device);
					myConnect.Connect();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onStart() {
		// Runs each time the screen becomes visible. If Bluetooth is off, the system is asked to
		// enable it and the answer arrives as REQUEST_ENABLE_BT, where Create is called instead.
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");

		// If BT is not on, request that it be enabled.
		if (!publicValues.mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, publicValues.REQUEST_ENABLE_BT);
		} else {
			myConnect.Create();
		}
	}

	@Override
	public synchronized void onResume() {
		// Start is called on every resume, including after returning from the device list,
		// password or timer screens.
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");

		myConnect.Start();

	}

	@Override
	public void onDestroy() {
		// Unregisters the pairing receiver, tears down the connection and then ends the whole
		// process.
		super.onDestroy();
		unregisterReceiver(myBroadCastReceiver);
		myConnect.Destory();
		System.exit(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code given to startActivityForResult; codes not listed are
		// ignored.
		switch (requestCode) {
		case publicValues.REQUEST_CONNECT_DEVICE:

			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				Toast
						.makeText(
								getApplicationContext(),
								getResources().getText(R.string.conecting)
										.toString(), Toast.LENGTH_SHORT)
						.show();
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Keeps the last eight characters and drops the colons; e.g. an address ending in
				// 12:34:56 gives 123456, which parses base 16 to 1193046 for locgroupcode.
				publicValues.addr = address.substring(address.length() - 8);
				publicValues.addr = publicValues.addr.substring(0, 2)
						+ publicValues.addr.substring(3, 5)
						+ publicValues.addr.substring(6);
				publicValues.locgroupcode = Integer.parseInt(
						(publicValues.addr), 16);
				// Get the BluetoothDevice object
				device = publicValues.mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				myConnect.setDevice(device);
				myConnect.Connect();
				// 保存地址
				SharedPreferences.Editor sharedata = getSharedPreferences(
						"thermostatdata", MODE_PRIVATE).edit();
				sharedata.putString("lastaddress", address);
				// Saved so the next launch reconnects through MESSAGE_CONNECT without showing the
				// list.
				sharedata.commit();
			}
			break;
		case publicValues.REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				myConnect.Create();
				// After Bluetooth is enabled the device list always opens in type 0 unless
				// devliston is 1, even when an address was saved.
				if (publicValues.devliston != 1) {
					Intent serverIntent = new Intent(this,
							DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				}
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case publicValues.REQUEST_SET_PASSWORD:
			if (resultCode == Activity.RESULT_OK) {
				String newpassword = data.getExtras().getString("password");
				// Only a password of exactly four characters is sent; other lengths are dropped
				// silently.
				if (newpassword.length() == 4) {
					byte[] psw = newpassword.getBytes();
					// The command is five bytes, a fixed lead byte followed by the first four
					// password bytes, and its length is passed to write explicitly.
					byte[] command = { (byte) 0xa8, psw[0], psw[1], psw[2],
							psw[3] };
					myConnect.write(command, 5);
					// Status 0 after the write means the command could not go out, so the user is
					// told and the link indicator cleared.
					if (myConnect.getConnectStatus() == 0) {
						Toast.makeText(this, R.string.not_connected,
								Toast.LENGTH_SHORT).show();
						tog_status.setChecked(false);
						updataView();
					}
				}
			}
			break;
		case publicValues.REQUEST_TIMER_RETURN:
			// The screen is redrawn after the timer screen only while connected with status 1.
			if (myConnect.getConnectStatus() == 1) {
				updataView();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);

		return true;
	}

	@Override
	public void openOptionsMenu() {
		// 菜单打开
		super.openOptionsMenu();
	}

	@Override
	public void closeOptionsMenu() {
		// 菜单关闭
		super.closeOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.scan:
			if (publicValues.devliston != 1) {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, publicValues.REQUEST_CONNECT_DEVICE);
				return true;
			}
			break;
		case R.id.set_password:
			Intent passwordIntent = new Intent(this,
					SetPasswordActivity.class);
			startActivityForResult(passwordIntent, publicValues.REQUEST_SET_PASSWORD);
			return true;
		case R.id.menu_about:
			LayoutInflater factory = LayoutInflater.from(this);// 提示框
			final View view = factory.inflate(R.layout.about, null);
			String reser_ok = getResources().getText(R.string.ok).toString();
			AlertDialog dialog02 = new AlertDialog.Builder(this).setIcon(
					R.drawable.home).setTitle(R.string.app_name).setView(view)
					.setPositiveButton(reser_ok, null).create();
			dialog02.show();
			break;
		case R.id.menu_help:
			LayoutInflater factory1 = LayoutInflater.from(this);// 提示框
			reser_ok = getResources().getText(R.string.ok).toString();
			View view1 = factory1.inflate(R.layout.help, null);
			AlertDialog dialog01 = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.dialog_frame).setTitle(R.string.help)// 设置标题
					.setView(view1).setPositiveButton(reser_ok, null).create();
			dialog01.show();
			break;
		}
		return false;
	}

	/**
	 * Offers the same four actions as the options menu; the order of the manual array decides
	 * which index maps to which case below.
	 */
	private void OptionDialog() {
		String[] manual = new String[4];
		manual[0] = getResources().getString(R.string.scan);
		manual[1] = getResources().getString(R.string.set_password);
		manual[2] = getResources().getString(R.string.about);
		manual[3] = getResources().getString(R.string.help);
		AlertDialog dialog = new AlertDialog.Builder(ThermostatActivity.this)
				.setItems(manual, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (publicValues.devliston != 1) {
								Intent serverIntent = new Intent(ThermostatActivity.this,
										DeviceListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								serverIntent.putExtras(bundle);
								startActivityForResult(serverIntent,
										publicValues.REQUEST_CONNECT_DEVICE);
							}
							break;
						case 1:
							Intent passwordIntent = new Intent(ThermostatActivity.this,
									SetPasswordActivity.class);
							startActivityForResult(passwordIntent,
									publicValues.REQUEST_SET_PASSWORD);
							break;
						case 2:
							LayoutInflater factory = LayoutInflater
									.from(ThermostatActivity.this);// 提示框
							final View view = factory.inflate(R.layout.about, null);
							String reser_ok = getResources().getText(R.string.ok)
									.toString();
							AlertDialog dialog02 = new AlertDialog.Builder(
									ThermostatActivity.this).setIcon(R.drawable.home)
									.setTitle(R.string.app_name).setView(view)
									.setPositiveButton(reser_ok, null).create();
							dialog02.show();
							break;
						case 3:
							reser_ok = getResources().getText(R.string.ok)
									.toString();
							LayoutInflater factory1 = LayoutInflater
									.from(ThermostatActivity.this);// 提示框
							View view1 = factory1.inflate(R.layout.help, null);
							AlertDialog dialog01 = new AlertDialog.Builder(
									ThermostatActivity.this)
									.setIcon(android.R.drawable.dialog_frame)
									.setTitle(R.string.help)// 设置标题
									.setView(view1).setPositiveButton(reser_ok, null)
									.create();
							dialog01.show();
							break;
						}

					}
				}).create();
		dialog.show();

	}

	/**
	 * Started only by PairingRequest; its sleep and message together give the delayed password
	 * prompt.
	 */
	public class AutoPairThread extends Thread {

		public AutoPairThread() {

		}

		public void run() {
			try {

				// Waits 4 seconds after the first pairing, then asks the UI thread via
				// MESSAGE_AUTOPAIR to offer a password change.
				Thread.sleep(4000);
				Message msg = new Message();
				msg.what = publicValues.MESSAGE_AUTOPAIR;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles both pairing actions, but only while is1stTime is 0. It sets the PIN on the field
	 * device, saves the flag and starts the delayed password prompt.
	 */
	public class PairingRequest extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (is1stTime == 0) {
				try {
					ClsUtils.setPin(device.getClass(), device, "1999"); // 手机和蓝牙配对的pin值
				} catch (Exception e) {
					Log.d("mylog", "setPiN failed!");
					e.printStackTrace();
				}
				// The flag is set and saved even when setPin throws, so a failed PIN attempt is
				// never retried on a later broadcast or launch.
				is1stTime = 1;
				SharedPreferences.Editor sharedata = getSharedPreferences(
						"thermostatdata", MODE_PRIVATE).edit();
				sharedata.putInt("is1stTime", is1stTime);
				sharedata.commit();
				AutoPairThread thread = new AutoPairThread();
				thread.start();

			}
		}
	}
}
