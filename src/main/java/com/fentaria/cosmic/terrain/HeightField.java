/*
 * Holds a rectangular grid of float heights in one row-major array and offers ways to reshape it:
 * min/max scans, rescaling, blurring, erosion, thresholding into byte masks, row shifts,
 * compositing and drawing roads, rivers and waterlines. Nearly all per-cell work goes through get
 * and set, which read 0 and ignore writes outside the grid, so edge cells see zero-height
 * neighbours. Several line-drawing steps read terrain at column x + y/2, so their inputs are
 * expected to use the same half-cell-per-row skew. Most operations change this field in place
 * rather than returning a new one.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;

/**
 * A class to represent terrain height fields
 */

public class HeightField
{
	/**
	 * Line types for drawLine; the values match the cases of its switch.
	 */
	public static final int ROAD = 0;
	public static final int RIVER = 1;
	public static final int WATERLINE = 2;
	
	/**
	 * Counts completed drawLine calls.
	 */
	int debugCount = 0;

	int width;
	int height;
	/**
	 * Cell (ii, jj) is stored at jj * width + ii, so the length is width * height.
	 */
	float heights[];
	
	public HeightField()
	{
		
	}
	
	public HeightField( HeightField src ) 
	{
		this.width  = src.width;
        this.height = src.height;
        // Clones the array, so the copy and the source can be edited independently.
        this.heights = src.heights.clone();
	}
	
	public HeightField( float[] data, int width, int height ) 
	{
		// Keeps the caller's array as is, so later writes through either reference are seen by
		// both.
		this.heights = data;
        this.width = width;
        this.height = height;
	}
	
	public HeightField( int width, int height )
	{
		this.width = width;
		this.height = height;
		this.heights = new float[ width * height ];
	}
	
	public HeightField( int width, int height, float n )
	{
		this.width = width;
		this.height = height;
		this.heights = new float[ width * height ];
		for( int i=0; i<this.heights.length; i++ )
		{
			this.heights[i] = n;
		}
	}
	
	public void raise()
	{
		// Subtracting the minimum shifts the lowest cell to exactly 0 and keeps all differences.
		float min = findMinHeight();
		for( int i=0; i<this.heights.length; i++ )
		{
			this.heights[i] -= min;
		}
	}
	
	public float findMinHeight()
	{
		// On an empty field no cell is lower, so Float.MAX_VALUE is returned.
		float min = Float.MAX_VALUE;
		for( int i=0; i<this.heights.length; i++ )
		{
			if( this.heights[i] < min )
			{
				min = this.heights[i];
			}
		}
		return min;
	}
	
	public float findMaxHeight()
	{
		float max = -1f;
		for( int i=0; i<this.heights.length; i++ )
		{
			if( this.heights[i] > max )
			{
				max = this.heights[i];
			}
		}
		return max;
	}
	
	public void normalize()
	{
		float max = findMaxHeight();
		for( int i=0; i<this.heights.length; i++ )
		{
			this.heights[i] = this.heights[i] / max;
		}
	}
	
	public byte[] toByteArray()
	{
		byte[] dstData = new byte[this.heights.length * 3];
		float max = findMaxHeight();
		for( int i=0; i<dstData.length; i+=3 )
		{
			// Scales each height against the maximum to 0..255 and writes it as an equal grey R,
			// G, B triple. Example: 0.5 of the max gives 127. Values above 127 wrap to negative
			// signed bytes but keep the unsigned bit pattern.
			byte pixel = (byte)((this.heights[ i / 3 ] / max) * 255f); 
			dstData[i+0] = pixel;
			dstData[i+1] = pixel;
			dstData[i+2] = pixel;
		}
		
		return dstData;
	}
	
