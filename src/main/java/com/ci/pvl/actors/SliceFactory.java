/*
 * Keeps a static table of named cross-section outlines for extrusion, filled once in the static
 * initializer with anonymous SliceMaker subclasses. makeSlice looks a name up and returns that
 * maker's points. Each outline lies in the z = 0 plane and repeats its first point at the end, so
 * the ring closes.
 */
package com.ci.pvl.actors;

import com.fentaria.vecmath.Vector3f;

import java.util.HashMap;

public class SliceFactory
{
    /**
     * Keys are matched exactly, including case, against the names put in below.
     */
    static HashMap<String, SliceMaker> map = new HashMap<String, SliceMaker>();
    static
    {
        map.put("SQUARE",new SliceMaker()
        {
          @Override
          public Vector3f [] makeSlice(float ... widths)
          {
            Vector3f [] slice = new Vector3f[5];
            float width = widths[0];
            slice[0] = new Vector3f(-width, width, 0);
            slice[1] = new Vector3f(width, width, 0);
            slice[2] = new Vector3f(width, -width, 0);
            slice[3] = new Vector3f(-width, -width, 0);
            slice[4] = new Vector3f(slice[0]);
            return slice;
          }
        }
        );
        map.put("TRAPEZOID",new SliceMaker()
        {
          @Override
          public Vector3f [] makeSlice(float ... widths)
          {
            Vector3f [] slice = new Vector3f[5];
            float neckWidth = .75f * widths[0];
            // flareWidth is multiplied by neckWidth again below, so the lower half-width grows
            // with the square of the width: widths[0] of 1 gives a neck of 0.75, a flare of 1.35
            // and lower x of ±1.0125.
            float flareWidth = 1.8f * neckWidth;
            slice[0] = new Vector3f(-neckWidth,neckWidth,0);
            slice[1] = new Vector3f(neckWidth,neckWidth,0);
            slice[2] = new Vector3f(neckWidth*flareWidth, -neckWidth,0);
            slice[3] = new Vector3f(-neckWidth*flareWidth, -neckWidth,0);
            slice[4] = new Vector3f(slice[0]);
            return slice;
          }
        }
        );
        map.put("SQUARE-PEAK",new SliceMaker()
        {
          @Override
          public Vector3f [] makeSlice(float ... widths)
          {
            Vector3f [] slice = new Vector3f[6];
            float width = widths[0];
            // The top point at 1.2 times the width, above shoulders at 0.9, forms the peak.
            slice[0] = new Vector3f(0, width*1.2f, 0.0f);
            slice[1] = new Vector3f(width, width*.9f, 0.0f);
            slice[2] = new Vector3f(width, -width, 0);
            slice[3] = new Vector3f(-width, -width, 0);
            slice[4] = new Vector3f(-width, .9f*width, 0);
            slice[5] = new Vector3f(0, width*1.2f, 0.0f);
            return slice;
          }
        }
        );
        map.put("FINS-DORSAL-AND-VENTRAL",new SliceMaker()
        {
          @Override
          public Vector3f [] makeSlice(float ... widths)
          {
            Vector3f [] slice = new Vector3f[9];
            float bodyRadius = widths[0];
            // Reads a second width, so this maker needs at least two values; points at ±0.01 in x
            // narrow the fins where they meet the body.
            float finScale = widths[1];
            slice[0] = new Vector3f(0, bodyRadius*finScale, 0.0f);
            slice[1] = new Vector3f(.01f, bodyRadius, 0.0f);
            slice[2] = new Vector3f(bodyRadius, 0, 0.0f);
            slice[3] = new Vector3f(.01f, -bodyRadius, 0.0f);
            slice[4] = new Vector3f(0, -bodyRadius * finScale, 0.0f);
            slice[5] = new Vector3f(-.01f, -bodyRadius, 0.0f);
            slice[6] = new Vector3f(-bodyRadius, 0f, 0.0f);
            slice[7] = new Vector3f(-.01f, bodyRadius, 0.0f);
            slice[8] = new Vector3f(0, bodyRadius*finScale, 0.0f);
            return slice;
          }
        }
        );
        
    }
    public static Vector3f [] makeSlice(String name, float ... widths)
    {
        SliceMaker maker = map.get(name);
        // An unknown name yields null instead of an exception.
        return maker!=null?maker.makeSlice(widths):null;
    }
    public static class SliceMaker
    {
        String name;
        
        /**
         * The base maker returns null; every table entry overrides it.
         */
        public Vector3f [] makeSlice(float ... width) {return null;}
    }
}
