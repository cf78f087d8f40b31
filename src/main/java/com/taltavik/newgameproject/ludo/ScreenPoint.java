/*
 * Holds a position parsed from text such as "100+offset,50,1.5": x, y and an optional scale. A
 * "+offset" suffix marks an axis whose getter moves the value toward the screen centre by
 * ExtensionGDX's offset.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint
{
	public float x;
	public float y;

	public float scale = 1.0f;

	public boolean offsetX;

	public boolean offsetY;

	public ScreenPoint(String coordinates)
	{
		String[] params = coordinates.split(",");

		parseX(params[0]);

		parseY(params[1]);
		if(params.length>2)
			setScale(params[2]);
	}

	public final void setScale(String s)
	{
		scale = Float.parseFloat(s);
	}

	public final void parseX(String s)
	{
		if (s.contains("offset"))
		{
			offsetX = true;
			s = s.replace("+offset", "");
		}

		this.x = Float.parseFloat(s);
	}

	public final void parseY(String s)
	{
		if (s.contains("offset"))
		{
			offsetY = true;
			s = s.replace("+offset", "");
		}

		this.y = Float.parseFloat(s);
	}

	public float getX()
	{
		if (offsetX)
		{
			// Points left of centre move right and all others move left; with x 100, world width
			// 1280 and offset 40, getX returns 140.
			if (x < GameManager.worldWidth / 2f)
			{
				return this.x + ExtensionGDX.instance.getOffset();
			}
			else
			{
				return this.x - ExtensionGDX.instance.getOffset();
			}
		}

		return this.x;
	}

	public float getY()
	{
		if (offsetY)
		{
			if (y < GameManager.worldHeight / 2f)
			{
				return this.y + ExtensionGDX.instance.getOffset();
			}
			else
			{
				return this.y - ExtensionGDX.instance.getOffset();
			}
		}

		return this.y;
	}

}