	public float getSlope( int ii, int jj )
	{
		float n2, n3, n4;
		// Missing neighbours fall back to the centre cell. The result reduces to the left
		// neighbour minus the right one, so it is 0 on flat ground.
		float n1 = get(ii, jj);
		if( ii - 1 >= 0 )
		{
			n2 = get(ii - 1, jj);
		}
		else
		{
			n2 = get(ii, jj);
		}
		if( ii + 1 < this.width )
		{
			n3 = get(ii +1, jj);
		}
		else
		{
			n3 = get(ii, jj);
		}
		if( jj - 1 >= 0 )
		{
			n4 = get(ii, jj - 1);
		}
		else
		{
			n4 = get(ii, jj);
		}
		if( jj + 1 < this.height )
		{
			n4 = get(ii, jj + 1);
		}
		else
		{
			n4 = get(ii, jj);
		}
		return (n2 - n1) + (n1 - n3);
	}
	
	public float get( int ii, int jj )
	{
		if( ii >= 0 && ii < width && jj >= 0 &&  jj < height )
		{
			// Example: width 4, cell (1, 2) gives offset 9.
			int offset = jj * this.width + ii;
			if( offset < this.heights.length )
			{
				return this.heights[offset];
			}
		}
		return 0;
	}
	
	/**
	 * Has no bounds check. A column past the width reads into the next row, and an offset outside
	 * the array throws.
	 */
	public float getUnSafe( int ii, int jj )
	{
		return this.heights[computeOffset(ii, jj)];
	}
	
	public void set( int ii, int jj, float height )
	{
		if( ii >= 0 && ii < this.width && jj >= 0 && jj < this.height )
		{
			this.heights[computeOffset(ii, jj)] = height;
		}
	}
	
	public int computeOffset( int ii, int jj )
	{
		return jj * this.width + ii;
	}
	
	public float get( float x, float y )
	{
		// Bilinear interpolation of the four surrounding cells. Example: x = 1.25 blends cells 1
		// and 2 with weight 0.25 on cell 2. Past the right or bottom edge the missing cells read
		// 0, so values fade toward 0 there.
		int xi = (int)x, yi = (int)y;
		float xif = x - xi, yif = y - yi;
		float x00 = get( xi, yi );
		float x01 = get( xi + 1, yi );
		float x10 = get( xi, yi + 1 );
		float x11 = get( xi + 1, yi + 1 );
		
		float xinterp1 = x00 + (x01 - x00) * xif;
		float xinterp2 = x10 + (x11 - x10) * xif;
		
		return xinterp1 + (xinterp2 - xinterp1) * yif;
	}
	
	public HeightField blur()
	{
		return blur( false, 0 );
	}
	
	public HeightField blur( boolean zeroMask, float mask )
	{
		// Reads come from this snapshot while writes go to this field, so each cell is blurred
		// from the original values rather than from neighbours already blurred in this pass.
		HeightField bytesNew = new HeightField( this.heights.clone(), this.width, this.height );
		
		// 3x3 kernel: 1/16 at corners, 1/8 at edges, 1/4 at the centre, which sums to 1.
		float smooth1 = 0.0625f;
		float smooth2 = 0.125f;
		float smooth3 = 0.25f;
		
		for( int jj=0; jj<this.height; jj++ )
		{
			for( int ii=0; ii<this.width; ii++ )
			{
				float e = bytesNew.get(ii, jj);
				// With zeroMask, cells at or below mask stay unchanged, and masked neighbours are
				// replaced by the centre value so the mask does not bleed in.
				if( zeroMask && e <= mask )
				{
					// Skip it.
				}
				else
				{
					float a = bytesNew.get(ii-1, jj-1); 
					if( zeroMask && a <= mask ) 
					{
						a = e;
					}
				    a *= smooth1;
					float b = bytesNew.get(ii, jj-1);
					if( zeroMask && b <= mask ) 
					{
						b = e;
					}
					b *= smooth2; 
					float c = bytesNew.get(ii+1, jj-1); 
					if( zeroMask && c <= mask ) 
					{
						c = e;
					}
					c *= smooth1;
					float d = bytesNew.get(ii-1, jj); 
					if( zeroMask && d <= mask ) 
					{
						d = e;
					}
					d *= smooth2; 
					float f = bytesNew.get(ii+1, jj);
					if( zeroMask && f <= mask ) 
					{
						f = e;
					}
					f *= smooth2; 
					float g = bytesNew.get(ii-1, jj+1);
					if( zeroMask && g <= mask ) 
					{
						g = e;
					}
					g *= smooth1; 
					float h = bytesNew.get(ii, jj+1);
					if( zeroMask && h <= mask ) 
					{
						h = e;
					}
					h *= smooth2; 
					float i = bytesNew.get(ii+1, jj+1);
					if( zeroMask && i <= mask ) 
					{
						i = e;
					}
					i *= smooth1;
					e *= smooth3; 
					float finalR = a+b+c+d+e+f+g+h+i;
					set(ii, jj, finalR );
				}
			}
		}
		// Returns this field, already changed, not the snapshot.
		return this;
	}
	
