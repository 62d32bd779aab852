/*
 * Builds the list of company contact choices for the current user and shows them in a popup only
 * when at least one exists. refreshData reads the user's compFax field as escaped JSON holding
 * parallel contact and phone lists. If that field is empty, it falls back to the single contact
 * and phone fields on the user. Each pair becomes a ChooseContact whose key and value are both
 * "name/phone". showPopupWindow builds the list on first display and skips showing while it stays
 * empty.
 */
package com.tornevel.lenglian.work.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.BasePopupWindow2;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.StringEscapeUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.user.model.SysCompanyExt;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.ChooseContact;

import java.util.List;

public class ChooseContanctPopupWindow extends BasePopupWindow2<ChooseContact> {

    public ChooseContanctPopupWindow(Activity context, ChooseContact current, String title,
                         PopupWindowRefreshUI refresh) {
        super(context, refresh, current, ChooseContact.class, title, "key",
                "value");
    }

    @Override
    public void refreshData() {
        User user = TornevelContext.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(user.getCompFax())) {
            try {
                // compFax is unescaped before Gson parses it. Any exception from parsing or from
                // the lookups below is caught and printed, and entries already added stay in the
                // list.
                String json = StringEscapeUtils.unescapeJava(user.getCompFax());
                Gson gson = new Gson();
                SysCompanyExt compContact = gson.fromJson(json, SysCompanyExt.class);
                List<String> compinfoContacts = compContact.getCompContact();
                List<String> compContactPhones = compContact.getCompContactPhone();
                if (compinfoContacts != null) {
                    for (int i = 0; i < compinfoContacts.size(); i++) {
                        ChooseContact contanct = new ChooseContact();
                        // Contacts and phones are paired by index: contact "Sales" with phone
                        // "12345" gives key and value "Sales/12345".
                        String chooseString = compinfoContacts.get(i) + "/" + compContactPhones.get(i);
                        contanct.setKey(chooseString);
                        contanct.setValue(chooseString);
                        contanct.setCompContact(compinfoContacts.get(i));
                        contanct.setCompContactPhone(compContactPhones.get(i));
                        list.add(contanct);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The fallback adds an entry only when both the contact name and the phone are set on
            // the user.
            if(!TextUtils.isEmpty(user.getCompContact())&&!TextUtils.isEmpty(user.getCompContactPhone())){
                ChooseContact contanct = new ChooseContact();
                String chooseString = user.getCompContact() + "/" + user.getCompContactPhone();
                contanct.setKey(chooseString);
                contanct.setValue(chooseString);
                contanct.setCompContact(user.getCompContact());
                contanct.setCompContactPhone(user.getCompContactPhone());
                list.add(contanct);
            }
        }
        // With no entries the popup shows a toast and is not shown. refreshUI still runs afterwards.
        if(list.size()==0){
            WinToast.toast(mActivity, "未配置更多的联系方式，无法选择");
            dismiss();
        }
        refreshUI();
    }

    @Override
    public void showPopupWindow(View parent) {
        if (list.size() == 0) {
            // Data is built only while the list is empty, so later calls reuse the entries from
            // the first call.
            refreshData();
        }
        // Checked again because refreshData may leave the list empty.
        if (list.size() > 0) {
            super.showPopupWindow(parent);
        }
    }
}
