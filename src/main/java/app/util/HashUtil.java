package app.util;

/**
 * Helpers for enums stored as ordinal + 1, where 0 stands for null.
 */
public final class HashUtil {

    public static int ordinal(int unboxedEnum) {
        return unboxedEnum - 1;
    }

    public static int hash(int unboxedEnum) {
        return unboxedEnum;
    }
}
