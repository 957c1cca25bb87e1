/*
 * Holds static layout sizes for the preference screen and static lookup tables of type and genre
 * names. initLayout() fills the layout fields from the display size and must run before anything
 * reads them. It calls PixelUtil, whose scaled values depend on screenWidth and screenHeight, so
 * those two are set at its start. The tables are constants set at class load, and genreLists
 * gathers the five genre name arrays in a fixed order.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * Primary: orbit view configuration (positions and sizes).
 * Secondary: list view configuration (type and genre tables).
 */
public class PreferConfig {

    // =========================================================================
    // Primary Config -- Orbit View
    // =========================================================================

    // --- Scale factors ---
    public static final float scaleLarge = 0.9f;
    public static final float scaleSmall = 0.6f;
    public static final float scaleFull = 1f;

    // --- Base layout values ---
    public static int sideInset;
    /**
     * Screen size in pixels; both stay 0 until initLayout() runs, and until then every PixelUtil
     * result is 0.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static int cardDiameter;
    public static int cardWidth;
    public static int iconSize;
    public static int doubleIconSize;
    public static int mediumSize;
    public static int largeSize;
    public static int bigCardSize;
    public static int rowHeight;
    public static int panelHeight;
    public static int dotGap;

    // --- Orbital layout ---
    public static float orbitRadiusX;
    public static float orbitRadiusY;
    public static float diagonalRadius;

    // --- Orbit position offsets (8 positions around the orbit) ---
    public static float[] orbitOffsetsX;
    public static float[] orbitOffsetsY;

    /**
     * Reference grid that PixelUtil divides by; kept float so int dp values divide without
     * truncation.
     */
    public static final float designWidth = 360f;
    public static final float designHeight = 640f;

    // --- Padding / gap ---
    public static int topOffset;
    public static int bottomGap;
    public static int paddedWidth;




    // Special values
    public static final int minOffsetPx = Util.dipToPixel2(50);

    public static void initLayout() {
        screenHeight = DeviceInfor.DisplayHeight();
        screenWidth = DeviceInfor.DisplayWidth();
        paddedWidth = DeviceInfor.DisplayWidth() + Util.dipToPixel2(100);
        // Must follow the two screen fields above, since scaleHeight reads screenHeight: 56 on a
        // 1920 px tall screen gives 168.
        topOffset = PixelUtil.scaleHeight(56);

        // Base layout values
        cardWidth = PixelUtil.scaleWidth(100);
        // Twice cardWidth by left shift; with a 1080 px width cardWidth is 300 and this is 600.
        bigCardSize = cardWidth << 1;
        sideInset = PixelUtil.scaleWidth(60);
        cardDiameter = cardWidth << 1;
        iconSize = PixelUtil.scaleWidth(40);
        doubleIconSize = iconSize << 1;
        mediumSize = PixelUtil.scaleWidth(86);
        largeSize = PixelUtil.scaleWidth(98);
        panelHeight = PixelUtil.scaleWidth(268);
        dotGap = PixelUtil.scaleWidth(7);
        rowHeight = PixelUtil.scaleWidth(44);
        bottomGap = PixelUtil.scaleWidth(35);

        // Orbital layout (8 positions)
        orbitRadiusX = sideInset - PixelUtil.scaleHeight(10) + iconSize;
        // On 1080 x 1920, orbitRadiusX is 180 - 30 + 120 = 270, and the vertical radius matches
        // it.
        orbitRadiusY = orbitRadiusX;
        // Fixed fraction of the radius used for both diagonal offsets; about 210 for a radius of
        // 270.
        diagonalRadius = 0.77894735f * orbitRadiusX;

        // Orbit position offsets
        orbitOffsetsX = new float[]{
                0,
                +diagonalRadius,
                +orbitRadiusX,
                +diagonalRadius,
                0,
                -diagonalRadius,
                -orbitRadiusX,
                -diagonalRadius
        };
        // Paired by index with orbitOffsetsX; in y-down screen coordinates index 0 is straight
        // below, then bottom-right, right, top-right, top, top-left, left and bottom-left. Each
        // initLayout() call replaces both arrays.
        orbitOffsetsY = new float[]{
                +orbitRadiusY,
                +diagonalRadius,
                0,
                -diagonalRadius,
                -orbitRadiusY,
                -diagonalRadius,
                0,
                +diagonalRadius
        };
    }

    // =========================================================================
    // Secondary Config -- List View
    // =========================================================================

    public static final String[] typeNames = {"漫画", "出版", "男频", "音频", "女频"};
    /**
     * Five entries each, in the same order as typeNames; every flag is a distinct power of two, so
     * flags combine with OR without overlapping.
     */
    public static final int[] typeFlags = {8, 4, 1, 16, 2};
    public static final int[] typeIds = {436, 78, 1, 5, 3};
    public static final int[] indexes = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] genreNamesA = {
            "恋爱物语", "热血冒险", "玄幻魔幻", "小说改编", "搞笑日常", "青春校园", "悬疑猎奇", "儿童漫画"
    };
    /**
     * Holds 21 codes, the same count as genreNamesB; genreNamesA above it has 8.
     */
    public static final int[] codes21 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};

    public static final String[] genreNamesB = {
            "小说传记", "青春励志", "文学社科", "少儿亲子", "历史名著",
            "国学养生", "考试教辅", "哲学心理", "两性孕产", "经济管理",
            "休闲美食", "外文", "医学", "理财", "计算机", "健身时尚", "艺术",
            "政治军事", "宗教", "科普", "旅游"
    };
    public static final int[] catalogIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] genreNamesC = {
            "都市", "玄幻仙侠", "悬疑", "历史军事", "科幻", "校园", "游戏竞技", "武侠奇幻"
    };
    public static final int[] bookTypeIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] genreNamesD = {
            "现代言情", "古代言情", "惊悚/恐怖", "幻想言情", "青春校园", "推理悬疑", "轻小说", "同人作品"
    };
    public static final int[] rankIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] genreNamesE = {
            "言情小说", "文学社科", "悬疑推理", "穿越武侠", "都市玄幻", "亲子儿童", "官场商战", "历史军事"
    };

    // Genre lists indexed by type
    public static ArrayList genreLists = new ArrayList();

    static {
        // Raw list of String[], so callers must cast. The order is A, B, C, E, D, so index 3 holds
        // genreNamesE and index 4 holds genreNamesD.
        genreLists.add(genreNamesA);
        genreLists.add(genreNamesB);
        genreLists.add(genreNamesC);
        genreLists.add(genreNamesE);
        genreLists.add(genreNamesD);
    }

}
