/*
 * Wraps text to a width with GameFont.wrapText and gives each resulting line an offset from the
 * box center, chosen by alignment codes. It also gives a line an optional highlight range for one
 * matched word.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

class TextLine {
	
	/**
	 * hAlign 2, 1 and 0 align each line to the box's left edge, center or right edge. vAlign 3, 4
	 * and 5 stack lines from the top, around the center or up from the bottom. Any other code
	 * leaves that offset at 0. highlightColor needs an entry for every index of highlightWord that
	 * can match.
	 */
	public static TextLine[] layoutLines( String text, GameFont font, int width, int height, int hAlign, int vAlign, int lineSpacing, float scale, String[] highlightWord, Color[] highlightColor)
	{
		String line[] = GameFont.wrapText(text, width, font, ' ', scale);
		
		TextLine[] lines = new TextLine[ line.length ];
		
		for (int n=0; n < line.length; n++)
		{
			lines[ n ] = new TextLine();
			lines[ n ].text = line[ n ];
			
			if(highlightWord != null){
				for (int i = 0; i < highlightWord.length; i++)
				{
					// When several words match, the last one checked replaces the range. The range
					// holds the start and end index of the first occurrence, followed by RGBA in 0
					// to 255.
					if(lines[n].text.contains(highlightWord[i]))
					{
						lines[n].highlightRange = new int[]{0,0,0,0,0,0};
						lines[n].highlightRange[0] = lines[n].text.indexOf(highlightWord[i]);
						lines[n].highlightRange[1] = lines[n].highlightRange[0] + highlightWord[i].length();
						lines[n].highlightRange[2] = (int) (highlightColor[i].r * 255);
						lines[n].highlightRange[3] = (int) (highlightColor[i].g * 255);
						lines[n].highlightRange[4] = (int) (highlightColor[i].b * 255);
						lines[n].highlightRange[5] = (int) (highlightColor[i].a * 255);
					}
				}
			}

			switch (hAlign)
			{
			case 2: // left
				lines[ n ].x = -width / 2;
				break;
			case 1: // center
				lines[ n ].x = (int)( - font.getStringWidth( lines[n].text ) / 2 * scale);
				break;
			case 0: // right
				lines[ n ].x = width / 2 - (int)(font.getStringWidth( lines[n].text ) * scale);
				break;
			}			
			
			switch (vAlign)
			{
			case 3: // top
				lines[ n ].y = -height / 2 + (n * ((int)(font.getHeight() * scale) + lineSpacing ));
				break;
			case 4: // middle
				// Middle alignment ignores height. With 3 lines and a step of 20, the offsets are
				// -30, -10 and 10.
				lines[ n ].y = -line.length * ((int)(font.getHeight() * scale) + lineSpacing) / 2 + n * ((int)(font.getHeight() * scale) + lineSpacing);
				break;
			case 5: // bottom
				lines[ n ].y = height / 2 - (line.length - n) * ((int)(font.getHeight() * scale) + lineSpacing);
				break;
			}
		}
		return lines;
	}
	
	public TextLine() { }
	
    public String text;
    public int[] highlightRange;
    public int x, y; //textbox-relative offsets
}
