package com.torbedor.iReader.core.serializedEpub.bean;

/** A VIP order offered on a locked chapter: name, price, period and the purchase command. */
public class VipOrderExt {
    public String name;
    public String price;
    public String timeUnitTxt;
    public String cmdUrl;
    /** 1: renews itself. */
    public int autoRenew;

    public boolean isContinue() {
        return autoRenew == 1;
    }

    /** "开通会员 ¥price/period". */
    public String getPriceBtnStr() {
        return "开通会员 ¥" + price + (timeUnitTxt == null ? "" : "/" + timeUnitTxt);
    }
}
