/*
 * Checks whether a digit string's last character is the mod-10 check digit of the characters
 * before it, with odd positions (counting from zero) weighted by three.
 */
package com.tornevel.lenglian.common.utils;

public class BarCodeUtils {


    /**
     * For example, 4006381333931 has an even-position sum of 20 and an odd sum of 23, and 3 times
     * 23 is 69, for a total of 89; the check digit is 10-9=1, which matches the last digit. An
     * empty string throws, and characters are not checked to be digits.
     */
    public static boolean isBarCode(String barcode) {
        int weightedOddSum = weightedOddSum(barcode);
        int evenSum = evenSum(barcode);
        int check = weightedOddSum + evenSum;
        int validateNumber = barcode.charAt(barcode.length() - 1) - 48;
        return checkCode(check) == validateNumber;
    }

    private static int weightedOddSum(String barcode) {
        int sum = 0;
        for (int i = 1;i < barcode.length() - 1;i+=2) {
            sum += barcode.charAt(i) - 48;
        }
        return sum * 3;
    }

    private static int evenSum(String barcode) {
        int sum = 0;
        for (int i = 0;i < barcode.length() - 1;i+=2) {
            sum += barcode.charAt(i) - 48;
        }
        return sum;
    }

    private static int checkCode(int check) {
        int remainder = check % 10;

        if (remainder == 0) {
            return 0;
        }
        return 10 - remainder;
    }

}
