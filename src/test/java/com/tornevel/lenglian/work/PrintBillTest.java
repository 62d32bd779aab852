/*
 * Tests printing a saved sales bill from start to finish under Robolectric. A bill is saved
 * through the server and one bonded Bluetooth device is registered on the shadow adapter. The test
 * then goes from the bill list to the bill page and on to the device list. After the device row is
 * picked, the socket held by the BluetoothService singleton is reached by reflection. Its output
 * sink is drained on a background thread so the printed bytes can be decoded as GBK and checked.
 * Last, the test checks the order's state field in the server store.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.ListView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.activity.DeviceListActivity;
import com.tornevel.lenglian.work.utils.BluetoothService;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 打开销售单点打印：生成台账后进入打印页，连上已配对的打印机，打印的单据从 socket 读回
 */
public class PrintBillTest extends OrderTestBase {

    /**
     * Reads a private field by name through reflection. getDeclaredField only sees fields declared
     * on the object's exact runtime class, not inherited ones, and throws NoSuchFieldException
     * when the name is absent.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void printSalesBillOnPairedPrinter() throws Exception {
        login("0");
        String billNumber = saveBill("1", "合肥鲜果行", "91340100MA2TEST13");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled and the bonded set is filled before any screen opens. The paired
        // list used below is expected to show this single device at row 0.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("票据打印机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Activity manager = openTile("电子单据");
        final ListView list = manager.findViewById(R.id.order_list);
        // Only the one saved bill should be listed, so row 0 is that bill.
        waitFor(() -> rows(list) == 1);
        clickRow(list, 0);
        final Activity bill = start(manager);
        // The bill page counts as loaded once the print control is visible and both product lines
        // are in its list. Clicking print earlier could act on a page that is not filled yet.
        waitFor(() -> bill.findViewById(R.id.print).getVisibility() == View.VISIBLE
                && ((ListView) bill.findViewById(R.id.product_listview)).getAdapter().getCount() == 2);
        bill.findViewById(R.id.print).performClick();
        // The click only records the next activity; start(bill) builds it after Robolectric has it
        // queued.
        waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        final Activity devices = start(bill);
        assertTrue(devices.getClass().getName(), devices instanceof DeviceListActivity);

        ListView paired = devices.findViewById(R.id.paired_devices);
        // performItemClick needs a row view, so one is made from the adapter for position 0, the
        // only bonded device.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        waitFor(() -> devices.findViewById(R.id.button_print).getVisibility() == View.VISIBLE);
        // The field is static, so get(null) reads it. The path then goes instance.device.socket,
        // with each step found by field() on that object's own class.
        Field instance = BluetoothService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field(field(instance.get(null), "device"), "socket");
        // Bytes written to the socket's output stream come out of this sink. read() blocks, so the
        // copy runs on its own thread and the UI click can proceed.
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // Copies one byte at a time until end of stream. Any exception just ends the
                // thread, and the thread is never joined, so the checks below rely only on bytes
                // received so far.
                for (int b; (b = sink.read()) != -1; ) {
                    printed.write(b);
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        // The time is taken right before the click so the next line can show the click returns in
        // under 1000 ms.
        long clicked = System.currentTimeMillis();
        devices.findViewById(R.id.button_print).performClick();
        // 多行商品的单据要打印数秒，界面线程不等它
        assertTrue(System.currentTimeMillis() - clicked < 1000);
        // The closing text is the last thing waited for. Once it appears, the whole ticket is
        // decoded again and checked for the bill number, customer, both products and the amount.
        waitFor(() -> new String(printed.toByteArray(), "GBK").contains("供货声明"));
        String ticket = new String(printed.toByteArray(), "GBK");
        assertTrue(ticket, ticket.contains(billNumber) && ticket.contains("合肥鲜果行") && ticket.contains("白菜")
                && ticket.contains("萝卜") && ticket.contains("40") && ticket.contains("供货声明"));
        // The store is read while holding a lock on the store object. The logged-in user's first
        // order must have state "1" after printing.
        synchronized (server.getStore()) {
            assertEquals("1", str(server.getStore().mine("order", server.getStore().findUser(user.getUserMobile())).get(0), "state"));
        }
    }
}
