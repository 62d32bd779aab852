/*
 * Creates or updates a supplier or customer. onCreate picks one source for the form: an existing
 * Customer (update mode), a scanned licence, or a registered company, in which case name and
 * number are locked and the company's certificates are fetched; with none of these the form starts
 * blank. Contact rows, certificate blocks built from a dictionary request, a tag popup and a
 * principal popup all feed save(). save() gathers them into JSON strings and calls updateCustomer
 * or addCustomer, and the customer field decides that mode everywhere.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.model.CompanyInfo;
import com.tornevel.lenglian.user.model.LicenseImg;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.dialog.CustomerTypePopupWindow;
import com.tornevel.lenglian.work.model.Cert;
import com.tornevel.lenglian.work.model.Contact;
import com.tornevel.lenglian.work.model.Customer;
import com.tornevel.lenglian.work.model.CustomerCert;
import com.tornevel.lenglian.work.view.ChooseCustomerPopupWindow;
import com.tornevel.lenglian.work.view.CustomerCertView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述：新增或修改客户/供应商。ctype 1 供应商、2 客户；type 登记类型 1 单位、2 个人；
 * data 为要修改的 Customer，或网页识别的营业执照 LicenseImg；company 为选中的已注册单位
 */
public class TornevelAddOrEditCustomerActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    /**
     * Request code for the single-picture picker started from a certificate image tap.
     */
    private static final int CODE_CHOOSE_PIC = 1003;
    /** 价格类型对应商品价格字段 */
    private static final String[] PRICES = {"price1", "price2", "price3"};
    /**
     * Kept index-aligned with PRICES: the radio at index i maps to the price key at index i, both
     * when filling and when saving.
     */
    private static final int[] PRICE_IDS = {R.id.price1, R.id.price2, R.id.price3};

    private Customer customer;
    private int ctype;
    private int type;
    /**
     * Stays empty unless a registered company was passed, and only addCustomer sends it.
     */
    private String hashcode = "";
    private EditText compName, compNo, compPrincipal, compPhone, compAddress;
    private TextView tags;
    private RadioGroup price;
    private LinearLayout contactLayout, certLayout;
    private CustomerTypePopupWindow tagPopup;
    private ChooseCustomerPopupWindow contactPopup;
    /**
     * The certificate block whose image was last tapped; onActivityResult uploads the picked
     * picture into it.
     */
    private CustomerCertView picking;
    /**
     * The registered company's certificates, null until loadCompanyCers succeeds.
     */
    private ArrayList<CustomerCert> companyCers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_customer, true);
        // Both extras default to 1 when absent.
        ctype = getIntent().getIntExtra("ctype", 1);
        type = getIntent().getIntExtra("type", 1);
        compName = findView(R.id.compName);
        compNo = findView(R.id.compNo);
        compPrincipal = findView(R.id.compPrincipal);
        compPhone = findView(R.id.compPhone);
        compAddress = findView(R.id.compAddress);
        tags = findView(R.id.tags);
        price = findView(R.id.price);
        contactLayout = findView(R.id.contact_layout);
        certLayout = findView(R.id.cert_layout);
        tags.setOnClickListener(this);
        findView(R.id.choose_principal).setOnClickListener(this);
        findView(R.id.add_contact).setOnClickListener(this);
        setRightText(getResources().getString(R.string.save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The data extra may hold either of two unrelated types, so it is read as Object and
        // tested with instanceof.
        Object data = getIntent().getSerializableExtra("data");
        CompanyInfo company = (CompanyInfo) getIntent().getSerializableExtra("company");
        if (data instanceof Customer) {
            customer = (Customer) data;
            setTitle(getResources().getString(R.string.customer_edit_title));
            fill(customer.getCompName(), customer.getCompNo(), customer.getCompPrincipal(), customer.getCompPhone(), customer.getCompAddress());
            tags.setText(customer.getTagNames());
            tags.setTag(customer.getTags());
            for (int i = 0; i < PRICES.length; i++) {
                // Every key is compared. If the stored price matches none of them, no radio is
                // checked and save() sends an empty key.
                if (PRICES[i].equals(customer.getPrice())) {
                    price.check(PRICE_IDS[i]);
                }
            }
            if (customer.getContactList() != null) {
                for (Contact contact : customer.getContactList()) {
                    addContact(contact.getCompContact(), contact.getCompContactTel());
                }
            }
            // In update mode the stored registration type replaces the extra: "2" gives 2 and
            // anything else, null included, gives 1. Only addCustomer sends type.
            type = "2".equals(customer.getRegType()) ? 2 : 1;
        } else {
            setTitle(getResources().getString(R.string.add_customer_title));
            if (data instanceof LicenseImg) {
                LicenseImg license = (LicenseImg) data;
                fill(license.getName(), license.getReg_num(), license.getPerson(), license.getPhone(), license.getAddress());
            } else if (company != null) {
                // 已注册单位：带出单位信息和证件，单位名称、证件号码不可改
                hashcode = company.getHashcode();
                fill(company.getCompName(), company.getCompNo(), company.getCompPrincipal(), company.getCompPhone(), company.getCompAddress());
                compName.setEnabled(false);
                compNo.setEnabled(false);
                addContact(company.getCompContact(), company.getCompContactPhone());
                // The certificates load asynchronously and showCers runs after both this reply and
                // the certificate-type reply. Either arrival order ends with the blocks showing
                // companyCers.
                loadCompanyCers(company.getCompNo());
            }
        }
        // Guarantees at least one contact row, for example for a blank add or an existing customer
        // with no contacts.
        if (contactLayout.getChildCount() == 0) {
            addContact("", "");
        }
        // Runs in every mode, and certificate blocks exist only after this reply.
        loadCertTypes();
    }

    private void fill(String name, String no, String principal, String phone, String address) {
        compName.setText(name);
        compNo.setText(no);
        compPrincipal.setText(principal);
        compPhone.setText(phone);
        compAddress.setText(address);
    }

    private void addContact(String name, String tel) {
        // Rows are only ever added on this screen, never removed; contacts() reads them back by
        // position.
        View row = LayoutInflater.from(this).inflate(R.layout.item_customer_contact, contactLayout, false);
        ((EditText) row.findViewById(R.id.compContact)).setText(name);
        ((EditText) row.findViewById(R.id.compContactTel)).setText(tel);
        contactLayout.addView(row);
    }

    /** 联系人：姓名不为空的行 */
    private ArrayList<Contact> contacts() {
        ArrayList<Contact> list = new ArrayList<Contact>();
        for (int i = 0; i < contactLayout.getChildCount(); i++) {
            View row = contactLayout.getChildAt(i);
            String name = ((EditText) row.findViewById(R.id.compContact)).getText().toString().trim();
            String tel = ((EditText) row.findViewById(R.id.compContactTel)).getText().toString().trim();
            // Rows with an empty name are dropped even when they hold a phone, so the blank
            // default row yields an empty list.
            if (!TextUtils.isEmpty(name)) {
                list.add(new Contact(name, tel));
            }
        }
        return list;
    }

    /** 证件类型取字典“企业证件类型”，每种一块 */
    private void loadCertTypes() {
        // The user is read at call time instead of being cached in a field.
        User user = TornevelContext.getInstance().getCurrentUser();
        HttpManager.WorkHttp().getDictionary(user.getToken(), "企业证件类型", new StatusCallback(this) {
            @Override
            public void onOk(JSONObject json) throws Exception {
                // Each dictionary entry's key becomes one certificate block, in reply order, and
                // every block gets the same label string.
                JSONArray array = new JSONArray(json.getString("result"));
                for (int i = 0; i < array.length(); i++) {
                    CustomerCertView view = (CustomerCertView) LayoutInflater.from(TornevelAddOrEditCustomerActivity.this)
                            .inflate(R.layout.item_customer_cert, certLayout, false);
                    view.setCert(new Cert(array.getJSONObject(i).getString("key"), getResources().getString(R.string.customer_certs)));
                    // The activity is passed as listener; onClick's cert_iv case expects the
                    // tapped view's tag to be its CustomerCertView.
                    view.setAddAndEditListener(TornevelAddOrEditCustomerActivity.this);
                    certLayout.addView(view);
                }
                showCers();
            }
        });
    }

    private void loadCompanyCers(String no) {
        User user = TornevelContext.getInstance().getCurrentUser();
        // Queried by company number and the current user's hashcode. A plain ResultCallback is
        // used so the status is checked here.
        HttpManager.WorkHttp().getMoreCompanyCers(user.getToken(), no, user.getHashcode(), new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if ("0".equals(json.getString("status"))) {
                        // Only the first element of result is used. It is a JSON string holding
                        // the certificate array, which Gson parses again.
                        JsonElement first = new JsonParser().parse(json.getJSONArray("result").getString(0));
                        companyCers = new ArrayList<CustomerCert>(Arrays.asList(new Gson().fromJson(first, CustomerCert[].class)));
                        showCers();
                    }
                } catch (Exception e) {
                    // A parse failure or an empty result array shows the data-error toast and
                    // leaves companyCers unchanged.
                    WinToast.toast(TornevelAddOrEditCustomerActivity.this, R.string.system_reponse_data_error);
                }
            }
        });
    }

    private void showCers() {
        // In update mode the customer's own certificates are used. Otherwise companyCers is used,
        // which is still null for a plain add.
        ArrayList<CustomerCert> cers = customer != null ? customer.getCers() : companyCers;
        for (int i = 0; i < certLayout.getChildCount(); i++) {
            ((CustomerCertView) certLayout.getChildAt(i)).refreshUI(cers);
        }
    }

    private void save() {
        String name = compName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WinToast.toast(this, R.string.customer_comp_name_empty);
            return;
        }
        String priceKey = "";
        // With no radio checked the id is -1, which matches no entry, so priceKey stays empty.
        for (int i = 0; i < PRICE_IDS.length; i++) {
            if (price.getCheckedRadioButtonId() == PRICE_IDS[i]) {
                priceKey = PRICES[i];
            }
        }
        JSONArray cers = new JSONArray();
        try {
            for (int i = 0; i < certLayout.getChildCount(); i++) {
                CustomerCertView view = (CustomerCertView) certLayout.getChildAt(i);
                // Only blocks with an uploaded path are sent, and a null code or outdate becomes
                // an empty string.
                if (!TextUtils.isEmpty(view.getPath())) {
                    cers.put(new JSONObject().put("sname", view.getCert().getSname()).put("path", view.getPath())
                            .put("code", view.getCode() == null ? "" : view.getCode()).put("outdate", view.getOutdate() == null ? "" : view.getOutdate()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tag ids come from the view's tag, not from the displayed names; an unset tag sends an
        // empty string.
        String tagIds = tags.getTag() == null ? "" : tags.getTag().toString();
        String contacts = new Gson().toJson(contacts());
        String token = TornevelContext.getInstance().getCurrentUser().getToken();
        // One callback serves whichever request is sent.
        ResultCallback callback = StatusCallback.saved(this);
        // Update sends the customer id and no ctype, type or hashcode; add sends those three as
        // strings.
        if (customer != null) {
            HttpManager.WorkHttp().updateCustomer(token, customer.getId(), name, compNo.getText().toString().trim(),
                    compPrincipal.getText().toString().trim(), compPhone.getText().toString().trim(), compAddress.getText().toString().trim(),
                    priceKey, tagIds, contacts, cers.toString(), callback);
        } else {
            HttpManager.WorkHttp().addCustomer(token, String.valueOf(ctype), String.valueOf(type), hashcode, name, compNo.getText().toString().trim(),
                    compPrincipal.getText().toString().trim(), compPhone.getText().toString().trim(), compAddress.getText().toString().trim(),
                    priceKey, tagIds, contacts, cers.toString(), callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tags:
                if (tagPopup == null) {
                    // The popup is seeded with the current tags on first tap only, and later taps
                    // reuse it.
                    tagPopup = new CustomerTypePopupWindow(this, tags.getTag() == null ? null : tags.getTag().toString(), null);
                }
                tagPopup.showPopupWindow(getMenu(), tags);
                break;
            case R.id.choose_principal:
                // 从联系人中选负责人
                if (contactPopup == null) {
                    contactPopup = new ChooseCustomerPopupWindow(this, this);
                }
                // The list is rebuilt from the rows on every tap, so names typed since the last
                // tap appear. The chosen contact comes back through refreshViewUI.
                contactPopup.showPopupWindow(getMenu(), contacts());
                break;
            case R.id.add_contact:
                addContact("", "");
                break;
            case R.id.cert_iv:
                // The tapped image's tag holds its certificate block, which is remembered for the
                // picker result.
                picking = (CustomerCertView) v.getTag();
                Intent intent = new Intent(this, ChoosePictureActivity.class);
                intent.putExtra("max", 1);
                startActivityForResult(intent, CODE_CHOOSE_PIC);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is handled only for this request code, with data present and a block
        // remembered.
        if (requestCode == CODE_CHOOSE_PIC && data != null && picking != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("data");
            // A cancelled or empty pick does nothing.
            if (paths == null || paths.isEmpty()) {
                return;
            }
            // Copied to a final local so the upload lands in the block tapped now, even if picking
            // changes before the reply.
            final CustomerCertView view = picking;
            HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), paths, new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        if ("0".equals(json.getString("status"))) {
                            // Only the first returned path is kept, matching the max of 1 passed
                            // to the picker.
                            view.setPath(json.getJSONArray("result").getJSONObject(0).getString("filePath"));
                        } else {
                            WinToast.toast(TornevelAddOrEditCustomerActivity.this, json.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditCustomerActivity.this, R.string.load_pic_fail);
                    }
                }
            });
        }
    }

    @Override
    public void refreshViewUI(Object... args) {
        // Only a Contact argument is handled; it copies that contact's name and phone into
        // principal and phone.
        if (args != null && args.length > 0 && args[0] instanceof Contact) {
            Contact contact = (Contact) args[0];
            compPrincipal.setText(contact.getCompContact());
            compPhone.setText(contact.getCompContactTel());
        }
    }

    @Override
    public void onShowView() {
    }

    @Override
    public void onDismissView() {
    }
}
