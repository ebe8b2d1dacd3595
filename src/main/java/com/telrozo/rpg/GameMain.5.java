package com.telrozo.rpg;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {

	Draw d=null;
	Scratch s=null;
	Adv a=null;

	Image lpBackBuffer;

	GAMESTATE GameState;

	int[] chipdata;
	int[] chiptype;
	int[] placedata;

// マップデータ配列変換
	int[] MapDataSet(byte[] data, int[] retplm) {
		int x=0;
		int y=0;
		int maxx=0;
		int maxy=0;
		int chy=0;
		int num; 
		int k=0;
		num=data.length;
		int[] ppp=new int[10000];	
		// A value is stored only when a ',' or CR LF follows it, and each CR LF adds a -1 row
		// marker. The loop stops one byte early so data[i+1] stays in range. At most 10000 entries
		// fit.
		for ( int i=0,j=0 ; i<num-1 ; i++ ) {
			if ( data[i]==','
			|| (data[i]==13 && data[i+1]==10) ) {
				if ( i!=j ) {
					chy=1;
					x++;
					if ( maxx<x ) maxx=x;
					ppp[k++] = a.atoi(new String(data,j,i-j),0);
				}
				if ( data[i]!=',' ) {
					y++;
					x=0;
					// Height counts only rows that held at least one value, so blank lines leave
					// maxy unchanged.
					if ( chy==1 ) maxy=y;
					chy=0;
					i++;
					ppp[k++] = -1;
				}
				j = i + 1;
			}
		}
		int[] ret = new int[k];
		for ( int i=0 ; i<k ; i++ ) {
			ret[i] = ppp[i];
		}
		ppp=null;

		retplm[0]=maxx;
		retplm[1]=maxy;
		return ret;
	}

// ミクロ変換
	int[] ChipDataSet(byte[] data) {
		int num=data.length;	
		int[]ppp=new int[10000];	
		int[]pos=new int[5];	
		int k=0;
		int n=0;
		for ( int i=0,j=0 ; i<num-1 ; i++ ) {
			if ( data[i]==','
			|| (data[i]==13 && data[i+1]==10) ) {
				if ( i!=j ) {
					pos[k]=a.atoi(new String(data,j,i-j),0);
					k++;
					if ( k==4 ) {
						k=0;
						ppp[n++]=pos[0];
						ppp[n++]=pos[1];
						ppp[n++]=pos[2];
						ppp[n++]=pos[3];
					}
				}
				if ( data[i]!=',' ) i++;
				j = i + 1;
			}
		}
		int[] ret = new int[n];
		for ( int i=0 ; i<n ; i++ ) {
			ret[i] = ppp[i];
		}
		ppp=null;
		return ret;
	}

// マクロチップタイプ変換
	int[] chiptypeDataSet(byte[] data) {
		int num=data.length;	
		int[]ppp=new int[10000];	
		int k=0;
		for ( int i=0,j=0 ; i<num-1 ; i++ ) {
			if ( data[i]==','
			|| (data[i]==13 && data[i+1]==10) ) {
				if ( i!=j ) {
					ppp[k++] = a.atoi(new String(data,j,i-j),0);
				}
				if ( data[i]!=',' ) i++;
				j = i + 1;
			}
		}
		int[] ret = new int[k];
		for ( int i=0 ; i<k ; i++ ) {
			ret[i] = ppp[i];
		}
		ppp=null;
		return ret;
	}

// 画面表示
	void MapDraw(int[] data,int[] chipdata,int[] placedata,Image[] lpImg,int x,int y,int vect,int movp,int[] chiptype) {

		Canvas g=new Canvas(lpBackBuffer.bmp);

		int i,j,k,l;
		int XX,YY,XX2,YY2;
		int num = data.length;
		int num2 = 0;
		int[][] chip = new int[3][];
		int[] len = new int[2];
		int[] movplis = new int[5];
		movplis[0]=1;
		movplis[1]=0;
		movplis[2]=1;
		movplis[3]=2;

		chip[0] = chipdata;
		chip[1] = placedata;

		if (chipdata  != null ) len[0]=num2=chipdata.length;
		if (placedata != null ) {
			len[1]=placedata.length;
			if ( placedata.length>num2 ) num2=placedata.length;
		}

		d.setColor(d.getColorOfRGB(0,0,0));
		d.fillRect(g,0,0,240,400);

		XX=0;
		YY=0;
		int baseX=x+40;
		int baseY=y+48;
		// 上半分（プレイヤーより奥）の描画
		for ( j=0,i=0 ; i<num ; i++ ) {
			if ( data[i]<0 ) {
				for ( j=0 ; j<(num2/4) ; j++ ) {
					for ( l=0 ; l<2 ; l++ ) {
						if (chip[l]  != null ) { 
							if ( j<(len[l]/4) ) {
								XX2=chip[l][j*4+1];
								YY2=chip[l][j*4+2];
								if ( YY==YY2
								&& chip[l][j*4]>=0 
								&& -32<(XX2*32+baseX) && (XX2*32+baseX)<480
								&& -32<(YY2*32+baseY) && (YY2*32+baseY)<480 ) {
									// Chips whose flag has reached 100 are not drawn, matching the
									// passable test in CheckMapMove.
									if ( chip[l][j*4]>0 && a.Flg[chip[l][j*4+3]+100]<100 ) {
										k=chip[l][j*4];
										if ( chiptype[k]>=100 ) {
											k = chiptype[k];
										} else {
											// Non-sprite chips alternate between two frames by
											// flag value: type 3 uses frame 4 when the flag is
											// even and below 50, otherwise frame 5.
											if ( a.Flg[chip[l][j*4+3]+100]%2==1 ) k = chiptype[k]*2+1-2;
											else {
												if ( a.Flg[chip[l][j*4+3]+100]<50 ) k = chiptype[k]*2-2;
												else k = chiptype[k]*2+1-2;
											}
										}
										if ( k<100 ) {
											d.drawScaledImageOfRoll(g,lpImg[5]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16)*3/4*2
												,48,72
												,(k%7)*48,((k/7)%7)*72,48,72	);
										} else if ( k==100 ) {
											if ( a.Flg[chip[l][j*4+3]+100]==0 ) {
												d.drawScaledImageOfRoll(g,lpImg[6]
													,(XX2*32+baseX)*3/4*2
													,(YY2*32+baseY-16)*3/4*2
													,48,72
													,(((k-100)*3+movplis[movp/3])%3)*48,((((k-100)*3+movplis[movp/3])/3)%7)*72,48,72	);
											} else {
												k = a.Flg[chip[l][j*4+3]+100]-1+32;
												d.drawScaledImageOfRoll(g,lpImg[5]
													,(XX2*32+baseX)*3/4*2
													,(YY2*32+baseY-16)*3/4*2
													,48,72
													,(k%7)*48,((k/7)%7)*72,48,72	);
											}
										} else if ( k==101 && a.Flg[5]<60*60 ) {
											d.drawScaledImageOfRoll(g,lpImg[6]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16-32)*3/4*2
												,48,72
												,(((k-100)*3+movplis[movp/3])%3)*48,((((k-100)*3+movplis[movp/3])/3)%7)*72,48,72	);
										} else if ( k<200 ) {
											d.drawScaledImageOfRoll(g,lpImg[6]
												,((XX2*32+baseX-16-16)*3/4*2)
												,((YY2*32+baseY-16-48)*3/4*2)
												,144,144
												,(0*144),((0+1)*144),144,144	);
										}
									}
								}
							}
						}
					}
				}
				XX=0;
				YY++;
				if ( ((YY*32+baseY)*3/4) > 136 ) {
					i++;
					break;
				}
			} else {
				if ( -32<(XX*32+baseX) && (XX*32+baseX)<480
				  && -32<(YY*32+baseY) && (YY*32+baseY)<480 ) {
					k=data[i];
					// Tiles 14 to 17 are swapped for tile 7 depending on Flg[112] and Flg[170].
					if ( (k==16) && a.Flg[112]==0 ) k = 7;
					if ( (k==17) && a.Flg[112]==1 ) k = 7;
					if ( (k==14) && a.Flg[170]==0 ) k = 7;
					if ( (k==15) && a.Flg[170]==1 ) k = 7;
					if ( k<100 ) {
						// Screen position is the 32-pixel grid scaled by 1.5 in integer steps;
						// XX=2, baseX=40 gives (64+40)*3/4*2 = 156. Each sheet holds 49 tiles in 7
						// by 7 cells; k=60 uses sheet 1, column 4, row 1.
						d.drawScaledImageOfRoll(g,lpImg[k/49]
							,((XX*32+baseX)*3/4*2)
							,((YY*32+baseY-16)*3/4*2)
							,48,72
							,(k%7)*48,((k/7)%7)*72,48,72	);
					}
				}
				XX++;
			}
		}

		// movp/3 indexes movplis, so it must stay below 5; the steps 1,0,1,2 give the walking
		// cycle.
		d.drawScaledImageOfRoll(g,lpImg[11]
			,216
			,216
			,48,48
			,movplis[movp/3]*48,vect*48,48,48	);

		// 下半分（プレイヤーより手前）の描画
		for ( ; i<num ; i++ ) {
			if ( data[i]<0 ) {
				for ( j=0 ; j<(num2/4) ; j++ ) {
					for ( l=0 ; l<2 ; l++ ) {
						if ( chip[l]!=null ) {
							if ( j<(len[l]/4) ) {
								XX2=chip[l][j*4+1];
								YY2=chip[l][j*4+2];
								if ( YY==YY2
								&& chip[l][j*4]>=0 
								&& -32<(XX2*32+baseX) && (XX2*32+baseX)<480
								&& -32<(YY2*32+baseY) && (YY2*32+baseY)<800 ) {
									if ( chip[l][j*4]>0 && a.Flg[chip[l][j*4+3]+100]<100 ) {
										k=chip[l][j*4];
										if ( chiptype[k]>=100 ) {
											k = chiptype[k];
										} else {
											if ( a.Flg[chip[l][j*4+3]+100]%2==1 ) k = chiptype[k]*2+1-2;
											else {
												if ( a.Flg[chip[l][j*4+3]+100]<50 ) k = chiptype[k]*2-2;
												else k = chiptype[k]*2+1-2;
											}
										}
										if ( k<100 ) {
											d.drawScaledImageOfRoll(g,lpImg[5]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16)*3/4*2
												,48,72
												,(k%7)*48,((k/7)%7)*72,48,72	);
										} else if ( k==100 ) {
											d.drawScaledImageOfRoll(g,lpImg[6]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16)*3/4*2
												,48,72
												,(((k-100)*3+movplis[movp/3])%3)*48,((((k-100)*3+movplis[movp/3])/3)%7)*72,48,72	);
										} else if ( k==101 && a.Flg[5]<60*60 ) {
											d.drawScaledImageOfRoll(g,lpImg[6]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16-32)*3/4*2
												,48,72
												,(((k-100)*3+movplis[movp/3])%3)*48,((((k-100)*3+movplis[movp/3])/3)%7)*72,48,72	);
										} else if ( k<200 ) {
											d.drawScaledImageOfRoll(g,lpImg[6]
												,((XX2*32+baseX-16-16)*3/4*2)
												,((YY2*32+baseY-16-48)*3/4*2)
												,144,144
												,(0*144),((0+1)*144),144,144	);
										}
									}
								}
							}
						}
					}
				}
				XX=0;
				YY++;
				if ( ((YY*32+baseY)*3/4) > 268 ) {
					i++;
					break;
				}
			} else {
				if ( -32<(XX*32+baseX) && (XX*32+baseX)<480
				  && -32<(YY*32+baseY) && (YY*32+baseY)<800 ) {
					k=data[i];
					if ( (k==16) && a.Flg[112]==0 ) k = 7;
					if ( (k==17) && a.Flg[112]==1 ) k = 7;
					if ( (k==14) && a.Flg[170]==0 ) k = 7;
					if ( (k==15) && a.Flg[170]==1 ) k = 7;
					if ( k<100 ) {
						d.drawScaledImageOfRoll(g,lpImg[k/49]
							,(XX*32+baseX)*3/4*2
							,(YY*32+baseY-16)*3/4*2
							,48,72
							,(k%7)*48,((k/7)%7)*72,48,72	);
					}
				}
				XX++;
			}
		}

		// Blanks the area below y=240 that the map passes may have drawn into.
		d.setColor(d.getColorOfRGB(0,0,0));
		d.fillRect(g,0,240,240,160);

	}

