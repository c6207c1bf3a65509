/*
 * Central entry point for creating PreciseNumber values: every build overload fills omitted
 * arguments from static defaults and ends in the four-argument build, which picks the
 * implementation class. The defaults are shared, mutable static state, so a setter call changes
 * every later build that omits that argument, for all callers.
 */
package com.rennetix.common.math;

import com.rennetix.common.android.Log;

import java.math.RoundingMode;

public class PreciseNumberFactory {

    public enum Implementation {
        BIG_DECIMAL
    }

    private static Implementation defaultImpl = Implementation.BIG_DECIMAL;
    private static int defaultScale = 8;
    private static RoundingMode defaultRoundingMode = RoundingMode.HALF_EVEN;

    public static void setDefaultImplementation(Implementation impl) {
        defaultImpl = impl;
    }

    public static void setDefaultScale(int scale) {
        defaultScale = scale;
    }

    public static void setDefaultRoundingMode(RoundingMode mode) {
        defaultRoundingMode = mode;
    }

    public static PreciseNumber zero() {
        return build("0.0");
    }

    public static PreciseNumber one() {
        return build("1.0");
    }

    public static PreciseNumber build(int val) {
        return build(String.valueOf(val));
    }

    public static PreciseNumber build(String val) {
        return build(val, defaultImpl, defaultScale, defaultRoundingMode);
    }

    public static PreciseNumber build(String val, int scale){
        return build(val, defaultImpl, scale, defaultRoundingMode);
    }

    public static PreciseNumber build(String val, int scale, RoundingMode mode) {
        return build(val, defaultImpl, scale, mode);
    }

    public static PreciseNumber build(String val, Implementation impl, int scale, RoundingMode mode) {
        PreciseNumber rtrn = null;
        // A null impl throws NullPointerException at the switch; a constant without a case logs an
        // error and returns null to the caller.
        switch(impl) {
            case BIG_DECIMAL:
                rtrn = PreciseNumberBigDecimal.build(val, scale, mode);
                break;
            default:
                Log.e("Invalid PreciseNumber implementation.");
                break;
        }
        return rtrn;
    }

    /**
     * Converts the number to the given implementation if necessary; otherwise returns it unchanged.
     * Does NOT change the scale.
     */
    public static PreciseNumber convert(PreciseNumber number, Implementation toImpl) {
        // Every arithmetic and comparison method in PreciseNumberBigDecimal passes its operand
        // through here, so an operand already of the target implementation is used as is, without
        // rebuilding.
        if(number.getImplementation() != toImpl) {
            return build(number.toPlainString(), toImpl, number.getScale(), number.getRoundingMode());
        } else {
            return number;
        }
    }
}
