/*
 * Lays out a string as one textured quad particle per glyph from a bitmap font's character table,
 * paging through text that does not fit a fixed area. setText(String) resets the page cursor, runs
 * the layout from offset 0, then emits particles and runs one start, preDraw and stop pass. The
 * layout loads the font lazily if needed and places glyphs line by line, wrapping at the area's
 * width. It stops at '<', at the area's bottom or when the pool runs out, and records in
 * pageEndCursor where the next page begins for pageDown. initalizeGeometry sizes the shared index,
 * vertex, color and UV arrays, and updateParticleGeometry fills four vertices of them per
 * particle.
 */
package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * A TextParticleGroup is a ParticleGroup that knows how to load and write a text bitmap font.
 */
public final class TextParticleGroup extends ParticleGroup
{
    private static final long serialVersionUID = 1L;
    public String             text             = "";
    public String             fontDataPath     = null;
    /**
     * The default area is 427 by 240, compared directly against glyph pixel bounds in the layout.
     */
    public float              textAreaWidth    = 854f / 2.0f;
    public float              textAreaHeight   = 480f / 2.0f;

    /**
     * Null until a font is set or loaded; the layout loads it from fontDataPath on first use.
     */
    FontData                  fd               = null;
    /**
     * Absolute character offset into text where the next page starts; pageDown passes it back to
     * the layout, which adds to it rather than resetting it.
     */
    int                       pageEndCursor    = 0;

    public TextParticleGroup()
    {
        type = 7;

    }

    /**
     * @param pg TextParticleGroup to set from
     */
    @Override
    public void set(ParticleGroup pg)
    {
        super.set(pg);
        if (pg instanceof TextParticleGroup)
        {
            final TextParticleGroup tpg = (TextParticleGroup) pg;

            // The font reference is shared between both groups, not duplicated.
            fd = tpg.fd;
            text = tpg.text;
            fontDataPath = tpg.fontDataPath;
            textAreaWidth = tpg.textAreaWidth;
            textAreaHeight = tpg.textAreaHeight;
            pageEndCursor = tpg.pageEndCursor;
        }
    }

    @Override
    protected void createParticles(final int count)
    {
        maxCount = count;
        for (int i = 0; i < maxCount; i++)
        {
            // updateParticleGeometry casts every particle to TextParticle, so the pool must hold
            // only this type.
            final Particle p = new TextParticle();

            pool.push(p);
        }
    }

