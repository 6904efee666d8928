// Stands in for MagicIndicator 1.6.0 (net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder).
package net.lucode.hackware.magicindicator.buildins;

public class ArgbEvaluatorHolder {
    /** The colour a fraction of the way from startValue to endValue, per ARGB channel. */
    public static int eval(float fraction, int startValue, int endValue) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (startValue >>> shift) & 0xff, b = (endValue >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
