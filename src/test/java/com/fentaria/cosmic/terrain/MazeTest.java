package com.fentaria.cosmic.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;

import org.junit.Test;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The maze as TerrainFactory.makeTerrain makes it (widths 1, 2, 4 and 6 for densities 30 to 76):
 * carved into a spanning tree, made unicursal, drawn and solved into the road's cell links.
 */
public class MazeTest
{
   //! Triangles reachable from the start through open links, each counted once.
   private static int reach(Maze.TriangleCell start, Map<Maze.TriangleCell, Boolean> seen)
   {
      if (start == null || seen.put(start, true) != null) return 0;
      int n = 1;
      for (Maze.CellLink link : start.neighbors)
         if (link != null && link.open)
            n += reach(link.start == start ? link.end : link.start, seen);
      return n;
   }

   @Test
   public void carvedMazeIsASpanningTreeOfTheStaircase()
   {
      // below density 25 the factory's width would be 0, a maze without cells; it keeps 1
      assertEquals(0, Maze.buildMazeCell(0).length);
      for (int width : new int[] { 1, 2, 4, 6 })
      {
         Maze.MazeCell[][] cells = Maze.buildMazeCell(width);
         // row j keeps the cells with 2i <= width - 2j
         for (int j = 0; j < width; j++)
            for (int i = 0; i < width; i++)
               assertEquals(2 * i <= width - 2 * j, cells[j][i] != null);
         Maze.buildMaze(cells, new FastRandom(width));
         int visited = 0, open = 0;
         Map<Maze.CellLink, Boolean> links = new IdentityHashMap<Maze.CellLink, Boolean>();
         for (Maze.MazeCell[] row : cells)
            for (Maze.MazeCell c : row)
               if (c != null)
                  for (Maze.TriangleCell t : new Maze.TriangleCell[] { c.topCell, c.bottomCell })
                  {
                     if (t.visited) visited++;
                     for (Maze.CellLink l : t.neighbors)
                        if (l != null && l.open && links.put(l, true) == null) open++;
                  }
         // a tree: one open link fewer than the triangles it joins, all reachable from the start
         // (a lone triangle with no inner edge opens nothing and is not marked)
         assertEquals(open + 1, reach(cells[width / 2][0].topCell, new IdentityHashMap<Maze.TriangleCell, Boolean>()));
         assertEquals(open == 0 ? 0 : open + 1, visited);
         assertEquals(width == 1, open == 0);
      }
   }

   @Test
   public void unicursalMazeIsDrawnAndSolvedIntoAChainOfLinks()
   {
      Maze.MazeCell[][] cells = Maze.buildMazeCell(4);
      Maze.buildMaze(cells, new FastRandom(7));
      cells = Maze.unicursalMaze(cells);
      assertEquals(10, cells.length);
      ByteImage image = new ByteImage(60, 60, 3);
      ArrayList<Vector2f> poi = Maze.renderMaze(cells, image, 0.5f, 0.5f);
      int lit = 0;
      for (byte b : image.data)
         if (b != 0) lit++;
      assertTrue(lit > 0);
      for (Vector2f p : poi)
         assertTrue(p.x > 0 && p.y > 0);

      // from the top triangle of cell (1, 0) back to the one of cell (0, 0), link by link
      ArrayList<Maze.CellLink> road = Maze.solveMaze(cells, 0, 0, 0, 0);
      assertTrue(road.size() > 0);
      Maze.TriangleCell at = cells[1][0].topCell;
      for (Maze.CellLink link : road)
      {
         assertTrue(link.open);
         assertTrue(link.start == at || link.end == at);
         at = link.start == at ? link.end : link.start;
      }
      assertSame(cells[0][0].topCell, at);
   }
}
