/*
 * Lays out text once into positioned lines through TextLine.layoutLines and draws those lines
 * around a given center point, either tinted or with one highlighted word per line. The box height
 * comes from the line count at construction, and setText lays out new text inside that same width
 * and height.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

public class TextBox {

    public boolean deallocated = false;

    public GameFont font;

	public TextLine[] lines; //pre-split text into lines
	
	public int width;
	public int height;

    public final int hAlign;
	public final int vAlign;

	public float scale;
	
	public final int lineSpacing;

	public String[] highlightWords;
	public Color[] highlightColors;

    /**
     * Lays out twice. The first pass runs while height is still 0, only to count the wrapped
     * lines. Height is then set from that count, and the second pass uses it for top and bottom
     * alignment. Example: 3 lines, font height 20, lineSpacing 4 and scale 0.8 give height (int)(3
     * * 24 * 0.8) = 57.
     */
    public TextBox(GameFont font, int width, String text, int hAlign, int vAlign, float scale, int lineSpacing, String[] highlightWords, Color[] highlightColors) {
        this.font = font;

        this.width = width;
        this.scale = scale;
        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;
		
		lines = TextLine.layoutLines(text, font, width, height, hAlign, vAlign, lineSpacing, scale, highlightWords, highlightColors);
		
		height = (int)(lines.length * (font.getHeight() + lineSpacing) * scale);
		lines = TextLine.layoutLines(text, font, width, height, hAlign, vAlign, lineSpacing, scale, highlightWords, highlightColors);
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.lineSpacing = lineSpacing;
    }

    public void dispose() {
        if (deallocated) {
            return;
        }
        deallocated = true;

        highlightColors = null;
        highlightWords = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        lines = null;
        deallocated = false;
    }

    /**
     * Height is not recomputed here. Text that wraps to more lines than the constructor's text
     * still uses the old height for top and bottom alignment.
     */
    public void setText(String text) {
        lines = TextLine.layoutLines(text, font, width, height, hAlign, vAlign, lineSpacing, scale, highlightWords, highlightColors);
    }

    /**
     * Line offsets are relative to (x, y), which acts as the box center. The drawn size is
     * this.scale times the scale argument. Lines that carry a highlight range ignore the RGBA
     * tint.
     */
    public void draw(PolygonSpriteBatch g, float x, float y, float scale, int red, int green, int blue, int alpha) {
        int size = lines.length;
        for (int i = 0; i < size; i++) {
            TextLine line = lines[i];
            if (line.highlightRange == null) {
                this.font.drawTintedScaled(line.text, g, x + line.x, y + line.y, red, green, blue, alpha, this.scale * scale);
            } else {
                font.drawWithColorRanges(line.text, g, x + line.x, y + line.y, line.highlightRange, this.scale * scale, this.scale * scale);
            }
        }

        if (Debug.debugDraw) {
            Bitmap.fillRect(g, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(g, x, y);
            Bitmap.drawString(g, "TextBox", x - width / 2, y - height / 2);
        }
    }
}
