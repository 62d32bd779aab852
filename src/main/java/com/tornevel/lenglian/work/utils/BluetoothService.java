/*
 * Process-wide singleton that owns at most one printer connection. connect() opens an RFCOMM
 * socket on a background thread, connected() wraps it in a StartDevice, and write() and
 * PrintImageOld() send bytes through it. Every state change goes through setState(), which posts
 * to the current Handler, so getInstance() must have been given a live handler before any other
 * call. start(), stop() and connect() each close the existing device first, so only the newest
 * connection survives.
 */
package com.tornevel.lenglian.work.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tornevel.lenglian.work.activity.Device2ListActivity;

import java.io.IOException;
import java.util.UUID;

import start.device.StartDevice;

/**
 * 描述：蓝牙打印服务（仿 BluetoothChat）：连接打印机（SPP），写入文字与图片；状态、设备名和提示通过 Handler 发给界面。
 * 状态：0 未连接，1 等待选择设备，2 连接中，3 已连接
 */
public class BluetoothService {

    /** 串口（SPP）服务 UUID */
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * Created lazily under the class lock in getInstance() and shared by every caller.
     */
    private static BluetoothService instance;

    /**
     * Receives all state, device-name, write and toast messages. It belongs to whichever caller
     * last called getInstance().
     */
    private Handler mHandler;
    /**
     * Read and written only inside synchronized methods or blocks, so the connect thread and
     * callers see the same value.
     */
    private int mState = STATE_NONE;
    /**
     * Non-null only after connected() succeeds and until closeSocket(). write() relies on
     * STATE_CONNECTED implying it is set.
     */
    private StartDevice device;

    /** 已连接的设备名 */
    public String devName = "";

    /**
     * Replaces the handler on every call, even for an existing instance, so the most recent caller
     * gets all later messages.
     */
    public static synchronized BluetoothService getInstance(Handler handler) {
        if (instance == null) {
            instance = new BluetoothService();
        }
        instance.mHandler = handler;
        return instance;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state, and arg2 is unused.
        mHandler.obtainMessage(Device2ListActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 关闭已有连接，等待选择设备
     */
    public synchronized void start() {
        closeSocket();
        setState(STATE_LISTEN);
    }

    /**
     * 在后台线程连接设备
     */
    public synchronized void connect(final BluetoothDevice bluetoothDevice) {
        closeSocket();
        setState(STATE_CONNECTING);
        // Socket connect blocks, so it runs off the caller's thread. This method returns as soon
        // as STATE_CONNECTING is posted.
        new Thread() {
            @Override
            public void run() {
                // An active discovery scan slows RFCOMM connection setup, so it is cancelled
                // first.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                BluetoothSocket bluetoothSocket = null;
                try {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
                    bluetoothSocket.connect();
                } catch (IOException e) {
                    // On failure, the half-open socket is closed, a message is shown, and start()
                    // returns to STATE_LISTEN so another device can be chosen.
                    close(bluetoothSocket);
                    toast("无法连接设备");
                    start();
                    return;
                }
                // connected() is synchronized, so it is serialized against start() or stop()
                // called meanwhile from other threads.
                connected(bluetoothSocket, bluetoothDevice);
            }
        }.start();
    }

    private synchronized void connected(BluetoothSocket bluetoothSocket, BluetoothDevice bluetoothDevice) {
        // 连接期间已调用 stop/start 时放弃这次连接
        if (mState != STATE_CONNECTING) {
            close(bluetoothSocket);
            return;
        }
        // From here the only release path in this class is closeSocket(), which calls
        // device.close().
        device = new StartDevice(bluetoothSocket);
        devName = bluetoothDevice.getName();
        // The name message is queued before setState posts CONNECTED, so the handler receives the
        // name first.
        Message msg = mHandler.obtainMessage(Device2ListActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Device2ListActivity.DEVICE_NAME, devName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * 写入打印数据，写失败视为连接断开
     */
    public void write(byte[] out) {
        // The device is copied under the lock and written outside it, so a slow write does not
        // block getState(), start() or stop().
        StartDevice current;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            current = device;
        }
        // A result of 0 counts as success, and the bytes are echoed to the handler as
        // MESSAGE_WRITE with the array as obj.
        if (current.write(out, out.length) == 0) {
            mHandler.obtainMessage(Device2ListActivity.MESSAGE_WRITE, -1, -1, out).sendToTarget();
        } else {
            toast("设备连接已断开");
            // start() drops the device and moves to STATE_LISTEN, so later write() calls return
            // early until a new connect succeeds.
            start();
        }
    }

    /**
     * 打印图片：转为黑白点阵，用 GS v 0 光栅位图指令写出
     */
    public void PrintImageOld(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes. A 384-pixel width needs 48 bytes, while 100 pixels needs
        // (100+7)/8 = 13 bytes with the last 4 bits left blank.
        int bytesPerRow = (width + 7) / 8;
        // Eight header bytes come first, then packed rows. New byte arrays start zeroed, so only
        // dark pixels need bits set.
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        // Mode 0 selects normal-size printing.
        data[3] = 0x00;
        // Width in bytes and height in dots are each sent low byte first. A height of 300 (0x012C)
        // becomes 0x2C, then 0x01.
        data[4] = (byte) (bytesPerRow & 0xff);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xff);
        data[6] = (byte) (height & 0xff);
        data[7] = (byte) ((height >> 8) & 0xff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted gray of 30/59/11 percent for red, green and blue. White gives 255, and
                // pure red gives 7650/100 = 76.
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // A pixel prints only if it is at least half opaque and darker than mid-gray, so
                // transparent areas stay blank whatever their colour.
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    // Bit 7 is the leftmost pixel of each byte. x = 10 lands in byte 1 of its row
                    // with mask 0x80 >> 2 = 0x20.
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        // Sent as one buffer. If not connected, write() returns without sending anything.
        write(data);
    }

    /**
     * Ends in STATE_NONE rather than waiting for a choice. A connect thread still running will see
     * the changed state and discard its socket in connected().
     */
    public synchronized void stop() {
        closeSocket();
        setState(STATE_NONE);
    }

    /**
     * Every caller (start, stop, connect) holds the instance lock, so device cannot be swapped
     * mid-close.
     */
    private void closeSocket() {
        if (device != null) {
            device.close();
        }
        device = null;
    }

    /**
     * Used only for raw sockets not yet wrapped in StartDevice. A close error is only printed.
     */
    private void close(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text travels in the bundle under Device2ListActivity.TOAST, which lets the connect
     * thread hand it to the handler's thread.
     */
    private void toast(String text) {
        Message msg = mHandler.obtainMessage(Device2ListActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Device2ListActivity.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
