package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2f;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Stack;

/**
 * Builds, carves, converts, draws and solves mazes of triangles laid out on a square grid that is
 * trimmed into a staircase shape.
 */
public final class Maze
{
	/**
	 * A square grid cell split along its pt1-pt2 diagonal into a top and a bottom triangle.
	 */
	static class MazeCell
	{
		TriangleCell topCell = new TriangleCell();
		TriangleCell bottomCell = new TriangleCell();
	}

	/**
	 * Neighbor index 0 is the top/bottom edge, 1 the left/right edge and 2 the shared diagonal.
	 * Both triangles on an edge hold the same CellLink object, so opening it from one side opens
	 * it for the other.
	 */
	static class TriangleCell
	{
		CellLink[] neighbors = new CellLink[3];
		boolean[] walls = new boolean[3];
		boolean visited = false;
		int mark = -1;
		Vector2f center = new Vector2f();

		public String toString()
		{
			return center.toString();
		}
	}

	/**
	 * The far end is found by comparing with start, so the start/end order does not matter when
	 * walking. End is null at the grid border; buildMaze never opens such a link, so it reads as a
	 * wall.
	 */
	static class CellLink
	{
		TriangleCell start;
		TriangleCell end;
		boolean open = false;

		public CellLink(TriangleCell st, TriangleCell en, boolean op)
		{
			start = st;
			end = en;
			open = op;
		}
	}

	static int imageCellWidth = 8;
	/**
	 * Set by buildMaze and read by renderMaze, so renderMaze needs buildMaze to have run first.
	 */
	static Random random = null;
	static byte[] colorHigh = new byte[] { -1, -1, -1 };
	static byte[] colorLow = new byte[] { 0, 0, 0 };

	/**
	 * Row j keeps only cells with 2i <= mazeWidth - 2j; the rest are left null. For mazeWidth 8,
	 * rows 0..4 keep 5, 4, 3, 2 and 1 cells, and rows 5..7 are empty. Only top triangles create
	 * links. A bottom triangle gets index 0 from the top triangle below it, index 1 from the top
	 * triangle to its right, and index 2 from its own top triangle.
	 */
	public static MazeCell[][] buildMazeCell(int mazeWidth)
	{
		int[] dimensions = new int[] { mazeWidth, mazeWidth };
		MazeCell[][] maze = (MazeCell[][]) Array.newInstance(MazeCell.class, dimensions);

		int index = 0;
		int rightEdge = 0;
		Vector2f pt0 = new Vector2f();
		Vector2f pt1 = new Vector2f();
		Vector2f pt2 = new Vector2f();
		Vector2f pt3 = new Vector2f();

		// Generate triangles and neighbors
		for (int j = 0; j < maze.length; j++)
		{
			for (int i = 0; i < maze[j].length; i++)
			{
				maze[j][i] = new MazeCell();

				// pt0---pt1
				// | \ / |
				// |T0\|T1|
				// pt2---pt3
				TriangleCell topCell = maze[j][i].topCell;
				pt0.set(i * imageCellWidth + 0, j * imageCellWidth + 0);
				pt1.set(i * imageCellWidth + imageCellWidth, j * imageCellWidth + 0);
				pt2.set(i * imageCellWidth + 0, j * imageCellWidth + imageCellWidth);
				pt3.set(i * imageCellWidth + imageCellWidth, j * imageCellWidth + imageCellWidth);

				// Center triangle 0
				topCell.center.set((pt0.x + pt1.x + pt2.x) / 3f, (pt0.y + pt1.y + pt2.y) / 3f);

				// Center triangle 1
				TriangleCell bottomCell = maze[j][i].bottomCell;
				bottomCell.center.set((pt1.x + pt2.x + pt3.x) / 3f, (pt1.y + pt2.y + pt3.y) / 3f);

				if ((i * 2) <= (maze[j].length - rightEdge))
				{
					TriangleCell neighborCell;
					CellLink cLink;

					// T0--UP neighbor
					if (topCell.neighbors[0] == null)
					{
						// The cell above is always kept, since earlier rows keep more cells. The
						// same holds for the cell to the left, which has a smaller column.
						if (j > 0)
						{
							neighborCell = maze[j - 1][i].bottomCell;
						}
						else
						{
							neighborCell = null;
						}
						cLink = new CellLink(topCell, neighborCell, false);
						topCell.neighbors[0] = cLink;
						if (neighborCell != null)
							neighborCell.neighbors[0] = cLink;
					}

					// T0--LEFT neighbor
					if (topCell.neighbors[1] == null)
					{
						if (i > 0)
						{
							neighborCell = maze[j][i - 1].bottomCell;
						}
						else
						{
							neighborCell = null;
						}

						cLink = new CellLink(topCell, neighborCell, false);
						topCell.neighbors[1] = cLink;
						if (neighborCell != null)
							neighborCell.neighbors[1] = cLink;
					}

					// T0--T1 neighbor
					if (topCell.neighbors[2] == null)
					{
						neighborCell = bottomCell;

						// The last kept cell of a row loses its bottom triangle. The diagonal gets
						// a null end and nothing below or to the right links to it, so that
						// triangle has no links at all.
						if ((i + 1) * 2 > (maze[j].length - rightEdge))
						{
							neighborCell = null;
						}

						cLink = new CellLink(topCell, neighborCell, false);
						topCell.neighbors[2] = cLink;
						if (neighborCell != null)
							neighborCell.neighbors[2] = cLink;
					}
				}
				else
				{
					maze[j][i] = null;
				}

				index++;
			}

			// The kept part of each row shrinks by one cell per row.
			rightEdge += 2;
		}

		return maze;
	}

