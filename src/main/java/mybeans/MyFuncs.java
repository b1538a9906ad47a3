/*
 * Builds fixed-width digit strings: getSizeStr(42, 5) gives 00042, and a longer number keeps its
 * leading digits, so getSizeStr(123456, 4) gives 1234.
 */
package mybeans;

public class MyFuncs {
    /**
     * A count of zero or less gives an empty string.
     */
    public static String dupStr(String src, int count) {
        String str = "";
        for (int ii = 0; ii < count; ii++) {
            str += src;
        }
        return str;
    }

    public static String getSizeStr(long num, int count) {
        String str = String.valueOf(num);
        if (str.length() >= count) {
            return str.substring(0, count);
        }
        return dupStr("0", count - str.length()) + str;
    }

    public static String getSizeStr(int num, int count) {
        String str = String.valueOf(num);
        if (str.length() >= count) {
            return str.substring(0, count);
        }
        return dupStr("0", count - str.length()) + str;
    }
}
