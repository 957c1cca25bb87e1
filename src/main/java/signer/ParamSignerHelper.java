package signer;

import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

/** Signed query parameters (timestamp and sign, as AccountRequest signs). */
public class ParamSignerHelper {

    /** params and their signature as a query string; userKey: the parameter naming the user. */
    public static String buildSignParams(Map<String, String> params, String userKey) {
        Map<String, String> signed = new HashMap<>(params);
        AccountRequest.addSignParams(signed);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(Util.urlEncode(e.getValue()));
        }
        return sb.toString();
    }
}
