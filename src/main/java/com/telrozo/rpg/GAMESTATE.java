/*
 * Holds a map number, the ints xx and yy, five CSTATE slots in Ch and a count ChNum, with init()
 * resetting slots 0 and 1 to fixed starting values.
 */
package com.telrozo.rpg;

class GAMESTATE {
	int	Map	= 0;
	int	xx	= 3;
	int	yy	= 8;
	CSTATE	Ch[] = new CSTATE[5];	// キャラデータ
	int	ChNum;					// キャラの人数

	GAMESTATE() {
		for(int ii=0; ii<5; ii++) {
			Ch[ii] = new CSTATE();
		}
		ChNum = 1;
	}

	/**
	 * Replaces only Ch[0] and Ch[1] and resets ChNum to 1; slots 2 to 4 keep whatever objects they
	 * held.
	 */
	void init() {
		Ch[0] = new CSTATE();
		Ch[1] = new CSTATE();
		ChNum = 1;
		Map	= 0;
		xx	= 10;
		yy	= 8;
		Ch[0].Name = "勇者";
		Ch[0].Lv	= 99;
		Ch[0].Ex	= 99999999;
		Ch[0].Hp = Ch[0].HpMax = 832;	// 生命力上限
		Ch[0].Mp = Ch[0].MpMax = 276;
		Ch[0].At	= 293;
		Ch[0].Df	= 182;
		Ch[0].Sp	= 190;
		Ch[0].Mgic[0] = 255;
		Ch[0].Lk	= 15;
		Ch[0].Py	= 416;
		Ch[0].Mg	= 138;
		Ch[1].Name = "公主";
		Ch[1].Lv	= 1;
		Ch[1].Hp = Ch[1].HpMax = 19;	// 生命力上限
		Ch[1].Sp	= 10;
		Ch[1].Lk = 1;
	}
}
