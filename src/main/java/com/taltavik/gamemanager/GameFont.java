package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

/**
 * Class for storing and drawing font sprites.
 */
public class GameFont{
	public static DictionaryKeyValue fontCache = new DictionaryKeyValue();
	public static String separator = "|";
	public final int tabWidth = 50;
	public DictionaryKeyValue sprites;
	public Bitmap bitmap;
	public int spaceWidth;
	public int lineHeight;
	public float baseline;

	/**
	 * Creates a GameFont with the name of 'file'.
	 * @param file the file name without file extensions
	 * @throws IOException if the data can't be read from the file
	 */
	public GameFont(String file) throws IOException {
		sprites = new DictionaryKeyValue();
		String sprData = LoadResources.readText(file + ".sprites");
		int startIndex = 0;
		int n = 0;
		// count the sprite entries
		while (true) {
			// Stepping one past the previous match keeps indexOf from finding the same tag again.
			startIndex++;
			startIndex = sprData.indexOf("<spr", startIndex);
			if (startIndex == -1) {
				break;
			}
			n++;
		}
		// With caching on, every font loaded from the same file shares one sheet Bitmap, keyed by
		// the name without extension.
		if(ListsToDisposeLists.addToDisposeList){
			// share the font bitmap through the cache
			if(fontCache.containsKey(file)){
				bitmap = (Bitmap) fontCache.get(file);
			}else{
				bitmap =new Bitmap(file + ".png");
				fontCache.put(file,bitmap);
			}
		}else{
			bitmap =new Bitmap(file + ".png");
		}
		startIndex = 0;
		for (int i = 0; i < n; i++) {
			// The 11 skips the literal `<spr name="` so that startIndex lands on the first
			// character of the name.
			startIndex = sprData.indexOf("<spr name=\"", startIndex) + 11;
			int endIndex = sprData.indexOf("x=", startIndex);
			// The name ends at the last quote before `x=`, so a name that is itself a double quote
			// still parses. An empty name is stored under the key `"`.
			endIndex = sprData.lastIndexOf('\"', endIndex);
			String name = sprData.substring(startIndex, endIndex);
			if(name.equals("")){
				name = "\"";
			}else if(name.trim().equals("")){
				continue;
			}
			// Each value is searched from the end of the previous one, so the attributes must
			// appear in the order x, y, w, h, fx, fy.
			startIndex = sprData.indexOf("x=\"", startIndex) + 3;
			endIndex = sprData.indexOf("\"", startIndex);
			int x = Integer.parseInt(sprData.substring(startIndex, endIndex));
			startIndex = sprData.indexOf("y=\"", startIndex) + 3;
			endIndex = sprData.indexOf("\"", startIndex);
			int y = Integer.parseInt(sprData.substring(startIndex, endIndex));
			startIndex = sprData.indexOf("w=\"", startIndex) + 3;
			endIndex = sprData.indexOf("\"", startIndex);
			int width = Integer.parseInt(sprData.substring(startIndex, endIndex));
			startIndex = sprData.indexOf("h=\"", startIndex) + 3;
			endIndex = sprData.indexOf("\"", startIndex);
			int height = Integer.parseInt(sprData.substring(startIndex, endIndex));
			startIndex = sprData.indexOf("fx=\"", startIndex) + 4;
			endIndex = sprData.indexOf("\"", startIndex);
			int fontX = Integer.parseInt(sprData.substring(startIndex, endIndex));
			startIndex = sprData.indexOf("fy=\"", startIndex) + 4;
			endIndex = sprData.indexOf("\"", startIndex);
			int fontY = Integer.parseInt(sprData.substring(startIndex, endIndex));

			// Zero-sized entries are dropped only after all their values are read, so the parse
			// position stays in step.
			if(width == 0 || height == 0)
				continue;

			FontSprite spr = new FontSprite();
			spr.bitmap = Bitmap.createSubBitmap(bitmap, x, y, width, height);
			Entity.downScaleTexture(spr.bitmap);
			spr.bitmap.name += " > " + name;
			if(spr.bitmap.downscaled){
				// Downscaled glyphs keep two thirds of their metrics; for example, fx 30 gives an
				// advance of 20.
				spr.advance = 2 * fontX / 3.0f;
				spr.offsetY = 2 * fontY / 3.0f;
			}else{
				spr.advance = fontX;
				spr.offsetY = fontY;
			}
			sprites.put(name, spr);
		}

		// Space width is the width of the "1" glyph. If "1" is absent, the lookup throws and the
		// width of "B" is used.
		try {
			spaceWidth = ((FontSprite) sprites.get("1")).bitmap.getWidth();
		}catch (Exception e){
			spaceWidth = ((FontSprite) sprites.get("B")).bitmap.getWidth();
		}

		// Line height and baseline come from "B", so a font without "B" throws here.
		lineHeight = ((FontSprite) sprites.get("B")).bitmap.getHeight();
		baseline = ((FontSprite) sprites.get("B")).offsetY;
	}

