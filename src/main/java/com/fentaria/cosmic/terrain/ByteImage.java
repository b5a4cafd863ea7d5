/*
 * Holds a raster as a flat byte array in row-major order, either 3 bytes per pixel or 1 byte per
 * cell, and offers per-channel access, drawing, filtering, rotation and compositing on it. Every
 * colour method reaches the array through setPixel and getRed/getGreen/getBlue, which share one
 * offset formula, so out-of-range reads fall back to a constant and out-of-range writes are mostly
 * dropped. The single-byte methods (set, get, checkNearCell, dumpSystemOut) use a different
 * offset, x + width * y, and only make sense on images built with the two-argument constructor.
 * Rotations and blur build new images or snapshots and read from those while writing the result.
 */
package com.fentaria.cosmic.terrain;

/*
    *********************************************************************
    Class: ByteImage
          3 bytes per pixel BGR format. (blue green red)
    *********************************************************************
 */
public final class ByteImage {
    /**
     * Row-major bytes; colour methods assume 3 per pixel, the single-channel methods assume 1, and
     * nothing records which layout an instance uses.
     */
    public byte[] data = null;
    public int width = 0;
    public int height = 0; 

    /**
     * Multiplier that maps an unsigned byte 0..255 into 0..1.
     */
    public static final float byteToFloat = 1.0f / 255.0f;

    /**
     * One byte per pixel, the layout that set, get and the neighbour checks index into.
     */
    public ByteImage (int w, int h) {
        width = w;
        height = h;
        data = new byte[width * height];
    }

    public ByteImage (int w, int h, int channels) {
        width = w;
        height = h;
        data = new byte[width * height * channels];
    }

    /**
     * Wraps the given array as is; writes through this image change the caller's array.
     */
    public ByteImage(byte[] b, int w, int h) {
        data = b;
        width = w;
        height = h;
    }

    /**
     * Packs each 3-byte group into one int: the byte at +2 goes to bits 16–23, +1 to bits 8–15, +0
     * to bits 0–7, with alpha forced to 0xFF. The & 0xFF stops negative bytes from sign-extending
     * over the higher bits. Example: bytes 10, 20, 30 give 0xFF1E140A.
     */
    public int[] toIntArray() {
        int index = 0;
        int[] out = new int[data.length / 3];

        for (int i = 0; i < data.length/3; i++) {
            int aRGB = ((data[index + 2] & 0xFF)<<16 ) | ((data[index + 1] & 0xFF)<<8 ) | ((data[index + 0] & 0xFF)<<0 ) | 0xFF000000;
            out[i] = aRGB;

            index += 3;


        }

        return out;
    }

    /**
     * Uses exactly the same packing as toIntArray.
     */
    public int[] toIntArray565() {
        int index = 0;
        int[] out = new int[data.length / 3];

        for (int i = 0; i < data.length/3; i++) {
            int aRGB = ((data[index + 2] & 0xFF)<<16 ) | ((data[index + 1] & 0xFF)<<8 ) | ((data[index + 0] & 0xFF)<<0 ) | 0xFF000000;
            out[i] = aRGB;

            index += 3;
        }

        return out;
    }


    /**
     * Prints one line per width bytes as signed values; a byte of 0xFF reads as -1 and is printed
     * blank.
     */
    public void dumpSystemOut() {
        for (int i = 0; i < data.length; i++) {
            if (i % width == 0) {
                System.out.println("");
            }

            int value = data[i];
            if (value == -1) {
                System.out.print("   ");
            }
            else {
                System.out.print(String.format("%2d ", value));
            }
        }
    }

    /**
     * Offset is (x + y * width) * 3, e.g. width 4 and (1, 2) gives 27; the three bytes land at
     * offset, offset+1, offset+2 in argument order. Writes with x >= width or past the array end
     * are silently skipped.
     */
    public void setPixel(int x, int y, byte r, byte g, byte b) {
        int offset = x * 3 + y * 3 * width;
        if (( x >= width) || (offset >= data.length))
            return;
        data[offset++] = r;
        data[offset++] = g;
        data[offset++] = b;
    }

