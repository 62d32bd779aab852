/*
 * Background thread that copies bytes from a Bluetooth socket into a fixed 6999-byte buffer one at
 * a time, which other threads poll through getBufferSize, getBuffer and getBytes and reset with
 * clearBuffer. The loop ends once setRunning(false) is seen, or after an I/O error closes the
 * stream and socket.
 */
package com.android.start.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读数据线程
 * 
 */
public class ReadThread extends Thread {

	/**
	 * Volatile so a setRunning call from another thread is seen by the loop.
	 */
	private volatile boolean running = true;
	private final BluetoothSocket bluetoothSocket;
	private final InputStream is;
	private byte[] buffer = new byte[6999];
	private int bufferSize = 0;

	public ReadThread(BluetoothSocket bluetoothSocket) {
		this.bluetoothSocket = bluetoothSocket;
		InputStream is = null;

		try {
			is = this.bluetoothSocket.getInputStream();
		} catch (Exception e) {
		}
		this.is = is;
	}

	@Override
	public void run() {
		// The loop ends when running is false. After an IOException it closes the stream and
		// socket and ends the loop.
		while (true) {
			try {
				if (is.available() <= 0) {
					Thread.sleep(10);
					if (!running) {
						System.out.println("running = false ,break!");
						break;
					}
					continue;
				}

				if (!running)
					break;

				// When the buffer is full the thread only waits; unread bytes stay in the stream
				// until clearBuffer frees space.
				if (bufferSize >= buffer.length) {
					Thread.sleep(10);
					continue;
				}

				// Holding the same lock as clearBuffer keeps a clear from landing between storing
				// a byte and counting it.
				synchronized (this) {
					is.read(buffer, bufferSize, 1);
					bufferSize = bufferSize + 1;
				}

			} catch (IOException e) {
				System.out.println("read ioe!");
				try {
					is.close();
					bluetoothSocket.close();
				} catch (IOException ioe) {
					System.out.println("read c ioe!");
				}
				break;
			} catch (Exception e) {
				System.out.println("read e!");
			}
		}
	}

	/**
	 * 清空缓冲区
	 */
	public synchronized void clearBuffer() {
		for (int i = 0; i < bufferSize; i++) {
			buffer[i] = 0;
		}
		bufferSize = 0;
	}

	public byte[] getBytes() {
		byte[] dataBuf = new byte[bufferSize];
		System.arraycopy(buffer, 0, dataBuf, 0, bufferSize);
		return dataBuf;
	}

	/**
	 * 关闭Socket
	 */
	public void closeSocket() {
		try {
			bluetoothSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
