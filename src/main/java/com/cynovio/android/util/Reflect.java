package com.cynovio.android.util;

public final class Reflect {

    private Reflect() {
    }

    /**
     * Calls the named public static no-argument method of the named class and returns its result.
     * A class or method that does not exist is thrown as its reflective exception.
     */
    public static Object invokeStatic(String className, String methodName) throws ReflectiveOperationException {
        // invoke(null) only works for static methods; an exception from the method itself comes
        // wrapped in InvocationTargetException.
        return Class.forName(className).getMethod(methodName).invoke(null);
    }
}