	/**
	 * Take volume off of one cell and add it to its lowest neighbor.
	 */
	public void erode( float volume )
	{
		erode( volume, false, 0 );
	}

	
	/**
	 * Take volume off of one cell and add it to its lowest neighbor.
	 */
	public void erode( float volume, boolean zeroMask, float mask )
	{
		// Reused 3x3 buffer that findDownNeighbor fills with the cell and its neighbours.
		float[] heightsE = new float[9];
		// Skips the last row and the first and last columns. Cells are visited in order in place,
		// so later cells see the volume already moved.
		for( int jj=0; jj<this.height - 1; jj++ )
		{
			for( int ii=1; ii<this.width - 1; ii++ )
			{
				float heightCell = get(ii, jj);
				if( !(zeroMask && heightCell == mask) )
				{
					int index = findDownNeighbor(ii, jj, heightsE);
					// 4 is the cell itself (flat, or lowest of its block), and -1 means no
					// candidate was found; in both cases nothing moves.
					if( index >= 0 && index != 4 )
					{
						heightCell -= volume;
						set( ii, jj, heightCell ); // Decrement.
				
						// Adds to the neighbour height read before this cell was lowered.
						float incCell = heightsE[ index ] + volume;
						switch( index )
						{
							case 0:
								set( ii - 1, jj - 1, incCell );
								break;
							case 1:
								set( ii, jj - 1, incCell );
								break;
							case 2:
								set( ii + 1, jj - 1, incCell );
								break;
							case 3:
								set( ii - 1, jj, incCell );
								break;
							case 4:
								set( ii, jj, incCell );
								break;
							case 5:
								set( ii + 1, jj, incCell );
								break;
							case 6:
								set( ii - 1, jj + 1, incCell );
								break;
							case 7:
								set( ii, jj + 1, incCell );
								break;
							case 8:
								set( ii + 1, jj + 1, incCell );
								break;
							default:
						}
					}
				}
			}
		}
	}

	/*
	0 1 2 
	3 4 5 
	6 7 8 
	 */
	public int findDownNeighbor( int ii, int jj, float[] heightsE )
	{
		// Index layout is the 3x3 block shown above. On the top row, entries 0-2 are not refreshed
		// and the search starts at 3.
		int index = -1;
		int k;
		float minHeight = 1000000f;
		int kOffset;
		if( jj > 0 )
		{
			heightsE[0] = get( ii - 1, jj - 1 );
			heightsE[1] = get( ii, jj - 1 );
			heightsE[2] = get( ii + 1, jj - 1 );
			kOffset = 0;
		}
		else
		{
			kOffset = 3;
		}
		heightsE[3] = get( ii - 1, jj );
		heightsE[4] = get( ii, jj );
		heightsE[5] = get( ii + 1, jj );
		heightsE[6] = get( ii - 1, jj + 1 );
		heightsE[7] = get( ii, jj + 1 );
		heightsE[8] = get( ii + 1, jj + 1 );
		
		// Examine for being flat.
		boolean same = true;
		int heightsELength = heightsE.length;
		int heightsELengthMinusOne = heightsELength - 1;
		for( k=0; k<heightsELengthMinusOne; k++ )
		{
			if( heightsE[k] != heightsE[k + 1] )
			{
				same = false;
				break;
			}
		}
		
		if( !same )
		{
			// Find a lower neighbor.
			for( k=kOffset; k<heightsELength; k++ )
			{
				// A strict less-than makes the first of several equal minimums win. Out-of-range
				// neighbours read 0, so edges attract volume.
				if( heightsE[k] < minHeight )
				{
					minHeight = heightsE[k];
					index = k;
				}
			}
			return index;
		}
		else
		{
			return 4;
		}
	}

