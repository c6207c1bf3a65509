/*
 * Implements PreciseNumber on an immutable BigDecimal. Each arithmetic method converts its operand
 * through PreciseNumberFactory.convert, combines the two BigDecimals and wraps the result in a new
 * instance whose scale cache is the result's own scale, so neither input's value changes. Only
 * division reads the scale cache, which together with the rounding mode fixes how many decimal
 * places a quotient keeps.
 */
package com.rennetix.common.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PreciseNumberBigDecimal extends PreciseNumber {

    private BigDecimal backing;

    private PreciseNumberBigDecimal(String val, RoundingMode mode) {
        super(mode);
        backing = new BigDecimal(val);
    }

    private PreciseNumberBigDecimal(BigDecimal backing, RoundingMode mode) {
        super(mode);
        setScaleCache(backing.scale());
        this.backing = backing;
    }

    /**
     * setScale only updates rtrn's scale cache here, and its backing keeps the parsed digits. So
     * "1.5" built with scale 8 prints 1.5 yet divides to 8 places.
     */
    protected static PreciseNumberBigDecimal build(String val, int scale, RoundingMode mode) {
        PreciseNumberBigDecimal rtrn = new PreciseNumberBigDecimal(val, mode);
        rtrn.setScale(scale);
        return rtrn;
    }

    @Override
    public PreciseNumberFactory.Implementation getImplementation() {
        return PreciseNumberFactory.Implementation.BIG_DECIMAL;
    }

    public String toPlainString() {
        return backing.toPlainString();
    }

    /**
     * This instance's scale cache is overwritten too, while its backing keeps the old scale; the
     * returned copy holds the rescaled value.
     */
    public PreciseNumberBigDecimal setScale(int scale) {
        setScaleCache(scale);
        return new PreciseNumberBigDecimal(backing.setScale(scale, roundingMode), roundingMode);
    }

    public PreciseNumber multiply(PreciseNumber multiplicand) {
        PreciseNumberBigDecimal pnbd =
                (PreciseNumberBigDecimal) PreciseNumberFactory.convert(multiplicand, getImplementation());
        return new PreciseNumberBigDecimal(backing.multiply(pnbd.backing), roundingMode);
    }

    public PreciseNumber add(PreciseNumber augend) {
        PreciseNumberBigDecimal pnbd =
                (PreciseNumberBigDecimal) PreciseNumberFactory.convert(augend, getImplementation());
        return new PreciseNumberBigDecimal(backing.add(pnbd.backing), roundingMode);
    }

    public PreciseNumber divide(PreciseNumber divisor) {
        PreciseNumberBigDecimal pnbd =
                (PreciseNumberBigDecimal) PreciseNumberFactory.convert(divisor, getImplementation());
        // With scale 8 and HALF_EVEN, 1 divided by 3 gives 0.33333333; a zero divisor makes
        // BigDecimal throw ArithmeticException.
        return new PreciseNumberBigDecimal(backing.divide(pnbd.backing, scale, roundingMode), roundingMode);
    }

    public PreciseNumber subtract(PreciseNumber subtrahend) {
        PreciseNumberBigDecimal pnbd =
                (PreciseNumberBigDecimal) PreciseNumberFactory.convert(subtrahend, getImplementation());
        return new PreciseNumberBigDecimal(backing.subtract(pnbd.backing), roundingMode);
    }

    @Override
    public PreciseNumber abs() {
        return new PreciseNumberBigDecimal(backing.abs(), roundingMode);
    }

    public int compareTo(PreciseNumber o) {
        PreciseNumberBigDecimal pnbd =
                (PreciseNumberBigDecimal) PreciseNumberFactory.convert(o, getImplementation());
        return backing.compareTo(pnbd.backing);
    }

    @Override
    public int asInt() {
        // intValue drops any fraction, so use roundToInt to round; values outside int range keep
        // only the low 32 bits.
        return backing.intValue();
    }

    @Override
    public double asDouble() {
        return backing.doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof PreciseNumberBigDecimal)) {
            return false;
        } else {
            // BigDecimal.equals counts scale, so 2.0 and 2.00 are unequal here although compareTo
            // returns 0 for them.
            return backing.equals(((PreciseNumberBigDecimal) o).backing);
        }
    }

    public String toString() {
        return toPlainString();
    }

    @Override
    public PreciseNumber clone() {
        // Reparsing the plain string sets the copy's scale cache from the value itself, not from
        // this instance's scale field.
        return new PreciseNumberBigDecimal(new BigDecimal(this.toPlainString()), roundingMode);
    }
}
