/*
 * Keeps thermostat state in memory and sends on/off and set-temperature commands as two-byte
 * frames over the static connection held by ThermostatActivity. PutOn and PutOff store the new
 * status before sending, so the frame carries the new value. SendTemp sends whatever settemp holds
 * and does not change it. When the connection status is below 1, each send shows a not-connected
 * toast and writes nothing.
 */
package com.smarthome.thermostat.Device;

import android.content.Context;
import android.widget.Toast;

import com.smarthome.thermostat.R;
import com.smarthome.thermostat.ThermostatActivity;
import com.smarthome.thermostat.Utils.publicValues;

public class ThermostatBin{
	
	protected String name;
	protected int curtemp = 20;
	protected int settemp = 20;
	protected int status = 0;   //on(1),off(0)
	protected int isheat = 0;
	protected int errorcode = 0;
	/**
	 * Used only to show the not-connected toast.
	 */
	Context  ctx;
	
	public ThermostatBin(Context ctxContext)
	{
		ctx = ctxContext;
	}

	public void PutOn(){
		status = 1;
		SendOnOff();
	}
	public void PutOff(){
		status = 0;
		SendOnOff();
	}
	
	public void SendOnOff(){
		if(ThermostatActivity.myConnect.getConnectStatus()<1)
		{
			Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The frame is the lead byte 0xA0 and then the status, so PutOn sends {0xA0, 1}.
		byte[] mydata = new byte[2];
		mydata[0] = (byte) 0xA0;
		mydata[1] = (byte) (status);
		if (ThermostatActivity.myConnect != null) {
			ThermostatActivity.myConnect.write(mydata, 2);
		}
	}
	
	public void SendTemp(){
		if(ThermostatActivity.myConnect.getConnectStatus()<1)
		{
			Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		// setSettemp keeps settemp within 0..TempMax, so the byte cast does not wrap; a setting of
		// 22 sends {0xA1, 22}.
		byte[] mydata = new byte[2];
		mydata[0] = (byte) 0xA1;
		mydata[1] = (byte) (settemp);
		if (ThermostatActivity.myConnect != null) {
			ThermostatActivity.myConnect.write(mydata, 2);
		}
	}
	
	
	public void setStatus(int statusin){status = statusin;}
	public int getStatus(){return status;}
	public void setIsheat(int isheatin){isheat = isheatin;}
	public int getIsheat(){return isheat;}
		
	public void setName(String namein){ name = namein; }
	public String getName(){ return name; }
	
	public void setCurtemp(int curtempin){curtemp = curtempin;}
	public int getCurtemp(){return curtemp;}	
	
	/**
	 * Clamps into 0..TempMax: -3 becomes 0, 90 becomes 85, and 22 is kept.
	 */
	public void setSettemp(int settempin){ 
		if(settempin<0)
		{
			settemp = 0;
		}else if(settempin>publicValues.TempMax)
		{
			settemp = publicValues.TempMax;
		}else
		{
			settemp = settempin;
		}
	}
	public int getSettemp(){return settemp;}	
	
	public void setErrorcode(int errorcode){ this.errorcode = errorcode; }
	public int getErrorcode(){return errorcode;}
}
