// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core.utils;

import java.lang.reflect.Method;

public class RefUtils {
    public static Class<?> getClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
        return clazz.getMethod(name, types);
    }

    public static Object invokeMethod(Object target, Method method, Object... args) throws Exception {
        return method.invoke(target instanceof Class ? null : target, args);
    }
}
