// Stands in for WiEngine's selector: a public method of the target found by name, written
// "name(int)", "name(float)" or a bare "name" for no parameters.
package com.wiyun.engine.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TargetSelector {
    private final Object target;
    private final String name;
    private final Class<?>[] types;
    private final Object[] args;
    private Method method;

    public TargetSelector(Object target, String selector, Object[] args) {
        this.target = target;
        int open = selector.indexOf('(');
        name = open < 0 ? selector : selector.substring(0, open).trim();
        String list = open < 0 ? "" : selector.substring(open + 1, selector.indexOf(')')).trim();
        String[] names = list.isEmpty() ? new String[0] : list.split(",");
        types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            switch (names[i].trim()) {
            case "int":
                types[i] = int.class;
                break;
            case "float":
                types[i] = float.class;
                break;
            default:
                throw new IllegalArgumentException("unsupported parameter type in " + selector);
            }
        }
        this.args = args == null ? new Object[0] : args;
    }

    /** Calls the method with the arguments given at construction. */
    public void invoke() {
        call(args);
    }

    /** Calls a scheduled method: a float first parameter gets the frame's delta in seconds. */
    public void invoke(float delta) {
        Object[] a = args.clone();
        if (types.length > 0 && types[0] == float.class) {
            a[0] = delta;
        }
        call(a);
    }

    private void call(Object[] a) {
        try {
            if (method == null) {
                method = target.getClass().getMethod(name, types);
            }
            method.invoke(target, a);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no public " + name + " on " + target.getClass(), e);
        }
    }
}
