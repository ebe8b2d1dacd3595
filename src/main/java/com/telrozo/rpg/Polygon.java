/*
 * A node in a transform hierarchy: localMatrix places it relative to its parent and worldMatrix
 * holds the combined result, both 4x4 float arrays with the translation in entries 12 to 14.
 * setPos and getPos set and read positions as seen from another Center polygon, and AddRotate
 * turns the node about one axis. createVertex builds an eight-point outline from the node's width
 * and height, shifted up by half the height. Child links live in a fixed array of 100 slots
 * counted by ChildCount.
 */
package com.telrozo.rpg;

/* 多角形クラス 空間を持っている */
class Polygon
{
	Polygon lpParent;	// 親のメモリ
	Polygon lpChild[];	// 子のメモリ
	int ChildCount;		// 子の個数
	float worldMatrix[];	// ワールド座標
	float localMatrix[];	// ローカル座標
	float vertex[][];	// 頂点 8 点
	float width;		// 幅
	float height;		// 高さ
	float x;			// マップで配置するｘ
	float y;			// マップで配置するｙ
	float vecx;		// マップで配置するｘ方向のベクトル
	float vecy;		// マップで配置するｙ方向のベクトル
	int type;		// タイプ
	int mode;			// 一時的な変数

	Polygon()
	{
		lpParent = null;
		lpChild = new Polygon[100];
		ChildCount = 0;
		worldMatrix = new float[16];
		localMatrix = new float[16];

		OpGL.LoadIdentity(worldMatrix);	// 単位元
		OpGL.LoadIdentity(localMatrix);	// 単位元

		// Nine rows are allocated, but createVertex fills rows 0 to 7, and only x and y of each.
		vertex = new float[9][3];
		vecx = vecy = 0;
		x = y = 0;
		type = 0;
		mode = 0;
	}

	// 頂点の作成・設定
	void createVertex(float w, float h)
	{
		float wh, hh;

		width = w;
		height = h;
		w /= 2.0f;
		h /= 2.0f;
		wh = w;
		hh = h;
		// The outline is the w by h rectangle grown by 1 on every side with each corner cut by 2.
		// For w = 4, h = 2: x spans -3 to 3, and y spans -2 to 2 before the shift and -1 to 3
		// after it.
		vertex[0][0] = -wh - 1.0f;
		vertex[0][1] = -hh - 1.0f + 2.0f;
		vertex[1][0] = -wh - 1.0f + 2.0f;
		vertex[1][1] = -hh - 1.0f;
		vertex[2][0] = wh + 1.0f - 2.0f;
		vertex[2][1] = -hh - 1.0f;
		vertex[3][0] = wh + 1.0f;
		vertex[3][1] = -hh - 1.0f + 2.0f;
		vertex[4][0] = wh + 1.0f;
		vertex[4][1] = hh + 1.0f - 2.0f;
		vertex[5][0] = wh + 1.0f - 2.0f;
		vertex[5][1] = hh + 1.0f;
		vertex[6][0] = -wh - 1.0f + 2.0f;

		vertex[6][1] = hh + 1.0f;
		vertex[7][0] = -wh - 1.0f;
		vertex[7][1] = hh + 1.0f - 2.0f;

		// 下側は平らにする
		for (int i = 0; i < 8; ++i)
		{
			vertex[i][1] += hh;
		}
	}

	// 内容のコピー
	void copy(Polygon p)
	{
		lpParent = p.lpParent;
		// The child array is new but holds the same child objects as p; only x and y of the eight
		// vertices are copied.
		lpChild = new Polygon[100];
		ChildCount = p.ChildCount;
		for (int i = 0; i < 100 && i < ChildCount; ++i)
		{
			lpChild[i] = p.lpChild[i];
		}
		for (int i = 0; i < 16; ++i)
		{
			worldMatrix[i] = p.worldMatrix[i];
			localMatrix[i] = p.localMatrix[i];
		}

		for (int i = 0; i < 8; ++i)
		{
			for (int j = 0; j < 2; ++j)
			{
				vertex[i][j] = p.vertex[i][j];
			}
		}
		width = p.width;
		height = p.height;
		x = p.x;
		y = p.y;
		vecx = p.vecx;
		vecy = p.vecy;
		type = p.type;
		mode = p.mode;
	}

