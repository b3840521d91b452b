package com.common.utils;

import java.util.Collection;

public class CUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** null as "", anything else as its text */
    public static String avoidNull(Object o) {
        return o == null ? "" : o.toString();
    }

    /** true when cell is not an 11-digit mobile number */
    public static boolean checkCellError(String cell) {
        return cell == null || !cell.matches("1\\d{10}");
    }

    /** true when pw is not 6-16 letters and digits */
    public static boolean checkPasswordError(String pw) {
        return pw == null || !pw.matches("[A-Za-z0-9]{6,16}");
    }
}
