package com.fentaria.loaders;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Has nice utility functions for working with COLLADA XML files, and better XML files in general.
 */
public class XMLParserUtils
{
	/**
	 * Every parser method clears and reuses these static lists, so only one call may run at a
	 * time.
	 */
	static ArrayList list = new ArrayList();
   static ArrayList stripList = new ArrayList();
	
	/**
	 * Parses a whitespace or comma separated list of numbers.
	 *
	 * @param string
	 * @return the parsed numbers
	 */
	public static float[] stringToFloatArray( String string )
	{
		list.clear();
		StreamTokenizer st = new StreamTokenizer( new StringReader( string ) );
		st.eolIsSignificant( false );
		
		// Commas count as whitespace, so "1,2 3" yields three numbers.
		st.whitespaceChars( ',', ',' );
		st.parseNumbers();
		try
		{
			// StreamTokenizer reads "1.5e-7" as the number 1.5 followed by the word "e-7", and the
			// two are joined back below. "1.5e+7" arrives as the word "e", a '+' and the number 7.
			while( - 1 != st.nextToken() )
			{
				if( st.ttype == st.TT_NUMBER ) {
					// The double from nval narrows to float precision.
					Float f = new Float( st.nval );
					list.add( f );
				}else if( st.ttype == st.TT_WORD ) { // exponent part such as e-7, tokenized as a word
					String exp = st.sval;
					if( exp.equalsIgnoreCase( "e" ) ) {
						if( st.nextToken() == '+' && st.nextToken() == st.TT_NUMBER ) {
							exp = exp + (int) st.nval;
						} else {
							st.pushBack();
						}
					}
					if( exp.matches( "[eE]-?[0-9]+" ) ) {
						// modify the last number:
						String str = list.get( list.size() - 1).toString();
						str = str + exp;
						Float f = new Float( Float.parseFloat(str) );
						list.set( list.size() - 1, f );
					}
				}
			}
		}catch( Exception e ) { e.printStackTrace(); }
		float[] f = new float[list.size()];
		int c = 0;
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			Object obj = it.next();
			f[c++] = ((Float)obj).floatValue();
		}
		return f;
	}

   /**
    * Reads the current number and, if the next token is a negative exponent word, joins it.
    */
   public static double readSmartNumber( StreamTokenizer st ) throws IOException {
      double numb;
      numb = st.nval;
      // This reads one token ahead. pushBack restores a token that is not an exponent, so the
      // caller's next nextToken sees it.
      if( st.nextToken() == st.TT_WORD ) {
         if( st.sval.startsWith( "e-" ) ) {
            String str = new String( "" + numb + st.sval );
            numb = Double.parseDouble( str );
         } else {
            st.pushBack();
         }
      } else {
         st.pushBack();
      }
      return numb;
   }
	
	/**
	 * Parses a whitespace separated list of integers.
	 *
	 * @param string
	 * @return the parsed numbers
	 */
	public static int[] stringToIntArray( String string )
	{
		list.clear();
		StreamTokenizer st = new StreamTokenizer( new StringReader( string ) );
		st.eolIsSignificant( false );
		st.parseNumbers();
		try
		{
			while( - 1 != st.nextToken() )
			{
				if( st.ttype == st.TT_NUMBER )
				{
					// The cast truncates toward zero, so "2.7" gives 2.
					Integer i = new Integer( (int) st.nval );
					list.add( i );
				}
			}
		}catch( Exception e ) { e.printStackTrace(); }
		int[] f = new int[list.size()];
		int c = 0;
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			Object obj = it.next();
			f[c++] = ( (Integer) obj).intValue();
		}
		return f;
	}

   /**
    * Every number goes into coordIndex, and stripCounts gets one entry equal to the count, e.g. "0
    * 1 2 3" gives {0,1,2,3} and {4}.
    */
   public static void readCoords( GeometryArraySet gas, String string )
	{
		list.clear();
      stripList.clear();
      int stripCount = 0;
      
		StreamTokenizer st = new StreamTokenizer( new StringReader( string ) );
		st.eolIsSignificant( false );
		st.parseNumbers();
      boolean lastTokenClosePoly = false;
		try
		{
			while( - 1 != st.nextToken() )
			{
				if( st.ttype == st.TT_NUMBER )
				{
					Integer i = new Integer( (int) st.nval );
					list.add( i );
            stripCount++;
            lastTokenClosePoly = false;
				}
			}
		}catch( Exception e ) { e.printStackTrace(); }
      if( ! lastTokenClosePoly ) {
         Integer i = new Integer( stripCount );
         stripList.add( i );
      }
		int[] ints1 = new int[list.size()];
		int c = 0;
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			Object obj = it.next();
			ints1[c++] = ( (Integer) obj).intValue();
		}
      int[] ints2 = new int[stripList.size()];
      c = 0;
      it = stripList.iterator();
      while( it.hasNext() ) {
         Object obj = it.next();
         ints2[c++] = ( (Integer) obj).intValue();
      }

      gas.coordIndex = ints1;
      gas.stripCounts = ints2;
	}
	
	/**
	 *
	 * @return image file name from a complete path/file name
	 */
	public static String getFileName( String path )
	{
		// A path with no separator, such as "wood.png", returns null.
		String str = null;
		int place = path.lastIndexOf( '/' );
		if( place != - 1 )
		{
			str = path.substring( place + 1 );
		}
		place = path.lastIndexOf( '\\' );
		if( place != - 1 && place > path.lastIndexOf( '/' ) )
		{
			str = path.substring( place + 1 );
		}
		return str;
	}
	
	/**
	 *
	 * @param path
	 * @return the directory part of the path including the trailing separator, or null
	 */
	public static String getPath( String path )
	{
		String str = null;
		int place1 = path.lastIndexOf( '/' );
		int place2 = path.lastIndexOf( '\\' );
		// The later of the two separators decides, so "a/b\\c.png" gives "a/b\\".
		int place = ( place1 > place2 ) ? place1 : place2;
		if( place != - 1 )
		{
			str = path.substring( 0, place + 1 );
		}
		return str;
	}
	
}
