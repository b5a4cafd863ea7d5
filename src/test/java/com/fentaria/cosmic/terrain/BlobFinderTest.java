/*
 * Checks that BlobFinder.detectBlobs splits a byte image into regions of pixels holding the blob
 * value, joined only through edge neighbours. Each blob is reported in the order its first pixel
 * is met scanning row by row, and the blob's index is written per pixel into a ByteImage read as
 * get(x, y). makeColorImage then turns such a label array into RGB triples. The image helper
 * builds the row-major input from strings of '#' and '.'.
 */
package com.fentaria.cosmic.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;

import org.junit.Test;

public class BlobFinderTest
{
    /**
     * As a signed byte this is -1; it is also the blob value passed to detectBlobs.
     */
    private static final byte W = (byte) 0xff;
    private static final byte L = 0;

    /** Rows of '#' (blob value 0xff) and '.' (0). */
    private static byte[] image(String... rows)
    {
        // The width is taken from the first row, so all rows must be equally long; pixel (x, y)
        // lands at y * width + x.
        byte[] data = new byte[rows.length * rows[0].length()];
        int i = 0;
        for (String row : rows)
        {
            for (char c : row.toCharArray())
            {
                data[i++] = (c == '#') ? W : L;
            }
        }
        return data;
    }

    @Test
    public void separatesTwoRegionsWithTheirMassesInScanOrder()
    {
        byte[] mono = image(
            "##....",
            "##....",
            "#...##",
            "....##",
            "...###");
        ByteImage labels = new ByteImage(6, 5);
        BlobFinder finder = new BlobFinder(labels);
        ArrayList<BlobFinder.Blob> blobs = new ArrayList<BlobFinder.Blob>();
        finder.detectBlobs(mono, 0, -1, (byte) 0xff, blobs);

        assertEquals(2, blobs.size());
        // the blob met first (top left) is label 0 and comes first in the list
        assertEquals(5, blobs.get(0).mass);
        assertEquals(7, blobs.get(1).mass);

        assertEquals(0, labels.get(0, 0));
        assertEquals(0, labels.get(0, 2));
        assertEquals(1, labels.get(4, 2));
        assertEquals(1, labels.get(3, 4));
        // background gets the empty label
        assertEquals(-1, labels.get(2, 0));
        assertEquals(-1, labels.get(0, 4));

        // every pixel has either the empty label or the label of a blob with that many pixels
        int[] counted = new int[2];
        // Indexing counted by label also fails the test if any label other than -1, 0 or 1 was
        // written.
        for (byte b : labels.data)
        {
            if (b != -1)
            {
                counted[b]++;
            }
        }
        assertEquals(5, counted[0]);
        assertEquals(7, counted[1]);
    }

    @Test
    public void diagonalTouchDoesNotJoinButWindingPathsDo()
    {
        byte[] mono = image(
            "#.#####",
            ".#....#",
            "..###.#",
            "..#...#",
            "..#####");
        ByteImage labels = new ByteImage(7, 5);
        ArrayList<BlobFinder.Blob> blobs = new ArrayList<BlobFinder.Blob>();
        new BlobFinder(labels).detectBlobs(mono, 0, -1, (byte) 0xff, blobs);

        // (0,0) alone, the long spiral, and (1,1) alone
        assertEquals(3, blobs.size());
        // Scan order gives (0,0) label 0 and the spiral, first met at (2,0), label 1. The spiral
        // counts 5 + 1 + 4 + 2 + 5 = 17 pixels by row. (1,1) is met last.
        assertEquals(1, blobs.get(0).mass);
        assertEquals(17, blobs.get(1).mass);
        assertEquals(1, blobs.get(2).mass);
        // (2,0) and (3,2) meet only by going round the right column, the bottom row and up column
        // 2, so this checks the whole path is followed.
        assertEquals(labels.get(2, 0), labels.get(3, 2));
        assertNotEquals(labels.get(0, 0), labels.get(1, 1));
    }

    @Test
    public void colorImageIsBlackForEmptyAndDistinctPerLabel()
    {
        byte[] labels = { -1, 0, 1, 2, 0 };
        byte[] rgb = new byte[labels.length * 3];
        new BlobFinder(new ByteImage(5, 1)).makeColorImage(labels, rgb);
        assertEquals(0, rgb[0]);
        assertEquals(0, rgb[1]);
        assertEquals(0, rgb[2]);
        // the same label gives the same colour, different labels differ
        for (int c = 0; c < 3; c++)
        {
            // Pixels 1 and 4 both carry label 0, so their RGB triples start at offsets 3 and 12.
            assertEquals(rgb[3 + c], rgb[12 + c]);
        }
        assertNotEquals(colour(rgb, 1), colour(rgb, 2));
        assertNotEquals(colour(rgb, 2), colour(rgb, 3));
        assertNotEquals(colour(rgb, 1), colour(rgb, 3));
        assertNotEquals(0, colour(rgb, 1));
    }

    private static int colour(byte[] rgb, int pixel)
    {
        // Packs a pixel's three bytes into one 24-bit int, masking each so negative bytes don't
        // spread sign bits.
        return ((rgb[pixel * 3] & 0xff) << 16) | ((rgb[pixel * 3 + 1] & 0xff) << 8) | (rgb[pixel * 3 + 2] & 0xff);
    }
}