// チェック移動可
	int CheckMapMove(int[] data,int[] chip,int cx,int cy) {
		int i,j;
		int XX,YY,x=0,y=0;
		int flg=0;
		int flg2=0;
		int len=data.length;
		// Checks the four corners of the 32 by 32 box at cx,cy. cx=40 tests columns 1 and 2.
		for ( j=0 ; j<4 ; j++ ) {
			YY=0;
			XX=0;
			if ( j==0 ) {
				x=(cx+0)/32;
				y=(cy+0)/32;
			}
			if ( j==1 ) {
				x=(cx+31)/32;
				y=(cy+0)/32;
			}
			if ( j==2 ) {
				x=(cx+31)/32;
				y=(cy+31)/32;
			}
			if ( j==3 ) {
				x=(cx+0)/32;
				y=(cy+31)/32;
			}
			for ( i=0 ; i<len ; i++ ) {
				if ( data[i]>=0 ) {
					if ( x==XX && y==YY
						&& 6<data[i]
						&& data[i]<35 ) {
						flg++;
					}
					XX++;
				} else {
					XX=0;
					YY++;
				}
			}
		}
		// All four corner tiles must lie between 7 and 34.
		if ( flg>3 ) {
			len=chip.length;
			flg=0;
			for ( j=0 ; j<4 ; j++ ) {
				if ( j==0 ) {
					x=(cx+0)/32;
					y=(cy+0)/32;
				}
				if ( j==1 ) {
					x=(cx+31)/32;
					y=(cy+0)/32;
				}
				if ( j==2 ) {
					x=(cx+31)/32;
					y=(cy+31)/32;
				}
				if ( j==3 ) {
					x=(cx+0)/32;
					y=(cy+31)/32;
				}
				for ( i=0 ; i<(len/4) ; i++ ) {
					if ( chip[i*4]>=0 
					&& x==chip[i*4+1]
					&& y==chip[i*4+2] ) {
						flg++;
						if ( chip[i*4+3]==0
						|| a.Flg[chip[i*4+3]+100]>=100 ) flg2++;
					}
				}

			}
			if ( flg2>3 ) return 1;
			// Also true when no chip covers a corner, because both counts are then 0.
			if ( flg==flg2 ) return 1;
		}
		return 0;
	}

