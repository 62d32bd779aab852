/*
 * Shows one stock bill, either outbound (type 1) or inbound (type 2), on two tabs: one for the
 * header information and one for the product lines. onCreate reads type, isEdit and billNumber
 * from the Intent. When billNumber is empty, initData fills the own side from the current user and
 * loads its certificates. Otherwise getOrderDetail fetches the bill, and refreshUI fills both
 * parties, the lines, the sites and the ext fields, then uses refreshEditUI and refreshOrderState
 * to decide between editing and read-only. Product lines live as JSONObjects in the adapter; they
 * arrive through onNewIntent, and saveOrUpdateOrder serializes them to one of four endpoints
 * chosen by company mode and billNumber. Pickers write back through onActivityResult or
 * refreshViewUI, and orderStatus counts successful confirmations so leaving the screen can report
 * RESULT_OK.
 */
package com.tornevel.lenglian.work.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.adapter.TornevelOrderProductAdapter;
import com.tornevel.lenglian.work.dialog.CangKuPopupWindow;
import com.tornevel.lenglian.work.dialog.CarsPopupWindow;
import com.tornevel.lenglian.work.dialog.ChooseContanctPopupWindow;
import com.tornevel.lenglian.work.model.ChooseContact;
import com.tornevel.lenglian.work.model.Contact;
import com.tornevel.lenglian.work.model.Customer;
import com.tornevel.lenglian.work.model.CustomerCert;
import com.tornevel.lenglian.work.model.Site;
import com.tornevel.lenglian.work.model.TicketOrder;
import com.tornevel.lenglian.work.view.CertTextView;
import com.tornevel.lenglian.work.view.ChooseCustomerPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles every clickable view in onClick. As PopupWindowRefreshUI, it is passed to
 * ChooseCustomerPopupWindow, ChooseContanctPopupWindow and DateChoosePopupWindow; refreshViewUI
 * acts on the Contact and ChooseContact values it receives.
 */
public class TornevelAddOrEditOrderActivity extends TornevelBaseActivity implements View.OnClickListener , PopupWindowRefreshUI{

    private ImageView left_icon;
    private TextView title;
    private TextView print;
    private TextView save;
    // userType
    private FrameLayout userTypeLayout;
    /**
     * The two halves of the counterpart-type switch. doRefresh2 recolours them from userType, and
     * onClick returns early when the half already selected is tapped again.
     */
    private TextView merchants;
    private TextView personal;
    //￣￣￣￣￣￣￣￣￣￣￣￣发货单位￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
    private TextView entityname;
    /**
     * Own-side fields. On a new bill they come from the current user; on an existing bill they
     * come from the order. saveOrUpdateOrder reads them back as plain text.
     */
    private TextView code;
    private TextView manager;
    private TextView tel;
    /**
     * Visible only while editing a new bill. Its popup overwrites manager and tel through
     * refreshViewUI with a ChooseContact.
     */
    private ImageView choose_contact;
    private TextView address;
    /**
     * Row of CertTextView chips for the own side's certificates, with alternating background
     * colours.
     */
    private LinearLayout cert;
    //￣￣￣￣￣￣￣￣￣￣￣￣￣订货单位￣￣￣￣￣￣￣￣￣￣￣￣￣
    private TextView oentityname;
    /**
     * Counterpart fields. An empty ocode or oentityname blocks saving, blocks choosing the
     * counterpart site and blocks both ways of adding products.
     */
    private TextView ocode;
    private TextView omanager;
    private TextView otel;
    private TextView oaddress;
    private LinearLayout ocert;
    /**
     * Opens the customer manager with request code CODE_ADD_CUSTOMER. The read-only branch of
     * refreshOrderState hides it.
     */
    private ImageView add_customer;//￡￡￡￡选择订货单位
    //￣￣￣￣￣￣￣￣￣￣￣￣￣部门￣￣￣￣￣￣￣￣￣￣￣￣￣
    private TextView deptid;
    /**
     * Site selectors. The chosen site's name is shown as text and its id is kept in the view tag;
     * saveOrUpdateOrder sends the tag, or an empty string when the tag is null.
     */
    private TextView odeptid;
    /**
     * These labels swap by type. For type 1 the own site is the sending site and the counterpart
     * site is receiving; for type 2 it is the reverse.
     */
    private TextView deptid_tv;
    private TextView odeptid_tv;
    private TextView cangku_tv;
    /**
     * Warehouse and car texts are filled from the order's ext JSON or by their popups. They are
     * sent only by the save and update calls used outside company modes 4001 and 4002.
     */
    private TextView cangku;
    private TextView cars;
    /**
     * Its row is shown only for type 2 with company mode 4001 or 4002, and in exactly that case
     * saving refuses an empty value.
     */
    private EditText inDate;//入库时间
    //￣￣￣￣￣￣￣￣￣￣￣￣￣明细￣￣￣￣￣￣￣￣￣￣￣￣￣
    private View add_product;//￡￡￡￡添加产品
    /**
     * Scan path: opens TornevelCaptureActivity with request code 99, and the result is handled in
     * onActivityResult.
     */
    private View add_product2;//￡￡￡￡添加产品（扫码）
    private ListView product_listview;
    /**
     * Holds the bill's product lines as JSONObjects. Its list is what saveOrUpdateOrder serializes
     * and what save and print scan for special product types.
     */
    private TornevelOrderProductAdapter adapter;
    /**
     * main and detail are the two tab panes; doRefresh shows one and hides the other.
     */
    private ScrollView main;
    //￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
    private RelativeLayout left;//信息
    /**
     * Title and underline views of the two tab headers; doRefresh swaps their colours by isMain.
     */
    private TextView left_title;
    private TextView left_bg;
    private LinearLayout detail;//明细
    private RelativeLayout right;
    private TextView right_title;
    private TextView right_bg;
    /**
     * 1 selects the info tab and 2 the detail tab. Taps on left and right flip it, and the guards
     * in onClick reset it to 1 when a counterpart is missing.
     */
    private int isMain = 1;
    /**
     * refreshUI sets it from the counterpart code, and the merchants and personal taps set it too;
     * doRefresh2 shows or hides the counterpart rows from its value.
     */
    private int userType = 1;//1、代表选择该订货单位;2、代表选择个人

