package com.priratec.hundredmetres.widget.textview;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Prices as shown: at most two decimals, without trailing zeros (12.50 → "12.5", 9.00 → "9"). */
public class PriceFormatter {

    public static String formatPrice(float price) {
        return new BigDecimal(Float.toString(price)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
