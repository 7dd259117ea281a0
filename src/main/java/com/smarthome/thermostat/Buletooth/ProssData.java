/*
 * Decodes bytes arriving from the Bluetooth link into switch status, timer records and user
 * notices. ProcessDataCommand collects the bytes between a 0x7E start byte and a 0x7A end byte
 * into a buffer held in publicValues, ProcessCommand unescapes that frame and checks its length
 * and sum, and ProcessData dispatches on the first payload byte. Results go to
 * publicValues.mySwitchDevice, to the timer database or to toasts, and most of them post an
 * UPDATA_LIST message so the handler's owner can refresh its views. Some replies also write a
 * command back through ThermostatActivity.myConnect.
 */
package com.smarthome.thermostat.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.smarthome.thermostat.R;
import com.smarthome.thermostat.ThermostatActivity;
import com.smarthome.thermostat.Timer.SwitchTimer;
import com.smarthome.thermostat.Timer.Timer;
import com.smarthome.thermostat.Utils.publicValues;
import com.smarthome.thermostat.database.TimeDBHelper;

public class ProssData {
	private Context ctx;
	private TimeDBHelper Timer_db;
	/**
	 * Receives the UPDATA_LIST messages posted by updataListview.
	 */
	private final Handler mHandler;

	public ProssData(Handler mHandler, Context ctx) {
		this.ctx = ctx;
		this.mHandler = mHandler;
		Timer_db = new TimeDBHelper(ctx);

	}