    private DateChoosePopupWindow dcpw;
    private ChooseContanctPopupWindow chooseContanctPopupWindow;
    private CangKuPopupWindow cangKuPopupWindow;
    private CarsPopupWindow carsPopupWindow;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it. onCreate
     * overwrites it from the Intent, and refreshUI may swap it when the user turns out to be the
     * counterpart of the bill.
     */
    public static int type = 1;//创建订单时，1表示销售出库，2表示采购入库   创建完后，1表示出库，2表示入库
    /**
     * Taken from the Intent with a default of true. refreshEditUI forces it to false for an
     * outbound bill whose state is not "0", and refreshOrderState applies it to listeners and
     * visibility.
     */
    public boolean isEdit = true;
    /**
     * Empty means a new bill. In that case initData makes no fetch, saving goes to the save
     * endpoints and a successful save sets result 222. refreshUI may replace it with the linked
     * in-bill or out-bill number.
     */
    public String billNumber;
    private User user;
    /**
     * The last bill passed to refreshUI. refreshEditUI reads its state and print passes it on, so
     * both require a bill to have been loaded.
     */
    private TicketOrder order;
    /**
     * Price of the customer chosen through CODE_ADD_CUSTOMER, handed to the product manager. It
     * stays null until a customer is picked.
     */
    private String customer_price;
    /**
     * Own-side hashcode. It is set from the loaded bill, and before site selection or saving it
     * falls back to the user's hashcode when empty.
     */
    private String entityid;
    /**
     * Counterpart hashcode. It comes from the bill, a chosen customer or the personal switch, and
     * the merchants tap empties it.
     */
    private String oentityid;
    private static final int CODE_ADD_CUSTOMER = 111;
    private ChooseCustomerPopupWindow ccpw;

    /**
     * Starts the screen with no extras, so onCreate falls back to type 1, edit mode and a new
     * bill.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TornevelAddOrEditOrderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_order2);
        // type may arrive as an int extra or as a numeric string extra, and the string wins when
        // present. Example: a string extra "2" with no int extra gives getIntExtra's default 1,
        // which is then replaced by 2. A non-numeric string throws inside the try and is
        // swallowed, so the int value stays.
        type = getIntent().getIntExtra("type", 1);
        try {
            String extra = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(extra)) {
                type = Integer.valueOf(extra);
            }
        } catch (Exception e) {
        }
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        billNumber = getIntent().getStringExtra("billNumber");
        // Every later method dereferences user, so the screen depends on a current user being set
        // before it opens.
        user = TornevelContext.getInstance().getCurrentUser();
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so later getIntent calls see these extras rather than the
        // ones from onCreate.
        setIntent(intent);
        int index = intent.getIntExtra("index", -1);
        String data = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (index >= 0) {
                    adapter.getList().set(index, object);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getList().add(0, object);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and registers the listeners that work in every mode (back, print, save and
     * the two tabs). Listeners that depend on edit mode are left to refreshOrderState, which runs
     * last because its read-only branch uses the adapter.
     */
    private void initView() {
        userTypeLayout = findView(R.id.user_type);
        left_icon = findViewById(R.id.left_icon);
        title = findViewById(R.id.title);
        print = findViewById(R.id.print);
        save = findViewById(R.id.save);
        print.setOnClickListener(this);
        save.setOnClickListener(this);
        merchants = findViewById(R.id.merchants);
        personal = findViewById(R.id.personal);
        //￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣发货单位￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
        entityname = findViewById(R.id.entityname);
        code = findViewById(R.id.code);
        manager = findViewById(R.id.manager);
        tel = findViewById(R.id.tel);
        choose_contact = findViewById(R.id.choose_contact);
        address = findViewById(R.id.address);
        cert = findViewById(R.id.cert);
        //￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣订货单位￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
        oentityname = findViewById(R.id.oentityname);
        ocode = findViewById(R.id.ocode);
        omanager = findViewById(R.id.omanager);
        otel = findViewById(R.id.otel);
        oaddress = findViewById(R.id.oaddress);
        ocert = findViewById(R.id.ocert);
        add_customer = findViewById(R.id.add_customer);
        inDate = findViewById(R.id.inDate);
        //￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣明细￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
        add_product = findView(R.id.add_product);
        add_product2 = findView(R.id.add_product2);
        product_listview = findView(R.id.product_listview);
        adapter = new TornevelOrderProductAdapter(this);
        adapter.setEdit(isEdit);
        // Lines opened from the list are told to return to this class, where onNewIntent merges
        // them.
        adapter.setTargetClass(TornevelAddOrEditOrderActivity.class);
        product_listview.setAdapter(adapter);
        main = findView(R.id.main);
        left = findView(R.id.left);
        left_title = findView(R.id.left_title);
        left_bg = findView(R.id.left_bg);
        detail = findView(R.id.detail);
        right = findView(R.id.right);
        right_title = findView(R.id.right_title);
        right_bg = findView(R.id.right_bg);
        //部门
        deptid = findView(R.id.deptid);
        odeptid = findView(R.id.odeptid);
        deptid_tv = findView(R.id.deptid_tv);
        odeptid_tv = findView(R.id.odeptid_tv);
        cangku_tv = findView(R.id.cangku_tv);
        cangku = findView(R.id.cangku);
        cars = findView(R.id.cars);
        left_icon.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        //入库显示
        if (type == 2 && ("4001".equals(user.getCompMode()) || "4002".equals(user.getCompMode()))) {
            ((View)inDate.getParent()).setVisibility(View.VISIBLE);
        }

        // refreshEditUI calls this again after forcing isEdit to false, which is why the read-only
        // branch explicitly removes listeners the edit branch may have set.
        refreshOrderState();
    }

