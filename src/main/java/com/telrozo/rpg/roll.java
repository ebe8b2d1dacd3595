/*
 * Runs the game's ranking screen and its network exchange. Local scores live in game.s.text1 as
 * eleven fixed 15-character records, each a 6-character name followed by a 9-digit score.
 * GetSCData reads that string, SetSCData rebuilds the whole of it, and SaveScr inserts a new score
 * and saves. ScrMode draws the top ten and handles touch input. For the network, NetMode can
 * upload one 25-character record, then downloads up to ten such records, rewrites them into
 * text1's layout and shows them through a nested ScrMode before it restores text1, text4 and
 * text5.
 */
package com.telrozo.rpg;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;

public class roll {

	GameMain game;

	// the ranking server and the pages; the system property rpg.webtop points them elsewhere
	String webtop = System.getProperty("rpg.webtop", "http://game-site.example/sp/");
	/**
	 * These are built once from webtop when the object is created, so a later change to webtop
	 * does not move them.
	 */
	String webrank = webtop + "app/rpg_rank.php";
	String websetumei = webtop + "app/rpg_ex.php";
	String webhint = webtop + "app/rpg_hint.php";
	/**
	 * This is the base for the id.cgi, id.txt, cgi.cgi and data.txt requests below.
	 */
	String website  = webtop + "app/rpg/"; 

