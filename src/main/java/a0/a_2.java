package a0;

/** sRGB and CAM16 conversion matrices, and sRGB linearisation, used by {@code d0.a_2}. */
public final class a_2 {
    /** Linear sRGB (0..100) to XYZ, D65. */
    public static final float[][] K = {
            {0.41233895F, 0.35762064F, 0.18051042F},
            {0.2126F, 0.7152F, 0.0722F},
            {0.01932141F, 0.11916382F, 0.95034478F}};
    /** XYZ to CAM16 cone responses (M16). */
    public static final float[][] H = {
            {0.401288F, 0.650173F, -0.051461F},
            {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}};
    /** CAM16 cone responses to XYZ, the inverse of H. */
    public static final float[][] I = {
            {1.8620678F, -1.0112546F, 0.14918678F},
            {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.0158415F, -0.03412294F, 1.0499644F}};

    private a_2() {
    }

    /** Linearises an 8-bit sRGB channel to 0..100. */
    public static float N(int channel) {
        float normalized = channel / 255.0F;
        if (normalized <= 0.04045F) {
            return normalized / 12.92F * 100.0F;
        }
        return (float) Math.pow((normalized + 0.055F) / 1.055F, 2.4F) * 100.0F;
    }
}
