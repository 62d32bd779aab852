/*
 * Lets the user choose a Bluetooth printer from bonded or newly discovered devices, connect to it
 * through BluetoothService, and print the TicketOrder passed in the launching intent. onCreate
 * fills the bonded list and registers mReceiver for discovery results. onStart either asks for
 * Bluetooth to be enabled or calls init, which wires the print button and gets the service with
 * mHandler, and mHandler turns state messages into the status text and print-button visibility.
 * Printing runs sendMessage on a single background executor, which writes the order as GBK-encoded
 * segments with pauses between them. onDestroy cancels discovery, shuts down the executor,
 * unregisters the receiver and stops the service.
 */
package com.tornevel.lenglian.work.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.start.bluetooth.RemoteService;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.work.model.CustomerCert;
import com.tornevel.lenglian.work.model.TicketOrder;
import com.tornevel.lenglian.work.utils.BluetoothService;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙连接页面
 */
@SuppressLint("NewApi")
public class Device2ListActivity extends Activity {

	private static final String TAG = "DeviceListActivity";
	private static final boolean D = true;
	Handler linkClient = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(Device2ListActivity.this, "", Toast.LENGTH_SHORT).show();
		}
	};
	private TextView inSearchTxt;
	private BluetoothAdapter mBtAdapter;
	/**
	 * RFCOMM socket opened by getSocket on its worker thread, and closed there if connecting
	 * fails.
	 */
	private BluetoothSocket socket = null;
	/**
	 * Created by getSocket only after the socket connects; gcDevService idles it, ends its
	 * operation and clears it.
	 */
	private RemoteService devService = null;
	/**
	 * Filled by MESSAGE_DEVICE_NAME or by getSocket, and shown in connStatus once the state
	 * becomes STATE_CONNECTED.
	 */
	private String mConnectedDeviceName = null;
	/**
	 * Each entry in both adapters is the device name, a newline, then the address;
	 * mDeviceClickListener splits rows by that layout.
	 */
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private Set<BluetoothDevice> pairedDevices;
	private ImageView back_bar;
	/**
	 * 配对连接的状态
	 */
	private TextView connStatus;
	/**
	 * 已配对列表标题
	 */
	private TextView pairedTitle;
	/**
	 * 新设备列表标题
	 */
	private TextView newTitle;
	/**
	 * 已配对设备列表
	 */
	private ListView pairedListView;
	/**
	 * 新设备列表
	 */
	private ListView newDevicesListView;
	/**
	 * 打印按钮
	 */
	private Button printButton;
	/**
	 * 重新搜索按钮
	 */
	private Button scanButton;

	/**
	 * Second handle on the default adapter, used for the enabled check, getRemoteDevice and
	 * boundDevice.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;

	public static String PRINT_MSG = "";

	// Member object for the chat services
	private BluetoothService mService = null;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * Values of msg.what that mHandler dispatches on; MESSAGE_STATE_CHANGE carries a
	 * BluetoothService state in arg1.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Read from the "order" intent extra; sendMessage prints nothing when it is null.
	 */
	private TicketOrder order;// 单据

	/**
	 * From the "type" extra: 0 sends a text header, any other value prints the raw ticket image
	 * first and the raw tips image at the end.
	 */
	private int type = 0;

	/**
	 * Hold the tips image only while sendMessage prints it; both are released and nulled right
	 * after.
	 */
	private Bitmap mBitmap;
	private InputStream is;

	/** 打印中每段之间要等待，逐张在后台线程发送，不阻塞界面 */
	private final ExecutorService printExecutor = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; it enables the title-bar spinner that
		// doDiscovery and mReceiver toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_device_list);
		type = getIntent().getIntExtra("type", 0);
		order = (TicketOrder) getIntent().getSerializableExtra("order");
		// Canceled stays the result unless something sets another one before the activity
		// finishes.
		setResult(Activity.RESULT_CANCELED);

		inSearchTxt = (TextView) findViewById(R.id.in_search);
		back_bar = (ImageView) findViewById(R.id.back_bar);
		pairedTitle = (TextView) findViewById(R.id.title_paired_devices);
		newTitle = (TextView) findViewById(R.id.title_new_devices);
		printButton = (Button) findViewById(R.id.button_print);
		connStatus = (TextView) findViewById(R.id.conn_status);
		scanButton = (Button) findViewById(R.id.button_scan);
		// The scan button stays disabled until mReceiver gets ACTION_DISCOVERY_FINISHED and
		// enables it again.
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				scanButton.setEnabled(false);
			}
		});
		back_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// One receiver is registered for both found-device and discovery-finished broadcasts;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		pairedDevices = mBtAdapter.getBondedDevices();
		// With no bonded devices the search text shows a message instead of the paired list.
		if (pairedDevices.size() > 0) {
			inSearchTxt.setVisibility(View.GONE);
			pairedTitle.setVisibility(View.VISIBLE);
			pairedListView.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				mPairedDevicesArrayAdapter.add(
						device.getName() + "\n" + device.getAddress());
			}
		} else {
			inSearchTxt.setVisibility(View.VISIBLE);
			inSearchTxt.setText("没有匹配的设备");
		}

		mBluetoothAdapter =
				BluetoothAdapter.getDefaultAdapter();
		// Without a default adapter the activity shows a toast and closes.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}
	}

	/**
	 * Walks the bonded devices and hands the first one whose name matches to getSocket, stopping
	 * after that match.
	 */
	public void boundDevice() {
		Log.e(TAG, "+++ boundDevice +++");
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {

			for (BluetoothDevice bDevice : pairedDevices) {
				if (bDevice.getName().equals("")) {
					Log.e(TAG, "+++ 50 has bound +++");
					getSocket(bDevice);
					break;
				}
			}

		}

	}

	/**
	 * If Bluetooth is off, the enable request's answer comes back in onActivityResult under
	 * REQUEST_ENABLE_BT, which calls init on success; the null check keeps init from running again
	 * on later starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "++ ON START ++");
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent =
					new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			if (mService == null)
				init();
		}
	}

	/**
	 * Restarts the service when it reports STATE_NONE; when it already reports STATE_CONNECTED,
	 * the status text and print button are restored from its devName.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		if (mService != null) {
			if (mService.getState() == BluetoothService.STATE_NONE) {
				mService.start();
			}
			if (mService.getState() == BluetoothService.STATE_CONNECTED) {
				Log.e("log", "connected");
				connStatus.setText("" + mService.devName);
				printButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Print clicks are queued on printExecutor so the sleeps in sendMessage stay off the main
	 * thread; with one worker thread, two clicks print one after the other rather than
	 * interleaved.
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		Log.d(TAG, "setupChat()");

		printButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				printExecutor.execute(new Runnable() {
					public void run() {
						sendMessage();
					}
				});
			}
		});

		// mHandler is passed in so the service's state and device-name messages reach this
		// activity.
		mService = BluetoothService.getInstance(mHandler);

	}

	/**
	 * shutdown lets an already queued print task keep running but accepts no new ones.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "");

		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}

		gcDevService();
		printExecutor.shutdown();

		this.unregisterReceiver(mReceiver);

		if (mService != null)
			mService.stop();

	}

	/**
	 * Called from onDestroy and from a failed connect in getSocket; any exception is logged so
	 * cleanup never throws to the caller.
	 */
	private void gcDevService() {
		try {
			if (devService != null) {
				devService.startDevInitIdle();
				devService.endOperation();
				devService = null;
			}
		} catch (Exception ex) {
			Log.e(TAG, " TAPP退出后也要让服务停止接收数据");
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the executor thread, so the not-connected toast has to be posted with runOnUiThread.
	 * Output order: opening bytes, header, bill number, buyer name with certificates, buyer code,
	 * contact, address, create time, one block per detail item, totals, seller block, statement,
	 * optional tips image, trailing line feeds. Any exception, including an interrupted sleep,
	 * stops the rest of the ticket and is only logged.
	 */
	private void sendMessage() {
		if (mService.getState() != BluetoothService.STATE_CONNECTED) {

			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Device2ListActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		if (order != null) {
			try {
				mService.write(new byte[]{});
				if (type == 0) {
					mService.write("".getBytes("GBK"));
				} else {
					Thread.sleep(500);
					Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ticket));
					mService.PrintImageOld(bitmap);
				}
				Thread.sleep(500);

				String msg = "";

				msg += order.getBillNumber() + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				String ownerCer = "";
				// Certificate names are joined in list order with no separator; names "A" and "B"
				// give "AB".
				if (order.getoCerList() != null && order.getoCerList().size() > 0) {
					for (int i = 0; i < order.getoCerList().size(); i++) {
						if (i == 0) {
							ownerCer = order.getoCerList().get(i).getSname();
						} else {
							ownerCer += order.getoCerList().get(i).getSname();
						}
					}
				}

				msg += order.getOentityname() + "" + ownerCer + ")\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				Thread.sleep(500);
				msg += "         [" + order.getOentitycode() + "]\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				msg += order.getOmanager() + " " + order.getOtel() + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				Thread.sleep(500);
				msg += order.getOaddress() + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				msg += order.getCreatetime() + "\r\n\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				mService.write(
						("").getBytes("GBK"));
				Thread.sleep(500);

				// 显示商品
				String totalYuan = "";
				StringBuilder sb = new StringBuilder();
				// detail is a JSON array string; each object yields six writes followed by a 500
				// ms pause.
				if (!TextUtils.isEmpty(order.getDetail())) {
					JSONArray data;
					try {
						data = new JSONArray(order.getDetail());
						order.getJyMap();
						JSONObject jsonObject;
						for (int i = 0; i < data.length(); i++) {
							jsonObject = data.getJSONObject(i);

							// 商品编码
							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull("procode"))
								sb.append(jsonObject.getString("procode"));
							sb.append("\r\n");
							mService.write(sb.toString().getBytes("GBK"));

							// 商品名称
							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull("proname"))
								sb.append(jsonObject.getString("proname"));
							sb.append("\r\n");
							mService.write(sb.toString().getBytes("GBK"));

							// 批号，产地
							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull("prono"))
								sb.append(jsonObject.getString("prono"));
							sb.append("/");
							if (!jsonObject.isNull(""))
								sb.append(jsonObject.getString(""));
							sb.append("\r\n");
							mService.write(sb.toString().getBytes("GBK"));

							// 生产日期，有效期
							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull(""))
								sb.append(jsonObject.getString(""));
							sb.append("/");
							// 有效期
							if (!jsonObject.isNull("validdate")) {
								sb.append(jsonObject.getString("validdate"));
								if (!jsonObject.isNull("validdateUnit")) {
									String validdateUnit = jsonObject.getString("validdateUnit");
									if (!"3".equals(validdateUnit)) {
										sb.append(ValiddateUnitUtils.getKeyFromValue(validdateUnit));
									}
								} else {
									sb.append("");
								}
							}
							sb.append("\r\n");
							mService.write(sb.toString().getBytes("GBK"));

							// 商品数量
							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull(""))
								sb.append(jsonObject.getString(""));
							sb.append("/");
							if (!jsonObject.isNull("proCount"))
								sb.append(jsonObject.getString("proCount"));
							sb.append("\r\n");
							mService.write(sb.toString().getBytes("GBK"));

							sb.setLength(0);
							sb.append("");
							if (!jsonObject.isNull("price")) {
								sb.append(jsonObject.getString("price"));
							}
							sb.append("");
							if (!jsonObject.isNull("total")) {
								sb.append(jsonObject.getString("total"));
								// Running sum of each item's total via FormatUtils.add3; items
								// without a total add nothing.
								totalYuan = FormatUtils.add3(totalYuan, jsonObject.getString("total"));
							}
							sb.append("");
							mService.write(sb.toString().getBytes("GBK"));

							Thread.sleep(500);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 商品明细结束
				mService.write(("").getBytes("GBK"));

				// 总价 (小写)
				msg = "" + totalYuan + "";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				// The same summed total, converted to double and formatted by digitUppercase, is
				// printed on its own line.
				msg += FormatUtils.digitUppercase(FormatUtils.objectToDouble(totalYuan)) + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				// 卖方信息
				String notifyCer = "";
				// Seller certificate names are joined the same way as the buyer's above.
				if (order.getCerList() != null && order.getCerList().size() > 0) {
					for (int i = 0; i < order.getCerList().size(); i++) {
						if (i == 0) {
							notifyCer = order.getCerList().get(i).getSname();
						} else {
							notifyCer += order.getCerList().get(i).getSname();
						}
					}
				}

				msg += order.getEntityname() + "" + notifyCer + ")\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				msg += "         [" + order.getEntitycode() + "]\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				Thread.sleep(500);

				msg += order.getManager() + "/" + order.getTel() + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				msg += order.getAddress() + "\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";
				msg += "供货声明:以上商品已履行进货查验程序,索票验证齐全\r\n";
				mService.write(msg.getBytes("GBK"));
				msg = "";

				Thread.sleep(500);

				// The stream is closed and the bitmap recycled right after printing so the native
				// image memory is freed before the task ends.
				if (type != 0) {
					is = getResources().openRawResource(R.raw.tips);

					mBitmap = BitmapFactory.decodeStream(is);
					mService.PrintImageOld(mBitmap);

					Thread.sleep(500);

					if (is != null) {
						is.close();
						is = null;
					}
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
				}

				// Trailing line feeds and closing bytes end the ticket, with a final pause before
				// the task returns.
				mService.write("\r\n\r\n".getBytes("GBK"));
				mService.write(new byte[]{});
				Thread.sleep(500);
			} catch (Exception e) {
				Log.e(DeviceListActivity.class.getName(), "");
			}
		}
	}

	/**
	 * Clears earlier results and restarts discovery, cancelling one already running; found devices
	 * and the end of the scan arrive through mReceiver.
	 */
	private void doDiscovery() {
		Log.d(TAG, "doDiscovery()");

		setProgressBarIndeterminateVisibility(true);

		mNewDevicesArrayAdapter.clear();

		inSearchTxt.setVisibility(View.VISIBLE);
		inSearchTxt.setText("");

		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener =
			new AdapterView.OnItemClickListener() {
				// Discovery is cancelled before connecting. Placeholder rows are ignored, and an
				// item is skipped when the service is already connected to a device of the same
				// name.
				public void onItemClick(AdapterView<?> av, View v, int arg2,
						long arg3) {
					mBtAdapter.cancelDiscovery();

					String dev = ((TextView) v).getText().toString();
					String noDevices =
							getResources().getText(R.string.none_paired)
									.toString();
					String noFoundDevices =
							getResources().getText(R.string.none_found)
									.toString();
					Log.i("tag", dev);
					if (dev.equals(noDevices) || dev.equals(noFoundDevices)) {
						return;
					}

					// An address is 17 characters, so dropping the last 18 also removes the
					// newline; a 7-character name gives a 25-character row, where substring(0, 7)
					// is the name and substring(8) the address.
					String devName = dev.substring(0, dev.length() - 18);

					if (mService.getState() == BluetoothService.STATE_CONNECTED
							&& mService.devName.equals(devName)) {
						Toast.makeText(Device2ListActivity.this, "已连接到该设备",
								Toast.LENGTH_SHORT).show();
						return;
					}

					String address = dev.substring(dev.length() - 17);

					// A valid address is connected only while the service is not connected, so
					// choosing another device while connected does nothing.
					if (BluetoothAdapter.checkBluetoothAddress(address)) {
						BluetoothDevice device =
								mBluetoothAdapter.getRemoteDevice(address);
						if (mService.getState() != BluetoothService.STATE_CONNECTED)
							mService.connect(device);
					}
				}
			};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only unbonded devices are added here, since bonded ones are already in the paired
			// list from onCreate.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device =
						intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					newTitle.setVisibility(View.VISIBLE);
					newDevicesListView.setVisibility(View.VISIBLE);
					mNewDevicesArrayAdapter.add(device.getName() + "\n" +
							device.getAddress());

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// When the scan ends, the spinner is hidden, the none_found text is shown if
				// nothing was added, and the scan button is enabled again.
				setProgressBarIndeterminateVisibility(false);
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					newTitle.setVisibility(View.VISIBLE);
					String noDevices =
							getResources().getText(R.string.none_found)
									.toString();
					inSearchTxt.setText(noDevices);
				} else {
					inSearchTxt.setVisibility(View.GONE);
				}
				scanButton.setEnabled(true);

			}
		}
	};

	/**
	 * Created on the main thread, so every message it handles runs on the main thread and may
	 * update views. STATE_CONNECTED shows the name stored by an earlier MESSAGE_DEVICE_NAME or
	 * getSocket.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressLint({"NewApi", "UseValueOf"})
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_STATE_CHANGE:

					Log.e(TAG, "MESSAGE_STATE_CHANGE: " +
							msg.arg1);

					switch (msg.arg1) {
						case BluetoothService.STATE_CONNECTED:
							connStatus.setText("" +
									mConnectedDeviceName);
							printButton.setVisibility(View.VISIBLE);
							break;
						case BluetoothService.STATE_CONNECTING:
							connStatus.setText("");
							break;
						case BluetoothService.STATE_LISTEN:
						case BluetoothService.STATE_NONE:
							connStatus.setText("未连接到设备");
							break;
					}
					break;
				case MESSAGE_WRITE:

					break;
				case MESSAGE_READ:

					break;
				case MESSAGE_DEVICE_NAME:
					mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
					break;
				case MESSAGE_TOAST:
					break;
			}
		}
	};

	/**
	 * Connects on a new thread because socket.connect blocks. It first reports STATE_CONNECTING,
	 * then always sends either STATE_CONNECTED or STATE_NONE from the finally block. A fresh
	 * Message is built for the second report because one already sent can't be sent again.
	 */
	public void getSocket(final BluetoothDevice device) {
		Log.e(TAG, "");
		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = MESSAGE_STATE_CHANGE;
				msg.arg1 = BluetoothService.STATE_CONNECTING;
				Bundle bundle = new Bundle();
				bundle.putString(DEVICE_NAME, device.getName());
				mConnectedDeviceName = device.getName();
				msg.setData(bundle);
				mHandler.sendMessage(msg);

				try {
					socket = device.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID);
					socket.connect();
					devService = new RemoteService(socket);

					msg = new Message();
					msg.what = MESSAGE_STATE_CHANGE;
					msg.arg1 = BluetoothService.STATE_CONNECTED;
					msg.setData(bundle);
				} catch (Exception e) {
					msg = new Message();
					msg.what = MESSAGE_STATE_CHANGE;
					msg.arg1 = BluetoothService.STATE_NONE;
					msg.setData(bundle);
					Log.e(TAG, "socket.connect() exception", e);
					// On failure the socket is closed and devService released, so a later attempt
					// starts from nothing.
					try {
						socket.close();
					} catch (IOException e2) {
						Log.e(TAG, "socket.close() exception", e);
					} finally {
						gcDevService();
					}
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Only REQUEST_ENABLE_BT is handled; if the user declines to enable Bluetooth, the activity
	 * closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					init();
				} else {
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					finish();
				}
		}
	}

	// / Constants ///
	public static final int REQUEST_CONNECT_DEVICE = 1;

	/**
	 * Request code for the enable-Bluetooth dialog started in onStart and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_ENABLE_BT = 2;

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
}