	public roll(GameMain t) 
	{
		game = t;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * The posted Runnable reads this field when it runs, not when GoSite is called, so the last
	 * value set wins.
	 */
	String sendsite = "";
	void GoSite(int t)
	{
		// Any t outside 0..3 leaves sendsite unchanged, so the previously chosen page opens again.
		if(t == 0)
			sendsite = webtop;
		else if(t == 1)
			sendsite = webrank;
		else if(t == 2)
			sendsite = websetumei;
		else if(t == 3)
			sendsite = webhint;

		// A zero delay still defers startActivity to the handler's thread; ACTION_VIEW lets the
		// system choose an app for the URI.
		game.handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(sendsite));
				game.activity.startActivity(intent);
			}
		} , 0);

	}


	/**
	 * Parses at most 8 characters starting at s, and stops at the first character that is neither
	 * a digit nor '-'. For example, "00123x" gives 123, and an empty window gives 0.
	 */
	int atoi(String moji,int s)
	{
		int suu = 0;
		int vec = 1;
		int len = moji.length();
		char n;
		for(int i = s;(i < s+8) && (i < len);i++){
			n = moji.charAt(i);
			// A '-' anywhere in the window makes the result negative, so "12-3" gives -123.
			if(n == '-')
				vec = -1;
			else if(('0' <= n && n <= '9')){
				suu *= 10;
				suu += n - '0';
			}else
				break;
		}

		return	suu*vec;
	}
	String GetNetID()
	{
		String ret = "";
		byte data[] = new byte[13];


		if(game.LocaleFlg == 0)
			DrawMessage("联网中");
		else
			DrawMessage("communication");

		// Only the first of the 13 zero bytes is sent.
		if(game.net.writeByte(website + "id.cgi", data, 1) == 0){

			if(game.LocaleFlg == 0)
				game.Dia.Show4("确定","联网失败");
			else
				game.Dia.Show4("confirmation","communication is failure");

			return "";
		}

		data = game.net.readByte(website + "id.txt",8);
		if (data == null)
			return "";


		String m = new String(data);
		// Keeps the low five decimal digits of the server's number, so 1234567 becomes 34567.
		int suu = atoi(m,0)%100000;
		int ct = (int)(System.currentTimeMillis()%100000);

		// Appends the five low digits of the clock in reverse order, so ct=12345 gives "54321".
		for(int i = 0;i < 5;i++){
			ret += (int)((ct%(int)Math.pow(10,i+1))/Math.pow(10,i));	  
		}
		// Then appends suu's five digits, most significant first and zero padded. With suu=678 the
		// ID becomes "5432100678", which is always 10 characters long.
		for(int k = 100000;k > 1;k = k/10){
			int i = (suu%k)/(k/10);
			ret += i;		  
		}

		return ret;
	}

	/**
	 * Multiplies s by itself p times; p of 0 or less returns 1.
	 */
	int lpow(int s,int p)
	{
		int A = 1;
		for(int i = 0;i < p;i++){
			A = A*s;
		}
		return A;
	}

	/**
	 * Draws suu right-aligned so that its last 10-pixel glyph ends at x. Only the low 9 digits are
	 * drawn, with no leading zeros, and a single 0 is drawn for zero.
	 */
	void drawSuu(Canvas g,Image lpChImg,long suu,int x,int y)
	{
		int j = 0,k = 0;
		//上位から0を飛ばし、ケタ数を数える
		for(int i = 0;i < 9;i++){
			if(j != 0 || i == 8 || (suu/lpow(10,8-i)%10)*10 != 0)
				j++;
		}

		for(int i = 0;i < 9;i++){
			if(k != 0 || i == 8 || (suu/lpow(10,8-i)%10)*10 != 0)
			{
				// Each digit steps 11 pixels, and the source column is digit*10 in the glyph
				// strip. For suu=42, j=2, so the 4 is drawn at x-22 and the 2 at x-11.
				game.d.drawScaledImage(g,lpChImg,
						x+k*11-j*11,y,10,10,
						(int)((suu/lpow(10,8-i)%10)*10L),0,10,10);
				k++;
			}
		}
	}
	void DrawBoldC(Canvas g,String Moji,int x,int y,int col0,int col1)
	{

		game.d.setColor(col1);
		game.d.drawStringC(g,Moji,x+0,y+0);

	}

	void DrawBold(Canvas g,String Moji,int x,int y,int col0,int col1)
	{
		game.d.setColor(col1);
		game.d.drawString(g,Moji,x,y);

	}

	//数値を文字列にフォーマットする
	String formatNum(int num, int len)
	{
		// Values that already have len or more characters come back unchanged; 42 with len 9 gives
		// "000000042".
		String Moji = num + "";
		while (Moji.length() < len)
			Moji = "0" + Moji;
		return Moji;
	}

	String formatString(String st,int Num)
	{
		// Pads with 20 spaces and then cuts to Num characters, so Num may exceed st's length by at
		// most 20.
		String Moji = "                    ";
		st += Moji;
		return st.substring(0,Num);
	}

	/**
	 * Splits downloaded text into up to ten 25-character records: the name is characters 0..5 and
	 * the score is 6..14. The last 10 characters of each record are not read here.
	 */
	void GetSCData2(String tt,int sc[],String st[]){

		int j = tt.length();

		for(int i = 0;i < 10;i++){
			// The strict comparison needs at least one character past the score field; otherwise
			// the slot gets score 0 and a blank name.
			if(i*25+6+9 < j)
			{
				String m = tt.substring(i*25+6,i*25+6+9);
				try {
					sc[i] = Integer.parseInt(m);
				} catch (NumberFormatException e) {
					sc[i] = 0;
				}
			}
			else
				sc[i] = 0;
		}

		for(int i = 0;i < 10;i++){
			if(i*25+6+9 < j)
			{
				st[i] = tt.substring(i*25,i*25+6);
			}
			else
				st[i] = "      ";
		}

	}

	//ネット通信処理//0:取得  1:送信
	int NetMode(int type)
	{
		// Type 0 only downloads the ranking; any other type first uploads the player's entry and
		// stops on failure. Every return puts back the caller's text1, text4 and text5.
		int sc[] = new int[15];//スコア
		String st[] = new String[15];//名前
		int sc2[] = new int[15];//スコア
		String st2[] = new String[15];//名前

		String txt = game.s.text1;
		String txt4 = game.s.text4;//名前
		String txt3 = game.s.text5;//ネット識別ID

		// GetSCData2 fills only slots 0..9, so slot 10 keeps these blanks and becomes an empty
		// eleventh record.
		for(int i = 0;i < 11;i++){
			sc2[i] = 0;
			st2[i] = "      ";
		}
		// Slot 0 is kept and 1..10 are cleared, but a successful download overwrites slots 0..10
		// before they are used.
		GetSCData(sc, st);
		for(int i = 1;i < 11;i++){
			sc[i] = 0;
			st[i] = "      ";
		}

		if(type != 0){

			//データを送信

			String tt = txt4+"          ";
			byte data[];
			try {
				data = tt.getBytes("GBK");
			} catch (Exception e) {
				data = tt.getBytes();
			}
			String tt1;
			try {
				tt1 = new String(data,0,data.length,"GBK");
			} catch (Exception e) {
				tt1 = new String(data);
			}
			// The name was padded with 10 spaces, so it always has 6 characters to cut.
			tt1 = tt1.substring(0,6);
			// Characters 6..14 of text1 are the score field of local record 0; the padding keeps
			// the substring valid when text1 is short.
			tt1 += (txt+"                         ").substring(6,15);
			// text5 must hold at least 10 characters, which GetNetID supplies.
			tt1 += txt3.substring(0,10);

			data = null;
			try {
				data = tt1.getBytes("GBK");
			} catch (Exception e) {
				data = tt1.getBytes();
			}

			if(data != null) {
				if(game.LocaleFlg == 0)
					DrawMessage("联网中");
				else
					DrawMessage("communication");

				if(game.net.writeByte(website + "cgi.cgi", data, data.length) == 0){

					if(game.LocaleFlg == 0)
						game.Dia.Show4("确定", "联网失败");
					else
						game.Dia.Show4("confirmation", "communication is failure");

					game.s.text1 = txt;
					game.s.text4 = txt4;
					game.s.text5 = txt3;
					return 0;//ネット通信失敗
				}

			}
		}

		//データを受信


		if(game.LocaleFlg == 0)
			DrawMessage("联网中");
		else
			DrawMessage("communication");

		// This is ten 25-character records plus one more 25-character block, 275 bytes in all.
		int len = 25*10 + 6 + 9 + 10;
		byte data2[] = game.net.readByte(website + "data.txt",len);

		// Fewer than 4 bytes is treated the same as no reply.
		if (data2 == null || data2.length < 4) {

			if(game.LocaleFlg == 0)
				game.Dia.Show4("确定","联网失败");
			else
				game.Dia.Show4("confirmation","communication is failure");

			game.s.text1 = txt;
			game.s.text4 = txt4;
			game.s.text5 = txt3;
			return 0;
		}

		int length = data2.length;
		try {
			game.s.text1 = new String(data2,0,length,"GBK");
		} catch (Exception e2) {
			game.s.text1 = new String(data2,0,length);
		}

		GetSCData2(game.s.text1,sc2,st2);

		for(int i = 0;i < 11;i++){
			sc[i] = sc2[i];
			st[i] = st2[i];
		}


		// Putting the download into text1 in the local 15-character layout lets the nested
		// ScrMode, with NetType 2 or 3, show it in place of local scores. Any NetType other than 0
		// hides the send button.
		SetSCData(sc,st);

		ScrMode(0,0,type + 2,0);//ネット通信成功


		game.s.text1 = txt;
		game.s.text4 = txt4;
		game.s.text5 = txt3;
		return 1;//ネット通信成功

	}

	/**
	 * Reads eleven records from text1. A missing record gives score 0 and an empty name, and a
	 * non-numeric score field throws NumberFormatException.
	 */
	void GetSCData(int sc[],String st[]){
		for(int i = 0;i < 11;i++){
			if(i*15+6+9 < game.s.text1.length())
				sc[i] = Integer.parseInt(
						game.s.text1.substring(i*15+6,i*15+6+9));
			else
				sc[i] = 0;
		}

		for(int i = 0;i < 11;i++){
			if(i*15+6+9 < game.s.text1.length())
				st[i] = game.s.text1.substring(i*15,i*15+6);
			else
				st[i] = "";
		}
	}

	/**
	 * Rebuilds text1 from scratch, padding or cutting each name to 6 characters in place in st. A
	 * score must be non-negative and fit in 9 digits to keep its record at 15 characters.
	 */
	void SetSCData(int sc[],String st[]){
		game.s.text1 = "";//内容をクリア

		for(int i = 0;i < 11;i++){
			String stb = st[i];
			st[i] = "";
			int k = stb.length();
			if(k < 6) {
				if(k > 0)
					st[i] = stb.substring(0,k);
				for(int j = k;j < 6;j++)
					st[i] += " ";
			}else
				st[i] = stb.substring(0,6);
		}

		for(int i = 0;i < 11;i++){
			game.s.text1 += st[i];
			game.s.text1 += formatNum(sc[i],9);
		}
	}

	//スコアをセーブするメソッド
	//引数0はスコア
	int SaveScr(int scrs,String in)
	{
		//データを格納する変数の宣言
		int sc[] = new int[15];//スコア
		String st[] = new String[15];//名前

		//初期化
		GetSCData(sc,st);

		int scb,j;
		String stb;
		// A new score must beat slot 9 strictly. It goes into spare slot 10 and is bubbled upward.
		// rank follows its position, so it ends as 0..9. An equal score stays below the
		// older entry.
		if(sc[9] < scrs){
			//トップ10に入っている
			int rank = 10;
			int i;
			//挿入
			sc[10] = scrs;
			st[10] = in;
			//ソート
			for(i = 0;i < 100;i++)
			{
				for(j = 0;j < 10;j++)
				{
					if(sc[j]<sc[j + 1])
					{
						scb=sc[j];
						sc[j]=sc[j + 1];
						sc[j + 1]=scb;

						stb=st[j];
						st[j]=st[j+1];
						st[j+1]=stb;
						// rank follows the new entry through each swap. For example, with
						// sc[8]=600, sc[9]=100 and a new score of 500, one swap gives rank 9 and
						// it stops there.
						if(rank==(j+1)) rank=j;
						else if(rank==j) rank=j+1;
					}
				}
			}
			SetSCData(sc,st);

			// Storage is written only when the score entered the list.
			game.s.Save();
			if (rank<10) return rank;
		}
		return -1; //ランクインしなかったとき
	}

	/**
	 * Blanks the back buffer, centres the message in white at y 120 and shows it, then pauses 20
	 * ms so it is visible before a blocking network call.
	 */
	void DrawMessage(String Mess)
	{
		Canvas g = new Canvas(game.lpBackBuffer.bmp);

		game.d.setColor(game.d.getColorOfRGB(0, 0, 0));

		game.d.fillRect(g,0,0,240,400);
		game.d.setFont(0);
		DrawBoldC(g,Mess,0,120,
				game.d.getColorOfRGB(64,64,64),
				game.d.getColorOfRGB(255,255,255));

		game.Flip(-1);
		game.l.sleep(20);

	}

	/**
	 * NetType 1 only fetches the net ranking. Otherwise this loops on one screen until back, send
	 * or a Gmode change. A nonzero Mode first saves Num as a new score, and the method returns its
	 * rank, or 10 when it did not place.
	 */
	int ScrMode(int Mode,int Num,int NetType,int calltype)
	{
		if(NetType == 1){
			NetMode(0);
			return 0;
		}

		int sel = 0;
		int sel2 = -1;
		int Gmodes = game.Gmode;



		Canvas g = new Canvas(game.lpBackBuffer.bmp);

		//リソースのロード
		Image lpChImg[] = new Image[10];
		lpChImg[0] = game.l.LoadImage("scr.png");

		lpChImg[3] = game.l.LoadImage("scr4.png");

		lpChImg[4] = game.l.LoadImage("parts.png");

		lpChImg[5] = game.l.LoadImage("suu.png");


		game.d.setColor(game.d.getColorOfRGB(0, 0, 0));

		game.d.fillRect(g,-game.d.width,0,400,240);
		game.Flip(-1);


		int y = -20;

		int sc[] = new int[30];//スコア
		String st[] = new String[30];//名前

		GetSCData(sc,st);

		int rank = -1;

		game.bt = 0;

		if(Mode != 0){
			rank = SaveScr(Num,"");

			//セーブ後にもう一度読み込み
			GetSCData(sc,st);
			// When no rank was reached, this screen becomes view-only, and rank 10 matches no drawn
			// row.
			if(rank < 0)
			{
				Mode = 0;//閲覧モード
				rank = 10;//閲覧モードではランカー無し
			}
			else{
				// The new entry gets a blank name, which SetSCData cuts to six spaces.
				st[rank] = "         ";
				sc[rank] = Num;
				SetSCData(sc,st);
			}

		}

		int NetFlg = 1;//ネット送信

		//1位になったら送信済みフラグを戻す
		if(rank == 0){
			// The second character of text2 is the sent flag: a successful send sets it to 1, and
			// a new first place clears it.
			game.s.text2 = game.s.text2.substring(0,1) + "0";
			game.s.Save();
		}

		if(NetType == 0 && game.s.text2.length() > 0){
			NetFlg = Integer.parseInt(game.s.text2.substring(1,2));
		}

		int startFlg = 0;
		int ii = 0;
		while(true)
		{
			game.GetKeyData();


			// Another part of the game changing Gmode, including a nested ranking screen, ends
			// this one.
			if(game.Gmode != Gmodes) break;

			{
				// sel holds the button under the touch on the previous frame. It only fires once
				// touchX goes negative, so a button acts on release.
				sel = sel2;
				sel2 = -1;

				// Touch coordinates are halved and offset by d.width before they are matched
				// against the 120-pixel button column drawn at x 60.
				if(game.d.width+60 < game.touchX/2 && game.touchX/2 < game.d.width+60+120){
					// With NetType 0 this is always the two-button layout: back at 250 and send at
					// 300. Other NetTypes show only back at 272.
					if((NetFlg != 0 && NetType != 0) == false){

						if(250 < game.touchY/2 && game.touchY/2 < 282){
							//戻る（ネット）
							//戻る（閲覧）
							sel2 = 0;
						}

						if(NetType == 0){
							//送信
							if(300 < game.touchY/2 && game.touchY/2 < 332){
								sel2 = 1;
							}
						}

					}else{
						if(272 < game.touchY/2 && game.touchY/2 < 304){
							//戻る（ネット）
							sel2 = 0;
						}
					}
				}



			}

			game.d.setColor(game.d.getColorOfRGB(0, 0, 0));
			game.d.fillRect(g,-0,0,240,400);

			//背景画像
			game.d.drawImage(g,lpChImg[0],0,0);

			game.d.setFont(1);

			if(NetType == 0)
				game.d.drawScaledImageOfRoll(g,lpChImg[4],155,10,170,25,0,25,170,25);
			else {
				game.d.drawScaledImageOfRoll(g,lpChImg[4],155,10,170,25,0,25,170,25);
			}

			game.d.setFont(0);

			// The rows sit 20 pixels apart, starting at y 36 because y is -20.
			for(int i = 0;i < 10;i++){
				DrawBold(g,st[i],55,i*20+65+y-9,
						game.d.getColorOfRGB(64,64,64),
						game.d.getColorOfRGB(255,255,255));

				drawSuu(g,lpChImg[5],i+1,41,i*20+65+y-9);
				if(i==0)
					game.d.drawScaledImage(g,lpChImg[5],41,i*20+65+y-9,13,10,123,0,13,10);
				else if(i==1)
					game.d.drawScaledImage(g,lpChImg[5],41,i*20+65+y-9,13,10,136,0,13,10);
				else if(i==2)
					game.d.drawScaledImage(g,lpChImg[5],41,i*20+65+y-9,13,10,149,0,13,10);
				else
					game.d.drawScaledImage(g,lpChImg[5],41,i*20+65+y-9,13,10,110,0,13,10);
				// A score is drawn as sc/100, the glyph at sprite x 100, then the tens and units
				// digits, so 12345 appears as 123, glyph, 4, 5.
				drawSuu(g,lpChImg[5],Math.abs(sc[i]%10),220,i*20+65+y-9);
				drawSuu(g,lpChImg[5],Math.abs(sc[i]/10%10),209,i*20+65+y-9);
				game.d.drawScaledImage(g,lpChImg[5],187,i*20+65+y-9,10,10,100,0,10,10);
				drawSuu(g,lpChImg[5],Math.abs(sc[i]/100),187,i*20+65+y-9);

			}

			game.d.setFont(-1);

			if((NetFlg != 0 && NetType != 0)){
				if(calltype == 0){
					if(sel2 != 0)
						game.d.drawScaledImage(g,lpChImg[3],60,272,120,32,0,32,120,32);
					else
						game.d.drawScaledImage(g,lpChImg[3],60,272,120,32,120,32,120,32);
				}else{
					if(sel2 != 0)
						game.d.drawScaledImage(g,lpChImg[3],60,272,120,32,0,64,120,32);
					else
						game.d.drawScaledImage(g,lpChImg[3],60,272,120,32,120,64,120,32);
				}
			}else{

				if(calltype == 0){
					if(sel2 != 0)
						game.d.drawScaledImage(g,lpChImg[3],60,250,120,32,0,32,120,32);
					else
						game.d.drawScaledImage(g,lpChImg[3],60,250,120,32,120,32,120,32);

				}else{
					if(sel2 != 0)
						game.d.drawScaledImage(g,lpChImg[3],60,250,120,32,0,64,120,32);
					else
						game.d.drawScaledImage(g,lpChImg[3],60,250,120,32,120,64,120,32);
				}

				if(sel2 != 1)
					game.d.drawScaledImage(g,lpChImg[3],60,300,120,32,0,0,120,32);
				else
					game.d.drawScaledImage(g,lpChImg[3],60,300,120,32,120,0,120,32);


			}


			// The advert fades in once, on the first frame.
			if(startFlg == 0){

				game.ads.FeadOutOrInStart(0);
				game.ads.Show();
				game.ads.FeadOutOrIn();
				game.ads.FeadOutOrInEnd();

				startFlg = 1;

			}



			// Acts on release: sel is the button touched on the previous frame, and touchX is
			// negative now.
			if(startFlg == 1 && (game.touchX < 0) && sel >= 0){

				if(NetType == 0 && sel == 1){//ネット送信

					if(game.LocaleFlg == 0)
					{
						String mess[] = new String[3];
						mess[0] = "接收排名"; mess[1] = "发送头名"; mess[2] = "返回";
						ii = game.Dia.Show6("确定","",mess,3);
					}else
					{
						String mess[] = new String[3];
						mess[0] = "Top 10"; mess[1] = "Send rank"; mess[2] = "back";
						ii = game.Dia.Show6("confirmation","",mess,3);
					}


					// Choice 0 confirms and then shows the downloaded ranking in a nested screen;
					// Show2 returning 0 means yes.
					if (ii == 0){

						if((game.LocaleFlg == 0 && (game.Dia.Show2("确定","将接收网络排名\r\n确定吗？") == 0)) 
								|| (game.LocaleFlg == 1 && (game.Dia.Show2("confirmation","receive net ranking record?") == 0)))
							NetMode(0);

						sel2 = -1;
						// continue skips Flip and sleep for this frame.
						continue;
					}
					else if (ii == 1){

						int sa;
						String ss;

						if(game.LocaleFlg == 0)
						{
							if(game.s.text5.length() == 0){
								sa = game.Dia.Show2("确定","是否发送至网络排名？");
							}else{
								sa = game.Dia.Show2("确定","是否发送至网络排名？\r\n将覆盖上次发送的记录数据。");
							}

						}
						else
						{
							if(game.s.text5.length() == 0){
								sa = game.Dia.Show2("confirmation","send your 1th record  to net ranking?");
							}else{
								sa = game.Dia.Show2("confirmation","Do send your 1th record  to net ranking?\r\n(new record is overwrite old record)");
							}
						}


						if(sa == 0){

							game.ads.Hide();

							ss = game.inputname.GetName(game.s.text4);

							game.ads.Show();

							// A set ExitBtn abandons the send and keeps this screen open.
							if(game.ExitBtn != 0)
							{ game.ExitBtn = 0; sel2 = -1; continue; }

							if(game.Gmode == Gmodes)
							{
								game.s.text4 = ss;

								// An ID is fetched only once and kept in text5; a failed fetch
								// leaves the screen with Gmode 0.
								if(game.s.text5.length() == 0){
									String id = GetNetID();
									if (id.length() == 0)
									{
										//通信のキャンセル
										game.Gmode = 0;

										break;
									}
									game.s.text5 = "" + id;
								}

								game.s.Save();

								// NetMode returns 1 only after both the upload and the download
								// succeed.
								if(NetMode(1) == 1)
								{//通信に成功すると送信済みを登録

									game.s.text2 = game.s.text2.substring(0,1) + "1";
									game.s.Save();
								}

								game.Gmode = 0;
								break;


							}else{
								break;
							}


						}

						sel2 = -1;//メニュー処理

					}
					else{
						sel2 = -1;
						continue;
					}

				}else{

					// calltype 0 also resets Gmode to 0; calltype 1 just returns.
					if(calltype == 0){
						game.Gmode = 0;		

						break;
					}else
						break;
				}

			}


			game.Flip(-1);

			game.l.sleep(20);

		}  


		game.ads.FeadOutOrInStart(1);
		game.ads.FeadOutOrIn();
		game.ads.Hide();
		game.ads.FeadOutOrInEnd();

		// Writes the scores again after the loop, in case the sent flag or the name changed in
		// storage.
		if(Mode != 0){
			SetSCData(sc,st);


			//保存
			game.s.Save();

		}




		// Frees all ten slots of the image array, whether or not a slot was loaded.
		for(int i = 0;i < 10;i++){
			//破棄
			game.l.ReleaseImage(lpChImg[i]);
		}

		return rank;
	}

}
