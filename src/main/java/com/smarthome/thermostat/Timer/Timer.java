/*
 * Abstract timer record holding a schedule (time, date, weekday), an action, the owning device id,
 * an output code and its width, a countdown value, a changed flag and a set temperature.
 * TimeDBHelper stores each field in its own column and rebuilds rows as SwitchTimer. Subclasses
 * turn the fields into device frames in Save, Enable and Delete. Accessors store values unchecked
 * except setSettemp, which clamps.
 */
package com.smarthome.thermostat.Timer;

import com.smarthome.thermostat.Utils.publicValues;

public abstract class Timer {
	
	protected int id;
	protected String name;
	/**
	 * Device the timer belongs to; TimeDBHelper selects and deletes timers by this value.
	 */
	protected int deviceid=0;
	/**
	 * New timers start with status 1 and code MAIN_OFF_CODE.
	 */
	protected int status=1;
	protected int time;
	protected int date;
	protected int weekday;
	protected int action;
	/**
	 * TimeDBHelper.setCodeInDevice sets this to 1, and getAllChanged selects by it.
	 */
	protected int changed;
	protected int code = publicValues.MAIN_OFF_CODE;
	protected int codewidth;
	protected int countdown;
	/**
	 * Defaults to 20, the same as ThermostatBin.
	 */
	protected int settemp=20;
	
	public void setStatus(int statusin){status = statusin;}
	public int getStatus(){return status;}
	
	public void setName(String namein){name = namein;}
	public String getName(){return name;}
	
	public void setID(int idin){id = idin;}
	public int getID(){return id;}
	
	public void setDeviceid(int deviceidin){deviceid = deviceidin;}
	public int getDeviceid(){return deviceid;}
	
	public void setDate(int datein){date = datein;}
	public int getDate(){return date;}
	
	public void setTime(int timein){time = timein;}
	public int getTime(){return time;}
	
	public void setWeekday(int weekdayin){weekday = weekdayin;}
	public int getWeekday(){return weekday;}
	
	public void setAction(int actionin){action = actionin;}
	public int getAction(){return action;}
	
	public void setChanged(int changedin){changed = changedin;}
	public int getChanged(){return changed;}
	
	public void setCountdown(int countdownin){countdown = countdownin;}
	public int getCountdown(){return countdown;}
	
	public void setCode(int codein){code = codein;}
	public int getCode(){return code;}
	
	
	public void setCodewidth(int codewidthin){codewidth = codewidthin;}
	public int getCodewidth(){return codewidth;}
	
	/**
	 * Clamps into 0..TempMax so the single byte SwitchTimer sends stays in range: -1 becomes 0,
	 * 100 becomes 85, and 30 is kept.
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
	
	
	public abstract void Save();
	public abstract void Enable(int statusin);
	public abstract void Delete();
}
