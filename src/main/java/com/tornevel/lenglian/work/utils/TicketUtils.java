/*
 * Turns codes into display names on TextViews (departments, dictionary entries, stall product
 * types, business types, price types, product types) and turns a region code into its chain of
 * parent regions read from a local SQLite database. Each set method either answers at once from a
 * static in-memory map or sends an asynchronous HttpManager request. The success callback of that
 * request parses the "result" JSON array with Gson and writes the matching name into the view,
 * with the raw code stored as the view's tag. A response counts only when its "status" is "0"; any
 * other status, or an exception thrown while reading or parsing, leaves the view as it was. The
 * full product-type list is also kept as raw JSON in Preferences under "product_type", so
 * product-type lookups can be answered without a request. The two region methods follow
 * parentstepcode links up to three levels above the starting row and return the chain as an array
 * or as a dash-joined name.
 */
package com.tornevel.lenglian.work.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.BusyType;
import com.tornevel.lenglian.busy.model.PriceType;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.utils.SQLdm;
import com.tornevel.lenglian.work.model.Dept;
import com.tornevel.lenglian.work.model.ProType;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TicketUtils {
    /**
     * Code-to-name cache for product types, filled only by parsingProTypeData and read by
     * setProTypeName; it is static, so it is shared by every caller and lasts as long as the
     * process.
     */
    private static HashMap<String, String> proType = new HashMap<>();//产品分类
    /**
     * Code-to-name cache for price types, filled only by parsingPriceTypeData after a match, so
     * codes never matched are requested again on every call.
     */
    private static HashMap<String, String> priceType = new HashMap<>();//价格类型
    /**
     * Code-to-name cache for business types, filled only by parsingBusyTypeData; setDeptName and
     * setDictionary have no cache like this and request every time.
     */
    private static HashMap<String, String> busyType = new HashMap<>();//经营方式
    /**
     * Created lazily by the first region lookup and reused by later ones.
     */
    private static SQLdm sqlDm;

    //获取部门名称
    public static void setDeptName(final Activity activity, final TextView tv, final String key) {
        // With no logged-in user the token is an empty string and the request is still sent.
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        // The request is asynchronous, so the method returns before the view changes; tv and key
        // are final so the callback can still use them when it runs.
        HttpManager.WorkHttp().getBumenSelect(token, new ResultCallback(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        // getString throws if "status" or "result" is missing; the catch below
                        // absorbs that and leaves the view untouched.
                        if (result.getString("status").equals("0")) {
                            String data = result.getString("result");
                            parsingDeptNameData(tv, key, data);
                        }
                    }
                } catch (Exception e) {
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
     * Scans the array for the first Dept whose deptId equals key, then shows its name and tags the
     * view with key. If there is no match, or data is not a JSON array, the view is left
     * unchanged. A malformed element makes Gson throw, and the exception reaches the caller's
     * catch.
     */
    private static void parsingDeptNameData(TextView tv, String key, String data) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                Dept dept = gson.fromJson(e, Dept.class);
                if (key.equals(dept.getDeptId())) {
                    tv.setText(dept.getDeptName());
                    tv.setTag(key);
                    return;
                }
            }
        }
    }

    //获取字典项名称
    public static void setDictionary(final Activity activity, final TextView tv, String type, final String key) {
        // Same request flow as setDeptName; type picks the dictionary group on the server, and no
        // result is cached.
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        HttpManager.WorkHttp().getDictionary(token, type, new ResultCallback(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.getString("status").equals("0")) {
                            String data = result.getString("result");
                            parsingDictionaryData(tv, key, data);
                        }
                    }
                } catch (Exception e) {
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
     * Dictionary entries hold the display text in key and the code in value, so the match is on
     * value and the text shown is key. Example: with entry {key:"A", value:"1"} and key "1", the
     * view shows "A" and its tag is "1".
     */
    private static void parsingDictionaryData(TextView tv, String key, String data) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                Dictionary dictions = gson.fromJson(e, Dictionary.class);
                if (key.equals(dictions.getValue())) {
                    tv.setText(dictions.getKey());
                    tv.setTag(key);
                    return;
                }
            }
        }
    }

    //获取档口品种类型名称
    public static void setDangKouProTypeName(final Activity activity, final TextView tv, final String keys) {
        // A null or empty list of codes sends no request and leaves the view as it was.
        if(TextUtils.isEmpty(keys)) return;

        // Unlike the other lookups, this request is sent with no user token.
        HttpManager.WorkHttp().getSubProTypeList("5.", new ResultCallback(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.getString("status").equals("0")) {
                            String data = result.getString("result");
                            parsingDangKouProTypeData(tv, keys, data);
                        }
                    }
                } catch (Exception e) {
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
     * keys is a comma-separated list of ptypeId codes. Names are joined with commas in the order
     * of the server array, not the order of keys. Example: keys "b,a" with array [a, b] gives
     * "nameA,nameB". A code listed twice in keys adds its name twice. When nothing matches, the
     * view is still set to an empty string.
     */
    private static void parsingDangKouProTypeData(TextView tv, String keys, String data) {
        String[] keyarr = keys.split(",");
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                ProType dept = gson.fromJson(e, ProType.class);
                for (String key : keyarr) {
                    if (key.equals(dept.getPtypeId())) {
                        // The first name added gets no leading comma; each later name is preceded
                        // by one.
                        if (TextUtils.isEmpty(sb.toString()))
                            sb.append(dept.getPtypeName());
                        else {
                            sb.append(",");
                            sb.append(dept.getPtypeName());
                        }
                    }

                }

            }
            tv.setText(sb.toString());
            // The whole comma-separated keys string becomes the tag, not the codes that matched.
            tv.setTag(keys);
        }
    }

    //获取经营方式
    public static void setBusyTypeName(final Activity activity, final TextView tv, final String key) {
        // A cache hit updates the view at once; a miss updates it later, from the callback.
        if (busyType.containsKey(key)) {
            tv.setText(busyType.get(key));
            tv.setTag(key);
        } else {
            String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
            // The dictionary group is picked by this literal type name, so it must match the group
            // name the server uses.
            HttpManager.WorkHttp().getDictionary(token, "企业经营方式", new ResultCallback(activity) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result != null) {
                            if (result.getString("status").equals("0")) {
                                String data = result.getString("result");
                                parsingBusyTypeData(tv, key, data);
                            }
                        }
                    } catch (Exception e) {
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
    }

    /**
     * Matches on value and shows key, as in parsingDictionaryData, and caches code to name so the
     * next call with the same code sends no request.
     */
    private static void parsingBusyTypeData(TextView tv, String key, String data) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                BusyType dept = gson.fromJson(e, BusyType.class);
                if (key.equals(dept.getValue())) {
                    busyType.put(key, dept.getKey());
                    tv.setText(dept.getKey());
                    tv.setTag(key);
                    return;
                }
            }
        }
    }

    //获取价格类型
    public static void setPriceTypeName(final Activity activity, final TextView tv, final String key) {
        // Works like setBusyTypeName, with its own cache and its own dictionary group.
        if (priceType.containsKey(key)) {
            tv.setText(priceType.get(key));
            tv.setTag(key);
        } else {
            String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
            HttpManager.WorkHttp().getDictionary(token, "价格类型", new ResultCallback(activity) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result != null) {
                            if (result.getString("status").equals("0")) {
                                String data = result.getString("result");
                                parsingPriceTypeData(tv, key, data);
                            }
                        }
                    } catch (Exception e) {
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
    }

    /**
     * Matches on value, shows key and caches the pair in priceType; with no match it caches
     * nothing.
     */
    private static void parsingPriceTypeData(TextView tv, String key, String data) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                PriceType dept = gson.fromJson(e, PriceType.class);
                if (key.equals(dept.getValue())) {
                    priceType.put(key, dept.getKey());
                    tv.setText(dept.getKey());
                    tv.setTag(key);
                    return;
                }
            }
        }
    }

    /**
     * Looks up the row whose stepcode equals area; if several rows match, the last one read wins
     * because each loop pass replaces region. It then follows parentstepcode upward, one query per
     * level, stopping at a missing row or at a parent code two characters or shorter, so at most
     * three levels above the start. The array lists the highest ancestor first and the starting
     * row last, padded with trailing nulls, and is null when area is not found.
     */
    public static Region[] getRegionsFromArea(Context context, String area) {
        if (sqlDm == null)
            sqlDm = new SQLdm();

        SQLiteDatabase db;
        Cursor cursor;
        db = sqlDm.openDatabase(context);
        cursor = db.rawQuery(
                "select * from region_20201211 where stepcode=?",
                new String[]{area});
        Region region = null;
        while (cursor.moveToNext()) {
            region = new Region();
            region.setId(cursor.getString(cursor.getColumnIndex("id")));
            region.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
            region.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
            region.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
            region.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
        }

        Region v, s, c, p;
        Region v1, s1, c1;
        // A parent code of two characters or fewer counts as having no parent, so the walk stops
        // at this row.
        if (region != null && region.getParentstepcode().length() > 2) {
            //县
            cursor.close();
            // The previous cursor is closed before the variable is reused for the next level's
            // query.
            cursor = db.rawQuery(
                    "select * from region_20201211 where stepcode=?",
                    new String[]{region.getParentstepcode()});
            c1 = null;
            while (cursor.moveToNext()) {
                c1 = new Region();
                c1.setId(cursor.getString(cursor.getColumnIndex("id")));
                c1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                c1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                c1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                c1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
            }
            // Same stop rule one level up: c1 is the parent, and its own parent is looked up only
            // if its code is longer than two characters.
            if (c1 != null && c1.getParentstepcode().length() > 2) {
                //市
                cursor.close();
                cursor = db.rawQuery(
                        "select * from region_20201211 where stepcode=?",
                        new String[]{c1.getParentstepcode()});
                s1 = null;
                while (cursor.moveToNext()) {
                    s1 = new Region();
                    s1.setId(cursor.getString(cursor.getColumnIndex("id")));
                    s1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                    s1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                    s1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                    s1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
                }
                // Third and last step up; v1 is not checked further, so no more than four levels
                // are ever returned.
                if (s1 != null && s1.getParentstepcode().length() > 2) {
                    cursor.close();
                    cursor = db.rawQuery(
                            "select * from region_20201211 where stepcode=?",
                            new String[]{s1.getParentstepcode()});
                    v1 = null;
                    while (cursor.moveToNext()) {
                        v1 = new Region();
                        v1.setId(cursor.getString(cursor.getColumnIndex("id")));
                        v1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                        v1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                        v1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                        v1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
                    }
                } else {
                    v1 = null;
                }
            } else {
                s1 = null;
                v1 = null;
            }
        } else {
            c1 = null;
            s1 = null;
            v1 = null;
        }
        // v is three levels above the start, s two, c the direct parent and p the starting row.
        v = v1;
        s = s1;
        c = c1;
        p = region;

        // Closes the cursor of whichever query ran last.
        cursor.close();

        // A level is set only when the level below it was found, so a non-null v implies s and c
        // are set, and checking from the top down shifts the chain to index 0. Example: p's parent
        // c has parent code "12", two characters, so s and v stay null and the result is [c, p,
        // null, null].
        Region[] result = new Region[4];
        if (v != null) {
            result[0] = v;
            result[1] = s;
            result[2] = c;
            result[3] = p;
        } else if (s != null) {
            result[0] = s;
            result[1] = c;
            result[2] = p;
            result[3] = null;
        } else if (c != null) {
            result[0] = c;
            result[1] = p;
            result[2] = null;
            result[3] = null;
        } else if (p != null) {
            result[0] = p;
            result[1] = null;
            result[2] = null;
            result[3] = null;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Follows the same parent walk as getRegionsFromArea but returns the stepnames joined with
     * "-", highest ancestor first. Example: a chain with names X, Y, Z, starting row last, gives
     * "X-Y-Z". An unknown area gives an empty string.
     */
    public static String getRegionsFromArea2(Context context, String area) {
        if (sqlDm == null)
            sqlDm = new SQLdm();

        SQLiteDatabase db;
        Cursor cursor;
        db = sqlDm.openDatabase(context);
        cursor = db.rawQuery(
                "select * from region_20201211 where stepcode=?",
                new String[]{area});
        Region region = null;
        while (cursor.moveToNext()) {
            region = new Region();
            region.setId(cursor.getString(cursor.getColumnIndex("id")));
            region.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
            region.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
            region.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
            region.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
        }

        Region v, s, c, p;
        Region v1, s1, c1;
        if (region != null && region.getParentstepcode().length() > 2) {
            //县
            cursor.close();
            cursor = db.rawQuery(
                    "select * from region_20201211 where stepcode=?",
                    new String[]{region.getParentstepcode()});
            c1 = null;
            while (cursor.moveToNext()) {
                c1 = new Region();
                c1.setId(cursor.getString(cursor.getColumnIndex("id")));
                c1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                c1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                c1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                c1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
            }
            if (c1 != null && c1.getParentstepcode().length() > 2) {
                //市
                cursor.close();
                cursor = db.rawQuery(
                        "select * from region_20201211 where stepcode=?",
                        new String[]{c1.getParentstepcode()});
                s1 = null;
                while (cursor.moveToNext()) {
                    s1 = new Region();
                    s1.setId(cursor.getString(cursor.getColumnIndex("id")));
                    s1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                    s1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                    s1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                    s1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
                }
                if (s1 != null && s1.getParentstepcode().length() > 2) {
                    cursor.close();
                    cursor = db.rawQuery(
                            "select * from region_20201211 where stepcode=?",
                            new String[]{s1.getParentstepcode()});
                    v1 = null;
                    while (cursor.moveToNext()) {
                        v1 = new Region();
                        v1.setId(cursor.getString(cursor.getColumnIndex("id")));
                        v1.setStepcode(cursor.getString(cursor.getColumnIndex("stepcode")));
                        v1.setStepname(cursor.getString(cursor.getColumnIndex("stepname")));
                        v1.setParentstepcode(cursor.getString(cursor.getColumnIndex("parentstepcode")));
                        v1.setPaixu(cursor.getString(cursor.getColumnIndex("paixu")));
                    }
                } else {
                    v1 = null;
                }
            } else {
                s1 = null;
                v1 = null;
            }
        } else {
            c1 = null;
            s1 = null;
            v1 = null;
        }
        v = v1;
        s = s1;
        c = c1;
        p = region;

        cursor.close();

        // Each branch relies on the same rule as the array version: a higher level is set only
        // when every level below it is set, so the getters in these branches are never called on
        // null.
        StringBuilder sb = new StringBuilder();
        if (v != null) {
            sb.append(v.getStepname());
            sb.append("-");
            sb.append(s.getStepname());
            sb.append("-");
            sb.append(c.getStepname());
            sb.append("-");
            sb.append(p.getStepname());
        } else if (s != null) {
            sb.append(s.getStepname());
            sb.append("-");
            sb.append(c.getStepname());
            sb.append("-");
            sb.append(p.getStepname());
        } else if (c != null) {
            sb.append(c.getStepname());
            sb.append("-");
            sb.append(p.getStepname());
        } else if (p != null) {
            sb.append(p.getStepname());
        }

        return sb.toString();
    }

    /**
     * Tries four sources in order: the in-memory cache, the fixed code "10." which is shown as
     * "菜品" without any lookup, the product-type JSON saved in Preferences, and finally a network
     * request for the full list. Only the first two update the view at once.
     */
    public static void setProTypeName(final Activity activity, final TextView tv, final String key) {
        if (proType.containsKey(key)) {
            tv.setText(proType.get(key));
            tv.setTag(key);
        } else if ("10.".equals(key)) {//菜品类型
            tv.setText("菜品");
            tv.setTag(key);
        } else {
            // The saved JSON is the full product-type list stored by an earlier successful
            // download.
            String product_type = Preferences.getString("product_type", null);
            if (!TextUtils.isEmpty(product_type))
                parsingProTypeData(tv, key, product_type);
            else {
                HttpManager.WorkHttp().getAllProTypeList(new ResultCallback(activity) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result != null) {
                                if (result.getString("status").equals("0")) {
                                    String data = result.getString("result");
                                    // The list is saved before parsing, so it is kept even if key
                                    // is not found in it.
                                    Preferences.saveString("product_type", data);
                                    parsingProTypeData(tv, key, data);
                                }
                            }
                        } catch (Exception e) {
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
        }
    }

    /**
     * On a match, caches code to name, shows the name, tags the view and returns. If nothing
     * matches, or data is not an array, it falls through and requests the full list again. That
     * request only refreshes Preferences, so this view stays unchanged and a later call can find
     * the code. When called from setProTypeName's network path with no match, this sends a second
     * request.
     */
    private static void parsingProTypeData(TextView tv, String key, String data) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(data);
        if (el.isJsonArray()) {
            JsonArray je = el.getAsJsonArray();
            Iterator it = je.iterator();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                ProType dept = gson.fromJson(e, ProType.class);
                if (key.equals(dept.getPtypeId())) {
                    proType.put(key, dept.getPtypeName());
                    tv.setText(dept.getPtypeName());
                    tv.setTag(key);
                    return;
                }
            }
        }
        // The callback is built with null instead of an activity, and its success handler saves
        // the list without touching any view.
        HttpManager.WorkHttp().getAllProTypeList(new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.getString("status").equals("0")) {
                            String data = result.getString("result");
                            Preferences.saveString("product_type", data);
                        }
                    }
                } catch (Exception e) {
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
}
