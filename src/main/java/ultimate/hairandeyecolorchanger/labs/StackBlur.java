/*
 * Blurs a copy of a bitmap with a stack blur. Each channel, alpha included, is averaged over a
 * triangular window of radius pixels on each side, first along rows into separate channel arrays
 * and then along columns back into packed pixels. Sums are kept as running totals: each step adds
 * the entering pixel and drops the leaving one, so the cost per pixel does not grow with the
 * radius. Pixels beyond an edge repeat the edge pixel.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

abstract class StackBlur {

    static Bitmap blur(final Bitmap original, final int radius) {
        final Bitmap blurred = original.copy(Bitmap.Config.ARGB_8888, true);

        // A radius below 1 returns the unblurred copy.
        if (radius < 1) {
            return blurred;
        }

        final int w = blurred.getWidth();
        final int h = blurred.getHeight();
        // Pixels are read once in row order, so pixel (x, y) sits at index y * w + x.
        final int[] pixels = new int[w * h];
        blurred.getPixels(pixels, 0, w, 0, 0, w, h);

        final int wm = w - 1;
        final int hm = h - 1;
        // Window width; with radius 10 it spans 21 pixels.
        final int div = radius + radius + 1;

        final int[] r = new int[w * h];
        final int[] g = new int[w * h];
        final int[] b = new int[w * h];
        final int[] a = new int[w * h];
        final int[] vMin = new int[Math.max(w, h)];
        int rSum, gSum, bSum, aSum;
        int x, y, i, pixel, yp = 0, yi = 0;

        // divSum is radius + 1, and the triangular weights 1..radius+1..1 add up to divSum
        // squared, which is 121 for radius 10.
        final int divSum = (div + 1) >> 1;
        final int dv_len = divSum * divSum * 256;
        final int[] dv = new int[dv_len];

        // Lookup table replacing a division per channel: dv[s] = s / divSum², sized to cover the
        // largest weighted sum, 255 * divSum².
        for (i = 0; i < dv_len; i++) {
            dv[i] = (i / (divSum * divSum));
        }

        // Ring buffer holding the channel values currently in the window, one entry per window
        // position.
        final int[][] stack = new int[div][4];
        int stackPointer, stackStart, rbs;
        final int r1 = radius + 1;
        int routAgg, goutAgg, boutAgg, aoutAgg;
        int rinAgg, ginAgg, binAgg, ainAgg;

        for (y = 0; y < h; y++) {
            rinAgg = ginAgg = binAgg = ainAgg = routAgg = goutAgg = boutAgg = aoutAgg = rSum = gSum = bSum = aSum = 0;
            // Primes the window for the row, clamping indices to 0..wm so the first pixel repeats
            // past the left edge; the window centre and its left half go into the out totals and
            // the right half into the in totals.
            for (i = -radius; i <= radius; i++) {
                pixel = pixels[yi + Math.min(wm, Math.max(i, 0))];
                final int[] sir = stack[i + radius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;
                sir[3] = (pixel >> 24) & 0xff;

                // Weight falls linearly from radius + 1 at the centre to 1 at each end.
                rbs = r1 - Math.abs(i);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;
                aSum += sir[3] * rbs;

                if (i > 0) {
                    rinAgg += sir[0];
                    ginAgg += sir[1];
                    binAgg += sir[2];
                    ainAgg += sir[3];
                } else {
                    routAgg += sir[0];
                    goutAgg += sir[1];
                    boutAgg += sir[2];
                    aoutAgg += sir[3];
                }
            }
            stackPointer = radius;

            for (x = 0; x < w; x++) {
                // Each output is the weighted sum divided by divSum², taken from dv.
                r[yi] = dv[rSum];
                g[yi] = dv[gSum];
                b[yi] = dv[bSum];
                a[yi] = dv[aSum];

                // Sliding one pixel lowers every left-side weight by one, so the out total is
                // subtracted; the oldest entry then leaves the out total and its slot is reused.
                rSum -= routAgg;
                gSum -= goutAgg;
                bSum -= boutAgg;
                aSum -= aoutAgg;

                stackStart = stackPointer - radius + div;
                final int[] sir = stack[stackStart % div];

                routAgg -= sir[0];
                goutAgg -= sir[1];
                boutAgg -= sir[2];
                aoutAgg -= sir[3];

                // Entering-pixel columns are the same for every row, so they are computed on the
                // first row only, clamped to wm.
                if (y == 0) {
                    vMin[x] = Math.min(x + radius + 1, wm);
                }
                pixel = pixels[yp + vMin[x]];

                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;
                sir[3] = (pixel >> 24) & 0xff;

                rinAgg += sir[0];
                ginAgg += sir[1];
                binAgg += sir[2];
                ainAgg += sir[3];

                rSum += rinAgg;
                gSum += ginAgg;
                bSum += binAgg;
                aSum += ainAgg;

                // After advancing, the new centre entry moves from the in total to the out total.
                stackPointer = (stackPointer + 1) % div;
                final int[] sir2 = stack[(stackPointer) % div];

                routAgg += sir2[0];
                goutAgg += sir2[1];
                boutAgg += sir2[2];
                aoutAgg += sir2[3];

                rinAgg -= sir2[0];
                ginAgg -= sir2[1];
                binAgg -= sir2[2];
                ainAgg -= sir2[3];

                yi++;
            }
            yp += w;
        }

        for (x = 0; x < w; x++) {
            rinAgg = ginAgg = binAgg = ainAgg = routAgg = goutAgg = boutAgg = aoutAgg = rSum = gSum = bSum = aSum = 0;
            // Starts radius rows above the top; Math.max clamps those rows to row 0, so the first
            // row repeats past the top edge.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                final int[] sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                sir[3] = a[yi];

                rbs = r1 - Math.abs(i);

                rSum += r[yi] * rbs;
                gSum += g[yi] * rbs;
                bSum += b[yi] * rbs;
                aSum += a[yi] * rbs;

                if (i > 0) {
                    rinAgg += sir[0];
                    ginAgg += sir[1];
                    binAgg += sir[2];
                    ainAgg += sir[3];
                } else {
                    routAgg += sir[0];
                    goutAgg += sir[1];
                    boutAgg += sir[2];
                    aoutAgg += sir[3];
                }

                // The row offset stops at hm, so when the radius reaches past the last row the
                // extra window rows repeat it.
                if (i < hm) {
                    yp += w;
                }
            }

            yi = x;
            stackPointer = radius;
            for (y = 0; y < h; y++) {
                // Repacks the four averaged channels into one ARGB int.
                pixels[yi] = (dv[aSum] << 24) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

                rSum -= routAgg;
                gSum -= goutAgg;
                bSum -= boutAgg;
                aSum -= aoutAgg;

                stackStart = stackPointer - radius + div;
                final int[] sir = stack[stackStart % div];

                routAgg -= sir[0];
                goutAgg -= sir[1];
                boutAgg -= sir[2];
                aoutAgg -= sir[3];

                if (x == 0) {
                    // vMin is reused here for the row offset of the entering pixel, y + radius + 1
                    // clamped to hm, computed once on the first column.
                    vMin[y] = Math.min(y + r1, hm) * w;
                }
                pixel = x + vMin[y];

                sir[0] = r[pixel];
                sir[1] = g[pixel];
                sir[2] = b[pixel];
                sir[3] = a[pixel];

                rinAgg += sir[0];
                ginAgg += sir[1];
                binAgg += sir[2];
                ainAgg += sir[3];

                rSum += rinAgg;
                gSum += ginAgg;
                bSum += binAgg;
                aSum += ainAgg;

                stackPointer = (stackPointer + 1) % div;
                final int[] sir2 = stack[stackPointer];

                routAgg += sir2[0];
                goutAgg += sir2[1];
                boutAgg += sir2[2];
                aoutAgg += sir2[3];

                rinAgg -= sir2[0];
                ginAgg -= sir2[1];
                binAgg -= sir2[2];
                ainAgg -= sir2[3];

                yi += w;
            }
        }

        // Writes the blurred pixels into the copy; the original bitmap is left unchanged.
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);

        return blurred;
    }
}
