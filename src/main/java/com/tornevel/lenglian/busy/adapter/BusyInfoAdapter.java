/*
 * List adapter over a mixed list of Caigou, Gongying and BusyCooperation items. parse turns a JSON
 * array into objects of the class chosen by a type string, and the owning screens add them through
 * getList. getView, getItemViewType, getLastId and openDetail each branch on the runtime class of
 * an item, and anything that is neither Caigou nor Gongying is handled as BusyCooperation.
 * openDetail builds a portal URL with the item id, the current coordinates and the user's token,
 * and shows it in the web detail activity with the title bar hidden.
 */
package com.tornevel.lenglian.busy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelApplication;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.BusyCooperation;
import com.tornevel.lenglian.busy.model.Caigou;
import com.tornevel.lenglian.busy.model.CooperationType;
import com.tornevel.lenglian.busy.model.FindBusinessType;
import com.tornevel.lenglian.busy.model.Gongying;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.common.utils.ImageUtils;

import org.xutils.x;

import java.util.ArrayList;

/**
 * 描述：商机信息列表（求购、供应、合作），点击打开信息详情页
 */
public class BusyInfoAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Mutable backing list handed out by getList; callers change it directly and then call
     * notifyDataSetChanged themselves.
     */
    private ArrayList<Object> list = new ArrayList<>();

    public BusyInfoAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * 按商机类型（FindBusinessType）解析应答中的信息数组
     */
    public static ArrayList<Object> parse(String type, String json) {
        // buy maps to Caigou and sell to Gongying; any other type string, including null, yields
        // BusyCooperation.
        Class<?> cls = FindBusinessType.buy.equals(type) ? Caigou.class
                : FindBusinessType.sell.equals(type) ? Gongying.class : BusyCooperation.class;
        ArrayList<Object> items = new ArrayList<>();
        Gson gson = new Gson();
        // The text must be a JSON array; an object or unparsable text throws, and the exception
        // goes to the caller.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement e : array) {
            items.add(gson.fromJson(e, cls));
        }
        return items;
    }

    public ArrayList<Object> getList() {
        return list;
    }

    /**
     * 最后一条信息的 id，加载下一页时传给服务器
     */
    public long getLastId() {
        // Ids are held as strings and parsed to long; an empty list gives 0, which the list
        // screens treat as a request for the first page.
        return list.isEmpty() ? 0 : Long.parseLong(idOf(list.get(list.size() - 1)));
    }

    private static String idOf(Object o) {
        if (o instanceof Caigou) {
            return ((Caigou) o).getId();
        } else if (o instanceof Gongying) {
            return ((Gongying) o).getId();
        }
        // Anything not Caigou or Gongying is cast to BusyCooperation, matching the fallback used
        // in parse.
        return ((BusyCooperation) o).getId();
    }

    /**
     * 打开信息详情页
     */
    public void openDetail(int position) {
        Object o = list.get(position);
        // The page name uses the same three-way class check as getView and getItemViewType.
        String page = o instanceof Caigou ? "CaigouDetailN" : o instanceof Gongying ? "GongyingDetailN" : "HezuoDetailN";
        TornevelApplication application = (TornevelApplication) mContext.getApplication();
        String token = TornevelContext.getInstance().getCurrentUser() == null ? "" : TornevelContext.getInstance().getCurrentUser().getToken();
        Intent intent = new Intent(mContext, TornevelWebDetailActivity.class);
        // An unknown position or a missing user leaves empty values, for example
        // "...&longitude=&latitude=&token=".
        intent.putExtra("url", Http.SERVER_URL + "PortalSystem/index.jsp?isnew=1&url=" + page + ".html?id=" + idOf(o)
                + "&longitude=" + application.getLongitude() + "&latitude=" + application.getLatitude() + "&token=" + token);
        intent.putExtra("isShowTitle", false);
        mContext.startActivity(intent);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item class, so a convertView is only recycled between rows of the same
        // class and the branches below can reuse it without checking its layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = list.get(position);
        // These values must stay within 0..2 to match getViewTypeCount.
        return o instanceof Caigou ? 0 : o instanceof Gongying ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = list.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (o instanceof Caigou) {
            Caigou caigou = (Caigou) o;
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_fragment_sell_recommend, parent, false);
            ((TextView) view.findViewById(R.id.proname)).setText(caigou.getProname());
            TextView shuliang = (TextView) view.findViewById(R.id.shuliang_unit);
            // The quantity view is hidden when no quantity is given; otherwise quantity and unit
            // are joined, so "500" and "kg" show as "500kg".
            shuliang.setVisibility(TextUtils.isEmpty(caigou.getShuliang()) ? View.GONE : View.VISIBLE);
            shuliang.setText(caigou.getShuliang() + caigou.getDanwei());
            ((TextView) view.findViewById(R.id.guige)).setText("采购规格:" + caigou.getGuige());
            ((TextView) view.findViewById(R.id.detail)).setText("具体要求:" + caigou.getDetail());
            return view;
        } else if (o instanceof Gongying) {
            Gongying gongying = (Gongying) o;
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_fragment_buy_recommend, parent, false);
            ((TextView) view.findViewById(R.id.proname)).setText(gongying.getProname());
            ((TextView) view.findViewById(R.id.address)).setText(gongying.getAddress());
            ((TextView) view.findViewById(R.id.detail)).setText(gongying.getDetail());
            ImageView img = (ImageView) view.findViewById(R.id.imgfiles);
            if (TextUtils.isEmpty(gongying.getImgfiles())) {
                // Resets to the placeholder so a recycled row does not keep the previous item's
                // picture.
                img.setImageResource(R.mipmap.default_item_icon);
            } else {
                // imgfiles is a comma-separated list and only its first entry is shown;
                // "a.jpg,b.jpg" loads the URL ImageUtils builds for a.jpg.
                x.image().bind(img, ImageUtils.getImageUrl(gongying.getImgfiles().split(",")[0]));
            }
            return view;
        }
        BusyCooperation cooperation = (BusyCooperation) o;
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_busy_cooperation, parent, false);
        CooperationType type = new CooperationType();
        // htype arrives as a string and is parsed to an int; 1 and 2 get their own labels, and any
        // other number gets the catch-all label.
        type.setType(Integer.valueOf(cooperation.getHtype()));
        ((TextView) view.findViewById(R.id.title)).setText(type.getTypeName());
        ((TextView) view.findViewById(R.id.content)).setText(cooperation.getDecription());
        ((TextView) view.findViewById(R.id.time)).setText(cooperation.getUpdatetime());
        return view;
    }
}
