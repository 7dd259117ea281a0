/*
 * Packs a timer's fields into a 15-byte frame led by 0xA3 and writes it to the shared connection
 * in ThermostatActivity. Enable and Save send with mode 1 and Delete with mode 0. The code is
 * recomputed from action before every send, so a code set earlier is overwritten.
 */
package com.smarthome.thermostat.Timer;

import com.smarthome.thermostat.ThermostatActivity;
import com.smarthome.thermostat.Utils.publicValues;

public class SwitchTimer extends Timer{

	/**
	 * Code follows action: MAIN_ON_CODE when action is 1, otherwise MAIN_OFF_CODE.
	 */
	@Override
	public void Enable(int statusin){
		status = statusin;
		if(action == 1)
			setCode(publicValues.MAIN_ON_CODE);
		else
			setCode(publicValues.MAIN_OFF_CODE);
		   SendAlarmData(1);
	}
	@Override
	public void Delete(){
		// Mode 0 sets the lowest bit of byte 7.
		SendAlarmData(0);
	}
	@Override
	public void Save(){
		SendAlarmData(1);
	}
	public void SendAlarmData(int mode)
	{
		if(action == 1)
			setCode(publicValues.MAIN_ON_CODE);
		else
			setCode(publicValues.MAIN_OFF_CODE);
		
		byte[] comand = new byte[15];
		comand[0] = (byte)0xA3;
		comand[1] = (byte)id;
		comand[2] = (byte)settemp;
		// Code goes out as three bytes, high first; code 240 gives 0, 0, 240.
		comand[3] = (byte)(code/(256*256)%256);
		comand[4] = (byte)(code/256%256);
		comand[5] = (byte)(code%256);
		comand[6] = (byte)codewidth;
		// Flag byte: countdown 0, action 1 and status 1 give 4+2 = 6, and Delete adds 1 to make 7.
		comand[7] = (byte)(countdown*8+action*4+status*2);
		if(mode==0)comand[7] = (byte)(comand[7] + 1);
		comand[8] = (byte)0;
		comand[9] = (byte)0;
		// The date's high byte is sent plus 1, followed by its low byte.
		comand[10] = (byte)(date/256%256+1);
		comand[11] = (byte)(date%256);
		comand[12] = (byte)(weekday);
		// Time goes out as two bytes, high first; time 300 gives 1, 44.
		comand[13] = (byte)(time/256%256);
		comand[14] = (byte)(time%256);
		ThermostatActivity.myConnect.write(comand,15);
		
	}

	
}
