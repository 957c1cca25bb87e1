/*
 * Integer codes that identify kinds of gold-reward task, kept as plain constants, plus one check
 * on a task type. The check returns false only for the four codes 28 to 31 and true for everything
 * else. The negative codes mark popups that are built locally, as their own comments say.
 */
package com.torbedor.iReader.task.gold2.constant;

public class GoldTaskType {
    public static final int TYPE_CLICK = 16;
    public static final int TYPE_CHAP = 17;
    public static final int TYPE_WALL_READ = 19;
    public static final int TYPE_WALL_WELFARE = 20;
    public static final int TYPE_AD_WALL_FLOAT = 37;
    public static final int TYPE_PARAGRAPH_END_GOLD = 1021;
    public static final int TYPE_CHAPTER_END_GOLD = 1020;
    public static final int TYPE_TING_DURATION = 1007;
    public static final int TYPE_READING_DURATION = 1006;
    public static final int TYPE_NEWUSER_ADDBK = 14;
    public static final int TYPE_NEWUSER_READING_DURATION = 15;
    public static final int TYPE_NEW_BOOK_READ_TASK = 40;
    public static final int TYPE_NEWUSER_READ_GOLD = 1037;//新人阅读任务
    public static final int TYPE_POP = 999;//弹窗
    public static final int TYPE_GOLD_TIMING_TASK = 3;// 计时任务
    public static final int TYPE_WASTAGE_TASK = 34;// 消耗型活动
    public static final int TYPE_WEEKLY_TASK = 42; // 每周任务
    public static final int TYPE_READ_DEPTH_TASK = 44;
    public static final int TYPE_AD_WALL = 41;
    public static final int TYPE_COMMON_GOLD_COIN_DIALOG = 28; // 正常阅读获取金币弹窗
    public static final int TYPE_READ_END_BUBBLE_SPEED = 29; // 阅读完书加速气泡
    public static final int TYPE_BOOKDETAIL_RED_ENVELOPES = 30; // 书籍详情页开截红包
    public static final int TYPE_CHAP_END_RED_ENVELOPES = 31; // 阅读完书结算页开截红包
    /**
     * Negative values keep these local popup kinds apart from the positive task codes above.
     */
    public static final int TYPE_LOCAL_WITHDRAW_CASH_DETAIL = -101; // 本地弹窗-结算现金
    public static final int TYPE_LOCAL_WITHDRAW_CASH_CHAPTEREND = -102; // 本地弹窗-章末红包开现金
    public static final int TYPE_LOCAL_ALIPAY_RED_PACKET = -103; // 本地弹窗-支付宝拆红包
    public static final int TYPE_CHAPTER_END_RECOMMEND_BOOK_TASK = 36; // 章末浮层推荐位


    /**
     * Only the dialog and red-envelope codes 28, 29, 30 and 31 give false. Any other value gives
     * true, including unknown or negative codes, so 29 returns false and both 1037 and -101 return
     * true.
     */
    public static boolean needConfigInfoTask(int type) {
        switch (type) {
            case GoldTaskType.TYPE_COMMON_GOLD_COIN_DIALOG: // 正常阅读获取金币弹窗
            case GoldTaskType.TYPE_READ_END_BUBBLE_SPEED: // 阅读完书加速气泡
            case GoldTaskType.TYPE_BOOKDETAIL_RED_ENVELOPES: // 书籍详情页开截红包
            case GoldTaskType.TYPE_CHAP_END_RED_ENVELOPES: // 阅读完书结算页开截红包
                return false;
            default:
                return true;
        }
    }
}
