/*
 * Creates timers by reflection: it loads the requested class by name, calls its no-argument
 * constructor and wraps any failure in IllegalArgumentException.
 */
package com.smarthome.thermostat.Factory;

import com.smarthome.thermostat.Timer.Timer;

public class TimerFactory extends AbstractTimerFactory{
	@Override
	@SuppressWarnings("unchecked")
	public<T extends Timer> T createTimer(Class<T> c){
		Timer timer= null ;
		try{
			timer = (Timer) Class.forName(c.getName()).newInstance();
		}catch(Exception e){
			throw new IllegalArgumentException(e);
		}
		return (T) timer;
	}
}
