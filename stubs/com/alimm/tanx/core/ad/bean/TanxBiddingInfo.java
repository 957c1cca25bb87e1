/* Stand-in for the Tanx ad SDK's bid of one ad (com.alimm.tanx.core.ad.bean.TanxBiddingInfo). */
package com.alimm.tanx.core.ad.bean;

public class TanxBiddingInfo {
    private long bidPrice;
    private boolean bidResult;
    private long winPrice;

    public long getBidPrice() { return bidPrice; }
    public void setBidPrice(long bidPrice) { this.bidPrice = bidPrice; }
    public void setBidResult(boolean bidResult) { this.bidResult = bidResult; }
    public void setWinPrice(long winPrice) { this.winPrice = winPrice; }
}
