/*
 * Treats any string of exactly eleven characters as a mobile number, without looking at the
 * characters.
 */
package renneren.com.o2o.util;

public class PhoneUtil {
    public static boolean isMobilePhone(String num) {
        return num != null && num.length() == 11;
    }
}
