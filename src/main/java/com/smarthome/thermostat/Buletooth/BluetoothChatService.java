package com.smarthome.thermostat.Buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.smarthome.thermostat.Utils.publicValues;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Runs the serial-port RFCOMM link to the thermostat on three threads: one listens for an
 * incoming link, one opens an outgoing one, and one reads the open link. Every event goes to the
 * Handler with the message codes of publicValues.
 */
public class BluetoothChatService {
	private static final String NAME = "Thermostat";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(publicValues.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Drops any link and listens for an incoming one. */
	public synchronized void start() {
		cancelLinks();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Opens a link to the device on a thread of its own. */
	public synchronized void connect(BluetoothDevice device) {
		cancelLinks();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelAll();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		Message msg = mHandler.obtainMessage(publicValues.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(publicValues.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/** Ends every thread and closes the sockets. */
	public synchronized void stop() {
		cancelAll();
		setState(STATE_NONE);
	}

	private void cancelAll() {
		cancelLinks();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	private void cancelLinks() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Writes to the open link; nothing happens without one. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	/** toast 0: the connect failed, 1: the link was lost. Either way it listens again. */
	private synchronized void linkEnded(Thread thread, int toast) {
		if (thread != mConnectThread && thread != mConnectedThread)
			return; // cancelled on purpose: nothing to report
		Message msg = mHandler.obtainMessage(publicValues.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putInt(publicValues.TOAST, toast);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private static void close(Closeable socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket;

		public void run() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
				while (BluetoothChatService.this.getState() != STATE_CONNECTED) {
					BluetoothSocket socket = mmServerSocket.accept();
					synchronized (BluetoothChatService.this) {
						if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
							connected(socket, socket.getRemoteDevice());
						} else {
							socket.close();
						}
					}
				}
			} catch (IOException e) {
				// closed by cancel(), or no server socket
			}
		}

		void cancel() {
			close(mmServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				cancel();
				linkEnded(this, 0);
				return;
			}
			synchronized (BluetoothChatService.this) {
				if (mConnectThread != this)
					return;
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int bytes;
				while ((bytes = mmInStream.read(buffer)) >= 0) {
					// a copy: the buffer is read into again before the UI thread handles it
					mHandler.obtainMessage(publicValues.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
			}
			linkEnded(this, 1);
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				mHandler.obtainMessage(publicValues.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}
}
