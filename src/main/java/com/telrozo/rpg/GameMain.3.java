package com.telrozo.rpg;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback{
	Loader l=null;
	Draw d = null;
	Scratch s = null;
	Adv a = null;
	Ads_AdMob ads = null;
	int bt = 0;
	
	int Gmode;
	
	Random rand;

	Image lpBackBuffer;
	Image[] lpChImg;
	SoundData[] lpSound;

	int debugX;
	int debugY;
	GAMESTATE GameState;
	
	/**
	 * Returns the decimal digit count, capped at 7, with 0 or negatives giving 1. For example,
	 * 12345 gives 5.
	 */
	int GetSuuLength(int Suu){
		int i = 10;
		int j = 1;
		while(i < 10000000 && Suu >= i){
			i = i * 10;
			j ++;
		}
		return j;
	}

	/**
	 * Ret2 gets copies of Ch then En, so Ch indices are 0..CNum-1 and En indices start at CNum.
	 * Ret, Ret2 and Turn must hold 50 entries, and the expanded count may not exceed 20 because Tn
	 * has 20 slots.
	 */
	void CSTATESortTurn(CSTATE [] Ret2, CSTATE [] Ret, int [] Turn, int CNum, CSTATE [] Ch, int ENum, CSTATE [] En) {
		CTURN [] Tn = new CTURN[20];
		CTURN St = new CTURN();
		int i, j, k, Num;
		for(i = 0; i < 50; i++)Ret2[i] = null;
		for(i = 0; i < CNum; i++) {
			Ret2[i] = new CSTATE();
			Ret2[i].copy(Ch[i]);
		}
		for(i = 0; i < ENum; i++) {
			Ret2[CNum+i] = new CSTATE();
			Ret2[CNum+i].copy(En[i]);
		}	
		for(i = 0; i < 50; i++)Ret[i] = null;
		k = 0;
		for(j = 0; j < CNum; j++) {
			// A target of 100 or more means every living enemy, and -100 or less every living
			// ally. The action is copied once per living target, so one actor can take several
			// turns.
			if(Ch[j].target >= 100) {
				for(i = 0; i < ENum; i++) {
					if(En[i].Hp > 0) {
						Ret[k] = new CSTATE();
						Ret[k].copy(Ch[j]);
						Ret[k].target = i+CNum;
						k++;
					}
				}
			}
			else
			if(Ch[j].target <= -100) {
				for(i = 0; i < CNum; i++) {
					if(Ch[i].Hp > 0) {
						Ret[k] = new CSTATE();
						Ret[k].copy(Ch[j]);
						Ret[k].target = i;
						k++;
					}
				}
			}
			else {
				Ret[k] = new CSTATE();
				Ret[k].copy(Ch[j]);
				k++;
			}
		}
		for(j = 0; j < ENum; j++) {
			if(En[j].target >= 100) {
				for(i = 0; i < ENum; i++) {
					if(En[i].Hp > 0) {
						Ret[k] = new CSTATE();
						Ret[k].copy(En[j]);
						Ret[k].target = i+CNum;
						k++;
					}
				}
			}
			else
			if(En[j].target <= -100) {
				for(i = 0; i < CNum; i++) {
					if(Ch[i].Hp > 0) {
						Ret[k] = new CSTATE();
						Ret[k].copy(En[j]);
						Ret[k].target = i;
						k++;
					}
				}
			}
			else {
				Ret[k] = new CSTATE();
				Ret[k].copy(En[j]);
				k++;
			}
		}
		Num = k;
		for(i = 0; i < Num; i++) {
			Tn[i] = new CTURN();
			Tn[i].No = i;
			Tn[i].Sp = Ret[i].Sp;
		}
		// The bubble sort swaps only on strictly greater Sp, so actors with equal speed keep their
		// order, with allies ahead of enemies.
		for(i = 0; i < Num; i++) {
			for(j = Num-1; j > i; j--) {
				if(Tn[j].Sp > Tn[j-1].Sp) {
					St.No = Tn[j-1].No;
					Tn[j-1].No = Tn[j].No;
					Tn[j].No = St.No;
					St.Sp = Tn[j-1].Sp;
					Tn[j-1].Sp = Tn[j].Sp;
					Tn[j].Sp = St.Sp;
				}
			}
		}
		for(i = 0; i < Num; i++) {
			Turn[i] = Tn[i].No;
		}
		// Turn ends with -1, so it needs one slot beyond the expanded count.
		Turn[Num] = -1;
	}

	int rand10(int po) {
		int i;
		// nextInt() % 1000 ranges from -999 to 999. For po=200 and i=500 this gives 200*500/10000
		// = 10, plus -9..9 from the next line.
		i = rand.nextInt() % 1000;
		i = po * i / 10000;
		i += rand.nextInt() % 10;
		return (int)(po+i);
	}

		int Titel() {
		int TitelNum;
		Canvas g = new Canvas(lpBackBuffer.bmp);
		
		int i;
		int sel = -1;
		int sel2 = -1;
		int startFlg = 0;
		int GmodeBack = Gmode;
		
		bt = 0;	

		lpChImg = new Image[30];
		lpChImg[0] = l.LoadImage("taitle.png");

		GameState.init();
		
		for(i = 0; i < 1000; i ++){
			a.Flg[i] = 0;
		}

		do {
		GetKeyData();
		if(Gmode!=GmodeBack)break;
		
		sel2 = sel;
		sel = -1;
		// Rows start at y 439, are 45 px high and sit 51 px apart. Row 1 is selectable only when
		// s.text3 is longer than 5 characters.
		if(45 < debugX && debugX < 45+390) {
		for(i = 0; i < 5; i ++) {
			if(439+51*i < debugY && debugY < 439+51*i+45){
				if(i != 1 || i == 1 && s.text3.length() > 5){
					sel = i;
				}
			}
		}
		}

		d.setColor(d.getColorOfARGB(255,255,255,255));
		d.fillRect(g,0,0,480,400);
		d.setColor(d.getColorOfARGB(255,0,0,0));
		d.fillRect(g,0,400,480,400);

		d.drawScaledImageOfRoll(g,lpChImg[0], 0, 0, 480, 800,  0, 0,  480, 800);
		d.setColor(d.getColorOfARGB(200, 0, 0, 0));
		if(sel >= 0){		
			// The highlighted row is drawn from the same image at source y 801+sel*45.
			d.drawScaledImageOfRoll(g,lpChImg[0],
				0,
				439+sel*51,
				480,
				45,
				0,
				801+sel*45,
				480,
				45);
		}
		
		// startFlg makes the ad fade in only on the first frame.
		if(startFlg == 0){
			ads.FeadOutOrInStart(0);
			ads.Show();
			ads.FeadOutOrIn();
			ads.FeadOutOrInEnd();			
			startFlg = 1;
		}
		
		Flip(-1);
		l.sleep(30);
		
		}while(sel2 < 0 || debugX >= -99);

		for(i = 0; i < 30; i ++){
			l.ReleaseImage(lpChImg[i]);
			lpChImg[i] = null;
		}

		ads.FeadOutOrInStart(1);
		ads.FeadOutOrIn();
		ads.Hide();
		ads.FeadOutOrInEnd();

		l.ReleaseSound(lpSound[0]);
		lpSound[0] = null;

		if(Gmode != 0){
			TitelNum = -1;
		}
		else{
			// Row 1 loads and then continues as row 0, so it also returns 1.
			if(sel2 == 1 && s.text3.length() > 5){
				GameLoad();
				sel2 = 0;
			}
			else{
				GameState.init();
				for(i = 0; i < 1000; i ++) a.Flg[i] = 0;
			}

			if(Gmode < 0){
				TitelNum = Gmode;
			}
			else{
				if(sel2 == 0)		TitelNum = 1;
				else if(sel2 == 2)	TitelNum = 2;
				else if(sel2 == 3)	TitelNum = 3;
				else 				TitelNum = 4;
			}
		}

		return TitelNum;
	}
	
	void DrawBoldC(Canvas g,String m ,int x,int y,int col1 ,int col2){
		d.setColor(col1);
		d.drawStringC(g,m,x+1,y+0);
		d.drawStringC(g,m,x-1,y+0);
		d.drawStringC(g,m,x+0,y+1);
		d.drawStringC(g,m,x+0,y-1);
		d.setColor(col2);
		d.drawStringC(g,m,x+0,y+0);
	}
	
	void DrawSuu(Canvas g,Image lpImg,int Suu,int xx,int yy){
	int i,k;
	String M = "";
		if(lpImg == null) return;
		M = M+Suu; 
		int len = M.length();
		byte[] by = M.getBytes();
		// Right-aligned ending at xx, drawing only the last four characters, for example 2345 of
		// 12345. Non-digits such as '-' are skipped.
		for(k = len-1; k >= 0; k--){
			if(k-(len-4) >= 0){
				i = by[k];
				if('0' <= i && i <= '9'){
					i = i-'0';
					if(i == 0)d.drawScaledImage(g,lpImg,xx+(k-len)*32,yy,32,32,64,96,32,32);
					else{
						i = i-1;	
						d.drawScaledImage(g,lpImg,xx+(k-len)*32,yy,32,32,((i%3)*32),(i/3)*32,32,32);
					}
				}
			}
		}
	}
	
	int ipow(int suu,int jou){
		int i,dx ;
		dx = suu;
    	if(jou > 0){
    		for(i = 0; i < jou-1; i++ ) suu *= dx;
    	}
    	else suu = 1;
		return suu;
	}
	
	/**
	 * Draws exactly len digits with leading zeros, so Suu=42 with len=3 shows 0, 4, 2.
	 */
	void DrawSuu(Canvas g,Image lpImg,int Suu,int xx,int yy,int len,int type){
	int k ;
		for(k = 0; k < len; k++ ){
			d.drawScaledImage(g,lpImg,xx+k*11,yy,10,12,(Suu%ipow(10,(len-k)) /ipow(10,(len-1-k)) ) *10,72,10,12);
		}
	}

	void EffectDrawSub(Canvas canvas, int eftype, int x, int y){
		int n = 0;
		int v = 0;
		Image lpImg = null;
		Image tempBuffer = l.CreateImage(240,400);
		Canvas tempCanvas = new Canvas(tempBuffer.bmp);
		// The snapshot is redrawn each frame to erase the previous frame.
		d.drawImage(tempCanvas,lpBackBuffer, 0, 0);

		if(-5 <= eftype && eftype <= - 1) {
			for(n = 0; n <= 10; n ++) {
			d.drawImage(canvas,tempBuffer, 0, 0);
			if(eftype == -1) v = d.getColorOfRGB(0, 0, 0);
			if(eftype == -2) v = d.getColorOfRGB(255, 0, 198);
			if(eftype == -3) v = d.getColorOfRGB(255, 255, 0);
			if(eftype == -4) v = d.getColorOfRGB(0, 255, 0);
			if(eftype == -5) v = d.getColorOfRGB(255, 255, 255);
			// The intensity rises 0, 20 … 100 and falls back to 0 over 11 frames.
			a.spotsRect(canvas,v, (5-Math.abs(5-n))*100/5);
			Flip(3);
			l.sleep(20);
			}
		}
		else if(eftype == 0) {
			lpImg = l.LoadImage("bon01.png");
			for(n = 0; n < 5; n ++) {
				d.drawImage(canvas,tempBuffer, 0, 0);
				if(n < 4) d.drawScaledImage(canvas,lpImg, (n-2)*10+(x-30),(n-2)*10+(y-30),59,59,n%4*60,0,59,59);
				Flip(3);
				l.sleep(23);
			}
			l.ReleaseImage(lpImg);
		}
		else
		if(eftype == 7) {
			lpImg = l.LoadImage("bon09.png");
			for(n = -5; n <= 5; n ++) {
				d.drawImage(canvas,tempBuffer, 0, 0);
				if(x < 0) {
					v = d.getColorOfRGB(255, 0, 198);
					a.spotsRect(canvas,v, (5-Math.abs(n))*100/5);
				}
				else
				if(-2 <= n && n <= 2) {
					d.drawScaledImage(canvas,lpImg, x-30,y-30, 60, 60, (2-Math.abs(n))*60, 0, 60, 60);
				}
				Flip(3);
				l.sleep(23);
			}
			l.ReleaseImage(lpImg);
		}
		else {
			if(eftype == 1) {	lpImg = l.LoadImage("bon00.png");	}
			if(eftype == 2) {	lpImg = l.LoadImage("bon10.png");	}
			if(eftype == 3) {	lpImg = l.LoadImage("bon06.png");	}
			if(eftype == 4) {	lpImg = l.LoadImage("bon04.png");	}
			if(eftype == 5) {	lpImg = l.LoadImage("bon03.png");	}
			if(eftype == 6) {	lpImg = l.LoadImage("bon05.png");	}
			if(eftype == 7) {	lpImg = l.LoadImage("bon09.png");	}

			for(n = -2; n <= 2; n ++) {
				d.drawImage(canvas,tempBuffer, 0, 0);
				d.drawScaledImage(canvas,lpImg, x-30,y-30, 60, 60, (2-Math.abs(n))*60, 0, 60, 60);
				Flip(3);
				l.sleep(23);
			}
			l.ReleaseImage(lpImg);
		}	
		l.ReleaseImage(tempBuffer);
	}
	
}
