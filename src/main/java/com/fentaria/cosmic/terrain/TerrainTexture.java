/*
 * Renders a terrain's colour texture as a 24-bit byte image by mapping every pixel to a world x/z
 * point and finding the collision triangle under it. The triangle's vertex normals are
 * interpolated to give Lambert lighting, and a scanline pass darkens ground lying below a decaying
 * earlier peak in the row. getColor colours each of the four surrounding blob-map cells, and the
 * four results are blended bilinearly. The height colour ramps are rebuilt on each call from
 * waterLine, maxHeight and the static type. The static helpers below do the per-channel mixing,
 * tinting and random darkening.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionUtil;
import com.fentaria.cosmic.Environment;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.VectorMatrixUtils;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

public final class TerrainTexture
{
	/**
	 * Values for the static type field, which picks the shallow-water and shore colours in
	 * makeTexture and the slope colours in getTerrainColorFromNormal.
	 */
	public static final int TROPICAL = 0, ARTIC = 1, VOLCANO = 2;
	static final boolean debugColors = false;
	/**
	 * Passed as rate to colorRandomNoiseDarken, where a channel is darkened only when nextInt() is
	 * greater than it.
	 */
	static final int halfInt = 1073741823;
	float ambient;
	float moisureWeight;
	float snowCap;
	
	/**
	 * Static, so one setting applies to every instance and to the static colour helpers.
	 */
	public static int type = TROPICAL;
	
	/**
	 * An absolute height, not scaled by waterLine; getColor fades beach colours from waterLine up
	 * to it, so waterLine 0.3 and height 0.775 give blend 0.5.
	 */
	static float beachTopScaled = 1.25f;
	/**
	 * Static scratch arrays shared by every getColor call, so their contents hold only until the
	 * next call.
	 */
	final static float[] colorScratch = new float[3];
	final static float[] colorScratch2 = new float[3];
	
	public TerrainTexture()
	{
		super();
	}
	
	/**get a color texture map.
	*@param widthR world-space width covered by the texture.
	*@param heightR world-space height covered by the texture.
	*@param width texture image width
	*@param height texture image height.
	*@param terrain Terrain object the texture is for.
	*@param rainShadow unused.
	*@param coords collision coordinates.
	*@param normals collision normals.
	*@param waterLine The height of the water line.
	*@param maxHeight The height of the heighest point on the terrain.
	*@param light The Light used to light the terrain.
	*@param random The FastRandom object to be used in any randomizing.
	*@param colorShading tint the shading with colors instead of darkening.
	*/
	public ByteImage makeTexture(float widthR, float heightR, int width, int height, Terrain terrain,
							   HeightField rainShadow, float[] coords, float[] normals,
							   float waterLine, float maxHeight,
								Light light, FastRandom random,
							   boolean colorShading)
	{
	
		// Without a light, this default comes from negative x and above; normalized it is about
		// (-0.707, 0.707, 0).
		if(light == null)
		{
			light = new Light();
			light.lightVector[0] = -1;
			light.lightVector[1] = 1;
			light.lightVector[2] = 0;
			light.lightVector[3] = 0;
		}
	
		VectorMatrixUtils.normalize3f(light.lightVector);
	
		if(random == null)
			random = new FastRandom();
	
		// Snow line in world height, e.g. maxHeight 100 and snowCap 0.8 give 80.
		float snowCapScaled = maxHeight * snowCap;
		byte[] bytes = new byte[width * height * 3];
		int index = 0;
	
		Vector3f normal0 = new Vector3f();
		Vector3f normal1 = new Vector3f();
		Vector3f normal2 = new Vector3f();
	
		Vector2f vert0 = new Vector2f();
		Vector2f vert1 = new Vector2f();
		Vector2f vert2 = new Vector2f();
	
		Vector2f edge0 = new Vector2f();
		Vector2f edge1 = new Vector2f();
	
		Vector2f bary2d = new Vector2f();
		Vector3f normal = new Vector3f();
	
		float[] colorF = new float[3];
		float[] color1 = new float[3];
		float[] color2 = new float[3];
		float[] color3 = new float[3];
		float[] color4 = new float[3];
	
		float heightP;
	
		int id1, id2, id3, id4;
	
	
		ColorTable[] cTable = new ColorTable[]{new ColorTable(),
			new ColorTable(), new ColorTable(), new ColorTable(), new ColorTable()};
	
		/**
		 * Note that it might be a good idea to use a slide bar GUI to allow you to edit
		 * values in the table in realt time. For that it just might be easier to make
		 * an array of tables, one table for each type. e.g. one for Artic and another
		 * for Tropical.
		 */
		cTable[0].colors.add(new ColorTable.HeightColor(-100, 0, 0, 0.1f));
		cTable[0].colors.add(new ColorTable.HeightColor(0.1f*waterLine, 0.1f, 0.1f, 0.5f));
	
	
		// type sets the entries at 70% and 100% of waterLine, which are the shallow-water and
		// shoreline colours.
		if(type == ARTIC)
		{
			cTable[0].colors.add(new ColorTable.HeightColor(0.7f*waterLine, 0.7f, 1.0f, 1.0f));
			cTable[0].colors.add(new ColorTable.HeightColor(beachTopScaled, 1.0f, 1.0f, 1.0f));
		}
		else if(type == VOLCANO)
		{
			cTable[0].colors.add(new ColorTable.HeightColor(0.7f*waterLine, 1.0f, 1.0f, 0.5f));
			cTable[0].colors.add(new ColorTable.HeightColor(waterLine, 1.0f, 1.0f, 1.0f));
		}
		else
		{
			cTable[0].colors.add(new ColorTable.HeightColor(0.7f*waterLine, 0.4f, 0.6f, 1.0f));
			cTable[0].colors.add(new ColorTable.HeightColor(waterLine, 1.0f, 1.0f, 0.6f));
		}
	
		cTable[0].colors.add(new ColorTable.HeightColor(beachTopScaled, 1.0f, 1.0f, 1.0f));
		cTable[0].colors.add(new ColorTable.HeightColor(1.5f*waterLine, 1.0f, 1.0f, 1.0f));
		cTable[0].colors.add(new ColorTable.HeightColor(snowCapScaled, 0.7f, 0.7f, 0.5f));
		cTable[0].colors.add(new ColorTable.HeightColor(maxHeight, 0.7f, 0.7f, 0.5f));
	
		// Indices 0-3 end up as one shared object, replacing the three tables made for them; all
		// non-desert lookups read index 0.
		cTable[1] = cTable[0];
		cTable[2] = cTable[0];
		cTable[3] = cTable[0];
	
		// Desert ramp used only by getColor for Environment.desert: dark at 0, sand at waterLine,
		// darker midway to maxHeight, pale at the top.
		cTable[4].colors.add(new ColorTable.HeightColor(0, 0.1f, 0.1f, 0.5f));
		cTable[4].colors.add(new ColorTable.HeightColor(waterLine, 1.0f, 0.9607843f, 0.5372549f));
		cTable[4].colors.add(
			new ColorTable.HeightColor((waterLine + maxHeight) / 2, 0.8039216f, 0.68235296f, 0.2f));
		cTable[4].colors.add(new ColorTable.HeightColor(maxHeight, 1.0f, 1.0f, 0.8f));
	
		// The tables are baked after all their entries are added and before the pixel loop reads
		// them.
		for(int i = 0; i < cTable.length; i++)
		{
			cTable[i].bakeTable();
		}
	
		CollisionTerrain cTerrain = terrain.getCollisionTerrain();
	
		Vector2i blob = new Vector2i();
		Vector2f blobUV = new Vector2f();
	
		Vector2f point2d = new Vector2f();
	
		float runMax =0;
		// Per-pixel decay of the shadow run, e.g. widthR 1000 and maxHeight 100 give 0.25.
		float drift = (widthR/maxHeight)/40;
		TerrainCollisionTriangle tct = null;
		float shading, shading2;
		int shadowBlendCount = 0;
		int shadowBlendHeadCount = 0;
		TerrainCollisionTriangle tctLast = null;
		// The x and z mapping centres the texture on the origin: width 512 and widthR 1000 give
		// xScaler 1/512.256, so i 0 maps to x -500 and i 511 to about 497.5.
		float xScaler = 1.0f/(width + width/widthR*0.5f);
		float zScaler = 1.0f/(height + height/heightR*0.5f);
		int offset00, offset01, offset02;
		int offset10, offset11, offset12;
		int offset20, offset21, offset22;
		float x, z, a;
	
		float a00,a10,a01,a11;
		
		// Pixels per collision surface cell along each axis, e.g. 512 pixels over 10 cells gives
		// 51.
		float texelWidth = width/cTerrain.surface.length;
		float texelHeight = height/cTerrain.surface[0].length;
		
		float offset = 3.0f;
		float offset2 = 4.0f;
		for (int j=0;j<height;j++)
		{
			for (int i=0;i<width;i++)
			{
				// The shadow run restarts at the left edge and through the first two cells, so no
				// shadow carries over from the previous row.
				if(i == 0 || i < 2.0f*texelWidth) runMax = 0.0f;
				
				//maps pixel coordinates to world x and z.
				x = ((i*xScaler) - 0.5f)*widthR;
				z = (j*zScaler) - 0.5f;
				z *= heightR;

				// Null when no triangle covers x,z; that pixel takes the else branch at the end of
				// the loop.
				tct = cTerrain.getCollisionTriangle(x, z);

				if(tct != null)
				{
					point2d.x = x;
					point2d.y = z;
					Terrain.convertToBlob(terrain, point2d.x, point2d.y, blob, blobUV);
						
					if(colorShading)
						ambient = 0.0f;
					shading = ambient;

					// Vertices, normals and edges are reloaded only when the triangle changes;
					// tctLast starts null, so the first hit always loads.
					if(tct != tctLast)
					{
						offset00 = tct.vertexArrayOffset0;
						offset01 = tct.vertexArrayOffset0 + 1;
						offset02 = tct.vertexArrayOffset0 + 2;
	
						offset10 = tct.vertexArrayOffset1;
						offset11 = tct.vertexArrayOffset1 + 1;
						offset12 = tct.vertexArrayOffset1 + 2;
	
						offset20 = tct.vertexArrayOffset2;
						offset21 = tct.vertexArrayOffset2 + 1;
						offset22 = tct.vertexArrayOffset2 + 2;
	
						// Vertices keep only x and z (components 0 and 2), so the barycentric
						// lookup works in the ground plane.
						vert0.x = coords[offset00];
						vert0.y = coords[offset02];
	
						vert1.x = coords[offset10];
						vert1.y = coords[offset12];
	
						vert2.x = coords[offset20];
						vert2.y = coords[offset22];
	
						normal0.x = normals[offset00];
						normal0.y = normals[offset01];
						normal0.z = normals[offset02];
	
						normal1.x = normals[offset10];
						normal1.y = normals[offset11];
						normal1.z = normals[offset12];
	
						normal2.x = normals[offset20];
						normal2.y = normals[offset21];
						normal2.z = normals[offset22];
	
						edge0.set(vert1);
						edge0.sub(vert0);
	
						edge1.set(vert2);
						edge1.sub(vert0);
					}
	
					CollisionUtil.getBarycentricCoordsFromEdges(vert0, edge0, edge1, point2d, bary2d);
	
					// a weights vertex 0, bary2d.x weights vertex 1 and bary2d.y weights vertex 2;
					// the three sum to 1.
					a = 1 - (bary2d.x + bary2d.y);
					normal.x = normal0.x*a + normal1.x*bary2d.x + normal2.x*bary2d.y;
					normal.y = normal0.y*a + normal1.y*bary2d.x + normal2.y*bary2d.y;
					normal.z = normal0.z*a + normal1.z*bary2d.x + normal2.z*bary2d.y;
	
					// Blending unit normals shortens them, so the result is renormalized before
					// the dot product.
					normal.normalize();
					
					//compute the amount of shading given the diration to the light vector and the orientation of each polygon in the terrain map.
					shading = normal.x*light.lightVector[0] + normal.y*light.lightVector[1] + normal.z*light.lightVector[2];
					shading = (1 - ambient)*shading + ambient;
					if(shading < 0)
						shading = 0;
					
					tctLast = tct;
						
					// Shadow and colour use the collision terrain's height at the point, not the
					// triangle blend.
					heightP = cTerrain.getHeight(point2d.x, point2d.y);
	
					//soften the shadow edges along the scanline.
					if(heightP > runMax)
					{
						// The point rises above the decaying run maximum, so it is lit. The first
						// two lit pixels after shade get 1/3 and then 2/3 of the light above
						// ambient; ambient 0.6 and shading 0.9 give 0.7, then 0.8.
						shadowBlendHeadCount = 0;
						runMax = heightP;
	
						if(shadowBlendCount == 0)
						{
	
							shading2 = ambient + (shading - ambient)*0.3333f;
							shading = shading2;
						}
						else if(shadowBlendCount == 1)
						{
							shading2 = ambient + (shading - ambient)*0.6666f;
							shading = shading2;
						}
	
						// Both branches floor shading at ambient, so back-facing normals never go
						// darker than ambient.
						if(shading < ambient)
							shading = ambient;
	
						shadowBlendCount++;
	
					}
					else
					{
						// The point lies below an earlier peak, so it is shadowed: light above
						// ambient fades to 2/3, then 1/3, then plain ambient over successive
						// shadowed pixels.
						shadowBlendCount = 0;
	
						if(shadowBlendHeadCount == 0)
						{
							shading2 = ambient + (shading - ambient)*0.6666f;
							shading = shading2;
						}
						else if(shadowBlendHeadCount == 1)
						{
							shading2 = ambient + (shading - ambient)*0.3333f;
							shading = shading2;
						}
						else
						{
							shading2 = ambient;
							shading = shading2;
						}
						if(shading < ambient)
							shading = ambient;
	
						shadowBlendHeadCount++;
					}
	
					// The decay limits how far a peak shadows: with drift 0.25, a peak 10 units
					// above flat ground shadows it for 40 pixels.
					runMax -= drift;
	
					if(runMax < 0) runMax = 0;
	
	
					// Points at or below the water line get a 5% brightening, capped at 1.
					if(heightP <= waterLine)
					{
						shading *= 1.05f;
						if(shading > 1)
							shading = 1;
					}
	
					//color map it.
					offset = 3.0f;
					offset2 = 4.0f;
					offset = 1.0f;
					offset2 = 2.0f;
					// Using the final values 1 and 2, pixels within one cell of the left or top
					// edge and two cells of the right or bottom edge get the table's height-0
					// colour, unshaded.
					if(i < offset*texelWidth || j < offset*texelHeight ||
					 i > width - offset2*texelWidth || j > height - offset2*texelHeight)
					{
						heightP = 0.0f;
						cTable[0].getInterpolatedColor(heightP, colorF);
					}
					else
					{
						// The four ids are the blob cell containing the point and its neighbours
						// at +x, +z and +x+z.
						id1 = terrain.getBlobMap().get(blob.x, blob.y);
						id2 = terrain.getBlobMap().get(blob.x + 1, blob.y);
						id3 = terrain.getBlobMap().get(blob.x, blob.y + 1);
						id4 = terrain.getBlobMap().get(blob.x + 1, blob.y + 1);
	
						//1 corner colors.
						getColor(cTable, waterLine, snowCapScaled, heightP, normal, random, id1, color1);
	
						getColor(cTable, waterLine, snowCapScaled, heightP, normal, random, id2, color2);
	
						getColor(cTable, waterLine, snowCapScaled, heightP, normal, random, id3, color3);
	
						getColor(cTable, waterLine, snowCapScaled, heightP, normal, random, id4, color4);
	
						// Bilinear weights from the point's position in the blob cell; they sum to
						// 1, e.g. blobUV (0.25, 0.5) gives 0.375, 0.125, 0.375, 0.125.
						a00 = (1.0f - blobUV.x)*(1.0f - blobUV.y);
						a10 = blobUV.x*(1.0f - blobUV.y);
						a01 = (1.0f - blobUV.x)*blobUV.y;
						a11 = blobUV.x*blobUV.y;
	
	
						// Above the beach band, when nextFloat exceeds 0.75, one corner colour is
						// copied outright instead of blending, which speckles the borders between
						// blob types.
						if (heightP > beachTopScaled && random.nextFloat() > 0.75f)
						{
							int chooseOne = (int) (random.nextFloat() * 4);
	
							switch (chooseOne)
							{
							case 0:
								colorF[0] = color1[0];
								colorF[1] = color1[1];
								colorF[2] = color1[2];
								break;
	
							case 1:
								colorF[0] = color2[0];
								colorF[1] = color2[1];
								colorF[2] = color2[2];
								break;
	
							case 2:
								colorF[0] = color3[0];
								colorF[1] = color3[1];
								colorF[2] = color3[2];
								break;
	
							case 3:
								colorF[0] = color4[0];
								colorF[1] = color4[1];
								colorF[2] = color4[2];
								break;
	
							case 4:
								break;
							}
	
						}
						else
						{
							colorF[0] = color1[0]*a00 + color2[0]*a10 + color3[0]*a01 + color4[0]*a11;
							colorF[1] = color1[1]*a00 + color2[1]*a10 + color3[1]*a01 + color4[1]*a11;
							colorF[2] = color1[2]*a00 + color2[2]*a10 + color3[2]*a01 + color4[2]*a11;
						}
	
						if(colorShading)
						{
							// Tint factor runs from the white-ish colour at full light to the
							// bluish shade colour at zero light, and it multiplies the colour
							// instead of scaling it.
							float[] shadeColor = new float[]{0.3f,0.3f,0.75f};
							float[] white = new float[]{1.0f,1.0f,0.25f};
	
							interpolateColor(shadeColor, white, shadeColor, 1- shading);
							modulate3(colorF, shadeColor);
						}
						else
							scale3(colorF, shading);
	
	
					}
	
					// Clamping keeps each channel in 0-1 before the byte conversion, since
					// shading, noise and additions can push it out of range.
					if(colorF[0] > 1) colorF[0] = 1;
					else if(colorF[0] < 0) colorF[0] = 0;
	
					if(colorF[1] > 1) colorF[1] = 1;
					else if(colorF[1] < 0) colorF[1] = 0;
	
					if(colorF[2] > 1) colorF[2] = 1;
					else if(colorF[2] < 0) colorF[2] = 0;
	
				}
				else
				{
					// Pixels with no triangle beneath take the ramp's height-0 colour, unshaded.
					cTable[0].getInterpolatedColor(0, colorF);
				}
	
				//pixels are stored in b, g, r order.
				bytes[index] = (byte) ((int) (255.0f * colorF[2]) &(255));
				bytes[index + 1] = (byte) ((int) (255.0f * colorF[1]) & (255));
				bytes[index + 2] = (byte) ((int) (255.0f * colorF[0]) &(255));
				index+=3;
	
			}
		}
	
		return new ByteImage(bytes, width, height);
	}
	
	/**Computes the color of a terrain point for the given blob type.*/
	public static final void getColor(ColorTable[] cTable, float waterLine, float snowCapScaled,
									  float heightP, Vector3f normal, FastRandom random,
									  int type,
									  float[] colorOut)
	{
		float r;
		float g;
		float b;
		float f;
		
		// Every type starts from the index-0 height colour; the branches below then modify or
		// replace it, and other types keep it as is.
		cTable[0].getInterpolatedColor(heightP, colorOut);
		float beachTop = beachTopScaled;
		
		if (type == Environment.saltWater || type == Environment.beach || type == Environment.swampmaybe || type == Environment.desert)
		{
			switch (type)
			{
			// Salt water keeps the plain table colour below 5% of waterLine. Below waterLine it
			// may add a random brightening, and in the beach band it is multiplied toward the
			// slope colour.
			case Environment.saltWater:
				if (heightP > snowCapScaled)
				{
					colorRandomNoiseDarken(0.9f, colorOut, random, halfInt);
				}
				else if (heightP < waterLine * 0.05);
				else if (heightP < waterLine)
				{
					// f rises from 0 at 10% of waterLine to 1 at waterLine, e.g. waterLine 0.3 and
					// height 0.165 give 0.5; it is then scaled by a random 0-0.7 or zeroed.
					f = (heightP - (waterLine * 0.1f)) / (waterLine - (waterLine * 0.1f));
					
					if (random.nextFloat() > 0.75f)
						f *= (random.nextFloat() * 0.7f);
					else f = 0;
					
					colorOut[0] += f;
					colorOut[1] += f;
					colorOut[2] += f;
				}
				else if (heightP < beachTop)
				{
					r = 1.0f;
					g = 1.0f;
					b = 1.0f;
					// f is 0 at waterLine and 1 at beachTop, blending the multiplier from white to
					// the slope colour.
					f = (heightP - waterLine)/(beachTop - waterLine);
					getTerrainColorFromNormal(normal, colorScratch);
					interpolateColorMult(colorOut, r, g, b, colorScratch, f);
				}
				else if (heightP > snowCapScaled)
				{
					colorRandomNoiseDarken(0.9f, colorOut, random, halfInt);
				}
				else
				{
					getTerrainColorFromNormal(normal, colorOut);
				}
	
				break;
	
			case Environment.beach:
				if (heightP > snowCapScaled)
				{
					colorRandomNoiseDarken(0.9f, colorOut, random, halfInt);
				}
				else if (heightP < waterLine * 0.05);
				else if (heightP < waterLine)
				{
					f = (heightP - (waterLine * 0.1f)) / (waterLine - (waterLine * 0.1f));
	
					if (random.nextFloat() > 0.75f)
						f *= (random.nextFloat() * 0.7f);
					else f = 0;
	
					colorOut[0] += f;
					colorOut[1] += f;
					colorOut[2] += f;
				}
				else if (heightP < beachTop)
				{
					r = 1.0f;
					g = 1.0f;
					b = 1.0f;
					f = (heightP - waterLine)/(beachTop - waterLine);
					getTerrainColorFromNormal(normal, colorScratch);
					interpolateColorMult(colorOut, r, g, b, colorScratch, f);
				}
				else
				{
					getTerrainColorFromNormal(normal, colorOut);
				}
	
				break;
	
			// Swamp blends from an olive multiplier instead of white below beachTop and is always
			// noise-darkened.
			case Environment.swampmaybe:
				if (heightP < beachTop)
				{
					r = 0.5f;
					g = 0.6f;
					b = 0.2f;
					f = (heightP - waterLine)/(beachTop - waterLine);
					getTerrainColorFromNormal(normal, colorScratch);
					interpolateColorMult(colorOut, r, g, b, colorScratch, f);
				}
				else
				{
					getTerrainColorFromNormal(normal, colorOut);
				}
				colorRandomNoiseDarken(0.8f, colorOut, random, halfInt);
				break;
	
			case Environment.desert:
				// Desert replaces the starting colour with the desert ramp.
				cTable[4].getInterpolatedColor(heightP, colorOut);
				colorRandomNoiseDarken(0.8f, colorOut, random, halfInt);
				break;
			}
		}
		else if (type == Environment.freshWater || type == Environment.bank || type == Environment.meadow || type == Environment.ground)
		{
			// Land and fresh-water types below 5% of waterLine keep the table colour and only get
			// noise.
			if (!(heightP < waterLine * 0.05))
			{
				if (heightP < beachTopScaled)
				{
					r = colorOut[0];
					g = colorOut[1];
					b = colorOut[2];
					// Here the multiplier blends from the colour itself toward the slope colour,
					// so the colour is multiplied by a mix of itself and the slope colour.
					f = (heightP - waterLine)/(beachTop - waterLine);
					getTerrainColorFromNormal(normal, colorScratch);
					interpolateColorMult(colorOut, r, g, b, colorScratch, f);
				}
				else
				{
					getTerrainColorFromNormal(normal, colorOut);
				}
			}
			colorRandomNoiseDarken(0.8f, colorOut, random, halfInt);
		}
	}
	
	public static final void modulate3(float[] color, float[] scale)
	{
		color[0] *= scale[0];
		color[1] *= scale[1];
		color[2] *= scale[2];
	
	}
	
	public static final void scale3(float[] color, float scale)
	{
		color[0] *= scale;
		color[1] *= scale;
		color[2] *= scale;
	
	}
	
	/**
	 * Multiplies colorIn by a blend from (r,g,b) toward otherColor, e.g. r 1, other 0.4 and blend
	 * 0.5 give factor 0.7.
	 */
	public static final void interpolateColorMult(
		float[] colorIn, float r, float g, float b, float[] otherColor, 
		float blend)
	{
		colorIn[0] *= (otherColor[0] - r) * blend + r;
		colorIn[1] *= (otherColor[1] - g) * blend + g;
		colorIn[2] *= (otherColor[2] - b) * blend + b;
	
	}
	
	/**
	 * Each channel reads its inputs before writing, so colorOut may be the same array as colorIn
	 * or otherColor.
	 */
	public static final void interpolateColor(
		float[] colorOut, float[] colorIn, float[] otherColor, float blend)
	{
		colorOut[0] = colorIn[0] + blend * (otherColor[0] - colorIn[0]);
		colorOut[1] = colorIn[1] + blend * (otherColor[1] - colorIn[1]);
		colorOut[2] = colorIn[2] + blend * (otherColor[2] - colorIn[2]);
	}
	
	/**
	 * For the default type, flat ground (normal.y 1) gives (0.5, 0.8, 0.2), and normal.y 0.5 gives
	 * (0.85, 0.35, 0.5).
	 */
	public static final void getTerrainColorFromNormal(Vector3f normal, float[] color)
	{
		if(type == ARTIC)
		{
			color[0] = 0.3f + normal.y*0.6f;
			color[1] = 0.9f;
			color[2] = 1.0f;
		}
		else if(type == VOLCANO)
		{
			color[0] = 0.3f + Math.abs(normal.y - 0.8f)*1.0f;
			color[1] = 0.2f + normal.y*0.25f;
			color[2] = 0.3f + Math.abs(normal.y - 0.8f)*1.0f;
		}
		else
		{
			float n = normal.y*normal.y;
			color[0] = 0.3f + Math.abs(n - 0.8f)*1.0f;
			color[1] = 0.2f + n*0.6f;
			color[2] = 0.6f - n*0.4f;
		}
	}
	
	/**Apply a random darkening to the color to its 3 channels.*/
	public static final void colorRandomNoiseDarken(float effect, float[] colorIn,
													FastRandom random, int rate)
	{
		// Each channel is tested on its own; when chosen it is multiplied by effect plus nextFloat
		// times (1 - effect), e.g. effect 0.8 and 0.5 give 0.9.
		float end = 1.0f - effect;
		if(random.nextInt() > rate)
			colorIn[0] *= (random.nextFloat()*(end) + effect);
	
		if(random.nextInt() > rate)
			colorIn[1] *= (random.nextFloat()*(end) + effect);
	
		if(random.nextInt() > rate)
			colorIn[2] *= (random.nextFloat()*(end) + effect);
	
	}

}
