/*
 * Runs request/response exchanges with a device over one Bluetooth socket. Each public call frames
 * the request with a command byte, sends it through posDevice, then polls the ReadThread started
 * in the constructor until a whole reply with the same command arrives or the poll count runs out.
 * The reply payload is copied to the caller's array and the frame is checked by LRC. Each exchange
 * holds the posDevice lock, so exchanges run one at a time; endOperation stops the reader and
 * closes the device.
 */
package com.android.start.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import start.device.StartDevice;

/**
 * 附加在蓝牙通信上的服务
 * 
 */
public class RemoteService {

	private static final String TAG = "RemoteService";
	/**
	 * Counted in polls of sleepTime milliseconds, not milliseconds: 1200 polls is about 120 s.
	 */
	private int dataAcceptedTimeOut = 1200; // 数据读取最大时间
	private int sleepTime = 100; // 构造读取线程睡眠时间
	private boolean running = true;
	private ReadThread readThread = null;
	private BluetoothSocket bluetoothSocket = null;
	private StartDevice posDevice;

	public RemoteService(BluetoothSocket bluetoothSocket) {
		this.bluetoothSocket = bluetoothSocket;
		posDevice = new StartDevice(this.bluetoothSocket);
		readThread = new ReadThread(this.bluetoothSocket);
		readThread.start();
	}

	/**
	 * 设置超时时间(秒)
	 * 
	 * @param time
	 *            (单位：秒)
	 * @return
	 */
	public int startDevSetTimeOut(int time) {
		// Converts seconds to a poll count, e.g. time 5 gives 5000 / 100 = 50 polls.
		dataAcceptedTimeOut = (1000 * time) / sleepTime;
		return 0;
	}

	/**
	 * 结束通信
	 * 
	 * @return
	 */
	public int startDevInitIdle() {
		running = false;
		return 0;
	}

	public int startDevPrepaidComm(byte[] request, byte[] response) {
		synchronized (posDevice) {
			byte[] resData = operate(request, (byte) 4);
			// Returns -1 on timeout or when the payload does not fit response; otherwise the
			// result is the LRC check, 0 or -2.
			if (resData != null && resData.length <= response.length) {
				System.arraycopy(resData, 0, response, 0, resData.length);
				return checkLRC();
			} else {
				return -1;
			}
		}
	}

	/**
	 * 传入数据打包
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public int startDevPackData(byte[] request, byte[] response) {
		synchronized (posDevice) {
			byte[] resData = operate(request, (byte) 1);
			if (resData != null && resData.length <= response.length) {
				System.arraycopy(resData, 0, response, 0, resData.length);
				return checkLRC();
			} else {
				return -1;
			}
		}
	}

	/**
	 * 传入数据解包
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public int startDevUnpackData(byte[] request, byte[] response) {
		synchronized (posDevice) {
			byte[] resData = operate(request, (byte) 2);
			if (resData != null && resData.length <= response.length) {
				System.arraycopy(resData, 0, response, 0, resData.length);
				return checkLRC();
			} else {
				return -1;
			}
		}
	}

	/**
	 * 传数据并打印
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public int startDevPrint(byte[] request, byte[] response) {
		synchronized (posDevice) {
			byte[] resData = operate(request, (byte) 3);
			if (resData != null && resData.length <= response.length) {
				System.arraycopy(resData, 0, response, 0, resData.length);
				return checkLRC();
			} else {
				return -1;
			}
		}
	}

	/**
	 * @param data
	 * @param comm
	 */
	private void organizeDataAndSend(byte[] data, byte comm) {
		byte[] stx = new byte[1];
		byte[] len = new byte[2];
		byte[] cmd = new byte[1];
		byte[] etx = new byte[1];
		byte[] lrc = new byte[1];

		// Frame: STX 2, two-byte big-endian length, command, data, ETX 3, LRC. The LRC XORs every
		// byte from the length through ETX, so data {0x10} with command 1 gives 02 00 01 01 10 03
		// 13.
		stx[0] = 2;
		len[0] = (byte) ((data.length & 0xff00) >> 8);
		len[1] = (byte) (data.length & 0xff);
		cmd[0] = comm;
		etx[0] = 3;
		lrc[0] = (byte) (len[0] ^ len[1] ^ cmd[0]); // 外异或LRC校验

		for (int count = 0; count < data.length; count++) {
			lrc[0] ^= data[count]; // 内异或LRC校验
		}

		lrc[0] ^= etx[0];
		byte[] buffer = new byte[6 + data.length];
		System.arraycopy(stx, 0, buffer, 0, 1);
		System.arraycopy(len, 0, buffer, 1, 2);
		System.arraycopy(cmd, 0, buffer, 3, 1);
		System.arraycopy(data, 0, buffer, 4, data.length);
		System.arraycopy(etx, 0, buffer, 4 + data.length, 1);
		System.arraycopy(lrc, 0, buffer, 5 + data.length, 1);
		posDevice.write(buffer, buffer.length);
	}

