package com.telrozo.rpg;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {

	Loader l = null;
	Draw d = null;

	int bt = 0;
	int ny = 0;
	int bt2 = 0;
	int ny2 = 0;

	int Gmode;

	MagicState Magic[];

	/**
	 * Lets the player pick a party member for the magic menu. Returns that member's index, or -1
	 * if they cancel. Starts on chsel. If Gmode leaves 1, it returns the current index rather than
	 * -1.
	 */
	int Menu10(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum,int chsel, MagicState[] Magic){ 
		int i,j;
		int sel = chsel;
		int fwidth = 80-2;
		int fheight = 12;
		int startflg = 0;
		int sel2 = 1;
		int selflg = 0;
		int MgNum = 0;
		// Snapshot of the back buffer taken before the menu draws. Each frame is redrawn over it,
		// and it is restored on exit so the menu leaves no trace.
		Image lpBack2 = l.CreateImage(240,240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);


		d.setColor(d.getColorOfRGB( 255,255,255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2,lpBBuffer,0, 0, 240, 240, 0, 0, 240, 240);
		d.setColor(d.getColorOfRGB( 255,255,255));
		
		d.setFont(0);
		int MgList[] = new int[80];

		MgNum = 0;
		// One pass per frame: read keys, handle input, redraw, flip, sleep.
		while(true){
			GetKeyData();
			// Leaving Gmode 1 ends the menu at once, whatever is selected.
			if(Gmode!=1){
				break;
			}
			d.setFont(0);

			//魔法リスト作成
			if(selflg == 0){
				MgNum = 0;
				for(i=0; i < 80; i++){
					// Known spells are a bitfield of 80 bits, 8 per byte. Spell 10 is bit 2 of
					// Mgic[1]. MgList holds the known spell ids in ascending order.
					if((st[sel].Mgic[i/8] & (1<<(i%8))) != 0){
						MgList[MgNum] = i;
						MgNum++;
					}
				}
				selflg = 1;
			}

			//スティックの処理
			if(ny > 0 && ny != ny2){
				// A stick edge only moves the cursor if the previous frame had no input (sel2 ==
				// 0), so holding the stick moves one step. sel2 starts at 1, so input on the first
				// frame is ignored.
				if(sel2 == 0){
					// Clearing selflg rebuilds MgList for the newly selected member on the next
					// pass.
					selflg = 0;
					sel++;
					if(sel >= chnum) sel = chnum-1;
				}
				sel2 = 1;
				// Skips drawing and Flip for this frame.
				continue;
			}
			else if(ny < 0 && ny != ny2){
				if(sel2 == 0){
					selflg = 0;
					sel--;
					if(sel < 0) sel = 0;
				}
				sel2 = 1;
				continue;
			}
			else if(bt==2&&bt2==0){
				// Cancel needs an input-free frame first. Pressed straight after other input, it
				// only marks sel2 = 2.
				if(sel2 != 0){sel2 = 2;}
				else{
					sel = -1;
					break;
				}
			}
			else{sel2 = 0;}

			if(bt==1&&bt2==0){
				// A member with no known spells cannot be confirmed.
				if(MgNum > 0) break;
				continue;
			}

			//描画部

			d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);
			//コマンドバー
			fillRect2(g, 10, 15, 80, Num*18+10, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 15, 80, Num*18+10);
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			for(i = 0; i < Num; i++){
				d.drawString(g, text[i],20,(18)*i+20+5);
			}

			//キャラバー
			fillRect2(g, 10, 20+Num*18+10, 60,5+chnum*18, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 20+Num*18+10, 60,5+chnum*18);
			//選択バー
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+Num*18+10+5+sel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+Num*18+10+5+sel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			//キャラ名
			for(i = 0; i< chnum; i++){
				if(st[i].Hp > 0){ d.setColor(d.getColorOfRGB(255, 255, 255)); }
				else{ d.setColor(d.getColorOfRGB(0, 0, 0)); }
				d.drawString(g, st[i].Name, 15, 20+Num*18+10+i*18+5);
			}

			//ステータスバー
			for(i = 0; i< chnum; i++){
				// Right-aligned status boxes 60 px apart; the last member is always at x = 180.
				// With chnum = 3, member 0 is at x = 60.
				d.drawScaledImage(g,lpWindow,(i-chnum+1)*60+180, 180,  55, 51, 0, 160, 55, 51);
				d.drawString(g, st[i].Name+"", (i-chnum+1)*60+185, 184);
				d.drawString(g, "HP "+st[i].Hp, (i-chnum+1)*60+185, 198);
				d.drawString(g, "MP "+st[i].Mp, (i-chnum+1)*60+185, 212);
			}

			//魔法名
			fillRect2(g, 100, 10, 90, 160, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 100, 10, 90, 160);

			j = sel/8*8;
			// At most 8 names are shown; j walks the list from the start of the page.
			for(i=0; i < MgNum; i++, j++){
				if(i<0||i>=8) continue;
				// White means castable on the map with enough MP; black means not.
				if( st[chsel].Mp-Magic[MgList[j]].Consumption>= 0 && Magic[MgList[j]].MapUse == 1){
					d.setColor(d.getColorOfRGB(255,255,255));
				}
				else{
					d.setColor(d.getColorOfRGB(0,0,0));
				}
				d.drawString(g, Magic[MgList[j]].Name, 100+5, 10+i*18+18-8);

			}

			// The first pass draws without Flip, so the screen first changes on the second pass.
			if(startflg == 0){ startflg = 1; }
			else{ Flip(1); }

			l.sleep(23L) ;
		}

		// Puts the pre-menu image back into the back buffer.
		d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);

		return sel;
	}

	/**
	 * Spell selection for member chsel. The cursor starts at list index res2. Returns the chosen
	 * spell id (not the list index), or -1 on cancel.
	 */
	int Menu11(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum,int chsel, int res2, MagicState[] Magic){ 
		int i,j;
		int sel = res2;
		int fwidth = 80-2;
		int fheight = 12;
		int startflg = 0;
		int sel2 = 1;
		int MgNum = 0;
		Image lpBack2 = l.CreateImage(240,240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);


		d.setColor(d.getColorOfRGB( 255,255,255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2,lpBBuffer,0, 0, 240, 240, 0, 0, 240, 240);
		d.setColor(d.getColorOfRGB( 255,255,255));
		
		d.setFont(0);
		int MgList[] = new int[80];

		MgNum = 0;
		for(i=0; i < 80; i++){
			if((st[chsel].Mgic[i/8] & (1<<(i%8))) != 0){
				MgList[MgNum] = i;
				MgNum++;
			}
		}

		while(true){
			d.setFont(0);

			GetKeyData();
			if(Gmode!=1){
				break;
			}
			//スティックの処理
			if(ny > 0 && ny != ny2){
				if(sel2 == 0){
					sel++;
					// Clamps the cursor to the last known spell.
					if(sel >= MgNum) sel = MgNum-1;
				}
				sel2 = 1;
			}
			else if(ny < 0 && ny != ny2){
				if(sel2 == 0){
					sel--;
					if(sel < 0) sel = 0;
				}
				sel2 = 1;
			}
			else if(bt==2&&bt2==0){
				if(sel2 != 0){sel2 = 2;}
				else{
					sel = -1;
					break;
				}
			}
			else{sel2 = 0;}

			if(bt==1&&bt2==0){
				if(MgNum > 0){
					// Confirming a spell that is not usable on the map, or costs more MP than the
					// member has, does nothing. With no spells, confirm skips this frame's
					// drawing.
					if( st[chsel].Mp-Magic[MgList[sel]].Consumption>= 0 &&
							Magic[MgList[sel]].MapUse == 1){
						break;
					}
				}
				else{
					continue;
				}
			}


			//描画部

			d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);
			//コマンドバー
			fillRect2(g, 10, 15, 80, Num*18+10, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 15, 80, Num*18+10);
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			for(i = 0; i < Num; i++){
				d.drawString(g, text[i],20,(18)*i+20+5);
			}


			//魔法名
			fillRect2(g, 100, 10, 90, 160, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 100, 10, 90, 160);

			if(MgNum > 0){
				d.setColor(d.getColorOfRGB(149,149,204));
				d.fillRect(g, 101, 20+sel*18, fwidth+10, fheight);
				d.setColor(d.getColorOfRGB(153,153,255));
				d.drawRect(g, 101, 20+sel*18, fwidth+10, fheight);
			}
			d.setColor(d.getColorOfRGB(255,255,255));

			// Start of the 8-entry page holding the cursor. sel = 10 gives j = 8.
			j = sel/8*8;
			for(i=0; i < MgNum; i++, j++){
				if(i<0||i>=8) continue;
				if( st[chsel].Mp-Magic[MgList[j]].Consumption>= 0 &&
						Magic[MgList[j]].MapUse == 1){
					d.setColor(d.getColorOfRGB(255,255,255));
				}
				else{
					d.setColor(d.getColorOfRGB(0,0,0));
				}
				d.drawString(g, Magic[MgList[j]].Name, 100+5, 10+i*18+18-8);

			}
			//キャラバー
			fillRect2(g, 10, 20+Num*18+10, 60,5+chnum*18, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 20+Num*18+10, 60,5+chnum*18);
			//選択バー
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+Num*18+10+5+chsel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+Num*18+10+5+chsel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			//キャラ名
			for(i = 0; i< chnum; i++){
				if(st[i].Hp > 0){ d.setColor(d.getColorOfRGB(255, 255, 255)); }
				else{ d.setColor(d.getColorOfRGB(0, 0, 0)); }
				d.drawString(g, st[i].Name, 15, 20+Num*18+10+i*18+5);
			}


			//説明欄
			fillRect2(g, 10, 165, 80, 73, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 165, 80, 73);

			d.setColor(d.getColorOfRGB(255,255,255));
			// Description and cost are for the spell under the cursor.
			DrawText3(g, Magic[MgList[sel]].Comment, 15, 165);

			d.drawString(g, "消费 "+Magic[MgList[sel]].Consumption, 15, 223);

			//ステータスバー
			for(i = 0; i< chnum; i++){
				d.drawScaledImage(g,lpWindow,(i-chnum+1)*60+180, 180,  55, 51, 0, 160, 55, 51);
				d.drawString(g, st[i].Name+"", (i-chnum+1)*60+185, 184);
				d.drawString(g, "HP "+st[i].Hp, (i-chnum+1)*60+185, 198);
				d.drawString(g, "MP "+st[i].Mp, (i-chnum+1)*60+185, 212);
			}

			if(startflg == 0){ startflg = 1; }
			else{ Flip(1); }

			l.sleep(23L) ;
		}

		d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);

		// Converts the list index into the spell id.
		return sel<0?-1:MgList[sel];
	}

	/**
	 * Target selection for the spell at list index res2 of member chsel. Starts on res3. Returns
	 * the target index, or -1 on cancel.
	 */
	int Menu12(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum,int chsel, int res2,int res3, MagicState[] Magic){ 
		int i,j;
		int sel = res3;
		int fwidth = 80-2;
		int fheight = 12;
		int startflg = 0;
		int sel2 = 1;
		int MgNum = 0;
		Image lpBack2 = l.CreateImage(240,240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);


		d.setColor(d.getColorOfRGB( 255,255,255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2,lpBBuffer,0, 0, 240, 240, 0, 0, 240, 240);
		d.setColor(d.getColorOfRGB( 255,255,255));
		
		d.setFont(0);
		int MgList[] = new int[80];

		MgNum = 0;
		for(i=0; i < 80; i++){
			if((st[chsel].Mgic[i/8] & (1<<(i%8))) != 0){
				MgList[MgNum] = i;
				MgNum++;
			}
		}

		while(true){
			d.setFont(0);

			GetKeyData();
			if(Gmode!=1){
				break;
			}
			//スティックの処理
			if(ny > 0 && ny2 != ny){
				if(sel2 == 0){
					sel++;
					if(sel >= chnum) sel = chnum-1;
				}
				sel2 = 1;
			}
			else if(ny < 0 && ny2 != ny){
				if(sel2 == 0){
					sel--;
					if(sel < 0) sel = 0;
				}
				sel2 = 1;
			}
			else if(bt==2&&bt2 != bt){
				if(sel2 != 0){sel2 = 2;}
				else{
					sel = -1;
					break;
				}
			}
			else{sel2 = 0;}

			// Confirm always succeeds here; the spell was already checked in Menu11.
			if(bt==1&&bt2==0){
				break;
			}


			//描画部

			d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);
			//コマンドバー
			fillRect2(g, 10, 15, 80, Num*18+10, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 15, 80, Num*18+10);
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+type*18+5, fwidth, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			for(i = 0; i < Num; i++){
				d.drawString(g, text[i],20,(18)*i+20+5);
			}


			//魔法名
			fillRect2(g, 100, 10, 90, 160, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 100, 10, 90, 160);

			if(MgNum > 0){
				d.setColor(d.getColorOfRGB(149,149,204));
				// The spell highlight is fixed at res2; only the target cursor moves.
				d.fillRect(g, 101, 20+res2*18, fwidth+10, fheight);
				d.setColor(d.getColorOfRGB(153,153,255));
				d.drawRect(g, 101, 20+res2*18, fwidth+10, fheight);
			}
			d.setColor(d.getColorOfRGB(255,255,255));

			j = sel/8*8;
			for(i=0; i < MgNum; i++, j++){
				if(i<0||i>=8) continue;
				if( st[chsel].Mp-Magic[MgList[j]].Consumption>= 0 &&
						Magic[MgList[j]].MapUse == 1){
					d.setColor(d.getColorOfRGB(255,255,255));
				}
				else{
					d.setColor(d.getColorOfRGB(0,0,0));
				}
				d.drawString(g, Magic[MgList[j]].Name, 100+5, 10+i*18+18-8);

			}
			//キャラバー
			d.setColor(d.getColorOfRGB(69,72,116));
			fillRect2(g, 10, 20+Num*18+10, 60,5+chnum*18, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 20+Num*18+10, 60,5+chnum*18);
			//選択バー
			d.setColor(d.getColorOfRGB(149,149,204));
			d.fillRect(g, 11, 20+Num*18+10+5+chsel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 11, 20+Num*18+10+5+chsel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));

			//キャラ名
			for(i = 0; i< chnum; i++){
				if(st[i].Hp > 0){ d.setColor(d.getColorOfRGB(255, 255, 255)); }
				else{ d.setColor(d.getColorOfRGB(0, 0, 0)); }
				d.drawString(g, st[i].Name, 15, 20+Num*18+10+i*18+5);
			}


			//キャラバー
			d.setColor(d.getColorOfRGB(69,72,116));
			fillRect2(g, 175, 20, 60, chnum*18+5, 69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 175, 20, 60,5+chnum*18);
			//選択バー
			d.setColor(d.getColorOfRGB(149,149,204));
			// Target list at the top right, 18 px per row, starting at y = 25.
			d.fillRect(g, 176, 25+sel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g, 176, 25+sel*18, 58, fheight);
			d.setColor(d.getColorOfRGB(255,255,255));
			//キャラ名
			for(i = 0; i< chnum; i++){
				if(st[i].Hp > 0){ d.setColor(d.getColorOfRGB(255, 255, 255)); }
				else{ d.setColor(d.getColorOfRGB(0, 0, 0)); }
				d.drawString(g, st[i].Name, 180, 20+i*18+5);
			}


			//説明欄
			fillRect2(g, 10, 165, 80, 73,69,72,116, 69,72,116);
			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g, 10, 165, 80, 73);

			d.setColor(d.getColorOfRGB(255,255,255));
			DrawText3(g, Magic[MgList[res2]].Comment, 15, 165);

			d.drawString(g, "消费 "+Magic[MgList[res2]].Consumption, 15, 223);


			//ステータスバー
			for(i = 0; i< chnum; i++){
				d.drawScaledImage(g,lpWindow,(i-chnum+1)*60+180, 180,  55, 51, 0, 160, 55, 51);
				d.drawString(g, st[i].Name+"", (i-chnum+1)*60+185, 184);
				d.drawString(g, "HP "+st[i].Hp, (i-chnum+1)*60+185, 198);
				d.drawString(g, "MP "+st[i].Mp, (i-chnum+1)*60+185, 212);
			}

			if(startflg == 0){ startflg = 1; }
			else{ Flip(1); }

			l.sleep(23L) ;

		}

		d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);

		return sel;
	}

}