	/**
	 * Expects an unescaped payload with no framing. A payload too short for its kind is dropped
	 * and leaves all state unchanged.
	 */
	private void ProcessData(byte[] data) {
		if (data.length == 0) {
			return;
		}
		switch (data[0]) {
		case (byte) 0xB1:     //status info
			if (data.length >= 4) {
				// Bit 0 of the flags byte gives on/off status and bit 7 gives the heat flag; for
				// example, 0x81 gives status 1 and heat 1.
				if ((data[1] & 0x01) != 0) {
					publicValues.mySwitchDevice.setStatus(1);
				} else {
					publicValues.mySwitchDevice.setStatus(0);
				}
				if ((data[1] & 0x80) != 0) {
					publicValues.mySwitchDevice.setIsheat(1);
				} else {
					publicValues.mySwitchDevice.setIsheat(0);
				}
				int settemp = publicValues.byteToUnsigned(data[2]);
				// The set temperature is read unsigned, and values above 120 are ignored so the
				// previous value is kept.
				if ((settemp <= 120) && (settemp >= 0)) {
					publicValues.mySwitchDevice.setSettemp(settemp);
				}
				// The current temperature is passed without byteToUnsigned, unlike the set
				// temperature above.
				publicValues.mySwitchDevice.setCurtemp(data[3]);
				// A four-byte status carries no error code, and that case is reported as 0.
				if(data.length<5){
					publicValues.mySwitchDevice.setErrorcode(0);
				}
				else{
					publicValues.mySwitchDevice.setErrorcode(data[4]);
					
				}
				this.updataListview();
			}
			break;
		case (byte) 0xB2:  //timer info
			if (data.length >= 15) {
				// Byte 7 holds flags: bit 0 deletes the timer whose ID is in data[1], bit 1 sets
				// status, bit 2 sets the on/off action and code, and bit 3 sets countdown. Bytes 3
				// to 6, 8 and 9 are not read here.
				int isdel = publicValues.byteToUnsigned(data[7]);
				if ((isdel & 0x01) > 0) {
					int id = publicValues.byteToUnsigned(data[1]);
					// Deleting an ID that is not stored does nothing and posts no refresh.
					if (Timer_db.getValue(id) != null) {
						Timer_db.delete(id);
						this.updataListview();
					}
				} else {
					Timer myTimer = new SwitchTimer();
					if ((isdel & 0x02) > 0) {
						myTimer.setStatus(1);
					} else {
						myTimer.setStatus(0);
					}

					if ((isdel & 0x04) > 0) {
						myTimer.setAction(1);
						myTimer.setCode(publicValues.MAIN_ON_CODE);
					} else {
						myTimer.setAction(0);
						myTimer.setCode(publicValues.MAIN_OFF_CODE);
					}
					if ((isdel & 0x08) > 0) {
						myTimer.setCountdown(1);
					} else {
						myTimer.setCountdown(0);
					}
					myTimer.setID(publicValues.byteToUnsigned(data[1]));
					int settemp = publicValues.byteToUnsigned(data[2]);
					if ((settemp <= 120) && (settemp >= 0)) {
						myTimer.setSettemp(settemp);
					}
					// The date is (data[10] - 1) * 256 + data[11]; for example, 3 and 15 give 2 *
					// 256 + 15 = 527.
					myTimer.setDate((publicValues.byteToUnsigned(data[10]) - 1) * 256
							+ publicValues.byteToUnsigned(data[11]));
					myTimer.setWeekday(publicValues.byteToUnsigned(data[12]));
					// The time is data[13] * 256 + data[14]; for example, 2 and 30 give 542.
					myTimer.setTime(publicValues.byteToUnsigned(data[13]) * 256
							+ publicValues.byteToUnsigned(data[14]));
					// The record is marked unchanged because it mirrors what the device reported.
					// Existing IDs are updated and new ones inserted.
					myTimer.setChanged(0);
					if (Timer_db.getValue(myTimer.getID()) == null) {
						Timer_db.insert(myTimer);
					} else {
						Timer_db.update(myTimer.getID(), myTimer);
					}
					this.updataListview();
				}
			}
			break;
		case (byte) 0xB4:  //command replies
			// The second byte names the command being acknowledged, so at most one branch below
			// matches.
			if (data.length >= 2) {
				if (data[1] == (byte) 0xA0) {
					this.updataListview();
				}
				if (data[1] == (byte) 0xA1) {
					this.updataListview();
				}
				if (data[1] == (byte) 0xA2) {
				    Toast.makeText(ctx, R.string.seclist_alloffsuccess, Toast.LENGTH_SHORT).show();
				}
				if (data[1] == (byte) 0xA3) {
				    Toast.makeText(ctx, R.string.seclist_alarmsuccess, Toast.LENGTH_SHORT).show();
				}
				if (data[1] == (byte) 0xA4) {
				    Toast.makeText(ctx, R.string.seclist_initsuccess, Toast.LENGTH_SHORT).show();
				}
				if (data[1] == (byte) 0xA5) {
					// Replies with the one-byte command 0xA4. The write is attempted before the
					// status check, and the toast only reports that the link is down.
					byte[] message = new byte[1];
					message[0] = (byte) 0xA4;
					ThermostatActivity.myConnect.write(message, 1);
					if (ThermostatActivity.myConnect.getConnectStatus()<1) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}
				if (data[1] == (byte) 0xA6) {
				    Toast.makeText(ctx, R.string.seclist_timesuccess, Toast.LENGTH_SHORT).show();
				}
				if (data[1] == (byte) 0xA7) {
					byte[] message = new byte[1];
					message[0] = (byte) 0xA4;
					ThermostatActivity.myConnect.write(message,1);
					this.updataListview();
					if (ThermostatActivity.myConnect.getConnectStatus()<1) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}
				if (data[1] == (byte) 0xA8) {
				    Toast.makeText(ctx, R.string.seclist_changepswsuccess, Toast.LENGTH_LONG).show();
				}
				if (data[1] == (byte) 0xA9) {
					Toast.makeText(ctx, R.string.clearsuceess, Toast.LENGTH_LONG).show();		
				}
	
			}
			break;
		// Byte 2 is stored unsigned as the switch status; byte 1 is not read.
		case (byte)0XBA: //value
			if (data.length >= 3) {
				int status = publicValues.byteToUnsigned(data[2]);
				publicValues.mySwitchDevice.setStatus(status);
				this.updataListview();
			}
			break;
		}
	}