    /**
     * Reads the first byte of the pixel; any out-of-range coordinate returns 0, so blur, rotation
     * and shading treat the outside as black.
     */
    public byte getRed(int x, int y) {

        int offset = x * 3 + y * 3 * width;

        if ((x < 0) || (x >= width) || (y < 0) || (y >= height) || (offset >= data.length))
            return 0;

        return data[offset];
    }

    public byte getGreen(int x, int y) {
        int offset = x * 3 + y * 3 * width + 1;

        if ((x < 0) || (x >= width) || (y < 0) || (y >= height) || (offset >= data.length))
            return 0;

        return data[offset];
    }

    public byte getBlue(int x, int y) {

        int offset = x * 3 + y * 3 * width + 2;

        if ((x < 0) || (x >= width) || (y < 0) || (y >= height) || (offset >= data.length))
            return 0;

        return data[offset];
    }


    public void set (int x, int y, byte r) {
        if (x >= width) {
            return;
        }

        int offset = x + width * y;
        if (offset >= data.length) {
            return;
        }
    
        data[offset] = r;
    }
    
    /**
     * Unlike the colour getters, out-of-range cells read as 120 rather than 0.
     */
    public byte get(int x, int y) {
        int offset = x + width * y;

        if ((x < 0) || (x >= width) || (y < 0) || (y >= height) || (offset >= data.length))
            return (byte) 120;

        return data[offset];
    }


    /**
     * Scans only an inner window (columns and rows from 3 up to size-7), so border pixels never
     * raise the maximum; returns 0 when the image is too small for the window.
     */
    public int getMaxRed() {
        int maxR = 0;

        for (int jj = 3; jj < height - 6; jj++) {
            for (int ii = 3; ii < width - 6; ii++) {
                int r = getRed(ii, jj) & 0xFF;
                if (r > maxR)
                    maxR = r;
            }
        }

        return maxR;
    }


    /**
     * Rescales the first channel so the interior maximum maps to 255 and writes it as grey into
     * all three bytes. Example: max 200 and a pixel of 100 give 127.5, stored as 127. The clamp
     * matters because border pixels excluded from getMaxRed can exceed the maximum.
     */
    public void normalize() {
        float maxR = (float) getMaxRed();

        float r;
        for (int jj = 0; jj < height; jj++) {
            for (int ii = 0; ii < width; ii++) {
                r = getRed(ii,jj) & 0xFF;

                r = r / maxR;
                r *= 255;
                if (r > 255) r = 255;

                setPixel(ii, jj, (byte) r, (byte) r, (byte) r);
            }
        }
    }

    /**
     * Applies a 3x3 kernel with weights 1/16, 1/8, 1/4 (summing to 1) to the first channel.
     * Neighbours are read from a cloned snapshot so already blurred pixels never feed later ones,
     * and results go into this image, which is returned. Out-of-range neighbours count as 0: a
     * corner of uniform 100 keeps 9/16 of the weight and becomes 56.
     */
    public ByteImage blurRed() {
        ByteImage bytesNew = new ByteImage(data.clone(), width, height);

        float r, a, b, c, d, e, f, g, h, i;


        float smooth1 = 1.0f / 16.0f;
        float smooth2 = 1.0f / 8.0f;
        float smooth3 = 1.0f / 4.0f;
        for (int jj = 0; jj < height; jj++) {
            for (int ii = 0; ii < width; ii++) {

                a = (float) (bytesNew.getRed(ii - 1, jj - 1) & 0xFF) * smooth1;
                b = (float) (bytesNew.getRed(ii, jj - 1) & 0xFF) * smooth2;
                c = (float) (bytesNew.getRed(ii + 1, jj - 1) & 0xFF) * smooth1;

                d = (float) (bytesNew.getRed(ii - 1, jj) & 0xFF) * smooth2;
                e = (float) (bytesNew.getRed(ii, jj) & 0xFF) * smooth3;
                f = (float) (bytesNew.getRed(ii + 1, jj) & 0xFF) * smooth2;

                g = (float) (bytesNew.getRed(ii - 1, jj + 1) & 0xFF) * smooth1;
                h = (float) (bytesNew.getRed(ii, jj + 1) & 0xFF) * smooth2;
                i = (float) (bytesNew.getRed(ii + 1, jj + 1) & 0xFF) * smooth1;

                r = a + b + c + d + e + f + g + h + i;

                if (r > 255)
                    r = 255;

                setPixel(ii, jj, (byte) r, (byte) r, (byte) r);
            }
        }

        return this;
    }

