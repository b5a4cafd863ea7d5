package com.fentaria.cosmic.terrain;

import java.util.ArrayList;

/**
 * Finds the connected regions ("blobs") of a mono image and labels them in the ByteImage given to
 * the constructor, one byte per pixel at x + y * width.
 * <p>
 * Pixels equal to the blob value belong to blobs; pixels sharing an edge (4-neighbourhood) belong
 * to the same blob. Blobs are numbered in the order the row-major scan first meets them, so blob k
 * of the list carries label firstLabel + k and the blob touching the top left corner comes first
 * (on an island map, the sea). All other pixels get the empty label. Labels are bytes: a label that
 * would reach {@link #OVERFLOW_LABEL} is written as OVERFLOW_LABEL, so the surplus blobs share that
 * value (the terrain code skips labels of 120 and above) instead of wrapping round into the empty
 * label -1.
 */
public class BlobFinder
{
    /**
     * Shared label of every blob past the 120th (with firstLabel 0).
     */
    static final int OVERFLOW_LABEL = 120;

    /**
     * One connected region.
     */
    public static class Blob
    {
        /**
         * Number of pixels in the region.
         */
        public int mass = 0;
    }

    private final ByteImage labelImage;

    /**
     * @param labelImage receives the labels; its size must match the source images
     */
    public BlobFinder(ByteImage labelImage)
    {
        this.labelImage = labelImage;
    }

    /**
     * Labels the blobs of src into the label image and appends one Blob per region, in label
     * order, to blobs.
     *
     * @param src mono image, width * height bytes of the label image
     * @param firstLabel label of the first blob found; later blobs count up from it
     * @param emptyLabel label written to every pixel outside the blobs
     * @param blobValue the src value that marks blob pixels, e.g. (byte) 0xff from
     *            HeightField.threshold
     * @param blobs receives the blobs found
     */
    public void detectBlobs(byte[] src, int firstLabel, int emptyLabel, byte blobValue, ArrayList<Blob> blobs)
    {
        final int width = labelImage.width;
        final int height = labelImage.height;
        final int count = width * height;
        final byte[] labels = labelImage.data;

        final boolean[] visited = new boolean[count];
        final int[] stack = new int[count];
        int label = firstLabel;

        for (int start = 0; start < count; start++)
        {
            if (src[start] != blobValue)
            {
                labels[start] = (byte) emptyLabel;
                continue;
            }
            if (visited[start])
            {
                continue;
            }

            // Flood fill the new region with an explicit stack; every pixel is pushed once.
            final byte labelByte = (byte) Math.min(label, OVERFLOW_LABEL);
            final Blob blob = new Blob();
            int top = 0;
            stack[top++] = start;
            visited[start] = true;
            while (top > 0)
            {
                final int index = stack[--top];
                labels[index] = labelByte;
                blob.mass++;

                final int x = index % width;
                if (x > 0)
                {
                    top = push(src, blobValue, visited, stack, top, index - 1);
                }
                if (x < width - 1)
                {
                    top = push(src, blobValue, visited, stack, top, index + 1);
                }
                if (index >= width)
                {
                    top = push(src, blobValue, visited, stack, top, index - width);
                }
                if (index + width < count)
                {
                    top = push(src, blobValue, visited, stack, top, index + width);
                }
            }

            blobs.add(blob);
            label++;
        }
    }

    private static int push(byte[] src, byte blobValue, boolean[] visited, int[] stack, int top, int index)
    {
        if (!visited[index] && src[index] == blobValue)
        {
            visited[index] = true;
            stack[top++] = index;
        }
        return top;
    }

    /**
     * Debug view of a label (or region type) image: 3 bytes per pixel in ByteImage's blue, green,
     * red order. The empty label -1 is black; every other value gets its own bright colour, with
     * hues spread by the golden ratio so neighbouring labels look different.
     *
     * @param labels one byte per pixel
     * @param rgb at least 3 * labels.length bytes
     */
    public void makeColorImage(byte[] labels, byte[] rgb)
    {
        for (int i = 0; i < labels.length; i++)
        {
            final int offset = i * 3;
            final int value = labels[i];
            if (value == -1)
            {
                rgb[offset] = 0;
                rgb[offset + 1] = 0;
                rgb[offset + 2] = 0;
                continue;
            }

            final float hue = ((value & 0xff) * 0.618034f) % 1.0f;
            // HSV to RGB with full saturation and value.
            final float h6 = hue * 6f;
            final int sector = (int) h6;
            final float f = h6 - sector;
            float r, g, b;
            switch (sector)
            {
                case 0: r = 1f; g = f; b = 0f; break;
                case 1: r = 1f - f; g = 1f; b = 0f; break;
                case 2: r = 0f; g = 1f; b = f; break;
                case 3: r = 0f; g = 1f - f; b = 1f; break;
                case 4: r = f; g = 0f; b = 1f; break;
                default: r = 1f; g = 0f; b = 1f - f; break;
            }
            rgb[offset] = (byte) (b * 255f);
            rgb[offset + 1] = (byte) (g * 255f);
            rgb[offset + 2] = (byte) (r * 255f);
        }
    }
}
