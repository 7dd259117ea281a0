package standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Bluetooth thermostat, a device that these machines lack. It sits on the far
 * end of the app's RFCOMM socket (Robolectric's ShadowBluetoothSocket streams), reads the frames
 * that the app writes (0x7E, length, payload with 0x70 escapes, 16-bit sum, 0x7A), keeps the power
 * state and the set and current temperatures, and answers in the same framing.
 */
public class Thermostat extends Thread {
	private static volatile Thermostat current;

	public final BluetoothSocket socket;
	private final InputStream fromApp;
	private final OutputStream toApp;
	/** Every payload received from the app, in order. */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	public volatile boolean on = false;
	public volatile int setTemp = 20;
	public volatile int curTemp = 18;

	private Thermostat(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		this.socket = socket;
		fromApp = shadow.getOutputStreamSink();
		toApp = shadow.getInputStreamFeeder();
		setDaemon(true);
	}

	/** Puts a thermostat on the far end of the socket, once per socket. */
	static synchronized void attach(BluetoothSocket socket) {
		if (current == null || current.socket != socket) {
			current = new Thermostat(socket);
			current.start();
		}
	}

	public static Thermostat current() {
		return current;
	}

	@Override
	public void run() {
		ByteArrayOutputStream frame = null;
		boolean linked = false;
		try {
			// ends once its link is closed or another thermostat took the socket's place
			while (current == this && !(linked && !socket.isConnected())) {
				linked |= socket.isConnected();
				if (fromApp.available() == 0) {
					Thread.sleep(5);
					continue;
				}
				int b = fromApp.read();
				if (b == 0x7E) {
					frame = new ByteArrayOutputStream();
				} else if (b == 0x7A && frame != null) {
					receive(unescape(frame.toByteArray()));
					frame = null;
				} else if (frame != null) {
					frame.write(b);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the link is gone
		}
	}

	private static byte[] unescape(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			out.write(in[i] == 0x70 && i + 1 < in.length ? 0x70 + in[++i] : in[i]);
		}
		return out.toByteArray();
	}

	/** body: length high, length low, payload, sum high, sum low. */
	private void receive(byte[] body) throws IOException {
		if (body.length < 4)
			return;
		int len = (body[0] & 0xFF) * 256 + (body[1] & 0xFF);
		if (body.length != len + 4)
			return;
		byte[] payload = new byte[len];
		int sum = 0;
		for (int i = 0; i < len; i++) {
			payload[i] = body[i + 2];
			sum += payload[i] & 0xFF;
		}
		if (sum % 65536 != (body[len + 2] & 0xFF) * 256 + (body[len + 3] & 0xFF) || len == 0)
			return;
		received.add(payload);
		switch (payload[0] & 0xFF) {
		case 0xA0:
			on = len > 1 && payload[1] == 1;
			send(0xB4, 0xA0);
			sendStatus();
			break;
		case 0xA1:
			if (len > 1)
				setTemp = payload[1] & 0xFF;
			send(0xB4, 0xA1);
			sendStatus();
			break;
		case 0xA5:
			send(0xB4, 0xA6);
			sendStatus();
			break;
		case 0xA3:
		case 0xA8:
		case 0xA9:
			send(0xB4, payload[0] & 0xFF);
			break;
		}
	}

	private void sendStatus() throws IOException {
		boolean heating = on && curTemp < setTemp;
		send(0xB1, (on ? 0x01 : 0) | (heating ? 0x80 : 0), setTemp, curTemp, 0);
	}

	/** Sends one framed payload to the app. */
	public synchronized void send(int... payload) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int sum = 0;
		for (int b : payload)
			sum += b & 0xFF;
		out.write(0x7E);
		escape(out, payload.length / 256);
		escape(out, payload.length % 256);
		for (int b : payload)
			escape(out, b & 0xFF);
		escape(out, sum / 256 % 256);
		escape(out, sum % 256);
		out.write(0x7A);
		toApp.write(out.toByteArray());
		toApp.flush();
	}

	private static void escape(ByteArrayOutputStream out, int b) {
		if (b == 0x70 || b == 0x7A || b == 0x7E) {
			out.write(0x70);
			out.write(b & 0x0F);
		} else {
			out.write(b);
		}
	}
}
