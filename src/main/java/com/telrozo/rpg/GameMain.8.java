package com.telrozo.rpg;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/*---------------------------------------------------------------------------

	ゲームのメインクラス定義

---------------------------------------------------------------------------*/
public class GameMain extends SurfaceView implements SurfaceHolder.Callback {
	/* フォント */
	Paint Font;

	Loader l=null;
	Draw d=null;
	Adv a=null;

	int bt=0;	// ボタンの状態
	int ny=0;	// 十字キー上下
	int bt2=0;
	int ny2=0;

	Image lpBackBuffer;			// 裏バッファ

	int Gmode;			// ゲームの進行状態(Java)

	GAMESTATE GameState;

	Canvas fpg;

	ItemState[] Item;

/*-----------------------------------------------------------------

	ゲーム中のアドベンチャー

------------------------------------------------------------------*/
	void GameAdv(String moji,int len,int flgnum,int fl)
	{
		boolean startFlg;			// スキップするかどうか
		Canvas g;

		g=new Canvas(lpBackBuffer.bmp);			// バックバッファ

		a.init();

		if(flgnum>=0) a.Flg[flgnum]=fl;

		a.WindowType=9;

		GetKeyData();		// キーデータの取得

		// lpBack keeps the screen as it was when the script started and is redrawn under the text
		// each frame.
		Image lpBack=l.CreateImage(240,400);		// 表示バッファ
		Canvas g2=new Canvas(lpBack.bmp);
		d.drawImage(g2,lpBackBuffer,0,0);

		// A nonzero result means the script ended on its first step, so the input loop is skipped.
		if(a.Script(fpg, lpBackBuffer, lpBack, moji, len)==0){
			System.gc();			// ガベージコレクション


			while(true){

				GetKeyData();		// キーデータの取得

				if(Gmode!=1) break;

				// Holding button 2 moves the script forward every frame, but not while a choice is
				// waiting (StopFlg!=0).
				startFlg=(bt==2);	// スキップ

				if(Gmode==1){
					if(a.StopFlg!=0){
						// Acting only when ny differs from ny2 moves the choice once per press.
						// The choice stays within 0 to SelectCount-1.
						if(ny>0 && ny!=ny2){
							a.SelectSel++;
							if(a.SelectCount<=a.SelectSel) a.SelectSel=a.SelectCount-1;
						}
						if(ny<0 && ny!=ny2){
							a.SelectSel--;
							if(a.SelectSel<0) a.SelectSel=0;
						}
					}

					// キーが押されたらスクリプトを進め、終わったら抜ける
					if(((bt==1 && bt2==0) || (startFlg && a.StopFlg==0)) &&
						a.Script(fpg, lpBackBuffer, lpBack, moji, len)!=0 ) break;
				}
				else break;

				d.drawImage(g,lpBack,0,0);
				a.ScriptDraw(g,moji,len);

				Flip(2);		// 画面更新
			
				l.sleep(30);
			}
			System.gc();			// ガベージコレクション
		}

		a.init();
	}


/*-----------------------------------------------------------------

	ゲーム中のアドベンチャー

------------------------------------------------------------------*/
	void GameAdv(int flgnum,int state, String MainText, int MainTextLength)
	{
		int i,j,k,mode;
		int[] plm=new int[10];
		Canvas g;

		Image[] lpImg=new Image[20];
		Image lpBack2;

		String moji,moji1;
		byte[] data=null;
		int len,res,res2,res3;		// 選んだトップメニューを保存
		int ChNum;
		CSTATE[] Ch=null;

		String[] txt=null;

		lpBack2=l.CreateImage(240,240);		// スクリーンサイズと同じく
		Canvas g2=new Canvas(lpBack2.bmp);
		d.drawScaledImage(g2,lpBackBuffer,0,0,240,240,0,0,240,240);

		moji=MainText;
		len=MainTextLength;

		// 変数にアドベンチャーの初期データを送る
		a.Flg[10]=GameState.ChNum;			// 人数
		a.Flg[21]=GameState.Map;
		a.Flg[22]=GameState.xx;
		a.Flg[23]=GameState.yy;
		a.Flg[25]=0;	// HPの増減量
		a.Flg[26]=0;	// MPの増減量
		a.Flg[950]=0;
		a.Flg[951]=0;
		a.Flg[952]=a.Flg[953]=a.Flg[954]=-1;

		// Counts leading filled slots in the first character's bag (valid ids are 0 to 128), so
		// i==8 means all eight slots are full. A party of one sets j=8, so only the first bag
		// decides.
		for(i=0;i<8 && 128>=GameState.Ch[0].Item[i] && GameState.Ch[0].Item[i]>=0;i++);
		if(GameState.ChNum>=2) 
			for(j=0;j<8 && 128>=GameState.Ch[1].Item[j] && GameState.Ch[1].Item[j]>=0;j++); else j=8;
		// Flg[951]=1 tells the script that both bags are full before it runs.
		if(i==8 && j==8) a.Flg[951]=1;

		GameAdv(moji,len,flgnum,state);		// アドベンチャーを処理する
	
		GameState.ChNum=a.Flg[10];			// 人数
		GameState.Map=a.Flg[21];			// マップ変更
		GameState.xx=a.Flg[22];
		GameState.yy=a.Flg[23];

		// 体力・魔力の変化を反映させる
		for(i=0;i<GameState.ChNum;i++){

			if(GameState.Ch[i].Hp>0){

				// Only a character who was alive and drops to 0 or less runs sub00.txt. Flg[11]
				// carries the 1-based character number and is cleared afterwards.
				if(GameState.Ch[i].Hp+a.Flg[25]<=0){			// とどめを刺した場合
					data=new byte[10240];
					len=l.LoadText("sub00.txt",data);
					try{
						moji1=new String(data,"GBK");		// 文字エンコードの指定、
					}catch (Exception e){
						moji1=new String(data);
					}
					data=null;
					System.gc();
					GameAdv(moji1,len,11,i+1);		// アドベンテャを処理する。
					System.gc();
					a.Flg[11]=0;
				}
			}
			GameState.Ch[i].Hp+=a.Flg[25];
			GameState.Ch[i].Mp+=a.Flg[26];
			if(GameState.Ch[i].Hp<0) GameState.Ch[i].Hp=0;
			if(GameState.Ch[i].Mp<0) GameState.Ch[i].Mp=0;
			if(GameState.Ch[i].Hp>GameState.Ch[i].HpMax) GameState.Ch[i].Hp=GameState.Ch[i].HpMax;
			if(GameState.Ch[i].Mp>GameState.Ch[i].MpMax) GameState.Ch[i].Mp=GameState.Ch[i].MpMax;
		}

		// 後始末
		if(flgnum>=0) a.Flg[flgnum]=0;

		// Flg[952] to Flg[954] hold item ids plus one for the script to remove; -1, set before the
		// script, means no removal.
		for(i=0;i<3;i++) if(a.Flg[952+i]>=0){
			for(k=0;k<GameState.ChNum;k++)
			for(j=0;j<8;j++) if(GameState.Ch[k].Item[j]==a.Flg[952+i]-1) GameState.Ch[k].Item[j]=(char)-1;
		}
		// A removed slot holds (char)-1, which is 65535, so the 128< test treats it as empty and
		// later items move up one. The shift reads Item[j+1] up to Item[8], so each array needs at
		// least 9 entries.
		for(i=0;i<8;i++) for(k=0;k<GameState.ChNum;k++) if(GameState.Ch[k].Item[i]<0 || 128<GameState.Ch[k].Item[i]){
			for(j=i;j<8;j++) GameState.Ch[k].Item[j]=GameState.Ch[k].Item[j+1];
		}

		// アイテムを入手した
		if(a.Flg[950]>0){

			for(i=0;i<8 && 128>=GameState.Ch[0].Item[i] && GameState.Ch[0].Item[i]>=0;i++);
			if(GameState.ChNum>=2) 
				for(j=0;j<8 && 128>=GameState.Ch[1].Item[j] && GameState.Ch[1].Item[j]>=0;j++); else j=8;
			if(i==8 && j==8){

			while(Gmode==1){
			// 捨てる

			data=new byte[10240];
			len=l.LoadText("throw00.txt",data);
			try{
				moji1=new String(data,"GBK");		// 文字エンコードの指定、
			}catch (Exception e){
				moji1=new String(data);
			}
			data=null;
			System.gc();
			GameAdv(moji1,len,flgnum,state);		// アドベンテャを処理する。
			System.gc();
			// Flg[951]==1 after the discard script means nothing was thrown away, so the found
			// item is not added below.
			if(a.Flg[951]==1) break;

			// アドベンチャーの準備はこれで終わり
			g=new Canvas(lpBackBuffer.bmp);

			res=res2=res3=0;
			ChNum=GameState.ChNum;
			Ch=new CSTATE[5];
			for(i=0;i<5;i++) Ch[i]=GameState.Ch[i];

			lpImg[10]=l.LoadImage("window.png");		// ウィンドウ
			txt=null;

			while(true){
				d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
	
				// プレイヤーを選択する
			
				if(Gmode!=1) break;
	
				if(ChNum>1) res=Menu20(lpImg[10],lpBackBuffer,txt,6,1,Ch,ChNum,res,Item);
				if(res==-1) break;
	
			while(Gmode==1){
				d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
			
				// アイテムを選択する
				res2=Menu21(lpImg[10],lpBackBuffer,txt,6,1,Ch,ChNum,res,res2,Item,plm);
	
				if(res2==-1){
					if(ChNum<=1) res=-1;
					res2=0;
					break;
				}
	
			mode=0;
	
			while(Gmode==1 && mode==0){
				// 何するかメニューを選択する
	
				d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
	
				mode=Menu22_1(lpImg[10],lpBackBuffer,txt,6,1,Ch,ChNum,res,res2,res3,Item);
	
				if(mode==-1) break;
	
				if(mode==1){
					// 捨てる
					Ch[res].Item[res2]=(char)-1;
					// This shift reads up to Item[19], so an Item array needs at least 20 entries.
					for(j=res2;j<19;j++) Ch[res].Item[j]=Ch[res].Item[j+1];		// アイテムを繰り上げる
					break;
				}
	
				while(Gmode==1){
	
					// 行いたい（使う、預けるなど）メニューを選択する。
	
					d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
	
					res3=Menu22(lpImg[10],lpBackBuffer,txt,6,1,Ch,ChNum,res,res2,res3,Item,mode);
	
					if(res3<0){
	
						mode=0;
						res3=0;
						break;
					}
					else{

						if(mode==0){	// 使う場合
							// カウンタを動かす

							EffectDrawSub(g,Item[plm[0]].Effect,0,0);
		
							a.Flg[5]+=10;
							// Each use adds 10 to Flg[5], capped at 9540.
							if(a.Flg[5]>=9540) a.Flg[5]=9540;
		
							DrawGameCountWindow(g,5,215,a.Flg[5]);
		
							// アイテムを使う

							if(UseItem(lpBackBuffer, txt, 6, 1, Ch, ChNum, res, Item, res3, res2, plm[0])<0){
								mode=-1;
								res3=0;
								break;
							}
						}
						else if(mode==2){

							// Finds the first empty slot in the receiving character's bag. If
							// there is none, nothing is handed over.
							for(j=0;j<8;j++) if(Ch[res3].Item[j]<0 || 128<Ch[res3].Item[j]) break;
							if(j<8){			// 空きを発見した
								// Clears any Have entry that refers to the item being given away.
								for(k=0;k<5;k++)
								if(Ch[res].Item[res2]==Ch[res].Have[k]) Ch[res].Have[k]=(char)-1;

								Ch[res3].Item[j]=Ch[res].Item[res2];
								Ch[res].Item[res2]=(char)-1;		// アイテムを渡す
								for(j=res2;j<19;j++) Ch[res].Item[j]=Ch[res].Item[j+1];		// アイテムを繰り上げる
								mode=-1;		// モード終了
							}
							break;
						}
					}
				}
			}
		}
	}

			l.ReleaseImage(lpImg[10]);
			lpImg[10]=null;

			for(i=0;i<8 && 128>=GameState.Ch[0].Item[i] && GameState.Ch[0].Item[i]>=0;i++);
			// The loop ends once the first character has a free slot. The second bag is not
			// checked again here.
			if(i<8) break;
			}

		}

		if(GameState.ChNum<=1) ;
		// 空いている枠に入手したアイテムを入れる
		if(a.Flg[951]==0){

			for(i=0;i<16;i++)
			if(128<GameState.Ch[i/8].Item[i%8] || GameState.Ch[i/8].Item[i%8]<0){
				// Flg[950] holds the found item id plus one (0 means nothing found). Slots 0 to 15
				// cover both bags: i=11 is Ch[1], slot 3.
				GameState.Ch[i/8].Item[i%8]=(char)(a.Flg[950]-1);
				break;
			}
		}

		}

		// Clears the script exchange flags Flg[950] to Flg[959].
		for(i=0;i<10;i++) a.Flg[i+950]=0;

		l.ReleaseImage(lpBack2);
	}


/*-----------------------------------------------------------------

	アドベンチャーの実行

------------------------------------------------------------------*/
	void GameAdv2(String name,int flgstate)
	{
		Image lpBack2;
		String moji1;
		byte[] buff=null;
		int len;

		lpBack2=l.CreateImage(240,240);		// スクリーンサイズと同じく
		Canvas g2=new Canvas(lpBack2.bmp);
		d.drawScaledImage(g2,lpBackBuffer,0,0,240,240,0,0,240,240);

		// スクリプトを読み込む

		buff=new byte[10240];
		len=l.LoadText(name,buff);
		try{
			moji1=new String(buff,"GBK");
		}catch (Exception e){
			moji1=new String(buff);
		}
		buff=null;

		// 変数にアドベンチャーの初期データを送る
		a.Flg[10]=GameState.ChNum;			// 人数
		a.Flg[21]=GameState.Map;
		a.Flg[22]=GameState.xx;
		a.Flg[23]=GameState.yy;
		a.Flg[25]=0;	// HPの増減量
		a.Flg[26]=0;	// MPの増減量

		System.gc();
		// The flag's current value is passed, so the flag is written back unchanged.
		GameAdv(moji1,len,flgstate,a.Flg[flgstate]);		// アドベンチャーを処理する
		System.gc();

		// 変更されそうなデータを反映させる

		GameState.ChNum=a.Flg[10];			// 人数
		GameState.Map=a.Flg[21];
		GameState.xx=a.Flg[22];
		GameState.yy=a.Flg[23];			// 位置変更

		l.ReleaseImage(lpBack2);
	}

/*-----------------------------------------------------------------

	コメントを書き込む

------------------------------------------------------------------*/
     void DrawText3(Canvas g, String moji,int x2,int y2)
     {
	int i,j,k,x,y;
	int h,len;
	Font f=null;

	len=moji.length();

	f=d.setFont(0);
	// Line height is half the font size plus 2: size 20 gives 12.
	h=(int)f.Font.getTextSize()/2+2;

	x=y=0;

	k=moji.length();
	if(len>k)len=k;

	j=i=0;
	for(;i<len;i++){

		// i is the last character of a line when the next one is CR, LF or the end. Runs of CR/LF
		// are skipped, so blank lines take no space.
		if(!(i<len-1 && moji.charAt(i+1)!='\r' && moji.charAt(i+1)!='\n')){

			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawString(g,moji.substring(j,i+1),x+x2,y+3+y2);
			i++;
			for(;i<len;i++)
			if(moji.charAt(i)!='\r' && moji.charAt(i)!='\n'){
				j=i;
				i--;
				break;
			}
			y+=h;
			x=0;
		}
	}
     }

/*-----------------------------------------------------------------

	標準で使う枠を塗りつぶし

------------------------------------------------------------------*/
	void fillRect2(Canvas g, int x, int y, int w, int h, int r1, int g1, int b1, int r2, int g2, int b2)
	{
		d.setColor(d.getColorOfARGB(204,69,72,116));
		d.fillRect(g,x,y,w,h);
	}

/*---------------------------------------------------------------------------------------
	
	一重のメニュー

---------------------------------------------------------------------------------------*/
	int Menu00(Image lpWindow,Image lpBBuffer, String[] text,int Num,int type, CSTATE[] st, int chnum, int startsel)
	{
		Canvas g,g2;
		int startFlag=0;
		int res=startsel;
		int sel=1;
		int fheight=12;
 		int i;
		Image lpBack2;

		lpBack2=l.CreateImage(240,240);		// スクリーンサイズと同じく
		g=new Canvas(lpBBuffer.bmp);
		g2=new Canvas(lpBack2.bmp);

		d.setColor(d.getColorOfRGB(255,255,255));
		d.fillRect(g2,0,0,240,240);

		d.drawScaledImage(g2,lpBBuffer,0,0,240,240,0,0,240,240);
		
		d.setColor(d.getColorOfRGB(255,255,255));
		d.setFont(0);

		while(true){

			d.setFont(0);

		        GetKeyData();		// キーデータの取得

			if(Gmode!=1)break;

			// メニューを選ぶ

			if (ny > 0 && ny != ny2) {
                // sel is 0 only after a frame with no input, so a key acts only after a release.
                // The first frame is always ignored because sel starts at 1.
                if(sel==0){
				res++;
				if(res>=Num) res=Num-1;
                } sel = 1;
            } else if (ny < 0 && ny != ny2) {
                if(sel==0 && --res<0) res=0;
				sel=1;
            } else if (bt == 2 && bt != bt2) {
				if(sel==0){
					res=-1;			// キャンセル
					break;
				}
				sel=2;
			} else sel = 0;

			if((bt==1 && bt2==0)) break;

			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

			// ウインドウ表示

			fillRect2(g,10,15,80,Num*18+10,
				 69,72,116,69,72,116);

			d.setColor(d.getColorOfRGB(255,255,255));
			d.drawRect(g,10,15,80,Num*18+10);

			d.setColor(d.getColorOfRGB(149,149,204));
			// The highlight's y is res*18+25: res=2 gives 61.
			d.fillRect(g,11,res*18+20+5,78,fheight);

			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g,11,res*18+20+5,78,fheight);

			d.setColor(d.getColorOfRGB(255,255,255));

			for(i=0;i<Num;i++)
			d.drawString(g, text[i],20,i*18+20+5);

			for(i=0;i<chnum;i++){
				// Status boxes are right-aligned and the last one sits at x=180: with two
				// characters they are at 120 and 180.
				d.drawScaledImage(g,lpWindow,(i-chnum+1)*60+180,180,55,51,0,160,55,51);
				d.drawString(g, ""+st[i].Name,(i-chnum+1)*60+180+5,184);
				d.drawString(g, "HP "+st[i].Hp,(i-chnum+1)*60+180+5,198);
				d.drawString(g, "MP "+st[i].Mp,(i-chnum+1)*60+180+5,212);
			}
			// The first frame is drawn without Flip.
			if(startFlag==0) startFlag=1; else Flip(1); 	// 画面更新

			l.sleep(23);
		}

		d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

		return res;
	}

}