// チェック属性
	int CheckMapAtrri(int[] data,int cx,int cy) {
		int i;
		int x,y;
		int flg=0;
		int len=data.length;

		x=(cx+0)/32;
		y=(cy+0)/32;
		for ( i=0 ; i<len/4 && i*4+2 < len ; i++ ) {
			if ( data[i*4]>=0 && x==data[i*4+1] && y==data[i*4+2] && data[i*4]>0 ) {
				flg=i+1;
			}
		}
		return flg;
	}

// ゲーム セーブ
	void GameSave() {
		int i,j;
		String txt="";
		txt += GameState.Map + "," + GameState.xx + "," + GameState.yy + ";";
		txt += GameState.ChNum + ";";
		for ( i=0 ; i<GameState.ChNum ; i++ ) {
			txt += GameState.Ch[i].Name + ",";
			txt += GameState.Ch[i].Lv + "," + GameState.Ch[i].Ex + ",";
			txt += GameState.Ch[i].At + "," + GameState.Ch[i].Df + ",";
			txt += GameState.Ch[i].Sp + "," + GameState.Ch[i].Lk + ",";
			txt += GameState.Ch[i].Py + "," + GameState.Ch[i].Mg + ",";
			txt += GameState.Ch[i].Hp + "," + GameState.Ch[i].HpMax + ",";
			txt += GameState.Ch[i].Mp + "," + GameState.Ch[i].MpMax + ",";
			txt += GameState.Ch[i].sleepflg  + "," + GameState.Ch[i].poisonflg  + ";";
			for ( j=0 ; j<10 ; j++ ) {
				txt += (int)GameState.Ch[i].Mgic[j] + ",";
			}
			for ( j=0 ; j<10 ; j++ ) {
				txt += (int)GameState.Ch[i].Item[j] + ",";
			}
			for ( j=0 ; j<5 ; j++ ) {
				txt += (int)GameState.Ch[i].Have[j] + ",";
			}
		}
		for ( j=0 ; j<1000 ; j++ ) {
			txt += a.Flg[j] + ",";
		}
		s.text3 = txt ;
		s.Save();
	}


}
