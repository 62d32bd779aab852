/*
 * Data holder for an index page response: a link count kept as a string, plus lists of top items,
 * ads and banners. Each value has a getter and setter pair.
 */
package com.tornevel.lenglian.busy.model;

import java.util.ArrayList;

public class IndexResult {
    /**
     * The count is a String, not a number. The getters return the very list objects held here,
     * without copying them.
     */
    private  String linkCount;
    private ArrayList<Top4List> top4List;
    private ArrayList<AdList> adList;
    private ArrayList<Banner>  banner;

    public ArrayList<AdList> getAdList() {
        return adList;
    }

    public void setAdList(ArrayList<AdList> adList) {
        this.adList = adList;
    }

    public ArrayList<Banner> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<Banner> banner) {
        this.banner = banner;
    }

    public String getLinkCount() {
        return linkCount;
    }

    public void setLinkCount(String linkCount) {
        this.linkCount = linkCount;
    }

    public ArrayList<Top4List> getTop4List() {
        return top4List;
    }

    public void setTop4List(ArrayList<Top4List> top4List) {
        this.top4List = top4List;
    }
}
