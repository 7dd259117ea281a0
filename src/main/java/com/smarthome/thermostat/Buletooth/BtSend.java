/*
 * Builds short command payloads and hands each one to the given Connect's write method, which does
 * any framing and transport. Each method sends one opcode byte, sometimes followed by argument
 * bytes. No state is kept between calls, so the methods can be called in any order.
 */
package com.smarthome.thermostat.Buletooth;

import java.util.Calendar;

public class BtSend {
	public static void sendTime(Connect myConnect){
    	 byte[] mydata = new byte[9];
       	 Calendar c = Calendar.getInstance();
    	 mydata[0]=(byte)0XA5;
    	 // The year is split into a high byte then a low byte; for example, a value of 300 gives 1
    	 // and 44.
    	 mydata[1]=(byte)((c.get(Calendar.YEAR)/256)%256);
    	 mydata[2]=(byte)(c.get(Calendar.YEAR)%256);
    	 // Calendar months count from 0, so one is added to send 1 to 12.
    	 mydata[3]=(byte)((c.get(Calendar.MONTH)+1));
    	 // Calendar weekdays run from 1 for Sunday to 7 for Saturday, so subtracting one sends 0
    	 // to 6.
    	 mydata[4]=(byte)((c.get(Calendar.DAY_OF_WEEK)-1));
    	 mydata[5]=(byte)(c.get(Calendar.DAY_OF_MONTH));
    	 mydata[6]=(byte)(c.get(Calendar.HOUR_OF_DAY));
    	 mydata[7]=(byte)(c.get(Calendar.MINUTE));
    	 mydata[8]=(byte)(c.get(Calendar.SECOND));
    	 myConnect.write(mydata,9);   	
	};
	public static void sendTimerQuery(Connect myConnect){
    	 byte[] mydata = new byte[1];
    	 mydata[0]=(byte)0XAA;
    	 myConnect.write(mydata,1);   	
	};
	public static void sendCountDownQuery(Connect myConnect){
    	 byte[] mydata = new byte[1];
    	 mydata[0]=(byte)0XAB;
    	 myConnect.write(mydata,1);   	
	};	
	public static void sendNightModeQuery(Connect myConnect){
    	 byte[] mydata = new byte[1];
    	 mydata[0]=(byte)0XAC;
    	 myConnect.write(mydata,1);   	
	};	
	public static void sendAllStatusQuery(Connect myConnect){
    	 byte[] mydata = new byte[1];
    	 mydata[0]=(byte)0XAD;
    	 myConnect.write(mydata,1);   	
	};	
	public static void sendClearAllTimer(Connect myConnect){
    	 byte[] mydata = new byte[1];
    	 mydata[0]=(byte)0XA9;
    	 myConnect.write(mydata,1);   	
	};	
	public static void sendModifyPsw(Connect myConnect,String newpassword){
		// Only four-character passwords are sent; any other length returns with nothing written.
		if(newpassword.length()!=4)
			return;
		byte[] psw = newpassword.getBytes();
		byte[] command = new byte[5];  
		command[0] = (byte)0XCA;
		command[1] = psw[0];
		command[2] = psw[1];
		command[3] = psw[2];
		command[4] = psw[3];
	    myConnect.write(command, 5);			
	}
}
