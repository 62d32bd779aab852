package com.tornevel.lenglian.user.notice;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：各类消息的未读数（内存中）
 */
public class NoticeUnreadCountManager {

    public static final String TYPE_TONGZHIGONGGAO = "tongzhigonggao";

    private static NoticeUnreadCountManager instance;

    private Map<String, Integer> counts = new HashMap<>();

    public static synchronized NoticeUnreadCountManager getInstance() {
        if (instance == null) {
            instance = new NoticeUnreadCountManager();
        }
        return instance;
    }

    public int getCount(String type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    public void setCount(String type, int count) {
        counts.put(type, count);
    }

    /**
     * 通知公告未读数（来自服务器）
     */
    public void setTongzhigonggao_count(int count) {
        setCount(TYPE_TONGZHIGONGGAO, count);
    }

    public int getTongzhigonggao_count() {
        return getCount(TYPE_TONGZHIGONGGAO);
    }

    /**
     * 读了一条通知公告
     */
    public void reduceTongzhigonggao() {
        if (getTongzhigonggao_count() > 0) {
            setTongzhigonggao_count(getTongzhigonggao_count() - 1);
        }
    }

    /**
     * 清空所有未读数
     */
    public void clear() {
        counts.clear();
    }

    /**
     * 未读总数
     */
    public int getAll() {
        int all = 0;
        for (Integer count : counts.values()) {
            all += count;
        }
        return all;
    }
}
