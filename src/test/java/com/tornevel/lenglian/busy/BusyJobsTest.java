package com.tornevel.lenglian.busy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.busy.activity.TornevelBusySearchActivity;
import com.tornevel.lenglian.busy.activity.TornevelCaiGouManagerActivity;
import com.tornevel.lenglian.busy.activity.TornevelPublishManagerActivity;
import com.tornevel.lenglian.busy.adapter.BusyInfoAdapter;
import com.tornevel.lenglian.busy.model.Caigou;
import com.tornevel.lenglian.busy.model.Gongying;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.view.viewpager.TabPagerAdapter;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditBusyCooperationActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditCaiGouActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditGongYingActivity;
import com.tornevel.lenglian.user.activity.TornevelMyPublishActivity;
import com.tornevel.lenglian.user.adapter.MyCaiGouAdapter;
import com.tornevel.lenglian.user.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * End-to-end tests for the business-opportunity screens: buy requests, supply offers and
 * cooperation posts. Each test logs in a new user, fills records in through the UI or straight
 * through the stub, then checks both the screens and the stub store. The store is shared by all
 * tests, so lookups go through mine, which filters by the current user.
 */
public class BusyJobsTest extends StubTestBase {

    /**
     * Gives each login a new number: 101 formats as "13800000101", then 102, and so on. A phone is
     * never registered twice.
     */
    private static int phone = 101;

    private static User login() throws Exception {
        return loginAs("138000" + String.format("%05d", phone++), false);
    }

    /**
     * Reads only this user's records of one kind, holding the store lock.
     */
    private static List<JsonObject> mine(String kind, User user) {
        synchronized (server.getStore()) {
            JsonObject u = server.getStore().findUser(user.getUserName());
            return server.getStore().mine(kind, u);
        }
    }

    private static void publishCaigou(User user, String proname) throws Exception {
        call("publishQiuGou.htm", "token", user.getToken(), "ptypeId", "5.8.1.1.", "ptypeName", "冷冻猪肉",
                "proname", proname, "shuliang", "10", "danwei", "吨", "detail", "急需");
    }

    private static void publishGongying(User user, String proname) throws Exception {
        call("publishProductSupply.htm", "token", user.getToken(), "ptypeId", "5.8.2.1.", "ptypeName", "冷冻鱼类",
                "proname", proname, "danjia", "30", "address", "合肥", "detail", "冷库直供");
    }

    /**
     * Sets ptype text and its tag; the tag carries the type id the form submits. ids[i] gets
     * values[i], so values must be at least as long as ids. The title-bar right text is the submit
     * button.
     */
    private static <T extends Activity> T fill(T a, String ptypeId, int[] ids, String... values) {
        TextView ptype = a.findViewById(R.id.ptype);
        ptype.setText("冷冻猪肉");
        ptype.setTag(ptypeId);
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        a.findViewById(R.id.title_right_text).performClick();
        return a;
    }

