/*
 * Plain record of a magic entry's name, comment and numeric values; the constructor starts every
 * string empty and every number at 0.
 */
package com.telrozo.rpg;

class MagicState
{
	String Comment;		// コメント
	String Name;		// 名前
	int Effect;			// 効きめ
	int Consumption;	// 消費
	int MapUse;			// マップで使用可能か
	int Attribute;		// 属性
	int Poison;			// 毒
	int Sp;	
	int Df;	
	int At;	
	int Mp;	
	int Hp;	
	int Life;			// 寿命
	
	MagicState()
	{
		Comment = "";
		Name = "";
		Effect = 0;
		Consumption = 0;
		MapUse = 0;
		Attribute = 0;
		Poison = 0;
		Sp = 0;
		Df = 0;
		At = 0;
		Mp = 0;
		Hp = 0;
		Life = 0;
	}
}
