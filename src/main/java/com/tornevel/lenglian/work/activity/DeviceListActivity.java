package com.tornevel.lenglian.work.activity;

/**
 * 描述：没有特殊商品的单据的蓝牙打印页，设备列表、连接和打印都与 Device2ListActivity 相同（extra order 为单据）
 */
public class DeviceListActivity extends Device2ListActivity {
}
