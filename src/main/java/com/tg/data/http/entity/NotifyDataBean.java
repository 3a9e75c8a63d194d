package com.tg.data.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification settings of a device.
 */
public class NotifyDataBean {
    private int interval;
    private List<String> push_params;
    private List<NotifyItemBean> item;
    private UndisturbedBean undisturbed;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<String> getPush_params() {
        return push_params;
    }

    public void setPush_params(List<String> push_params) {
        this.push_params = push_params;
    }

    public List<NotifyItemBean> getItem() {
        return item;
    }

    public UndisturbedBean getUndisturbed() {
        return undisturbed;
    }

    public void setUndisturbed(UndisturbedBean undisturbed) {
        this.undisturbed = undisturbed;
    }

    /**
     * Tags of the items whose push is on.
     */
    public List<String> getEnabledPush_params() {
        List<String> enabled = new ArrayList<>();
        if (item != null) {
            for (NotifyItemBean notifyItem : item) {
                if (notifyItem.isStatus()) {
                    enabled.add(notifyItem.getTag());
                }
            }
        }
        return enabled;
    }
}
