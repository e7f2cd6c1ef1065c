/*
 * Stand-in for the IM kit (not served by any registry): binds the app's advice classes. The kit
 * makes each bound class through its (Pointcut) constructor and asks it, where the kit offers the
 * hook, in place of its own behaviour.
 */
package com.alibaba.mobileim.aop;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public class Advices {

    private static final Map<Class<?>, Object> advices = new LinkedHashMap<Class<?>, Object>();

    public static void bind(Class<?> adviceClass) {
        try {
            Constructor<?> constructor = adviceClass.getDeclaredConstructor(Pointcut.class);
            constructor.setAccessible(true);
            advices.put(adviceClass, constructor.newInstance((Pointcut) null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(adviceClass + " is no advice", e);
        }
    }

    /** The advice bound for the hook of the given type, or null. */
    public static <T> T get(Class<T> hook) {
        for (Object advice : advices.values()) {
            if (hook.isInstance(advice)) {
                return hook.cast(advice);
            }
        }
        return null;
    }
}
