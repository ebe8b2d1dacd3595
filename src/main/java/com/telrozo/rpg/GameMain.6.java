package com.telrozo.rpg;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {

	Loader l = null;
	Draw d = null;
	Scratch s = null;
	Adv a = null;
	Ads_AdMob ads = null;
	
	//ボタン
	int bt = 0;
	
	SoundData[] lpSound;
	
	Image lpBackBuffer;
	
	//ゲームモード
	int Gmode;
	int debugX;
	
	GAMESTATE GameState;
	
	// ゲームデータを読込む
	void GameLoad() {
		
		s.Load();
		
		String txt = s.text3;

		int[] plm = new int[10];
		int i, j, k, count;
		
		count = 0;
		j = 0;
		// The header holds four fields (map, x, y, party size), each ending at ',' or ';'. i and j
		// carry on into the next loops, so the sections must stay in this order.
		for (i=0; i<txt.length() && count<4;i++) {
			if (a.memcnp(txt,i,1,",") == 1 || a.memcnp(txt,i,1,";") == 1) {
				plm[count] = a.atoi(txt, j);
				j = i+1;
				count++;
			}
		}
		GameState.Map = plm[0];
		GameState.xx = plm[1];
		GameState.yy = plm[2];
		GameState.ChNum = plm[3];

		// j は前の区切りの続きから使う
		count = 0;
		k = 0;
		
		// Each character takes 40 fields: index 0 is the name, 1-14 are stats and flags, 15-24
		// magic, 25-34 items, 35-39 owned slots.
		for (;i<txt.length() && count<GameState.ChNum;i++) {
		
			if (a.memcnp(txt,i,1,",") == 1 || a.memcnp(txt,i,1,";") == 1) {
				if (k == 0) {
					GameState.Ch[count].Name = txt.substring(j,i);
				} else if (k == 1) {
					GameState.Ch[count].Lv = a.atoi(txt, j);
				} else if (k == 2) {
					GameState.Ch[count].Ex = a.atoi(txt, j);
				} else if (k == 3) {
					GameState.Ch[count].At = a.atoi(txt, j);
				} else if (k == 4) {
					GameState.Ch[count].Df = a.atoi(txt, j);
				} else if (k == 5) {
					GameState.Ch[count].Sp = a.atoi(txt, j);
				} else if (k == 6) {
					GameState.Ch[count].Lk = a.atoi(txt, j);
				} else if (k == 7) {
					GameState.Ch[count].Py = a.atoi(txt, j);
				} else if (k == 8) {
					GameState.Ch[count].Mg = a.atoi(txt, j);
				} else if (k == 9) {
					GameState.Ch[count].Hp = a.atoi(txt, j);
				} else if (k == 10) {
					GameState.Ch[count].HpMax = a.atoi(txt, j);
				} else if (k == 11) {
					GameState.Ch[count].Mp = a.atoi(txt, j);
				} else if (k == 12) {
					GameState.Ch[count].MpMax = a.atoi(txt, j);
				} else if (k == 13) {
					GameState.Ch[count].sleepflg = a.atoi(txt, j);
				} else if (k == 14) {
					GameState.Ch[count].poisonflg = a.atoi(txt, j);
				} else if (15 <= k && k < 25) {
					GameState.Ch[count].Mgic[k-15] = (char) a.atoi(txt, j);
				} else if (25 <= k && k < 35) {
					GameState.Ch[count].Item[k-15-10] = (char) a.atoi(txt, j);
				} else if (35 <= k && k < 40) {
					GameState.Ch[count].Have[k-15-20] = (char) a.atoi(txt, j);
					// After the 40th field k is set to -1, so the k++ below makes it 0 for the
					// next character.
					if (k >= 39) {
						k = -1;
						count++;
					}
				}
				
				j = i + 1;
				k++;
				
			}
		}
		
		count = 0;
		// The rest of the text fills at most 1000 event flags, in order.
		for (;i<txt.length() && count<1000;i++) {
		
			if (a.memcnp(txt,i,1,",") == 1 || a.memcnp(txt,i,1,";") == 1) {
			
				a.Flg[count] = a.atoi(txt, j);
			
				j = i+1;
				count++;
			}
		}
		
	};
	
	// 数を描画
	void DrawSuu(Canvas g, Image lpImg, int Suu, int xx, int yy, int flg) {

		//文字列へ変換
		String M = "";
		
		//符号
		if (flg == 1 && Suu > 0) {
			M += "+";
		} else if (Suu < 0) {
			M += "-";
		}
		
		//数
		if (Suu < 0) {
			Suu = -Suu; 
		}
		// The value is shown as minutes:seconds. For example, 125 becomes "2:05", and with flg 1
		// it becomes "+2:05". Zero never gets a sign.
		M += ""+Suu/60+":"+(Suu%60)/10+""+(Suu%60%10);
	
		//描画
		int len = M.length();
		byte[] by = M.getBytes();
		for (int k=0;k<len;k++) {
			int i = by[k];
			if ('0' <= i && i <= '9') {
				i -= '0';
				// The text is right-aligned: character k is drawn 10 units left of xx for each
				// character after it, and everything is then doubled. Digits come from column i*14
				// of the glyph strip, and the symbols follow from 140.
				d.drawScaledImageOfRoll(g, lpImg, (xx+(k-len)*10)*2, yy * 2, 14, 18, i*14, 0, 14, 18);
			} else if (i == '.') {
				d.drawScaledImageOfRoll(g, lpImg, (xx+(k-len)*10)*2, yy * 2, 14, 18, 140, 0, 14, 18);
			} else if (i == '-') {
				d.drawScaledImageOfRoll(g, lpImg, (xx+(k-len)*10)*2, yy * 2, 14, 18, 154, 0, 14, 18);
			} else if (i == '+') {
				d.drawScaledImageOfRoll(g, lpImg, (xx+(k-len)*10)*2, yy * 2, 14, 18, 168, 0, 14, 18);
			} else if (i == ':') {
				d.drawScaledImageOfRoll(g, lpImg, (xx+(k-len)*10)*2, yy * 2, 14, 18, 182, 0, 14, 18);
			}
		}
	}

	// エンディングスコア ループ
	int EndRoll() {
		
		Canvas g = new Canvas(lpBackBuffer.bmp);
		int i, j, sel = -2, count = 0, FeadFlg = 0;
		
		//ボタン
		bt = 0;
		
		//フォント
		d.setFont(0);
		
		//点数
		int total = 0;
		final String[] MM = {"通关时间","集齐传说中的武器","集齐纹章","神龙击破",
				"真・魔王击破","成功救出公主","公主存活","发现秘密通道","公主曾死亡","魔王复活","真・公主击破",""}; 
		int[] Suu = new int[12];
		Suu[1] = 9*60;	//最初は点数
		Suu[2] = 25*60;
		Suu[3] = 60*60;
		Suu[4] = 90*60;
		Suu[5] = 10*60;
		Suu[6] = 30*60;
		Suu[7] = 10*60;
		Suu[8] = -30*60;
		Suu[9] = -30*60;
		Suu[10] = 90*60;
		
		//画像ロード
		Image[] lpImg = new Image[20];
		lpImg[0] = l.LoadImage("scr.png");
		lpImg[1] = l.LoadImage("end02.png");
		
		// Suu values are seconds. Time left under 60 minutes scores positive, and the score is
		// floored at -99:00.
		Suu[0] = 60*60 - a.Flg[5];	//通关时间
		if (Suu[0] < -99*60) {
			Suu[0] = -99*60;
		}
		
		//条件チェック
		if (a.Flg[151] == 0 || a.Flg[156] == 0 || a.Flg[251] == 0) {
			Suu[1] = 0;
		}
		
		if (a.Flg[40] == 0 || a.Flg[41] == 0 || a.Flg[42] == 0) {
			Suu[2] = 0;
		}
		
		if (a.Flg[114] == 0) {
			Suu[3] = 0;
		}
		
		// The bonuses in rows 4 and 9 only count if the time score is not positive.
		if (Suu[0] > 0) {
			Suu[4] = 0;
		}
		
		if (a.Flg[113] == 0) {
			Suu[5] = 0;
		}
		
		if (Suu[5] == 0 || a.Flg[12] != 0) {
			Suu[6] = 0;
		}
		
		// 裏道発見
		if (a.Flg[107] < 100 && a.Flg[108] < 100 && a.Flg[109] < 100 && a.Flg[157] < 100 && a.Flg[202] < 100 && a.Flg[253] < 100 && a.Flg[254] < 100 && a.Flg[270] < 100 && a.Flg[272] < 100) {
			Suu[7] = 0;
		}
		
		// Rows 6 and 8 depend on the rescue, and flag 12 picks which one of them can apply.
		if (Suu[5] == 0 || a.Flg[12] == 0) {
			Suu[8] = 0;
		}
		
		if (Suu[0] > 0) {
			Suu[9] = 0;
		}
		
		if (GameState.Ch[1].Lv < 99) {
			Suu[10] = 0;
		}
		
		//表示処理
		for (j=1;j<11;j++) {
			// Row 0 is never hidden, even when it is zero.
			if (Suu[j] == 0) {
				MM[j] = "？？？？"; 
			}
		}
		
		//無限
		GetKeyData();
		for (;;) {
			
			//キー
			GetKeyData();
			
			//描画
			if (Gmode == 1) {
				
				//フォント
				d.setFont(0);
			
				//背景
				d.setColor(d.getColorOfRGB(255,255,255));
				d.fillRect(g,0,0,240,240);
				
				//メイン
				d.drawScaledImage(g,lpImg[0],0,0,240,400,0,0,240,400);
				
				//点数
				if (sel >= 0) {
					// sel -2 shows nothing and -1 shows only the total. Each row counts up from 0
					// to its full value while count goes from 0 to 100 in steps of 5.
					for (i=0;i<=sel && i<11;i++) {
						
						//タイトル
						d.drawString(g,MM[i],5,i*17+25+2);
						
						//文字列へ変換
						if (i == sel) {
							DrawSuu(g,lpImg[1],Suu[i]*count/100,230,i*17+25,1);
						} else {
							DrawSuu(g,lpImg[1],Suu[i],230,i*17+25,1);
						}
					}
				}
				
				//合計
				if (sel >= -1) {
				
					d.fillRect(g,5,215,230,1);
					d.drawString(g,"总分",5,222);
					d.drawStringC(g,"ＳＣＯＲＥ",0,3);
					
					if (sel <= -1) {
						DrawSuu(g,lpImg[1],total,230,220,0);
					} else {
						DrawSuu(g,lpImg[1],total+Suu[sel]*count/100,230,220,0);
					}
				}
				count = count + 5;
				
				//フェイドアウト
				if (FeadFlg == 0) {
					FeadFlg = 1;
					ads.FeadOutOrInStart(0);
					ads.Show();
					ads.FeadOutOrIn();	//秒だけ待つ
					ads.FeadOutOrInEnd();
				}
				
				//表示
				Flip(-1);
				l.sleep(23L);
				
			} else {
				break;
			}
			
			//次の項目へ進む デバッグの時は待たずに進む
			if (debugX >= 0 || count > 100) {
				if (sel >= 0) {
					total += Suu[sel];
				}
				count = 0;
				sel++;
				
				if (debugX >= 0 && sel >= 11) {
					break;
				} else {
				
					// sel stays at 11, whose score is 0, so the screen holds until Gmode changes.
					if (sel >= 11) {
						sel = 11;
					}
					
				}
			}
		}
		
		//画像解放
		for (i=0;i<20;i++) {
			l.ReleaseImage(lpImg[i]);
			lpImg[i] = null;
		}
		
		//フェイドイン
		ads.FeadOutOrInStart(1);
		ads.FeadOutOrIn();	//秒だけ待つ
		ads.Hide();
		ads.FeadOutOrInEnd();
		
		//音源
		for (i=0;i<2;i++) {
			l.ReleaseSound(lpSound[i]);
			lpSound[i] = null;
		}
		
		//点数を文字列へ
		MM[0] = "";
		if (total < 0) {
			MM[0] = "-";
			total = -total;
		}
		// The total has no colon here. For example, 3725 seconds becomes "6205", which is passed
		// as a number.
		MM[0] += ""+(total)/60+""+((total)%60)/10+""+((total)%60)%10;
		
		//ＲＯＬＬ
		if (Gmode == 1) {
			roll rl = new roll(this);
			
			rl.ScrMode(1, a.atoi(MM[0],0), 0, 0);
		}
		
		return Gmode;
	}
	
}
