/*
 * Runs a bracket-tag scenario script held in one string and draws its images, message window,
 * typed-out text and choice menu over the game's back buffers. Script moves the shared cursor
 * count through commands until it reaches a text block, a choice, a blank-line boundary or [END],
 * and ScriptDraw then shows images, the window with the revealed part of that block, and any
 * pending menu. The two share the text bounds, reveal counter, choice labels, image and sound
 * slots and the Flg variable array, so each step is a Script call followed by ScriptDraw calls.
 * Flash, fades and blends block the caller, flipping frames with sleeps between them.
 */
package com.telrozo.rpg;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class Adv {

	/**
	 * Script position where the next Script call resumes; init resets it to 0.
	 */
	int count=0;
	GameMain	game;
	Loader		loader;
	/**
	 * Start and end indexes of the text block being shown, or -1 before any block; StringDrawCount
	 * is how many of its characters are revealed so far.
	 */
	int			StringDrawStartPoint=-1;
	int			StringDrawEndPoint=-1;
	int			StringDrawCount=0;
	int			messTimer1=0;
	int			messTimer2=1;
	/**
	 * Selects the message window: 0 to 2 use lpWindow[WindowType+1] and the matching pox/poy entry
	 * in ScriptDraw; the initial 9 draws no window.
	 */
	int			WindowType=9;
	/**
	 * Set only by the NVX, NVY and WT1 commands; NoveStringStartPoint records where text began
	 * after WT1.
	 */
	int			NovePosX=0,NovePosY=0;
	int			NoveStringStartPoint=-1;
	int			NoveStringDrawCount=0;
	Random	 	rand=new Random();
	
	// 選択肢のラベル
	String	LabelText[]=new String[15];
	/**
	 * Nonzero while a choice menu is pending; the next Script call jumps to the label chosen by
	 * SelectSel, which this class only reads.
	 */
	int		StopFlg=0;
	int		SelectCount=0;
	int		SelectSel=0;
	
	/**
	 * lpWindow[0] is the menu cursor and 1 to 3 are window graphics; lpImage and lpSound are slots
	 * addressed by the script's slot numbers.
	 */
	Image lpWindow[];
	Image lpImage[];
	Image lpBackBufferSub=null;
	SoundData lpSound[];
	/**
	 * Per image slot, [0] is x and [1] is y; ScriptDraw skips a slot whose y is 999 or more.
	 */
	int ImagePos[][];
	int ImageAlpha[][];
	/**
	 * Script variables used by FLG, R and IF(FLG; init does not clear them.
	 */
	int	Flg[];
	
	Adv(GameMain cc,Loader sendl){
		int i;
		game=cc;
		loader=sendl;
		lpWindow=new Image[15];
		lpImage=new Image[15];
		lpSound=new SoundData[15];
		ImagePos=new int[15][3];
		ImageAlpha=new int[15][3];
		// Only slots 0 to 10 are set here; the rest keep Java's default null and zero.
		for(i=0;i<11;i++){
			lpWindow[i]=null;
			lpImage[i]=null;
			lpSound[i]=null;
			ImagePos[i][0]=0;
			ImagePos[i][1]=0;
			ImageAlpha[i][0]=0;
			ImageAlpha[i][1]=0;
		}
		Flg=new int[1200];
		for(i=0;i<1200;i++){
			Flg[i]=0;
		}
		
		count=0;
		// Off-screen copy that [D] draws into and [BL,] blends from.
		lpBackBufferSub=loader.CreateImage(480,480);
		lpWindow[0]=loader.LoadImage("cur.gif");
		lpWindow[1]=loader.LoadImage("window1.gif");
		lpWindow[2]=loader.LoadImage("window2.gif");
		lpWindow[3]=loader.LoadImage("window3.gif");
		init();
		
	}
	
	// 初期化
	void init(){
		// Frees any slot images 0 to 10 and rewinds the text cursor; window images, sounds, Flg
		// and StopFlg are left as they are.
		for(int i=0;i<11;i++){
			if(lpImage[i]!=null){
				loader.ReleaseImage(lpImage[i]);
			}
			lpImage[i]=null;
			ImagePos[i][0]=0;
			ImagePos[i][1]=0;
			ImageAlpha[i][0]=0;
			ImageAlpha[i][1]=0;
		}
		SelectCount=0;
		StringDrawStartPoint=-1;
		StringDrawEndPoint=-1;
		StringDrawCount=0;
		count=0;
		return;
	}
	
	// リリース
	void Release(){
		// init runs first so the slot images are freed before the window images and sounds.
		init();
		int i;
		for(i=0;i<11;i++){
			if(lpWindow[i]!=null){
				loader.ReleaseImage(lpWindow[i]);
			}
			lpWindow[i]=null;
		}
		// Sound slots are one digit, 0..9.
		for(i=0;i<10;i++){
			if(lpSound[i]!=null){
				loader.ReleaseSound(lpSound[i]);
			}
			lpSound[i]=null;
		}
		return;
	}

	/**
	 * Restarts sound slot 0 from a stop; exceptions from either call are swallowed so playback
	 * errors do not reach the caller.
	 */
	void playSound(){
		if(lpSound[0]!=null){
			try{lpSound[0].stop();}catch(Exception e){}
			try{lpSound[0].play();}catch(Exception e){}
		}
		return;
	}
	void SetSoundVolum(int num,int BgmVol){
		// The volume is stored in the loader even when the slot is empty, so it applies to later
		// loads that read it.
		loader.BgmVol=BgmVol;
		if(lpSound!=null && lpSound[num]!=null){
			loader.SetSoundVolum(lpSound[num],BgmVol);
		}
		return;
	}

	
	// 指定色のスポットを作成
	void spotsRect(Canvas g,int col,int alpha){
		game.d.setColor(col);
		// alpha is a percentage: 0 or less draws nothing, 100 or more fills with col as set, and
		// e.g. 50 becomes 50*255/100 = 127 of 255 opacity.
		if(alpha>0){
			if((alpha)>=100){
				game.d.fillRect(g,0,0,240,400);
			}
			else{
				game.d.setColor(game.d.getColorOfARGB((alpha*255/100)&0xff,(col>>16)&0xff,(col>>8)&0xff,(col)&0xff));
				game.d.fillRect(g,0,0,240,400);
			}
		}
		return;
	}
	
	// フラッシュ
	void Flash(Canvas fpg,Image lpBack,int flg){

		// Each frame restores lpBack from the copy in lpBack2 and overlays the colour, at 20, 60
		// and 100 percent then 60 and 20, so five frames 30 ms apart; flg 0 is white, 1 black, 2
		// red, anything else blue.
		System.gc();
		Canvas g2=new Canvas(lpBack.bmp);
		Image lpBack2=game.l.CreateImage(240,400);
		Canvas g=new Canvas(lpBack2.bmp);

		game.d.setClip(g,0,0,480,800);
		game.d.drawImage(g,lpBack, 0, 0);

		int k;
		int col;
		for(k=2;k<=10;k+=4){
			game.d.drawImage(g2,lpBack2, 0, 0);
			if(flg==0){
				col=game.d.getColorOfRGB(255,255,255);
			}
			else if(flg==1){
				col=game.d.getColorOfRGB(0,0,0);
			}
			else if(flg==2){
				col=game.d.getColorOfRGB(255,0,0);
			}
			else{
				col=game.d.getColorOfRGB(0,0,255);
			}
			game.d.setColor(col);
			spotsRect(g2,col,k*10);
			game.Flip(-1);
			loader.sleep(30);
		}
		for(k=6;k>0;k-=4){
			game.d.drawImage(g2,lpBack2, 0, 0);
			if(flg==0){
				col=game.d.getColorOfRGB(255,255,255);
			}
			else if(flg==1){
				col=game.d.getColorOfRGB(0,0,0);
			}
			else if(flg==2){
				col=game.d.getColorOfRGB(255,0,0);
			}
			else{
				col=game.d.getColorOfRGB(0,0,255);
			}
			game.d.setColor(col);
			spotsRect(g2,col,k*10);
			game.Flip(-1);
			loader.sleep(30);
		}
		// Leaves lpBack holding its original picture once the flash ends.
		game.d.drawImage(g2,lpBack2, 0, 0);
		
		loader.ReleaseImage(lpBack2);
		game.d.setColor(0);
		System.gc();
		return;
	}
	
	// 全面白くなったり、暗くなったり
	void BlackOrWhiteOut(int flg){
		System.gc();
		// Snapshots the back buffer, then stacks ten tinted fills without restoring between
		// frames, so the tint builds up; flg 1 tints white, any other value black.
		Canvas g=new Canvas(game.lpBackBuffer.bmp);
		Image lpBack2=loader.CreateImage(240,400);
		Canvas g2=new Canvas(lpBack2.bmp);

		g2.drawBitmap(game.lpBackBuffer.bmp,0,0,null);
		
		for(int k=0;k<10;k++){
			int v;
			if(flg==1){
				v=game.d.getColorOfARGB(k*255/10,255,255,255);
			}
			else{
				v=game.d.getColorOfARGB(k*255/10,0,0,0);
			}
			game.d.setColor(v);
			game.d.fillRect(g,0,0,240,400);
			game.Flip(-1);
			loader.sleep(24);
		}
		// The back buffer gets its snapshot back, but the screen still shows the faded frame until
		// the next flip.
		g.drawBitmap(lpBack2.bmp,0,0,null);
		loader.ReleaseImage(lpBack2);

		game.d.setColor(0);
		System.gc();
		return;
	}
	
	// 全面白くなったり、暗くなったり
	void BlackOrWhiteIn(int flg){
		System.gc();
		// The reverse of BlackOrWhiteOut: each of eleven frames restores the snapshot and overlays
		// an alpha falling from 255 at k=10 to 0 at k=0.
		Canvas g=new Canvas(game.lpBackBuffer.bmp);
		Image lpBack2=loader.CreateImage(240,400);
		Canvas g2=new Canvas(lpBack2.bmp);
		g2.drawBitmap(game.lpBackBuffer.bmp,0,0,null);

		for(int k=10;k>=0;k--){
			g.drawBitmap(lpBack2.bmp,0,0,null);
			if(flg==1){
				game.d.setColor(game.d.getColorOfARGB(k*255/10,255,255,255));
			}
			else{
				game.d.setColor(game.d.getColorOfARGB(k*255/10,0,0,0));
			}
			game.d.fillRect(g,0,0,240,400);
			game.Flip(-1);
			loader.sleep(24);
		}
		g.drawBitmap(lpBack2.bmp,0,0,null);
		loader.ReleaseImage(lpBack2);
		game.d.setColor(0);
		System.gc();
		return;
	}

	// スクリプト画面を半透明で重ねながら切り替える
	void BlendIn(Canvas fpg,Image lpBack,Image lpBackSub,int weit,int flg){
		System.gc();
		// Source region starts at the display width in lpBackSub; the script layer is made
		// uniformly translucent and stacked k times over the background on frame k, so it builds
		// in over 24 frames.
		int	x=game.d.width;
		int	w=480;
		int	h=480;
		Image lpBack2=game.l.CreateImage(240,400);
		Image lpBack3=game.l.CreateImage(240,400);
		Canvas g1=new Canvas(lpBack.bmp);
		Canvas g2=new Canvas(lpBack2.bmp);
		Canvas g3=new Canvas(lpBack3.bmp);
		g1.clipRect(new Rect(0,0,480,800));
		g2.clipRect(new Rect(0,0,480,800));
		g3.clipRect(new Rect(0,0,480,800));

		g3.drawBitmap(lpBackSub.bmp,new Rect(x,0,x+w,480),new Rect(0,0,w,h),null);
		
		// Passing a null script draws only the image slots and any choice menu, not the message
		// window.
		ScriptDraw(g2,null,-1);

		int RGB1[]=new int[w*h];
		lpBack2.bmp.getPixels(RGB1,0,w,0,0,w,h);
		for(int i=0;i<h;i++){
			for(int j=0;j<w;j++){
				int co=RGB1[(i)*h+j];
				// Every pixel gets alpha 0x20, about 1/8 opacity, keeping its RGB.
				RGB1[i*h+j]=0x20000000;
				RGB1[i*h+j]|=(0xffffff&co);
			}
		}
		lpBack2.bmp.setPixels(RGB1,0,w,0,0,w,h);
		
		for(int k=0;k<24;k++){
			g1.drawBitmap(lpBack3.bmp, x, 0, null);

			for(int i=k;i>0;i--){
				g1.drawBitmap(lpBack2.bmp, x, 0, null);
			}
			game.Flip(-1);
			loader.sleep(30);
		}
		loader.ReleaseImage(lpBack2);
		loader.ReleaseImage(lpBack3);
		game.d.setColor(0);
		System.gc();
		return;
	}
	
	// フラッシュ
	void Flash2(Canvas fpg,Image lpBack){

		// Three white pulses of 50, 100, 50 and 0 percent, then a black square growing from
		// (120,120) by 10 px per side each frame, reaching 480 px wide at j=24.
		Canvas g=new Canvas(lpBack.bmp);
		Image lpBack2=game.l.CreateImage(240,400);
		Canvas g2=new Canvas(lpBack2.bmp);

		g2.clipRect(0,0,480,800);
		game.d.drawImage(g2,lpBack, 0, 0);

		int k;
		int col;
		for(int i=0;i<3;i++){
			for(k=5;k<=10;k+=5){
				game.d.drawImage(g,lpBack2, 0, 0);
				col=game.d.getColorOfRGB(255,255,255);
				spotsRect(g,col,k*10);
				game.Flip(-1);
				loader.sleep(30);
			}
			for(k=5;k>=0;k-=5){
				game.d.drawImage(g,lpBack2, 0, 0);
				col=game.d.getColorOfRGB(255,255,255);
				spotsRect(g,col,k*10);
				game.Flip(-1);
				loader.sleep(30);
			}
		}
		for(int j=0;j<=24;j++){
			game.d.drawImage(g,lpBack2, 0, 0);

			game.d.setColor(game.d.getColorOfRGB(0,0,0));
			game.d.fillRect(g,120-j*10,120-j*10,j*10*2,j*10*2);
			game.Flip(-1);
			loader.sleep(30);
		}
		// 画面クリア
		game.d.fillRect(g,0,0,240,400);
		game.Flip(-1);
		
		// 戻す
		g2.clipRect(0,0,480,800);
		game.l.ReleaseImage(lpBack2);
		game.d.setColor(0);
		return;
	}
	
	
/*****************************************************************************

										スクリプト
										
*****************************************************************************/

	// MEMCPY
	String memcpy(String moji,int s,int e){
		// e is a count, not an end index: memcpy("ABCDE",1,3) gives "BCD".
		char data[]=new char[e];
		for(int i=0;i<e;i++) data[i]=moji.charAt(s+i);
		return new String(data);
	}
	 
	// MEMCNP
	int memcnp(String moji,int s,int e,String st){
		int i;
		int len=st.length();
		// Returns 1 only when e equals the length of st and the characters at s match; st running
		// past the end of moji does not match.
		if(e==len&&s+len<=moji.length()){
			for(i=0;i<len;i++){
				if(moji.charAt(s+i)!=st.charAt(i)) return 0;
			}
			return 1;
		}
		return 0;
	}
	
	// MEMCNP
	int memcnp(String moji,String st){
		// Compares only up to the shorter length, so a prefix matches: memcnp("AB","ABC") returns
		// 1, and an empty moji always returns 1.
		int i;
		int len=st.length();
		if(len>moji.length()) len=moji.length();
		for(i=0;i<len;i++){
			if(moji.charAt(i)!=st.charAt(i)) return 0;
		}
		return 1;
	}
	
	// ATOI
	int atoi(String moji,int s){
		// Reads at most eight characters from s, sign included, and stops at the first non-digit:
		// "12]" gives 12, "-5," gives -5, and a non-digit at s gives 0.
		int suu=0;
		int vec=1;
		int k;
		if(moji.length()<s+8) k=moji.length();
		else k=s+8;
		for(int i=s;i<k;i++){
			char n=moji.charAt(i);
			if(i==s&&n=='-') vec=-1;
			else{
				if('0'>n||n>'9') return suu*vec;
				suu*=10;
				suu+=n-0x30;
			}
		}
		return suu*vec;
	}
	
	// 必要な文字だけ取ってくる
	int DrawText(Canvas g,String m,int len,int x,int y){
		// Splits at CR or LF and draws each line with its break character; runs of breaks are
		// skipped, so blank lines collapse. Returns 14 plus 14 per line drawn.
		int i,j,k;
		String moji;
		game.d.setFont(0);
		
		int height=14;
		int ay=14;
		// Pre-subtracting the line height puts the first line at the passed y.
		y-=ay;
		try{
			// Re-reads the string's bytes in the platform charset as UTF-8, falling back to the
			// original string if that throws.
			moji=new String(m.getBytes(),"UTF-8");
		}catch(Exception e){
			moji=m;
		}
		k=moji.length();
		if(len>k) len=k;
		for(j=i=0;i<len;i++){
			if(i>=len-1||memcnp(moji,i,1,"\r")==1||memcnp(moji,i,1,"\n")==1){
				game.d.setColor(game.d.getColorOfRGB(255,255,255));
				game.d.drawString(g,moji.substring(j,i+1),x,y+ay);
				for(i++;i<len;i++){
					if(moji.charAt(i)!='\r'&&moji.charAt(i)!='\n'){
						j=i;
						i--;
						break;
					}
				}
				ay+=height;
			}
		}
		return ay;
	}
	
	// 必要な文字だけ取ってくる
	int DrawText2(Canvas g,String m,int len,int x,int y){
		// Lines break only at "\r\n"; a '[' skips ahead to the next "\r\n\r\n", so bracketed
		// commands up to a blank line are not drawn. The first line lands at y+14.
		int i=0,j,k;
		String moji;
		game.d.setFont(0);
		
		int height=14;
		int ay=14;
		moji=m;
		k=moji.length();
		if(len>k) len=k;
		for(j=i=0;i<len;i++){
			if(moji.charAt(i)=='['){
				for(;i<len-4;i++){
					if(moji.charAt(i)=='\r'&&moji.charAt(i+1)=='\n'
					&& moji.charAt(i+2)=='\r'&&moji.charAt(i+3)=='\n'){
						i+=4;
						j=i;
						i--;
						break;
					}
				}
			}
			else if(i>=len-1||(moji.charAt(i)=='\r'&&moji.charAt(i+1)=='\n')){
				game.d.setColor(game.d.getColorOfRGB(255,255,255));
				game.d.drawString(g,moji.substring(j,i+1),x,y+ay);
				i++;i++;
				ay+=height;
				j=i;
				i--;
			}
		}
		return ay;
	}
	
	// 必要な文字だけ取ってくる
	int DrawText3(Canvas g,String m,int len,int x,int y){
		// Same line splitting as DrawText, with no charset re-read, no y adjustment, and a grey
		// copy one pixel lower under each white line.
		int i,j,k;
		String moji;
		game.d.setFont(0);
		
		int height=14;
		int ay=14;
		moji=m;
		k=moji.length();
		if(len>k) len=k;
		for(j=i=0;i<len;i++){
			if(i>=len-1||memcnp(moji,i,1,"\r")==1||memcnp(moji,i,1,"\n")==1){
				game.d.setColor(game.d.getColorOfRGB(128,128,128));
				game.d.drawString(g,moji.substring(j,i+1),x,y+1+ay);
				game.d.setColor(game.d.getColorOfRGB(255,255,255));
				game.d.drawString(g,moji.substring(j,i+1),x,y+ay);
				for(i++;i<len;i++){
					if(moji.charAt(i)!='\r'&&moji.charAt(i)!='\n'){
						j=i;
						i--;
						break;
					}
				}
				ay+=height;
			}
		}
		return ay;
	}
	
	// JUMP
	int Jump(String moji,int len,int i,String rabel){
		// rabel includes its closing ']', so for "A1]" (ln 3) it looks for "[A1]" with '[' at j
		// and ']' at j+3, returning j+4, just past the ']'. If no match is found, i comes back
		// unchanged.
		int j,ln=rabel.length();
		for(j=i;j<len-ln;j++){
			if(moji.charAt(j)=='['&&moji.charAt(j+ln)==']'){
				if(memcnp(moji,j+1,ln,rabel)==1){
					i=j+1+ln;
					break;
				}
			}
		}
		return i;
	}
	
	// BJUMP
	int BJump(String moji,int len,int i,String rabel){
		// Same match as Jump but scanning backward from i-ln toward the start of the script.
		int j,ln=rabel.length();
		for(j=i-ln;j>=0;j--){
			if(moji.charAt(j)=='['&&moji.charAt(j+ln)==']'){
				if(memcnp(moji,j+1,ln,rabel)==1){
					i=j+1+ln;
					break;
				}
			}
		}
		return i;
	}
	
	//スクリプト処理
	int Script(Canvas g,Image lpBack,Image lpBack2,String moji,int len){
		int i,j,k;
		int Num;
		String rabel="";
		int ret;
		int EndFlg=0;
		// [D] draws the scene both here and on g, so BlendIn has a copy to blend from.
		Canvas gb=new Canvas(lpBackBufferSub.bmp);
		int NoveStFlg=0;

		// A choice shown by the previous call is resolved here: the chosen label plus "]" is
		// searched forward from the cursor.
		if(StopFlg!=0){
			count=Jump(moji,len,count,new StringBuilder(String.valueOf(LabelText[SelectSel])).append("]").toString());
			StopFlg=0;
		}
		
		// Commands run only once the current block is fully revealed; the starting values -1, -1
		// and 0 pass this test. Otherwise the else branch completes the reveal instead of
		// advancing.
		if((StringDrawEndPoint-StringDrawStartPoint)<=StringDrawCount){
			for(i=count;i<len;i++){

				// Comment lines are skipped; i is left on the line end so the loop's i++ steps
				// past it.
				if(memcnp(moji,i,2,"//")==1){
					for(j=i;j<len;j++){
						if(memcnp(moji,j,1,"\n")==1||memcnp(moji,j,2,"\r\n")==1){
							if(memcnp(moji,j,1,"\n")==1) i=j;
							else i=j+1;
							break;
						}
					}
				}
				else if(memcnp(moji,i,1,"[")==1){
					// Reads one command. Every branch leaves the while by break except NVY, which
					// steps one character and loops to test for another command there.
					i++;
					while(i<len){

						// WINタイプ
						if(memcnp(moji,i,2,"WT")==1){
							i+=2;
							WindowType=atoi(moji,i);
							// WT1 also makes the end of this call record NoveStringStartPoint.
							if(WindowType==1) NoveStFlg=1;
							break;
						}
						// ノベルウィンドウのX座標
						if(memcnp(moji,i,4,"NVX,")==1){
							i+=4;
							NovePosX=atoi(moji,i);
						}
						// ノベルウィンドウのY座標
						if(memcnp(moji,i,4,"NVY,")==1){
							i+=4;
							NovePosY=atoi(moji,i);
							i++;
							continue;
						}
						// 選択肢
						if(memcnp(moji,i,4,"SEL,")==1){
							// "[SEL,Yes,No]" stores "Yes" and "No" as labels 0 and 1 with
							// SelectCount 2. The cursor returns to where this call began, and the
							// delimiter scan below moves it to the first ']' or line end.
							StopFlg=1;
							SelectCount=0;
							i+=4;
							for(int p=i,q=0,jj=i;jj<len;jj++){
								q++;
								if(memcnp(moji,jj,1,",")==1||memcnp(moji,jj,1,"]")==1){
									LabelText[SelectCount]=memcpy(moji,p,q-1);
									p=jj+1;
									q=0;
									SelectCount++;
								}
								if(memcnp(moji,jj,1,"]")==1){
									break;
								}
							}
							i=count;
							break;
						}
						// フラッシュ
						if(memcnp(moji,i,6,"FLASH,")==1){
							i+=6;
							Num=atoi(moji,i);
							Flash(g,lpBack,Num);
						}
						// フラッシュ
						else if(memcnp(moji,i,6,"FLASH2")==1){
							i+=6;
							Flash2(g,lpBack);
						}
						// 描画
						else if(memcnp(moji,i,2,"D]")==1){
							i+=2;
							g.drawBitmap(lpBack2.bmp, 0, 0, null);
							gb.drawBitmap(lpBack.bmp, 0, 0, null);
							ScriptDraw(gb,moji,len);
							ScriptDraw(g,moji,len);
						}
						// MAP
						else if(memcnp(moji,i,4,"MAP]")==1){
							// Redraws the map centred on the player, offset 240/2-16 = 104, and
							// copies the result to lpBack2 so a later [D] uses it as background.
							i+=4;
							game.MapDraw(game.mapdata,game.chipdata,game.placedata,game.lpChImg,
								-game.xx+(240/2)-16,-game.yy+(240/2)-16,game.vect,game.movp,
								game.chiptype);
							Canvas g2c=new Canvas(lpBack2.bmp);
							g2c.drawBitmap(game.lpBackBuffer.bmp, 0, 0, null);
						}
						// フリップ
						else if(memcnp(moji,i,5,"FLIP]")==1){
							i+=5;
							game.Flip(-1);
						}
						// BlackOrWhiteOut
						else if(memcnp(moji,i,3,"FO,")==1){
							i+=3;
							Num=atoi(moji,i);
							BlackOrWhiteOut(Num);
						}
						// BlackOrWhiteIn
						else if(memcnp(moji,i,3,"FI,")==1){
							i+=3;
							Num=atoi(moji,i);
							BlackOrWhiteIn(Num);
						}
						else if(memcnp(moji,i,3,"BL,")==1){
							i+=3;
							Num=atoi(moji,i);
							BlendIn(g,lpBack,lpBackBufferSub,Num,0);
						}
						// 画像読み込み
						else if(memcnp(moji,i,2,"I,")==1){
							// The slot number is taken as one digit: i+=2 skips it and the comma,
							// so "[I,3,face.png]" loads "face.png" into slot 3.
							i+=2;
							Num=atoi(moji,i);
							if(lpImage[Num]!=null){
								loader.ReleaseImage(lpImage[Num]);
							}
							i+=2;
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,"]")==1){
									if(memcnp(moji,i,4,"null")==1) lpImage[Num]=null;
									else lpImage[Num]=loader.LoadImage(""+moji.substring(i,k));
									// A new image starts at y=10000, hidden by ScriptDraw, until
									// an Ip command places it.
									ImagePos[Num][0]=ImagePos[Num][1]=10000;
									ImageAlpha[Num][0]=100;
									i=k;
									break;
								}
							}
						}
						// 画像ポジション
						else if(memcnp(moji,i,3,"Ip,")==1){
							// "[Ip,3,40,120]" puts slot 3 at x 40, y 120; the first value ends at
							// the comma, the second at ']'.
							i+=3;
							Num=atoi(moji,i);
							i+=2;
							for(int ii=0;ii<2;ii++){
								for(int jj=i;jj<len;jj++){
									if(memcnp(moji,jj,1,",")==1||memcnp(moji,jj,1,"]")==1){
										ImagePos[Num][ii]=atoi(moji,i);
										i=jj+1;
										break;
									}
								}
							}
						}
						// 画像アルファ
						else if(memcnp(moji,i,3,"Ia,")==1){
							// Stores one value, ended by ']', in ImageAlpha[Num][0].
							i+=3;
							Num=atoi(moji,i);
							i+=2;
							for(int ii=0;ii<1;ii++){
								for(int jj=i;jj<len;jj++){
									if(memcnp(moji,jj,1,"]")==1){
										ImageAlpha[Num][ii]=atoi(moji,i);
										i=jj+1;
										break;
									}
								}
							}
						}
						// 音楽・音声読み込み
						else if(memcnp(moji,i,2,"B,")==1){
							i+=2;
							// The slot is parsed from exactly one character, so slots 0 to 9 are
							// reachable and a non-digit throws NumberFormatException.
							Num=Integer.parseInt(moji.substring(i,i+1));
							i+=2;
							if(lpSound[Num]!=null){
								loader.ReleaseSound(lpSound[Num]);
							}
							lpSound[Num]=null;
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,"]")==1){
									if(memcnp(moji,i,4,"null")==1) lpSound[Num]=null;
									else lpSound[Num]=loader.LoadSound(""+moji.substring(i,k),Num);
									i=k;
									break;
								}
							}
						}
						// bgm・音声の再生
						else if(memcnp(moji,i,5,"PLAY,")==1){
							i+=5;
							Num=Integer.parseInt(moji.substring(i,i+1));
							if(lpSound[Num]!=null) lpSound[Num].play();
						}
						// bgm・音声の停止
						else if(memcnp(moji,i,5,"STOP,")==1){
							i+=5;
							Num=Integer.parseInt(moji.substring(i,i+1));
							if(lpSound[Num]!=null) lpSound[Num].stop();
						}
						// bgm・音声のループ
						else if(memcnp(moji,i,5,"LOOP,")==1){
							i+=5;
							Num=Integer.parseInt(moji.substring(i,i+1));
							if(lpSound[Num]!=null) loader.SetSoundLoop(lpSound[Num]);
							if(lpSound[Num]!=null) lpSound[Num].play();
						}
						// スクリプト終了
						else if(memcnp(moji,i,4,"END]")==1){
							// EndFlg is the return value and also stops the command loop below.
							i+=4;
							EndFlg=1;
						}
						// シナリオジャンプ
						else if(memcnp(moji,i,5,"JUMP,")==1){
							// "[JUMP,A1]" keeps "A1]" with its bracket, as Jump expects, and
							// continues after the command if no "[A1]" exists.
							i+=5;
							rabel="";
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,"]")==1){
									rabel=moji.substring(i,k+1);
									i=k+1;
									break;
								}
							}
							i=Jump(moji,len,i,rabel);
						}
						// シナリオBジャンプ
						else if(memcnp(moji,i,6,"BJUMP,")==1){
							i+=6;
							rabel="";
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,"]")==1){
									rabel=moji.substring(i,k+1);
									i=k+1;
									break;
								}
							}
							i=BJump(moji,len,i,rabel);
						}
						// 乱数
						else if(memcnp(moji,i,2,"R,")==1){
							// "[R,5,6]" sets Flg[5] to the absolute value of a random int modulo
							// 6, so 0 to 5.
							i+=2;
							Num=atoi(moji,i);
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,",")==1||memcnp(moji,k,1,"]")==1){
									if(memcnp(moji,k,1,",")==1) i=k+1;
									else i=k;
									break;
								}
							}
							k=atoi(moji,i);
							Flg[Num]=rand.nextInt()%k;
							if(Flg[Num]<0) Flg[Num]=-Flg[Num];
						}
						// フラグ
						else if(memcnp(moji,i,3,"FLG")==1){
							// "[FLG12+=3]" adds 3 to Flg[12] and "[FLG12=FLG4]" copies Flg[4]; the
							// operator scan stops at the first two-character compound or bare '='.
							i+=3;
							Num=atoi(moji,i);
							// 演算子をさがす
							for(k=i;k<len;k++){
								if(memcnp(moji,k,2,"+=")==1||memcnp(moji,k,2,"-=")==1||
									memcnp(moji,k,2,"*=")==1||memcnp(moji,k,2,"/=")==1||
									memcnp(moji,k,1,"=")==1){
									i=k;
									break;
								}
							}
							if(memcnp(moji,i,5,"+=FLG")==1){
								Flg[Num]+=Flg[atoi(moji,i+5)];
							}
							else if(memcnp(moji,i,5,"-=FLG")==1){
								Flg[Num]-=Flg[atoi(moji,i+5)];
							}
							else if(memcnp(moji,i,5,"*=FLG")==1){
								Flg[Num]*=Flg[atoi(moji,i+5)];
							}
							else if(memcnp(moji,i,5,"/=FLG")==1){
								Flg[Num]/=Flg[atoi(moji,i+5)];
							}
							else if(memcnp(moji,i,4,"=FLG")==1){
								Flg[Num]=Flg[atoi(moji,i+4)];
							}
							else if(memcnp(moji,i,2,"+=")==1){
								Flg[Num]+=atoi(moji,i+2);
							}
							else if(memcnp(moji,i,2,"-=")==1){
								Flg[Num]-=atoi(moji,i+2);
							}
							else if(memcnp(moji,i,2,"*=")==1){
								Flg[Num]*=atoi(moji,i+2);
							}
							else if(memcnp(moji,i,2,"/=")==1){
								Flg[Num]/=atoi(moji,i+2);
							}
							else if(memcnp(moji,i,1,"=")==1){
								Flg[Num]=atoi(moji,i+1);
							}
						}
						// 条件ジャンプ
						else if(memcnp(moji,i,6,"IF(FLG")==1){
							// "[IF(FLG3>=2)L1]" jumps to "[L1]" when Flg[3] is at least 2. The
							// scan stops at the first '<' or '>', so "<=" and ">=" are tested
							// before the single-character forms.
							ret=0;
							i+=6;
							Num=atoi(moji,i);
							// 比較演算子をさがす
							for(k=i;k<len;k++){
								if(memcnp(moji,k,2,"==")==1||memcnp(moji,k,2,"!=")==1||
									memcnp(moji,k,1,"<")==1||
									memcnp(moji,k,1,">")==1){
									i=k;
									break;
								}
							}
							if(memcnp(moji,i,2,"==")==1){
								i+=2;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]==k) ret=1;
							}
							else if(memcnp(moji,i,2,"!=")==1){
								i+=2;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]!=k) ret=1;
							}
							else if(memcnp(moji,i,2,"<=")==1){
								i+=2;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]<=k) ret=1;
							}
							else if(memcnp(moji,i,2,">=")==1){
								i+=2;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]>=k) ret=1;
							}
							else if(memcnp(moji,i,1,"<")==1){
								i+=1;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]<k) ret=1;
							}
							else if(memcnp(moji,i,1,">")==1){
								i+=1;
								if(memcnp(moji,i,3,"FLG")==1) k=Flg[atoi(moji,i+3)];
								else k=atoi(moji,i);
								if(Flg[Num]>k) ret=1;
							}
							// 閉じ括弧をさがす
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,")")==1){
									i=k+1;
									break;
								}
							}
							// The label runs from just after ')' through ']', matching what Jump
							// expects.
							for(k=i;k<len;k++){
								if(memcnp(moji,k,1,"]")==1){
									rabel=moji.substring(i,k+1);
									i=k+1;
									break;
								}
							}
							if(ret==1){
								i=Jump(moji,len,i,rabel);
							}
						}
						else{
							// Unknown command: i is placed just before its ']' for the delimiter
							// scan.
							for(j=i;j<len;j++){
								if(memcnp(moji,j,1,"]")==1){
									i=j-1;break;
								}
							}
						}
						break;
					}
					// 命令の区切りまで進める
					for(j=i;j<len;j++){
						if(memcnp(moji,j,1,"]")==1||memcnp(moji,j,1,"\n")==1||memcnp(moji,j,2,"\r\n")==1){
							if(memcnp(moji,j,1,"]")!=1&&memcnp(moji,j,1,"\n")!=1) i=j+1;
							else i=j;
							break;
						}
					}
				}
				// 次の行
				else if(memcnp(moji,i,1,"\n")==1){
					i+=0;
				}
				// 次の行
				else if(memcnp(moji,i,2,"\r\n")==1){
					i+=1;
				}
				else{
					// Plain text forms a block up to the next blank line; its bounds are recorded,
					// the reveal restarts at 0, the cursor moves past the blank line and this call
					// stops. With no blank line ahead, the bounds stay as they were and the cursor
					// stays on the text.
					for(j=i;j<len;j++){
						if(memcnp(moji,j,2,"\n\n")==1||memcnp(moji,j,4,"\r\n\r\n")==1){
							StringDrawStartPoint=i;
							StringDrawEndPoint=j;
							StringDrawCount=0;
							if(memcnp(moji,j,4,"\r\n\r\n")==1) i=j+4;
							else i=j+2;
							break;
						}
					}
					break;
				}
				if(EndFlg==1||StopFlg==1) break;
			}
			// Saves the position so the next call resumes here.
			count=i;
			if(WindowType==1&&NoveStFlg==1){
				NoveStringStartPoint=StringDrawStartPoint;
			}
		}
		else{
			StringDrawCount=StringDrawEndPoint-StringDrawStartPoint;
		}

		return EndFlg;
	}
	
	/**
	 * Draws image slots 0 to 9 in order, so higher slots cover lower ones, then the window and
	 * text, then any choice menu.
	 */
	void ScriptDraw(Canvas g,String moji,int length){

		int j;
		int i;
		int pox[]=new int[4];
		// Window positions for WindowType 0 to 2; text starts 5 px right of and 15 px below the
		// window's corner.
		pox[0]=10;pox[1]=30;pox[2]=20;pox[3]=999;
		int poy[]=new int[4];
		poy[0]=170;poy[1]=170;poy[2]=170;poy[3]=999;
		
		// 画像
		for(i=0;i<10;i++){
			if(lpImage[i]!=null&&ImagePos[i][1]<999){
				game.d.drawImage(g,lpImage[i],ImagePos[i][0],ImagePos[i][1]);
			}
		}
		if(length>0&&moji!=null){
			// シナリオ文字列をセットした場合
			if(WindowType<=2&&lpWindow[WindowType+1]!=null){
				game.d.drawImage(g,lpWindow[WindowType+1],pox[WindowType],poy[WindowType]);
				if(StringDrawStartPoint>=0&&StringDrawEndPoint>=0){
					// One more character is revealed per call, capped at the full script length;
					// DrawText cuts it to the block's length.
					StringDrawCount++;
					if(StringDrawCount>length) StringDrawCount=length;
					DrawText(g,moji.substring(StringDrawStartPoint,StringDrawEndPoint),StringDrawCount,pox[WindowType]+5,poy[WindowType]+5+15-5);
				}
			}
			else{
				// With no window to show, the reveal is marked complete so the next Script call
				// advances.
				StringDrawCount=length;
			}
		}
		if(StopFlg!=0){
			int h=-3;
			// Centres the menu on y 100: three choices give 100-1*20 = 80 because of integer
			// division.
			j=100-SelectCount/2*20;
			if(lpWindow[3]!=null){
				// lpWindow[3] is cut into a top edge from source y 0, one row per choice from y
				// 20, and a bottom edge from y 50.
				game.d.drawScaledImage(g,lpWindow[3],20,j,200,20,0,0,200,20);
				for(i=0;i<SelectCount;i++){
					game.d.drawScaledImage(g,lpWindow[3],20,i*20+j+20,200,20,0,20,200,20);
				}
				game.d.drawScaledImage(g,lpWindow[3],20,i*20+j+20,200,20,0,50,200,20);
			}
			for(i=0;i<SelectCount;i++){
				game.d.setFont(0);
				game.d.setColor(game.d.getColorOfRGB(128,128,128));
				game.d.drawStringC(g,LabelText[i],1,i*20+j+30+h+1);
				game.d.setColor(game.d.getColorOfRGB(255,255,255));
				game.d.drawStringC(g,LabelText[i],0,i*20+j+30+h);
				if(i==SelectSel){
					game.d.drawImage(g,lpWindow[0],40,i*20+j+30+h+1);
				}
			}
		}
		return;
	}

	// 中央から上下に広がるように画像を描画
	void drawLineImage(Canvas fpg,Image lpBack,int x,int y,int w,int h,int rx,int ry,int rw,int rh,float plm){
		// plm from 0 to 1 opens the image outward from its middle row: 1 or more draws it whole, 0
		// or less nothing.
		int i,j,p;
		if(plm>=1){
			game.d.drawScaledImageOfRoll(fpg,lpBack,x,y,w,h,rx,ry,rw,rh);
		}
		else if(plm<=0){}
		else{
			p=0;
			// p is the half-height of the solid band. For h=100 and plm 0.5, p = 60*0.5-10 = 20,
			// so 40 middle rows are drawn plus single rows at offsets 20, 21, 23 and 26 each side,
			// the widening gaps giving a ragged edge.
			p+=(int)((h/2+10)*plm);
			p-=10;
			for(i=1,j=p;j<p+10;j+=i){
				if(j>=0&&j<=h){
					if(h/2-j>=0){
						game.d.drawScaledImageOfRoll(fpg,lpBack,x,(h/2+y)-j,w,1,rx,(rh/2+ry)-j,rw,1);
					}
					if(h/2+j<=h){
						game.d.drawScaledImageOfRoll(fpg,lpBack,x,(h/2+y)+j,w,1,rx,(rh/2+ry)+j,rw,1);
					}
					i++;
				}
			}
			if(p>=0&&p<=h){
				game.d.drawScaledImageOfRoll(fpg,lpBack,x,(h/2+y)-p,w,p*2,rx,(rh/2+ry)-p,rw,ry+p*2);
			}
		}
	}
	
	// 必要な文字だけ取ってくる
	void DrawText(Canvas g,String moji,int len,int x,int y,Image[] lpChip){
		int i,j,k,cnt=0;
		game.d.setFont(0);
		int height=0;
		k=moji.length();
		if(len>k) len=k;
		int ay=1;
		for(i=0;i<len;i++){
			// A marker shows while its line's distance d = y+ay-180 is within the image height H.
			// Above 180 it opens by (H+d)/24 and below by (H-d)/24: for H 48, d -40 gives 0.33 and
			// d 30 gives 0.75.
			if(cnt<20&&memcnp(moji,i,3,"[B]")==1){
				i+=2;j=i+1;
				if(lpChip[cnt]!=null&&
					-lpChip[cnt].getHeight()<y+ay-180&&
					y+ay-180<lpChip[cnt].getHeight()){
					if(y+ay-180<0){
						drawLineImage(g,lpChip[cnt],
							240-(lpChip[cnt].getWidth()/2),
							400-(lpChip[cnt].getHeight()/2),
							lpChip[cnt].getWidth(),
							lpChip[cnt].getHeight(),0,0,
							lpChip[cnt].getWidth(),
							lpChip[cnt].getHeight(),
							(float)(lpChip[cnt].getHeight()+(y+ay-180))/24);
					}
					else{

						drawLineImage(g,lpChip[cnt],
							240-(lpChip[cnt].getWidth()/2),
							400-(lpChip[cnt].getHeight()/2),
							lpChip[cnt].getWidth(),
							lpChip[cnt].getHeight(),0,0,
							lpChip[cnt].getWidth(),
							lpChip[cnt].getHeight(),
							(float)-(y+ay-180-lpChip[cnt].getHeight())/24);
					}
				}
				cnt++;
			}
			else{
				if(i>=len-1||memcnp(moji,i,1,"\r")==1||memcnp(moji,i,1,"\n")==1){
					// Only i++ belongs to the if; with the i-- after it, a '\r' moves one extra so
					// "\r\n" counts as one line break.
					if(memcnp(moji,i,1,"\r")==1) i++;i++;
					i--;
					ay+=18;
				}
			}
		}
		ay=1;
		for(j=i=0;i<len;i++){
			if(memcnp(moji,i,3,"[B]")==1){
				i+=2;j=i+1;
			}
			else{
				if(i>=len-1||memcnp(moji,i,1,"\r")==1||memcnp(moji,i,1,"\n")==1){
					// Lines are drawn only while their y lies between -14 and 428; those outside
					// still take their 18 px.
					if(-14<y+1+ay+height&&
						y+1+ay+height<428){
						game.d.setColor(game.d.getColorOfRGB(255,255,255));
						game.d.drawString(g,moji.substring(j,i+1),x,y+ay+height);
					}
					if(memcnp(moji,i,1,"\r")==1) i++;i++;
					j=i;
					i--;
					ay+=18;
				}
			}
		}
		return;
	}
	

	
}
