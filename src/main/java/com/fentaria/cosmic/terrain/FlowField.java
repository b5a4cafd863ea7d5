/*
 * Simulates water running downhill over a terrain height field, records how much flow passes each
 * cell, and can render the flow direction as arrows. The FlowField's own heights hold flow totals
 * at the terrain's size, while makeItRain reads and also rewrites the wrapped terrain's heights.
 * createVectorImage reads only the terrain, turning the neighbour slot that findDownNeighbor picks
 * at each cell into a small arrow.
 */
package com.fentaria.cosmic.terrain;

public class FlowField extends HeightField {
	HeightField 	terrain;

	
	public FlowField(HeightField field) {
		width		= field.width;
		height 		= field.height;

		terrain		= field;
		heights		= new float[field.heights.length];
	}
	
	public void makeItRain(float volume, float mask) {
		// Neighbor slots are laid out like this.
		// 0 1 2
		// 3 4 5
		// 6 7 8

		float[] heightsE	= new float[9];
		// Flow totals restart from zero on every call.
		heights				= new float[heights.length];
		
		int	hm					= height - 1;
		int	wm					= width - 1;
		int hm2					= height - 2;
		int wm2					= width - 2;
		
		// Every cell outside the last row and column that lies above mask loses volume from the
		// terrain, then starts a walk that moves by the offset of the slot findDownNeighbor
		// returns.
		for(int jj = 0; jj < hm; jj++) 
		{
			for(int ii = 0; ii < wm; ii++)
			{
				int 	maxCount	= 100;
				int		loopCount	= 0;
				
				int		x			= ii;
				int		y			= jj;

				float 	heightCell	= terrain.get(ii, jj);

				if(heightCell <= mask) {
					continue;
				}
				else {
					boolean done	= false;
					
					heightCell		-= volume;
					terrain.set(ii, jj, heightCell);

					while(!done)
					{
						loopCount++;
						// A walk ends after 100 steps, on reaching the last row or column or
						// beyond, or when slot 4, the cell itself, is chosen.
						if(loopCount > maxCount) {
							done	= true;
						}

						else if(x < 0 || y < 0 || x > wm2 || y > hm2) {
							done	= true;
						}
						else {
							int	index	= terrain.findDownNeighbor(x, y, heightsE);

							// Each visited cell gains 1.0 flow when the chosen neighbour is no
							// more than 0.11 below mask, otherwise 0.25.
							if(heightsE[index] + 0.11f >= mask) {
								set(x, y, get(x, y) + 1.0f);
							}
							else {
								set(x, y, get(x, y) + 0.25f);
							}

							switch(index)
							{		
								case 0:
									x--;
									y--;
									break;
									
								case 1:
									y--;
									break;	
									
								case 2:
									x++;
									y--;
									break;	
								
								case 3:	
									x--;
									break;	

								case 4:
									// Ending on slot 4 puts material back on the terrain at the
									// current cell: half the volume when it lies 0.11 or more
									// below mask, the full volume otherwise.
									if(heightsE[index] + 0.11f <= mask) {
										float incCell = heightsE[index] + 0.5f*volume;
										terrain.set(x, y, incCell);
									}
									else {
										float incCell = heightsE[index] + volume;
										terrain.set(x, y, incCell);
									}
									
									done		= true;
									break;
									
								case 5:	
									x++;
									break;	
									
								case 6:
									x--;
									y++;
									break;	
									
								case 7:
									y++;
									break;	
									
								case 8:
									x++;
									y++;
									break;
							}
						}
					}
				}
			}
		}
	}


	public HeightField createVectorImage(float mask) {
		// Each terrain cell becomes a 7x7 block. After the decrement cellSize is 6, the last
		// offset inside a block, while the stride stays 7 and cellOffset 3 is the block's middle.
		int cellSize 	= 7;
		int cellOffset	= cellSize/2;
		float incCell	= 1.0f;

		HeightField fieldOut 	= new HeightField(width*cellSize, height*cellSize);

		cellSize--;

		float[] heightsE	= new float[9];
		
		for(int jj = 0; jj < fieldOut.height; jj += cellSize+1) 
		{
			for(int ii = 0; ii < fieldOut.width; ii += cellSize+1)
			{
				int	index	= terrain.findDownNeighbor(ii/(cellSize+1), jj/(cellSize+1), heightsE);
				
				// Cells whose chosen neighbour is at or below mask draw nothing, and neither does
				// slot 4. Each other slot draws two lines at height 1.0 that meet at the block
				// edge or corner in that direction; for example, slot 1 joins (ii+2,jj+5) and
				// (ii+4,jj+5) to (ii+3,jj).
				if(heightsE[index] <= mask) {
					continue;
				}
				else {
					switch(index)
					{		
						case 0:
							fieldOut.drawLineAtHeight(ii + cellSize - 1, jj + cellSize - 2, ii, jj, incCell, false);
							fieldOut.drawLineAtHeight(ii + cellSize - 2, jj + cellSize - 1, ii, jj, incCell, false);
							break;
							
						case 1:
							fieldOut.drawLineAtHeight(ii + cellOffset - 1, jj + cellSize - 1, ii + cellOffset, jj, incCell, false);
							fieldOut.drawLineAtHeight(ii + cellOffset + 1, jj + cellSize - 1, ii + cellOffset, jj, incCell, false);
							break;	
							
						case 2:
							fieldOut.drawLineAtHeight(ii + 1, jj + cellSize - 2, ii + cellSize, jj, incCell, false);
							fieldOut.drawLineAtHeight(ii + 2, jj + cellSize - 1, ii + cellSize, jj, incCell, false);
							break;	
						
						case 3:	
							fieldOut.drawLineAtHeight(ii + cellSize - 1, jj + cellOffset - 1, ii, jj + cellOffset, incCell, false);
							fieldOut.drawLineAtHeight(ii + cellSize - 1, jj + cellOffset + 1, ii, jj + cellOffset, incCell, false);
							break;	
		
						case 5:	
							fieldOut.drawLineAtHeight(ii + 1, jj + cellOffset - 1, ii + cellSize, jj + cellOffset, incCell, false);
							fieldOut.drawLineAtHeight(ii + 1, jj + cellOffset + 1, ii + cellSize, jj + cellOffset, incCell, false);
							break;	
			
						case 6:
							fieldOut.drawLineAtHeight(ii + cellSize - 2, jj + 1, ii, jj + cellSize, incCell, false);
							fieldOut.drawLineAtHeight(ii + cellSize - 1, jj + 2, ii, jj + cellSize, incCell, false);
							break;	
			
						case 7:
							fieldOut.drawLineAtHeight(ii + cellOffset - 1, jj + 1, ii + cellOffset, jj + cellSize, incCell, false);
							fieldOut.drawLineAtHeight(ii + cellOffset + 1, jj + 1, ii + cellOffset, jj + cellSize, incCell, false);
							break;	
			
						case 8:
							fieldOut.drawLineAtHeight(ii + 2, jj + 1, ii + cellSize, jj + cellSize, incCell, false);
							fieldOut.drawLineAtHeight(ii + 1, jj + 2, ii + cellSize, jj + cellSize, incCell, false);
							break;
					}
				}
			}
		}
		
		return(fieldOut);
	}



}
