/*
 * Holds reusable Paint and Path objects together with static gradient color and stop tables.
 * setBaseColor derives three alpha levels of one color and applies the strongest one to
 * shadowPaint. The constructor starts from black and makes blurCopyPaint a copy of blurPaint.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaints {
    public final Path shadowPath = new Path();
    public final Paint transparentPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint blurPaint;
    public final Paint blurCopyPaint;

    /**
     * Sized to match linearStops and radialStops. They start as zeros and, being static, are
     * shared by every instance.
     */
    public static final int[] linearColors = new int[4];
    public static final int[] radialColors = new int[3];

    public static final float[] linearStops = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final float[] radialStops = {0.0f, 0.5f, 1.0f};

    public int strongColor;
    public int mediumColor;
    public int weakColor;

    public ShadowPaints() {
        // This runs before blurPaint is assigned. That works because setBaseColor touches only the
        // color fields and shadowPaint, which its field initializer has already created.
        setBaseColor(Color.BLACK);
        transparentPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // Copies blurPaint's flags and style at construction, so later changes to one paint do not
        // affect the other.
        blurCopyPaint = new Paint(blurPaint);
    }

    public final void setBaseColor(int color) {
        // Uses alphas of 68, 20 and 0 out of 255. For example, black gives 0x44000000, 0x14000000
        // and a fully transparent 0x00000000.
        strongColor = ColorUtils.setAlphaComponent(color, 68);
        mediumColor = ColorUtils.setAlphaComponent(color, 20);
        weakColor = ColorUtils.setAlphaComponent(color, 0);
        shadowPaint.setColor(strongColor);
    }
}
