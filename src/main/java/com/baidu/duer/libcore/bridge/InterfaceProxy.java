package com.baidu.duer.libcore.bridge;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class InterfaceProxy implements Serializable{
    private static class MyHandle implements Serializable, InvocationHandler {
        String key;

        // Object 的方法由自身处理，其余转发给弱引用持有的实例
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // Methods declared on Object run against this handler; any other call goes to the
            // instance stored under key, or returns null (or the primitive default value) once that
            // instance has been collected.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Object target = ProxyStore.instances.get(key).get();
            return target == null ? defaultValue(method.getReturnType()) : method.invoke(target, args);

        }

        private static Object defaultValue(Class<?> type) {
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    }

    private static class ProxyStore {
        /**
         * Weak references let the stored instances be collected while still registered under their
         * key.
         */
        private static HashMap<String, WeakReference<Object>> instances = new HashMap<>();
    }
}
