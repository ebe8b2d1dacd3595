package com.telrozo.rpg;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback{	
	GAMESTATE GameState;
	int Gmode;
	
	Image lpBackBuffer;
	Image[]  lpChImg;
	
	int BgmVol;
	
	Loader l = null;
	Draw d = null;
	Dialogs Dia = null;
	Adv a = null;
	
	int bt = 0, nx = 0, ny = 0;
	int bt2 = 0;
	
	SoundData[] lpSound;
	
	int[] mapdata;
	int[] attridata;
	int[] chipdata;
	int[] chiptype;
	int[] placedata;
	int xx, yy, vect, movp;
	
	MagicState[] Magic;
	ItemState[] Item;
	
	/**
	 * Field-map main loop. It runs one frame per pass and returns the new Gmode. It stops when
	 * Gmode leaves 1, when a.Flg[1] is set, or when every party member has Hp <= 0.
	 */
	int MapMover(){
		Canvas g = new  Canvas(lpBackBuffer.bmp);
		
		lpChImg = new Image[20];
		lpChImg[0] = l.LoadImage("map00.png");
				
		lpChImg[1] = l.LoadImage("map01.png");
				
		lpChImg[2] = l.LoadImage("map02.png");
				
		lpChImg[5] = l.LoadImage("chip00.png");
				
		lpChImg[6] = l.LoadImage("chip01.png");
				
		lpChImg[10] = l.LoadImage("window.png");
				
		lpChImg[11] = l.LoadImage("ch00.png");
				
		int[] plm = new int[10];
		int MapNum = 0, MapX = 0, MapY= 0, StartFlg = 0;
		String MainText = "";
		int  MainTextLength = 0;
		int px=0, py=0, pcnt = 0;
		int i,j,k;
		int timeuper = 0;
		float movpfloat = 0;

		int ChNum = GameState.ChNum;
		CSTATE[] Ch = new CSTATE[5];
		
		l.ReleaseSound(lpSound[0]);
		lpSound[0] = null;
		lpSound[0] = l.LoadSound("bgm4.mid", 0);
		l.SetSoundLoop(lpSound[0]);
		if(lpSound[0] != null)
			lpSound[0].play();
		if(lpSound[0] != null)
			lpSound[0].SetSoundVolum(BgmVol*20);
		System.gc();
		
		// xx and yy are pixel positions and GameState.xx and GameState.yy are tile indexes, 32 px
		// per tile. For example, tile 3 gives 96.
		xx = GameState.xx*32; yy = GameState.yy*32;
		for( i=0;i<5;i++)
			Ch[i] = GameState.Ch[i];
					
		GetKeyData();
		while( true )
		{
			// Reload all map files on the first pass and whenever an event has changed
			// GameState.Map.
			if(StartFlg == 0 || MapNum != GameState.Map)
			{
				System.gc();
				byte[] data = l.LoadText("men0"+GameState.Map+".txt");
				mapdata = MapDataSet(data, plm);
				MapX = plm[0];
				MapY = plm[1];
				data = null;
				
				data = new byte[20480];
				// This name always has two digits: map 7 reads "text07.txt" and map 12 reads
				// "text12.txt". The other files here just append the number to "0".
				MainTextLength = l.LoadText("text"+GameState.Map/10+GameState.Map%10+".txt", data);
				try {
		            // If the GBK charset is unavailable, the bytes are decoded with the platform
		            // default instead.
		            MainText = new String(data, "GBK");
		        } catch (Exception e) {
		        	MainText = new String(data);
		        }
				data = null;
				
				data = l.LoadText("attri0"+GameState.Map+".txt");
				attridata = ChipDataSet(data);
				data = null;
				chipdata = null;
				data = l.LoadText("chip0"+GameState.Map+".txt");
				chipdata = ChipDataSet(data);
				data = null;
				chiptype = null;
				data = l.LoadText("chiptype0"+GameState.Map+".txt");
				chiptype = chiptypeDataSet(data);
				data = null;
				placedata = null;
				data = l.LoadText("place0"+GameState.Map+".txt");
				// The place file is optional, and placedata stays null without it.
				if( data != null)
					placedata = ChipDataSet(data);
				data = null;
				
				d.setColor(d.getColorOfRGB(0, 0, 0));
				d.drawRect(g, 0, 0, 240, 240);
				System.gc();
				MapNum = GameState.Map;
				StartFlg = 1;
			}
			
			GetKeyData();
			if(Gmode != 1)
				break;
			
			/******* ボタンに応じ処理 ***********/
			if(bt == 2 && bt2 == 0)
			{
				int res=0, res2=0, res3=0;
				String[] txt=null;
				// Snapshot the map screen so every menu redraw starts from it, not from the
				// previous menu.
				Image lpBack2 = l.CreateImage(240, 240);
				Canvas g2 = new Canvas(lpBack2.bmp);
				d.drawScaledImage(g2, lpBackBuffer, 0, 0, 240, 240, 0, 0, 240, 240);
				while( Gmode == 1 )
				{
					txt = new String[6];
					txt[0] = new String("魔法");
					txt[1] = new String("物品");
					txt[2] = new String("装备");
					txt[3] = new String("能力值");
					txt[4] = new String("存档");
					txt[5] = new String("退出游戏");
					d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
					res = Menu00(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res);
					if(Gmode != 1)
						break;
					if(res == 0)
					{//魔法
						res = 0;
						while( Gmode == 1 )
						{
							d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
							// With one party member the member pick is skipped and res stays 0.
							if(ChNum > 1)
								res = Menu10(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res, Magic);
							if(res == -1)
							{
								// Resetting res leaves the main-menu cursor on this entry. The
								// other branches set 1, 2 and 3 the same way.
								res = 0;
								break;
							}
							while( Gmode == 1 )
							{
								d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
								res2 = Menu11(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res, res2, Magic);
								if(res2 == -1)
								{
									// With one member, setting res to -1 makes the member loop
									// exit straight back to the main menu.
									if(ChNum <= 1)
										res = -1;
									res2 = 0;
									break;
								}
								// Attribute 2 spells need a target from Menu12. Other spells are
								// applied with target -1.
								if(Magic[res2].Attribute == 2)
								{
									while( Gmode == 1 )
									{
										d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
										res3 = Menu12(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res, res2, res3, Magic);
										if(res3 == -1)
										{
											res3 = 0;
											break;
										}
										
										EffectDrawSub(g, Magic[res2].Effect, -999, -999);
										// Each use adds 10 to the counter in a.Flg[5], which is
										// capped at 9540.
										a.Flg[5]+= 10;
										if(a.Flg[5] >= 9540)
											a.Flg[5] = 9540;
										DrawGameCountWindow(g, 5, 215, a.Flg[5]);
										if(UseMagic(lpBackBuffer,txt, 6, 0, Ch, ChNum, res, Magic, res3, res2) < 0)
											break;
									}
								}
								else
								{
									EffectDrawSub(g, Magic[res2].Effect, 0, 0);
									a.Flg[5]+= 10;
									if(a.Flg[5] >= 9540)
										a.Flg[5] = 9540;
									DrawGameCountWindow(g, 5, 215, a.Flg[5]);
									UseMagic(lpBackBuffer,txt, 6, 0, Ch, ChNum, res, Magic, -1, res2);
								}
							}
						}
					}
					else if(res == 1)
					{//物品
						res = 0;
						while( Gmode == 1 )
						{
							d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
							if(ChNum > 1)
								res = Menu20(lpChImg[10], lpBackBuffer, txt, 6, 1, Ch, ChNum, res, Item);
							if(res == -1)
							{
								res = 1;
								break;
							}
							while( Gmode == 1 )
							{
								d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
								res2 = Menu21(lpChImg[10], lpBackBuffer, txt, 6, 1, Ch, ChNum, res, res2, Item, plm);
								if(res2 == -1)
								{
									if(ChNum <= 1)
										res = -1;
									res2 = 0;
									break;
								}
								i = 0;
								while( Gmode == 1  && i==0)
								{
									d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
									i = Menu22_1(lpChImg[10], lpBackBuffer, txt, 6, 1, Ch, ChNum, res, res2, res3, Item);
									if(i == -1)
										break;
									if(i==1)
									{
										for( k=0; k<5; k++)
											if(Ch[res].Item[res2] == Ch[res].Have[k])
												Ch[res].Have[k] = '\uffff';
										Ch[res].Item[res2] = '\uffff';
										for( j=res2; j<19; j++)
                						    Ch[res].Item[j] = Ch[res].Item[j+1];
										break;
									}
									while( Gmode == 1 )
									{
										d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
										res3 = Menu22(lpChImg[10], lpBackBuffer, txt, 6, 1, Ch, ChNum, res, res2, res3, Item, i);
										if(res3 < 0)
										{
											res3 = 0;
											i=0;
											break;
										}
										if(i==0)
										{
											EffectDrawSub(g, Item[plm[0]].Effect, 0, 0);
											a.Flg[5]+= 10;
											if(a.Flg[5] >= 9540)
												a.Flg[5] = 9540;
											DrawGameCountWindow(g, 5, 215, a.Flg[5]);
											if(UseItem(lpBackBuffer, txt, 6, 1, Ch, ChNum, res, Item, res3, res2,plm[0]) < 0)
											{
												i = -1;
												res3 = 0;
												break;
											}
										}
										else if(i==2)
										{
											// Find the first free slot among the receiver's first
											// 8. A value below 0 or above 0x80 counts as free. If
											// none is free, nothing moves.
											for( j=0; j<8; j++)
						        				if(Ch[res3].Item[j] < 0 || 0x80<Ch[res3].Item[j])
						        					break;
						        			if(j < 8)
						        			{
						        				for( k=0; k<5; k++)
													if(Ch[res].Item[res2] == Ch[res].Have[k])
														Ch[res].Have[k] = '\uffff';
						        				Ch[res3].Item[j] = Ch[res].Item[res2];
						        				Ch[res].Item[res2] = '\uffff';
						        				for( j=res2; j<19; j++)
						        				    Ch[res].Item[j] = Ch[res].Item[j+1];
						        				// i = -1 ends the item-action loop and returns to
						        				// the item list.
						        				i = -1;
						        			}
						        			break;
										}
									}
								}
							}
						}
							
					}
					else if(res == 2)
					{//装备
						res = 0;
						while( Gmode == 1 )
						{
							d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
							if(ChNum > 1)
								res = Menu30(lpChImg[10], lpBackBuffer, txt, 6, 2, Ch, ChNum, res, Item);
							if(res == -1)
							{
								res = 2;
								break;
							}
							d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
							Menu31(lpChImg[10], lpBackBuffer, txt, 6, 2, Ch, ChNum, res, Item);
							if(ChNum <= 1)
								res = -1;
						}
					}
					else if(res == 3)
					{//能力値
						res = 0;
						while( Gmode == 1 )
						{
							d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
							res = Menu40(lpChImg[10], lpBackBuffer, txt, 6, 3, Ch, ChNum, Item);
							if(res == -1)
							{
								res = 3;
								break;
							}
						}
					}
					else if(res == 4)
					{ //セーブ
						if(Dia.Show2("确定","保存存档吗？") == 0)
						{
							GameSave();
						}
						break;
					}
					else
					{
						if(res == 5 && Dia.Show2("确定","不保存存档直接退出吗？") == 0)
						{
							Gmode = -1;
						}
						break;
					}
					
				}
			}
				
			if(Gmode != 1)
				break;
			if(a.Flg[20] != 0)
			{
				GameAdv(-1, -1, MainText, MainTextLength);
				// After an event with two members, a.Flg[45] in 1..3 and member 1 alive, member
				// 1's stats scale with that value. For example, 2 gives Lv 66 and HpMax +464.
				if(GameState.ChNum == 2 && 1<=a.Flg[45] && a.Flg[45] <= 3 && Ch[1].Hp > 0)
				{
					i = a.Flg[45];
					GameAdv2("sub01.txt", 45);
					Ch[1].Lv = i*33;
					Ch[1].HpMax += i*232;
					Ch[1].At += i*293;
					Ch[1].Df += i*182;
					Ch[1].Sp += i*6;
					Ch[1].Py += i*96;
					Ch[1].Lk = i;
				}
				// pcnt 0 makes this frame run the arrival check and the post-event bookkeeping
				// below.
				pcnt = 0;
			}
			else if(pcnt == -1)
			{
				if(bt == 1 && bt2 == 0)
				{
					// Action button: first test the place data at the player's position, then the
					// chip in front, where vect 3, 2, 1 and 0 mean left, right, up and down.
					j=0; k=0;
					i = 0;timeuper=10;
					if(placedata!=null)
						i = CheckMapAtrri(placedata, xx+j, yy+k);
					// Entries are 4 ints and i is 1-based. Field 0 is the event number and field 3
					// indexes a.Flg from 100. The event runs only while that flag is <= 50.
					if(i!=0 && a.Flg[placedata[(i-1)*4+3]+100] <= 50)
						GameAdv(100, placedata[(i-1)*4], MainText, MainTextLength);
					else if(chipdata!=null)
					{
						if(vect == 3)
							j = -32;
						if(vect == 2)
							j = 32;
						if(vect == 1)
							k = -32;
						if(vect == 0)
							k = 32;
						i = CheckMapAtrri(chipdata, xx+j, yy+k);
						pcnt = 0;
						if(i!=0 && a.Flg[chipdata[(i-1)*4+3]+100] <= 50)
							GameAdv(100, chipdata[(i-1)*4], MainText, MainTextLength);
						else
							GameAdv(100, -1, MainText, MainTextLength);
					}
				}
			}
			else if(pcnt == 0)
			{
				// Walking onto an attribute tile triggers its event, with flags offset by 500.
				i = CheckMapAtrri(attridata, xx, yy);
				if(i!=0 && a.Flg[attridata[(i-1)*4+3]+500] <= 50)
				{
					// -xx+120-16 keeps the 32 px player centred on the 240 px screen at 104.
					MapDraw(mapdata, chipdata, placedata, lpChImg, -xx+120-16, -yy+120-16, vect, movp, chiptype);
					GameAdv(500, attridata[(i-1)*4], MainText, MainTextLength);
					// If the event relocated the player, fade in again.
					if(xx != GameState.xx*32 || yy != GameState.yy*32)
					{
						StartFlg = 1;
					}
				}
			}
			if(pcnt == 0)
			{
				if( a.Flg[20] >= 1)
				{
					// a.Flg[20]-1 selects the battle. The field BGM is reloaded afterwards.
					Gmode = CombatMode((int)(a.Flg[20]-1));
					l.ReleaseSound(lpSound[0]);
					lpSound[0] = null;
					lpSound[0] = l.LoadSound("bgm4.mid", 0);
					l.SetSoundLoop(lpSound[0]);
					if(lpSound[0] != null)
						lpSound[0].play();
					if(lpSound[0] != null)
						lpSound[0].SetSoundVolum(BgmVol*20);
					bt2 = 0;
					bt = 0;
				}
				xx = GameState.xx*32; yy = GameState.yy*32;
				ChNum = GameState.ChNum;
				pcnt = -1;
				
				// i stops at the first living member, so i == ChNum means everyone is down.
				for( i=0;i<GameState.ChNum&&GameState.Ch[i].Hp <= 0;i++);
				if(GameState.ChNum == i)
				{
					a.Flg[20] = 0;
					GameAdv(500,999, MainText, MainTextLength);
					Gmode = 0;
					break;
				}
				// Skip movement so the new map loads before anything else.
				if(MapNum != GameState.Map)
					continue;
			}

			/****** a.Flg結果に従うメインループモード の変更 ******/
			if(a.Flg[1] != 0)
				break;
			
			
			/******* 移動ルーチン ********************/
			if(nx != 0 || ny != 0)
			{
				if(0<pcnt)
				{
				}
				else
				{
					
					// Per-step time cost: 5 while member 1 is below Lv 99, otherwise 3.
					if(GameState.ChNum > 1 && GameState.Ch[1].Lv < 99)
						timeuper=5;
					else
						timeuper=3;
					// One step is 4 frames of 8 px, which is one 32 px tile.
					px = nx; py = ny; pcnt = 4;
				}
			}
			
			if( 0<pcnt )
				pcnt--;
			else
			{
				px = py = 0;
			}
			
			if( px < 0 )
			{
				xx = xx-8;
				vect = 3;
				// Undo the move if the target is blocked, and end the step.
				if(CheckMapMove(mapdata, chipdata, xx, yy) == 0)
				{
					xx = xx + 8;
					pcnt = -1;
					timeuper = 0;
				}
			}
			else if( px > 0)
			{
				xx = xx+8;
				vect = 2;
				if(CheckMapMove(mapdata, chipdata, xx, yy) == 0)
				{
					xx = xx - 8;
					pcnt = -1;
					timeuper = 0;
				}
			}
			else if( py < 0)
			{
				yy = yy-8;
				vect = 1;
				if(CheckMapMove(mapdata, chipdata, xx, yy) == 0)
				{
					yy = yy + 8;
					pcnt = -1;
					timeuper = 0;
				}
			}
			else if( py > 0)
			{
				yy = yy+8;
				vect = 0;
				if(CheckMapMove(mapdata, chipdata, xx, yy) == 0)
				{
					yy = yy - 8;
					pcnt = -1;
					timeuper = 0;
				}
			}
			// movp advances every second frame and cycles 0..11.
			movpfloat += 0.5f;
			if(movpfloat >= 1)
			{
				movpfloat = 0;
				movp++;
			}
			movp = movp%12;

			a.Flg[5]+= timeuper;
			if(a.Flg[5] >= 9540)
				a.Flg[5] = 9540;
			timeuper = 0;
			
			// When the counter reaches 3600, text99 runs once with Map set to 99 for the call.
			if(a.Flg[5]>=3600 && a.Flg[6] == 0)
			{
				i = GameState.Map;
				GameState.Map=99;
				GameAdv2("text99.txt", 0);
				a.Flg[6] = 1;
				GameState.Map = i;
			}
		
			if(a.Flg[10] != 0 && GameState.Ch[1].Hp <= 0)
			{
				a.Flg[12] = 1;
			}
			
			// Clamp to the map. For example, MapX 20 allows xx up to 608.
			if(((MapX-1)*32<xx)) 
			{
				xx = (MapX-1)*32;
				pcnt = -1;
			}
			if( xx< 0 ) {
				xx = 0;
				pcnt = -1;
			}
			if(((MapY-1)*32<yy)) 
			{
				yy = (MapY-1)*32;
				pcnt = -1;
			}
			if( yy< 0 ) 
			{
				yy = 0;
				pcnt = -1;
			}
			
			GameState.xx = xx/32; GameState.yy = yy/32;
			
			/********* 画面更新 *********/
			MapDraw(mapdata, chipdata, placedata, lpChImg, -xx+120-16, -yy+120-16, vect, movp, chiptype);
			DrawGameCountWindow(g, 5, 215, a.Flg[5]);
			
			// Fade in only on the first frame after a load.
			if(StartFlg == 1)
			{
				BlackOrWhiteIn(0);
				StartFlg=2;
			}
			Flip(0);
			l.sleep(30L);
		}

		for(i=0; i<20; i++)
		{
			if(lpChImg[i]!=null)
			{
				l.ReleaseImage(lpChImg[i]);
				lpChImg[i] = null;
			}
		}
		l.ReleaseSound(lpSound[0]);
		lpSound[0] = null;
		System.gc();

		// A set a.Flg[1] means the ending roll plays before returning.
		if(Gmode == 1 && a.Flg[1] != 0)
		{
			EndRoll();
			if(Gmode == 1)
				Gmode = 0;
		}
		
		return Gmode;
	}
}
