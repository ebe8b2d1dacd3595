package com.telrozo.rpg;

import android.graphics.Paint;

// Draw's text settings; the Paint is the field Font.
class Font {
	Paint Font = new Paint();
}
