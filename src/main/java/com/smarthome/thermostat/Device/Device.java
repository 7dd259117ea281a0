/*
 * Abstract device holding id, name, status and type with plain unchecked accessors, while
 * subclasses supply switching on and off, deletion, adding and removing timers, and saving.
 * ThermostatBin does not extend it and keeps its own status field.
 */
package com.smarthome.thermostat.Device;

public abstract class Device {
	
	protected int id;
	protected String name;
	protected int status;
	protected int type;
	
	public void setStatus(int statusin){status = statusin;}
	public int getStatus(){return status;}
	
	public void setName(String namein){name = namein;}
	public String getName(){return name;}
	
	public void setID(int idin){id = idin;}
	public int getID(){return id;}
	
	public void setType(int typein){type = typein;}
	public int getType(){return type;}
	
	
	public abstract void PutOn();
	public abstract void PutOff();
	public abstract void Delete();
	public abstract void AddTimer();
	public abstract void DelTimer();
	public abstract void Save();
}