	public void threshold( float heightIn, byte[] map )
	{
		for( int i=0; i<this.heights.length; i++ )
		{
			// map must hold at least heights.length bytes; 0xff marks cells below heightIn.
			map[i] = (this.heights[i] < heightIn) ? (byte)0xff : (byte)0x00;
		}
	}

	public void threshold( float low, float high, byte[] map )
	{
		for( int i=0; i<this.heights.length; i++ )
		{
			// Marks cells in the half-open range [low, high).
			map[i] = ( (this.heights[i] >= low) && (this.heights[i] < high) ) ? (byte)0xff : (byte)0x00;
		}
	}

	

	public void shiftLeft( float mask )
	{
		// Row pairs (1,2), (3,4)... move left by 0, 1, 2... columns. Copying left to right reads
		// each source before it is overwritten.
		int rowOffset = 0;
		float r = 0.f;
		for( int jj=1; jj<this.height; jj+=2 )
		{
			for( int ii=rowOffset; ii<this.width; ii++ )
			{
				r = get( ii, jj );
				this.set( ii - rowOffset, jj, r );
				r = get( ii, jj + 1 );
				this.set( ii - rowOffset, jj + 1, r );
			}
			// Now add mask on the right end of the rows.
			for( int rr=this.width - rowOffset; rr<this.width; rr++ )
			{
				this.set( rr, jj, mask );
				this.set( rr, jj + 1, mask );
			}
			rowOffset++;
		}
	}
	
	
	public void shiftRight( float mask )
	{
		// Row pairs (0,1), (2,3)... move right by 1, 2... columns, copied right to left so sources
		// are read before being overwritten.
		int rowOffset = 1;
		float r = 0.f;
		for( int jj=0; jj<this.height; jj+=2 )
		{
			for( int ii=this.width - 1 - rowOffset; ii>=0; ii-- )
			{
				r = get( ii, jj );
				this.set( ii + rowOffset, jj, r );
				r = get( ii, jj + 1 );
				this.set( ii + rowOffset, jj + 1, r );
			}
			// Now add mask on the left end of the rows.
			for( int rr=0; rr<rowOffset; rr++ )
			{
				this.set( rr, jj, mask );
				this.set( rr, jj + 1, mask );
			}
			rowOffset++;
		}
	}
	
	
	public void stretchDown()
	{
		// Doubles rows downward: row jj/2 fills rows jj and jj+1. Going bottom-up keeps source
		// rows intact. Example, height 6: row 2 goes to rows 4 and 5, row 1 to rows 2 and 3, row 0
		// to rows 0 and 1.
		for( int jj=this.height - 2; jj>=0; jj-=2 )
		{
			for( int ii=0; ii<this.width; ii++ )
			{
				float r = get( ii, jj / 2 );
				this.set( ii, jj, r );
				this.set( ii, jj + 1, r );
			}
		}
	}
	
	public float drawLine( HeightField src, float x0, float y0, float x1, float y1, int type, float heightIn, float slopeMax, float thickness, float highClamp )
	{
		float offsetX = -0.f;
		float offsetY = -0.f;
		// Scales fractional coordinates in 0..1 to cell indices; both offsets are zero.
		return drawLine( src, (int)(this.width * x0 + offsetX), (int)(this.height * y0 / 1.f + offsetX + offsetY), (int)(this.width * x1 + offsetX), (int)(this.height * y1 / 1.f + offsetX + offsetY), type, heightIn, slopeMax, thickness, highClamp );
	}
	
