/*
 * Static rounding helpers: round to the nearest int by adding one half, or round a double half-up
 * to a chosen number of decimal places.
 */
package myutil.util.view;

import java.math.BigDecimal;

public class BkMathUtils {
    private BkMathUtils() {}

    public static int round(double value)
    {
        // Adds 0.5 and then truncates toward zero, so 2.5 gives 3 but -2.7 gives -2.
        return (int)( .5 + value );
    }


    /**
     * 保留两位小数
     */
    public static double formatDouble(double in){
        return formatDouble(in,2);
    }

    public static double formatDouble(double in, int save){
        BigDecimal bd = new BigDecimal(in);
        bd = bd.setScale(save,BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
