package com.tornevel.lenglian.work.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.CustomerCert;
import com.tornevel.lenglian.work.model.TicketOrder;
import com.tornevel.lenglian.work.utils.BluetoothService;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述：蓝牙打印单据：列出已配对/搜索到的设备，连接后按文字格式打印 order
 */
public class DeviceListActivity extends TornevelBaseActivity {

    private static final int REQUEST_ENABLE_BT = 2;
    /** 打印机中文编码 */
    private static final String CHARSET = "GBK";

    private TicketOrder order;
    private BluetoothAdapter mBtAdapter;
    private BluetoothService mService;
    private String mConnectedDeviceName = "";

    private TextView connStatus;
    private TextView inSearchTxt;
    private TextView newTitle;
    private ListView newDevicesListView;
    private Button printButton;
    private Button scanButton;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_print, true);
        setTitle(getResources().getString(R.string.activity_bluetooth_print_title));
        order = (TicketOrder) getIntent().getSerializableExtra("order");

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            WinToast.toast(this, R.string.activity_bluetooth_print_no_adapter);
            finish();
            return;
        }

        connStatus = (TextView) findView(R.id.conn_status);
        inSearchTxt = (TextView) findView(R.id.in_search);
        newTitle = (TextView) findView(R.id.title_new_devices);
        printButton = (Button) findView(R.id.button_print);
        scanButton = (Button) findView(R.id.button_scan);

        ArrayAdapter<String> pairedAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView pairedListView = (ListView) findView(R.id.paired_devices);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        if (pairedAdapter.getCount() > 0) {
            findView(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            pairedListView.setVisibility(View.VISIBLE);
        } else {
            inSearchTxt.setText(R.string.none_paired);
        }

        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        newDevicesListView = (ListView) findView(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBtAdapter == null) {
            return;
        }
        if (!mBtAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else if (mService == null) {
            mService = BluetoothService.getInstance(mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mService != null && mService.getState() == BluetoothService.STATE_CONNECTED) {
            connStatus.setText(getResources().getString(R.string.activity_bluetooth_print_connected) + mService.devName);
            printButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                mService = BluetoothService.getInstance(mHandler);
            } else {
                WinToast.toast(this, R.string.activity_bluetooth_print_not_enabled);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
            unregisterReceiver(mReceiver);
        }
        if (mService != null) {
            mService.stop();
        }
        super.onDestroy();
    }

    private void doDiscovery() {
        scanButton.setEnabled(false);
        mNewDevicesArrayAdapter.clear();
        inSearchTxt.setText(R.string.activity_bluetooth_print_searching);
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            mBtAdapter.cancelDiscovery();
            if (mService == null) {
                return;
            }
            // 每行为 "名称\n地址"，地址 17 位
            String dev = ((TextView) v).getText().toString();
            String address = dev.substring(dev.lastIndexOf('\n') + 1);
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return;
            }
            if (mService.getState() == BluetoothService.STATE_CONNECTED) {
                WinToast.toast(DeviceListActivity.this, "已连接到设备" + mService.devName);
                return;
            }
            mService.connect(mBtAdapter.getRemoteDevice(address));
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newTitle.setVisibility(View.VISIBLE);
                    newDevicesListView.setVisibility(View.VISIBLE);
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    inSearchTxt.setText(R.string.none_found);
                } else {
                    inSearchTxt.setText("");
                }
                scanButton.setEnabled(true);
            }
        }
    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Device2ListActivity.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            connStatus.setText(getResources().getString(R.string.activity_bluetooth_print_connected) + mConnectedDeviceName);
                            printButton.setVisibility(View.VISIBLE);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            connStatus.setText(R.string.activity_bluetooth_print_connecting);
                            break;
                        default:
                            connStatus.setText(R.string.activity_bluetooth_print_not_connected);
                            printButton.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case Device2ListActivity.MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(Device2ListActivity.DEVICE_NAME);
                    break;
                case Device2ListActivity.MESSAGE_TOAST:
                    WinToast.toast(DeviceListActivity.this, msg.getData().getString(Device2ListActivity.TOAST));
                    break;
            }
        }
    };

    /**
     * 按行写出单据：单号、买方、明细、合计、卖方、供货声明
     */
    private void print() {
        if (mService == null || mService.getState() != BluetoothService.STATE_CONNECTED) {
            WinToast.toast(this, R.string.activity_bluetooth_print_not_connected);
            return;
        }
        if (order == null) {
            return;
        }
        ArrayList<String> lines = new ArrayList<String>();
        lines.add("单号：" + text(order.getBillNumber()));
        lines.add("购货方：" + text(order.getOentityname()) + certNames(order.getoCerList()));
        lines.add("编码：" + text(order.getOentitycode()));
        lines.add("联系人：" + text(order.getOmanager()) + " " + text(order.getOtel()));
        lines.add("地址：" + text(order.getOaddress()));
        lines.add("日期：" + text(order.getCreatetime()));
        lines.add("--------------------------------");
        String total = "0";
        if (!TextUtils.isEmpty(order.getDetail())) {
            try {
                JSONArray data = new JSONArray(order.getDetail());
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    lines.add("商品编码：" + item.optString("procode"));
                    lines.add("商品名称：" + item.optString("proname"));
                    lines.add("批号：" + item.optString("prono"));
                    String validdate = item.optString("validdate");
                    if (!TextUtils.isEmpty(validdate)) {
                        String unit = item.optString("validdateUnit");
                        if (!TextUtils.isEmpty(unit) && !"3".equals(unit)) {
                            validdate += ValiddateUnitUtils.getKeyFromValue(unit);
                        }
                    }
                    lines.add("保质期：" + validdate);
                    lines.add("数量：" + item.optString("proCount"));
                    lines.add("单价：" + item.optString("price") + "  金额：" + item.optString("total"));
                    if (!item.isNull("total")) {
                        total = FormatUtils.add3(total, item.getString("total"));
                    }
                    lines.add("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lines.add("--------------------------------");
        lines.add("合计：" + total);
        lines.add("大写：" + FormatUtils.digitUppercase(FormatUtils.objectToDouble(total)));
        lines.add("销货方：" + text(order.getEntityname()) + certNames(order.getCerList()));
        lines.add("编码：" + text(order.getEntitycode()));
        lines.add("联系人：" + text(order.getManager()) + "/" + text(order.getTel()));
        lines.add("地址：" + text(order.getAddress()));
        lines.add("供货声明:以上商品已履行进货查验程序,索票验证齐全");
        try {
            // ESC @ 初始化打印机
            mService.write(new byte[]{0x1B, 0x40});
            for (String line : lines) {
                mService.write((line + "\r\n").getBytes(CHARSET));
            }
            mService.write("\r\n\r\n\r\n".getBytes(CHARSET));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String text(String s) {
        return s == null ? "" : s;
    }

    private String certNames(ArrayList<CustomerCert> certs) {
        if (certs == null || certs.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < certs.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(text(certs.get(i).getSname()));
        }
        return sb.append(")").toString();
    }
}
