/*
 * Wraps a connected Bluetooth socket's streams to read a fixed byte count, write raw bytes, drain
 * pending input and close the socket; every failure is printed and swallowed rather than thrown.
 */
package com.android.start.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 蓝牙通信类
 * 
 */
public class BluetoothComunicate {

	private static final String TAG = "BluetoothComunicate";

	private final BluetoothSocket bluetoothSocket; // 蓝牙连接Socket
	private final InputStream is; // 读流
	private final OutputStream os; // 写流

	/**
	 * Both streams are fetched once here; if either call throws, the failure is only printed and
	 * that stream field keeps null.
	 */
	public BluetoothComunicate(BluetoothSocket bluetoothSocket) {
		this.bluetoothSocket = bluetoothSocket;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = this.bluetoothSocket.getInputStream();
			os = this.bluetoothSocket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.is = is;
		this.os = os;
	}

	/**
	 * 读数据
	 * 
	 * @param buffer
	 * @param length
	 */
	public void read(byte[] buffer, int length) {
		try {
			is.available();
			// Keep reading until length bytes are filled or the stream ends.
			int off = 0;
			// A single read may return fewer bytes than asked, so this loops; end of stream (-1)
			// stops early and leaves the rest of the buffer untouched.
			while (off < length) {
				int n = is.read(buffer, off, length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} catch (Exception e) {
			Log.e(TAG, "read exception");
			e.printStackTrace();
		}
	}

	/**
	 * 写数据
	 * 
	 * @param writeBuffer
	 */
	public void write(byte[] writeBuffer) {
		try {
			os.write(writeBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清空缓冲区
	public void read() {
		int i = 0;
		long sleep_time = 100;
		// Ten rounds: with nothing available a round sleeps 100 ms, otherwise the bytes on hand
		// are read into a scratch array and dropped, so an idle stream is drained in about one
		// second.
		while (i < 10) {
			try {

				int cnt = is.available();
				if (cnt == 0) {
					SystemClock.sleep(sleep_time);
				} else {
					byte[] read_buffer = new byte[cnt];
					is.read(read_buffer, 0, cnt);
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			i++;
		}

	}

	public void close() {
		try {
			bluetoothSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
