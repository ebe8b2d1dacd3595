package com.telrozo.rpg;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

// This file shows part of the class GameMain. This part sets up a battle for a given encounter type
// and runs its command, turn and result loop, drawing each frame until the battle ends.
// Members used here, declared in other parts:
//   void GetKeyData()
//   void BlackOrWhiteOut(int flg)
//   void BlackOrWhiteIn(int flg)
//   void CSTATESortTurn(CSTATE[] Ret2, CSTATE[] Ret, int[] Turn, int CNum, CSTATE[] Ch, int ENum, CSTATE[] En)
//   void EffectDrawSub(Canvas g2, int eftype, int x, int y)
//   int rand10(int po)
//   void DrawGameCountWindow(Canvas g, int x, int y, int cont)
//   void Flip(int flg)
public class GameMain extends SurfaceView implements SurfaceHolder.Callback
{
	SoundData lpSound[];

	Loader l = null; //ローダー
	Draw d = null;
	Scratch s = null;
	Adv a = null;

	int bt = 0;
	int nx = 0;
	int ny = 0;
	int bt2 = 0;
	int nx2 = 0;
	int ny2 = 0;

	Image lpBackBuffer;

	int Gmode;

	int BgmVol;

	Random rand;
	
	GAMESTATE GameState;

	int Money;

	MagicState Magic[];
	ItemState Item[];