	public float drawLine( HeightField src, int x0, int y0, int x1, int y1, int type, float heightIn, float slopeMax, float thickness, float highClamp )
	{
		new ArrayList<>();
		boolean digout = false;
		if( type == HeightField.RIVER )
		{
			digout = true;
		}
		
		// Shears the x coordinates by half a cell per row so the perpendicular is taken in the
		// same skewed frame that is used to sample src.
		int x0s = x0 + y0 / 2;
		int x1s = x1 + y1 / 2;

		Vector2f perp = new Vector2f();
		perp.x = -(y1 - y0);
		perp.y = x1s - x0s;
		perp.normalize();
		
		// Thickness varies with the orientation of the perpendicular.
		Vector2f absPerp = new Vector2f( perp );
		if( perp.y < 0 )
		{
			absPerp.negate();
		}
		Vector2f orient = new Vector2f( -1, 0 );
		orient.normalize();
		// absPerp.y is non-negative and orient is (-1, 0), so the half-width ranges from 0.7 to
		// 1.3 times thickness depending on direction.
		float orientThickness = thickness  + (thickness * orient.dot(absPerp) * 0.3f);
		
		perp.scale( orientThickness  );
		
		// Passing positive infinity as heightIn starts the line at the terrain height under its
		// first point.
		if( heightIn == Float.POSITIVE_INFINITY )
		{
			heightIn = src.get( x0 + y0 * 0.5f, y0 );
		}
		
		float lineHeight = heightIn;

		int dx = Math.abs(x1-x0), sx = x0<x1 ? 1 : -1; 
		int dy = Math.abs(y1-y0), sy = y0<y1 ? 1 : -1; 
		
		// Bresenham stepping along the centre line from (x0, y0) to (x1, y1), both ends included.
		int err = dx-dy, e2; /* error value e_xy */
		float x0Last = x0, y0Last = y0, heightLast = heightIn;
		float lineHeightTarget;
		for(;;)
		{
			lineHeightTarget = src.get( x0 + y0 * 0.5f, y0 );
			switch( type )
			{
				case 0: // Road
					{
						float deltaHeight = lineHeightTarget - lineHeight;
						// Road: the height changes by at most slopeMax per step. Example: slopeMax
						// 0.1 and a target 0.3 above moves up only 0.1.
						if( Math.abs( deltaHeight ) > slopeMax )
						{
							if( deltaHeight > 0 )
							{
								lineHeight += slopeMax;
							}
							else
							{
								lineHeight -= slopeMax;
							}
						}
						else
						{
							lineHeight = lineHeightTarget;
						}
					}
					break;
				case 1: // River
					{
						float deltaHeight = lineHeightTarget - lineHeight;
						// River: the height only follows the terrain downward and never rises.
						if( deltaHeight > 0 )
						{
							// Can only go closer to or even with center line.
							// We are lower than the terrain at this point.
							
						}
						else
						{
							lineHeight = lineHeightTarget;
						}
					}
					break;

				case 2: // Waterline
					// Waterline: sits 0.15 below the terrain. At or below highClamp it is mirrored
					// below the clamp. Example: clamp 1 with 0.8 gives 0.6.
					lineHeight = lineHeightTarget - 0.15f;
					if( lineHeight > highClamp ) { lineHeight = highClamp; }
					else
					{
						// Flip to below clamp line.
						float delta = (highClamp - lineHeight) * 2;
						lineHeight = highClamp - delta;
					}
					break;
				}

				int subPixel = 8;
				// Eight cross-lines interpolated from the previous point fill gaps that diagonal
				// steps would leave between cross-sections.
				for( int i=0; i<subPixel; i++ )
				{
					float alpha = (float)i / subPixel;
					float x0Interp = x0Last + (x0 - x0Last) * alpha;
					float y0Interp = y0Last + (y0 - y0Last) * alpha;
					float heightInterp = heightLast + (lineHeight - heightLast) * alpha;
					drawLineAtHeight( Math.round( x0Interp - perp.x ), Math.round( y0Interp - perp.y ), Math.round( perp.x + x0Interp ), Math.round( perp.y + y0Interp ), heightInterp, digout );
				}
				
				// Draw a line at 90 degrees through center line point
				// x0, y0.
				drawLineAtHeight( Math.round( x0 + perp.x ), Math.round( y0 + perp.y ), Math.round( x0 - perp.x ), Math.round( y0 - perp.y ), lineHeight, digout );
		
			x0Last = x0;
			y0Last = y0;
			// Keeps the previous point and height for the next step's interpolation.
			heightLast = lineHeight;
		
			if (x0==x1 && y0==y1) break;
			e2 = 2*err;
	
			if (e2 > -dy) { err -= dy; x0 += sx; }
			if (e2 <  dx) { err += dx; y0 += sy; }
		}

		debugCount++;

		// Returns the final height so a caller can start the next segment from it.
		return lineHeight;
	}

