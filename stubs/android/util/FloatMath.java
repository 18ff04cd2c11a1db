// Stand-in for android.util.FloatMath, which Android dropped in API 23: floor, as it was.
package android.util;

public final class FloatMath {
    public static float floor(float value) {
        return (float) Math.floor(value);
    }
}