	/**
	 * Carves a spanning tree with an iterative randomized depth-first search. It needs every
	 * visited flag to be false, as buildMazeCell leaves them.
	 */
	public static void buildMaze(MazeCell[][] maze, Random _random)
	{
		random = _random;

		Stack<TriangleCell> stack = new Stack<Maze.TriangleCell>();
		// Column 0 of row length/2 is always kept, since 0 <= length - 2*(length/2).
		TriangleCell current = maze[maze.length / 2][0].topCell;
		stack.push(current);

		while (!stack.empty())
		{
			boolean cellDone = true;

			// The current cell
			current = stack.pop();

			// Add neighbors to list
			ArrayList<CellLink> neighborList = new ArrayList<CellLink>(Arrays.asList(current.neighbors));

			// Randomize the list order
			Collections.shuffle(neighborList, random);

			// Examine potential neighbors
			CellLink cLink;
			TriangleCell neighbor;

			for (int i = 0; i < neighborList.size(); i++)
			{
				cLink = neighborList.get(i);
				if (cLink != null)
				{
					if (cLink.start == current)
					{
						neighbor = cLink.end;
					}
					else
					{
						neighbor = cLink.start;
					}

					if (neighbor != null && !neighbor.visited)
					{
						// Open link
						cLink.open = true;

						// Restore the current cell
						current.visited = true;
						// Pushing current before the neighbor makes the search return to it once
						// the neighbor's branch is used up. A popped cell with no unvisited
						// neighbor is not pushed back, which is the backtrack step.
						stack.push(current);

						// Examine neighbor next and mark as visited
						neighbor.visited = true;
						stack.push(neighbor);

						cellDone = false;
						// Only one link is opened per visit, which keeps the open links a tree.
						break;
					}
				}
			}
		}
	}

	/**
	 * Input cell (j,i) maps to the output block of rows 2j..2j+1 and columns 2i..2i+1. The input
	 * triangle's getBitMask picks the open/closed pattern of the block's top triangles. Because
	 * links are shared, these writes also change neighboring triangles, and blocks handled later
	 * in row-major order overwrite the edges they share with earlier ones.
	 */
	public static MazeCell[][] unicursalMaze(MazeCell[][] maze)
	{
		// The +2 keeps output rows long enough that blocks [2j][2i], [2j][2i+1] and [2j+1][2i]
		// exist for every kept input cell. Only [2j+1][2i+1] can be null, when 2i equals
		// maze.length - 2j. Input width 4 gives output width 10, and there cell (0,2) has no
		// [1][5].
		MazeCell[][] mazeOut = buildMazeCell(maze.length * 2 + 2);

		for (int j = 0; j < maze.length; j++)
		{
			for (int i = 0; i < maze[j].length; i++)
			{
				MazeCell current = maze[j][i];
				MazeCell currentOut = mazeOut[j * 2][i * 2];
				if (maze[j][i] != null)
				{
					// Examine top polygon
					int index = getBitMask(current.topCell);
					// If we are at the top of the image then open path to the first triangle
					if ((i == 0) && (j == 0))
					{
						index = 1;
					}

					switch (index)
					{
					case 0:
						currentOut.topCell.neighbors[0].open = true;
						currentOut.topCell.neighbors[1].open = true;
						currentOut.topCell.neighbors[2].open = false;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = true;
						}
						break;

					case 1:
						currentOut.topCell.neighbors[0].open = false;
						currentOut.topCell.neighbors[1].open = true;
						currentOut.topCell.neighbors[2].open = true;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
						}
						break;

					case 2:
						currentOut.topCell.neighbors[0].open = true;
						currentOut.topCell.neighbors[1].open = false;
						currentOut.topCell.neighbors[2].open = true;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = true;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = true;
						}
						break;

					case 3:
						currentOut.topCell.neighbors[0].open = false;
						currentOut.topCell.neighbors[1].open = false;
						currentOut.topCell.neighbors[2].open = true;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = true;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
						}
						break;

					case 4:
						currentOut.topCell.neighbors[0].open = true;
						currentOut.topCell.neighbors[1].open = true;
						currentOut.topCell.neighbors[2].open = false;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
						}
						break;

