package com.torbedor.iReader.module.proxy;

import java.util.HashMap;
import java.util.Map;

/** One proxy per module class: the one a module registered, else the class's own. */
public class ProxyFactory {

    private static final Map<Class<?>, Object> sProxies = new HashMap<>();

    public static synchronized <T> void register(Class<T> type, T proxy) {
        sProxies.put(type, proxy);
    }

    public static synchronized <T> T createProxy(Class<T> type) {
        Object proxy = sProxies.get(type);
        if (proxy == null) {
            try {
                proxy = type.newInstance();
            } catch (Exception e) {
                return null;
            }
            sProxies.put(type, proxy);
        }
        return type.cast(proxy);
    }
}
