package com.pridalio.android.gamebase.util;

/**
 * Class for using Java class, object or methods in run-time through Reflection API.
 */
public class ReflectionUtil {

    /**
     * Get class object from class name.
     *
     * @param className Class name
     * @return Class object from {@link Class#forName(String)}
     * @throws ClassNotFoundException if class is not found.
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // Class.forName also runs the class's static initializer on first load.
        return Class.forName(className);
    }

    /**
     * Create new instance of the class which has name of className
     *
     * @param className     name of the class.
     * @param <T>           class type.
     * @return new instance of the class which has name of className.
     * @throws ClassNotFoundException when the class is not found.
     * @throws InstantiationException when there is no constructor or it's abstract class.
     * @throws IllegalAccessException when the class in not accessible.
     */
    public static <T> T createInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Needs a public no-argument constructor; the unchecked cast fails at the call site, not
        // here, if T does not match.
        Class<?> clazz = loadClass(className);
        //noinspection unchecked
        return (T) clazz.newInstance();
    }
}
