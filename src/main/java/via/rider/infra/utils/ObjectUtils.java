package via.rider.infra.utils;

import androidx.core.util.Supplier;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * The supplier's value, or the fallback when the supplier throws or gives null: a chain of
     * getters can be read without null checks.
     */
    public static <T> T resolveOrElse(Supplier<T> supplier, T fallback) {
        try {
            T value = supplier.get();
            return value != null ? value : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static <T> T resolveOrNull(Supplier<T> supplier) {
        return resolveOrElse(supplier, null);
    }

    /** Whether the object is an instance of one of the classes (false for null). */
    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        for (Class<?> type : classes) {
            if (type.isInstance(object)) {
                return true;
            }
        }
        return false;
    }
}
