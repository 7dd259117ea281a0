/*
 * Holds app-wide constants and mutable static state shared across classes: intent request codes,
 * handler message types and bundle keys, the temperature ceiling, the two timer output codes, the
 * Bluetooth adapter and address, a 256-byte command buffer with its length, and a shared
 * ThermostatBin. Static fields are read and written directly by other classes, so their values
 * last for the whole process.
 */
package com.smarthome.thermostat.Utils;

import android.bluetooth.BluetoothAdapter;

import com.smarthome.thermostat.Device.ThermostatBin;

public class publicValues {
	
	 public static final int UPDATA_LIST = 6;
	 /**
	  * Upper bound used by the setSettemp clamps in ThermostatBin and Timer.
	  */
	 public static final int TempMax = 85;
	 
	   
	// Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_CHANGE_NAME = 3;
    public static final int REQUEST_SET_TIME = 4;
    public static final int REQUEST_SET_PASSWORD = 5;
    public static final int REQUEST_VOICECONTRL = 6;
    public static final int REQUEST_TIMER_RETURN = 7;
    
    
    // Handler message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_TIMER = 7;
    public static final int MESSAGE_AUTOPAIR = 8;
    public static final int MESSAGE_CONNECT = 9;

    // Key names for handler messages
    public static final String DEVICE_NAME = "device_name"; 
    public static final String TOAST = "toast";
    
    /**
     * SwitchTimer picks MAIN_ON_CODE when action is 1 and MAIN_OFF_CODE otherwise.
     */
    public static final int MAIN_ON_CODE = 240;
    public static final int MAIN_OFF_CODE = 15;
    public static int devliston=0;    
 
    //bluetooth service variable
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static String addr = "";
	public static int locgroupcode = 0;
    
    /**
     * The buffer is fixed at 256 bytes, and the count of valid bytes is kept separately in
     * port_data_conmand_length.
     */
    public static byte[] port_data_conmand = new byte[256];
    public static int port_data_conmand_length = 0;
    public static int loc_wire_numb_count = 0;
    
    public static ThermostatBin mySwitchDevice = null;
    
    /**
     * Maps a signed byte to 0..255 by adding 256 to negatives, so -1 gives 255 and 5 stays 5.
     */
    public static int byteToUnsigned(byte b)
	{
		  int iout;
		  if(b>=0){
			  iout = b;
		  }else{
			  iout = b+256;
		  }
	      return iout;
	}    
    
}