    @Override
    public void initalizeGeometry(final int particleCount)
    {
        // Each particle is a quad of four vertices and two triangles, (0,1,2) and (3,2,1); iCount
        // is a short, so particleCount times four must stay within 32767.
        final int vertexCount = particleCount * 4;
        indicesPerParticle = 6;
        final short[] indices = new short[particleCount * 6];

        // Create indices
        short iCount = 0;

        for (int i = 0; i < particleCount; i++)
        {
            final int offset = i * indicesPerParticle;
            indices[offset + 0] = iCount;
            indices[offset + 1] = (short) (iCount + 1);
            indices[offset + 2] = (short) (iCount + 2);
            indices[offset + 3] = (short) (iCount + 3);
            indices[offset + 4] = (short) (iCount + 2);
            indices[offset + 5] = (short) (iCount + 1);
            iCount += 4;
        }
        getShape().getGeometry().indicesBuffer.allocateBuffer(indices);

        // Create verts
        vertexArray.data = new float[vertexCount * 3];

        // Create colors
        colorArray.data = new float[vertexCount * 4];

        // Fills every RGBA component with 1, so each vertex starts opaque white.
        for (int i = 0; i < vertexCount * 4; i++)
        {
            colorArray.data[i] = 1f;
        }

        // Create initial UV
        uvArray.data = new float[vertexCount * 2];
        // Steps eight floats at a time, the four two-component UVs of one quad.
        for (int i = 0; i < uvArray.data.length; i += 8)
        {
            uvArray.data[i + 0] = 0f;
            uvArray.data[i + 1] = 0f;
            uvArray.data[i + 2] = 0f;
            uvArray.data[i + 3] = 1f;
            uvArray.data[i + 4] = 1f;
            uvArray.data[i + 5] = 0f;
            uvArray.data[i + 6] = 1f;
            uvArray.data[i + 7] = 1f;
        }

        getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data);
        getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data);
        getShape().getGeometry().textureCoordArray = new DataBuffer[1];
        getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
        getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data);
        // The arrays are rewritten for each layout, so the geometry is not marked static.
        getShape().getGeometry().staticHint = false;
    }

    @Override
    public void resetParticle(final Particle p, final Matrix4f emitMat)
    {
        // With a null emitMat, the corner vectors keep their previous values.
        // The velocity still copies whatever dir currently holds.
        if (emitMat != null)
        {
            // dir is always 0 in TextParticleGroup
            dir.set(0, 0, 0);

            p.upperLeftVec.set(upperLeftVecSrc);
            p.upperRightVec.set(upperRightVecSrc);

            emitMat.transformVector(p.upperLeftVec);
            emitMat.transformVector(p.upperRightVec);
        }

        // init velocity
        p.velocity.set(dir);

        // init lifetime
        p.computeLifetimeInverse(lifetime);
        // Starting frameCount at 0 makes the interpolation factor in updateParticleGeometry start
        // at 0, so scale and color begin at their start values.
        p.frameCount = 0;
    }

    /**
     * Clears all particles to the particle pool.
     */
    public void pushBackAllLivePool()
    {
        // Drains liveList until pop returns null, so every live particle is available again to
        // emitParticle.
        Particle p = liveList.pop();
        while (p != null)
        {
            pool.push(p);

            p = liveList.pop();
        }
    }

    @Override
    public void updateParticleGeometry(final Particle pIn, final int count)
    {
        final TextParticle p = (TextParticle) pIn;
        // UPDATE Scale
        final float alpha = p.frameCount * p.lifetimeInverse;
        scale.interpolate(startScale, finalScale, alpha);

        // UPDATE verts
        upperLeftScaled.set(p.upperLeftVec);
        // Both vectors are scaled by scale.x along x and by scale.y along y.
        upperLeftScaled.x *= scale.x;
        upperLeftScaled.y *= scale.y;
        upperRightScaled.set(p.upperRightVec);
        upperRightScaled.x *= scale.x;
        upperRightScaled.y *= scale.y;

        // With upperLeft (-w,h) and upperRight (w,h), the four corners come out as (-w,h),
        // (-w,-h), (w,h) and (w,-h) around the position, matching the two triangles built in
        // initalizeGeometry.
        vertexArray.addAndSetCoord(p.position, upperLeftScaled);
        vertexArray.subAndSetCoord(p.position, upperRightScaled);
        vertexArray.addAndSetCoord(p.position, upperRightScaled);
        vertexArray.subAndSetCoord(p.position, upperLeftScaled);

        // UPDATE color
        MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp); // TODO can this be done in place?
        colorArray.setColor4x4(colorInterp);

        // UPDATE UV

        // Note UV Y is flipped
        final int uvCount = count * 4 * 2;
        // Each particle slot owns eight UV floats, so slot 3 writes from index 24; the V values
        // stored by the layout are negated here.
        uvArray.data[uvCount + 0] = p.uvArray[0];
        uvArray.data[uvCount + 1] = -p.uvArray[1];

        uvArray.data[uvCount + 2] = p.uvArray[2];
        uvArray.data[uvCount + 3] = -p.uvArray[3];

        uvArray.data[uvCount + 4] = p.uvArray[4];
        uvArray.data[uvCount + 5] = -p.uvArray[5];

        uvArray.data[uvCount + 6] = p.uvArray[6];
        uvArray.data[uvCount + 7] = -p.uvArray[7];
    }

    public void setFontAndLoad(final String fontDataPath)
    {
        this.fontDataPath = fontDataPath;
        // Clearing first means a failed load leaves fd null; the error is only printed, and the
        // kept path lets the next layout try again.
        fd = null;
        // TODO need a FontData holder class to pass around in Debug instead of preloading this FontData
        try
        {
            fd = FontData.loadFontFile(fontDataPath);
        } catch (final Exception e)
        {
            System.out.println("setFont " + fontDataPath);
            e.printStackTrace();
        }
    }

    /**
     * Takes an already loaded font without reading any file.
     */
    public void setFont(final String fontRelativePath, final FontData fontData)
    {
        fontDataPath = fontRelativePath;
        fd = fontData;
    }

    /**
     * Sets words, runs them through the font filter, and sets them ready to draw.
     * 
     * @param textIn
     * 
     * @return the new, total stopCount;
     */
    public int setText(final String textIn)
    {
        text = textIn;
        pageEndCursor = 0;
        // The layout returns all its particles to the pool, so out is the glyph count of the first
        // page, which is also the returned value.
        final int out = setText(0, text);
        int pCount = 0;
        Particle p = emitParticle();
        while (p != null)
        {
            // Caps the emit loop at 200 extra particles so a very long text cannot keep it
            // running.
            if (++pCount > 200)
            {
                System.out.println("ERROR - Debug text is very long: " + text);
                break;
            }
            p = emitParticle();
        }
        start();
        preDraw(null);
        stop();

        return out;
    }

    public int setText(final int indexOffset, final String textIn)
    {
        // Without a font and without a path there is nothing to load, so it throws; if loading
        // fails, the lookup of fd below throws and the catch returns 0.
        if (fd == null)
        {
            if (fontDataPath == null)
            {
                throw new RuntimeException(this + " setText() " + textIn);
            }
            System.out.println("\n\n\n\nSETTING TEXT... NEED TO LOAD FONT\n\n\n" + textIn);
            setFontAndLoad(fontDataPath);
        }
        final BufferedReader bReader = new BufferedReader(new StringReader(textIn));
        // Returns any live particles so the new page can draw from the whole pool.
        pushBackAllLivePool();

        int cursorX = 0;
        int cursorY = 0;

        // Divides pixel values by 256, both for atlas UVs and for quad size and position; for
        // example ch.x 128 gives u 0.5.
        final float uvScale = 1f / 256f;
        final float letterScaleX = 1f;
        final float letterScaleY = 1f;
        final int lineHeight = 32; // TODO eliminate this, separate from padding

        int charCode;

        // If reading throws before the layout finishes, the catch below sets stopCount to 0.
        stopCount = pool.getCount();
        try
        {
            // Skips characters, newlines included, which matches how pageEndCursor counts them.
            bReader.skip(indexOffset);
            String stringLine = bReader.readLine();
            boolean filled = false;
            FontDataChar ch;

            while ((stringLine != null) && !filled)
            {
                for (int i = 0; i < stringLine.length(); i++)
                {
                    // The char value indexes charTable directly; a code past the table's end
                    // throws and the catch makes the result 0.
                    charCode = stringLine.charAt(i);
                    // Text after '<' stays for a later page.
                    if (charCode == '<')
                    {
                        // '<' ends the page
                        filled = true;
                        break;
                    } else
                    {
                        ch = fd.charTable[charCode];
                        int left = cursorX + ch.xoffset;
                        int top = cursorY + ch.yoffset;
                        int right = left + ch.width;
                        int bottom = top + ch.height;

                        // Wrap to the next line when the letter passes the right edge
                        if (right * letterScaleX >= textAreaWidth)
                        {
                            cursorX = 0;
                            cursorY += lineHeight;
                            left = cursorX + (ch.xoffset);
                            top = cursorY + (ch.yoffset);
                            right = left + ch.width;
                            bottom = top + ch.height;
                        }

                        // Checked after the wrap, so a wrapped glyph that falls below the area
                        // ends the page.
                        if (bottom * letterScaleY >= textAreaHeight)
                        {
                            filled = true;
                            // This glyph is not laid out, so the next page starts with it.
                            pageEndCursor--;
                            break;
                        }

                        TextParticle p = (TextParticle) emitParticle();

                        if (p == null)
                        {
                            System.out.println("liveList.getCount()" + liveList.getCount());
                            System.out.println("pool.getCount()" + pool.getCount());
                            filled = true;
                            // This glyph is not laid out, so the next page starts with it.
                            pageEndCursor--;
                            break;
                        }
                        // Center and half extents of the glyph box; for a box from (0,0) to
                        // (20,32) the center is (10,16) and the corners are ±10/256 by 16/256.
                        final float middleX = (left + right) * 0.5f;
                        final float middleY = (top + bottom) * 0.5f;

                        final float halfWidth = (right - left) * 0.5f;
                        final float halfHeight = ((bottom - top)) * 0.5f;

                        p.position.x = startScale.x * middleX * letterScaleX * uvScale;
                        p.position.y = -(startScale.x * middleY * letterScaleX * uvScale); // startScale.x instead of startScale.y????

                        p.position.z = -0f;
                        p.upperLeftVec.x = -halfWidth * letterScaleX * uvScale;
                        p.upperLeftVec.y = halfHeight * letterScaleX * uvScale;
                        p.upperLeftVec.z = 0f;

                        p.upperRightVec.x = halfWidth * letterScaleX * uvScale;
                        p.upperRightVec.y = halfHeight * letterScaleX * uvScale;

                        p.upperRightVec.z = 0f;

                        // Advances by the font's xadvance, not the glyph width, so spacing follows
                        // the font.
                        cursorX += ch.xadvance;

                        // Note UV Y is flipped
                        p.uvArray[0] = ch.x * uvScale;
                        p.uvArray[1] = 1f - (ch.y * uvScale); // bot left
                        p.uvArray[2] = ch.x * uvScale;
                        p.uvArray[3] = 1f - ((ch.y + ch.height) * uvScale); // top left
                        p.uvArray[4] = (ch.x + ch.width) * uvScale;
                        p.uvArray[5] = 1f - (ch.y * uvScale); // bottom right
                        p.uvArray[6] = (ch.x + ch.width) * uvScale;
                        p.uvArray[7] = 1f - ((ch.y + ch.height) * uvScale); // top right
                    }
                }

                stringLine = bReader.readLine();

                // Counts the newline between two lines as one character, only while the page is
                // still open.
                if (stringLine != null && !filled)
                {
                    pageEndCursor++;
                }

                cursorX = 0;
                cursorY += lineHeight;
            }
            stopCount = liveList.getCount();
            // Adds the placed glyphs plus one. For "ab<cd" two glyphs give 3, so the next page
            // starts at 'c' past the '<'. For "ab\ncd" it gives 1 + 4 + 1 = 6, beyond the length
            // of 5, so pageDown stops.
            pageEndCursor += stopCount + 1;

        } catch (final Exception e)
        {
            System.out.println("setText() " + text);
            e.printStackTrace();
            // A failure reports zero glyphs, which makes pageDown return false.
            stopCount = 0;
        }
        // Particles go back to the pool, so the page size is carried only by the returned
        // stopCount.
        pushBackAllLivePool();
        return stopCount;
    }

    public boolean pageDown()
    {
        // Returns true only when the following page placed at least one glyph; unlike
        // setText(String) it does not run the emit and draw pass.
        if (pageEndCursor < text.length())
            return (setText(pageEndCursor, text) != 0);
        else
            return false;
    }
}
