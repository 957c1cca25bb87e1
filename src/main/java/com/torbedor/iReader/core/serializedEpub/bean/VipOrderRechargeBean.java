package com.torbedor.iReader.core.serializedEpub.bean;

/** One way to pay for a VIP order (its type and title); one of a list is selected. */
public class VipOrderRechargeBean {
    public String type;
    public String title;
    public int selected;

    public boolean isSelected() {
        return selected == 1;
    }

    public void setSelectedStatus(int status) {
        selected = status;
    }
}
