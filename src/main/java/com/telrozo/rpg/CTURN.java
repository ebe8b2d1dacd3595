package com.telrozo.rpg;

// One entry of the battle turn order.
class CTURN {
	int No;
	int Sp;
}