	// ワールド座標から位置を設定する。
	void setPos(Polygon Center, float x, float y, float z)
	{
		// Only the translation of localMatrix changes and its rotation is kept. worldMatrix is then
		// rebuilt from the parent's worldMatrix.
		float mx1[] = new float[16];
		float mx2[] = new float[16];
		float pmx[] = new float[16];

		// 行列を作る
		OpGL.LoadIdentity(mx1);
		mx1[12] = x;	// move(x,y,z) 
		mx1[13] = y;
		mx1[14] = z;

		// スクリーン座標系からローカル行列座標系にする
		if (Center != null)
		{
			for (int i = 0; i < 16; ++i)
			{
				pmx[i] = Center.worldMatrix[i];
			}
		}
		else
		{
			OpGL.LoadIdentity(pmx);
		}

		// x,y,zからlocal行列
		OpGL.MultMatrix(mx1, mx1, pmx);

		// ワールド座標系からローカル行列座標系にする
		if (lpParent != null)
		{
			// The world position is brought into the parent's frame through the inverse of the
			// parent's worldMatrix; without a parent it stays as is.
			OpGL.InverseMatrix(mx2, lpParent.worldMatrix);
		}
		else
		{
			OpGL.LoadIdentity(mx2);
		}

		// 親の逆行列をかける(translate成分だけ設定される)
		OpGL.MultMatrix(mx1, mx1, mx2);
		localMatrix[12] = mx1[12];
		localMatrix[13] = mx1[13];
		localMatrix[14] = mx1[14];

		// 親の行列を設定する。
		if (lpParent != null)
		{
			// worldMatrix is rebuilt at once so it matches the new translation.
			OpGL.MultMatrix(worldMatrix, localMatrix, lpParent.worldMatrix);
		}
		else
		{
			OpGL.LoadIdentity(mx1);
			OpGL.MultMatrix(worldMatrix, localMatrix, mx1);
		}
	}

	// センター座標から見た位置を取得する
	void getPos(Polygon Center, float pos[])
	{
		float mx[] = new float[16];
		float ret[] = new float[16];

		if (Center != null)
		{
			// センター座標から位置を計算
			OpGL.InverseMatrix(mx, Center.worldMatrix);
		}
		else
		{
			OpGL.LoadIdentity(mx);
			OpGL.InverseMatrix(mx, mx);
		}
		// Combines localMatrix with the inverse of Center's worldMatrix, then with the parent's
		// worldMatrix, and keeps only the translation; pos needs at least three entries.
		OpGL.MultMatrix(ret, localMatrix, mx);

		if (lpParent != null)
		{
			OpGL.MultMatrix(ret, ret, lpParent.worldMatrix);
		}
		else
		{
			OpGL.LoadIdentity(mx);
			OpGL.MultMatrix(ret, ret, mx);
		}

		pos[0] = ret[12];
		pos[1] = ret[13];
		pos[2] = ret[14];
	}

	// スクリーン座標系から、センター座標から指定の方向に回転する
	void AddRotate(Polygon Center, int type, float ang)
	{
		// The rotation is multiplied onto localMatrix, so repeated calls add up: two calls of 45
		// on one axis equal one call of 90.
		float mx[] = new float[16];
		double rad;
		// ang is in degrees, so 90 gives PI/2. A type other than 0, 1 or 2 leaves mx as identity
		// and only recomputes worldMatrix.
		rad = (Math.PI * 2.0 * ang / 360.0);

		// X軸回転行列
		OpGL.LoadIdentity(mx);
		if (type == 0)
		{
			/* 現時点の回転 */
			mx[5] = (float) Math.cos(rad);
			mx[6] = (float) Math.sin(rad);
			mx[9] = (float) -Math.sin(rad);
			mx[10] = (float) Math.cos(rad);
		}

		// Y軸回転行列
		if (type == 1)
		{
			/* 現時点の回転 */
			mx[0] = (float) Math.cos(rad);
			mx[2] = (float) -Math.sin(rad);
			mx[8] = (float) Math.sin(rad);
			mx[10] = (float) Math.cos(rad);
		}

		// Z軸回転行列
		if (type == 2)
		{
			/* 現時点の回転 */
			mx[0] = (float) Math.cos(rad);
			mx[1] = (float) Math.sin(rad);
			mx[4] = (float) -Math.sin(rad);
			mx[5] = (float) Math.cos(rad);
		}

		// ローカル行列を回転させる
		OpGL.MultMatrix(localMatrix, localMatrix, mx);

		// センターの座標系から見たワールド行列を作成する
		if (Center != null)
		{
			// worldMatrix here is rebuilt from Center, not from lpParent.
			OpGL.InverseMatrix(mx, Center.worldMatrix);
		}
		else
		{
			OpGL.LoadIdentity(mx);
			OpGL.InverseMatrix(mx, mx);
		}
		OpGL.MultMatrix(worldMatrix, mx, localMatrix);
	}

}