	// Internal function.  Draws a straight line at the given height; with digout the middle of the line is lowered.
	public void drawLineAtHeight( int x0, int y0, int x1, int y1, float heightIn, boolean digout )
	{
		int dx = Math.abs(x1-x0), sx = x0<x1 ? 1 : -1; 
		int dy = Math.abs(y1-y0), sy = y0<y1 ? 1 : -1; 

		int err = dx-dy, e2; /* error value e_xy */
		if( digout )
		{
			Vector2f dir = new Vector2f();
			dir.x = x1 - x0;
			dir.y = y1 - y0;
			dir.normalize();
			Vector2f sPt = new Vector2f();
			sPt.set( x0, y0 );
			float offset = dir.dot( sPt );
			sPt.set( x1, y1 );
			float endOffset = dir.dot( sPt );
			float lineL = endOffset - offset;
			while( true )
			{
				sPt.set( x0, y0 );
				float pOffset = dir.dot( sPt ) - offset;
				// alpha is 1 at both ends and 0 in the middle. Example: a quarter along the line
				// gives alpha 0.5 and a height of heightIn - 0.1.
				float alpha = Math.abs( ( pOffset / lineL - 0.5f) * 2f );
				if( alpha > 1f ) alpha = 1f;
				if( alpha < 0f ) alpha = 0f;
				// When alpha is 1, we are at the ends of the line and
				// the height can be at the full height..   When at the
				// middle of the line, we want to scoop it down below the line...
				float heightIn2 = heightIn - 0.2f + 0.2f * alpha;

				set(x0,y0,heightIn2);  
				if (x0==x1 && y0==y1) break;
				e2 = 2*err;

				if (e2 > -dy) { err -= dy; x0 += sx; }
				if (e2 <  dx) { err += dx; y0 += sy; }
			}
		}
		else
		{
			while( true )
			{
				set(x0,y0,heightIn);  
				if (x0==x1 && y0==y1) break;
				e2 = 2*err;

				if (e2 > -dy) { err -= dy; x0 += sx; }
				if (e2 <  dx) { err += dx; y0 += sy; }
			}
		}
	}
	
	public void merge( HeightField layer, float maskHeight ) throws Exception
	{
		// Both fields must have the same cell count.
		if( this.heights.length != layer.heights.length ) throw new Exception();
		for( int i=0; i<this.heights.length; i++ )
		{
			// Only layer cells strictly above maskHeight overwrite this field.
			if( layer.heights[i] > maskHeight )
			{
				this.heights[i] = layer.heights[i];
			}
		}
	}
	
	public void drawImage( HeightField image, int x, int y, float mask )
	{
		// A negative offset starts reading the image further in, so copying begins at destination
		// column or row 0.
		int xx = -x;
		if( xx < 0 ) { xx = 0; }
		if( xx < this.width )
		{
			int yy = -y;
			if( yy < 0 ) { yy = 0; }
			if( yy < this.height )
			{
				int xEnd = image.width;
				// Clips the image so that destination cells stay within this field.
				if( xEnd + x > this.width )
					xEnd = this.width - x;
				int yEnd = image.height;
				if( yEnd + y > this.height )
					yEnd = this.height - y;

				for( int y0=yy; y0<yEnd; y0++ )
				{
					for( int x0=xx; x0<xEnd; x0++ )
					{
						int xDst = x0 + x;
						int yDst = y0 + y;
						float h = image.get( x0, y0 );
						// Image cells equal to mask are transparent and leave the destination
						// unchanged.
						if( h != mask )
						{
							set( xDst, yDst, h );
						}
					}
				}
			}
		}
	}

	public int getWidth()
	{
		return this.width;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public float[] getHeights()
	{
		// Returns the backing array itself, so writes to it change this field.
		return this.heights;
	}
}
