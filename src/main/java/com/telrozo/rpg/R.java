package com.telrozo.rpg;

public final class R
{
	public static final class attr
	{
	}

	public static final class drawable
	{
		public static final int a00 = 0x7f020000;
		public static final int a01 = 0x7f020001;
		public static final int a05 = 0x7f020002;
		public static final int a06 = 0x7f020003;
		public static final int a07 = 0x7f020004;
		public static final int bg00 = 0x7f020005;
		public static final int bg01 = 0x7f020006;
		public static final int bg99 = 0x7f020007;
		public static final int bon00 = 0x7f020008;
		public static final int bon01 = 0x7f020009;
		public static final int bon03 = 0x7f02000a;
		public static final int bon04 = 0x7f02000b;
		public static final int bon05 = 0x7f02000c;
		public static final int bon06 = 0x7f02000d;
		public static final int bon07 = 0x7f02000e;
		public static final int bon09 = 0x7f02000f;
		public static final int bon10 = 0x7f020010;
		public static final int ch00 = 0x7f020011;
		public static final int chip00 = 0x7f020012;
		public static final int chip01 = 0x7f020013;
		public static final int cur = 0x7f020014;
		public static final int end02 = 0x7f020015;
		public static final int enm00 = 0x7f020016;
		public static final int enm01 = 0x7f020017;
		public static final int enm02 = 0x7f020018;
		public static final int enm03 = 0x7f020019;
		public static final int enm04 = 0x7f02001a;
		public static final int enm05 = 0x7f02001b;
		public static final int enm06 = 0x7f02001c;
		public static final int enm07 = 0x7f02001d;
		public static final int enm08 = 0x7f02001e;
		public static final int enm09 = 0x7f02001f;
		public static final int ic_launcher = 0x7f020020;
		public static final int lbotton = 0x7f020021;
		public static final int map00 = 0x7f020022;
		public static final int map01 = 0x7f020023;
		public static final int parts = 0x7f020024;
		public static final int rbotton = 0x7f020025;
		public static final int scr = 0x7f020026;
		public static final int scr4 = 0x7f020027;
		public static final int select = 0x7f020028;
		public static final int suu = 0x7f020029;
		public static final int taitle = 0x7f02002a;
		public static final int window = 0x7f02002b;
		public static final int window1 = 0x7f02002c;
		public static final int window2 = 0x7f02002d;
		public static final int window3 = 0x7f02002e;
	}

	public static final class layout
	{
		public static final int main = 0x7f030000;
	}

	public static final class raw
	{
		public static final int attri00 = 0x7f040000;
		public static final int attri01 = 0x7f040001;
		public static final int attri02 = 0x7f040002;
		public static final int attri03 = 0x7f040003;
		public static final int attri04 = 0x7f040004;
		public static final int bgm1 = 0x7f040005;
		public static final int bgm2 = 0x7f040006;
		public static final int bgm3 = 0x7f040007;
		public static final int bgm4 = 0x7f040008;
		public static final int chip00 = 0x7f040009;
		public static final int chip01 = 0x7f04000a;
		public static final int chip02 = 0x7f04000b;
		public static final int chip03 = 0x7f04000c;
		public static final int chip04 = 0x7f04000d;
		public static final int chiptype00 = 0x7f04000e;
		public static final int chiptype01 = 0x7f04000f;
		public static final int chiptype02 = 0x7f040010;
		public static final int chiptype03 = 0x7f040011;
		public static final int chiptype04 = 0x7f040012;
		public static final int men00 = 0x7f040013;
		public static final int men01 = 0x7f040014;
		public static final int men02 = 0x7f040015;
		public static final int men03 = 0x7f040016;
		public static final int men04 = 0x7f040017;
		public static final int place00 = 0x7f040018;
		public static final int place02 = 0x7f040019;
		public static final int place03 = 0x7f04001a;
		public static final int sub00 = 0x7f04001b;
		public static final int sub01 = 0x7f04001c;
		public static final int text00 = 0x7f04001d;
		public static final int text01 = 0x7f04001e;
		public static final int text02 = 0x7f04001f;
		public static final int text03 = 0x7f040020;
		public static final int text04 = 0x7f040021;
		public static final int text99 = 0x7f040022;
		public static final int throw00 = 0x7f040023;
	}

	public static final class string
	{
		public static final int app_name = 0x7f050001;
		public static final int hello = 0x7f050000;
	}
}
