package com.tornevel.lenglian.user.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：企业扩展信息：联系人及其电话列表
 */
public class SysCompanyExt {
    private List<String> compContact;
    private List<String> compContactPhone;

    public List<String> getCompContact() {
        return compContact;
    }

    public List<String> getCompContactPhone() {
        return compContactPhone;
    }
}
