// 替身：代替蓝牙终端设备库（start.device）的 StartDevice，只含本项目调用的成员。
package start.device;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * 描述：蓝牙设备通道，把数据帧写入已连接的蓝牙 socket
 */
public class StartDevice {
    private BluetoothSocket socket;

    public StartDevice(BluetoothSocket socket) {
        this.socket = socket;
    }

    /** 写出 buffer 的前 length 个字节，成功返回 0，失败返回 -1 */
    public int write(byte[] buffer, int length) {
        try {
            socket.getOutputStream().write(buffer, 0, length);
            socket.getOutputStream().flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