    /**
     * Edit mode binds every editable control. The contact picker for the own side appears only
     * when creating a new bill. Read-only mode hides the add-product row, the customer picker and
     * the contact picker, clears the user-type, site, warehouse, car and date listeners, and turns
     * off adapter editing. userTypeLayout is hidden in both modes.
     */
    private void refreshOrderState() {
        if (isEdit) {
            deptid.setOnClickListener(this);
            odeptid.setOnClickListener(this);
            cangku.setOnClickListener(this);
            cars.setOnClickListener(this);
            //￣￣￣￣￣￣￣￣￣￣￣￣￣￣明细￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣￣
            add_product.setOnClickListener(this);
            add_product2.setOnClickListener(this);
            add_customer.setOnClickListener(this);
            //userType
            merchants.setOnClickListener(this);
            personal.setOnClickListener(this);
            inDate.setOnClickListener(this);
            userTypeLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(billNumber)) {
                choose_contact.setVisibility(View.VISIBLE);
                choose_contact.setOnClickListener(this);
            } else {
                choose_contact.setVisibility(View.GONE);
            }
        } else {
            ((View)add_product.getParent()).setVisibility(View.GONE);
            add_customer.setVisibility(View.GONE);
            merchants.setOnClickListener(null);
            personal.setOnClickListener(null);
            deptid.setOnClickListener(null);
            odeptid.setOnClickListener(null);
            cangku.setOnClickListener(null);
            cars.setOnClickListener(null);
            inDate.setOnClickListener(null);
            adapter.setEdit(false);
            userTypeLayout.setVisibility(View.GONE);
            choose_contact.setVisibility(View.GONE);
        }
    }

    //新建单据时，初始化发货信息并获取发货单位证书；已有单据则获取单据详情
    private void initData() {
        if (TextUtils.isEmpty(billNumber)) {
            save.setVisibility(View.VISIBLE);
            print.setVisibility(View.GONE);
            if (type == 1) {
                title.setText(R.string.activity_add_or_edit_order_1);
                deptid_tv.setText("发货站点");
                odeptid_tv.setText("收货站点");
                cangku_tv.setText("发货仓库");
            } else {
                title.setText(R.string.activity_add_or_edit_order_2);
                deptid_tv.setText("收货站点");
                odeptid_tv.setText("发货站点");
                cangku_tv.setText("收货仓库");
            }
            entityname.setText(user.getEntityName());
            code.setText(user.getEntityCode());
            tel.setText(user.getUserMobile());
            manager.setText(user.getUserRealName());
            // The company address wins whenever it is non-null, even if it is empty; the user
            // address is used only when it is null.
            if (user.getCompAddress() != null) {
                address.setText(user.getCompAddress());
            } else {
                address.setText(user.getUserAddress());
            }
            // On status "0" the result string is parsed as a JSON array of CustomerCert and the
            // own certificate row is rebuilt. Any other status shows the server's errorMsg.
            HttpManager.WorkHttp().getCers(user.getToken(), null, new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        if (data != null) {
                            if (data.getString("status").equals("0")) {
                                String result = data.getString("result");
                                Gson gson = new Gson();
                                JsonParser parse =new JsonParser();  //创建json解析器
                                JsonElement json =parse.parse(result);
                                // A result that is not an array is ignored, leaving the row as it
                                // was.
                                if (json.isJsonArray()) {
                                    Iterator<JsonElement> iterator = json.getAsJsonArray().iterator();
                                    ArrayList<CustomerCert> certs = new ArrayList<>();
                                    while (iterator.hasNext()){
                                        CustomerCert cert = gson.fromJson(iterator.next(), CustomerCert.class);
                                        certs.add(cert);
                                    }
                                    // Clears the previous chips first, so a repeated load replaces
                                    // the row instead of appending to it.
                                    cert.removeAllViews();
                                    for (int i = 0; i < certs.size(); i++) {
                                        CertTextView ctv = (CertTextView) LayoutInflater.from(TornevelAddOrEditOrderActivity.this).inflate(R.layout.cert_textview, null);
                                        ctv.setCert(certs, i);
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        // Every chip after the first gets a 15-pixel left margin.
                                        // Even indexes use colour 49 and odd ones colour 50.
                                        // Example: three certificates get margins 0, 15, 15 and
                                        // colours 49, 50, 49.
                                        if (i != 0) {
                                            lp.leftMargin = 15;
                                        }
                                        if (i%2 == 0) {
                                            ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_49));
                                        } else {
                                            ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_50));
                                        }
                                        cert.addView(ctv, lp);
                                    }
                                }
                            } else {
                                WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                            }
                        } else {
                            WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            getOrderDetail();
        }
    }

    /**
     * Sets the view-mode titles (strings 3 and 4 rather than 1 and 2) and the site labels for the
     * current type, then fetches the bill. refreshUI runs only when the status is "0". refreshUI
     * may call this again after changing type and billNumber.
     */
    private void getOrderDetail() {
        if (type == 1) {
            title.setText(R.string.activity_add_or_edit_order_3);
            deptid_tv.setText("发货站点");
            odeptid_tv.setText("收货站点");
            cangku_tv.setText("发货仓库");
        } else {
            title.setText(R.string.activity_add_or_edit_order_4);
            deptid_tv.setText("收货站点");
            odeptid_tv.setText("发货站点");
            cangku_tv.setText("收货仓库");
        }
        //获取单据
        HttpManager.WorkHttp().getOrderDetail(TornevelContext.getInstance().getCurrentUser().getToken(),
                billNumber, new ResultCallback(this) {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null) {
                            try {
                                if (data.getString("status").equals("0")) {
                                    String result = data.getString("result");
                                    Gson gson =new Gson();
                                    // This local TicketOrder shadows the field; refreshUI is what
                                    // stores it in this.order.
                                    TicketOrder order = gson.fromJson(result, TicketOrder.class);
                                    refreshUI(order);
                                } else {
                                    WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                                }
                            } catch (Exception e) {
                                WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                            }
                        } else {
                            WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Decides ownership before filling anything. The sending entity gets the edit controls. The
     * counterpart is redirected to its own linked bill when one exists. Anyone else gets the edit
     * controls only if their dept ids contain the bill's dept, or if the company mode is 4001. A
     * counterpart with no linked bill falls through without refreshEditUI, so save and print keep
     * their layout visibility.
     */
    public void refreshUI(TicketOrder order) {
        this.order = order;
        if (user.getHashcode().equals(order.getEntityid())) {
            refreshEditUI();
        } else if (user.getHashcode().equals(order.getOentityid())) {
            // Example: an outbound bill (type 1) viewed by its receiving entity with inBillNumber
            // set. type becomes 2, billNumber becomes the in-bill and the detail is fetched again,
            // so the user sees their inbound bill. The type 2 branch swaps to the out-bill in the
            // same way. The return stops this bill from filling the views.
            if (type == 1 && !TextUtils.isEmpty(order.getInBillNumber())) {
                type = 2;
                if ("4001".equals(user.getCompMode()) || "4002".equals(user.getCompMode())) {
                    ((View)inDate.getParent()).setVisibility(View.VISIBLE);
                }
                billNumber = order.getInBillNumber();
                getOrderDetail();
                return;
            } else if (type == 2 && !TextUtils.isEmpty(order.getOutBillNumber())) {
                type = 1;
                billNumber = order.getOutBillNumber();
                getOrderDetail();
                return;
            }
        } else {
            // The test is a substring check on the user's dept id string. Example: user dept
            // "12,15" contains bill dept "15", so refreshEditUI runs. An empty user dept or a null
            // bill dept goes to the company-mode check instead.
            if (TextUtils.isEmpty(user.getDeptId()) || order.getDeptid() == null || !user.getDeptId().contains(order.getDeptid())) {
                if ("4001".equals(user.getCompMode())) {
                    refreshEditUI();
                }
            } else {
                refreshEditUI();
            }
        }

        //厂家信息
        entityname.setText(order.getEntityname());
        code.setText(order.getEntitycode());
        tel.setText(order.getTel());
        manager.setText(order.getManager());
        address.setText(order.getAddress());
        // Keeping the bill's entity id makes the own-site picker and later updates use the bill's
        // sending entity rather than the current user.
        entityid = order.getEntityid();
        //入库显示
        if (type == 2 && ("4001".equals(user.getCompMode()) || "4002".equals(user.getCompMode())) && !TextUtils.isEmpty(order.getExt())) {
            try {
                JSONObject extJson = new JSONObject(order.getExt());
                inDate.setText(extJson.getString("inDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //明细
        adapter.setReports(order.getJyMap());
        if (!TextUtils.isEmpty(order.getDetail())) {
            try {
                HashMap<String, String> reports = order.getJyMap();
                JSONArray orderArray = new JSONArray(order.getDetail());
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject object = orderArray.getJSONObject(i);
                    adapter.getList().add(object);
                    adapter.notifyDataSetChanged();
                    if (reports != null) {
                        if (object.isNull("procode") || object.isNull("proIpc")) {
                            isReportAllUploaded = false;
                        } else {
                            String reportKey = object.getString("procode") + object.getString("proIpc");
                            if (!reports.containsKey(reportKey) || TextUtils.isEmpty(reports.get(reportKey))) {
                                isReportAllUploaded = false;
                            }
                        }
                    } else {
                        isReportAllUploaded = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Own certificates carried by the bill, laid out with the same margin and colour rule as
        // in initData.
        if (order.getCerList() != null) {
            cert.setVisibility(View.VISIBLE);
            for (int i = 0; i < order.getCerList().size(); i++) {
                CertTextView ctv = (CertTextView) LayoutInflater.from(this).inflate(R.layout.cert_textview, null);
                ctv.setCert(order.getCerList(), i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    lp.leftMargin = 15;
                }
                if (i%2 == 0) {
                    ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_49));
                } else {
                    ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_50));
                }
                cert.addView(ctv, lp);
            }
        }

        //客户信息
        oentityname.setText(order.getOentityname());
        ocode.setText(order.getOentitycode());
        otel.setText(order.getOtel());
        omanager.setText(order.getOmanager());
        oaddress.setText(order.getOaddress());
        oentityid = order.getOentityid();
        // The break ends the for-each loop immediately after the removal, so the list is never
        // iterated after it changes. Any further entries with an empty name or path are still
        // shown as chips.
        if (order.getoCerList() != null) {
            //移除第一个名称或路径为空的证书
            for (CustomerCert cc: order.getoCerList()) {
                if (TextUtils.isEmpty(cc.getSname()) || TextUtils.isEmpty(cc.getPath())) {
                    order.getoCerList().remove(cc);
                    break;
                }
            }
            for (int i = 0; i < order.getoCerList().size(); i++) {
                CertTextView ctv = (CertTextView) LayoutInflater.from(this).inflate(R.layout.cert_textview, null);
                ctv.setCert(order.getoCerList(), i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    lp.leftMargin = 15;
                }
                if (i%2 == 0) {
                    ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_49));
                } else {
                    ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_50));
                }
                ocert.addView(ctv, lp);
            }
        }

        //部门
        deptid.setText(order.getDeptname());
        deptid.setTag(order.getDeptid());
        odeptid.setText(order.getOdeptname());
        odeptid.setTag(order.getOdeptid());
        // cangku and cars are optional ext keys, each filled only when present and non-null. Bad
        // ext JSON is only logged.
        if (!TextUtils.isEmpty(order.getExt())) {
            try {
                JSONObject extJson = new JSONObject(order.getExt());
                if (!extJson.isNull("cangku")) {
                    cangku.setText(extJson.getString("cangku"));
                }
                if (!extJson.isNull("cars")) {
                    cars.setText(extJson.getString("cars"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A counterpart code of "123456789XXX" is the value the personal tap writes, so the bill
        // is shown as a personal counterpart. doRefresh2 then hides the code, phone and
        // certificate rows.
        if ("123456789XXX".equals(order.getOentitycode())){
            userType = 2;
            doRefresh2();
        }else{
            userType = 1;
            doRefresh2();
        }
    }

    /**
     * Requires this.order to be set. Inbound: print is hidden; a read-only bill shows save as the
     * 确认 confirm button only while state is "0", and edit mode always shows save. Outbound: print
     * is shown, and a bill whose state is not "0" is forced read-only before save is hidden.
     * Example: outbound, state "1", opened with isEdit true gives isEdit false, listeners removed
     * and save hidden.
     */
    private void refreshEditUI() {
        if (type == 2) {
            print.setVisibility(View.GONE);
            if (!isEdit) {
                if ("0".equals(order.getState())) {
                    save.setVisibility(View.VISIBLE);
                    save.setText("确认");
                } else {
                    save.setVisibility(View.GONE);
                }
            } else {
                save.setVisibility(View.VISIBLE);
            }
        } else {
            print.setVisibility(View.VISIBLE);
            if (!"0".equals(order.getState()) && isEdit) {
                isEdit = false;
                refreshOrderState();
            }
            if (!isEdit) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only http or https texts whose query has both a code and an id parameter are
            // accepted. Example: a query of code=P1&id=9 gives procode P1 and piciid 9. Any other
            // text shows the unsupported-code toast.
            case 99://二维码获取
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the scanner is expected to return a data Intent carrying the
                    // text under "RESULT".
                    String text = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(text)) {
                        if (text.indexOf("http:") == 0 || text.indexOf("https:") == 0) {
                            Uri uri = Uri.parse(text);
                            final String procode = uri.getQueryParameter("code");
                            final String piciid = uri.getQueryParameter("id");
                            if (!TextUtils.isEmpty(procode) && !TextUtils.isEmpty(piciid)) {
                                LoadingDialog.showProgressDialog(this, "获取中");
                                // Looks up the scanned batch. On status "0" it opens the product
                                // line editor with procode, the result's ipc, the result's pd as
                                // pici, and piciid, and target_class points back here so the
                                // finished line arrives in onNewIntent.
                                HttpManager.WorkHttp().scanProductPiciQr(TornevelContext.getInstance().getCurrentUser().getToken(), procode, piciid, new ResultCallback(this) {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        LoadingDialog.dismissProgressDialog();
                                        if (data != null) {
                                            try {
                                                if (data.getString("status").equals("0")) {
                                                    Intent intent = new Intent(TornevelAddOrEditOrderActivity.this, TornevelAddOrEditOrderProductActivity.class);
                                                    intent.putExtra("procode", procode);
                                                    intent.putExtra("ipc", data.getJSONObject("result").getString("ipc"));
                                                    intent.putExtra("pici", data.getJSONObject("result").getString("pd"));
                                                    intent.putExtra("piciid", piciid);
                                                    intent.putExtra("target_class", TornevelAddOrEditOrderActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                                                }
                                            } catch (Exception e) {
                                                WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                                            }
                                        } else {
                                            WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex) {
                                        // A cancelled lookup closes the progress dialog and
                                        // reports a connection error.
                                        LoadingDialog.dismissProgressDialog();
                                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_connect_error);
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });
                            } else {
                                WinToast.toast(this, "暂不支持该二维码");
                            }
                        } else {
                            WinToast.toast(this, "暂不支持该二维码");
                        }
                    } else {
                        WinToast.toast(this, "不支持当前一维码或二维码格式!");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    WinToast.toast(this, "扫描取消");
                } else {
                    WinToast.toast(this, "扫描异常");
                }
                break;
            case 112://本方站点
                // 222 is the success code the site picker returns; the chosen Site's name and id
                // go into the own site's text and tag.
                if (resultCode == 222) {
                    Site site = (Site) data.getSerializableExtra("data");
                    deptid.setText(site.getDeptName());
                    deptid.setTag(site.getDeptId());
                }
                break;
            case 113://往来单位站点
                // Same handling as the own site, but for the counterpart site selector.
                if (resultCode == 222) {
                    Site site = (Site) data.getSerializableExtra("data");
                    odeptid.setText(site.getDeptName());
                    odeptid.setTag(site.getDeptId());
                }
                break;
            // Acts on any non-null data, whatever the resultCode. It copies the chosen customer's
            // price, name, number, address and hashcode, then fetches that customer's certificates
            // by company number and the user's hashcode.
            case CODE_ADD_CUSTOMER:
                if (data != null) {
                    Customer customer = (Customer) data.getSerializableExtra("data");
                    if (customer != null) {
                        customer_price = customer.getPrice();
                        oentityname.setText(customer.getCompName());
                        ocode.setText(customer.getCompNo());
                        oaddress.setText(customer.getCompAddress());
                        oentityid = customer.getHashcode();
                        HttpManager.WorkHttp().getMoreCompanyCers(TornevelContext.getInstance().getCurrentUser().getToken(), customer.getCompNo(), user.getHashcode(), new ResultCallback(this) {
                            @Override
                            public void onSuccess(JSONObject data) {
                                try {
                                    if (data != null) {
                                        if (data.getString("status").equals("0")) {
                                            // The first element of the result array is itself a
                                            // string holding the certificate array, so it is
                                            // parsed a second time. An empty outer array leaves
                                            // the counterpart certificate row unchanged.
                                            JSONArray array = data.getJSONArray("result");
                                            if (array.length() > 0) {
                                                String result = array.getString(0);
                                                Gson gson = new Gson();
                                                JsonParser parse =new JsonParser();  //创建json解析器
                                                JsonElement json =parse.parse(result);
                                                if (json.isJsonArray()) {
                                                    Iterator<JsonElement> iterator = json.getAsJsonArray().iterator();
                                                    ArrayList<CustomerCert> certs = new ArrayList<>();
                                                    while (iterator.hasNext()){
                                                        CustomerCert cert = gson.fromJson(iterator.next(), CustomerCert.class);
                                                        certs.add(cert);
                                                    }
                                                    // Removes the previous customer's chips before
                                                    // adding the new ones.
                                                    ocert.removeAllViews();
                                                    for (int i = 0; i < certs.size(); i++) {
                                                        CertTextView ctv = (CertTextView) LayoutInflater.from(TornevelAddOrEditOrderActivity.this).inflate(R.layout.cert_textview, null);
                                                        ctv.setCert(certs, i);
                                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        if (i != 0) {
                                                            lp.leftMargin = 15;
                                                        }
                                                        if (i%2 == 0) {
                                                            ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_49));
                                                        } else {
                                                            ctv.setBackgroundColor(getResources().getColor(R.color.system_text_color_50));
                                                        }
                                                        ocert.addView(ctv, lp);
                                                    }
                                                }
                                            }
                                        } else {
                                            WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                                        }
                                    } else {
                                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                        //获取联系人
                        if (customer.getContactList() != null && customer.getContactList().size() > 0) {
                            if (customer.getContactList().size() == 1) {
                                Contact contact = customer.getContactList().get(0);
                                omanager.setText(contact.getCompContact());
                                otel.setText(contact.getCompContactTel());
                            } else {
                                if (ccpw == null) {
                                    ccpw = new ChooseCustomerPopupWindow(this, this);
                                }
                                ccpw.showPopupWindow(findViewById(R.id.layout), customer.getContactList());
                            }
                        } else {
                            omanager.setText(customer.getCompPrincipal());
                            otel.setText(customer.getCompPhone());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (orderStatus > 0) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                if (orderStatus > 0) {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
                break;
            case R.id.print://打印条码
                print();
                break;
            case R.id.save:
                // For a read-only inbound bill, save is the confirm button. It calls
                // createTaiZhang for billNumber with no form validation; success increments
                // orderStatus and hides the button.
                if (type == 2 && !isEdit) {
                    //入库。暂存状态下的上方出现确认按钮，点击即创建台帐，创建成功后隐藏该按钮
                    HttpManager.WorkHttp().createTaiZhang(user.getToken(), billNumber, new ResultCallback(this) {
                        @Override
                        public void onSuccess(JSONObject data) {
                            LoadingDialog.dismissProgressDialog();
                            if (data != null) {
                                try {
                                    if (data.getString("status").equals("0")) {
                                        orderStatus++;
                                        WinToast.toast(TornevelAddOrEditOrderActivity.this, "确认成功");
                                        save.setVisibility(View.GONE);
                                    } else {
                                        WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                                    }
                                } catch (Exception e) {
                                    WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                                }
                            } else {
                                WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // Checks run in order: counterpart name and code present, then inDate for
                    // inbound bills in company modes 4001 and 4002, then at least one line. The
                    // first failure returns with a toast.
                    if (TextUtils.isEmpty(ocode.getText().toString()) || TextUtils.isEmpty(oentityname.getText().toString())) {
                        WinToast.toast(this, "往来单位信息不能为空");
                        return;
                    } else {
                        if (type == 2 && ("4001".equals(user.getCompMode()) || "4002".equals(user.getCompMode())) && TextUtils.isEmpty(inDate.getText().toString())) {
                            WinToast.toast(this, R.string.activity_add_or_edit_order_24);
                            return;
                        }
                    }

                    if (adapter.getList().size() == 0) {
                        WinToast.toast(this, R.string.activity_add_or_edit_order_12);
                        return;
                    }
                    //校验特殊产品状态
                    try {
                        // Collects the procodes of lines whose protype
                        // StringUtils.isSpecialProductType accepts. Example: P1 special, P2 not,
                        // P3 special gives "P1,P3". If any are found, getSpecialStatus must return
                        // status "0" before saveOrUpdateOrder runs; otherwise saving starts at
                        // once. A JSONException here is only logged and nothing is saved.
                        String specialCodes = "";
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            JSONObject object = adapter.getItem(i);
                            if (!object.isNull("protype") && StringUtils.isSpecialProductType(object.getString("protype"))) {
                                if (TextUtils.isEmpty(specialCodes)) {
                                    specialCodes = object.getString("procode");
                                } else {
                                    specialCodes = specialCodes + "," + object.getString("procode");
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(specialCodes)) {
                            LoadingDialog.showProgressDialog(this);
                            HttpManager.WorkHttp().getSpecialStatus(user.getToken(), specialCodes, new ResultCallback(this) {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    LoadingDialog.dismissProgressDialog();
                                    if (data != null) {
                                        try {
                                            if (data.getString("status").equals("0")) {
                                                saveOrUpdateOrder();
                                            } else {
                                                WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                                            }
                                        } catch (Exception e) {
                                            WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                                        }
                                    } else {
                                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
                                    }
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        } else {
                            saveOrUpdateOrder();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.merchants:
                // Returning to merchant clears every counterpart field and oentityid, so a
                // customer has to be chosen again before saving or adding products.
                if (userType != 2) {
                    return;
                }
                userType = 1;
                ocode.setText("");
                oentityname.setText("");
                omanager.setText("");
                otel.setText("");
                oaddress.setText("");
                oentityid = "";
                doRefresh2();
                break;
            case R.id.personal:
                if (userType != 1) {
                    return;
                }
                // Writes fixed counterpart values, including the marker code that refreshUI
                // recognises. This lets the non-empty checks for saving and adding products pass
                // without choosing a customer.
                userType = 2;

                ocode.setText("123456789XXX");
                oentityname.setText("个人");
                omanager.setText("刘刘留");
                otel.setText("027");
                oaddress.setText("武汉市东湖高新技术开发区");
                oentityid = "8656564335";
                doRefresh2();
                break;
            case R.id.deptid://选择本方站点
                Intent intent = new Intent(this, TornevelSelectSiteActivity.class);
                // With no bill loaded, the own entity is the current user, so the site list is
                // requested for the user's hashcode.
                if (TextUtils.isEmpty(entityid)) {
                    entityid = user.getHashcode();
                }
                intent.putExtra("data", entityid);
                startActivityForResult(intent, 112);
                break;
            case R.id.odeptid://选择往来单位站点
                // Without a counterpart the site list cannot be requested. The guard also switches
                // back to the info tab so the empty counterpart fields are visible.
                if (TextUtils.isEmpty(ocode.getText().toString()) || TextUtils.isEmpty(oentityname.getText().toString())) {
                    WinToast.toast(this, "请选择往来单位");
                    if (isMain == 2) {
                        isMain = 1;
                        doRefresh();
                    }
                    return;
                }
                intent = new Intent(this, TornevelSelectSiteActivity.class);
                intent.putExtra("data", oentityid);
                startActivityForResult(intent, 113);
                break;
            case R.id.add_customer://添加客户
                intent = new Intent(this, TornevelCustomerManagerActivity.class);
                // The customer manager is opened with the opposite type: 2 for an outbound bill
                // and 1 for an inbound one. It is opened with isEdit false.
                intent.putExtra("type", (type == 1? 2: 1));
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, CODE_ADD_CUSTOMER);
                break;
            case R.id.add_product://添加产品
                if (TextUtils.isEmpty(ocode.getText().toString()) || TextUtils.isEmpty(oentityname.getText().toString())) {
                    WinToast.toast(this, "请选择往来单位");
                    if (isMain == 2) {
                        isMain = 1;
                        doRefresh();
                    }
                    return;
                }
                intent = new Intent(this, TornevelProductManagerActivity.class);
                intent.putExtra("customer_price", customer_price);
                // isSc is "1" only for company mode 1001 on an outbound bill, and "0" in every
                // other case.
                if ("1001".equals(user.getCompMode()) && type == 1) {
                    intent.putExtra("isSc", "1");
                } else {
                    intent.putExtra("isSc", "0");
                }
                intent.putExtra("isEdit", false);
                // No result code is requested; in this class, new lines are only merged through
                // onNewIntent.
                startActivity(intent);
                break;
            case R.id.add_product2://添加产品2
                if (TextUtils.isEmpty(ocode.getText().toString()) || TextUtils.isEmpty(oentityname.getText().toString())) {
                    WinToast.toast(this, "请选择往来单位");
                    if (isMain == 2) {
                        isMain = 1;
                        doRefresh();
                    }
                    return;
                }
                intent = new Intent(this, TornevelCaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.left:
                if (isMain == 2) {
                    isMain = 1;
                    doRefresh();
                }
                break;
            case R.id.right:
                if (isMain == 1) {
                    isMain = 2;
                    doRefresh();
                }
                break;
            case R.id.cangku:
                if (cangKuPopupWindow == null) {
                    // The warehouse and car popups are created on first use and reused, and each
                    // is given its target text view to fill.
                    cangKuPopupWindow = new CangKuPopupWindow(this, null, null);
                }
                cangKuPopupWindow.showPopupWindow(findView(R.id.layout), cangku);
                break;
            case R.id.cars:
                if (carsPopupWindow == null) {
                    carsPopupWindow = new CarsPopupWindow(this, null, null);
                }
                carsPopupWindow.showPopupWindow(findView(R.id.layout), cars);
                break;
            case R.id.inDate:
                if (dcpw == null) {
                    dcpw = new DateChoosePopupWindow(this, this);
                    dcpw.setType(2);
                }
                dcpw.showPopupWindow(findView(R.id.layout), inDate);
                break;
            case R.id.choose_contact:
                if (chooseContanctPopupWindow == null) {
                    // Created once and reused. The chosen contact comes back to refreshViewUI as a
                    // ChooseContact and replaces the own manager and tel.
                    chooseContanctPopupWindow = new ChooseContanctPopupWindow(this, null, "请选择开单联系人", this);
                }
                chooseContanctPopupWindow.showPopupWindow(findViewById(R.id.layout));
                break;
            default:
                break;
        }
    }

    /**
     * Counts successful createTaiZhang calls from confirm or print; only whether it is above zero
     * is checked, when leaving the screen.
     */
    private int orderStatus = 0;
    /**
     * Shared callback for all four save and update calls. On status "0" it shows the saved toast,
     * sets result 222 only when billNumber is empty, and finishes in both cases, so an edited bill
     * closes with no result set. Other statuses keep the screen open with the server's message.
     */
    ResultCallback editDetail = new ResultCallback(this) {
        @Override
        public void onSuccess(JSONObject data) {
            LoadingDialog.dismissProgressDialog();
            if (data != null) {
                try {
                    if (data.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.activity_add_or_edit_customer_7);
                        if (TextUtils.isEmpty(billNumber)) {//新建订单保存后，设置结果并关闭页面
                            Intent intent = new Intent();
                            setResult(222, intent);
                        }
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Starts true; refreshUI sets it to false when any loaded line lacks a non-empty report entry.
     */
    private boolean isReportAllUploaded = true;
    private void saveOrUpdateOrder() {
        // jsonStr is the list's own toString; for a list of JSONObjects that gives their JSON text
        // inside brackets, separated by commas.
        String jsonStr = adapter.getList().toString();
        LoadingDialog.showProgressDialog(this);
        // Without a loaded bill the own entity id falls back to the user's hashcode before it is
        // sent.
        if (TextUtils.isEmpty(entityid)) {
            entityid = user.getHashcode();
        }
        // Modes 4001 and 4002 use the nongmao calls, which send the own code and inDate but no
        // sites, warehouse or cars. The other calls send site ids and names, warehouse and cars.
        // Of those, saveOrder sends the own name, manager, tel and address without entityid, while
        // updateOrder sends only entityid for the own side.
        if ("4001".equals(user.getCompMode()) || "4002".equals(user.getCompMode())) {
            if (TextUtils.isEmpty(billNumber)) {
                HttpManager.WorkHttp().saveNongmaoOrders(user.getToken(), String.valueOf(type), ocode.getText().toString(),
                        oentityname.getText().toString(), omanager.getText().toString(), otel.getText().toString(),
                        oaddress.getText().toString(), oentityid, user.getUserRealName(), code.getText().toString(),
                        entityname.getText().toString(), manager.getText().toString(), tel.getText().toString(),
                        address.getText().toString(), entityid, "0", "", jsonStr, inDate.getText().toString(), editDetail);
            } else {
                HttpManager.WorkHttp().updateNongmaoOrder(user.getToken(), String.valueOf(type), billNumber,
                        ocode.getText().toString(), oentityname.getText().toString(), omanager.getText().toString(),
                        otel.getText().toString(), oaddress.getText().toString(), oentityid, user.getUserRealName(),
                        code.getText().toString(), entityname.getText().toString(), manager.getText().toString(),
                        tel.getText().toString(), address.getText().toString(), entityid, "0", "", jsonStr, inDate.getText().toString(), editDetail);
            }
        } else {
            if (TextUtils.isEmpty(billNumber)) {
                HttpManager.WorkHttp().saveOrder(user.getToken(), String.valueOf(type), ocode.getText().toString(),
                        oentityname.getText().toString(), omanager.getText().toString(), otel.getText().toString(),
                        oaddress.getText().toString(), oentityid, entityname.getText().toString(),
                        manager.getText().toString(), tel.getText().toString(), address.getText().toString(), "0", "",
                        jsonStr, user.getUserRealName(),
                        deptid.getTag() == null? "": deptid.getTag().toString(), deptid.getText().toString(),
                        odeptid.getTag() == null? "": odeptid.getTag().toString(), odeptid.getText().toString(),
                        cangku.getText().toString(), cars.getText().toString(),
                        editDetail);
            } else {
                HttpManager.WorkHttp().updateOrder(user.getToken(), String.valueOf(type), billNumber,
                        ocode.getText().toString(), oentityname.getText().toString(), omanager.getText().toString(),
                        otel.getText().toString(), oaddress.getText().toString(), oentityid, entityid, "0", "",
                        jsonStr, user.getUserRealName(),
                        deptid.getTag() == null? "": deptid.getTag().toString(), deptid.getText().toString(),
                        odeptid.getTag() == null? "": odeptid.getTag().toString(), odeptid.getText().toString(),
                        cangku.getText().toString(), cars.getText().toString(),
                        editDetail);
            }
        }
    }

    /**
     * Creates the ledger for billNumber first and opens a device list only if that succeeds. Any
     * line with a special protype selects Device2ListActivity, otherwise DeviceListActivity is
     * used; both receive the loaded order. Success also increments orderStatus and hides save.
     */
    private void print() {
        LoadingDialog.showProgressDialog(this);
        HttpManager.WorkHttp().createTaiZhang(user.getToken(), billNumber, new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject data) {
                LoadingDialog.dismissProgressDialog();
                if (data != null) {
                    try {
                        if (data.getString("status").equals("0")) {
                            orderStatus++;
                            save.setVisibility(View.GONE);
                            boolean isSpecialProduct = false;
                            for (int i = 0; i < adapter.getList().size(); i++) {
                                JSONObject object = adapter.getItem(i);
                                if (!object.isNull("protype") && StringUtils.isSpecialProductType(object.getString("protype"))) {
                                    isSpecialProduct = true;
                                    break;
                                }
                            }
                            if (isSpecialProduct) {
                                Intent intent = new Intent(TornevelAddOrEditOrderActivity.this, Device2ListActivity.class);
                                intent.putExtra("order", order);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(TornevelAddOrEditOrderActivity.this, DeviceListActivity.class);
                                intent.putExtra("order", order);
                                startActivity(intent);
                            }
                        } else {
                            WinToast.toast(TornevelAddOrEditOrderActivity.this, data.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelAddOrEditOrderActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 2 highlights the detail tab and shows its pane; 1 highlights the info tab and shows the main
     * pane. Any other value leaves the views unchanged.
     */
    public void doRefresh() {
        if (isMain == 2) {
            left_title.setTextColor(getResources().getColor(R.color.system_text_color_1));
            left_bg.setBackgroundResource(R.color.white);
            right_title.setTextColor(getResources().getColor(R.color.system_text_color));
            right_bg.setBackgroundResource(R.color.system_text_color);
            main.setVisibility(View.GONE);
            detail.setVisibility(View.VISIBLE);
        } else if (isMain == 1) {
            left_title.setTextColor(getResources().getColor(R.color.system_text_color));
            left_bg.setBackgroundResource(R.color.system_text_color);
            right_title.setTextColor(getResources().getColor(R.color.system_text_color_1));
            right_bg.setBackgroundResource(R.color.white);
            main.setVisibility(View.VISIBLE);
            detail.setVisibility(View.GONE);
        }
    }

    /**
     * Personal (2) hides the code, phone and certificate rows and removes the counterpart chips.
     * Merchant (1) shows the rows again but does not rebuild the chips; they reappear only after a
     * customer's certificates are loaded again.
     */
    public void doRefresh2() {
        if (userType == 2) {
            ((View)ocode.getParent()).setVisibility(View.GONE);
            ((View)otel.getParent()).setVisibility(View.GONE);
            ocert.removeAllViews();
            ((View)ocert.getParent()).setVisibility(View.GONE);
            merchants.setTextColor(getResources().getColor(R.color.system_text_color_23));
            personal.setTextColor(getResources().getColor(R.color.white));
            merchants.setBackgroundResource(R.color.white);
            personal.setBackgroundResource(R.color.system_text_color_23);
        } else if (userType == 1) {
            ((View)ocode.getParent()).setVisibility(View.VISIBLE);
            ((View)otel.getParent()).setVisibility(View.VISIBLE);
            ((View)ocert.getParent()).setVisibility(View.VISIBLE);
            merchants.setTextColor(getResources().getColor(R.color.white));
            personal.setTextColor(getResources().getColor(R.color.system_text_color_23));
            merchants.setBackgroundResource(R.color.system_text_color_23);
            personal.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onDismissView() {

    }

    @Override
    public void refreshViewUI(Object... data) {
        for (Object o: data) {
            if (o instanceof Contact) {
                Contact contact = (Contact) o;
                omanager.setText(contact.getCompContact());
                otel.setText(contact.getCompContactTel());
            } else if (o instanceof ChooseContact) {
                ChooseContact contact = (ChooseContact) o;
                manager.setText(contact.getCompContact());
                tel.setText(contact.getCompContactPhone());
            }
        }
    }
}