					case 5:
						currentOut.topCell.neighbors[0].open = false;
						currentOut.topCell.neighbors[1].open = true;
						currentOut.topCell.neighbors[2].open = true;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
						}
						break;

					case 6:
						currentOut.topCell.neighbors[0].open = true;
						currentOut.topCell.neighbors[1].open = false;
						currentOut.topCell.neighbors[2].open = true;

						currentOut = mazeOut[j * 2 + 1][i * 2];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = false;
						}

						currentOut = mazeOut[j * 2][i * 2 + 1];
						if (currentOut != null)
						{
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
						}
						break;
					}

					// The bottom polygon of the current cell is contained in the lower right cell of the four new cells
					currentOut = mazeOut[j * 2 + 1][i * 2 + 1];
					if (currentOut != null)
					{
						if(currentOut.topCell.neighbors[0] != null)
						{
							currentOut.topCell.neighbors[0].open = true;
						}
						
						if(currentOut.topCell.neighbors[1] != null)
						{
							currentOut.topCell.neighbors[1].open = true;
						}
						
						if(currentOut.topCell.neighbors[2] != null)
						{
							currentOut.topCell.neighbors[2].open = true;
						}
					}
					
					// We only need to update the second cell in a 2x2 cell zone
					current = maze[j][i];
					currentOut = mazeOut[j * 2 + 1][i * 2 + 1];
					// Masks 3 and 7 fall to default and leave all three edges open.
					if ((currentOut != null) && (currentOut.topCell.neighbors != null) && (currentOut.topCell.neighbors[0] != null))
					{
						index = getBitMask(current.bottomCell);
						switch (index)
						{
						case 0:
							currentOut.topCell.neighbors[0].open = false;
							currentOut.topCell.neighbors[1].open = false;
							currentOut.topCell.neighbors[2].open = false;
							break;

						case 1:
							currentOut.topCell.neighbors[0].open = false;
							break;

						case 2:
							currentOut.topCell.neighbors[1].open = false;
							break;

						case 4:
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = false;
							break;

						case 5:
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
							break;

						case 6:
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
							break;

						default:
							currentOut.topCell.neighbors[0].open = true;
							currentOut.topCell.neighbors[1].open = true;
							currentOut.topCell.neighbors[2].open = true;
							break;
						}
					}
				}
			}
		}
		return mazeOut;
	}

	/**
	 * Bit 1 is set when neighbors[0] is closed, bit 2 when [1] is closed and bit 4 when [2] is
	 * closed, so only the diagonal closed gives 4. A cell whose neighbors[1] is null returns 0,
	 * the same as a fully open cell. When neighbors[1] exists the other two must exist too, which
	 * buildMazeCell guarantees.
	 */
	public static int getBitMask(TriangleCell cell)
	{
		int mask = 0;

		if (cell.neighbors[1] != null)
		{
			if (cell.neighbors[2].open)
			{
				if (cell.neighbors[1].open)
				{
					if (cell.neighbors[0].open)
					{
						mask = 0;
					}
					else
					{
						mask = 1;
					}
				}
				else
				{
					if (cell.neighbors[0].open)
					{
						mask = 2;
					}
					else
					{
						mask = 3;
					}
				}
			}
			else
			{
				if (cell.neighbors[1].open)
				{
					if (cell.neighbors[0].open)
					{
						mask = 4;
					}
					else
					{
						mask = 5;
					}
				}
				else
				{
					if (cell.neighbors[0].open)
					{
						mask = 6;
					}
					else
					{
						mask = 7;
					}
				}
			}
		}

		return mask;
	}

	/**
	 * Draws only the edges of each top triangle. A bottom triangle's edges are the diagonal of its
	 * own top triangle, the left edge of the right cell's top triangle and the up edge of the
	 * lower cell's top triangle, so every edge is drawn once. Returns one point for each top
	 * triangle whose three edges are all drawn.
	 */
	public static ArrayList<Vector2f> renderMaze(MazeCell[][] maze, ByteImage bImage, float innerWallThreshold, float outerWallThreshold)
	{
		int shift = 0;
		int imageCellWidthShift = imageCellWidth - 1;

		int imageI;
		int imageJ;

		int wallCount;

		byte[] drawColor;

		ArrayList<Vector2f> poiList = new ArrayList<Vector2f>();

		// For each maze cell
		for (int j = 0; j < maze.length; j++)
		{
			for (int i = 0; i < maze[j].length; i++)
			{
				// Cell (j=1, i=2) gives imageI 17 and imageJ 11.
				imageI = i * imageCellWidth + imageCellWidth * shift / 2 + 1;
				imageJ = j * imageCellWidth + 3;

				// tested for number of walls
				wallCount = 0;

				if (maze[j][i] != null)
				{
					// Draw in the image the top cell walls
					TriangleCell topCell = maze[j][i].topCell;
					// Overwrites the centroids set by buildMazeCell. The divisions here are
					// integer (7/4 is 1, 7/2 is 3) while the bottom centre uses float, so cell
					// (0,0) gets top (5, 12) and bottom (9.25, 12.5).
					topCell.center.set(imageI + 3 + imageCellWidthShift / 4, imageJ + 6 + imageCellWidthShift / 2);

					// Draw in the image the bottom cell walls
					TriangleCell bottomCell = maze[j][i].bottomCell;
					bottomCell.center.set(imageI + 3 + ((imageCellWidthShift * 3f) / 4f), imageJ + 6 + (imageCellWidthShift / 2f));

					// One draw per cell drives both the outer-wall skip and the color, so every
					// wall of a cell gets the same color.
					float rand = random.nextFloat();

					// Left and top triangle
					if (!(((i == 0) || (j == 0)) && (rand < outerWallThreshold)))
					{
						// Right triangle do not render the right wall if we are on the outer ring
						if ((topCell.neighbors[2] == null) || (maze[j][i].bottomCell.neighbors[1] != null) || !(rand < outerWallThreshold))
						{
							if ((topCell.neighbors[0] != null) && !topCell.neighbors[0].open)
							{
								wallCount++;
								if (rand < innerWallThreshold)
								{
									drawColor = colorLow;
								}
								else
								{
									drawColor = colorHigh;
								}
								// The top edge spans 8 pixels and the left edge 7.
								bImage.drawLine(imageI, imageJ, imageI + imageCellWidthShift + 1, imageJ, drawColor);
							}
							if ((topCell.neighbors[1] != null) && !topCell.neighbors[1].open)
							{
								wallCount++;
								if (rand < innerWallThreshold)
								{
									drawColor = colorLow;
								}
								else
								{
									drawColor = colorHigh;
								}
								bImage.drawLine(imageI, imageJ, imageI, imageJ + imageCellWidthShift, drawColor);
							}
							if ((topCell.neighbors[2] != null) && !topCell.neighbors[2].open)
							{
								wallCount++;
								if (rand < innerWallThreshold)
								{
									drawColor = colorLow;
								}
								else
								{
									drawColor = colorHigh;
								}
								bImage.drawLine(imageI + imageCellWidthShift + 1, imageJ, imageI + 1, imageJ + imageCellWidthShift, drawColor);
							}

							if (wallCount == 3)
							{
								poiList.add(new Vector2f(imageI + (imageCellWidthShift / 2) - 0.5f, imageJ + (imageCellWidthShift / 2)));
							}
						}
					}
				}
			}
		}

		return poiList;
	}

	/**
	 * Searches breadth-first from the top triangle of maze[0][0] to that of maze[1][0], then walks
	 * back from the end along strictly decreasing marks. Returns the links in order from the end
	 * back to the start. Visited flags and marks are left changed, and the start's mark becomes
	 * 100.
	 */
	static ArrayList<CellLink> solveMaze(MazeCell[][] maze, int stI, int stJ, int endI, int endJ)
	{
		// The start triangle is the top left of the maze
		int startI = 0;
		int startJ = 0;

		// The end triangle is the top triangle of the first cell in the second row
		TriangleCell endCell = maze[1][0].topCell;

		// Set all the triangles to unvisited
		for (int j = 0; j < maze.length; j++)
		{
			for (int i = 0; i < maze[j].length; i++)
			{
				if (maze[j][i] != null)
				{
					maze[j][i].topCell.visited = false;
					maze[j][i].bottomCell.visited = false;
				}
			}
		}

		// Step 1, mark the nodes with a sequence starting from the start point
		// The que contains the nodes that are going to be examined in sequence
		int mark = 0;
		ArrayDeque<TriangleCell> que = new ArrayDeque<TriangleCell>();

		// Add the start cell to the que    	 
		que.addLast(maze[startJ][startI].topCell);

		// Mark the start as visited and with a 0 mark
    	maze[0][0].topCell.visited = true;
    	maze[0][0].topCell.mark = mark;
	
		// Iterate until the queue is empty    	
    	while(!que.isEmpty())
    	{
    		// Get the first item in the queue and remove it    		
    		TriangleCell current = que.removeFirst();

    		// Reached the end, break the loop!
    		if(current == endCell)
    		{
        		// empty the queue    	
            	while(!que.isEmpty())
            	{
            		TriangleCell cell = que.removeFirst();
            	}    			
    			break;
    		}    		
    		
    		// Advance the marker    		
    		mark++;

    		// For each neighbor cell in that item
    		for(int neighborIndex = 0; neighborIndex < 3; neighborIndex++)
    		{
    			CellLink cLink = current.neighbors[neighborIndex];

    			// If the cell link is open
    			if((cLink != null) && cLink.open)
    			{
        			TriangleCell next;

    				// Check if the toggling cell is already added, visited
    				if(cLink.start == current)
    				{
    					// Get the toggle cell on this link
    					next = cLink.end;
    				}
    				else
    				{
    					// Get the toggle cell on this link
    					next = cLink.start;
    				}
    				
    				// The next cell is valid and has not been visited
    				if((next != null) && !next.visited)
    				{
    					// Mark the neighbor cell and add it to the end of the queue
    					next.visited = true;
    					next.mark = mark;
    					
    					// Evaluate the next cell position
    					que.addLast(next);
    				}
    			}
    		}
    	}
    	
		// Set all the triangles to unvisited
		for (int j = 0; j < maze.length; j++)
		{
			for (int i = 0; i < maze[j].length; i++)
			{
				if (maze[j][i] != null)
				{
					maze[j][i].topCell.visited = false;
					maze[j][i].bottomCell.visited = false;
				}
			}
		}

		ArrayList<CellLink> list = new ArrayList<CellLink>();

    	// Start visiting from the end
    	endCell.visited = true;
    	
    	// Continue until the start point is reached
    	TriangleCell current = endCell;
    	// Stepping to a lower mark moves toward the start, because the cell that reached another
    	// always holds the smaller mark.
    	while(!(current == maze[startJ][startI].topCell))
    	{
    		// For each neighbor cell in that item
    		for(int neighborIndex = 0; neighborIndex < 3; neighborIndex++)
    		{
    			CellLink cLink = current.neighbors[neighborIndex];

    			// If the cell link is open
    			if((cLink != null) && cLink.open)
    			{
    				TriangleCell next;
    				
    				// Check if the toggling cell is already added, visited
    				if(cLink.start == current)
    				{
    					// Get the toggle cell on this link
    					next = cLink.end;
    				}
    				else
    				{
    					// Get the toggle cell on this link
    					next = cLink.start;
    				}
        				
    				// The next cell is valid and has not been visited
    				if((next != null) && !next.visited)
    				{
    					next.visited = true;
    					// If the node mark is smaller than the current node mark
    					if(next.mark < current.mark)
    					{
    						// Add cell link
    						list.add(cLink);
    						
    						// Set the next cell to current
    						current = next;
    					}
    					else
    					{
    						// Invalidate the mark so we don't reach it again
    						next.mark = -1;
    					}
    				}
    			}
    		}
    	}
    	
    	// Set the last active node mark to 100
		current.visited = true;
    	current.mark = 100;
    	return list;
	}
}
