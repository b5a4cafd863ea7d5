/*
 * Draws a rotated stamp image repeatedly along a straight line into a destination image.
 * drawStampPath rotates the stamp toward the end point and can blank random pixels in the rotated
 * result. It then steps along the line in half-stamp increments, drawing at each step, until the
 * position projected on the direction reaches the end.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2f;

public class ByteImageUtils {
    static void drawStampPath(ByteImage stamp, ByteImage dst, Vector2f pos, Vector2f endPt, boolean alphaNoise) {

        float size;
        if (stamp.width < stamp.height) {
            size = stamp.width;
        } else {
            size = stamp.height;
        }
        // Step length comes from the smaller side minus one; a 9x9 stamp gives size 8 and steps of
        // 4.
        size -= 1;

        Vector2f dir = new Vector2f();
        Vector2f perp = new Vector2f();

        dir.set(endPt);
        dir.sub(pos);
        dir.normalize();

        perp.x = dir.y;
        perp.y = -dir.x;

        // Precalculate stamp offset.
        Vector2f posOffset = new Vector2f();
        {
            // Precalculate no rot offset.
            posOffset.x = -stamp.width * 0.5f;
            posOffset.y = -stamp.width * 0.5f;

            float angle = 0;

            // Rotate to Y.
            {
                float x = 0;
                float y = -1;

                angle = (float)Math.atan2(y, x);

                ByteImage copyStamp = stamp.makeRot(angle);

                posOffset.set(x, y);
                posOffset.scale(-copyStamp.width * 0.5f);
                perp.x = y;
                perp.y = -x;
                posOffset.add(perp);

                // No rot.
                posOffset.x = -copyStamp.width * 0.5f;
                posOffset.y = -copyStamp.width * 0.5f;
            }

            ByteImage rotStamp = stamp.makeRot((float)Math.atan2(dir.y, dir.x));

            // Randomly distribute alpha.
            if (alphaNoise) {
                // Zeroes width*4 randomly chosen pixels of rotStamp, with both coordinates drawn
                // from the width range.
                for (int i = 0; i < rotStamp.width * 4; i++) {
                    int x = (int)(Math.random() * rotStamp.width);
                    int y = (int)(Math.random() * rotStamp.width);
                    rotStamp.setPixel(x, y, (byte)0, (byte)0, (byte)0);
                }
            }

            Vector2f delta = new Vector2f(dir);
            delta.normalize();
            delta.scale(size);

            Vector2f nextPos = new Vector2f();
            nextPos.set(pos);
            delta.normalize();
            delta.scale(0.5f * size);
            nextPos.add(delta);

            // Project points onto line for ordering test.
            float end = endPt.dot(dir);
            // next starts at the unadvanced start's projection, but pos is then moved half a step
            // in place, so the caller's vector changes and the first stamp lands half a step
            // along. Tracing a 9x9 stamp from x=0 to x=20, stamps fall at 4, 8, 12 and 16, and the
            // loop stops when next reaches 20.
            float next = pos.dot(dir);

            pos.add(delta);

            delta.normalize();
            delta.scale(0.5f * size);

            while (next < end) {
                dst.drawImage(rotStamp, Math.round(pos.x + posOffset.x), Math.round(pos.y + posOffset.y), false);
                pos.add(delta);

                next = pos.dot(dir);
            }
        }
    }
}