	private void ProcessCommand(byte[] message, int length) {
		byte[] command = new byte[length];
		int length_new = 0;
		// undo the 0x70 escaping
		for (int i = 0; i < length; i++) {
			// An escape byte is added to the byte after it, so 0x70 0x0E becomes 0x7E, 0x70 0x0A
			// becomes 0x7A and 0x70 0x00 becomes 0x70. A 0x70 in the last position is kept as it
			// is.
			if (message[i] == (byte)0X70 && i + 1 < length) {
				command[length_new] = (byte) (message[i] + message[i + 1]);
				i++;
			} else {
				command[length_new] = message[i];
			}
			length_new += 1;
		}
		// The unescaped layout is 0x7E, length high, length low, payload, sum high, sum low, 0x7A,
		// so a frame is the payload length plus six bytes.
		if (length > 2 && command[0] == (byte)0X7E) {
			int commandlenth = publicValues.byteToUnsigned(command[1])*256 + publicValues.byteToUnsigned(command[2]); //获取实际接收到的命令字的长度
			// A frame whose declared length cannot fit alongside the six framing bytes is dropped
			// without any reply.
			if(commandlenth<=command.length-6){
				int sum = 0;
				// The checksum is the plain sum of the unsigned payload bytes, sent high byte
				// first. For example, payload B1 01 16 14 sums to 177 + 1 + 22 + 20 = 220, sent as
				// 0x00 0xDC.
				int checksum = publicValues.byteToUnsigned(command[commandlenth+3])*256 + publicValues.byteToUnsigned(command[commandlenth+4]);
				byte[] data = new byte[commandlenth];
				for (int i = 0; (i < commandlenth); i++) {
					sum +=publicValues.byteToUnsigned(command[i+3]);
					data[i] = command[i+3];
				}
				if((sum==checksum)&&(command[commandlenth+5] == (byte)0x7A)){
					ProcessData(data);
				}
				else {
					// A mismatch in the sum or the end byte sends the one-byte command 0xAB back
					// instead of processing the payload.
					byte[] message1 = new byte[1];
					message1[0] = (byte) 0XAB;
					ThermostatActivity.myConnect.write(message1,1);
					if(ThermostatActivity.myConnect.getConnectStatus()<1){
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	
	}

	/**
	 * Accepts chunks of any size, because frame state lives in publicValues.port_data_conmand and
	 * its length, so a frame split across calls is joined. A 0x7E always starts a fresh 256-byte
	 * buffer and discards any partial frame.
	 */
	public void ProcessDataCommand(byte[] command, int length) {
		for (int i = 0; i < length; i++) {
			if (command[i] == (byte)0X7E) {
				publicValues.port_data_conmand = null;
				publicValues.port_data_conmand = new byte[256];
				publicValues.port_data_conmand[0] = (byte)0X7E;
				publicValues.port_data_conmand_length = 1;
			} else if (command[i] == (byte)0X7A) {
				// The end byte is appended only while there is room. After dispatch the length
				// resets but the buffer stays, so bytes arriving before the next 0x7E are stored
				// from index 0 and later fail the start-byte check.
				if (publicValues.port_data_conmand != null
						&& publicValues.port_data_conmand_length >= 0
						&& publicValues.port_data_conmand_length < publicValues.port_data_conmand.length) {
					publicValues.port_data_conmand[publicValues.port_data_conmand_length] = (byte)0X7A;
					publicValues.port_data_conmand_length += 1;
					ProcessCommand(publicValues.port_data_conmand, publicValues.port_data_conmand_length);
				}
				publicValues.port_data_conmand_length = 0;
			} else {
				// Bytes seen before any start byte are dropped.
				if (publicValues.port_data_conmand == null) {
					continue;
				}
				// When the buffer is full, writing wraps to index 0 of the same buffer.
				if (publicValues.port_data_conmand_length >= publicValues.port_data_conmand.length
						|| publicValues.port_data_conmand_length < 0) {
					publicValues.port_data_conmand_length = 0;
				}
				publicValues.port_data_conmand[publicValues.port_data_conmand_length] = command[i];// 填入命令
				publicValues.port_data_conmand_length += 1;
			}

		}
	}
	/**
	 * Posts UPDATA_LIST with arg1 0 and arg2 -1 to the handler given to the constructor, so the
	 * redraw runs on that handler's thread.
	 */
	private void updataListview(){
		  Message msg = mHandler.obtainMessage(publicValues.UPDATA_LIST,0,-1);
		  msg.sendToTarget();
	}	
}
