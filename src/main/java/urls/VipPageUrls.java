package urls;

/** Server paths of the VIP pages. */
public class VipPageUrls {
    public static final String MY_VIP_URL = "/h5/vip/my?";
}
