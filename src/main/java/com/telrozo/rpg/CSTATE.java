package com.telrozo.rpg;

/**
 * A character's or enemy's state. Mgic is a bit mask (spell j is bit j%8 of Mgic[j/8]); Item and
 * Have hold item ids, '\uffff' meaning an empty slot. parent is the body a part belongs to, -1
 * for none.
 */
class CSTATE {
	String Name = "";
	int Lv, Ex, At, Df, Sp, Lk, Py, Mg;
	int Hp, HpMax, Mp, MpMax;
	int sleepflg, poisonflg;
	int At2, Df2, Df3, Sp2;
	int No, self, target, parent = -1, command, subcommand;
	char[] Mgic = new char[10];
	char[] Item = new char[20];
	char[] Have = new char[5];

	CSTATE() {
		java.util.Arrays.fill(Item, '\uffff');
		java.util.Arrays.fill(Have, '\uffff');
	}

	void copy(CSTATE c) {
		Name = c.Name;
		Lv = c.Lv; Ex = c.Ex; At = c.At; Df = c.Df; Sp = c.Sp; Lk = c.Lk; Py = c.Py; Mg = c.Mg;
		Hp = c.Hp; HpMax = c.HpMax; Mp = c.Mp; MpMax = c.MpMax;
		sleepflg = c.sleepflg; poisonflg = c.poisonflg;
		At2 = c.At2; Df2 = c.Df2; Df3 = c.Df3; Sp2 = c.Sp2;
		No = c.No; self = c.self; target = c.target; parent = c.parent;
		command = c.command; subcommand = c.subcommand;
		Mgic = c.Mgic.clone();
		Item = c.Item.clone();
		Have = c.Have.clone();
	}
}
