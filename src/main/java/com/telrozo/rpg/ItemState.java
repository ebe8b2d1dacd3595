package com.telrozo.rpg;

/**
 * Plain data for one item; every number starts at 0, including Life and away, which have no
 * initializer.
 */
class ItemState {				// アイテム状態
	int	Life	;
	String		Comment	= "";// 使用説明
	String		Name	= "";// アイテムの名前
	int		Effect	= 0;	// そのアイテムが持っている効果
	int		Decoration	= 0;// 装飾
	int		MapUse		= 0;// マップ使用可否
	int		Attribute	= 0;// 属性
	int		Poison		= 0;// 毒

	int		Sp	= 0;
	int		Df	= 0;// 防御力
	int		At	= 0;// 攻撃力
	int		Mp	= 0;// 魔力
	int		Hp	= 0;
	int		away	;
}
