package com.telrozo.rpg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws into the 480x800 back buffer. Game space (240x400) is doubled and moved right by width;
 * the *OfRoll calls and setClip take pixels as they are.
 */
class Draw {
	int width;					// ゲーム画面のＸオフセット
	Font font = new Font();

	Draw(Context cont, int w) {
		width = w;
		font.Font.setAntiAlias(true);
		setFont(0);
	}

	void setColor(int col) {
		font.Font.setColor(col);
	}

	int getColorOfRGB(int r, int g, int b) {
		return getColorOfARGB(255, r, g, b);
	}

	int getColorOfARGB(int a, int r, int g, int b) {
		return (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
	}

	void fillRect(Canvas g, int x, int y, int w, int h) {
		font.Font.setStyle(Paint.Style.FILL);
		g.drawRect(x * 2 + width, y * 2, (x + w) * 2 + width, (y + h) * 2, font.Font);
	}

	void drawRect(Canvas g, int x, int y, int w, int h) {
		font.Font.setStyle(Paint.Style.STROKE);
		g.drawRect(x * 2 + width, y * 2, (x + w) * 2 + width, (y + h) * 2, font.Font);
		font.Font.setStyle(Paint.Style.FILL);
	}

	// y is the top of the line
	void drawString(Canvas g, String s, int x, int y) {
		g.drawText(s, x * 2 + width, y * 2 - font.Font.ascent(), font.Font);
	}

	// centred on the 240-wide screen, moved by x
	void drawStringC(Canvas g, String s, int x, int y) {
		g.drawText(s, (120 + x) * 2 + width - font.Font.measureText(s) / 2, y * 2 - font.Font.ascent(), font.Font);
	}

	void drawImage(Canvas g, Image img, int x, int y) {
		if (img != null && img.bmp != null) g.drawBitmap(img.bmp, x * 2 + width, y * 2, null);
	}

	void drawScaledImage(Canvas g, Image img, int x, int y, int w, int h, int sx, int sy, int sw, int sh) {
		drawScaledImageOfRoll(g, img, x * 2 + width, y * 2, w * 2, h * 2, sx * 2, sy * 2, sw * 2, sh * 2);
	}

	void drawImageOfRoll(Canvas g, Image img, int x, int y, int sx, int sy, int w, int h) {
		drawScaledImageOfRoll(g, img, x, y, w, h, sx, sy, w, h);
	}

	void drawScaledImageOfRoll(Canvas g, Image img, int x, int y, int w, int h, int sx, int sy, int sw, int sh) {
		if (img != null && img.bmp != null) {
			g.drawBitmap(img.bmp, new Rect(sx, sy, sx + sw, sy + sh), new Rect(x, y, x + w, y + h), null);
		}
	}

	// 0 normal (20 px), 1 larger, -1 smaller
	Font setFont(int n) {
		font.Font.setTextSize(n > 0 ? 28 : n < 0 ? 16 : 20);
		return font;
	}

	void setClip(Canvas g, int x, int y, int w, int h) {
		g.clipRect(x, y, x + w, y + h);
	}
}