    private static List<Object> rows(ListView list) {
        // The ListView wraps its adapter because of header or footer views, so it is unwrapped to
        // reach the row list.
        return ((BusyInfoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
    }

    /** 从发布页发布求购、供应、合作，再修改求购 */
    @Test
    public void publishesBuySupplyAndCooperationThenEdits() throws Exception {
        User user = login();
        TornevelPublishManagerActivity publish = Robolectric.buildActivity(TornevelPublishManagerActivity.class).setup().get();
        publish.findViewById(R.id.publish_caigou).performClick();
        // The add screen is built from the captured intent, so whatever extras the publish page
        // sent are kept.
        Intent next = shadowOf(publish).getNextStartedActivity();
        assertEquals(TornevelAddOrEditCaiGouActivity.class.getName(), next.getComponent().getClassName());
        TornevelAddOrEditCaiGouActivity caigou = fill(Robolectric.buildActivity(TornevelAddOrEditCaiGouActivity.class, next).setup().get(),
                "5.8.1.1.", new int[]{R.id.proname, R.id.shuliang, R.id.danwei}, "冻猪后腿", "5", "吨");
        waitFor(caigou::isFinishing);

        publish.findViewById(R.id.publish_gongying).performClick();
        TornevelAddOrEditGongYingActivity gongying = fill(Robolectric.buildActivity(TornevelAddOrEditGongYingActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get(), "5.8.2.1.",
                new int[]{R.id.proname, R.id.danjia, R.id.detail}, "冻带鱼", "28", "舟山带鱼");
        waitFor(gongying::isFinishing);

        publish.findViewById(R.id.publish_hezuo).performClick();
        TornevelAddOrEditBusyCooperationActivity hezuo = fill(Robolectric.buildActivity(TornevelAddOrEditBusyCooperationActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get(), "5.8.", new int[]{R.id.decription}, "寻找冷库合作伙伴");
        waitFor(hezuo::isFinishing);

        assertEquals("冻猪后腿", mine("caigou", user).get(0).get("proname").getAsString());
        assertEquals("28", mine("gongying", user).get(0).get("danjia").getAsString());
        // Each user's lists start empty, so get(0) is the record just published.
        assertEquals("1", mine("hezuo", user).get(0).get("htype").getAsString());

        String id = mine("caigou", user).get(0).get("id").getAsString();
        // Opening with an "id" extra puts the screen in edit mode, which loads the record
        // asynchronously. The wait below lasts until the name field is filled.
        TornevelAddOrEditCaiGouActivity edit = Robolectric.buildActivity(TornevelAddOrEditCaiGouActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        EditText proname = edit.findViewById(R.id.proname);
        waitFor(() -> "冻猪后腿".equals(proname.getText().toString()));
        assertEquals("冷冻猪肉", ((TextView) edit.findViewById(R.id.ptype)).getText().toString());
        proname.setText("冻猪前腿");
        edit.findViewById(R.id.title_right_text).performClick();
        waitFor(edit::isFinishing);
        assertEquals("冻猪前腿", mine("caigou", user).get(0).get("proname").getAsString());
        // The size check shows the edit updated the existing record instead of adding a second
        // one.
        assertEquals(1, mine("caigou", user).size());
    }

    /** 必填项为空时不发布 */
    @Test
    public void refusesPublishingWithRequiredFieldEmpty() throws Exception {
        User user = login();
        // A name of one space has to be refused, so the check trims.
        TornevelAddOrEditCaiGouActivity caigou = fill(Robolectric.buildActivity(TornevelAddOrEditCaiGouActivity.class).setup().get(),
                "5.8.1.1.", new int[]{R.id.proname}, " ");
        assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
        TornevelAddOrEditGongYingActivity gongying = fill(Robolectric.buildActivity(TornevelAddOrEditGongYingActivity.class).setup().get(),
                "", new int[]{R.id.proname, R.id.danjia, R.id.detail}, "冻虾", "50", "好");
        assertEquals("请选择所属类型", ShadowToast.getTextOfLatestToast());
        // Lets any pending callbacks run so that a request sent by mistake would show up in the
        // asserts below.
        idle();
        assertFalse(caigou.isFinishing() || gongying.isFinishing());
        assertTrue(mine("caigou", user).isEmpty() && mine("gongying", user).isEmpty());
    }

    /** 求购列表按最后一条 id 分页，点击打开详情页 */
    @Test
    public void listsBuyRequestsByPagesAndOpensDetail() throws Exception {
        User user = login();
        // 13 records, one more than the 12-row first page, so the load-more path has to run.
        for (int i = 1; i <= 13; i++) {
            publishCaigou(user, "列表测试" + i);
        }
        TornevelCaiGouManagerActivity a = Robolectric.buildActivity(TornevelCaiGouManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list).size() == 12);
        // The list is newest first, so item 13 heads the first page. The item loaded by load-more
        // is the oldest, item 1, at index 12.
        assertEquals("列表测试13", ((Caigou) rows(list).get(0)).getProname());
        a.onLoadMore();
        waitFor(() -> rows(list).size() > 12);
        assertEquals("列表测试1", ((Caigou) rows(list).get(12)).getProname());

        // Position 1 because the list header takes position 0, so this opens rows(list).get(0).
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TornevelWebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").contains("CaigouDetailN.html?id=" + ((Caigou) rows(list).get(0)).getId()));
    }

    /** 按关键字搜索供应信息 */
    @Test
    public void searchesSupplyByKeyword() throws Exception {
        User user = login();
        publishGongying(user, "冷冻黄花鱼搜索");
        TornevelBusySearchActivity a = Robolectric.buildActivity(TornevelBusySearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.keyword)).setText("黄花鱼搜索");
        // Chooses the supply type before searching, so results are Gongying rows.
        a.findViewById(R.id.type_sell).performClick();
        a.findViewById(R.id.search_btn).performClick();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("冷冻黄花鱼搜索", ((Gongying) list.getAdapter().getItem(0)).getProname());
    }

    /** 我的发布按选项卡列出，求购可编辑、删除 */
    @Test
    public void myPublishListsEditsAndDeletes() throws Exception {
        User user = login();
        publishGongying(user, "我的供应一");
        publishCaigou(user, "我的求购一");
        TornevelMyPublishActivity a = Robolectric.buildActivity(TornevelMyPublishActivity.class).setup().get();
        // Lets the pager create its tab fragments before their views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = a.findViewById(R.id.my_publish_viewpager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        ListView supply = tabs.getItem(0).getView().findViewById(R.id.listview);
        waitFor(() -> supply.getAdapter().getCount() == 2); // 一行加顶部
        // Switching tabs makes the buy tab load its list.
        pager.setCurrentItem(1, false);
        ListView buy = tabs.getItem(1).getView().findViewById(R.id.listview);
        MyCaiGouAdapter adapter = (MyCaiGouAdapter) ((HeaderViewListAdapter) buy.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);
        // Builds a row from the adapter directly to reach its edit and delete buttons.
        View row = adapter.getView(0, null, buy);
        assertEquals("我的求购一", ((TextView) row.findViewById(R.id.proname)).getText().toString());

        row.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // The edit screen is opened with the record id as its extra.
        assertEquals(mine("caigou", user).get(0).get("id").getAsString(), edit.getStringExtra("id"));
        row.findViewById(R.id.delete).performClick();
        waitFor(() -> adapter.getCount() == 0);
        assertTrue(mine("caigou", user).isEmpty());
    }

    /** 商机首页显示轮播、广告、关联信息数和推荐供应 */
    @Test
    public void busyTabShowsAdsCounterAndRecommendations() throws Exception {
        User user = login();
        publishGongying(user, "首页推荐冻品");
        int count;
        synchronized (server.getStore()) {
            // Counts records of all users, because the counter shows the store's total and the
            // store is shared across tests.
            count = server.getStore().records("gongying").size() + server.getStore().records("caigou").size()
                    + server.getStore().records("hezuo").size();
        }
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        main.findViewById(R.id.tab_onebg).performClick();
        idle();
        LinearLayout moreBuy = main.findViewById(R.id.more_buy);
        waitFor(() -> moreBuy.getChildCount() > 0);
        String counter = "";
        // Digits are read from number_6 down to number_1, so number_6 is the most significant. The
        // joined string parses to the total.
        for (int id : new int[]{R.id.number_6, R.id.number_5, R.id.number_4, R.id.number_3, R.id.number_2, R.id.number_1}) {
            counter += ((TextView) main.findViewById(id)).getText();
        }
        assertEquals(count, Integer.parseInt(counter));
        LinearLayout ads = main.findViewById(R.id.advertising_layout);
        assertEquals(1, ads.getChildCount());
        // Checks that the most recent supply, the one just published, is the first recommendation.
        assertEquals("首页推荐冻品", ((TextView) moreBuy.getChildAt(0).findViewById(R.id.proname)).getText().toString());
        moreBuy.getChildAt(0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("GongyingDetailN.html?id="));
    }

    /** 无网络时请求仍回调 onFinished，商机首页的下拉刷新会停止 */
    @Test
    public void offlineRefreshStopsSpinner() throws Exception {
        // Needs no login: with no active network the request fails before reaching the stub.
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.tab_onebg).performClick();
        idle();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipRefresh);
        // The spinner is forced on here. Switching to another tab and back makes the business tab
        // reload, and the failed request's finish callback has to turn the spinner off.
        swipe.setRefreshing(true);
        main.findViewById(R.id.tab_twobg).performClick();
        idle();
        main.findViewById(R.id.tab_onebg).performClick();
        idle();
        assertFalse(swipe.isRefreshing());
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
