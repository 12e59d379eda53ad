package com.velvonia.clockwidget.wallpaper;

import android.graphics.Canvas;

/**
 * A clock that draws itself centred on a caller's canvas: update first, then draw.
 */
public interface WallpaperAdapter
{
	/**
	 * width and height are the canvas size the clock centres itself on.
	 */
	void update(long time, int width, int height);

	void draw(Canvas canvas);
}