    /**
     * Shifts row pairs right by a growing amount: rows 2–3 by 1, rows 4–5 by 2, and so on, writing
     * grey. Columns run right to left so each source pixel is read before it is overwritten;
     * columns entering from the left read 0.
     */
    public void shift() {
        float r;
        int rowOffset = 1;
        for (int jj = 2; jj < height; jj += 2) {

            for (int ii = width - 1; ii >= 0; ii--) {
                r = (float) (getRed(ii - rowOffset, jj) & 0xFF);

                setPixel(ii, jj, (byte) r, (byte) r, (byte) r);

                r = (float) (getRed(ii - rowOffset, jj + 1) & 0xFF);

                setPixel(ii, jj + 1, (byte) r, (byte) r, (byte) r);
            }

            rowOffset++;
        }
    }
    

    public void drawLine(int x0, int y0, int x1, int y1, byte[] color) {
        // The road stamps pass an empty colour for "no colour"; it draws nothing (black, which
        // drawImage skips as transparent, would be the same).
        if (color.length == 0)
            return;
        // The three array entries are passed on as r, g, b.
        drawLine(x0, y0, x1, y1, (byte)(color[0] & 0x0FF), (byte)(color[1] & 0x0FF), (byte)(color[2] & 0x0FF));
    }

    /**
     * Coordinates are fractions of the image size, e.g. x0 = 0.25 on width 200 becomes column 50;
     * truncation rounds toward zero.
     */
    public void drawLine(float x0, float y0, float x1, float y1, byte[] color) {
        drawLine((int) (x0 * (float)width), (int) (y0 * (float) height), (int) (x1 * (float)width), (int) (y1 * (float)height), color);
    }
    
    /**
     * Integer Bresenham line: err tracks the offset from the ideal line, and doubling it decides
     * whether to step in x, y or both, so the loop always reaches (x1, y1). The colour is handed
     * to setPixel as b, g, r, so b lands in the pixel's first byte.
     */
    public void drawLine(int x0, int y0, int x1, int y1, byte r, byte g, byte b)
    {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0); 
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1; 
        int err = dx - dy;
        
