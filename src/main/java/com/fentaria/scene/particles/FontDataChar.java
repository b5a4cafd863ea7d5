package com.fentaria.scene.particles;

import java.io.Serializable;

/**
 * One glyph of a bitmap font page, as read from a "char" line of a .fnt file by FontData. All
 * values are in pixels of the font page: x, y, width and height locate the glyph image on the
 * page, xoffset and yoffset place it relative to the text cursor, and xadvance moves the cursor to
 * the next glyph.
 */
public final class FontDataChar implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/** character code, the index into FontData.charTable */
	public int					id;

	/** left edge of the glyph image on the page */
	public int					x;

	/** top edge of the glyph image on the page */
	public int					y;

	/** glyph image width */
	public int					width;

	/** glyph image height */
	public int					height;

	/** horizontal offset from the cursor to the glyph image */
	public int					xoffset;

	/** vertical offset from the top of the line to the glyph image */
	public int					yoffset;

	/** cursor advance after this glyph */
	public int					xadvance;

	/** page image that holds the glyph */
	public int					page;
}