	/**
	 * 执行相应操作
	 * 
	 * @param data
	 * @param comm
	 * @return
	 */
	private byte[] operate(byte[] data, byte comm) {
		byte[] rcvData = (byte[]) null;
		byte[] stx = new byte[1];
		byte[] len = new byte[2];
		byte[] cmd = new byte[1];
		// Old bytes must go first, since the match below reads the reply from index 0 of the
		// reader's buffer.
		if (clearBuffer()) { // 清空缓存
			organizeDataAndSend(data, comm); // 打包、发送
			int count = 0;
			while (count < dataAcceptedTimeOut) {
				int dataSize = readThread.getBufferSize();
				byte[] dataBuf = readThread.getBuffer();
				if (dataSize == 0) {
					SystemClock.sleep(sleepTime);
					count++;
					continue;
				}

				stx[0] = dataBuf[0];
				len[0] = dataBuf[1];
				len[1] = dataBuf[2];
				int dataLen = (len[0] & 0xff) * 256 + (len[1] & 0xff);
				cmd[0] = dataBuf[3];
				// Accepts only when the buffer holds exactly one whole frame: STX, a size of
				// payload plus six bytes, and the sent command; a partial or longer buffer sleeps
				// and polls again.
				if (stx[0] == 2 && (dataLen + 6) == dataSize
						&& cmd[0] == comm) {
					rcvData = new byte[dataLen];
					System.arraycopy(dataBuf, 4, rcvData, 0, dataLen);
					break;
				} else {
					SystemClock.sleep(sleepTime);
					count++;
				}
			}
		}
		// Still null if no matching frame arrived within dataAcceptedTimeOut polls.
		return rcvData;
	}

	private boolean clearBuffer() {
		// Repeats because the reader may add a byte between the clear and the size check.
		do {
			readThread.clearBuffer();
		} while (readThread.getBufferSize() != 0);
		return true;
	}

	/**
	 * 检查LRC校验
	 * 
	 * @return
	 */
	private int checkLRC() {
		// Takes a fresh copy of the reader's bytes and recomputes the LRC the same way
		// organizeDataAndSend builds it.
		byte[] resData = readThread.getBytes();
		byte[] checkByte = new byte[1];
		byte[] stxByte = new byte[1];
		byte[] lengthByte = new byte[2];
		byte[] cmdByte = new byte[1];
		byte[] etxByte = new byte[1];
		if (resData.length < 6) {
			return -2;
		}
		stxByte[0] = resData[0];
		cmdByte[0] = resData[3];
		lengthByte[0] = resData[1];
		lengthByte[1] = resData[2];

		int length = (lengthByte[0] & 0xff) * 256 + (lengthByte[1] & 0xff);
		if (6 + length > resData.length) {
			return -2;
		}
		byte[] dataByte = new byte[length];
		System.arraycopy(resData, 4, dataByte, 0, length);
		etxByte[0] = resData[4 + length];
		checkByte[0] = resData[5 + length];
		byte lrc = (byte) (lengthByte[0] ^ lengthByte[1] ^ cmdByte[0]);
		for (int count = 0; count < dataByte.length; count++) {
			lrc ^= dataByte[count];
		}
		lrc = (byte) (etxByte[0] ^ lrc);
		if (lrc == checkByte[0]) {
			return 0;
		}
		return -2;
	}

	public void endOperation() {
		readThread.setRunning(false);
		try {
			// Gives the reader, which sleeps 10 ms while idle, time to see the stop flag before
			// the device is closed.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (posDevice != null) {
			posDevice.close();
		}
	}

}
