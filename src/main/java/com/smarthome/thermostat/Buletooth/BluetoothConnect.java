package com.smarthome.thermostat.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.smarthome.thermostat.Utils.publicValues;

/**
 * Sends commands through one static BluetoothChatService shared by every instance. Each payload is
 * wrapped in a frame with a length, an escape scheme and a checksum.
 */
public class BluetoothConnect extends Connect{
	private Context ctx;
	/**
	 * Member object for the chat services
	 */
	public static BluetoothChatService mChatService = null;
	private final Handler mHandler;
	public static final int MOST_COUNT_DEV_INROOM = 10;
	/**
	 * Static, so it is shared by all instances. It is set on every send and never cleared here.
	 */
	private static int waitingback = 0; //0-receive reply 1-waiting for receive reply
	public BluetoothConnect(Handler mHandler, Context ctx){
		this.ctx = ctx;
		this.mHandler = mHandler;
	}
	public void setSecEnable(int index){
		byte[] message = new byte[2];
		message[0] = (byte) 0xAD;
		message[1] = (byte) index;
		sendMessage(message, 2);
	}
	/**
	 * Frame layout: 0x7E, length high, length low, payload, 16-bit sum high, sum low, then 0x7A in
	 * a separate write. The sum covers the unescaped payload bytes.
	 */
	private void sendMessage(byte[] message, int length) {
		// Check that we're actually connected before trying anything
		Log.v("tag","resv "+publicValues.byteToUnsigned(message[0]) );
		// The last message is recorded before the connection check, so it is kept even when
		// nothing is sent.
		waitingback = 1;
		lastMsg = message;
		lastLen = length;
        if (mChatService == null || mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return;
        }
        // Check that there's actually something to send
        if (length > 0) {         	
        	// The worst case, with every byte escaped, is 9 + 2*length bytes. A payload of up to
        	// 251 bytes therefore always fits in 512.
        	byte[] send = new byte[512];
        	send[0] = 0x7E; //start 
        	int index=1;
        	byte lengthH = (byte)((length/256)%256);
        	byte lengthL = (byte)(length%256);
        	// 0x70, 0x7A and 0x7E are escaped as 0x70 followed by the low nibble
        	if(lengthH==0X70||lengthH==0X7A||lengthH==0X7E){
        		send[index++] = 0X70;
        		send[index] = (byte)(lengthH&0X0F);
        		index+=1;
        	}
        	else{
        		send[index++]=lengthH;
        	}
        	if(lengthL==0X70||lengthL==0X7A||lengthL==0X7E){
        		send[index++] = 0X70;
        		send[index]= (byte)(lengthL&0X0F);
        		index+=1;
        	}
        	else{
        		send[index++]=lengthL;
        	}
        	// Example: payload 0xAD, 0x02 gives sum 0xAF, so sumh is 0x00 and suml is 0xAF.
        	int sum=0;
        	for(int i=0;i<length;i++){
        		sum+=publicValues.byteToUnsigned(message[i]);
        		if(message[i]==0X70||message[i]==0X7A||message[i]==0X7E){
        			send[index++] = 0X70;
        			send[index++]=(byte)(message[i]&0X0F);
        		}
        		else{
        			send[index++]=message[i];
        		}
        	}
        	byte sumh = (byte)((sum/256)%256);
        	byte suml = (byte)(sum%256);
        	if(sumh==0X70||sumh==0X7A||sumh==0X7E){
        		send[index++] = 0X70;
        		send[index]=(byte)(sumh&0X0F);
        		index+=1;
        	}
        	else{
        		send[index++] = sumh;
        	}
        	if(suml==0X70||suml==0X7A||suml==0X7E){
        		send[index++] = 0X70;
        		send[index]= (byte)(suml&0X0F);
        		index+=1;
        	}
        	else{
        		send[index++] = suml;
        	}
        	byte[] sendmsg = new byte[index];
        	for(int i=0;i<index;i++){
        		sendmsg[i] =send[i];
        	}
            mChatService.write(sendmsg); 
            // The end marker 0x7A must come after the frame. The receiver only processes a frame
            // once it sees this byte.
            byte[] endcode=new byte[1];
            endcode[0] = 0X7A;
            mChatService.write(endcode);
        }//send message
	}
	@Override
	public void Connect() {
		mChatService.connect(device);	
	}
	@Override
	public void disConnect() {
	}
	@Override
	public void write(byte[] message,int len) {
		sendMessage(message, len);
	}
	@Override
	public void read(){
	}
	/**
	 * Returns -1 with no service, -2 in STATE_NONE, 0 in any other non-connected state, and 1 when
	 * connected. Callers treat values below 1 as not connected.
	 */
	@Override
	public int getConnectStatus() {
		if (mChatService == null){
			return -1;
		}
		if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
			return -2;
		}
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return 0;
		}else{
			return 1;
		}	
	}
	@Override
	public void Create() {		
        // Initialize the BluetoothChatService to perform bluetooth connections
		if(mChatService==null){
			mChatService = new BluetoothChatService(this.ctx, mHandler);
		}
	}
	@Override
	public void Destory() {
		if(mChatService!=null)
		{
			mChatService.stop();
		}
	}
	@Override
	public void Start() {
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
              // Start the Bluetooth chat services
              mChatService.start();
            }
          }
				
	}
}