	/**
	 * Runs one battle of the given type until Gmode leaves 1 or a result is confirmed, and returns
	 * Gmode.
	 */
	int CombatMode(int type)
	{
		int sel[] = new int[5];
		int i,j,k;
		int MgList[] = new int[80];
		int MgNum = 0;
		int ImList[] = new int[80];
		int ImNum = 0;
		int EnmNum = 3;
		Image lpImg[] = new Image[20];
		Image lpEnImg[] = new Image[20];
		final int AddMoney[] = {30,2100,2700,1500,780,0,0,150,0,0,0,0,0 };
		final int AddExperience[] = { 970,320000,310000,300000,72000,147000,0,0,25500,0,0,0,0,0 };
		int mode = 0; //0:初期化,1:コマンド選択,2・6・8:敵選択,3:魔法選択,4:アイテム選択,5:防御,7・9:味方選択
							// 評価中=50,結果表示=51
							// 全滅=100,勝利=101
		int self = 0,Enemy = 0;
		CSTATE Ch[] = new CSTATE[10];
		CSTATE En[] = new CSTATE[10];
		int cx,cy;
		int StartFlg = 0;
		int DrawEnm[] = new int[20];
		int Turn[] = new int[50];
		CSTATE Com[] = new CSTATE[50];
		CSTATE CList[] = new CSTATE[50];
		int comcount = 0;
		int maxcomcount = 0;
		String Comet = "";
		String Comet2 = "";
		int comdrawcount = 0;
		int windwquake = 0;
		int windwquakeFlg = 0;
		Canvas g, g2;
		int eftarget = -1;
		int eftype = -1;
		int fheight = 12;

		g = new Canvas(lpBackBuffer.bmp);
		g2 = g;

		//初期化
		lpImg[0] = l.LoadImage("taitle.png");
		lpImg[1] = l.LoadImage("window.png");
		if(type == 6 || type == 7 || type == 9)
		{
			lpImg[2] = l.LoadImage("bg01.png");
		}
		else
		{
			lpImg[2] = l.LoadImage("bg00.png");
		}
		for(i = 0; i < 10; i++){
			Ch[i] = new CSTATE();
			En[i] = new CSTATE();
		}
		int ChaNum = GameState.ChNum;

		for(i = 0; i < GameState.ChNum; i++)
		{
			// Buffs from the last battle are cleared before copying.
			GameState.Ch[i].Sp2 = 0;
			GameState.Ch[i].Df3 = 0;
			GameState.Ch[i].Df2 = 0;
			GameState.Ch[i].At2 = 0;
			Ch[i].copy(GameState.Ch[i]); //キャラクター
			for(j = 0; j < 3 ; j++)
			{
				if(GameState.Ch[i].Have[j] >= 0 && GameState.Ch[i].Have[j] < 128)
				{
					// Equipment bonuses apply to the battle copy only.
					Ch[i].At += Item[GameState.Ch[i].Have[j]].At;
					Ch[i].Df += Item[GameState.Ch[i].Have[j]].Df;
					Ch[i].Sp += Item[GameState.Ch[i].Have[j]].Sp;
				}
			}
			// Party No values are negative (-1, -2, ...) so they never equal an enemy No, which
			// starts at 0.
			Ch[i].No = -i - 1;//-1,-2,-3……
		}

		//敵データ積み込み
		if(type == 0) //看守
		{
			EnmNum = 1;
			lpEnImg[0] = l.LoadImage("enm01.png");
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 70;
				En[i].Hp = En[i].HpMax = 200;
				En[i].Name = "看守";
				En[i].No = i;
				// Combatants share one index space: party members are 0..ChaNum-1 and enemies are
				// ChaNum + i. Com, target and self all use this space.
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 1)
		{
			EnmNum = 3;
			lpEnImg[0] = null;
			lpEnImg[1] = l.LoadImage("enm00.png");
			lpEnImg[2] = null;
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 350;
				En[i].Df = 50;
				En[i].Hp = En[i].HpMax = 2000;
				En[i].Name = "暗黑骑士";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
			En[1].Mp = En[1].MpMax = 20;
			En[1].Mgic[0] = 16; //魔法
			// An HpMax of -10000 marks an untargetable part tied to the body at combined index
			// ChaNum + 1. The checks "Hp > -10000" and "HpMax > -10000" let such parts keep
			// acting, while the win count at the end of each action ignores them. Defeating the
			// body alone therefore wins the battle.
			En[0].Hp = En[0].HpMax = -10000;
			En[0].parent = ChaNum + 1; //分身の親は本体
			// A slot with Hp 0 starts defeated. It never acts, is never listed as a target and has
			// no image.
			En[2].Hp = En[2].HpMax = 0;
		}
		else if(type == 2) //死神
		{
			EnmNum = 1;
			lpEnImg[0] = l.LoadImage("enm04.png");
			for(i = 0; i < EnmNum ;i++)
			{
				En[i].At = 260;
				En[i].Df = 215;
				En[i].Hp = En[i].HpMax = 1260;
				En[i].Mp = En[i].MpMax = 100;
				if(Ch[0].Have[2] == 2 || Ch[1].Have[2] == 2)
				{
					// Mgic is a bit mask: spell j is bit j%8 of Mgic[j/8]. Mgic[1] = 1 gives spell
					// 8 and Mgic[1] = 2 gives spell 9. The item 2 equipped in slot 2 therefore
					// swaps spell 9 for spell 8.
					En[i].Mgic[1] = 1;
				}
				else
				{
					En[i].Mgic[1] = 2;
				}
				En[i].Mgic[0] = 4;
				En[i].Name = "死神";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 3)
		{
			EnmNum = 1;
			lpEnImg[0] = l.LoadImage("enm05.png");
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 300;
				En[i].Df = 0;
				En[i].Hp = En[i].HpMax = 1600;
				En[i].Mgic[0] = 8; //魔法
				En[i].Mp = En[i].MpMax = 10;
				En[i].Name = "牛头怪";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 4)
		{
			EnmNum = 2;
			lpEnImg[0] = l.LoadImage("enm02.png");
			lpEnImg[1] = l.LoadImage("enm02.png");
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 300;
				En[i].Df = 999;
				En[i].Hp = En[i].HpMax = 250;
				En[i].Mp = En[i].MpMax = 10;
				En[i].Mgic[0] = 16; //魔法
				En[i].Name = "看门人石像" + (1+i);
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 5)
		{
			EnmNum = 3;
			lpEnImg[0] = null;
			lpEnImg[1] = l.LoadImage("enm06.png");
			lpEnImg[2] = null;
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 320;
				En[i].Df = 20;
				En[i].Hp = En[i].HpMax = 2000;
				En[i].Mgic[1] = 4; //魔法
				En[i].Mp = En[i].MpMax = 1200;
				En[i].Name = "龙";
				En[i].At2 = En[i].At/2;
				En[i].Df2 = En[i].Df/2;
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
			En[0].Hp = En[0].HpMax = -10000;
			En[0].parent = ChaNum + 1; //分身の親は本体
			En[2].Hp = En[2].HpMax = 0;
		}
		else if(type == 6)
		{
			EnmNum = 3;
			lpEnImg[0] = null;
			lpEnImg[1] = l.LoadImage("enm07.png");
			lpEnImg[2] = null;
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 260;
				En[i].Df = 150;
				En[i].Sp = 0;
				En[i].Hp = En[i].HpMax = 1500;
				En[i].Mgic[1] = 4; //魔法
				En[i].Mp = En[i].MpMax = 1200;
				En[i].Name = "魔王";
				En[i].At2 = En[i].At/2;
				En[i].Df2 = En[i].Df/2;
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
			En[0].Hp = En[0].HpMax = -10000;
			En[0].parent = ChaNum + 1; //分身の親は本体
			En[2].Hp = En[2].HpMax = 0;
		}
		else if(type == 7)
		{
			EnmNum = 3;
			lpEnImg[0] = null;
			lpEnImg[1] = l.LoadImage("enm08.png");
			lpEnImg[2] = null;
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 320;
				En[i].Df = 60;
				En[i].Sp = 5;
				En[i].Hp = En[i].HpMax = 2500;
				En[i].Mgic[1] = 8; //魔法
				En[i].Mp = En[i].MpMax = 15;
				En[i].Name = "真・魔王";
				En[i].At2 = En[i].At/2;
				En[i].Df2 = En[i].Df/2;
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
			En[0].Hp = En[0].HpMax = -10000;
			En[0].parent = ChaNum + 1;
			En[2].Hp = En[2].HpMax = -10000;
			En[2].parent = ChaNum + 1;
			// The side parts move one speed step ahead of the body.
			En[2].Sp = En[0].Sp = En[1].Sp + 1;
		}
		else if(type == 8) //奇美拉
		{
			EnmNum = 1;
			lpEnImg[0] = l.LoadImage("enm03.png");
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = 280;
				En[i].Df = 200;
				En[i].Sp = 50;
				En[i].Hp = En[i].HpMax = 200;
				En[i].Mgic[0] = 1; //魔法
				En[i].Mp = En[i].MpMax = 35;
				En[i].Name = "奇美拉";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 9)
		{
			// Only Ch[0] fights, and the enemy copies Ch[1]'s stats. HP is raised to at least 1 so
			// neither side starts already defeated.
			ChaNum = 1;
			if(Ch[0].Hp < 1)Ch[0].Hp = 1;
			if(Ch[1].Hp < 1)Ch[1].Hp = 1;
			EnmNum = 1;
			lpEnImg[0] = l.LoadImage("enm09.png");
			lpEnImg[1] = null;
			lpEnImg[2] = null;
			for(i = 0; i < EnmNum ; i++)
			{
				En[i].At = Ch[1].At;
				En[i].Df = Ch[1].Df;
				En[i].Sp = Ch[1].Sp;
				En[i].Hp = En[i].HpMax = Ch[1].Hp;
				En[i].Mgic[1] = 0; //魔法
				En[i].Mp = En[i].MpMax = 0;
				En[i].Name = "真・公主";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		
		for(i = 0; i < EnmNum; i++)DrawEnm[i] = 0;

		//音楽
		l.ReleaseSound(lpSound[0]);
		lpSound[0] = null;
		if(type == 7 || type == 9)
		{
			lpSound[0] = l.LoadSound("bgm1.mid",0);
		}
		else if(type == 0 || type == 8 || type == 4)
		{
			lpSound[0] = l.LoadSound("bgm3.mid",0);
		}
		else //普通の戦闘
		{
			lpSound[0] = l.LoadSound("bgm2.mid",0);
		}
		l.SetSoundLoop(lpSound[0]);
		if(lpSound[0] != null)lpSound[0].play();
		if(lpSound[0] != null)lpSound[0].SetSoundVolum(BgmVol * 20);

		d.setFont(0);

		GetKeyData(); //パッドを更新
		System.gc();

		while(true)
		{
			GetKeyData(); //パッドを更新

			if(Gmode != 1)break;

			// コマンド選択中
			if(comcount < ChaNum)
			{
				if(mode == 0)
				{
					mode = 1;
					Ch[comcount].Df3 = 0;
					sel[0] = 0; //最初はアタックから
					windwquakeFlg = 0;

					for(j = 0,MgNum = j; j < 80; j++) //魔法
					{
						if((Ch[comcount].Mgic[j/8] & (1 << (j%8))) != 0)
						{
							MgList[MgNum] = j;
							MgNum++;
						}
					}
					for(j = 0,ImNum = j; j < 20; j++) //持ち物
					{
						ImList[j] = -1;
						if(Ch[comcount].Item[j] >= 0 && Ch[comcount].Item[j] < 128)
						{
							ImList[ImNum] = Ch[comcount].Item[j];
							ImNum++;
						}
					}

					// Down or sleeping members get command -1 and target themselves so their turn
					// slot is filled.
					if(Ch[comcount].Hp <= 0 || Ch[comcount].sleepflg != 0)//戦闘不能か睡眠中ならスキップ
					{
						Ch[comcount].command = -1;
						Ch[comcount].target = comcount;
						Ch[comcount].self = comcount;
						comcount++;
						mode = 0;
						continue;
					}
				}
				else if(mode == 1) //コマンド選択
				{
					if(bt == 1 && bt2 == 0) //決定ボタン
					{
						// sel[0] 0..3 maps to modes 2 (enemy select), 3 (magic), 4 (item) and 5
						// (defend).
						mode = sel[0] + 2;
						Ch[comcount].command = sel[0];
						continue;
					}
					else if(bt == 2 && bt2 == 0 && comcount > 0) //キャンセルボタン
					{
						mode = 0;
						comcount--;
						continue;
					}
					if(ny > 0 && ny != ny2){
						sel[0]++;
						// The cursor skips entries the member cannot use.
						if(sel[0] == 1 && MgNum == 0)sel[0]++; //魔法がなければ飛ばす
						if(sel[0] == 2 && ImNum == 0)sel[0]++; //持ち物がなければ飛ばす
						if(sel[0] > 3)sel[0] = 3;
					}
					if(ny < 0 && ny != ny2){
						sel[0]--;
						if(sel[0] == 2 && ImNum == 0)sel[0]--; //持ち物がなければ飛ばす
						if(sel[0] == 1 && MgNum == 0)sel[0]--; //魔法がなければ飛ばす
						if(sel[0] < 0)sel[0] = 0;
					}
				}
				else if(mode == 2 || mode == 6 || mode == 8) //敵select
				{
					if(bt == 1 && bt2 == 0) //決定ボタン
					{
						// Maps the cursor row to an enemy index by counting only living enemies.
						// With Hp {0, 500, 300} and sel[1] = 1, i ends at 2.
						for(k = -1,i = 0; i < EnmNum; i++){ //生きてる敵select
							if(En[i].Hp > 0)k++;
							if(k == sel[1])break;
						}
						Ch[comcount].target = i + ChaNum;
						Ch[comcount].self = comcount;
						mode = 0;
						comcount++;
						continue;
					}
					else if(bt == 2 && bt2 == 0) //キャンセルボタン
					{
						if(mode == 2)mode = 0;
						else if(mode == 6)mode = 3;
						else if(mode == 8)mode = 4;
					}
					if(ny > 0 && ny != ny2)sel[1]++;
					if(ny < 0 && ny != ny2)sel[1]--;
					for(i = 0,j = 0; j < EnmNum; j++){ //生きてる敵の数
						if(En[j].Hp > 0)i++;
					}
					if(sel[1] > i - 1)sel[1] = i - 1;
					if(sel[1] < 0)sel[1] = 0;
				}
				else if(mode == 3) //魔法select
				{
					// Confirm is accepted only when MP covers the cost. Cancel still works
					// otherwise.
					if(Ch[comcount].Mp - Magic[MgList[sel[2]]].Consumption >= 0)
					{
						if(bt == 1 && bt2 == 0) //決定ボタン
						{
							Ch[comcount].subcommand = MgList[sel[2]];
							// Default target is the first enemy until a selection overrides it.
							Ch[comcount].target = ChaNum;
							Ch[comcount].self = comcount;
							if(Magic[Ch[comcount].subcommand].Attribute == 0) //選択敵
							{
								mode = 6;
								continue;
							}
							else if(Magic[Ch[comcount].subcommand].Attribute == 2) //味方select
							{
								mode = 7;
								continue;
							}
							else{
								if(Magic[Ch[comcount].subcommand].Attribute == 1) //敵全体
								{
									// 1000 stands for the whole enemy side and -1000 for the whole
									// party. Enemies below use -1000 for Attribute 1 because their
									// opposing side is the party.
									Ch[comcount].target = 1000;
								}
								else
								{
									Ch[comcount].target = -1000;
								}
							}
							mode = 0;
							comcount++;
							continue;
						}
					}
					if(bt == 2 && bt2 == 0) //キャンセルボタン
					{
						mode = 0;
					}
					// The list is two columns wide, so up/down moves 2 and left/right moves 1.
					if(ny > 0 && ny != ny2)sel[2] += 2;
					if(ny < 0 && ny != ny2)sel[2] -= 2;
					if(nx > 0 && nx != nx2)sel[2]++;
					if(nx < 0 && nx != nx2)sel[2]--;
					if(sel[2] > MgNum-1)sel[2] = MgNum-1;
					if(sel[2] < 0)sel[2] = 0;
				}
				else if(mode == 4) //アイテムselect
				{
					if(bt == 1 && bt2 == 0) //決定ボタン
					{
						Ch[comcount].subcommand = ImList[sel[2]];
						Ch[comcount].target = ChaNum;
						Ch[comcount].self = comcount;
						if(Item[Ch[comcount].subcommand].Attribute == 0) //選択敵
						{
							mode = 8;
							continue;
						}
						else if(Item[Ch[comcount].subcommand].Attribute == 2) //味方select
						{
							mode = 9;
							continue;
						}
						else{
							if(Item[Ch[comcount].subcommand].Attribute == 1) //敵全体
							{
								Ch[comcount].target = 1000;
							}
							else
							{
								Ch[comcount].target = -1000;
							}
						}
						mode = 0;
						comcount++;
						continue;
					}
					else if(bt == 2 && bt2 == 0) //キャンセルボタン
					{
						mode = 0;
					}
					if(ny > 0 && ny != ny2)sel[2] += 2;
					if(ny < 0 && ny != ny2)sel[2] -= 2;
					if(nx > 0 && nx != nx2)sel[2]++;
					if(nx < 0 && nx != nx2)sel[2]--;
					if(sel[2] > ImNum-1)sel[2] = ImNum-1;
					if(sel[2] < 0)sel[2] = 0;
				}
				else if(mode == 5) //防御
				{
					// Df3 adds half of Df for this round's damage formula. It is cleared when this
					// member next enters a command.
					Ch[comcount].Df3 = Ch[comcount].Df/2;
					Ch[comcount].target = comcount;
					Ch[comcount].self = comcount;
					Ch[comcount].command = 3;
					mode = 0;
					comcount++;
					continue;
				}
				else if(mode == 7 || mode == 9) //味方select
				{
					if(bt == 1 && bt2 == 0) //決定ボタン
					{
						Ch[comcount].target = sel[1];
						Ch[comcount].self = comcount;
						mode = 0;
						comcount++;
						continue;
					}
					else if(bt == 2 && bt2 == 0) //キャンセルボタン
					{
						if(mode == 7)mode = 3;
						else if(mode == 9)mode = 4;
					}
					if(ny > 0)sel[1]++;
					if(ny < 0)sel[1]--;
					if(sel[1] > ChaNum-1)sel[1] = ChaNum-1;
					if(sel[1] < 0)sel[1] = 0;
				}
			}
			// コマンド選択終了。攻撃順をソート
			else if(comcount == ChaNum)
			{
				// Flg[5] gains 10 per round outside types 6 and 7 and is capped at 9540. The
				// command menu shows it.
				if(type != 6 && type != 7)
				{
					a.Flg[5] += 10;
				}
				if(a.Flg[5] >= 9540)a.Flg[5] = 9540;
				for(i = 0; i < EnmNum; i++)
				{
					if(En[i].Hp <= 0 && En[i].HpMax > -10000)continue;
					//ランダムに攻撃対象のキャラを選択
					j = rand.nextInt() % 100;
					if(j < 0)j = -j;
					j = j - 90;
					if(j < 0)j = 0;
					j = j % ChaNum;
					if(Ch[0].Hp <= 0)j = 1;
					if(Ch[1].Hp <= 0)j = 0;
					if(Ch[j].Hp > 0)En[i].target = j;
					else{
						// If the rolled member is down, the same enemy is rolled again. This
						// relies on at least one party member being alive, which holds because a
						// wiped party ends the battle first.
						i--;
						continue;
					}
					
					for(j = 0,MgNum = j; j < 80; j++) //魔法
					{
						if((En[i].Mgic[j/8] & (1 << (j%8))) != 0 && En[i].Mp - Magic[j].Consumption >= 0)
						{
							MgList[MgNum] = j;
							MgNum++;
						}
					}
					// k ranges from -MgNum to MgNum, and anything up to 0 is a plain attack. With
					// one spell, nextInt()%2 gives -1, 0 or 1, so the spell is cast about 25% of
					// the time.
					k = rand.nextInt() % (MgNum + 1);
					if(k <= 0) //ランダムに該当する敵の行動を選択
					{
						En[i].command = 0;
					}
					else
					{
						En[i].command = 1;
						En[i].subcommand = MgList[k-1];

						if(Magic[En[i].subcommand].Attribute == 2)
						{
							En[i].target = En[i].self;
						}
						if(Magic[En[i].subcommand].Attribute == 3)
						{
							En[i].target = 1000;
						}
						if(Magic[En[i].subcommand].Attribute == 1)
						{
							En[i].target = -1000;
						}
					}
				}
				CSTATESortTurn(Com,CList,Turn,ChaNum,Ch,EnmNum,En);
				for(i = 0; i < 50; i++)
				{
					if(CList[i] == null)break;
				}
				// comcount is now past ChaNum, so neither command-entry branch matches. The turn
				// index is comcount - (ChaNum + 1), starting at 0.
				comcount = ChaNum+1;
				maxcomcount = ChaNum+1 + i;
				Comet = "";
				Comet2 = "";
				windwquakeFlg = 0;
				mode = 50;
			}
			// 評価中
			else if(mode == 50)
			{
				windwquakeFlg = 0;

				j = comcount - (ChaNum+1);
				// A negative Turn entry ends the round. All cursors reset and command entry
				// restarts from the first member.
				if(Turn[j] < 0 || j > maxcomcount)
				{
					mode = 0;
					sel[2] = 0;
					sel[1] = 0;
					sel[0] = 0;
					comcount = 0;
					continue;
				}

				if(CList[Turn[j]].Hp <= 0 && CList[Turn[j]].Hp > -10000)
				{
					comcount++;
					continue;
				}

				boolean comat;
				comat = false;
				i = Turn[j];
				Enemy = CList[Turn[j]].target;

				//直前と同じ行動者・同じコマンドならMPを消費しない
				if(j > 0)
				{
					if(Turn[j-1] < 0)
					{
					}
					else if(CList[i].self == CList[Turn[j-1]].self && CList[i].command == CList[Turn[j-1]].command)
					{
						// This lets an action listed several times in a row for the same actor
						// (e.g. one per target) charge its MP only once.
						comat = true;
					}
				}

				self = CList[i].self;
				eftarget = Enemy;
				eftype = -1;
				//自分が睡眠中か、親が睡眠中だったら覚醒するかもしれない
				if(((Com[self] != null && Com[self].sleepflg == 1) || (Com[self].parent >= 0 && Com[Com[self].parent].sleepflg == 1)))
				{
					eftarget = -1;
					if(Com[self].Hp > 0)
					{
						k = rand.nextInt() % 3;
						if(k < 0)k = -k;
						if(k == 0)
						{
							Com[self].sleepflg = 0;
							Comet = Com[self].Name + "醒过来了！\r\n";
							Comet2 = "";
							mode = 51;
							comdrawcount = 0;
						}
						else
						{
							Comet = Com[self].Name + "正在睡觉！\r\n";
							Comet2 = "";
							mode = 51;
							comdrawcount = 0;
						}
					}
					else
					{
						// 20 makes mode 51 advance at once without waiting for a button.
						comdrawcount = 20;
						mode = 51;
					}
				}
				else
				{
					//死亡時は評価しない
					if((Com[Enemy].Hp <= 0
						|| (Com[self].Hp <= 0 && Com[self].HpMax > -10000))
						&& (Com[self].command != 1 || (Com[self].Hp <= 0 && Com[self].HpMax > -10000))
						)
					{
						eftarget = -1;
						comcount++;
						continue;
					}

					if(Com[self].command == 0)
					{
						Comet = Com[self].Name + "的攻击！\r\n";
					}
					else if(Com[self].command == 1)
					{
						Comet = Com[self].Name + "\r\n" + Magic[Com[self].subcommand].Name + "咒！\r\n";
					}
					else if(Com[self].command == 2)
					{
						Comet = Com[self].Name + "\r\n" + Item[Com[self].subcommand].Name + "！\r\n";
					}
					else
					{
						Comet = Com[self].Name + "加强了防守！\r\n";
					}
					Comet2 = "";

					//魔法
					if(Com[self].command == 1)
					{
						if(!comat)Com[self].Mp -= Magic[Com[self].subcommand].Consumption;

						// Same-side casts are support spells 3-7. Casts across sides are handled
						// as offensive below.
						if( ((Com[self].self < ChaNum && Com[self].target < ChaNum)
							|| (Com[self].self >= ChaNum && Com[self].target >= ChaNum)))
						{
							if(Com[self].subcommand == 3)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								// The boost adds 80% of At, but only while At2 is below twice
								// that. With At 300 it goes 0, 240, 480, and the next cast is
								// refused.
								if(Com[Enemy].At2 < (Com[Enemy].At * 8/10) * 2)
								{
									Com[Enemy].At2 += (Com[Enemy].At * 8/10);
									Comet2 += Com[Enemy].Name + "的攻击力加倍了\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "对此免疫\r\n";
								}
							}
							else if(Com[self].subcommand == 4)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								// Same rule at 50% of Df. With Df 150, Df2 goes 0, 75, 150 and
								// then stops.
								if(Com[Enemy].Df2 < ((Com[Enemy].Df * 5)/10) * 2)
								{
									Com[Enemy].Df2 += (Com[Enemy].Df * 5)/10;
									Comet2 += Com[Enemy].Name + "的防御力加倍了\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "对此免疫\r\n";
								}
							}
							else if(Com[self].subcommand == 5)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(!(Com[Enemy].Hp <= 0))
								{
									Comet2 += Com[Enemy].Name + "的伤都痊愈了。\r\n";
									Com[Enemy].Hp = Com[Enemy].HpMax;
								}
								else
								{
									Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
								}
							}
							else if(Com[self].subcommand == 6)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(Com[Enemy].poisonflg == 0)
								{
									Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "身上的毒都除掉了。\r\n";
								}
								Com[Enemy].poisonflg = 0;
							}
							else if(Com[self].subcommand == 7)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(!(Com[Enemy].Hp <= 0))
								{
									Comet2 += Com[Enemy].Name + "的伤都痊愈了。\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "复活了。\r\n";
								}
								Com[Enemy].Hp = Com[Enemy].HpMax;
							}
						}
						else
						{
							if(Com[Enemy].Hp <= 0)
							{
								eftarget = -1;
								comcount++;
								continue;
							}

							if(Com[self].subcommand == 0 || Com[self].subcommand == 1)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								windwquakeFlg = 1;
								//通常のダメージ
								k = rand10(Magic[Com[self].subcommand].Hp);

								Com[Enemy].Hp -= k; //HP減少
								if(Com[Enemy].self < ChaNum)
								{
									Comet2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
								}

								if(Com[Enemy].self >= ChaNum)
								{
									// Writes the target back so the display shows the new HP. The
									// later write-back after all branches stores the value clamped
									// to 0.
									En[Com[Enemy].self - ChaNum].copy(Com[Enemy]);
								}
								else
								{
									Ch[Com[Enemy].self].copy(Com[Enemy]);
								}

								if(Com[Enemy].Hp <= 0) //打ち倒し確定
								{
									Com[Enemy].Hp = 0;
									if(Com[Enemy].self < ChaNum)
									{
										Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
									else
									{
										Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
								}
							}
							else if(Com[self].subcommand == 2)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								windwquakeFlg = 1;
								k = rand.nextInt() % 3;
								if(k < 0)k = -k;
								if(k == 0)Com[Enemy].sleepflg = 1;
								if(Com[Enemy].sleepflg == 0)
								{
									Comet2 += Com[Enemy].Name + "完全不受影响。\r\n";
								}
								else
								{
									if(Com[Enemy].self < ChaNum)
									{
										Comet2 += Com[Enemy].Name + "坠入梦乡。\r\n";
									}
									else
									{
										Comet2 += Com[Enemy].Name + "被催眠了。\r\n";
									}
								}
							}
							else if(Com[self].subcommand == 8)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								Comet2 += "传说中的盾弹回了夺魂咒！\r\n";
							}
							else if(Com[self].subcommand == 9)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								k = rand.nextInt();
								if(k < 0)k = -k;
								// 9 of the 11 remainders kill, about 82%.
								if(k%11 < 9)
								{
									windwquakeFlg = 1;
									Comet2 += Com[Enemy].Name + "死了。\r\n";
									Com[Enemy].Hp = 0;
								}
								else
								{
									Comet2 += Com[Enemy].Name + "完全不受影响。\r\n";
								}
							}
							else if(Com[self].subcommand == 10
									|| Com[self].subcommand == 11
									|| Com[self].subcommand == 12
									)
							{
								eftype = Magic[Com[self].subcommand].Effect;

								if(Com[self].subcommand == 12)Comet = Com[self].Name + "的" + Magic[Com[self].subcommand].Name + "\r\n";
								else Comet = Com[self].Name + "\r\n" + Magic[Com[self].subcommand].Name + "！\r\n";

								windwquakeFlg = 1;
								//通常のダメージ
								k = rand10(Magic[Com[self].subcommand].Hp);
								// The same item that changes the reaper's spell halves damage from
								// spells 10-12.
								if(Ch[0].Have[2] == 2 || Ch[1].Have[2] == 2)k /= 2;

								Com[Enemy].Hp -= k; //HP減少
								if(Com[Enemy].self < ChaNum)
								{
									Comet2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
								}
								else
								{
									Comet2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
								}

								if(Com[Enemy].self >= ChaNum)
								{
									En[Com[Enemy].self - ChaNum].copy(Com[Enemy]);
								}
								else
								{
									Ch[Com[Enemy].self].copy(Com[Enemy]);
								}

								if(Com[Enemy].Hp <= 0) //打ち倒し確定
								{
									Com[Enemy].Hp = 0;
									if(Com[Enemy].self < ChaNum)
									{
										Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
									else
									{
										Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}

									Com[Enemy].poisonflg = Com[Enemy].sleepflg = 0;
								}
							}
						}
					}
					//アイテム
					else if(Com[self].command == 2)
					{
						// These item numbers have no effect in battle.
						if(Com[self].subcommand <= 6 || (9 <= Com[self].subcommand && Com[self].subcommand <= 11))
						{
							Comet2 = "但是什么都没发生。\r\n";
						}
						else if(Com[self].subcommand == 7)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].Hp <= 0)
							{
								Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								i = Com[Enemy].Hp;
								Com[Enemy].Hp += 30;
								if(Com[Enemy].Hp >= Com[Enemy].HpMax)Com[Enemy].Hp = Com[Enemy].HpMax;

								Comet2 += Com[Enemy].Name + "的ＨＰ" + (Com[Enemy].Hp - i) + "回复了。\r\n";
							}
							for(i = 0; i < 20; i++)
							{
								if(Com[Enemy].Item[i] == Com[self].subcommand)
								{
									// 0xFFFF lies outside 0..127, so the item checks treat the
									// slot as empty. Only the first matching slot is cleared.
									Com[Enemy].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 15)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].Hp <= 0)
							{
								Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								i = Com[Enemy].Mp;
								Com[Enemy].Mp += 60;
								if(Com[Enemy].Mp >= Com[Enemy].MpMax)Com[Enemy].Mp = Com[Enemy].MpMax;

								Comet2 += Com[Enemy].Name + "的ＭＰ" + (Com[Enemy].Mp - i) + "回复了。\r\n";
							}
							for(i = 0; i < 20; i++)
							{
								if(Com[Enemy].Item[i] == Com[self].subcommand)
								{
									Com[Enemy].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 8)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].poisonflg == 0)
							{
								Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								Comet2 += Com[Enemy].Name + "身上的毒都除掉了。\r\n";
							}
							Com[Enemy].poisonflg = 0;
							for(i = 0; i < 20; i++)
							{
								if(Com[Enemy].Item[i] == Com[self].subcommand)
								{
									Com[Enemy].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 12)
						{
							// Item 12 works only in the three-part battles (types 5-7). It weakens
							// every combatant on the enemy side, not just the chosen target.
							if(type == 5 || type == 6 || type == 7)
							{
								eftype = Item[Com[self].subcommand].Effect;

								Comet2 = Com[Enemy].Name + "的能力值全部下降了！\r\n";
								Comet2 += Com[Enemy].Name + "的ＭＰ变成０了！\r\n";
								Comet2 += Com[Enemy].Name + "的特殊攻击被封印了！\r\n";
								for(i = 0; i < EnmNum + ChaNum; i++) //敵側の能力を全て下げる
								{
									if(Com[i].self >= ChaNum)
									{
										Com[i].Mp = 0;
										Com[i].Sp = 1;
										Com[i].Df = 0;
										Com[i].At2 = 0;
										Com[i].Df2 = 0;
									}
								}
							}
							else
							{
								Comet2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
						}
					}
					else if(Com[self].command <= 0) //普通の攻击
					{
						eftype = 0;

						// Damage argument is 3/4 of attack minus 1/2 of total defence. At 300
						// against Df 50 gives 225 - 25 = 200. A result of 0 or below counts as a
						// miss.
						k = rand10((Com[self].At + Com[self].At2) * 3/4 - (Com[Enemy].Df + Com[Enemy].Df2 + Com[Enemy].Df3) * 2/4);
						if(k > 0)
						{
							windwquakeFlg = 1;

							Com[Enemy].Hp -= k;
							if(Com[Enemy].self < ChaNum)
							{
								Comet2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
							}
							else
							{
								Comet2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
							}
						}
						else
						{
							if(Com[Enemy].self < ChaNum)
							{
								Comet2 += "Miss！\r\n" + Com[Enemy].Name + "没有受到伤害。\r\n";
							}
							else
							{
								Comet2 += "Miss！\r\n" + Com[Enemy].Name + "没有受到任何伤害。\r\n";
							}
						}

						if(Com[Enemy].Hp <= 0) //打ち倒し確定
						{
							Com[Enemy].Hp = 0;
							if(Com[Enemy].self < ChaNum)
							{
								Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
							}
							else
							{
								Comet2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
							}
						}
					}
					else
					{
						eftarget = -1;
					}

					mode = 51;
					comdrawcount = 0;
				}

				windwquake = 0;
				if(Com[self].self >= ChaNum)
				{
					En[Com[self].self - ChaNum].copy(Com[self]);
				}
				else
				{
					Ch[Com[self].self].copy(Com[self]);
				}
				if(Com[Enemy].self >= ChaNum)
				{
					En[Com[Enemy].self - ChaNum].copy(Com[Enemy]);
				}
				else
				{
					Ch[Com[Enemy].self].copy(Com[Enemy]);
				}

				// With Flg[10] set, Ch[1] going down sets Flg[12].
				if(a.Flg[10] != 0)
				{
					if(Ch[1].Hp <= 0)a.Flg[12] = 1;
				}
			}//50
			// 行動結果の表示
			else if(mode == 51)
			{
				if(windwquakeFlg != 0) //敵が当たってたらそいつを震わせる
				{
					if(comdrawcount < 10)
					{
						j = comcount - (ChaNum+1);
						if(Turn[j] >= 0)
						{
							k = CList[Turn[j]].target;

							if(k >= ChaNum)DrawEnm[k-ChaNum]++;
							else
							{
								// Adding 100 separates a hit party member from an enemy hit. The
								// status panel loop subtracts 100 to find which window to shake.
								windwquakeFlg = k+100;
								windwquake += 2;
							}
						}
					}
					else
					{
						for(i = 0; i < EnmNum; i++){
							if(En[i].Hp <= 0)
							{
								DrawEnm[i] = 50;
							}
							else
							{
								DrawEnm[i] = 0;
							}
						}
					}
				}
				comdrawcount++;
				// Comet2 is revealed 5 characters per frame. After 10 frames a press advances, and
				// at 20 frames it advances on its own.
				if(comdrawcount >= 10)
				{
					windwquake = 0;
					if((bt == 1 && bt2 == 0) || comdrawcount >= 20) //決定ボタン
					{
						for(i = 0; i < EnmNum; i++){
							if(En[i].Hp <= 0)
							{
								DrawEnm[i] = 50;
							}
							else
							{
								DrawEnm[i] = 0;
							}
						}

						comcount++;
						mode = 50;
						i = j = 0;
						for(; i < ChaNum; i++){
							if(Ch[i].Hp > 0)j++;
						}
						// The wipe is checked before victory, so if both sides fall in the same
						// action the battle is lost.
						if(j == 0)
						{
							mode = 100;
							continue;
						}
						else
						{
							i = j = 0;
							for(; i < EnmNum; i++){
								if(En[i].Hp > 0)j++;
							}
							if(j == 0)
							{
								mode = 101;
								continue;
							}
						}

						comdrawcount = 100;
					}
				}
			}
			if(mode == 100)
			{
				Comet = "" + Ch[0].Name + "全灭了。";
				Comet2 = "";
				if(bt == 1 && bt2 == 0)
				{
					mode = 99;
					Comet = "" + "　　　\r\n"
								+ "　　　　ＧＡＭＥ　ＯＶＥＲ\r\n";
				}
			}
			else if(mode == 99)
			{
				if(bt == 1 && bt2 == 0) //决定ボタン
				{
					// Gmode 0 is returned on game over. Victory breaks out with Gmode unchanged.
					Gmode = 0;
					break;
				}
			}
			if(mode == 101)
			{
				comdrawcount = 0;
				if(bt == 1 && bt2 == 0) //决定ボタン
				{
					mode = 102;
					// Rewards are indexed by type. Experience goes only to living members and is
					// capped at 99999999.
					Comet = Ch[0].Name + "获得了" + AddExperience[type] + "经验值！\r\n" + AddMoney[type] + "金！";
					Comet2 = "";
					Money += AddMoney[type];
					for(i = 0; i < ChaNum; i++)
					{
						if(Ch[i].Hp > 0)
						{
							Ch[i].Ex += AddExperience[type];
							if(Ch[i].Ex >= 99999999)
							{
								Ch[i].Ex = 99999999;
							}
						}
					}
					continue;
				}
				else
				{
					if(type == 4)Comet = "\r\n" + En[0].Name + "们已无力再战。";
					else Comet = "\r\n" + En[0].Name + "已无力再战。";
					Comet2 = "";
				}
			}
			else if(mode == 102)
			{
				if(comdrawcount < 1000)comdrawcount++;
				if(bt == 1 && bt2 == 0) //决定ボタン
				{
					break;
				}
			}
			else if(mode == 103)
			{
				if(comdrawcount < 1000)comdrawcount++;
			}

			d.setColor(d.getColorOfRGB(0,0,0));

			d.fillRect(g,0,0,240,400);

			d.drawScaledImage(g,lpImg[2],0,0,240,163,0,0,240,163);

			for(i=0,j=i; i < EnmNum; i++)
			{
				if(lpEnImg[i] != null)j += lpEnImg[i].getWidth()/2;
			}
			for(i=0,k=i; i < EnmNum; i++)
			{
				if(lpEnImg[i] != null)
				{
					//被弾時の点滅
					if(DrawEnm[i] < 10)
					{
						// The blink shows the sprite when DrawEnm is 0, 1, 4, 5, 8 or 9. 50 hides
						// defeated enemies for good.
						if((DrawEnm[i] / 2)%2 == 0)
						{
							d.drawImage(g,lpEnImg[i],120-j/2+k,160-lpEnImg[i].getHeight()/2); //中心
						}
					}
					k += lpEnImg[i].getWidth()/2;
				}
			}

			if(StartFlg == 0)
			{
				BlackOrWhiteIn(0); //フェード
				StartFlg = 1;
			}

			d.setFont(0);

			if(mode == 1 || mode == 2) //コマンドウィンドウ
			{
				d.drawScaledImage(g,lpImg[1],2,160,71,76,0,0,71,76);//window!
				d.drawScaledImage(g,lpImg[1],78,160,160,76,75,0,160,76);//window!

				if(mode == 1)
				{
					//カーソル
					d.setColor(d.getColorOfRGB(149,149,204));
					d.fillRect(g,4,165 + sel[0]*16,66,fheight);
				}

				d.setColor(d.getColorOfRGB(255,255,255));
				d.drawStringC(g,"攻击",8-91,165);
				if(MgNum != 0) d.setColor(d.getColorOfRGB(255,255,255));
				else  d.setColor(d.getColorOfRGB(128,128,128));
				d.drawStringC(g,"魔法",8-91,165+16);
				if(ImNum != 0) d.setColor(d.getColorOfRGB(255,255,255));
				else  d.setColor(d.getColorOfRGB(128,128,128));
				d.drawStringC(g,"道具",8-91,165+16+16);
				d.setColor(d.getColorOfRGB(255,255,255));
				d.drawStringC(g,"防御",8-91,165+16+16+16);

				if(mode == 2)
				{
					//カーソル
					d.setColor(d.getColorOfRGB(149,149,204));
					d.fillRect(g,80,165+sel[1]*16,156,15);
				}
				d.setColor(d.getColorOfRGB(255,255,255));
				for(i=0,j=0; i < EnmNum; i++)
				{
					if(En[i].Hp > 0)
					{
						d.drawString(g,En[i].Name,88,165+j*16+2);//window!
						j++;
					}
				}
				if(type < 6 || type == 8)
				{
					if(mode == 1)DrawGameCountWindow(g,135-40,135,a.Flg[5]);
				}
			}
			if(mode == 3 || mode == 6 || mode == 7) //まほう
			{
				d.drawScaledImage(g,lpImg[1],2,160,160,76,75,0,160,76);//window!
				d.drawScaledImage(g,lpImg[1],78+89,160,71,76,0,0,71,76);//window!

				// Cursor cell on a page of 8 in two columns. sel[2] = 5 gives column 1, row 2.
				j = sel[2]%8;
				if(j < 0)j = 0;
				if(j >= 7)j = 7;
				//カーソル
				d.setColor(d.getColorOfRGB(149,149,204));
				d.fillRect(g,4+(j%2 * 78),165+(j/2 * 16),78,15);//window!

				for(j = sel[2]/8*8,i = 0; i < MgNum; i++)
				{
					if(!(i >= 0 && i < 8))
					{
						j++;
						continue;
					}

					if(Ch[comcount].Mp - Magic[MgList[j]].Consumption >= 0) d.setColor(d.getColorOfRGB(255,255,255));
					else  d.setColor(d.getColorOfRGB(128,128,128));
					d.drawString(g,Magic[MgList[j]].Name,10+(i%2 * 78),165+(i/2*16)+2);//window!
					j++;
				}
				j = MgList[sel[2]];
				Comet = "消费" + Magic[j].Consumption;
				a.DrawText(g,Magic[j].Comment + Comet,Magic[j].Comment.length() + Comet.length(),172,163);
			}
			if(mode == 4 || mode == 8 || mode == 9) //どうぐ
			{
				d.drawScaledImage(g,lpImg[1],2,160,160,76,75,0,160,76);//window!
				d.drawScaledImage(g,lpImg[1],78+89,160,71,76,0,0,71,76);//window!

				j = sel[2]%8;
				if(j < 0)j = 0;
				if(j >= 7)j = 7;

				//カーソル
				d.setColor(d.getColorOfRGB(149,149,204));
				d.fillRect(g,4+(j%2 * 78),165+(j/2 * 16),78,15);//window!

				for(j = sel[2]/8*8,i = 0; i < ImNum; i++)
				{
					if(i >= 0 && i < 8 && ImList[j] >= 0)
					{
						d.setColor(d.getColorOfRGB(255,255,255));
						d.drawString(g,Item[ImList[j]].Name,10+(i%2 * 78),165+(i/2*16)+2);//window!
					}
					j++;
				}
				j = ImList[sel[2]];
				a.DrawText(g,Item[j].Comment,Item[j].Comment.length(),172,163);
			}
			if(mode == 6 || mode == 8)
			{
				d.drawScaledImage(g,lpImg[1],78,160,160,76,75,0,160,76);//window!
				d.setColor(d.getColorOfRGB(149,149,204));
				d.fillRect(g,80,165+sel[1]*16,156,15);
				d.setColor(d.getColorOfRGB(255,255,255));
				for(i=0,j=0; i < EnmNum; i++)
				{
					if(En[i].Hp > 0)
					{
						d.drawString(g,En[i].Name,88,165+j*16+2);//window!
						j++;
					}
				}
			}
			if(mode == 7 || mode == 9)
			{
				d.drawScaledImage(g,lpImg[1],78,160,160,76,75,0,160,76);//window!
				d.setColor(d.getColorOfRGB(149,149,204));
				d.fillRect(g,80,165+sel[1]*16,156,15);
				d.setColor(d.getColorOfRGB(255,255,255));
				for(i=0,j=0; i < ChaNum; i++)
				{
					d.drawString(g,Ch[i].Name,88,165+j*16+2);//window!
					j++;
				}
			}
			if(mode >= 50)
			{
				//振動
				cx = (windwquake/2)%2*2-1;
				cy = (windwquake/3)%2*2-1;
				d.drawScaledImage(g,lpImg[1],2+cx,160+cy,235,76,0,80,235,76);//window!

				d.setColor(d.getColorOfRGB(255,255,255));
				i = a.DrawText(g,Comet,Comet.length(),10+cx,165+cy-2-3+2);
				a.DrawText(g,Comet2,comdrawcount * 5,10+cx,165+i+cy-5-3+2);
			}

			for(i = 0; i < ChaNum; i++)
			{
				cx = cy = 0;
				if(windwquakeFlg - 100 == i)
				{
					cx = (windwquake/2)%2*2-1;
					cy = (windwquake/3)%2*2-1;
				}
				//ステータス
				if(comcount != i && comcount < ChaNum) //コマンド選択していなければ
				{
					if(Ch[i].Hp <= 0) d.setColor(d.getColorOfRGB(170,133,133));
					else  d.setColor(d.getColorOfRGB(170,170,170));
				}
				else
				{
					if(Ch[i].Hp <= 0) d.setColor(d.getColorOfRGB(255,200,200));
					else  d.setColor(d.getColorOfRGB(255,255,255));
				}
				//window
				if(comcount != i && comcount < ChaNum)
					d.drawScaledImage(g,lpImg[1],2+i*183+cx,cy+5,55,51,0+60,160,55,51);//window!
				else
					d.drawScaledImage(g,lpImg[1],2+i*183+cx,cy+5,55,51,0,160,55,51);//window!

				d.drawString(g,Ch[i].Name,5+i*183+cx,8+cy);//window!
				d.drawString(g,"H " + Ch[i].Hp,10+i*183+cx,24+cy);//window!
				d.drawString(g,"M " + Ch[i].Mp,10+i*183+cx,40+cy);//window!
				d.setColor(d.getColorOfRGB(255,255,255));
			}

			//エフェクト描画
			if(eftarget >= 0)
			{
				if(eftarget >= ChaNum) //敵
				{
					for(i=0,j=i; i < EnmNum; i++)
					{
						if(lpEnImg[i] != null)j += lpEnImg[i].getWidth()/2;
					}
					for(i=0,k=i; i < EnmNum; i++)
					{
						if(lpEnImg[i] != null)
						{
							if(i == eftarget - ChaNum)
							{
								EffectDrawSub(g2,eftype,120-j/2+k + lpEnImg[i].getWidth() / 2 / 2,160-lpEnImg[i].getHeight() / 2 / 2);
								break;
							}
							k += lpEnImg[i].getWidth()/2;
						}
					}
				}
				else //味方
				{
					EffectDrawSub(g2,eftype,eftarget*183 + 2 + 25 + 2,25);
				}
				eftarget = -1;
			}

			Flip(3); //描画

			// About 23 ms pause per frame on top of the frame's work.
			l.sleep(23);
		}

		BlackOrWhiteOut(0); //フェード

		for(i = 0; i < 20; i++)
		{
			l.ReleaseImage(lpImg[i]);
			lpImg[i] = null;
		}
		for(i = 0; i < 20; i++)
		{
			l.ReleaseImage(lpEnImg[i]);
			lpEnImg[i] = null;
		}

		//CSTATE積み込み
		for(i = 0; i < GameState.ChNum; i++)
		{
			GameState.Ch[i].Lv = Ch[i].Lv;
			GameState.Ch[i].Hp = Ch[i].Hp;
			GameState.Ch[i].Mp = Ch[i].Mp;
			GameState.Ch[i].Ex = Ch[i].Ex;
			for(k = 0; k < 20; k++)
			{
				GameState.Ch[i].Item[k] = Ch[i].Item[k];
			}
		}

		l.ReleaseSound(lpSound[0]);
		lpSound[0] = null;
				
		System.gc();

		return Gmode; //戦闘結果の返り値
	}
}
