// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.common.util.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Chained reflective calls on a class (static methods) or on the object a call returned. */
public class Reflect {
    private final Object target;
    private final Class<?> type;

    private Reflect(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    public static Reflect from(String className) {
        try {
            return new Reflect(null, Class.forName(className));
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    public Reflect call(String name, Object... args) {
        try {
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    Object r = m.invoke(target, args);
                    return new Reflect(r, r == null ? Object.class : r.getClass());
                }
            }
            throw new NoSuchMethodException(type.getName() + "." + name);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }
}