        while (true) {
            setPixel(x0, y0, b, g, r);           
            if ((x0 == x1) && (y0 == y1)) 
                break;
            int e2 = 2 * err;
            if (e2 > -dy)
            {
                err = err - dy;
                x0 = x0 + sx;
            }
            if (e2 < dx)
            {
                err = err + dx;
                y0 = y0 + sy;
            }
        }       
    }

    /**
     * Looks for an exact match among the 8 neighbours of a single-byte cell, scanning row by row,
     * and returns the first hit as a code 1–9 laid out like a 3x3 grid with 5 as the centre (never
     * returned); 0 means no neighbour matched.
     */
    public int checkNearCell(int i, int j, byte value) {

        if (j - 1 >= 0) {
            if (value == data[(j - 1) * width + (i - 1)])
                return 1;

            if (value == data[(j - 1) * width + (i)])
                return 2;

            if (value == data[(j - 1) * width + (i + 1)])
                return 3;
        }

        // Row j
        if (i - 1 >= 0) {
            if (value == data[(j) * width + (i - 1)])
                return 4;
        }

        if (i + 1 < width) {
            if (value == data[(j) * width + (i + 1)])
                return 6;
        }


        // row j + 1
        if (j + 1 < height) {
            if (value == data[(j + 1) * width + (i - 1)])
                return 7;

            if (value == data[(j + 1) * width + (i)])
                return 8;

            if (i + 1 < width && value == data[(j + 1) * width + (i + 1)])
                return 9;
        }
        return 0;
    }

    /**
     * Same scan and codes as checkNearCell, but a hit is a neighbour strictly greater than value;
     * the comparison is on signed bytes, so stored values 128–255 count as negative.
     */
    public int checkNearCellGreaterThan(int i, int j, byte value)
    {
        // Row j-1
        if (j - 1 >= 0) {
            if (value < data[(j - 1) * width + (i - 1)])
                return 1;

            if (value < data[(j - 1) * width + (i)])
                return 2;

            if (value < data[(j - 1) * width + (i + 1)])
                return 3;
        }

        // Row j
        if (i - 1 >= 0) {
            if (value < data[(j) * width + (i - 1)])
                return 4;
        }

        if (i + 1 < width) {
            if (value < data[(j) * width + (i + 1)])
                return 6;
        }

        // row j + 1
        if (j + 1 < height) {
            if (value < data[(j + 1) * width + (i - 1)])
                return 7;

            if (value < data[(j + 1) * width + (i)])
                return 8;

            if (i + 1 < width && value < data[(j + 1) * width + (i + 1)])
                return 9;
        }
        return 0;
    }

    /**
     * Mean of the three channels scaled to 0..1; pure (255, 0, 0) gives 1/3, and out-of-range
     * pixels give 0.
     */
    public float computeShadeFromPixel(int iImage, int jImage) {
        float r = (float) (getRed(iImage, jImage) & 0xFF);
        float g = (float) (getGreen(iImage, jImage) & 0xFF);
        float b = (float) (getBlue(iImage, jImage) & 0xFF);

        return (r + b + g) / (3.0f * 255.0f);
    }

    /**
     * Writes 0..1 floats in reverse byte order: the pixel's first byte goes to color[2] and its
     * third byte to color[0].
     */
    public void getPixelColor(int iImage, int jImage, float[] color) {
        color[2] = (float) (getRed(iImage, jImage) & 0xFF);
        color[1] = (float) (getGreen(iImage, jImage) & 0xFF);
        color[0] = (float) (getBlue(iImage, jImage) & 0xFF);

        color[0] = color[0] * byteToFloat;
        color[1] = color[1] * byteToFloat;
        color[2] = color[2] * byteToFloat;
    }


    /**
     * Angle is in radians, as Math.sin and Math.cos expect.
     */
    public ByteImage makeRot(float angle) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);

        return makeRotSampled(cos, sin);
    }

    /**
     * The output is a square whose side is the source diagonal plus 2, so any rotation about the
     * centre fits; a 100x100 source gives 143. Source positions are sampled every 1/8 pixel,
     * rotated about the source centre and rounded to the nearest output pixel around the output
     * centre, so several samples hit each output pixel and none is left empty.
     */
    public ByteImage makeRotSampled(float cos, float sin) {
        int sqr = (int) Math.sqrt(width * width + height * height) + 2;

        ByteImage rotImage = new ByteImage(sqr, sqr, 3);

        float x0 = width * 0.5f;
        float y0 = height * 0.5f;

        int ii, jj;
        float r, g, b;
        float x1, y1;

        float rotX0 = rotImage.width * 0.5f;

        float xRot = 0;
        float yRot = 0;
        float xx,yy;


        // sample the source in 1/8 pixel steps so the rotated image has no gaps
        for (y1 = 0; y1 < height -0.5f; y1 += 0.5 * 0.5 * 0.5f) {
            for (x1 = 0; x1 < width - 0.5f; x1 += 0.5 * 0.5 * 0.5f) {

                xx = x1 - x0;
                yy = y1 - y0;

                xRot = (xx * cos - yy * sin);
                yRot = (xx * sin + yy * cos);

                ii = Math.round(xRot + rotX0);
                jj = Math.round(yRot + rotX0);

                // Negative targets are dropped here; setPixel drops those past the right or
                // bottom.
                if ((ii < 0) || (jj < 0)) continue;

                // Each fractional sample reads the colour of the source pixel it falls inside.
                r = (float) (getRed((int) x1, (int) y1) & 0xFF);
                g = (float) (getGreen((int) x1, (int) y1) & 0xFF);
                b = (float) (getBlue((int) x1, (int) y1) & 0xFF);

                rotImage.setPixel(ii, jj, (byte) r, (byte) g, (byte) b);
            }
        }

        return rotImage;
    }

    /**
     * Works on a canvas four times the source diagonal (30x40 gives 200x200): the source is first
     * copied centred into copyImage, then three shear passes each read the previous image and
     * write a new one, truncating coordinates to ints.
     */
    public ByteImage makeRot2(float angle) {
        float scale = 4.0f;
        int sqr = (int) ((int) Math.sqrt(width * width + height * height) * scale);
        ByteImage rotImage = new ByteImage(sqr, sqr, 3);

        ByteImage copyImage = new ByteImage(sqr, sqr, 3);

        float x0 = width * 0.5f;
        float y0 = height * 0.5f;

        int ii, jj;
        float r, g, b;

        float rotX0 = rotImage.width * 0.5f;

        if (angle > Math.PI / 2)
            angle *= 1.0f;

        // rotation done as three shears: x by tan(angle / 2), y by sin(angle), x again
        float tanHalf = (float) Math.tan(angle / 2.0f);

        float xRot, yRot;

        // copy the source centered into the larger image
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)  {

                xRot = x - x0;
                yRot = y - y0;

                ii = (int) (xRot + rotX0);
                jj = (int) (yRot + rotX0);

                if ((ii < 0) || (jj < 0)) continue;

                r = (float) (getRed(x, y) & 0xFF);
                g = (float) (getGreen(x, y) & 0xFF);
                b = (float) (getBlue(x, y) & 0xFF);

                copyImage.setPixel(ii, jj, (byte) r, (byte) g, (byte) b);
            }
        }

        // First pass: x moves by -(y - centre) * tanHalf while y stays, reading copyImage.
        for (int y = 0; y < copyImage.height; y++)
        {
            for (int x = 0; x < copyImage.width; x++)
            {
                int newX = (int) (1.0f * (x - rotX0) - (y - rotX0) * tanHalf + rotX0);
                int newY = (int) (0.0f * (x - rotX0) + 1.0f * (y - rotX0) + rotX0);
                if ((newX < 0) || (newY < 0)) continue;
                int redV = copyImage.getRed(x, y);
                int greenV = copyImage.getGreen(x, y);
                int blueV = copyImage.getBlue(x, y);

                rotImage.setPixel(newX, newY, (byte) redV, (byte) greenV, (byte) blueV);
            }
        }

        // Second pass: y moves by (x - centre) * sin(angle) while x stays, reading the first pass
        // result.
        float sinTheta = (float) Math.sin(angle);
        ByteImage rotImage2 = new ByteImage(sqr, sqr, 3);
        for (int y = 0; y < copyImage.height; y++)
        {
            for (int x = 0; x < copyImage.width; x++)
            {
                int newX = (int) (1.0f * (x - rotX0) - 0.0f * (y - rotX0) + rotX0);
                int newY = (int) ((x - rotX0) * sinTheta + 1.0f * (y - rotX0) + rotX0);
                if ((newX < 0) || (newY < 0)) continue;
                int redV = rotImage.getRed(x, y);
                int greenV = rotImage.getGreen(x, y);
                int blueV = rotImage.getBlue(x, y);

                rotImage2.setPixel(newX, newY, (byte) redV, (byte) greenV, (byte) blueV);
            }
        }

        // Third pass repeats the first x shear, reading the second pass result.
        ByteImage rotImage3 = new ByteImage(sqr, sqr, 3);
        for (int y = 0; y < copyImage.height; y++)
        {
            for (int x = 0; x < copyImage.width; x++)
            {
                int newX = (int) (1.0f * (x - rotX0) - (y - rotX0) * tanHalf + rotX0);
                int newY = (int) (0.0f * (x - rotX0) + 1.0f * (y - rotX0) + rotX0);
                if ((newX < 0) || (newY < 0)) continue;
                int redV = rotImage2.getRed(x, y);
                int greenV = rotImage2.getGreen(x, y);
                int blueV = rotImage2.getBlue(x, y);

                rotImage3.setPixel(newX, newY, (byte) redV, (byte) greenV, (byte) blueV);
            }
        }

        return rotImage3;
    }

    /**
     * Copies image onto this one with its top-left at (x, y), clipped to this image; pixels whose
     * three bytes are all 0 are left out, acting as transparency. With shading, the source colour
     * is scaled by 1.5 times the destination's brightness, capped at 1.
     */
    public void drawImage(ByteImage image, int x, int y, boolean shading) {
        int x0 = 0;
        int y0 = 0;
        int x1, y1;


        // When the image starts left of the edge, drawing begins at source column -x.
        x0 = -x;
        if (x0 < 0) x0 = 0;

        if (x0 >= width)
            return;

        y0 = -y;
        if (y0 < 0) y0 = 0;

        if (y0 >= height)
            return;

        // End column is clipped so the copy stops at the right edge: width 100, image width 30 and
        // x = 80 give x1 = 20, so source columns 0–19 land on 80–99.
        x1 = image.width;
        if (x1 + x > width) x1 = width - x;

        y1 = image.height;
        if (y1 + y > height) y1 = height - y;

        int rr, gg, bb;
        float r, g, b;

        for (int yy = y0; yy < y1; yy++) {
            for (int xx = x0; xx < x1; xx++) {
                int xx2 = xx + x;
                int yy2 = yy + y;

                rr = image.getRed(xx, yy) & 0xFF;
                gg = image.getGreen(xx, yy) & 0xFF;
                bb = image.getBlue(xx, yy) & 0xFF;

                if ((rr > 0) || (gg > 0) || (bb > 0)) {
                    if (shading) {
                        r = rr;
                        g = gg;
                        b = bb;

                        float landR = (float) (getRed(xx2, yy2) & 0xFF);
                        float landG = (float) (getGreen(xx2, yy2) & 0xFF);
                        float landB = (float) (getBlue(xx2, yy2) & 0xFF);

                        // Brightness is read from the destination pixel before it is overwritten;
                        // bright ground keeps the sprite colour, dark ground darkens it.
                        float shade = computeShadeFromPixel(xx2, yy2);
                        shade = shade * 1.5f;
                        if (shade > 1) shade = 1;


                        r = shade * r;
                        g = shade * g;
                        b = shade * b;

                        // With a blend weight of 0 the result is purely the shaded sprite colour;
                        // landR/G/B contribute nothing.
                        float shadeTerrain = 0.0f;

                        r = (1 - shadeTerrain) * r + shadeTerrain * landR;
                        g = (1 - shadeTerrain) * g + shadeTerrain * landG;
                        b = (1 - shadeTerrain) * b + shadeTerrain * landB;

                        setPixel(xx2, yy2, (byte) r, (byte) g, (byte) b);
                    }
                    else {
                        setPixel(xx2, yy2, (byte) rr, (byte) gg, (byte) bb);
                    }
                }
            }
        }
    }

}
