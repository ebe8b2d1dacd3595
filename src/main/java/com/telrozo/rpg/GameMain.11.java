package com.telrozo.rpg;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {

	Loader l = null;
	Draw d = null;

	/**
	 * bt and ny are read against bt2 and ny2 in the menus, so a button or direction only acts
	 * while it differs from the earlier value; holding a key does not repeat it.
	 */
	int		bt=0;				// プレイヤ----データ
	int		ny=0;
	int		bt2=0;
	int		ny2=0;

	int Gmode;

	ItemState[] Item;


	/**
	 * Command window for the item picked at row res2: 使用, 丢弃 and 转手. Returns the chosen command
	 * index, or -1 on cancel or when the character carries no items.
	 */
	int Menu22_1(Image lpWindow,
		Image lpBBuffer,
		String[] text, int Num, int type,
		CSTATE[] st, int chnum, int chsel, int res2,
		int res3, ItemState[] Item)
	{
		int fheight = 12;
		int i;
		int startflg = 0;
		int sel2 = 0;
		int sub;

		String[] Set;
		Set = new String[4];
		Set[0] = "使用";
		Set[1] = "丢弃";
		Set[2] = "转手";
		Set[3] = "";
		int Setlen = 3;

		// sel starts at res3 and is then clamped to ImNum - 1, so with an empty inventory it
		// becomes -1 and the loop below is skipped.
		int sel = res3;
		// Starting at 1 means the first frame ignores a key that is still held from the previous
		// menu.
		sel2 = 1;

		Image lpBack2 = l.CreateImage(
			240,
			240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.setFont(0);

		int[] ImList = new int[20]; // キャラが保持しているアイテムのリスト
		for (i = 0; i < 20; i++)
		{ImList[i] = -1;}

		int ImNum = 0;
		for (i = 0; i < 8; i++)
		{
			if (st[chsel].Item[i] < (char) 0) {continue;}
			if (st[chsel].Item[i] >= '\u0080') {continue;}

			ImList[ImNum] = (int)st[chsel].Item[i];
			ImNum++;
		}
		// The menu loop only runs when sel is 0 or more.
		if (sel > ImNum - 1) {sel = ImNum - 1;}

		if (sel >= 0)
		{
			for (;;)
			{
				d.setFont(0);

				GetKeyData(); // キーデータを取得

				// Leaving game mode 1 ends the menu and returns sel as it stands, not -1.
				if (Gmode != 1) {break;}

				if (ny > 0 && ny != ny2)
				{
					// Movement is only applied when the previous frame had no input (sel2 == 0),
					// so each press moves one step.
					if (sel2 == 0)
					{
						sel++;
						if (sel >= Setlen)
						{
							sel = Setlen - 1;
						}
					}
					sel2 = 1;
				}
				else if (ny < 0 && ny != ny2)
				{
					if (sel2 == 0)
					{
						sel--;
						if (sel < 0) {sel = 0;}
					}
					sel2 = 1;
				}
				else if (bt == 2 && bt2 == 0)
				{
					// Cancel returns -1, but only after a frame without input.
					if (sel2==0) {sel = -1;  break;}
					sel2 = 2;
				}
				else
				{
					sel2 = 0;
				}

				if (bt == 1 && bt2==0)
				{
					// Confirming a greyed-out command does nothing and the loop continues. Use
					// needs MapUse, discard needs away, and give needs at least two characters.
					if((sel==0 && Item[ImList[res2]].MapUse==0)   ||
					(sel==1 && Item[ImList[res2]].away==0)||
					(sel==2 && chnum<=1)					  )
					{}
					else {break;}
				}

				// lpBack2 is the screen as it was on entry, so every frame redraws the windows
				// over an untouched background.
				d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

				if (text != null)
				{
					fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
					d.setColor(d.getColorOfRGB(255, 255, 255));
					d.drawRect(g, 10, 15, 80, Num * 18 + 10);

					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 11, type * 18 + 20 + 5, 78, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);

					d.setColor(d.getColorOfRGB(255, 255, 255));
					for (i = 0; i < Num; i++)
					{
						d.drawString(g, text[i], 20, i * 18 + 20 + 5);
					}
				}

				fillRect2(g, 100, 10, 90, 160, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 100, 10, 90, 160);

				// 道具
				if (ImNum > 0)
				{
					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 101, res2 * 18 + 20, 88, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 101, res2 * 18 + 20, 88, fheight);
				}

				d.setColor(d.getColorOfRGB(255, 255, 255));
				// sel stays below 8 here, so sub always starts at 0, and at most 8 item rows are
				// drawn, 18 px apart.
				for (i = 0, sub = (sel / 8) * 8; i < ImNum; i++, sub++)
				{
					if (i < 0 || i >= 8) {continue;}

					if (Item[ImList[sub]].MapUse!=0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else {d.setColor(d.getColorOfRGB(0, 0, 0));}

					d.drawString(g, Item[ImList[sub]].Name, 105, i * 18 + 20 + 8 - 8);
				}

				fillRect2(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);

				// 人名
				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(g, st[i].Name, 15, Num * 18 + 20 + 10 + i * 18 + 5);
				}

				// 道具説明
				fillRect2(g, 10, 165, 80, 73, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, 165, 80, 73);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				DrawText3(g, Item[ImList[res2]].Comment, 15 , 165);

				// 功能
				d.setColor(d.getColorOfRGB(255, 255, 255));
				fillRect2(g, 175, 20, 60, 59, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 20, 60, 59);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 176, sel * 18 + 25, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, sel * 18 + 25, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < Setlen; i++)
				{
					if ((i == 0 && Item[ImList[res2]].MapUse == 0)
					|| (i == 1 && Item[ImList[res2]].away == 0)
					|| (i == 2 && chnum <= 1))
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					else
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					d.drawString(g, Set[i], 180, i * 18 + 20 + 5);
				}

				// ステータス
				for (i = 0; i < chnum; i++)
				{
					// Status panels are right-aligned: the last member sits at x=180 and each
					// earlier one is 60 px further left. With chnum=3 they are at 60, 120 and 180.
					d.drawScaledImage(g, lpWindow, (i - chnum + 1) * 60 + 180, 180, 55, 51, 0, 160, 55, 51);
					d.drawString(g, "" + st[i].Name, (i - chnum + 1) * 60 + 185, 180 + 4);
					d.drawString(g, "HP " + st[i].Hp, (i - chnum + 1) * 60 + 185, 180 + 4 + 14);
					d.drawString(g, "MP " + st[i].Mp, (i - chnum + 1) * 60 + 185, 180 + 4 + 28);
				}

				// The first pass only draws. Flip(1) starts from the second pass.
				if (startflg == 0)
				{
					startflg = 1;
				}
				else
				{
					Flip(1);
				}
				// Each menu frame lasts about 23 ms plus drawing time.
				l.sleep(23);
			}

			// Putting the snapshot back removes the menu from the back buffer before returning.
			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
			return sel;
		}

		return -1;
	}


	/**
	 * Target picker: sel is a party index from 0 to chnum - 1, and mode highlights the command
	 * chosen before. Returns the target, or -1 on cancel.
	 */
	int Menu22(Image lpWindow,
		Image lpBBuffer,
		String[] text, int Num, int type,
		CSTATE[] st, int chnum, int chsel, int res2,
		int res3, ItemState[] Item, int mode)
	{
		int fheight = 12;
		int i;
		int startflg = 0;
		String[] Set;
		Set = new String[4];
		Set[0] = "使用";
		Set[1] = "丢弃";
		Set[2] = "转手";
		Set[3] = "";
		int Setlen = 3;
		int sel = res3;
		int sel2 = 1;
		int sub;

		Image lpBack2 = l.CreateImage(
			240,
			240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.setFont(0);

		//キャラが保持しているアイテムのリスト
		int[] ImList = new int[20];
		for (i = 0; i < 20; i++)
		{ImList[i] = -1;}

		int ImNum = 0;
		for (i = 0; i < 8; i++)
		{
			if (st[chsel].Item[i] < (char) 0) {continue;}
			if (st[chsel].Item[i] >= '\u0080') {continue;}

			ImList[ImNum] = (int)st[chsel].Item[i];
			ImNum++;
		}
		// This clamp uses the item count, so an empty inventory returns -1 before any target is
		// offered.
		if (sel > ImNum - 1) {sel = ImNum - 1;}

		if (sel >= 0)
		{
			for (; ; )
			{
				d.setFont(0);

				GetKeyData(); // キーデータを取得

				if (Gmode != 1) {break;}

				if (ny > 0 && ny != ny2)
				{
					if (sel2 == 0)
					{
						sel++;
						if (sel >= chnum)
						{sel = chnum - 1;}
					}
					sel2 = 1;
				}
				else if (ny < 0 && ny != ny2)
				{
					if (sel2 == 0)
					{sel--;
					if (sel < 0) {sel = 0;}}
					sel2 = 1;
				}
				else if (bt == 2 && bt2 == 0)
				{
					if (sel2 == 0) {sel = -1;  break;}
					sel2 = 2;
				}
				else
				{
					sel2 = 0;
				}

				// Any target is accepted, including one with Hp 0.
				if (bt == 1 && bt2 == 0) {break;}

				d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

				if (text != null)
				{
					fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
					d.setColor(d.getColorOfRGB(255, 255, 255));
					d.drawRect(g, 10, 15, 80, Num * 18 + 10);

					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g,11, type * 18 + 20 + 5, 78, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);

					d.setColor(d.getColorOfRGB(255, 255, 255));
					for (i = 0; i < Num; i++)
					{
						d.drawString(g, text[i], 20, i * 18 + 20 + 5);
					}
				}

				fillRect2(g, 100, 10, 90, 160, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 100, 10, 90, 160);

				//道具
				if (ImNum > 0)
				{
					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 101, res2 * 18 + 20, 88, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 101, res2 * 18 + 20, 88, fheight);
				}

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0, sub = (sel / 8) * 8; i < ImNum; i++, sub++)
				{
					if (i < 0 || i >= 8) {continue;}

					if (Item[ImList[sub]].MapUse != 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}

					d.drawString(g, Item[ImList[sub]].Name, 105, i * 18 + 20 + 8 - 8);
				}

				fillRect2(
					g,
					10, Num * 18 + 20 + 10, 60,
					chnum * 18 + 5, 69, 72, 116, 69, 72, 116);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect( g,11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect( g,11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(
						g, st[i].Name, 15 ,
						Num * 18 + 20 + 10 + i * 18 + 5);
				}

				//道具説明
				fillRect2(g, 10, 165, 80, 73, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, 165, 80, 73);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				DrawText3(g, Item[ImList[res2]].Comment, 15, 165);

				//功能
				d.setColor(d.getColorOfRGB(255, 255, 255));
				fillRect2(g, 175, 20, 60, 59, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 20, 60, 59);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 176, mode * 18 + 25, 58,fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, mode * 18 + 25, 58,fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < Setlen; i++)
				{
					if ((i == 0 && Item[ImList[res2]].MapUse == 0)
					|| (i == 1 && Item[ImList[res2]].away == 0))
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					else
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					d.drawString( g, Set[i], 180, i * 18 + 20 + 5);
				}

				//人名
				fillRect2(g, 175, 100, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 100, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(	g, 176, sel * 18 + 25 + 80, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, sel * 18 + 25 + 80, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(
						g , st[i].Name, 180,
						i * 18 + 20 + 5 + 80);
				}

				//ステータス
				for (i = 0; i < chnum; i++)
				{
					d.drawScaledImage(
						g, lpWindow, (i - chnum + 1) * 60 + 180, 180, 55, 51, 0, 160, 55, 51);
					d.drawString(g, "" + st[i].Name, (i - chnum + 1) * 60 + 185, 180 + 4);
					d.drawString(g, "HP " + st[i].Hp, (i - chnum + 1) * 60 + 185, 180 + 4 + 14);
					d.drawString(g, "MP " + st[i].Mp, (i - chnum + 1) * 60 + 185, 180 + 4 + 28);
				}

				if (startflg == 0)
				{
					startflg = 1;
				}
				else
				{
					Flip(1);
				}
				l.sleep(23);
			}

			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

			return sel;
		}
		return -1;
	}

	// 道具使用
	int UseItem(Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st,
	int chnum, int ussel, ItemState[] Item, int chsel, int imsel,
	int imtype)
	{
		int i;

		//Item[imsel]を使用
		for (i = imsel; i < 8; i++)
		{
			st[ussel].Item[i] = st[ussel].Item[i + 1];
		}
		st[ussel].Item[7] = '\uffff';

		if (Item[imtype].Poison != 0) {st[chsel].poisonflg = 0;}
		// Revival to 1 HP comes first, so the healing below also applies to a revived character.
		// With Hp 0, item Hp 50 and HpMax 40, Hp becomes 1 + 50 = 51, then it is capped to 40.
		if (Item[imtype].Life != 0 && st[chsel].Hp <= 0) {st[chsel].Hp = 1;}
		if (st[chsel].Hp > 0) {st[chsel].Hp += Item[imtype].Hp;}
		if (st[chsel].Hp > st[chsel].HpMax) {st[chsel].Hp = st[chsel].HpMax;}
		// MP is only restored when the target is alive after the HP step.
		if (st[chsel].Hp > 0) {st[chsel].Mp += Item[imtype].Mp;}
		if (st[chsel].Mp > st[chsel].MpMax) {st[chsel].Mp = st[chsel].MpMax;}

		// Always returns -1.
		return -1;
	}



}
