/*
 * Reads a text font description into a 256-entry table of per-character glyph records.
 * loadFontFile opens the named resource, builds a tokenizer through getDefaultTokenStream and
 * hands both to loadMain on a fresh instance, closing the reader afterwards even when parsing
 * fails. The tokenizer treats '=' as whitespace, so a pair such as id=65 arrives as a word token
 * followed by a number token, and loadMain relies on this by reading each field as two tokens
 * after every "char" keyword.
 */
package com.fentaria.scene.particles;

import com.fentaria.tools.CosmicResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StreamTokenizer;

public final class FontData implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by character id; slots for ids that never appear in the file stay null.
	 */
	public final FontDataChar[] charTable = new FontDataChar[256];
	
	public static FontData loadFontFile(String file) throws Exception
	{
		CosmicResource cr = new CosmicResource(file);
		InputStream is = cr.getStream();
		System.out.println("Loading... " + file);
		
		BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
		// loadMain reports parse errors by returning null rather than throwing, so a null result
		// here means the file could not be read as a font table.
		try {
			StreamTokenizer stream =  getDefaultTokenStream(bReader);
			FontData fd = new FontData();
			return fd.loadMain(file, bReader, stream);
		} finally {
			bReader.close();
		}
		
	}
	
	public static StreamTokenizer getDefaultTokenStream(BufferedReader bReader)
	{
		StreamTokenizer stream;
		
		try {
			// read in the stream
			stream = new StreamTokenizer(bReader);
			stream.eolIsSignificant(false); 
			stream.commentChar('#');
			stream.quoteChar('"');
			stream.wordChars('_','_');
			stream.wordChars('{','{');
			stream.wordChars('}','}');
			stream.wordChars(')',')');
			stream.wordChars('(','(');
			stream.wordChars(',',',');
			stream.wordChars('/','/');
			stream.wordChars('\\','\\');
			stream.wordChars(';',';');
			// Treating '=' as whitespace splits "x=12" into the word x and the number 12, which is
			// what the paired nextToken calls in loadMain expect.
			stream.whitespaceChars('=','=');
			stream.wordChars('.','.');
			stream.eolIsSignificant(false);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		
		return stream;		
	}

	private FontData loadMain(String file, BufferedReader in, StreamTokenizer stream)
	{
		boolean end = false;
		
		// Tokens other than the word char, including other keywords and their values, are passed
		// over without effect.
		while(!end)
		{
			try {
				
				// test for eof
				if (StreamTokenizer.TT_EOF == stream.nextToken()) end = true;
				
				//chars
				if("char".equals(stream.sval))
				{
					FontDataChar fontChar = new FontDataChar();
					
					//---------> ID==== <-----------
					// "id = "
					stream.nextToken();
					// The first call consumes the key word and the second the number; the key
					// itself is never checked, so the nine fields must appear in exactly this
					// order.
					stream.nextToken();
					fontChar.id = (int)stream.nval;
					// An id outside 0 to 255 throws ArrayIndexOutOfBoundsException, which is
					// caught below, so the whole load returns null.
					charTable[fontChar.id] = fontChar;
					
					//---------> X==== <-----------
					// "x = "
					stream.nextToken();
					stream.nextToken();
					fontChar.x = (int)stream.nval;

					//---------> Y==== <-----------
					// "y = "
					stream.nextToken();
					stream.nextToken();
					fontChar.y = (int)stream.nval;
					
					//---------> WIDTH==== <-----------
					// "width = "
					stream.nextToken();
					stream.nextToken();
					fontChar.width = (int)stream.nval;
						
					//---------> HEIGHT==== <-----------
					// "height = "
					stream.nextToken();
					stream.nextToken();
					fontChar.height = (int)stream.nval;
					
					//---------> XOFFSET==== <-----------
					// "xoffset = "
					stream.nextToken();
					stream.nextToken();
					fontChar.xoffset = (int)stream.nval;
					
					//---------> YOFFSET==== <-----------
					// "yoffset = "
					stream.nextToken();
					stream.nextToken();
					fontChar.yoffset = (int)stream.nval;
					
					//---------> XADVANCE==== <-----------
					// "xadvance = "
					stream.nextToken();
					stream.nextToken();
					fontChar.xadvance = (int)stream.nval;	

					//---------> PAGE==== <-----------
					// "page = "
					stream.nextToken();
					stream.nextToken();
					fontChar.page = (int)stream.nval;
				}				
				
			} catch (java.io.IOException e) {
				System.out.println("Error: Not a .FLT file or incorrect .FLT header");
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
				System.out.println("Error: Not a .FLT file or incorrect .FLT header");
				e2.printStackTrace();
				return null;
			}			
		}
		
		return this;
	}
}
