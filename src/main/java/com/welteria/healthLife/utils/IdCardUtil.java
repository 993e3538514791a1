/*
 * Validates an 18-character ID number in three stages: the character pattern, a real birth date
 * that is not in the future, and a weighted check character.
 */
package com.welteria.healthLife.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    // 校验18位身份证号：格式、出生日期、校验位
    public static boolean verify(String idCard) {
        // Pattern: a non-zero first digit, 16 more digits, and a final digit or X in either case.
        if (idCard == null || !idCard.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            return false;
        }
        String birthday = idCard.substring(6, 14);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as a 30th of February instead of rolling
        // them forward.
        sf.setLenient(false);
        try {
            Date date = sf.parse(birthday);
            if (date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and summed, and sum % 11 indexes
        // CHECK_CODES; a sum of 150 gives 150 % 11 = 7, so the last character must be '5'.
        // Lowercase x is accepted through toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
