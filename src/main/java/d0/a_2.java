/*
 * Converts colors between ARGB and the CAM16 values held by a_2. The method a passes each channel
 * through a0.a_2.N and multiplies by the 3x3 tables K and then H. It then scales and compresses
 * per channel and derives hue, chroma and J. The method b builds the same value set directly from
 * J, chroma and hue, and c reverses the path of a back to ARGB. Both a and b always read the
 * conditions in j_2.k, while c takes them as an argument.
 */
package d0;

import android.graphics.Color;

/** A color in the CAM16 appearance model. */
public final class a_2 {
    /** Hue in degrees. */
    public final float a;
    /** Chroma. */
    public final float b;
    /** Lightness J. */
    public final float c;
    /** Lightness J* of the uniform color space. */
    public final float d;
    /** First coordinate of the uniform color space. */
    public final float e;
    /** Second coordinate of the uniform color space. */
    public final float f;

    /** Converts an ARGB color under the shared viewing conditions. */
    public static a_2 a(int argb) {
        j_2 vc = j_2.k;
        float _red = a0.a_2.N(Color.red(argb));
        float _green = a0.a_2.N(Color.green(argb));
        float _blue = a0.a_2.N(Color.blue(argb));
        float x = (float) _red * a0.a_2.K[0][0]
                +(float) _green * a0.a_2.K[0][1]
                +(float) _blue * a0.a_2.K[0][2];
        float y = (float) _red * a0.a_2.K[1][0]
                +(float) _green * a0.a_2.K[1][1]
                +(float) _blue * a0.a_2.K[1][2];
        float z = (float) _red * a0.a_2.K[2][0]
                +(float) _green * a0.a_2.K[2][1]
                +(float) _blue * a0.a_2.K[2][2];
        float rT = a0.a_2.H[0][0] * x
                +a0.a_2.H[0][1] * y
                +a0.a_2.H[0][2] * z;
        float gT = a0.a_2.H[1][0] * x
                +a0.a_2.H[1][1] * y
                +a0.a_2.H[1][2] * z;
        float bT = a0.a_2.H[2][0] * x
                +a0.a_2.H[2][1] * y
                +a0.a_2.H[2][2] * z;
        float rD = vc.g[0] * rT;
        float gD = vc.g[1] * gT;
        float bD = vc.g[2] * bT;
        // Each channel is compressed by raising abs(value)*vc.h/100 to the 0.42 power and mapping
        // the result x onto 400*x/(x+27.13), with the sign restored by signum; c inverts exactly
        // this step.
        float rAF = (float) Math.pow((double) (Math.abs(rD) * vc.h) / 100.0, 0.42);
        float gAF = (float) Math.pow((double) (Math.abs(gD) * vc.h) / 100.0, 0.42);
        float bAF = (float) Math.pow((double) (Math.abs(bD) * vc.h) / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
        // The values a and b are the two axes whose angle gives the hue and whose length feeds
        // chroma; u and p2 are channel weightings used for the chroma denominator and for J.
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0F;
        float b = (float) (rA + gA - 2.0 * bA) / 9.0F;
        float u = (20.0F * rA + 20.0F * gA + 21.0F * bA) / 20.0F;
        float p2 = (40.0F * rA + 20.0F * gA + bA) / 20.0F;
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0F / 3.1415927F;
        float normalizedHue;
        // atan2 yields -180..180 degrees, so negatives are shifted into 0..360: for example a=0
        // and b=-1 give -90, stored as 270.
        if (atanDegrees < 0.0F) {
            normalizedHue = atanDegrees + 360.0F;
        } else {
            normalizedHue = atanDegrees >= 360.0F ? atanDegrees - 360.0F : atanDegrees;
        }

        float hue = normalizedHue;
        float hueRadians = 3.1415927F * hue / 180.0F;
        float ac = p2 * vc.b;
        float j = 100.0F * (float) Math.pow((double) (ac / vc.a), (double) (vc.j * vc.d));
        Math.sqrt((double) (j / 100.0F));
        float awPlus4 = vc.a + 4.0F;
        float huePrime = (double) hue < 20.14 ? hue + 360.0F : hue;
        float eHue = 0.25F * (float) (Math.cos((double) huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0F / 13.0F * eHue * vc.e * vc.c * (float) Math.sqrt((double) (a * a + b * b));
        float t = p1 / (u + 0.305F);
        // Chroma is alpha*sqrt(J/100). Method c recovers alpha by dividing chroma by that same
        // root, and it undoes the 0.9 power by raising to 1/0.9 = 1.111.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, (double) vc.f), 0.73) * (float) Math.pow((double) t, 0.9);
        float chroma = alpha * (float) Math.sqrt((double) j / 100.0);
        float colorfulness = chroma * vc.i;
        Math.sqrt((double) (alpha * vc.d / awPlus4));
        float satAlpha = colorfulness * 0.0228F;
        // Colorfulness M is compressed as ln(1+0.0228M)/0.0228, since 43.85965 is 1/0.0228. M=0
        // gives 0, so both coordinates vanish for a color with no chroma.
        float satTerm = (float) Math.log((double) (satAlpha + 1.0F)) * 43.85965F;
        float jstar = satTerm * (float) Math.cos((double) hueRadians);
        float mstar = satTerm * (float) Math.sin((double) hueRadians);
        // The value stored in d is 1.7J/(1+0.007J): J=100 gives 100, and J=50 gives 85/1.35, about
        // 62.96.
        float lightness = 1.7F * j / (0.007F * j + 1.0F);
        return new a_2(hue, chroma, j, lightness, jstar, mstar);
    }

    /** Builds a color from lightness J, chroma and hue in degrees. */
    public static a_2 b(float j, float cBase, float h) {
        // No color conversion happens here: chroma and J are stored as given, and the remaining
        // fields come from the same M, log and 1.7J/(1+0.007J) formulas used in a.
        j_2 vc = j_2.k;
        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        float awPlus4 = vc.a + 4.0F;
        float colorfulness = vc.i * cBase;
        Math.sqrt((double) (cBase / (float) Math.sqrt(jRatio) * vc.d / awPlus4));
        float satTerm = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * h / 180.0F;
        float jstar = satTerm * (float) Math.cos(hueRadians);
        float mstar = satTerm * (float) Math.sin(hueRadians);
        float brightness = 1.7F * j / (0.007F * j + 1.0F);
        a_2 camColor = new a_2(h, cBase, j, brightness, jstar, mstar);
        return camColor;
    }

    /** Converts this color back to ARGB under the given viewing conditions. */
    public final int c(j_2 vc) {
        float alpha;
        // Zero chroma or zero J forces alpha to 0 instead of dividing by sqrt(0). Then t, gamma
        // and both axes are 0, and only the p2 term feeds the channels, so rA, gA and bA come out
        // equal.
        if (this.b != 0.0F && this.c != 0.0F) {
            alpha = this.b / (float) Math.sqrt((double) this.c / 100.0);
        } else {
            alpha = 0.0F;
        }

        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, (double) vc.f), 0.73), 1.1111111111111112);
        double hRad = this.a * 3.1415927F / 180.0F;
        float eHue = 0.25F * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Inverts J: ac = vc.a*(J/100)^(1/(vc.d*vc.j)), so J=100 gives ac = vc.a.
        float ac = vc.a * (float) Math.pow((double) this.c / 100.0, 1.0 / vc.d / vc.j);
        float p1 = ((50000.0F / 13.0F) * eHue * vc.e) * vc.c;
        float p2 = ac / vc.b;
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        // Solves for the length of the a/b axis vector from t, hue and p2; a and b are then its
        // projections onto the hue direction.
        float gamma = (23.0F * (p2 + 0.305F) * t) / (23.0F * p1 + 11.0F * t * hCos + 108.0F * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gA = (460.0F * p2 + -891.0F * a + -261.0F * b) / 1403.0F;
        float bA = (460.0F * p2 + -220.0F * a + -6300.0F * b) / 1403.0F;
        // Inverts the 400x/(x+27.13) compression, and 2.381 is 1/0.42. The max(0, ...) keeps the
        // base non-negative when abs(rA) exceeds 400, so such a channel becomes 0 instead of NaN
        // from pow.
        float rCBab = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - (double) Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0F / vc.h) * (float) Math.pow((double) rCBab, 2.380952380952381);
        float gCBab = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - (double) Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0F / vc.h) * (float) Math.pow((double) gCBab, 2.380952380952381);
        float bCBab = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - (double) Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0F / vc.h) * (float) Math.pow((double) bCBab, 2.380952380952381);
        float rF = rC / vc.g[0];
        float gF = gC / vc.g[1];
        float bF = bC / vc.g[2];
        float x = rF * a0.a_2.I[0][0]
                +gF * a0.a_2.I[0][1]
                +bF * a0.a_2.I[0][2];
        float y = rF * a0.a_2.I[1][0]
                +gF * a0.a_2.I[1][1]
                +bF * a0.a_2.I[1][2];
        float z = rF * a0.a_2.I[2][0]
                +gF * a0.a_2.I[2][1]
                +bF * a0.a_2.I[2][2];
        // ColorUtils.XYZToColor returns an opaque color with each channel clamped to 0..255.
        int argb = androidx.core.graphics.ColorUtils.XYZToColor(x, y, z);
        return argb;
    }

    public a_2(float hue, float chroma, float lightness, float colorfulness, float jstar, float mstar) {
        this.a = hue;
        this.b = chroma;
        this.c = lightness;
        this.d = colorfulness;
        this.e = jstar;
        this.f = mstar;
    }

}
