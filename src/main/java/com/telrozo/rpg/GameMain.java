package com.telrozo.rpg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, and it
	 * throws if that thread has none.
	 */
	Handler handler = new Handler();
	
	
	//------------------------------------------------------------------------------
	//クラス・システム用変数
	//------------------------------------------------------------------------------
	Activity activity;
   	GameMainActivity gamemainactivity = null;
   	Context contexter = null;
	Loader l = null;
	Draw d = null;
	Dialogs Dia = null;
	Scratch s = null;
	Net net = null;
	Adv a = null;
	Ads_AdMob ads = null;
	InputName inputname = null;
	Paint Font;
	int bt = 0;
	int nx = 0;
	int ny = 0;
	int bt2 = 0;
	int nx2 = 0;
	int ny2 = 0;
	int btbak      = 0;
	int nxbak = 0;
	int nybak = 0;
	int[][] TouchEventPosition = new int[20][7];
	int TouchEventCount = 0;
	int ViewWidth = 1;
	int ViewHeight = 1;
	int GameWidth = 1;
	int GameHeight = 1;
	Image lpBackBuffer = null;
	Image lpVkey1 = null;
	Image lpVkey2 = null;
	Image lpVkeyTest = null;
	int ExitBtn = 0;
	int MenuBtn = 0;
	int SelectBtn = 0;
	int Gmode     = 0;
	int LoopingFlg = 1;
	int LocaleFlg;
	int BgmVol = 5;
	/**
	 * Seeded with the current time, so random sequences differ on each run.
	 */
	Random rand = new Random(System.currentTimeMillis());
	int debugX = 0;
	int debugY = 0;
	String AdsMess = "";

	//------------------------------------------------------------------------------
	//ゲーム用変数
	//------------------------------------------------------------------------------
	GAMESTATE GameState = new GAMESTATE();
	Canvas fpg = null;
	int Money = 0;
	int[] mapdata  = null;	
	int[] attridata= null;	
	int[] chipdata = null;
	int[] chiptype = null;
	int[] placedata = null;
	int   xx = 0;
	int   yy = 0;
	Image[] lpChImg;
	int vect    = 0;
	int movp = 0;
	MagicState[] Magic = new MagicState[30];
	ItemState[]  Item  = new ItemState[30];

	SoundData[] lpSound;
	
	ScheduledExecutorService executor = null;
	long fpsTime = System.currentTimeMillis();
	long fpsCount = 0;
	float fps = 0;
	
	
	//--------------------------------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------------------------------
	public GameMain(GameMainActivity act) {
		super(act);
		gamemainactivity = act;
		// init runs after the SurfaceView is built, and activity is still null here, so the
		// one-time setup always runs from this constructor.
		init(act);
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// システム変数等の解放処理
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void finalize() throws Throwable {
		
		//コントローラ画像類の解放
		if(lpVkey1 != null){
			// finalize runs only when the garbage collector chooses, so these releases happen at
			// no set time. It depends on l, which init sets when the view is constructed.
			l.ReleaseImage(lpVkey1);
		}
		lpVkey1 = null;
		if(lpVkey2 != null){
			l.ReleaseImage(lpVkey2);
		}
		lpVkey2 = null;
		if(executor != null){
			// shutdown stops new tasks but lets tasks already submitted finish.
			executor.shutdown();
		}
		executor = null;
		super.finalize();
	}
	
	
	//--------------------------------------------------------------------------------------------------
	//	システム変数等の初期化処理(初回のみ)
	//--------------------------------------------------------------------------------------------------
	void init(Activity act){
		
		// This block runs only while activity is null, so a second init call changes nothing.
		if(activity == null){
		activity = act;
		contexter = act;
		
		//画面・コントロール関係の設定
		setFocusable(true);
		setFocusableInTouchMode(true);
        setClickable(true);
		requestFocus();
		WindowManager wm = (WindowManager)contexter.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		// ViewWidth and ViewHeight hold the physical display size, which is separate from the
		// fixed game size set below.
		ViewWidth  = dp.getWidth();
		ViewHeight = dp.getHeight();
		
		//SurfaceViewにコールバックを追加
		this.getHolder().addCallback(this);
		// The surface buffer is fixed at 480x800 whatever the display size, and GameWidth and
		// GameHeight must match these numbers.
		this.getHolder().setFixedSize(480, 800);
		GameWidth = 480;
		GameHeight = 800;
		
		//各種下位クラスのコンストラクタ実行
		l = new Loader(contexter);
		d = new Draw(contexter,0);
		Dia  = new Dialogs(this);
		s = new Scratch(contexter);
		inputname = new InputName(this);
		net = new Net(this);
		a = new Adv(this,l);
		ads = new Ads_AdMob(this);
		// Only the array of 5 sound slots is created here. Each element stays null until it is
		// assigned.
		lpSound = new SoundData[5];

		//タッチ状態配列のクリア
		for(int i=0;i<20;i++){
			// New int arrays already start at zero, so this loop only repeats that state.
			for(int j=0;j<5;j++){
				TouchEventPosition[i][j] = 0;
			}
		}
		
		//コントローラ画像のオープン
		l.LoadImage("lbotton.png");
		lpVkey1 = l.LoadImage("lbotton.png");
		lpVkey2 = l.LoadImage("rbotton.png");

		//セーブデータの読み込み(未設定なら初期値を入れて保存)
		s.Load();
		// An empty settings string would make the substring call below fail, so it is filled with
		// the default first.
		if(s.text2.length() == 0){
			s.text2 = "011";
		}
		// Save runs every time, even when data was loaded, so a blank settings string is written
		// back as "011".
		s.Save();							//セーブ
		// The first character of the saved settings string is read as a digit d and the volume
		// becomes 5 - d, so the default "011" gives 5 and "311" gives 2. A non-digit first
		// character makes parseInt throw.
		BgmVol = 5 - Integer.parseInt(s.text2.substring(0,1));

		//ゲーム画面バッファ作成
		if(lpBackBuffer != null)l.ReleaseImage(lpBackBuffer);
		lpBackBuffer = null;
		// The back buffer is 240x400, half the surface in each direction. fpg draws into its
		// bitmap.
		lpBackBuffer = l.CreateImage(240, 400);
		// Everything drawn through fpg lands in lpBackBuffer.
		fpg = new Canvas(lpBackBuffer.bmp);
		
		//言語識別処理
		LocaleFlg=0;

		//マジック定義
		for(int i=0;i<30;i++){
			// All 30 slots are created with placeholder names so that indices with no definition
			// below are never null. Only 0 to 12 are overwritten.
			Magic[i] = new MagicState();
			Magic[i].Name = "魔法"+i;
		}
		Magic[0].Name = "火球++";
		Magic[0].Comment = "火球+\r\n的强化版。\r\n给予单体\r\n大幅伤害\r\n";
		Magic[0].Attribute = 0;
		Magic[0].Consumption = 8;
		Magic[0].MapUse = 0;
		Magic[0].Effect = 1;
		Magic[0].Hp = 242;
		Magic[1].Name = "闪电++";
		Magic[1].Comment = "闪电+\r\n的强化版。\r\n给与全体\r\n大幅伤害\r\n";
		Magic[1].Attribute = 1;
		Magic[1].Consumption = 13;
		Magic[1].MapUse = 0;
		Magic[1].Effect = 2;
		Magic[1].Hp = 185;
		Magic[2].Name = "睡眠++";
		Magic[2].Comment = "睡眠+\r\n的强化版。\r\n全体催眠\r\n强\r\n";
		Magic[2].Attribute = 1;
		Magic[2].Consumption = 5;
		Magic[2].MapUse = 0;
		Magic[2].Effect = 3;
		Magic[3].Name = "攻击++";
		Magic[3].Comment = "攻击+\r\n的强化版。\r\n单体攻击\r\n+200％\r\n";
		Magic[3].Attribute = 2;
		Magic[3].Consumption = 7;
		Magic[3].MapUse = 0;
		Magic[3].Effect = 4;
		Magic[4].Name = "守卫++";
		Magic[4].Comment = "守卫+\r\n的强化版。\r\n全体防御\r\n+200％\r\n";
		Magic[4].Attribute = 3;
		Magic[4].Consumption = 7;
		Magic[4].MapUse = 0;
		Magic[4].Effect = 5;
		Magic[5].Name = "治疗++";
		Magic[5].Comment = "治疗+\r\n的强化版。\r\n单体回复\r\n全部ＨＰ\r\n\r\n";
		Magic[5].Attribute = 2;
		Magic[5].Consumption = 8;
		Magic[5].MapUse = 1;
		Magic[5].Effect = 7;
		Magic[5].Hp = 9999;
		Magic[5].Life = 0;
		Magic[6].Name = "解毒++";
		Magic[6].Comment = "解毒+\r\n的强化版。\r\n全体解毒\r\n";
		Magic[6].Attribute = 3;
		Magic[6].Consumption = 8;
		Magic[6].MapUse = 1;
		Magic[6].Effect = -4;
		Magic[6].Poison = 1;
		Magic[7].Name = "重生++";
		Magic[7].Comment = "重生+\r\n的强化版。\r\n单体满\r\nＨＰ复活\r\n";
		Magic[7].Attribute = 2;
		Magic[7].Consumption = 15;
		Magic[7].MapUse = 1;
		Magic[7].Effect = 7;
		Magic[7].Hp = 9999;
		Magic[7].Life = 1;
		Magic[8].Name = "夺魂咒";
		Magic[8].Comment = "";
		Magic[8].Attribute = 0;
		Magic[8].Consumption = 12;
		Magic[8].MapUse = 0;
		Magic[8].Effect = 6;
		Magic[8].Hp = 0;
		Magic[9].Name = "夺魂咒";
		Magic[9].Comment = "";
		Magic[9].Attribute = 0;
		Magic[9].Consumption = 12;
		Magic[9].MapUse = 0;
		Magic[9].Effect = 6;
		Magic[9].Hp = 0;
		Magic[10].Name = "炎咒";
		Magic[10].Comment = "";
		Magic[10].Attribute = 0;
		Magic[10].Consumption = 10;
		Magic[10].MapUse = 0;
		Magic[10].Effect = 1;
		Magic[10].Hp = 213;
		Magic[11].Name = "厉害的火焰";
		Magic[11].Comment = "";
		Magic[11].Attribute = 1;
		Magic[11].Consumption = 15;
		Magic[11].MapUse = 0;
		Magic[11].Effect = 1;
		Magic[11].Hp = 127;
		Magic[12].Name = "会心一击！";
		Magic[12].Comment = "";
		Magic[12].Attribute = 0;
		Magic[12].Consumption = 0;
		Magic[12].MapUse = 0;
		Magic[12].Effect = 0;
		Magic[12].Hp = 180;
		
		//アイテム定義
		for(int i=0;i<30;i++){
			// As with magic, all 30 item slots are created first. Only 0 to 19 get real
			// definitions below.
			Item[i] = new ItemState();
			Item[i].Name = "物品"+i;
		}
		Item[0].Name = "传说中的剑";
		Item[0].Comment = "传说中的武器\r\n拥有世上最\r\n高的攻击力";
		Item[0].Attribute  = 0;
		Item[0].MapUse     = 0;
		Item[0].Decoration = 1;
		Item[0].Effect     = 0;
		Item[0].away       = 0;
		Item[0].At     = 145;
		Item[1].Name = "传说中的铠甲";
		Item[1].Comment = "传说中的铠甲\r\n拥有世上最\r\n高的防御力";
		Item[1].Attribute  = 0;
		Item[1].MapUse     = 0;
		Item[1].Decoration = 2;
		Item[1].Effect     = 0;
		Item[1].away       = 0;
		Item[1].Df     = 75;
		Item[2].Name = "传说中的盾";
		Item[2].Comment = "传说中的盾\r\n可使夺魂咒\r\n失效\r\n减少魔法攻\r\n击的伤害";
		Item[2].Attribute  = 0;
		Item[2].MapUse     = 0;
		Item[2].Decoration = 3;
		Item[2].Effect     = 0;
		Item[2].away       = 0;
		Item[2].Df     = 48;
		Item[3].Name = "木棍";
		Item[3].Comment = "只比没有好\r\n一点的武器";
		Item[3].Attribute  = 0;
		Item[3].MapUse     = 0;
		Item[3].Decoration = 1;
		Item[3].Effect     = 0;
		Item[3].away       = 1;
		Item[3].At     = 5;
		Item[4].Name = "破布";
		Item[4].Comment = "只比裸着\r\n好一点的防具";
		Item[4].Attribute  = 0;
		Item[4].MapUse     = 0;
		Item[4].Decoration = 2;
		Item[4].Effect     = 0;
		Item[4].away       = 1;
		Item[4].Df = 2;
		Item[5].Name = "木板";
		Item[5].Comment = "可以当成\r\n盾来使用";
		Item[5].Attribute  = 0;
		Item[5].MapUse     = 0;
		Item[5].Decoration = 3;
		Item[5].Effect     = 0;
		Item[5].away       = 1;
		Item[5].Df = 3;
		Item[6].Name = "某处的钥匙";
		Item[6].Comment = "某处的钥匙";
		Item[6].Attribute  = 2;
		Item[6].MapUse     = 0;
		Item[6].Decoration = 0;
		Item[6].Effect     = 0;
		Item[6].away       = 0;
		Item[7].Name = "草药";
		Item[7].Comment = "回复药。\r\n大概回复\r\nＨＰ３０";
		Item[7].Attribute  = 2;
		Item[7].MapUse     = 1;
		Item[7].Decoration = 0;
		Item[7].Effect     = -3;
		Item[7].away       = 1;
		Item[7].Hp = 30;
		Item[8].Name = "解毒药";
		Item[8].Comment = "可以解毒。";
		Item[8].Attribute  = 2;
		Item[8].MapUse     = 1;
		Item[8].Decoration = 0;
		Item[8].Effect     = -4;
		Item[8].away       = 1;
		Item[8].Poison = 1;
		Item[9].Name = "金之纹章";
		Item[9].Comment = "想弱化魔王\r\n能力时必须\r\n集齐的纹章\r\n一共三个";
		Item[9].Attribute  = 0;
		Item[9].MapUse     = 0;
		Item[9].Decoration = 0;
		Item[9].Effect     = 0;
		Item[9].away       = 0;
		Item[10].Name = "银之纹章";
		Item[10].Comment = "想弱化魔王\r\n能力时必须\r\n集齐的纹章\r\n一共三个";
		Item[10].Attribute  = 0;
		Item[10].MapUse     = 0;
		Item[10].Decoration = 0;
		Item[10].Effect     = 0;
		Item[10].away       = 0;
		Item[11].Name = "铜之纹章";
		Item[11].Comment = "想弱化魔王\r\n能力时必须\r\n集齐的纹章\r\n一共三个";
		Item[11].Attribute  = 0;
		Item[11].MapUse     = 0;
		Item[11].Decoration = 0;
		Item[11].Effect     = 0;
		Item[11].away       = 0;
		Item[12].Name = "星之纹章";
		Item[12].Comment = "可以弱化\r\n魔王能力的\r\n传说中\r\n的纹章";
		Item[12].Attribute  = 0;
		Item[12].MapUse     = 0;
		Item[12].Decoration = 0;
		Item[12].Effect     = -5;
		Item[12].away       = 0;
		Item[12].At = -20;
		Item[12].Df = -20;
		Item[13].Name = "骨头";
		Item[13].Comment = "牢房里捡来的\r\n前人的骸骨";
		Item[13].Attribute  = 0;
		Item[13].MapUse     = 0;
		Item[13].Decoration = 0;
		Item[13].Effect     = 0;
		Item[13].away       = 0;
		Item[14].Name = "香蕉(附骸骨)";
		Item[14].Comment = "插着骨头的\r\n香蕉\r\n引不起食欲\r\n";
		Item[14].Attribute  = 0;
		Item[14].MapUse     = 0;
		Item[14].Decoration = 0;
		Item[14].Effect     = 0;
		Item[14].away       = 0;
		Item[15].Name = "魔法圣水";
		Item[15].Comment = "回复药。\r\n大概回复\r\nＨＰ６０";
		Item[15].Attribute  = 2;
		Item[15].MapUse     = 1;
		Item[15].Decoration = 0;
		Item[15].Effect     = -3;
		Item[15].away       = 1;
		Item[15].Mp = 60;
		Item[16].Name = "牢房的钥匙";
		Item[16].Comment = "牢房的钥匙";
		Item[16].Attribute  = 0;
		Item[16].MapUse     = 0;
		Item[16].Decoration = 0;
		Item[16].Effect     = 0;
		Item[16].away       = 0;
		Item[17].Name = "铁手套";
		Item[17].Comment = "打击专用的\r\n武器";
		Item[17].Attribute  = 0;
		Item[17].MapUse     = 0;
		Item[17].Decoration = 1;
		Item[17].Effect     = 0;
		Item[17].away       = 1;
		Item[17].At = 100;
		Item[18].Name = "护甲";
		Item[18].Comment = "适合运动\r\n的衣服";
		Item[18].Attribute  = 0;
		Item[18].MapUse     = 0;
		Item[18].Decoration = 2;
		Item[18].Effect     = 0;
		Item[18].away       = 1;
		Item[18].Df = 50;
		Item[19].Name = "复活间的钥匙";
		Item[19].Comment = "复活间的钥匙";
		Item[19].Attribute  = 0;
		Item[19].MapUse     = 0;
		Item[19].Decoration = 0;
		Item[19].Effect     = 0;
		Item[19].away       = 0;
		}
	}
	
	
	
}
