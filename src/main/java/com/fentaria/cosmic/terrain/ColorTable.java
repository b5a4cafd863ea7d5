/*
 * Maps a height to an RGB colour by linear interpolation between height-keyed entries. Entries go
 * into colors, and bakeTable copies them into colorsArray, the only thing getInterpolatedColor
 * reads, so it must run after the last addition.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.utils.MathUtils;

import java.util.ArrayList;

final public class ColorTable {
    public final ArrayList<HeightColor> colors = new ArrayList<HeightColor>();
    public HeightColor[] colorsArray;

    public void bakeTable() {
        colorsArray = new HeightColor[colors.size()];
        colors.toArray(colorsArray);
    }

    public void getInterpolatedColor(float height, float[] colorOut) {
        int size = colorsArray.length;
        // Linear scan for the first entry strictly above height, so entries must be in ascending
        // order and at least one is needed. A height below the first entry gives negative t and
        // extrapolates, and one at or above the last returns the last colour. Black at 0 and white
        // at 10 with height 2.5 give t 0.25 and 0.25 grey.
        for (int i = 1; i < size; i++) {
            if (colorsArray[i].height > height) {
                HeightColor colorStart = colorsArray[i - 1];
                HeightColor colorEnd = colorsArray[i];
                // See if we need to know the range.
                if (colorStart.range == -1) {
                    colorStart.range = colorEnd.height - colorStart.height;
                    colorStart.inverseRange = 1.0f / colorStart.range;
                }
                float t = (height - colorStart.height) * colorStart.inverseRange;

                float[] aColor = colorStart.color;
                float[] bColor = colorEnd.color;
                colorOut[0] = aColor[0] + ((bColor[0] - aColor[0]) * t);
                colorOut[1] = aColor[1] + ((bColor[1] - aColor[1]) * t);
                colorOut[2] = aColor[2] + ((bColor[2] - aColor[2]) * t);
                return;
            }
        }
        // Return last color.
        HeightColor lastColor = colorsArray[size - 1];
        colorOut[0] = lastColor.color[0];
        colorOut[1] = lastColor.color[1];
        colorOut[2] = lastColor.color[2];
    }

    public static class HeightColor {
        float height;
        float[] color = new float[3];
        float range = -1;
        float inverseRange = -1;

        public HeightColor(float height, float r, float g, float b) {
            this.height = height;
            color[0] = r;
            color[1] = g;
            color[2] = b;
        }

        public void getInterpolatedColor(float height, HeightColor c, float[] colorOut) {
            // inverseRange stays -1 until the table's lookup has cached it for this entry.
            float t = (height - this.height) * inverseRange;
            MathUtils.interpolate3f(color, c.color, t, colorOut);
        }
    }
}
