/*
 * Finds the last value an arithmetic progression from start toward end actually reaches for a
 * given step, in int and long forms, using differences of non-negative remainders.
 */
package unnamed;

public abstract class ProgressionUtil {

    public static final int differenceModulo(int a, int b, int c) {
        // Reducing a and b first keeps the subtraction within (-c, c), so it cannot overflow.
        return positiveMod(positiveMod(a, c) - positiveMod(b, c), c);
    }

    public static final long differenceModuloLong(long a, long b, long j) {
        return positiveModLong(positiveModLong(a, j) - positiveModLong(b, j), j);
    }

    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // Example: start 1, end 9, step 3 gives 0 - 1 = -1, wrapped to 2, so the result is 9 -
            // 2 = 7 (1, 4, 7).
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        if (step < 0) {
            // Example: start 10, end 2, step -3 wraps 1 - 2 to 2, giving 2 + 2 = 4 (10, 7, 4).
            return start <= end ? end : end + differenceModulo(start, end, -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    public static final long progressionLastElementLong(long start, long end, long step) {
        if (step > 0) {
            return start >= end ? end : end - differenceModuloLong(end, start, step);
        }
        if (step < 0) {
            return start <= end ? end : end + differenceModuloLong(start, end, -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    /**
     * Java's % keeps the dividend's sign, so -1 % 3 is -1 and adding b gives 2.
     */
    public static final int positiveMod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    public static final long positiveModLong(long a, long j) {
        long mod = a % j;
        return mod >= 0 ? mod : mod + j;
    }
}
