package d0;

/** CAM16 viewing conditions. */
public final class j_2 {
    /** sRGB D65 white, adapting luminance 200/pi * Y(L*=50)/100, background L* 50, average surround. */
    public static final j_2 k = make(new float[]{95.047F, 100.0F, 108.883F},
            (float) (200.0 / Math.PI * yFromLstar(50.0) / 100.0), 50.0F);

    /** Achromatic response of the white point. */
    public final float a;
    /** Background induction factor nbb. */
    public final float b;
    /** Chromatic induction factor ncb. */
    public final float c;
    /** Surround exponential nonlinearity c. */
    public final float d;
    /** Chromatic surround induction nc. */
    public final float e;
    /** Background to white luminance ratio n. */
    public final float f;
    /** Degree-of-adaptation factors per cone response. */
    public final float[] g;
    /** Luminance-level adaptation factor fl. */
    public final float h;
    /** fl to the power 0.25. */
    public final float i;
    /** Base exponential nonlinearity z. */
    public final float j;

    private j_2(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl,
            float flRoot, float z) {
        this.f = n;
        this.a = aw;
        this.b = nbb;
        this.c = ncb;
        this.d = c;
        this.e = nc;
        this.g = rgbD;
        this.h = fl;
        this.i = flRoot;
        this.j = z;
    }

    private static double yFromLstar(double lstar) {
        double ft = (lstar + 16.0) / 116.0;
        double ft3 = ft * ft * ft;
        return 100.0 * (ft3 > 216.0 / 24389.0 ? ft3 : lstar / (24389.0 / 27.0));
    }

    /** Average surround (F 1.0, c 0.69, Nc 1.0), illuminant not discounted. */
    private static j_2 make(float[] white, float adaptingLuminance, float backgroundLstar) {
        float[][] m = a0.a_2.H;
        float rW = white[0] * m[0][0] + white[1] * m[0][1] + white[2] * m[0][2];
        float gW = white[0] * m[1][0] + white[1] * m[1][1] + white[2] * m[1][2];
        float bW = white[0] * m[2][0] + white[1] * m[2][1] + white[2] * m[2][2];
        float f = 1.0F;
        float c = 0.69F;
        float d = f * (1.0F - (1.0F / 3.6F) * (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F));
        d = Math.max(0.0F, Math.min(1.0F, d));
        float[] rgbD = {d * (100.0F / rW) + 1.0F - d, d * (100.0F / gW) + 1.0F - d,
                d * (100.0F / bW) + 1.0F - d};
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4F = 1.0F - k4;
        float fl = k4 * adaptingLuminance
                + 0.1F * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        float n = (float) yFromLstar(backgroundLstar) / white[1];
        float z = 1.48F + (float) Math.sqrt(n);
        float nbb = 0.725F / (float) Math.pow(n, 0.2);
        float[] rgbAF = {(float) Math.pow(fl * rgbD[0] * rW / 100.0, 0.42),
                (float) Math.pow(fl * rgbD[1] * gW / 100.0, 0.42),
                (float) Math.pow(fl * rgbD[2] * bW / 100.0, 0.42)};
        float[] rgbA = {400.0F * rgbAF[0] / (rgbAF[0] + 27.13F),
                400.0F * rgbAF[1] / (rgbAF[1] + 27.13F), 400.0F * rgbAF[2] / (rgbAF[2] + 27.13F)};
        float aw = (2.0F * rgbA[0] + rgbA[1] + 0.05F * rgbA[2]) * nbb;
        return new j_2(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }
}
