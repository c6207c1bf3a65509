/*
 * Abstract number type for the package's exact arithmetic: subclasses hold the value, while this
 * base keeps a mutable rounding mode and a cached scale. Each String overload parses its argument
 * through PreciseNumberFactory with this number's implementation, scale and rounding mode. It then
 * passes the parsed operand to the abstract overload of the same operation.
 */
package com.rennetix.common.math;

import java.math.RoundingMode;

public abstract class PreciseNumber  {

    /**
     * Cached scale, written through setScaleCache; it is handed to the factory whenever a String
     * operand is built.
     */
    protected int scale;
    protected RoundingMode roundingMode;

    protected PreciseNumber(RoundingMode roundingMode) {
        setRoundingMode(roundingMode);
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public abstract PreciseNumberFactory.Implementation getImplementation();

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public int getScale() {
        return scale;
    }

    protected void setScaleCache(int scale) {
        this.scale = scale;
    }

    public abstract String toPlainString();

    public String toString() {
        return toPlainString();
    }

    public abstract PreciseNumber setScale(int scale);

    /**
     * Sets the rounding mode on this instance, not only on the result, so the mode also governs
     * later operations on the receiver.
     */
    public PreciseNumber setScale(int scale, RoundingMode roundingMode) {
        setRoundingMode(roundingMode);
        return setScale(scale);
    }

    public abstract PreciseNumber multiply(PreciseNumber multiplicand);
    public PreciseNumber multiply(String multiplicand) {
        return multiply(PreciseNumberFactory.build(multiplicand, getImplementation(), scale, roundingMode));
    }

    public abstract PreciseNumber add(PreciseNumber augend);
    public PreciseNumber add(String augend) {
        return add(PreciseNumberFactory.build(augend, getImplementation(), scale, roundingMode));
    }

    public abstract PreciseNumber divide(PreciseNumber divisor);
    public PreciseNumber divide(String divisor) {
        return divide(PreciseNumberFactory.build(divisor, getImplementation(), scale, roundingMode));
    }

    public abstract PreciseNumber subtract(PreciseNumber subtrahend);
    public PreciseNumber subtract(String subtrahend) {
        return subtract(PreciseNumberFactory.build(subtrahend, getImplementation(), scale, roundingMode));
    }

    public abstract PreciseNumber abs();

    public abstract int compareTo(PreciseNumber o);
    public int compareTo(String o) {
        return compareTo(PreciseNumberFactory.build(o, getImplementation(), scale, roundingMode));
    }

    public abstract int asInt();

    public abstract double asDouble();

    public abstract PreciseNumber clone();

    /**
     * Overloads rather than overrides equals(Object); the built operand goes to equals(Object), so
     * the subclass defines equality.
     */
    public boolean equals(String val) {
        return equals(PreciseNumberFactory.build(val, getImplementation(), scale, roundingMode));
    }

    public int roundToInt() {
        // Working on a clone keeps HALF_UP off this instance's rounding mode; 2.5 gives 3, -2.5
        // gives -3, 2.49 gives 2.
        PreciseNumber num = clone();
        num = num.setScale(0, RoundingMode.HALF_UP);
        return num.asInt();
    }

    public PreciseNumber max(PreciseNumber p) {
        // On a tie the argument p is returned, not this.
        if(this.compareTo(p) > 0) {
            return this;
        } else {
            return p;
        }
    }
}