	/**
	 * for drawing scaled font sprites
	 * @param g the sprite batch
	 * @param string the string to be shown
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scale the value to scale the sprites
	 */
	public void draw(PolygonSpriteBatch g, String string, float x, float y, float scale){
		drawTintedScaled(string, g, x, y, 255, 255, 255, 255, scale);
	}

	/**
	 * for drawing scaled font sprites with tint
	 * @param g the sprite batch
	 * @param string the string to be shown
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scaleX value to scale the sprites along x-axis
	 * @param scaleY value to scale the sprites along y-axis
	 */
	public void drawScaledTinted(PolygonSpriteBatch g, String string, float x, float y, float scaleX, float scaleY){
		drawTinted(string, g, x, y, 255, 255, 255, 255, scaleX, scaleY);
	}
	/**
	 * for drawing unscaled font sprites at integer coordinates
	 * @param string the string to be shown
	 * @param graphics the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 */
	public void drawFast(String string, PolygonSpriteBatch graphics, float x, float y) {
		drawUnscaledTinted(string, graphics, (int) x, (int) y, 255, 255, 255, 255);
	}

	/**
	 * for disposing the sprite from memory
	 */
	public void dispose() {
		if (sprites != null) {
			Iterator iter = sprites.keyIterator();
			while (iter.hasNext()) {
				try {
					Object key = iter.next();
					((FontSprite) sprites.get(key)).bitmap.dispose();
					((FontSprite) sprites.get(key)).bitmap = null;
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			// Unless it is shared through the cache, the sheet is disposed after the sub-bitmaps cut from it.
			if(!java.util.Arrays.asList(fontCache.values()).contains(bitmap))
				bitmap.dispose();
			sprites.clear();
			// Setting sprites to null makes a second dispose call do nothing.
			sprites = null;
		}
	}

	/**
	 * for drawing rotated font sprites
	 * @param s the string to be shown
	 * @param g the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scale value to scale the sprites
	 * @param offsetX the distance of the origin from x
	 * @param offsetY the distance of the origin from y
	 * @param degrees rotation in degrees
	 */
	public void drawRotated(String s, PolygonSpriteBatch g, float x, float y, float scale, float offsetX, float offsetY, float degrees) {
		drawRotatedAroundOrigin(s, g, x, y, 255, 255, 255, 255, scale, offsetX, offsetY, degrees);
	}

	/**
	 *  for drawing font sprites with tint
	 *
	 * @param string the string to be shown
	 * @param graphics the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scale value to scale the sprites
	 */
	public void drawTintedScaled(String string, PolygonSpriteBatch graphics, float x, float y, int r, int g, int b, int a, float scale) {
		drawTinted(string, graphics, x, y, r, g, b, a, scale, scale);
	}

	/**
	 *  for drawing font sprites with tint
	 *
	 * @param string the string to be shown
	 * @param g the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scaleX value to scale the sprites along x-axis
	 * @param scaleY value to scale the sprites along y-axis
	 */
	public void drawTinted(String string, PolygonSpriteBatch g, float x, float y, int r, int gr, int b, int a, float scaleX, float scaleY) {
		FontSprite[] desp = toSprites(string);
		float dx = 0;
		int tabCount = 0;
		for (int i = 0; i < desp.length; i++) {
			FontSprite sprite = desp[i];
			if(sprite == null)
				dx += spaceWidth * scaleX;
			else if(sprite == FontSprite.TAB) {
				tabCount++;
				// A tab jumps to a stop set only by how many tabs came before, ignoring scale and
				// the widths of earlier glyphs.
				dx = (tabCount * tabWidth);
			} else {
				// Subtracting the baseline of "B" lines every glyph up on a common baseline at y.
				Bitmap.drawBitmap(g, sprite.bitmap, x + dx, y + sprite.offsetY * scaleY - baseline * scaleY,
						-1, -1, -1, -1,
						r, gr, b, a, 0, 0, 0, scaleX, scaleY);
				dx += desp[i].advance * scaleX;
			}
		}
	}

	/**
	 * for drawing rotated font sprites
	 * @param s the string to be shown
	 * @param g the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param scale value to scale the sprites
	 * @param originX the distance of the origin from x
	 * @param originY the distance of the origin from y
	 * @param degrees rotation in degrees
	 */
	public void drawRotatedAroundOrigin(String s, PolygonSpriteBatch g, float x, float y,
										int r, int gr, int b, int a, float scale, float originX, float originY, float degrees) {
		// The pen position is rotated with the negated angle, and the original angle is passed on
		// to Bitmap.draw so each glyph turns to match.
		degrees = -degrees;
		float originRotX = originX + x, originRotY = originY + y;
		FontSprite[] desp = toSprites(s);
		float dx = 0;
		int tabCount = 0;
		for (int i = 0; i < desp.length; i++) {
			FontSprite sprite = desp[i];
			if (sprite == null)
				dx += spaceWidth * scale;
			else if(sprite == FontSprite.TAB) {
				tabCount++;
				dx = (tabCount * tabWidth);
			} else{
				// Each glyph position is taken relative to the pivot at (x + originX, y +
				// originY), rotated, then moved back.
				float dxRot = x + dx - originRotX;
				float dyRot = y + sprite.offsetY * scale - baseline * scale - originRotY;
				float xRot = (Utility.cosDegrees(degrees) * dxRot - Utility.sinDegrees(degrees) * dyRot);
				float yRot = (dxRot * Utility.sinDegrees(degrees) + dyRot * Utility.cosDegrees(degrees));
				// Positions are truncated to whole pixels here; drawRotatedCentered keeps them as
				// floats.
				Bitmap.drawBitmap(g, desp[i].bitmap, (int)(xRot + originRotX), (int)(yRot + originRotY),
						-1, -1, -1, -1,
						r, gr, b, a, originX, originY, -degrees, scale, scale);
				dx += desp[i].advance * scale;
			}
		}
	}

	/**
	 * for drawing font sprites rotated around an origin, scaled separately along each axis
	 */
	public void drawRotatedCentered(String s, PolygonSpriteBatch g, float x, float y, int r, int gr, int b, int a, float scaleX, float scaleY, float originX, float originY, float degrees) {
		degrees = -degrees;
		float originRotX = originX + x, originRotY = originY + y;
		FontSprite[] desp = toSprites(s);
		float dx = 0;
		int tabCount = 0;
		for (int i = 0; i < desp.length; i++) {
			FontSprite sprite = desp[i];
			if (sprite == null)
				dx += spaceWidth * scaleX;
			else if(sprite == FontSprite.TAB) {
				tabCount++;
				dx = (tabCount * tabWidth);
			} else{
				float dxRot = x + dx - originRotX;
				float dyRot = y + sprite.offsetY * scaleY - baseline * scaleY - originRotY;
				float xRot = (Utility.cosDegrees(degrees) * dxRot - Utility.sinDegrees(degrees) * dyRot);
				float yRot = (dxRot * Utility.sinDegrees(degrees) + dyRot * Utility.cosDegrees(degrees));
				Bitmap.drawBitmap(g, desp[i].bitmap, xRot + originRotX, yRot + originRotY,
						-1, -1, -1, -1,
						r, gr, b, a, 0, 0, -degrees, scaleX, scaleY);
				dx += desp[i].advance * scaleX;
			}
		}
	}

	/**
	 * for drawing font sprites with customized tint
	 *
	 * @param string the string to be shown
	 * @param g the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param colorRanges the color ranges [0=> startIndex,1=> endIndex, 2 => red, 3 => green, 4 => blue ,5 => alpha, 6 => startIndex,....]
	 * @param scaleX value to scale the sprites along x-axis
	 * @param scaleY value to scale the sprites along y-axis
	 */
	public void drawWithColorRanges(String string, PolygonSpriteBatch g, float x, float y, int[] colorRanges, float scaleX, float scaleY) {
		FontSprite[] desp = toSprites(string);
		float dx = 0;
		int rangeIndex=0;
		int tabCount = 0;
		for (int i = 0; i < desp.length; i++) {
			FontSprite sprite = desp[i];
			if(sprite == null)
				dx += spaceWidth * scaleX;
			else {
				//get colors
				int r,gr,b,a;
				// Ranges are inclusive at both ends and indexed by character position, spaces
				// included. For example, {0,3,255,0,0,255} tints characters 0 to 3 with the given
				// colour. The array needs at least six entries. Passing the last index of a range
				// moves to the next group of six; after the final group, the last range stays
				// current. Spaces skip this check, so a range ending on a space moves on at the
				// next non-space character.
				while(i > colorRanges[rangeIndex+1] && colorRanges.length>(rangeIndex+6)) {
					rangeIndex += 6;
				}
				if(i>=colorRanges[rangeIndex] && i<=colorRanges[rangeIndex+1]){
					r = colorRanges[rangeIndex + 2];
					gr = colorRanges[rangeIndex + 3];
					b = colorRanges[rangeIndex + 4];
					a = colorRanges[rangeIndex + 5];

				}else{
					r=255;
					gr=255;
					b=255;
					a=255;
				}
				if(sprite == FontSprite.TAB) {
					tabCount++;
					dx = (tabCount * tabWidth);
				} else {
					Bitmap.drawBitmap(g, sprite.bitmap, x + dx, y + sprite.offsetY * scaleY - baseline * scaleY,
							-1, -1, -1, -1,
							r, gr, b, a, 0, 0, 0, scaleX, scaleY);
					dx += desp[i].advance * scaleX;
				}
			}
		}
	}

	/**
	 *  for drawing font sprites with tint
	 *
	 * @param string the string to be shown
	 * @param graphics the sprite batch
	 * @param x x-coordinate
	 * @param y y-coordinate
	 */
	public void drawUnscaledTinted(String string, PolygonSpriteBatch graphics, int x, int y, int r, int g, int b, int a) {
		drawTinted(string, graphics, x, y, r, g, b, a, 1, 1);
	}

	// ######################## CENTERED DRAWING OF FONT #######################
	public void drawCentered(PolygonSpriteBatch graphics, String string, float x, float y, float scale, float angle) {
		float stringWidth = (getStringWidth(string)/2) * scale;
		float stringHeight = (getHeight()/2) * scale;
		drawRotated(string, graphics, x - stringWidth, y - stringHeight, scale, stringWidth/2, stringHeight/2, angle);
	}

	public void drawCenteredScaled(PolygonSpriteBatch graphics, String string, float x, float y, float scale) {
		draw(graphics, string, x - ((float) getStringWidth(string) * scale) / 2f, y - ((float) getHeight() * scale) / 2f, scale);
	}

	public void drawCenteredRotated(PolygonSpriteBatch graphics, String string, float x, float y, float scale, float angle) {
		float w = ((float) getStringWidth(string) * scale);
		float h = ((float) getHeight() * scale);
		drawRotatedCentered(string, graphics, x - w / 2f, y - h / 2f, 255, 255, 255, 255, scale, scale, w / 2f, h / 2f, angle);
	}

	public void drawCenteredTinted(PolygonSpriteBatch graphics, String string, float x, float y, float scale, int r, int g, int b, int a) {
		drawTintedScaled(string, graphics, x - ((float) getStringWidth(string) * scale) / 2f, y - ((float) getHeight() * scale) / 2f, r, g, b, a, scale);
	}

	public void drawTopCentered(PolygonSpriteBatch graphics, String string, float x, float y, float scale, float angle) {
		int stringWidth = (getStringWidth(string));
		float stringHeight = (getHeight()/2f);
		drawRotated(string, graphics, x, y - stringHeight, scale, 0, stringHeight, angle);
	}

	public void drawCenteredVertically(PolygonSpriteBatch graphics, String string, float x, float y, float scale) {
		draw(graphics, string, x, y - ((float) getHeight() * scale) / 2f, scale);
	}

	public void drawWrapped(PolygonSpriteBatch graphics, String string, float x, float y, float scale) {
		String[] lines = string.split("\n");
		for (int i = 0; i < lines.length; i++) {
			draw(graphics, lines[i], x, y + i * getHeight() * scale, scale);
		}
	}

	//################# END OF CENTERED FUNCTIONS ####################

	/**
	 * for converting the string to font sprites
	 * @param string the string that will be converted
	 * @return the converted string
	 */
	public FontSprite[] toSprites(String string) {
		// A null string gives an empty array, so nothing is drawn.
		if(string == null)
			string = "";
		// Characters without a sprite stay null and are drawn as spaces. A tab becomes the shared
		// TAB marker, which callers compare by identity.
		FontSprite[] desp = new FontSprite[string.length()];
		for (int i = 0; i < string.length(); i++) {
			desp[i] = (FontSprite) sprites.get(String.valueOf(string.charAt(i)));
			if(string.charAt(i) == '\t') {
				desp[i] = FontSprite.TAB;
			}
		}
		return desp;
	}

	/**
	 * for getting the font height
	 */
	public int getHeight() {
		return lineHeight;
	}

	/**
	 * for getting the font string width
	 */
	public int getStringWidth(String string) {
		int stringWidth = 0;
		for (int i = 0; i < string.length(); i++) {
			FontSprite desp = (FontSprite) sprites.get(String.valueOf(string.charAt(i)));
			// Characters without a sprite count as spaceWidth. Widths are unscaled, so callers
			// multiply by the scale.
			if(desp == null)
				stringWidth += spaceWidth;
			else{
				stringWidth += desp.advance;
			}
		}
		return stringWidth;
	}

	/**
	 * for wrapping text
	 * @param string the string to be wrapped
	 * @param maxWidth maximum width of a line
	 * @return array of all wrapped lines
	 */
	public static String[] wrapText(String string, int maxWidth, GameFont font, char delimiter,float scale) {
		// A null string returns null rather than an empty array.
		if(string == null)
			return null;
		ArrayList s = new ArrayList();
		// Each newline-separated paragraph wraps on its own.
		String[] paras = Utility.splitString(string,"\n");
		for(String p:paras) {
			int start = 0;
			int x = -1;
			boolean s_draw = true;
			while(s_draw) {
				int end;
				// The line keeps growing one delimiter at a time until its scaled width would
				// exceed maxWidth. x holds the last delimiter accepted.
				while(true) {
					if(x ==(p.length()-1)){
						s_draw = false;
						end = x;
						break;
					}
					end = p.indexOf(delimiter, x+1);
					if(end == -1) {
						end = p.length() - 1;
					}
					if(((int)(font.getStringWidth(p.substring(start, end)) * scale)) > maxWidth) {
						break;
					}
					x = end;
				}
				x++;
				// Each line keeps its trailing delimiter, and the next line starts just after it.
				s.add(p.substring(start, x));
				start = x;
				x = end;
			}
		}
		return (String[]) s.toArray();
	}

}
