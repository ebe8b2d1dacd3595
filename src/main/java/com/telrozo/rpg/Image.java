/*
 * Wraps an Android Bitmap and reports its size. bmp must be set before getHeight or getWidth is
 * called, since both dereference it directly.
 */
package com.telrozo.rpg;

import android.graphics.Bitmap;

class Image {
	Bitmap bmp	= null;

	//=========================================================================================
	//高さ打ち取り
	//=========================================================================================
	int getHeight() {
		return bmp.getHeight();
	}

	//=========================================================================================
	// 幅取り出し
	//=========================================================================================
	int getWidth() {
		return bmp.getWidth();
	}
}
