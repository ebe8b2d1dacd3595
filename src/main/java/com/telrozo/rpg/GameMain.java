/*
 * Runs an Android role-playing game on a SurfaceView. The UI thread's key and touch callbacks
 * write shared input fields, while a game thread started by run() loops in run2 over the mode held
 * in Gmode: title, field map, roll screen and two link dialogs. Each mode method is a blocking
 * loop that calls GetKeyData once per frame, draws into the 240x400 back buffer lpBackBuffer and
 * shows it through Flip; this covers Titel, MapMover, CombatMode, EndRoll, the GameAdv script
 * runners and the Menu screens. Party and position live in GameState, scenario progress in the
 * numbered slots of a.Flg, and the fixed Magic and Item tables are built once in init. GameSave
 * and GameLoad turn that state into comma and semicolon separated text kept in s.text3. Every loop
 * checks Gmode after GetKeyData and unwinds when it changes, which is how the quit and
 * return-to-title dialogs stop play.
 */
package com.telrozo.rpg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The key and touch callbacks write the input fields on the UI thread, and the game thread reads
 * them through GetKeyData. The surface callbacks pause and resume that thread through LoopingFlg.
 */
public class GameMain extends SurfaceView implements SurfaceHolder.Callback{
	
	Handler handler = new Handler();
	
	
	//------------------------------------------------------------------------------
	//クラス・システム用変数
	//------------------------------------------------------------------------------
	Activity activity;
   	/**
   	 * Holds the same activity as activity; init stores the one passed in under both names, and
   	 * dialogs and system services are reached through contexter.
   	 */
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
	/**
	 * Button bits at this instant: bit 1 is the confirm button (on-screen button one, or DPAD
	 * center/ENTER, which assign 1 outright) and bit 2 is on-screen button two. Loops test bt==1
	 * && bt2==0, which holds only on the first frame after a press, so one press acts once.
	 */
	int bt = 0;
	/**
	 * Direction from keys or the on-screen pad: nx is -1 left, 1 right, 0 none, and ny is -1 up, 1
	 * down. A touch sets one axis and zeroes the other; a key sets only its own axis.
	 */
	int nx = 0;
	int ny = 0;
	/**
	 * Values bt, nx and ny had at the previous GetKeyData call. Comparing the live and old values
	 * (ny != ny2) makes a held direction move a cursor only once.
	 */
	int bt2 = 0;
	int nx2 = 0;
	int ny2 = 0;
	/**
	 * Snapshot taken by the latest GetKeyData call; the next call moves it into bt2, nx2 and ny2
	 * before refreshing it.
	 */
	int btbak      = 0;
	int nxbak = 0;
	int nybak = 0;
	/**
	 * One row per pointer, though only rows 0 to 2 are used. Columns 0 and 1 hold raw x and y in
	 * view pixels, and columns 4 and 5 the control the pointer holds: 0 none, 1 direction pad, 2
	 * button one, 3 button two. A pointer that starts on a control stays tied to it until it is
	 * lifted or slides off.
	 */
	int[][] TouchEventPosition = new int[20][7];
	int TouchEventCount = 0;
	/**
	 * Display size in pixels; together with GameWidth/GameHeight it maps touches into the 480x800
	 * surface space. Starting at 1 keeps the divisions in onTouchEvent defined before init runs.
	 */
	int ViewWidth = 1;
	int ViewHeight = 1;
	int GameWidth = 1;
	int GameHeight = 1;
	/**
	 * Off-screen 240x400 image that every game screen draws into and Flip copies to the surface.
	 * run() does not start the game thread until init has created it.
	 */
	Image lpBackBuffer = null;
	Image lpVkey1 = null;
	Image lpVkey2 = null;
	Image lpVkeyTest = null;
	/**
	 * Back-key request: 0 idle, 1 set by the Back key. GetKeyData also accepts 99, which always
	 * shows the quit dialog. Reset to 0 once the dialog is answered.
	 */
	int ExitBtn = 0;
	/**
	 * The Menu key sets this to 99, while GetKeyData acts on the value 1 by showing the
	 * return-to-title dialog and clearing it.
	 */
	int MenuBtn = 0;
	/**
	 * GetKeyData consumes the values 2 and 3 by creating a roll and calling GoSite with 2 or 1,
	 * clearing MenuBtn as well.
	 */
	int SelectBtn = 0;
	/**
	 * Top-level mode read by run2: 0 title, 1 field map (which runs battles and the ending inside
	 * it), 2 roll screen, 3 and 4 link dialogs, and any other value ends the app. Loops break as
	 * soon as it differs from the value they started with.
	 */
	int Gmode     = 0;
	/**
	 * Is 0 while the surface is destroyed. GetKeyData spins while it is 0, so the game thread
	 * stops at its next frame until surfaceChanged sets it back to 1.
	 */
	int LoopingFlg = 1;
	int LocaleFlg;
	/**
	 * Music volume step, computed as 5 minus the first digit of s.text2. Sound calls pass
	 * BgmVol*20, so the default text "011" gives 5 and a volume of 100.
	 */
	int BgmVol = 5;
	Random rand = new Random(System.currentTimeMillis());
	/**
	 * Pointer 0 position in 480x800 surface space, or -999 once it is lifted. Titel and EndRoll
	 * read these directly instead of the pad fields.
	 */
	int touchX = 0;
	int touchY = 0;
	String AdsMess = "";

	//------------------------------------------------------------------------------
	//ゲーム用変数
	//------------------------------------------------------------------------------
	GAMESTATE GameState = new GAMESTATE();
	/**
	 * Canvas on lpBackBuffer that GameAdv hands to a.Script; init rebuilds it whenever it creates
	 * the back buffer.
	 */
	Canvas fpg = null;
	/**
	 * Gold total; CombatMode adds the battle reward to it.
	 */
	int Money = 0;
	/**
	 * Field map tile numbers row by row, with -1 closing each row, as built by MapDataSet.
	 */
	int[] mapdata  = null;	
	/**
	 * Records for the player's own tile, four ints each (kind, tile x, tile y, flag offset).
	 * MapMover checks them against a.Flg[offset+500].
	 */
	int[] attridata= null;	
	/**
	 * Object records in the same four-int layout. MapDraw draws them, CheckMapMove treats them as
	 * obstacles, and examining checks the facing tile against a.Flg[offset+100].
	 */
	int[] chipdata = null;
	/**
	 * Frame table indexed by chipdata's first field. In MapDraw, values of 100 or more select
	 * special sprites and smaller values name a pair of frames.
	 */
	int[] chiptype = null;
	/**
	 * Optional extra object records from place0N.txt, in chipdata's layout, checked on the
	 * player's own tile when examining.
	 */
	int[] placedata = null;
	/**
	 * Player position in map pixels, 32 per tile; GameState.xx and yy hold the same position in
	 * tiles.
	 */
	int   xx = 0;
	int   yy = 0;
	Image[] lpChImg;
	/**
	 * Facing, also used as the sprite row: 0 down, 1 up, 2 right, 3 left, set by the step code in
	 * MapMover.
	 */
	int vect    = 0;
	/**
	 * Walk animation counter from 0 to 11; MapDraw turns it into the frame movplis[movp/3].
	 */
	int movp = 0;
	/**
	 * Fixed spell table indexed by spell number. A character's Mgic bytes form a bit set over
	 * these numbers: spell j is bit j%8 of byte j/8.
	 */
	MagicState[] Magic = new MagicState[30];
	/**
	 * Fixed item table indexed by item number. Bags (Item) and equipment slots (Have) store these
	 * numbers as chars, and the checks treat values outside 0..127 as empty.
	 */
	ItemState[]  Item  = new ItemState[30];

	/**
	 * Sound slots: slot 0 holds the current music and each mode swaps it; slot 1 is paused
	 * together with it when the surface goes away.
	 */
	SoundData[] lpSound;
	
	/**
	 * Single-thread executor that runs run2; both finalize and run2 shut it down.
	 */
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
		// init does its work only while activity is still null, so this first call performs the
		// full setup.
		init(act);
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// システム変数等の解放処理
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void finalize() throws Throwable {
		
		//コントローラ画像類の解放
		if(lpVkey1 != null){
			// Releases only the two controller sheets and stops the executor; images loaded by
			// each mode are released by that mode.
			l.ReleaseImage(lpVkey1);
		}
		lpVkey1 = null;
		if(lpVkey2 != null){
			l.ReleaseImage(lpVkey2);
		}
		lpVkey2 = null;
		if(executor != null){
			executor.shutdown();
		}
		executor = null;
		super.finalize();
	}
	
	
	//--------------------------------------------------------------------------------------------------
	//	システム変数等の初期化処理(初回のみ)
	//--------------------------------------------------------------------------------------------------
	void init(Activity act){
		
		// This guard makes init a one-time setup: later calls, with activity already set, do
		// nothing.
		if(activity == null){
		activity = act;
		contexter = act;
		
		//画面・コントロール関係の設定
		setFocusable(true);
		setFocusableInTouchMode(true);
        setClickable(true);
		requestFocus();
		// The display size is read once here and used by onTouchEvent to scale raw touches.
		WindowManager wm = (WindowManager)contexter.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		ViewWidth  = dp.getWidth();
		ViewHeight = dp.getHeight();
		
		//SurfaceViewにコールバックを追加
		this.getHolder().addCallback(this);
		// The surface buffer is fixed at 480x800 whatever the display size, and the system scales
		// it to the view. That is why onTouchEvent rescales raw touch coordinates by
		// GameWidth/ViewWidth and GameHeight/ViewHeight.
		this.getHolder().setFixedSize(480, 800);
		GameWidth = 480;
		GameHeight = 800;
		
		//各種下位クラスのコンストラクタ実行
		l = new Loader(contexter);
		// These helpers are built in order after the context fields are set; Dialogs, InputName,
		// Net, Adv and Ads_AdMob all receive this view, and Adv also gets the Loader.
		d = new Draw(contexter,0);
		Dia  = new Dialogs(this);
		s = new Scratch(contexter);
		inputname = new InputName(this);
		net = new Net(this);
		a = new Adv(this,l);
		ads = new Ads_AdMob(this);
		// Five sound slots start empty; the surface callbacks and modes null-check them before
		// use.
		lpSound = new SoundData[5];

		//タッチ状態配列のクリア
		for(int i=0;i<20;i++){
			// Clears columns 0 to 4 of every pointer row; columns 5 and 6 keep Java's default 0.
			for(int j=0;j<5;j++){
				TouchEventPosition[i][j] = 0;
			}
		}
		
		//コントローラ画像のオープン
		l.LoadImage("lbotton.png");
		// Sheets for the pad arrows (80x80 cells) and the round buttons (105x105 cells) that
		// DrawVkey draws.
		lpVkey1 = l.LoadImage("lbotton.png");
		lpVkey2 = l.LoadImage("rbotton.png");

		//セーブデータの読み込み(未設定なら初期値を入れて保存)
		s.Load();
		// An empty s.text2 is defaulted to "011" and written back at once, so its first character
		// is a digit for the parse below. A non-digit there would throw NumberFormatException.
		if(s.text2.length() == 0){
			s.text2 = "011";
		}
		s.Save();							//セーブ
		BgmVol = 5 - Integer.parseInt(s.text2.substring(0,1));

		//ゲーム画面バッファ作成
		if(lpBackBuffer != null)l.ReleaseImage(lpBackBuffer);
		// Any earlier buffer is released before a new 240x400 one is made, and fpg is rebuilt over
		// the new bitmap.
		lpBackBuffer = null;
		lpBackBuffer = l.CreateImage(240, 400);
		fpg = new Canvas(lpBackBuffer.bmp);
		
		//言語識別処理
		LocaleFlg=0;

		//マジック定義
		for(int i=0;i<30;i++){
			// Every one of the 30 spell slots gets an object and a numbered default name, so any
			// spell number 0..29 can be looked up; only 0 to 12 are filled below. In CombatMode,
			// Attribute chooses the targeting: 0 one foe, 1 all foes, 2 one ally, 3 the caster's
			// whole side. Consumption is the cost and MapUse 1 allows casting from the field menu.
			// Effect picks the EffectDrawSub animation, and Hp is the damage base or the heal
			// amount.
			Magic[i] = new MagicState();
			Magic[i].Name = "魔法"+i;
		}
		// CombatMode branches on the spell number, not on these fields. Spells 3 and 4 raise At2
		// and Df2, 5 and 7 refill Hp, 6 cures poison, and 0 and 1 deal rand10(Hp) damage. Spell 2
		// may put the target to sleep, 8 only prints a message and 9 may set Hp to 0. Spells 10 to
		// 12 deal damage that is halved when a party member holds item 2 in Have[2].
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
		// Hp 9999, cut down by the HpMax clamp in UseMagic and CombatMode, makes this a full heal.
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
		// Life 1 lets UseMagic raise a downed target to 1 before adding Hp, so the 9999 then fills
		// it.
		Magic[7].Hp = 9999;
		Magic[7].Life = 1;
		// Spells 8 and 9 share a name. Battle type 2 gives its enemy spell 8 (bit 0 of Mgic[1],
		// message only) when a party member holds item 2 in Have[2]. Otherwise it gets spell 9
		// (bit 1), which drops the target nine times in eleven.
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
		// Spell 12 costs nothing, and CombatMode builds a different headline for it than for
		// spells 10 and 11.
		Magic[12].Name = "会心一击！";
		Magic[12].Comment = "";
		Magic[12].Attribute = 0;
		Magic[12].Consumption = 0;
		Magic[12].MapUse = 0;
		Magic[12].Effect = 0;
		Magic[12].Hp = 180;
		
		//アイテム定義
		for(int i=0;i<30;i++){
			// All 30 item slots get default names; entries 0 to 19 are filled below. Decoration 1,
			// 2 and 3 is the weapon, armour and shield slot that DrawDecorationList matches as
			// slot index plus one. away 1 allows discarding in Menu22_1, and MapUse 1 allows field
			// use. At, Df and Sp are added while the item is equipped, and Effect picks the use
			// animation.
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
		// CombatMode checks item 2 by number. Held in Have[2], it switches battle type 2's enemy
		// spell and halves damage from spells 10 to 12.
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
		// Items 7, 8 and 15 have effects. In battle CombatMode adds 30 Hp for item 7 and 60 Mp for
		// item 15 by item number. In the field UseItem reads the Hp, Mp and Poison fields instead.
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
		// Items 9 to 11 have no battle effect; EndRoll scores their collection through
		// a.Flg[40..42], not by searching bags.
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
		// Item 12 works only in battle types 5, 6 and 7. There it zeroes Mp, Df, At2 and Df2 and
		// sets Sp to 1 for every Com entry on the enemy side.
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

    /**
     * Back is handled on key down and returns true without calling super, so onKeyDown does not
     * see it. It arms ExitBtn only when ExitBtn is idle, so repeats before GetKeyData runs are
     * ignored. Menu sets MenuBtn to 99 and still goes through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        boolean result = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            switch (event.getKeyCode()) 
            {
                case KeyEvent.KEYCODE_BACK:
                {
                    if(ExitBtn == 0) ExitBtn = 1;
                    return result;
                }
                case KeyEvent.KEYCODE_MENU: 
                {
                    MenuBtn = 99;
                }break;
            }
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }
    
    /**
     * Key presses only set the shared input fields; the game thread picks them up at its next
     * GetKeyData call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if(ExitBtn == 0) ExitBtn = 1;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_UP) 		ny = -1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 		ny = 1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 		nx = -1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 	nx = 1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
    		keyCode == KeyEvent.KEYCODE_ENTER)			bt = 1;
    		                     
    	return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * A release clears an axis only if it still holds that key's value. Example: hold Left (nx
     * -1), press Right (nx 1), release Left, and nx stays 1. Releasing ENTER or center clears bt
     * entirely, including a bit 2 set by touch.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {	
    	if(keyCode == KeyEvent.KEYCODE_DPAD_UP && ny == -1) 	ny = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && ny == 1) 	ny = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && nx == -1)	nx = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nx == 1)	nx = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
    		keyCode == KeyEvent.KEYCODE_ENTER)			bt = 0;
    	
    	return super.onKeyUp(keyCode, msg);
    }

    
   /**
    * Maps up to three pointers onto the on-screen pad and the two round buttons, writing nx, ny
    * and bt the way the keys do. It also tracks pointer 0 in touchX/touchY for the title and
    * ending screens. Control centres are computed in 480x800 surface space and scaled to view
    * pixels before the distance test.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) 
   {   
	   int jtx = 0;
	   int jty = 0;
	   int jbx = 0;
	   int jby = 0;
	   int jlx = 0;
	   int jly = 0;
	   int jrx = 0;
	   int jry = 0;
	   
	   int bb1x = 0;
	   int bb1y = 0;
	   int bb2x = 0;
	   int bb2y = 0;
	   
	   {
		   // Pad and button origins in surface space. glx shifts left by d.width, the same shift
		   // DrawVkey applies when drawing, so the hit areas line up with the drawn sprites.
		   int glx = 0 - d.width;
		   int gly = 480;
		   
		   // Up and down sit 148 apart in one column, and left and right 148 apart in the row at
		   // gly+95. bb1 is button one and bb2 is button two.
		   jtx = glx + 93; jty = gly + 9 * 2;
		   jbx = glx + 93; jby = gly + 83 * 2;
		   jlx = glx + 17; jly = gly + 95;
		   jrx = glx + 165; jry = gly + 95;
		   
		   bb1x = 0 + 178 * 2 - d.width; bb1y = gly + 57;
		   bb2x = glx + 273; bb2y = gly + 163;   
	   }
	   
	   // Index order used below: 0 up, 1 down, 2 left, 3 right, 4 button one, 5 button two.
	   int jx[] = new int[6];
	   jx[0] = jtx; jx[1] = jbx; jx[2] = jlx; jx[3] = jrx; jx[4] = bb1x; jx[5] = bb2x;
       int jy[] = new int[6];
       jy[0] = jty; jy[1] = jby; jy[2] = jly; jy[3] = jry; jy[4] = bb1y; jy[5] = bb2y;
       
       int pointcount;
       int i;
       // If the pointer count cannot be read, touchX/touchY are reset and the event is consumed
       // without touching the pad state.
       try{pointcount = event.getPointerCount();}
       catch(Exception ex)
       {
           touchX = -999;
           touchY = -999;            
       	return true;
       }
       TouchEventCount = pointcount;

       if (TouchEventCount > 0)
       {
           // Action of each pointer for this event: -1 none, 0 down, 1 up, 2 move. Only indices 0
           // to 2 are read.
           int[] keyaction = new int[30+1];

           keyaction[0] = -1;
           keyaction[1] = -1;
           keyaction[2] = -1;
           keyaction[3] = -1;
           keyaction[4] = -1;
           keyaction[5] = -1;
           keyaction[6] = -1;
           keyaction[7] = -1;
           keyaction[8] = -1;
           keyaction[9] = -1;
           keyaction[10]= -1;
           keyaction[11] = -1;
           keyaction[12] = -1;
           keyaction[13] = -1;
           keyaction[14] = -1;
           keyaction[15] = -1;
           keyaction[16]= -1;
           keyaction[17] = -1;
           keyaction[18] = -1;
           keyaction[19] = -1;
           keyaction[20] = -1;
           keyaction[21] = -1;
           keyaction[22]= -1;
           keyaction[23] = -1;
           keyaction[24] = -1;
           keyaction[25] = -1;
           keyaction[26]= -1;
           keyaction[27] = -1;
           keyaction[28] = -1;
           keyaction[29] = -1;
           keyaction[30] = -1;
           
           int eAction = 0;
           try{eAction = event.getAction();}catch(Exception ex) { }
           
           try
           {
               // Pointer 0's action: DOWN and POINTER_DOWN give 0; UP, CANCEL and POINTER_UP give
               // 1; anything else gives 2. POINTER_UP and POINTER_DOWN are compared without the
               // mask, so they match only when the index bits are 0.
               if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
               {
                   keyaction[0] = 0;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
               {
                   keyaction[0] = 1;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
               {
                   keyaction[0] = 2;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
               {
                   keyaction[0] = 1;
               }
               else if (eAction == MotionEvent.ACTION_POINTER_UP)
               {
            	   keyaction[0] = 1;
               }
               else if (eAction == MotionEvent.ACTION_POINTER_DOWN)
               {
            	   keyaction[0] = 0;
               }
               else
               {
            	   keyaction[0] = 2;
               }

               // Pointers 1 and 2 get down (0) or up (1) only when the action carries their index
               // in bits 8 and up (0x100 or 0x200), and up on CANCEL. Any other event counts as a
               // move (2) for them. For such an event, pointer 0 falls through to the final else
               // and is also treated as a move.
               if(pointcount > 1)
               {
                   if (eAction == (0x100 | MotionEvent.ACTION_POINTER_DOWN))
                   {
                	   keyaction[1] = 0;
                   }
                   else if(eAction == (0x100 | MotionEvent.ACTION_POINTER_UP) || (eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
                   {
                       keyaction[1] = 1;
                   }
                   else
                	   keyaction[1] = 2;
               }
               if(pointcount > 2)
               {
                   if (eAction == (0x200 | MotionEvent.ACTION_POINTER_DOWN))
                   {
                	   keyaction[2] = 0;
                   }
                   else if(eAction == (0x200 | MotionEvent.ACTION_POINTER_UP) || (eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
                   {
                       keyaction[2] = 1;
                   }
                   else
                	   keyaction[2] = 2; 
               }
           }
           catch(Exception ex) { }

           // Each of the first three pointers is tested against all three controls on its own, so
           // one finger can hold the pad while another holds a button.
           for(i = 0; i < 3; i++)
           {
               if(keyaction[i] >= 0)
               {
               	   int tx = (int)event.getX(i);
               	   int ty = (int)event.getY(i);
               	   int res = i;
               	   if(res < 0 || res >= 4) continue;
                   TouchEventPosition[res][0] = tx;
                   TouchEventPosition[res][1] = ty;

                   if(i == 0)
                   {
                	   // Scales into surface space: on a 1080x1920 display a touch at (540, 960)
                	   // gives (480*540/1080, 800*960/1920) = (240, 400). A lift sets -999, so
                	   // Titel and EndRoll can spot the release by testing touchX < -99.
                	   touchX = GameWidth * tx / ViewWidth;
                	   touchY = GameHeight * ty / ViewHeight;
                	   if(keyaction[0] == 1) {touchX = -999;touchY=-999;}
                   }

                   // The pad is tested only for a pointer that holds nothing or already holds the
                   // pad. The hit radius is 50 surface pixels scaled to the view, e.g. 1080*50/480
                   // = 112 view pixels on a 1080-wide display, measured from each arrow's centre
                   // at origin + 40.
                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 1)
                   {
                       int px;
                       int py;

                       // All four arrows are tested, so when a touch is in range of two, the later
                       // one in up, down, left, right order wins. A hit sets one axis and zeroes
                       // the other.
                       for(int n = 0; n < 4; n++)
                       {
                           px = (jx[n] + 32 + 8) * ViewWidth / GameWidth;
                           py = (jy[n] + 32 + 8) * ViewHeight / GameHeight;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           if(ff < ViewWidth * 50 / GameWidth && keyaction[i] == 0 || ff < ViewWidth * 50 / GameWidth && keyaction[i] == 2)
                           {
                               if(n == 0) {nx = 0; ny = -1;}
                               if(n == 1) {nx = 0; ny = +1;}
                               if(n == 2) {nx = -1; ny = 0;}
                               if(n == 3) {nx = +1; ny = 0;}

                               TouchEventPosition[res][5] = 1;
                               TouchEventPosition[res][4] = 1;
                           }
                       }
                       // Lifting the pointer that held the pad releases both axes and frees that
                       // pointer.
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 1)
                       {
                           nx = 0; ny = 0;

                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }

                   // Button one: a down or move inside the radius sets bit 1 and ties the pointer
                   // to the button. Sliding off or lifting clears bit 1, but only for the pointer
                   // that set it.
                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 2)
                   {
                       int px;
                       int py;
                       if(keyaction[i] == 2 || keyaction[i] == 0)
                       {
                           px = (jx[4] + 32 + 8)* ViewWidth / GameWidth;
                           py = (jy[4]   + 32 + 8) * ViewHeight / GameHeight;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           if(ff < ViewWidth * 50 / GameWidth)
                           {
                               bt|= 1;
                               TouchEventPosition[res][5] = 2;
                               TouchEventPosition[res][4] = 2;
                           }
                           else
                           {
                        	   // Subtracting the masked bit clears bit 1 and leaves bit 2 (the
                        	   // other button) as it is, the same as bt &= ~1. Only the finger
                        	   // that held button one lets it go.
                        	   if(TouchEventPosition[res][5] == 2) bt-= (bt & 1);
                               TouchEventPosition[res][5] = 0;
                               TouchEventPosition[res][4] = 0;
                           }
                       }
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 2)
                       {
                           bt-= (bt & 1);
                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }

                   // Button two mirrors button one, using bit 2 and owner code 3.
                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 3)
                   {
                       int px;
                       int py;
                       if(keyaction[i] == 2 || keyaction[i] == 0)
                       {
                           px = (jx[5] + 32 + 8) * ViewWidth / GameWidth;                          
                           py = (jy[5] + 32 + 8) * ViewHeight / GameHeight;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           if(ff < ViewWidth * 50 / GameWidth)
                           {
                               bt|= 2;
                               TouchEventPosition[res][5] = 3;
                               TouchEventPosition[res][4] = 3;
                           }
                           else
                           {
                        	   if(TouchEventPosition[res][5] == 3) bt-= (bt & 2);
                               TouchEventPosition[res][5] = 0;
                               TouchEventPosition[res][4] = 0;
                           }
                       }
                       
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 3)
                       {
                           bt-= (bt & 2);
                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }
               }
           }
       }
       else
       {
           touchX = -999;
           touchY = -999;
       }

    	// Returning true consumes every event, so the view keeps receiving the rest of each
    	// gesture.
    	return true;
    }    
    
	     
    
    /**
     * Every game loop calls this once per frame. It moves the previous snapshot into bt2/nx2/ny2
     * and takes a new one, so after a press at frame N, ny != ny2 holds only on frame N. It then
     * runs any pending Back or Menu dialog, looping until Dia.ret turns non-negative, and holds
     * the thread while LoopingFlg is 0. Dialog answers change Gmode, which the calling loop checks
     * right after.
     */
    void GetKeyData()
    {
    	// Order matters here: the old snapshot must reach the *2 fields before the *bak fields are
    	// overwritten, or bt2 would equal bt and no press would register.
    	nx2 = nxbak;
    	ny2 = nybak;
    	bt2 = btbak;
    	
    	nxbak = nx;
    	nybak = ny;
    	btbak = bt;

    	// SelectBtn values 2 and 3 each open a roll and call GoSite, clearing MenuBtn as well.
    	if(SelectBtn == 2)
        {
        	SelectBtn = 0;
        	MenuBtn = 0;
        	roll rl = new roll(this);
        	rl.GoSite(2);
        }
        
        if(SelectBtn == 3)
        {
        	SelectBtn = 0;
        	MenuBtn = 0;
        	roll rl = new roll(this);
        	rl.GoSite(1);
        }
    	
        // Value 99, or Back on the title screen, asks to quit: Dia.ret 0 sets Gmode -1, which
        // every loop treats as leave and run2 turns into app exit. Elsewhere Back asks to return
        // to the title and sets Gmode 0.
        if(ExitBtn == 1 || ExitBtn == 99)
        {

            if(Gmode == 0 || ExitBtn == 99)
            {
                if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "退出游戏？");
                else 			  Dia.Show((Activity)contexter, "confirmation", "quit game?");

                // Dia.ret stays below 0 until the dialog is answered; the game thread polls it
                // here, calling l.sleep(10) between checks.
                while(Dia.ret < 0)
                {
                    l.sleep(10);
                }

                if(Dia.ret == 0)
                {
                    Gmode = -1;
                }

                ExitBtn = 0;

            }
            else if(ExitBtn == 1)
            {
                if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "返回标题页面？");
                else 			  Dia.Show((Activity)contexter, "confirmation", "return to title?");

                while(Dia.ret < 0)
                {
                    l.sleep(10);
                }

                if(Dia.ret == 0)
                {
                    Gmode = 0;
                }
                ExitBtn = 0;
            }
            
            
        }

        // MenuBtn 1 gets the same return-to-title dialog as Back outside the title screen.
        if(MenuBtn == 1)
        {
            if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "返回标题页面？");
            else 			  Dia.Show((Activity)contexter, "confirmation", "return to title?");

            while(Dia.ret < 0)
            {
                l.sleep(10);
            }

            if(Dia.ret == 0)
            {
                Gmode = 0;
            }
            MenuBtn = 0;            
        }
    	
        // Holds the game thread while the surface is gone, so no frame is drawn to a destroyed
        // surface; surfaceChanged ends the wait.
        while(LoopingFlg == 0)
        {
        	l.sleep(2);
        }

    }

    /**
     * On surface (re)creation, music slot 0 resumes and GetKeyData is allowed to return again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
		if(lpSound[0] != null) lpSound[0].play();
    	LoopingFlg = 1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)  {}

    /**
     * Pauses both sound slots and holds the game thread in GetKeyData until the next
     * surfaceChanged.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)  
    {
    	if(lpSound[0] != null) lpSound[0].pause();
    	if(lpSound[1] != null) lpSound[1].pause();
    	LoopingFlg = 0;
    }
    
    /**
     * Fades the back buffer to white (flg 1) or black over 10 frames by filling it with alpha
     * 255*k/10: 0, 25, 51 and so on up to 229. The fills stack on the same image, so each frame
     * goes further. Flip(-1) leaves out the controller overlay. The Draw colour is left at 0
     * afterwards.
     */
    void BlackOrWhiteOut(int flg)
    {
    	Canvas g = new Canvas(lpBackBuffer.bmp);
        for(int k = 0; k < 10; k++)
        {
        	int v;
        	if(flg == 1) v = d.getColorOfARGB(255 * (k + 0) / 10,255,255,255);
        	else         v = d.getColorOfARGB(255 * (k + 0) / 10,0,0,0);
        	d.setColor(v);
        	d.fillRect(g, 0, 0, 240, 400);
    		Flip(-1);
    		l.sleep(24);
        }
        d.setColor(0);                 			
    }
    
    /**
     * Reverse fade. It keeps a copy of the current picture and, for k from 10 down to 0, redraws
     * it with alpha 255*k/10 on top. The first frame is solid colour and the last shows the
     * picture unchanged, and the copy is released at the end.
     */
    void BlackOrWhiteIn(int flg)
    {
    	Canvas g = new Canvas(lpBackBuffer.bmp);
    	Image lpBack2 = l.CreateImage(240, 400);
    	Canvas g2 = new Canvas(lpBack2.bmp);
    	g2.drawBitmap(lpBackBuffer.bmp, 0, 0, null);
        for(int k = 10; k >= 0; k--)
        {
        	g.drawBitmap(lpBack2.bmp, 0, 0, null);
        	if(flg == 1) d.setColor(d.getColorOfARGB(255 * (k + 0) / 10,255,255,255));
        	else         d.setColor(d.getColorOfARGB(255 * (k + 0) / 10,0,0,0));
        	d.fillRect(g, 0, 0, 240, 400);
    		Flip(-1);
    		l.sleep(24);
        }
        l.ReleaseImage(lpBack2);
        d.setColor(0);
    }
    
   	/**
   	 * Integer power by repeated multiplication: lpow(10, 3) = 1000. A p of 0 or less gives 1, and
   	 * large results wrap.
   	 */
   	int lpow(int s, int p)
	{
		int A = 1;
		int i;
		for(i = 0; i < p; i++) A *= s;
		return A;
	}
    
   	/**
   	 * Left-pads the decimal form with zeros to len characters, e.g. (7, 3) gives "007"; longer
   	 * numbers are returned whole.
   	 */
   	String formatNum(int num, int len)
	{
    	String Moji = ""+num;
	    while(Moji.length() < len) Moji = "0" + Moji;

	    return Moji;
    }
	
	/**
	 * The colour arguments are not used; the text is drawn once, centred, 120 to the right of x.
	 */
	void DrawBold(Canvas g, String Moji, int x, int y, int col0, int col1)
	{
		d.drawStringC(g, Moji, x + 120,y + 0);
	}
	
    /**
     * Works in bytes of the platform default charset. Shorter text is padded with spaces to Num
     * bytes; longer text is cut to its first Num bytes and decoded again.
     */
    String formatString(String st, int Num)
    {
    	byte[] by = st.getBytes();
    	
    	int k = by.length;
    	
    	if(Num > k)
    	{
    		String stb = new String(by, 0, k);
    		for(int i = k; i < Num; i++)
    			stb += " ";
    		
    		return stb;
    	}
    	else
    	{
    		String stb = new String(by, 0, Num);
    		return stb;
    	}
    }
    

    /**
     * Reads at most 16 characters from index s. A '-' anywhere in the run makes the result
     * negative, digits accumulate, and the first other character stops the scan. "12,3" gives 12
     * and "-40" gives -40, while an empty run or s past the end gives 0. More than nine digits
     * overflow int.
     */
    int atoi(String moji, int s)
    {
    	int i;
    	int suu = 0;
    	int n;
    	int vec = 1;
    	int len = moji.length();
    	
    	for(i = s; i < s + 16; i ++)
    	{
    		if(i >= len) break;
    		
    		n = moji.charAt(i);
    		
    		if ( n == '-' ) vec = -1;
    		else
    		{
    			if ( n < '0' || n > '9' ) break;
    		
    			suu *= 10;
    			suu += n - '0';
    		}
    	}
    	
    	return suu*vec;
    }
    
    /**
     * Byte version of atoi above, with the same 16-character limit and sign rule; GetSuuList and
     * GetSuuList2 use it.
     */
    int atoi(byte[] moji, int s)
    {

    	int i;
    	int suu = 0;
    	int n;
    	int vec = 1;
    	int len = moji.length;
    	
    	for(i = s; i < s + 16; i ++)
    	{
    		if(i >= len) break;
    		
    		n = (char)moji[i];
    		if ( n == '-' ) vec = -1;
    		else
    		{
    			if ( n < '0' || n > '9' ) break;
    		
    			suu *= 10;
    			suu += n - '0';
    		}
    	}
    	
    	return suu*vec;
    }

    /**
     * Pulls every number out of a byte buffer: each run of digits and '-' (byte 45) is parsed with
     * atoi, stored, then skipped. Values are narrowed to byte, so "3,-12,400" yields 3, -12, -112.
     * The count goes into Nums[0], and the work array holds 10240 entries.
     */
    byte[] GetSuuList(byte[] data, int []Nums)
    {
    	int i, j;
    	int n;

        byte[] List = new byte[10240];

    	j = 0;
    	for(i = 0; i < data.length; i++)
    	{
    		if(45 == data[i] || ('0' <= data[i] && data[i] <= '9'))
    		{
    			n = atoi(data, i);
    			List[j] = (byte)n;
    			j++;
    			
    			// Skips the rest of the run. The for loop's i++ then steps past the separator, so
    			// several separators in a row cause no trouble.
    			while(i < data.length)
    			{
    				if(45 != data[i] && !('0' <= data[i] && data[i] <= '9')) break;
    				else
    				    i++;
    			}
            }
        }



        byte[] ret = new byte[j];

        for (i = 0; i < j; i++)
        {
            ret[i] = List[i];
        }

        List = null;
        
        Nums[0] = j;
        return ret;
    	
    }
	
    /**
     * Same as GetSuuList but keeps full int values; a null buffer returns null and leaves Nums
     * untouched.
     */
    int[] GetSuuList2(byte[] data, int []Nums)
    {
    	int ret[] = null;

        if(data == null) return ret;

    	int i, j;
    	int n;

        int[] List = new int[10240];

    	j = 0;
    	for(i = 0; i < data.length; i++)
    	{
    		if(45 == data[i] || ('0' <= data[i] && data[i] <= '9'))
    		{
    			n = atoi(data, i);
    			List[j] = n;
    			j++;
    			
    			while(i < data.length)
    			{
    				if(45 != data[i] && !('0' <= data[i] && data[i] <= '9')) break;
    				else
    				    i++;
    			}
            }
        }



        ret = new int[j];

        for (i = 0; i < j; i++)
        {
            ret[i] = List[i];
        }

        List = null;
        
        Nums[0] = j;
        return ret;
    	
    }

	/**
	 * Counts decimal digits of non-negative values, stopping at 7. Values 0 to 9 give 1, 12345
	 * gives 5, and anything from 1,000,000 up gives 7. Negative values give 1.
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
	 * Builds the round's action queue. Ret2 receives plain copies of the party and then the
	 * enemies, so Ret2[k] is the entity whose self is k. Ret gets one entry per action: a target
	 * of 100 or more becomes one entry per living enemy, and -100 or less one entry per living
	 * party member. Turn lists Ret indices in falling Sp order and ends with -1. Both output
	 * arrays need 50 slots.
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
			// Group targets skip entries whose Hp is not above 0, which also leaves out the boss
			// entries with Hp -10000. Example: CNum 2, En[0] down, En[1] and En[2] alive, and
			// target 1000 from Ch[0] give two entries, with targets 3 and 4.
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
		// Enemy group actions use the same codes, and 100 or more still means the enemy side. So
		// an enemy spell with Attribute 3 (target 1000) applies to the enemy's own side.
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
		// Bubble sort on Sp that swaps only on strictly greater, so equal speeds keep queue order:
		// the party stays ahead of enemies. The entries of one group action also stay next to each
		// other, which CombatMode relies on to charge Mp only once.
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
		// The -1 end marker tells CombatMode the round is over, so Turn needs Num+1 slots.
		Turn[Num] = -1;
	}

	/**
	 * Randomises po by roughly plus or minus 10 percent, plus a further -9 to 9. nextInt()%1000
	 * lies in -999..999, so po*i/10000 covers about ±po/10. With po 200 and draws 500 and 3, the
	 * result is 200 + 10 + 3 = 213. A base near 0 can still come out positive.
	 */
	int rand10(int po) {
		int i;
		i = rand.nextInt() % 1000;
		i = po * i / 10000;
		i += rand.nextInt() % 10;
		return po+i;
	}

		/**
		 * Title screen loop. It resets GameState and a.Flg[0..999], draws the title art with the
		 * touched row highlighted, shows the ad on the first frame, and waits until a highlighted
		 * row is released. The return value goes straight into Gmode: rows 0 and 1 (continue) give
		 * 1, rows 2, 3 and 4 give 2, 3 and 4. If a dialog changed Gmode meanwhile, it returns -1,
		 * which run2 treats as exit.
		 */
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
		
		// sel2 keeps last frame's row. The loop condition ends the screen only when sel2 is a row
		// and touchX has dropped to -999, so a choice commits on release and lifting outside the
		// rows does nothing.
		sel2 = sel;
		sel = -1;
		// Rows are 45 high, one every 51 pixels from y 439, between x 45 and 435 in surface space.
		// Row 1 can be chosen only when s.text3 holds a save longer than 5 characters.
		if(45 < touchX && touchX < 45+390) {
		for(i = 0; i < 5; i ++) {
			if(439+51*i < touchY && touchY < 439+51*i+45){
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
		// The highlighted row is copied from the strip below the 800-high title art, at source y
		// 801 + sel*45.
		if(sel >= 0){		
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
		
		if(startFlg == 0){
			// The ad fades in once, on the first frame of the title loop.
			ads.FeadOutOrInStart(0);
			ads.Show();
			ads.FeadOutOrIn();
			ads.FeadOutOrInEnd();			
			startFlg = 1;
		}
		
		Flip(-1);
		l.sleep(30);
		
		}while(sel2 < 0 || touchX >= -99);

		for(i = 0; i < 30; i ++){
			l.ReleaseImage(lpChImg[i]);
			lpChImg[i] = null;
		}

		// The ad fades out and hides before the mode ends, and music slot 0 is released so the
		// next mode loads its own.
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
			// Continue loads the save into GameState and a.Flg, then takes the new-game result, 1;
			// every other row resets the state again before returning.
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
	
	/**
	 * Outlined text: col1 is drawn at four one-pixel offsets, then col2 on top.
	 */
	void DrawBoldC(Canvas g,String m ,int x,int y,int col1 ,int col2){
		d.setColor(col1);
		d.drawStringC(g,m,x+1,y+0);
		d.drawStringC(g,m,x-1,y+0);
		d.drawStringC(g,m,x+0,y+1);
		d.drawStringC(g,m,x+0,y-1);
		d.setColor(col2);
		d.drawStringC(g,m,x+0,y+0);
	}
	
	/**
	 * Draws the last four digits of Suu right-aligned, so the final digit ends at xx, 32 pixels
	 * each. Glyphs come from a three-column sheet: digit d from 1 to 9 sits at cell ((d-1)%3,
	 * (d-1)/3) and 0 at (64, 96). For 12345 it draws 2345, and a minus sign is skipped.
	 */
	void DrawSuu(Canvas g,Image lpImg,int Suu,int xx,int yy){
	int i,k;
	String M = "";
		if(lpImg == null) return;
		M = M+Suu; 
		int len = M.length();
		byte[] by = M.getBytes();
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
	
	/**
	 * suu to the power jou when jou > 0, otherwise 1; ipow(10, 3) = 1000.
	 */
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
	 * Draws exactly len zero-filled digits left to right, 11 pixels apart. Digit k is Suu %
	 * 10^(len-k) / 10^(len-1-k), so 345 with len 4 shows 0345. Glyphs are 10x12 at x digit*10, y
	 * 72, and type is not used.
	 */
	void DrawSuu(Canvas g,Image lpImg,int Suu,int xx,int yy,int len,int type){
	int k ;
		for(k = 0; k < len; k++ ){
			d.drawScaledImage(g,lpImg,xx+k*11,yy,10,12,(Suu%ipow(10,(len-k)) /ipow(10,(len-1-k)) ) *10,72,10,12);
		}
	}

	/**
	 * Plays a short blocking animation over the current picture. The back buffer is copied once;
	 * every frame restores that copy onto canvas, draws one step and calls Flip(3). canvas should
	 * be on lpBackBuffer, since Flip shows only that bitmap. eftype -1..-5 flash a colour, 0 is
	 * the hit burst, 1..7 pick a sprite sheet, and x and y centre the sprite.
	 */
	void EffectDrawSub(Canvas canvas, int eftype, int x, int y){
		int n = 0;
		int v = 0;
		Image lpImg = null;
		Image tempBuffer = l.CreateImage(240,400);
		Canvas tempCanvas = new Canvas(tempBuffer.bmp);
		d.drawImage(tempCanvas,lpBackBuffer, 0, 0);

		// Colour flash: for n 0..10, a.spotsRect receives level (5-|5-n|)*100/5, giving 0, 20 up
		// to 100 and back down to 0.
		if(-5 <= eftype && eftype <= - 1) {
			for(n = 0; n <= 10; n ++) {
			d.drawImage(canvas,tempBuffer, 0, 0);
			if(eftype == -1) v = d.getColorOfRGB(0, 0, 0);
			if(eftype == -2) v = d.getColorOfRGB(255, 0, 198);
			if(eftype == -3) v = d.getColorOfRGB(255, 255, 0);
			if(eftype == -4) v = d.getColorOfRGB(0, 255, 0);
			if(eftype == -5) v = d.getColorOfRGB(255, 255, 255);
			a.spotsRect(canvas,v, (5-Math.abs(5-n))*100/5);
			Flip(3);
			l.sleep(20);
			}
		}
		else if(eftype == 0) {
			lpImg = l.LoadImage("bon01.png");
			// Four burst frames that slide 10 pixels down and right each step, then a fifth frame
			// showing only the restored picture, to clear it.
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
			// From the field menu, type 7 is called with x -999 and becomes a magenta flash; in
			// battle it shows the sheet's frames for n -2..2 only.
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

			// Five frames using cells 0, 1, 2, 1, 0 (column 2-|n|) of a 60x60 strip.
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

	/**
	 * Runs one battle of the given type to completion. Party members are copied into local Ch
	 * entries with equipment bonuses added, enemies are set up per type, and a per-frame state
	 * machine in mode drives the fight. The phases are command input (while comcount < ChaNum),
	 * enemy choices and ordering (comcount == ChaNum), one queued action (50) and its message
	 * (51), then defeat (100, 99) or victory (101, 102). Only Lv, Hp, Mp, Ex and the bag go back
	 * to GameState, so equipment bonuses and temporary boosts stay local. Returns Gmode, which is
	 * 0 after a game over.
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
		// Rewards indexed by battle type; on a win they go to Money and to the Ex of living
		// members.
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
		// Turn holds queue indices in acting order, CList the expanded action queue, and Com the
		// round's live state indexed by entity number (party from 0, enemies from ChaNum).
		int Turn[] = new int[50];
		CSTATE Com[] = new CSTATE[50];
		CSTATE CList[] = new CSTATE[50];
		int comcount = 0;
		int maxcomcount = 0;
		String Comment = "";
		String Comment2 = "";
		int comdrawcount = 0;
		int windwquake = 0;
		int windwquakeFlg = 0;
		Canvas g, g2;
		int eftarget = -1;
		int eftype = -1;
		int fheight = 12;

		g = new Canvas(lpBackBuffer.bmp);
		// g2 is the same canvas as g, so effects draw straight onto the back buffer that Flip
		// shows.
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

		// Clears the temporary boosts in GameState and copies each member. It then adds At, Df and
		// Sp of each item in Have[0..2] that lies in 0..127, so At 10 with item 0 equipped fights
		// at 155.
		for(i = 0; i < GameState.ChNum; i++)
		{
			GameState.Ch[i].Sp2 = 0;
			GameState.Ch[i].Df3 = 0;
			GameState.Ch[i].Df2 = 0;
			GameState.Ch[i].At2 = 0;
			Ch[i].copy(GameState.Ch[i]); //キャラクター
			for(j = 0; j < 3 ; j++)
			{
				if(GameState.Ch[i].Have[j] >= 0 && GameState.Ch[i].Have[j] < 128)
				{
					Ch[i].At += Item[GameState.Ch[i].Have[j]].At;
					Ch[i].Df += Item[GameState.Ch[i].Have[j]].Df;
					Ch[i].Sp += Item[GameState.Ch[i].Have[j]].Sp;
				}
			}
			// No is negative for party members (-1, -2 ...) and equals the enemy index for
			// enemies.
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
				// self = ChaNum + i makes an enemy's number match its Com index after
				// CSTATESortTurn; every type below follows the same rule.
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
			// Mgic[0] = 16 sets bit 4, so En[1] knows spell 4.
			En[1].Mp = En[1].MpMax = 20;
			En[1].Mgic[0] = 16; //魔法
			// Types with three slots but one image have a centre entity En[1]. The entries beside
			// it get Hp and HpMax -10000 and a parent equal to the centre's number. The HpMax >
			// -10000 tests let such entries keep acting although their Hp is not positive, group
			// targeting and the victory count leave them out, and their sleep check also looks at
			// the parent. En[2] here starts at Hp 0 and does not act.
			En[0].Hp = En[0].HpMax = -10000;
			En[0].parent = ChaNum + 1; //分身の親は本体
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
				// Bit choices: Mgic[0] = 4 is bit 2 (spell 2). Mgic[1] = 1 is spell 8 and Mgic[1]
				// = 2 is spell 9, chosen by whether a member holds item 2 in Have[2].
				if(Ch[0].Have[2] == 2 || Ch[1].Have[2] == 2)
				{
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
				// Mgic[0] = 8 is bit 3, spell 3.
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
				// Mgic[0] = 16 is bit 4, spell 4, for both statues.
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
				// Mgic[1] = 4 is bit 2 of byte 1, spell 10.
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
				// Mgic[1] = 8 is bit 3 of byte 1, spell 11.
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
			// The two linked entries get one more Sp than the centre, so the sort puts their
			// actions first.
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
				// Mgic[0] = 1 is bit 0, spell 0.
				En[i].Mgic[0] = 1; //魔法
				En[i].Mp = En[i].MpMax = 35;
				En[i].Name = "奇美拉";
				En[i].No = i;
				En[i].self = ChaNum + i;
			}
		}
		else if(type == 9)
		{
			// Only Ch[0] fights, and the single enemy copies Ch[1]'s stats. Both members are
			// raised to at least 1 Hp, and both still reach GameState because the final copy loops
			// over GameState.ChNum.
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
		// Music by type: bgm1 for types 7 and 9, bgm3 for types 0, 8 and 4, and bgm2 otherwise;
		// slot 0 is released first.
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

		// Calling GetKeyData before the loop makes bt2 reflect a button held on entry, so the
		// press that started the battle is not taken as a command.
		GetKeyData(); //パッドを更新
		System.gc();

		while(true)
		{
			GetKeyData(); //パッドを更新

			// Any dialog that changed Gmode (quit or return to title) ends the battle here.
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

					// Lists the spells the current member knows from the 80-bit Mgic set, where
					// spell j is bit j%8 of byte j/8. Mgic[0] = 0x05 lists spells 0 and 2.
					for(j = 0,MgNum = j; j < 80; j++) //魔法
					{
						if((Ch[comcount].Mgic[j/8] & (1 << (j%8))) != 0)
						{
							MgList[MgNum] = j;
							MgNum++;
						}
					}
					// Bag entries in 0..127 become the item list; other values count as empty.
					for(j = 0,ImNum = j; j < 20; j++) //持ち物
					{
						ImList[j] = -1;
						if(Ch[comcount].Item[j] >= 0 && Ch[comcount].Item[j] < 128)
						{
							ImList[ImNum] = Ch[comcount].Item[j];
							ImNum++;
						}
					}

					// Members who are down or asleep get command -1 aimed at themselves, and input
					// moves to the next member.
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
					// Confirm maps the row to a mode: 0 attack → 2, 1 magic → 3, 2 item → 4, 3
					// defend → 5. Cancel steps back to the previous member, whose lists are
					// rebuilt in mode 0.
					if(bt == 1 && bt2 == 0) //決定ボタン
					{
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
					// Moving skips disabled rows: with no spells and no items, pressing down from
					// attack lands on defend (0 → 1 → 2 → 3).
					if(ny > 0 && ny != ny2){
						sel[0]++;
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
						// Turns the cursor's position among living enemies into an index. With Hp
						// 0, 50, 30 and sel[1] 1, the loop stops at i = 2, so the target is ChaNum
						// + 2.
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
					// A spell can be confirmed only while Mp covers its cost. Attribute 0 and 2 go
					// on to pick one foe or one ally; Attribute 1 targets 1000 (all enemies) and
					// any other value targets -1000 (the whole party).
					if(Ch[comcount].Mp - Magic[MgList[sel[2]]].Consumption >= 0)
					{
						if(bt == 1 && bt2 == 0) //決定ボタン
						{
							Ch[comcount].subcommand = MgList[sel[2]];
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
					// Two-column grid: up and down move by 2, left and right by 1, clamped to the
					// list.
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
					// Defending adds half of Df (equipment included) as Df3 to this member's
					// defence for the round; mode 0 clears it at the next command input.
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
					// This list moves on every frame the direction is held; the enemy list, by
					// contrast, needs a change in ny.
					if(ny > 0)sel[1]++;
					if(ny < 0)sel[1]--;
					if(sel[1] > ChaNum-1)sel[1] = ChaNum-1;
					if(sel[1] < 0)sel[1] = 0;
				}
			}
			// コマンド選択終了。攻撃順をソート
			else if(comcount == ChaNum)
			{
				// Each round adds 10 to a.Flg[5], capped at 9540, except in types 6 and 7;
				// DrawGameCountWindow shows 3600 minus this value.
				if(type != 6 && type != 7)
				{
					a.Flg[5] += 10;
				}
				if(a.Flg[5] >= 9540)a.Flg[5] = 9540;
				for(i = 0; i < EnmNum; i++)
				{
					// Dead enemies skip choosing, but linked entries with HpMax -10000 still
					// choose.
					if(En[i].Hp <= 0 && En[i].HpMax > -10000)continue;
					//ランダムに攻撃対象のキャラを選択
					j = rand.nextInt() % 100;
					// |nextInt % 100| - 90 is positive only for 91..99. With two members, Ch[1] is
					// picked for 91, 93, 95, 97 and 99, about 5 times in 100. A member who is down
					// is replaced by the other.
					if(j < 0)j = -j;
					j = j - 90;
					if(j < 0)j = 0;
					j = j % ChaNum;
					if(Ch[0].Hp <= 0)j = 1;
					if(Ch[1].Hp <= 0)j = 0;
					if(Ch[j].Hp > 0)En[i].target = j;
					else{
						i--;
						continue;
					}
					
					// Only spells the enemy can pay for are listed.
					for(j = 0,MgNum = j; j < 80; j++) //魔法
					{
						if((En[i].Mgic[j/8] & (1 << (j%8))) != 0 && En[i].Mp - Magic[j].Consumption >= 0)
						{
							MgList[MgNum] = j;
							MgNum++;
						}
					}
					// k lies in -MgNum..MgNum, and any k of 0 or less means attack. With one
					// spell, k is -1, 0 or 1 and only 1 casts, about one time in four. For enemies
					// a target of 1000 expands over their own side and -1000 over the party.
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
				// Com becomes the live state by entity number, CList the expanded queue and Turn
				// the order. comcount restarts at ChaNum+1, so comcount-(ChaNum+1) walks through
				// Turn.
				CSTATESortTurn(Com,CList,Turn,ChaNum,Ch,EnmNum,En);
				for(i = 0; i < 50; i++)
				{
					if(CList[i] == null)break;
				}
				comcount = ChaNum+1;
				maxcomcount = ChaNum+1 + i;
				Comment = "";
				Comment2 = "";
				windwquakeFlg = 0;
				mode = 50;
			}
			// 評価中
			else if(mode == 50)
			{
				windwquakeFlg = 0;

				// j is the position in Turn. The -1 marker ends the round and sends input back to
				// member 0.
				j = comcount - (ChaNum+1);
				if(Turn[j] < 0 || j > maxcomcount)
				{
					mode = 0;
					sel[2] = 0;
					sel[1] = 0;
					sel[0] = 0;
					comcount = 0;
					continue;
				}

				// CList holds copies taken before the round, so this catches actors already down
				// when the round began (but not the -10000 entries). Actors downed during the
				// round are caught through Com below.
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
						comat = true;
					}
				}

				self = CList[i].self;
				eftarget = Enemy;
				// Next comes the sleep check on the actor or its parent: each turn asleep has a 1
				// in 3 chance to wake. A sleeping actor who is down gets comdrawcount 20, which
				// the message step treats as ready to move on.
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
							Comment = Com[self].Name + "醒过来了！\r\n";
							Comment2 = "";
							mode = 51;
							comdrawcount = 0;
						}
						else
						{
							Comment = Com[self].Name + "正在睡觉！\r\n";
							Comment2 = "";
							mode = 51;
							comdrawcount = 0;
						}
					}
					else
					{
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
						// Reached when the target or the actor is down. A living caster's spell
						// still goes on to run against a downed target, which is what lets spell 7
						// revive.
						eftarget = -1;
						comcount++;
						continue;
					}

					if(Com[self].command == 0)
					{
						Comment = Com[self].Name + "的攻击！\r\n";
					}
					else if(Com[self].command == 1)
					{
						Comment = Com[self].Name + "\r\n" + Magic[Com[self].subcommand].Name + "咒！\r\n";
					}
					else if(Com[self].command == 2)
					{
						Comment = Com[self].Name + "\r\n" + Item[Com[self].subcommand].Name + "！\r\n";
					}
					else
					{
						Comment = Com[self].Name + "加强了防守！\r\n";
					}
					Comment2 = "";

					//魔法
					if(Com[self].command == 1)
					{
						// Mp is charged only on the first entry of a group action.
						if(!comat)Com[self].Mp -= Magic[Com[self].subcommand].Consumption;

						// Caster and target are on the same side: support spells, chosen by
						// number.
						if( ((Com[self].self < ChaNum && Com[self].target < ChaNum)
							|| (Com[self].self >= ChaNum && Com[self].target >= ChaNum)))
						{
							if(Com[self].subcommand == 3)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								// Spell 3 adds 80 percent of At per cast until At2 reaches twice
								// that step. At 300 gives steps of 240 and a cap at 480, so two
								// casts work and the third is refused.
								if(Com[Enemy].At2 < (Com[Enemy].At * 8/10) * 2)
								{
									Com[Enemy].At2 += (Com[Enemy].At * 8/10);
									Comment2 += Com[Enemy].Name + "的攻击力加倍了\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "对此免疫\r\n";
								}
							}
							else if(Com[self].subcommand == 4)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								// Spell 4 works the same way on Df with 50 percent steps: Df 50
								// allows Df2 of 25, then 50.
								if(Com[Enemy].Df2 < ((Com[Enemy].Df * 5)/10) * 2)
								{
									Com[Enemy].Df2 += (Com[Enemy].Df * 5)/10;
									Comment2 += Com[Enemy].Name + "的防御力加倍了\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "对此免疫\r\n";
								}
							}
							else if(Com[self].subcommand == 5)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(!(Com[Enemy].Hp <= 0))
								{
									Comment2 += Com[Enemy].Name + "的伤都痊愈了。\r\n";
									Com[Enemy].Hp = Com[Enemy].HpMax;
								}
								else
								{
									Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
								}
							}
							else if(Com[self].subcommand == 6)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(Com[Enemy].poisonflg == 0)
								{
									Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "身上的毒都除掉了。\r\n";
								}
								Com[Enemy].poisonflg = 0;
							}
							else if(Com[self].subcommand == 7)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								if(!(Com[Enemy].Hp <= 0))
								{
									Comment2 += Com[Enemy].Name + "的伤都痊愈了。\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "复活了。\r\n";
								}
								Com[Enemy].Hp = Com[Enemy].HpMax;
							}
						}
						else
						{
							// Caster and target are on opposite sides; a target already down is
							// skipped.
							if(Com[Enemy].Hp <= 0)
							{
								eftarget = -1;
								comcount++;
								continue;
							}

							// Damage spells write the target into Ch or En at once; the copy after
							// the branches repeats this with Hp clamped to 0.
							if(Com[self].subcommand == 0 || Com[self].subcommand == 1)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								windwquakeFlg = 1;
								//通常のダメージ
								k = rand10(Magic[Com[self].subcommand].Hp);

								// The rand10 result is subtracted as is; a low roll against a
								// small base can come out at or below 0.
								Com[Enemy].Hp -= k; //HP減少
								if(Com[Enemy].self < ChaNum)
								{
									Comment2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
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
										Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
									else
									{
										Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
								}
							}
							else if(Com[self].subcommand == 2)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								windwquakeFlg = 1;
								// Sleep lands when |nextInt % 3| is 0, one time in three.
								k = rand.nextInt() % 3;
								if(k < 0)k = -k;
								if(k == 0)Com[Enemy].sleepflg = 1;
								if(Com[Enemy].sleepflg == 0)
								{
									Comment2 += Com[Enemy].Name + "完全不受影响。\r\n";
								}
								else
								{
									if(Com[Enemy].self < ChaNum)
									{
										Comment2 += Com[Enemy].Name + "坠入梦乡。\r\n";
									}
									else
									{
										Comment2 += Com[Enemy].Name + "被催眠了。\r\n";
									}
								}
							}
							else if(Com[self].subcommand == 8)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								Comment2 += "传说中的盾弹回了夺魂咒！\r\n";
							}
							else if(Com[self].subcommand == 9)
							{
								eftype = Magic[Com[self].subcommand].Effect;
								k = rand.nextInt();
								if(k < 0)k = -k;
								// Spell 9 drops the target when |k| % 11 is below 9, nine times in
								// eleven.
								if(k%11 < 9)
								{
									windwquakeFlg = 1;
									Comment2 += Com[Enemy].Name + "死了。\r\n";
									Com[Enemy].Hp = 0;
								}
								else
								{
									Comment2 += Com[Enemy].Name + "完全不受影响。\r\n";
								}
							}
							else if(Com[self].subcommand == 10
									|| Com[self].subcommand == 11
									|| Com[self].subcommand == 12
									)
							{
								eftype = Magic[Com[self].subcommand].Effect;

								if(Com[self].subcommand == 12)Comment = Com[self].Name + "的" + Magic[Com[self].subcommand].Name + "\r\n";
								else Comment = Com[self].Name + "\r\n" + Magic[Com[self].subcommand].Name + "！\r\n";

								windwquakeFlg = 1;
								//通常のダメージ
								k = rand10(Magic[Com[self].subcommand].Hp);
								// Damage from spells 10 to 12 is halved when either member holds
								// item 2 in Have[2].
								if(Ch[0].Have[2] == 2 || Ch[1].Have[2] == 2)k /= 2;

								Com[Enemy].Hp -= k; //HP減少
								if(Com[Enemy].self < ChaNum)
								{
									Comment2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
								}
								else
								{
									Comment2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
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
										Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}
									else
									{
										Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
									}

									Com[Enemy].poisonflg = Com[Enemy].sleepflg = 0;
								}
							}
						}
					}
					//アイテム
					else if(Com[self].command == 2)
					{
						// Items 0..6 and 9..11 have no battle effect. Items 7, 15 and 8 act and
						// use up the first bag slot holding that item, and item 12 works only
						// against types 5, 6 and 7.
						if(Com[self].subcommand <= 6 || (9 <= Com[self].subcommand && Com[self].subcommand <= 11))
						{
							Comment2 = "但是什么都没发生。\r\n";
						}
						else if(Com[self].subcommand == 7)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].Hp <= 0)
							{
								Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								// i keeps the old Hp, so the message reports the amount actually
								// gained after the HpMax clamp: Hp 90 of 100 shows 10.
								i = Com[Enemy].Hp;
								Com[Enemy].Hp += 30;
								if(Com[Enemy].Hp >= Com[Enemy].HpMax)Com[Enemy].Hp = Com[Enemy].HpMax;

								Comment2 += Com[Enemy].Name + "的ＨＰ" + (Com[Enemy].Hp - i) + "回复了。\r\n";
							}
							for(i = 0; i < 20; i++)
							{
								if(Com[self].Item[i] == Com[self].subcommand)
								{
									// 0xFFFF lies outside 0..127, so the item checks treat the
									// slot as empty. Only the user's first matching slot is cleared.
									Com[self].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 15)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].Hp <= 0)
							{
								Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								i = Com[Enemy].Mp;
								Com[Enemy].Mp += 60;
								if(Com[Enemy].Mp >= Com[Enemy].MpMax)Com[Enemy].Mp = Com[Enemy].MpMax;

								Comment2 += Com[Enemy].Name + "的ＭＰ" + (Com[Enemy].Mp - i) + "回复了。\r\n";
							}
							for(i = 0; i < 20; i++)
							{
								if(Com[self].Item[i] == Com[self].subcommand)
								{
									Com[self].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 8)
						{
							eftype = Item[Com[self].subcommand].Effect;
							if(Com[Enemy].poisonflg == 0)
							{
								Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
							else
							{
								Comment2 += Com[Enemy].Name + "身上的毒都除掉了。\r\n";
							}
							Com[Enemy].poisonflg = 0;
							for(i = 0; i < 20; i++)
							{
								if(Com[self].Item[i] == Com[self].subcommand)
								{
									Com[self].Item[i] = '\uffff';
									break;
								}
							}
						}
						else if(Com[self].subcommand == 12)
						{
							if(type == 5 || type == 6 || type == 7)
							{
								eftype = Item[Com[self].subcommand].Effect;

								Comment2 = Com[Enemy].Name + "的能力值全部下降了！\r\n";
								Comment2 += Com[Enemy].Name + "的ＭＰ变成０了！\r\n";
								Comment2 += Com[Enemy].Name + "的特殊攻击被封印了！\r\n";
								// Sets Mp 0, Sp 1 and Df 0 and clears At2 and Df2 for every Com
								// entry on the enemy side.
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
								Comment2 += Com[Enemy].Name + "对此免疫。\r\n";
							}
						}
					}
					else if(Com[self].command <= 0) //普通の攻击
					{
						eftype = 0;

						// Attack damage is rand10 of 3/4 of attack (At + At2) minus half of total
						// defence (Df + Df2 + Df3). At 155 against Df 70 gives a base of 116 - 35
						// = 81, roughly 64 to 98 after rand10. A result of 0 or less is a miss.
						k = rand10((Com[self].At + Com[self].At2) * 3/4 - (Com[Enemy].Df + Com[Enemy].Df2 + Com[Enemy].Df3) * 2/4);
						if(k > 0)
						{
							windwquakeFlg = 1;

							Com[Enemy].Hp -= k;
							if(Com[Enemy].self < ChaNum)
							{
								Comment2 += Com[Enemy].Name + "受到" + k + "点伤害。\r\n";
							}
							else
							{
								Comment2 += Com[Enemy].Name + "\r\n" + k + "点伤害。\r\n";
							}
						}
						else
						{
							if(Com[Enemy].self < ChaNum)
							{
								Comment2 += "Miss！\r\n" + Com[Enemy].Name + "没有受到伤害。\r\n";
							}
							else
							{
								Comment2 += "Miss！\r\n" + Com[Enemy].Name + "没有受到任何伤害。\r\n";
							}
						}

						if(Com[Enemy].Hp <= 0) //打ち倒し確定
						{
							Com[Enemy].Hp = 0;
							if(Com[Enemy].self < ChaNum)
							{
								Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
							}
							else
							{
								Comment2 += "\r\n" + Com[Enemy].Name + "被打倒了！";
							}
						}
					}
					else
					{
						// Defend (command 3) has no effect animation; its Df3 was set during
						// input.
						eftarget = -1;
					}

					mode = 51;
					comdrawcount = 0;
				}

				// Both actor and target go back into Ch or En by their self number, which keeps
				// the display and the next round's Com in step.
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

				// With the princess in the party (Flg[10], its size, above 1), Ch[1] going down sets Flg[12].
				if(a.Flg[10] > 1)
				{
					if(Ch[1].Hp <= 0)a.Flg[12] = 1;
				}
			}//50
			// 行動結果の表示
			else if(mode == 51)
			{
				// For the first 10 frames a hit enemy's DrawEnm counter rises, which makes it
				// blink, while a hit party member's window shakes through windwquake.
				// windwquakeFlg becomes 100 plus the member index to pick that window.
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
								windwquakeFlg = k+100;
								windwquake += 2;
							}
						}
					}
					else
					{
						// After the shake, DrawEnm 50 hides defeated enemies (only values under 10
						// are drawn) and 0 shows the rest.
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
				// Comment2 is revealed 5 characters per frame. After 10 frames a press advances, and
				// at 20 frames it advances on its own.
				if(comdrawcount >= 10)
				{
					windwquake = 0;
					// Advancing checks the party first, so when both sides fall in one action the
					// result is defeat.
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
			// Defeat: the first press swaps in the game-over text, and the second sets Gmode 0 and
			// leaves the battle.
			if(mode == 100)
			{
				Comment = "" + Ch[0].Name + "全灭了。";
				Comment2 = "";
				if(bt == 1 && bt2 == 0)
				{
					mode = 99;
					Comment = "" + "　　　\r\n"
								+ "　　　　ＧＡＭＥ　ＯＶＥＲ\r\n";
				}
			}
			else if(mode == 99)
			{
				if(bt == 1 && bt2 == 0) //决定ボタン
				{
					Gmode = 0;
					break;
				}
			}
			if(mode == 101)
			{
				comdrawcount = 0;
				// Victory: the press pays AddMoney and AddExperience, with Ex capped at 99999999,
				// to living members; one more press in mode 102 leaves the loop.
				if(bt == 1 && bt2 == 0) //决定ボタン
				{
					mode = 102;
					Comment = Ch[0].Name + "获得了" + AddExperience[type] + "经验值！\r\n" + AddMoney[type] + "金！";
					Comment2 = "";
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
					if(type == 4)Comment = "\r\n" + En[0].Name + "们已无力再战。";
					else Comment = "\r\n" + En[0].Name + "已无力再战。";
					Comment2 = "";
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

			// Enemies with an image are laid out side by side around x 120 using half their width:
			// two 100-wide images give j = 100 and x positions 70 and 120.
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
						if((DrawEnm[i] / 2)%2 == 0)
						{
							d.drawImage(g,lpEnImg[i],120-j/2+k,160-lpEnImg[i].getHeight()/2); //中心
						}
					}
					k += lpEnImg[i].getWidth()/2;
				}
			}

			// The fade-in runs after the first frame has been drawn into the back buffer, so it
			// reveals the battle scene.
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
				// The countdown window appears only in mode 1 and not for types 6, 7 and 9.
				if(type < 6 || type == 8)
				{
					if(mode == 1)DrawGameCountWindow(g,135-40,135,a.Flg[5]);
				}
			}
			if(mode == 3 || mode == 6 || mode == 7) //まほう
			{
				d.drawScaledImage(g,lpImg[1],2,160,160,76,75,0,160,76);//window!
				d.drawScaledImage(g,lpImg[1],78+89,160,71,76,0,0,71,76);//window!

				// A page of 8 in a 2x4 grid: the cursor cell is sel[2]%8 and the listed names
				// start at sel[2]/8*8.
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
				Comment = "消费" + Magic[j].Consumption;
				a.DrawText(g,Magic[j].Comment + Comment,Magic[j].Comment.length() + Comment.length(),172,163);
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
			// Result window. windwquake sets offsets of -1 or 1 for the shake: cx is -1 for 0 and
			// 1 and is 1 for 2 and 3. Comment is shown whole and Comment2 reveals five characters
			// per frame.
			if(mode >= 50)
			{
				//振動
				cx = (windwquake/2)%2*2-1;
				cy = (windwquake/3)%2*2-1;
				d.drawScaledImage(g,lpImg[1],2+cx,160+cy,235,76,0,80,235,76);//window!

				d.setColor(d.getColorOfRGB(255,255,255));
				i = a.DrawText(g,Comment,Comment.length(),10+cx,165+cy-2-3+2);
				a.DrawText(g,Comment2,comdrawcount * 5,10+cx,165+i+cy-5-3+2);
			}

			// Member status boxes are 183 pixels apart. While commands are being chosen, members
			// other than the current one are drawn dimmer, with a reddish tint when down.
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
				// The effect is placed at the target's image centre using the layout above, or at
				// the member's status box. EffectDrawSub blocks for its frames, and eftarget is
				// then reset so it plays once per action.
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

			// Flip(3) draws the controller overlay with key type 3.
			Flip(3); //描画

			l.sleep(23);
		}

		// Fade out, then release every image slot and the music before returning.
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
			// Only Lv, Hp, Mp, Ex and the 20 bag slots return to GameState. At, Df and Sp in Ch
			// include equipment and are not copied, so bonuses are not added twice.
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

// マップデータ配列変換
	int[] MapDataSet(byte[] data, int[] retplm) {
		// Parses a CSV grid with CRLF rows into one int array, with -1 after each row. retplm
		// receives the widest row's cell count and the number of the last row that holds cells.
		// "1,2 CRLF 3,4 CRLF" gives [1, 2, -1, 3, 4, -1] and {2, 2}. The final byte is never
		// examined as a separator, so the last cell needs a comma or CRLF after it to be kept.
		int x=0;
		int y=0;
		int maxx=0;
		int maxy=0;
		int chy=0;
		int num; 
		int k=0;
		num=data.length;
		int[] List=new int[10000];	
		for ( int i=0,j=0 ; i<num-1 ; i++ ) {
			// A separator with text since j closes a cell. A CRLF also closes the row, skips the
			// LF and appends -1; an empty row still adds -1 but does not raise maxy.
			if ( data[i]==','
			|| (data[i]==13 && data[i+1]==10) ) {
				if ( i!=j ) {
					chy=1;
					x++;
					if ( maxx<x ) maxx=x;
					List[k++] = a.atoi(new String(data,j,i-j),0);
				}
				if ( data[i]!=',' ) {
					y++;
					x=0;
					if ( chy==1 ) maxy=y;
					chy=0;
					i++;
					List[k++] = -1;
				}
				j = i + 1;
			}
		}
		int[] ret = new int[k];
		for ( int i=0 ; i<k ; i++ ) {
			ret[i] = List[i];
		}
		List=null;

		retplm[0]=maxx;
		retplm[1]=maxy;
		return ret;
	}

// ミクロ変換
	int[] ChipDataSet(byte[] data) {
		// Groups the numbers of a CSV file in fours: kind, tile x, tile y, flag offset. Groups run
		// across line breaks, and a trailing group of fewer than four is dropped.
		int num=data.length;	
		int[]List=new int[10000];	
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
						List[n++]=pos[0];
						List[n++]=pos[1];
						List[n++]=pos[2];
						List[n++]=pos[3];
					}
				}
				if ( data[i]!=',' ) i++;
				j = i + 1;
			}
		}
		int[] ret = new int[n];
		for ( int i=0 ; i<n ; i++ ) {
			ret[i] = List[i];
		}
		List=null;
		return ret;
	}

// マクロチップタイプ変換
	int[] chiptypeDataSet(byte[] data) {
		// Flat list of the numbers in a CSV file, used as the per-kind frame table.
		int num=data.length;	
		int[]List=new int[10000];	
		int k=0;
		for ( int i=0,j=0 ; i<num-1 ; i++ ) {
			if ( data[i]==','
			|| (data[i]==13 && data[i+1]==10) ) {
				if ( i!=j ) {
					List[k++] = a.atoi(new String(data,j,i-j),0);
				}
				if ( data[i]!=',' ) i++;
				j = i + 1;
			}
		}
		int[] ret = new int[k];
		for ( int i=0 ; i<k ; i++ ) {
			ret[i] = List[i];
		}
		List=null;
		return ret;
	}

// 画面表示
	void MapDraw(int[] data,int[] chipdata,int[] placedata,Image[] lpImg,int x,int y,int vect,int movp,int[] chiptype) {

		// Draws the field into the top 240 rows. Tiles go row by row from data, and at each row's
		// end the chipdata and placedata objects on that row are drawn, so lower rows overlap
		// upper ones. The player sprite is drawn between two passes, after the rows down to the
		// player's own row. Positions go from 32-unit map space to the screen by *3/4*2: tile
		// column 2 with baseX 40 lands at (64+40)*1.5 = 156. The bottom 160 rows are blacked out
		// at the end.
		Canvas g=new Canvas(lpBackBuffer.bmp);

		int i,j,k,l;
		int XX,YY,XX2,YY2;
		int num = data.length;
		int num2 = 0;
		int[][] chip = new int[3][];
		int[] len = new int[2];
		// Walk-cycle frames 1, 0, 1, 2, indexed by movp/3.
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
									// Objects show while their flag a.Flg[offset+100] is below
									// 100. Kinds whose chiptype is 100 or more use that value as
									// is. Smaller types pick frame 2t-2, or 2t-1 when the flag is
									// odd or at least 50: type 3 gives 4 for flag 0 and 5 for flag
									// 1 or 50.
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
										// Frames under 100 come from object sheet lpImg[5], which
										// has 7 columns of 48x72 cells; frame 10 is column 3, row
										// 1.
										if ( k<100 ) {
											d.drawScaledImageOfRoll(g,lpImg[5]
												,(XX2*32+baseX)*3/4*2
												,(YY2*32+baseY-16)*3/4*2
												,48,72
												,(k%7)*48,((k/7)%7)*72,48,72	);
										} else if ( k==100 ) {
											// Frame 100 is the animated figure from lpImg[6]; a
											// nonzero flag swaps it for still frame flag-1+32 from
											// lpImg[5]. Frame 101 is drawn 32 higher and only
											// while a.Flg[5] is under 3600, and frames 102..199
											// draw a 144x144 sprite.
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
				// The first pass stops after the player's row. With yy 64 (row 2), baseY is
				// -yy+152, and the test passes once YY reaches 3, so rows 0 to 2 are drawn before
				// the player. i++ steps over that row's -1 marker.
				if ( ((YY*32+baseY)*3/4) > 136 ) {
					i++;
					break;
				}
			} else {
				if ( -32<(XX*32+baseX) && (XX*32+baseX)<480
				  && -32<(YY*32+baseY) && (YY*32+baseY)<480 ) {
					// Tiles 16/17 and 14/15 are replaced by tile 7 according to a.Flg[112] and
					// a.Flg[170], so each pair shows only one member. Tile k comes from sheet
					// lpImg[k/49]: tile 58 is sheet 1, column 2, row 1.
					k=data[i];
					if ( (k==16) && a.Flg[112]==0 ) k = 7;
					if ( (k==17) && a.Flg[112]==1 ) k = 7;
					if ( (k==14) && a.Flg[170]==0 ) k = 7;
					if ( (k==15) && a.Flg[170]==1 ) k = 7;
					if ( k<100 ) {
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

		// Player sprite at a fixed spot, with the column from the walk cycle and the row from
		// vect.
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
				// The second pass stops six rows below the player's row.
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

		d.setColor(d.getColorOfRGB(0,0,0));
		d.fillRect(g,0,240,240,160);

	}

// チェック移動可
	int CheckMapMove(int[] data,int[] chip,int cx,int cy) {
		// Returns 1 when a 32x32 box at map pixel (cx, cy) may stand there. Each corner's tile
		// must lie between 7 and 34. If all four are found, chip records on the corner tiles must
		// be passable: flag offset 0 or a.Flg[offset+100] at 100 or more. Example: all corners on
		// tile 10 with no chips gives flg 4 and flg == flg2 == 0, so 1. A box at cx 40 spans tile
		// columns 1 and 2.
		int i,j;
		int XX,YY,x=0,y=0;
		int flg=0;
		int flg2=0;
		int len=data.length;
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
		// Returns 1 when more than three corner hits are passable, or when every chip found is
		// passable, including when none is found.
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
			if ( flg==flg2 ) return 1;
		}
		return 0;
	}

// チェック属性
	int CheckMapAtrri(int[] data,int cx,int cy) {
		// Returns the 1-based index of the last record whose tile is (cx/32, cy/32) and whose kind
		// is above 0, or 0 if none; callers reach the record at (i-1)*4.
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
		// Writes position, party and 1000 flags as text into s.text3 and saves it. The layout is
		// "Map,xx,yy;ChNum;", then per member 15 comma fields ending in ';', then 10 Mgic, 10 Item
		// and 5 Have codes, then every flag, each followed by ','. GameLoad reads the fields in
		// exactly this order and splits on every ',' and ';', so a name holding either would shift
		// them. Empty slots, char 0xFFFF, are written as 65535 and come back unchanged through
		// GameLoad's char cast.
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

	// ゲームデータを読込む
	void GameLoad() {
		
		// Reads s.text3 back in GameSave's order. The first loop takes four numbers. i and j then
		// continue through the member fields, where k counts 0..39 per member (0 name, 1..14
		// stats, 15..24 Mgic, 25..34 Item, 35..39 Have) and resets after the last Have. The last
		// loop reads the 1000 flags.
		s.Load();
		
		String txt = s.text3;

		int[] plm = new int[10];
		int i, j, k, count;
		
		count = 0;
		j = 0;
		// Leaves i one past the fourth separator and j at the start of the first name.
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
		// Formats as minutes:seconds, with '+' when flg is 1 and Suu is positive and '-' when Suu
		// is negative. -95 shows -1:35, and 3600 with flg 1 shows +60:00.
		M += ""+Suu/60+":"+(Suu%60)/10+""+(Suu%60%10);
	
		//描画
		int len = M.length();
		// Right-aligned so the last character ends at xx, 10 units per character in doubled
		// coordinates. Glyph cells are 14x18: digits 0..9 first, then '.', '-', '+' and ':' at x
		// 140, 154, 168 and 182.
		byte[] by = M.getBytes();
		for (int k=0;k<len;k++) {
			int i = by[k];
			if ('0' <= i && i <= '9') {
				i -= '0';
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
		
		// Ending score screen. It works out each bonus in seconds from a.Flg and counts each row
		// up over 21 frames, adding it to the total. A tap, or finishing the count, moves to the
		// next row, and a tap after the last row leaves; the total then goes to a roll.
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
		// Suu values are seconds shown as m:ss, so 9*60 shows 9:00; rows 8 and 9 are deductions.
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
		
		// Time row: 3600 minus the used count a.Flg[5], floored at -5940, which is its value at
		// the 9540 cap.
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
		
		// Rows 4 and 9 count only when the time row is 0 or less.
		if (Suu[0] > 0) {
			Suu[4] = 0;
		}
		
		if (a.Flg[113] == 0) {
			Suu[5] = 0;
		}
		
		// Row 6 needs row 5 and a.Flg[12] still 0; row 8 is the opposite case and applies when
		// a.Flg[12] is set.
		if (Suu[5] == 0 || a.Flg[12] != 0) {
			Suu[6] = 0;
		}
		
		// 裏道発見
		if (a.Flg[107] < 100 && a.Flg[108] < 100 && a.Flg[109] < 100 && a.Flg[157] < 100 && a.Flg[202] < 100 && a.Flg[253] < 100 && a.Flg[254] < 100 && a.Flg[270] < 100 && a.Flg[272] < 100) {
			// Row 7 counts if any of these object flags has reached 100 or more.
			Suu[7] = 0;
		}
		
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
			// Rows worth 0 get a placeholder label; row 0 keeps its title.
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
					for (i=0;i<=sel && i<11;i++) {
						
						//タイトル
						d.drawString(g,MM[i],5,i*17+25+2);
						
						//文字列へ変換
						if (i == sel) {
							// The current row counts up as Suu*count/100, with count rising by 5
							// per frame. Once count passes 100, or on a tap, the row is added to
							// total and the next begins.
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
			if (touchX >= 0 || count > 100) {
				if (sel >= 0) {
					total += Suu[sel];
				}
				count = 0;
				sel++;
				
				// After the last row, sel stays at 11 and the loop waits for a tap; rows past 10
				// are not drawn because of the i < 11 test.
				if (touchX >= 0 && sel >= 11) {
					break;
				} else {
				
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
			// Both sound slots are released before the roll starts.
			l.ReleaseSound(lpSound[i]);
			lpSound[i] = null;
		}
		
		//点数を文字列へ
		MM[0] = "";
		if (total < 0) {
			MM[0] = "-";
			total = -total;
		}
		// The score passed to the roll is the minutes followed by two second digits, read as one
		// number. Total 3725 gives 62, 0 and 5, so "6205" and 6205; a negative total gets a
		// leading '-'.
		MM[0] += ""+(total)/60+""+((total)%60)/10+""+((total)%60)%10;
		
		//ＲＯＬＬ
		if (Gmode == 1) {
			roll rl = new roll(this);
			
			rl.ScrMode(1, a.atoi(MM[0],0), 0, 0);
		}
		
		return Gmode;
	}

	/**
	 * Field loop. On entry and whenever GameState.Map changes it loads the map, text and object
	 * files. Each frame handles the field menu (button two), script events from a.Flg[20],
	 * examining (button one while idle), tile events on arrival, battles, one-tile moves and the
	 * time count, then draws. Ch aliases the GameState members, so menu changes apply to GameState
	 * directly. Returns Gmode; once a.Flg[1] is set, the loop ends and EndRoll runs.
	 */
	int MapMover(){
		Canvas g = new  Canvas(lpBackBuffer.bmp);
		
		// Slots 0..2 are tile sheets picked by tile/49 in MapDraw, slots 5 and 6 object sheets,
		// slot 10 the window art and slot 11 the player.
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
		// pcnt is the step state: above 0 it counts frames left in a move, 0 means just arrived
		// (tile events and battle check), and -1 means idle (examining allowed). px and py keep
		// the move direction for the whole step.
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
		
		xx = GameState.xx*32; yy = GameState.yy*32;
		for( i=0;i<5;i++)
			Ch[i] = GameState.Ch[i];
					
		GetKeyData();
		while( true )
		{
			if(StartFlg == 0 || MapNum != GameState.Map)
			{
				System.gc();
				// File names append the map number as decimal text: map 5 reads men05.txt and map
				// 12 reads men012.txt. The text file always uses two digits, text05.txt and
				// text12.txt.
				byte[] data = l.LoadText("men0"+GameState.Map+".txt");
				mapdata = MapDataSet(data, plm);
				MapX = plm[0];
				MapY = plm[1];
				data = null;
				
				data = new byte[20480];
				// The script is decoded as GBK from the whole 20480-byte buffer, falling back to
				// the default charset; MainTextLength carries the length LoadText reported.
				MainTextLength = l.LoadText("text"+GameState.Map/10+GameState.Map%10+".txt", data);
				try {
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
				// place0N.txt is optional; without it placedata stays null and only the
				// facing-tile check is used.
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
				// Field menu. lpBack2 keeps the map picture so every submenu starts from a clean
				// copy. Menu00 returns the row, and each branch loops through its submenus until
				// they are cancelled; a submenu returning -1 steps back one level.
				int res=0, res2=0, res3=0;
				String[] txt=null;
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
							// With one member the caster list is skipped and res stays 0.
							// Cancelling the spell list then sets res to -1, so the next pass goes
							// back to the main menu.
							if(ChNum > 1)
								res = Menu10(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res, Magic);
							if(res == -1)
							{
								res = 0;
								break;
							}
							while( Gmode == 1 )
							{
								d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
								res2 = Menu11(lpChImg[10], lpBackBuffer, txt, 6, 0, Ch, ChNum, res, res2, Magic);
								if(res2 == -1)
								{
									if(ChNum <= 1)
										res = -1;
									res2 = 0;
									break;
								}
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
				l.ReleaseImage(lpBack2);
			}
				
			if(Gmode != 1)
				break;
			if(a.Flg[20] != 0)
			{
				GameAdv(-1, -1, MainText, MainTextLength);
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
				pcnt = 0;
			}
			else if(pcnt == -1)
			{
				if(bt == 1 && bt2 == 0)
				{
					j=0; k=0;
					i = 0;timeuper=10;
					if(placedata!=null)
						i = CheckMapAtrri(placedata, xx+j, yy+k);
					if(i!=0 && a.Flg[placedata[(i-1)*4+3]+100] <= 50)
					{
						pcnt = 0;
						GameAdv(100, placedata[(i-1)*4], MainText, MainTextLength);
					}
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
				i = CheckMapAtrri(attridata, xx, yy);
				if(i!=0 && a.Flg[attridata[(i-1)*4+3]+500] <= 50)
				{
					MapDraw(mapdata, chipdata, placedata, lpChImg, -xx+120-16, -yy+120-16, vect, movp, chiptype);
					GameAdv(500, attridata[(i-1)*4], MainText, MainTextLength);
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
					Gmode = CombatMode(a.Flg[20]-1);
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
				
				for( i=0;i<GameState.ChNum&&GameState.Ch[i].Hp <= 0;i++);
				if(GameState.ChNum == i)
				{
					a.Flg[20] = 0;
					GameAdv(500,999, MainText, MainTextLength);
					Gmode = 0;
					break;
				}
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
					
					if(GameState.ChNum > 1 && GameState.Ch[1].Lv < 99)
						timeuper=5;
					else
						timeuper=3;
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

		if(Gmode == 1 && a.Flg[1] != 0)
		{
			EndRoll();
			if(Gmode == 1)
				Gmode = 0;
		}
		
		return Gmode;
	}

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

		Image lpBack=l.CreateImage(240,400);		// 表示バッファ
		Canvas g2=new Canvas(lpBack.bmp);
		d.drawImage(g2,lpBackBuffer,0,0);

		if(a.Script(fpg, lpBackBuffer, lpBack, moji, len)==0){
			System.gc();			// ガベージコレクション


			while(true){

				GetKeyData();		// キーデータの取得

				if(Gmode!=1) break;

				startFlg=(bt==2);	// スキップ

				if(Gmode==1){
					if(a.StopFlg!=0){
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
		l.ReleaseImage(lpBack);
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

		for(i=0;i<8 && 128>=GameState.Ch[0].Item[i] && GameState.Ch[0].Item[i]>=0;i++);
		if(GameState.ChNum>=2) 
			for(j=0;j<8 && 128>=GameState.Ch[1].Item[j] && GameState.Ch[1].Item[j]>=0;j++); else j=8;
		if(i==8 && j==8) a.Flg[951]=1;

		GameAdv(moji,len,flgnum,state);		// アドベンチャーを処理する
	
		GameState.ChNum=a.Flg[10];			// 人数
		GameState.Map=a.Flg[21];			// マップ変更
		GameState.xx=a.Flg[22];
		GameState.yy=a.Flg[23];

		// 体力・魔力の変化を反映させる
		for(i=0;i<GameState.ChNum;i++){

			if(GameState.Ch[i].Hp>0){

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

		for(i=0;i<3;i++) if(a.Flg[952+i]>=0){
			for(k=0;k<GameState.ChNum;k++)
			for(j=0;j<8;j++) if(GameState.Ch[k].Item[j]==a.Flg[952+i]-1) GameState.Ch[k].Item[j]=(char)-1;
		}
		// A removed slot holds (char)-1, which is 65535, so the 128< test treats it as empty and
		// later items move up one; going from the last slot back closes neighbouring gaps too. The
		// shift reads Item[j+1] up to Item[8], so each array needs at least 9 entries.
		for(i=7;i>=0;i--) for(k=0;k<GameState.ChNum;k++) if(GameState.Ch[k].Item[i]<0 || 128<GameState.Ch[k].Item[i]){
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

							for(j=0;j<8;j++) if(Ch[res3].Item[j]<0 || 128<Ch[res3].Item[j]) break;
							if(j<8){			// 空きを発見した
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
			if(GameState.ChNum>=2)
				for(j=0;j<8 && 128>=GameState.Ch[1].Item[j] && GameState.Ch[1].Item[j]>=0;j++); else j=8;
			// The loop ends once either bag has a free slot.
			if(i<8 || j<8) break;
			}

		}

		// 空いている枠に入手したアイテムを入れる
		if(a.Flg[951]==0){

			for(i=0;i<16;i++)
			if(128<GameState.Ch[i/8].Item[i%8] || GameState.Ch[i/8].Item[i%8]<0){
				GameState.Ch[i/8].Item[i%8]=(char)(a.Flg[950]-1);
				break;
			}
		}

		}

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
	h=(int)f.Font.getTextSize()/2+2;

	x=y=0;

	k=moji.length();
	if(len>k)len=k;

	j=i=0;
	for(;i<len;i++){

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
			d.fillRect(g,11,res*18+20+5,78,fheight);

			d.setColor(d.getColorOfRGB(153,153,255));
			d.drawRect(g,11,res*18+20+5,78,fheight);

			d.setColor(d.getColorOfRGB(255,255,255));

			for(i=0;i<Num;i++)
			d.drawString(g, text[i],20,i*18+20+5);

			for(i=0;i<chnum;i++){
				d.drawScaledImage(g,lpWindow,(i-chnum+1)*60+180,180,55,51,0,160,55,51);
				d.drawString(g, ""+st[i].Name,(i-chnum+1)*60+180+5,184);
				d.drawString(g, "HP "+st[i].Hp,(i-chnum+1)*60+180+5,198);
				d.drawString(g, "MP "+st[i].Mp,(i-chnum+1)*60+180+5,212);
			}
			if(startFlag==0) startFlag=1; else Flip(1); 	// 画面更新

			l.sleep(23);
		}

		d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
		l.ReleaseImage(lpBack2);

		return res;
	}

	int Menu10(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum,int chsel, MagicState[] Magic){ 
		int i,j;
		int sel = chsel;
		int fwidth = 80-2;
		int fheight = 12;
		int startflg = 0;
		int sel2 = 1;
		int selflg = 0;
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
		while(true){
			GetKeyData();
			if(Gmode!=1){
				break;
			}
			d.setFont(0);

			//魔法リスト作成
			if(selflg == 0){
				MgNum = 0;
				for(i=0; i < 80; i++){
					if((st[sel].Mgic[i/8] & (1<<(i%8))) != 0){
						MgList[MgNum] = i;
						MgNum++;
					}
				}
				selflg = 1;
			}

			//スティックの処理
			if(ny > 0 && ny != ny2){
				if(sel2 == 0){
					selflg = 0;
					sel++;
					if(sel >= chnum) sel = chnum-1;
				}
				sel2 = 1;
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
				if(sel2 != 0){sel2 = 2;}
				else{
					sel = -1;
					break;
				}
			}
			else{sel2 = 0;}

			if(bt==1&&bt2==0){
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
			for(i=0; i < MgNum; i++, j++){
				if(i<0||i>=8) continue;
				if( st[sel].Mp-Magic[MgList[j]].Consumption>= 0 && Magic[MgList[j]].MapUse == 1){
					d.setColor(d.getColorOfRGB(255,255,255));
				}
				else{
					d.setColor(d.getColorOfRGB(0,0,0));
				}
				d.drawString(g, Magic[MgList[j]].Name, 100+5, 10+i*18+18-8);

			}

			if(startflg == 0){ startflg = 1; }
			else{ Flip(1); }

			l.sleep(23L) ;
		}

		d.drawScaledImage(g,lpBack2,0, 0, 240, 240, 0, 0, 240, 240);

		return sel;
	}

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
				d.fillRect(g, 101, 20+sel%8*18, fwidth+10, fheight);
				d.setColor(d.getColorOfRGB(153,153,255));
				d.drawRect(g, 101, 20+sel%8*18, fwidth+10, fheight);
			}
			d.setColor(d.getColorOfRGB(255,255,255));

			j = sel/8*8;
			for(i=0; j < MgNum; i++, j++){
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

		return sel<0?-1:MgList[sel];
	}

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
				d.fillRect(g, 101, 20+res2%8*18, fwidth+10, fheight);
				d.setColor(d.getColorOfRGB(153,153,255));
				d.drawRect(g, 101, 20+res2%8*18, fwidth+10, fheight);
			}
			d.setColor(d.getColorOfRGB(255,255,255));

			j = res2/8*8;
			for(i=0; j < MgNum; i++, j++){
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

	//----------------------------------------
	// 魔法を使う ( 実際に使う部分 )
	//----------------------------------------
	int UseMagic(Image lpBBuffer2,
			String str[], int strmax, int type,
			CSTATE ctsu[], int chnum, int ussel,
			MagicState Magic[], int chsel, int res2) {

		// 魔法の消費MPを減らす
		ctsu[ussel].Mp -= Magic[res2].Consumption;
		if( ctsu[ussel].Mp < 0 ) ctsu[ussel].Mp=0;

		// 使った魔法がなにかで、処理を変える
		for( int i=0; i<chnum; i++ ) {
			// 選択範囲外のキャラクターは飛ばす
			if( chsel>=0 && chsel!=i ) continue;

			// 毒を解毒
			if( Magic[res2].Poison!=0 ) {
				ctsu[i].poisonflg=0;
			}

			// 復活
			if( Magic[res2].Life!=0 && ctsu[i].Hp<=0 ) {
				ctsu[i].Hp=1;
			}

			// HPの加算
			if( ctsu[i].Hp>0 ) {
				ctsu[i].Hp += Magic[res2].Hp;
			}
			if( ctsu[i].Hp > ctsu[i].HpMax ) {
				ctsu[i].Hp = ctsu[i].HpMax;
			}

		}

		if( ctsu[ussel].Mp-Magic[res2].Consumption < 0 ) return -1; // 足りない
		return 0;
	}
	
	
    //----------------------------------------
    // キャラクター選択 ( 所持アイテム表示付き )
    //----------------------------------------
    int Menu20( Image lpWindow2,Image lpBBuffer2, String str[], int strmax, int chsel,
            CSTATE ctsu[],int chnum, int ussel, ItemState Item[] ) {

         Image lpBack2 =l.CreateImage(240,240);
         Canvas g2 = new Canvas(lpBack2.bmp);
 
         int startflg=0;
         int sel=ussel,sel2=1,selflg=0;

         Canvas g=new Canvas(lpBBuffer2.bmp);
         
       	// 背景作成
         d.setColor(d.getColorOfRGB(255, 255, 255));
        d.fillRect( g2, 0,0, 240,240);
        d.drawScaledImage(g2,lpBBuffer2,0,0,240,240,0,0,240,240);
        

        //---------------------------
        // メインループ
        //---------------------------
        int i,j;
        int ImNum=0;
        int ImList[] = new int[20];
		d.setColor(d.getColorOfRGB(255, 255, 255));
        d.setFont(0);
        while(true) {

        	d.setFont(0);

			// 入力更新
			GetKeyData();
			if( Gmode!=1 ) break;

	        // 選択中キャラクターのアイテムリストの取得と初期化
		  if( selflg!=0 ) {
	        }else{
	            for(i=0;i<20;i++) ImList[i]=-1;
	            ImNum=0;
	            for( j=0; j<8; j++ ) {
	                if( ctsu[sel].Item[j]>=0 && ctsu[sel].Item[j]<128 ) {
	                    ImList[ImNum] = ctsu[sel].Item[j];
	                    ImNum++;
	                }
	            }
	            selflg=1;
	        }

            // カーソル移動
            if( ny>0 && ny!=ny2 ) { if(sel2==0) { selflg=0; sel++; if(sel>=chnum) { sel=chnum-1; } } sel2=1; }
            else
            if( ny<0 && ny!=ny2 ) { if(sel2==0) { selflg=0; sel--; if(sel<0) { sel=0; } } sel2=1; }
            else
            if( bt==2 && bt2==0      ) { if(sel2==0) { sel = -1; break; } sel2=2; }
            else { sel2=0; }
            if( bt==1 && bt2==0      ) break;

			// リストボックスとキャラクター選択ツールを表示
	        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

	        // メインウィンドウ枠
	        if( str!=null ) {
	        fillRect2(g,10,15,80,strmax*18+10,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,15,80,strmax*18+10);          // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,chsel*18+20+5,80-2,12 );  // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,chsel*18+20+5,80-2,12 );  // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<strmax; i++ ) {                               // 文字
	        	d.drawString(g,str[i],20,i*18+20+5);
	        }
	        }

	        // キャラクター枠
	        fillRect2(g,10,strmax*18+20+10,60,chnum*18+5,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,strmax*18+20+10,60,chnum*18+5);           // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,strmax*18+25+10+sel*18,60-2,12 ); // カーソル 
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,strmax*18+25+10+sel*18,60-2,12 ); // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<chnum; i++ ) {                              // 文字
	            if( ctsu[i].Hp > 0 ) {
	            	d.setColor(d.getColorOfRGB(255, 255, 255));
	            } else {
	            	d.setColor(d.getColorOfRGB(0, 0, 0));
	            }
	            d.drawString(g,ctsu[i].Name,15,strmax*18+20+10+i*18+5);
	        }
	        
	        // HP表示
	        for(i=0;i<chnum;i++) {
		          d.drawScaledImage(g,lpWindow2,(i-chnum+1)*60+180,180,55,51,0,160,55,51);
	            	d.drawString(g,""+ctsu[i].Name,(i-chnum+1)*60+185,180+4);
	            	d.drawString(g,"HP "+ctsu[i].Hp,(i-chnum+1)*60+185,194+4);
	            	d.drawString(g,"MP "+ctsu[i].Mp,(i-chnum+1)*60+185,208+4);
	        }

	        // アイテム選択枠
	        fillRect2(g,100,10,90,160,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,100,10,90,160);                          // 枠線
	        for(i=0;i<ImNum;i++){                                   // 文字
	            if( ImList[i]>=0 && i>=0 && i<8 ) {
	                if( Item[ImList[i]].MapUse > 0 ) {
	                	d.setColor(d.getColorOfRGB(255, 255, 255));
	                }else{
	                	d.setColor(d.getColorOfRGB(0, 0, 0));
	                }
	                d.drawString(g,Item[ImList[i]].Name,100+5,28+i*18-8);
	            }
	        }
	        
		  if( startflg==0 ) { // 初回は画面の反映を行わない
			  startflg=1;
	        }else{
	            Flip(1);
	        }
	        l.sleep(23L);
        }

        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
        return(sel);
    }
    
    //---------------------------------------------
    // アイテム選択
    //---------------------------------------------
     int Menu21( Image lpWindow2,
    		Image lpBBuffer2, String str[], int strmax, int type, CSTATE ctsu[], int chmax,
             int chsel, int res2, ItemState Item[], int[] plm ) {

         int fheight=12;
         Image lpBack2 =l.CreateImage(240,240);
         Canvas g2 = new Canvas(lpBack2.bmp);
         
       	// 背景作成
         d.setColor(d.getColorOfRGB(255, 255, 255));
        d.fillRect( g2, 0,0, 240,240);
        d.drawScaledImage(g2,lpBBuffer2,0,0,240,240,0,0,240,240);

        //---------------------------
		// データ	整理
		//---------------------------
        int i,j;

        // カーソル位置
         int startflg=0;
         int sel=res2,sel2=1;

        // 整理
        Canvas g=new Canvas(lpBBuffer2.bmp);
        d.setColor(d.getColorOfRGB(255, 255, 255));
        d.setFont(0);

        // アイテムリストの取得
        int ImNum;
        int ImList[] = new int[20];
        for(i=0;i<20;i++) ImList[i]=-1;
        ImNum=0;
        for(j=0;j<8;j++) {
            if( ctsu[chsel].Item[j]>=0 && ctsu[chsel].Item[j]<128 ) {
                ImList[ImNum] = ctsu[chsel].Item[j];
                ImNum++;
            }
        }
		if( sel>ImNum-1 ) sel=ImNum-1;

        //---------------------------
        // メインループ
        //---------------------------
        while(true) {

			d.setFont(0);

			// 入力更新
			GetKeyData();
			if( Gmode!=1 ) break;


            // リストをスクロールする
		  if(sel>=0) {
                if( ny>0 && ny!=ny2 ) { if(sel2==0) { sel++; if(sel>=ImNum) { sel=ImNum-1; } } sel2=1; }
                else
                if( ny<0 && ny!=ny2 ) { if(sel2==0) { sel--; if(sel<0)      { sel=0;      } } sel2=1; }
            }

            // ウィンドウを表示し、カーソル移動

            if( bt==2 && bt2==0 ) { if(sel2==0) { sel=-1; break; } sel2=2; } else { sel2=0; }
            if( sel>=0 && bt==1 && bt2==0   ) { if( ImNum>0 ) break; continue; }

			// リストボックスとキャラクター選択ツールを表示
	        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

	        // メインウィンドウ枠
	        if( str!=null ) {
	        fillRect2(g,10,15,80,strmax*18+10,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,15,80,strmax*18+10);          // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,type*18+20+5,80-2,fheight );  // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,type*18+20+5,80-2,fheight );  // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	            for( i=0; i<strmax; i++ ) {                               // 文字
	            	d.drawString(g,str[i],20,i*18+20+5);
	            }
	        }
	        
	        // アイテム選択枠
	        d.setColor(d.getColorOfRGB(69, 72, 116));
	        fillRect2(g,100,10,90,160,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,100,10,90,160);             // 枠線

            // カーソル
	        if( sel>=0 && ImNum>0 ) {
	            d.setColor(d.getColorOfRGB(149, 149, 204));
	            d.fillRect( g,101,sel*18+20,90-2,fheight ); 
	            d.setColor(d.getColorOfRGB(153, 153, 255));
	            d.drawRect( g,101,sel*18+20,90-2,fheight ); 
	        }

	        // 文字
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for(i=0;i<ImNum;i++){                                   // 文字
	            if( ImList[i]>=0 && i>=0 && i<8 ) {
	                if( Item[ImList[i]].MapUse > 0 ) {
	                	d.setColor(d.getColorOfRGB(255, 255, 255));
	                }else{
	                	d.setColor(d.getColorOfRGB(0, 0, 0));
	                }
	                d.drawString(g,Item[ImList[i]].Name,100+5,28+i*18-8);
	            }
	        }

	        // キャラクター枠
	        fillRect2(g,10,strmax*18+20+10,60,chmax*18+5, 69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(69, 72, 116));
	        d.fillRect( g,10,strmax*18+20+10,60,chmax*18+5);
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,strmax*18+20+10,60,chmax*18+5);           // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,strmax*18+25+10+chsel*18,60-2,fheight ); // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,strmax*18+25+10+chsel*18,60-2,fheight ); // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<chmax; i++ ) {                              // 文字
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	            d.drawString(g,ctsu[i].Name,15,strmax*18+20+10+i*18+5);
	        }

	        // アイテム説明枠
	        if( sel>=0 ) {
	        	fillRect2(g,10,165,80,75-2,69,72,116,69,72,116); // 塗り潰し
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        	d.drawRect( g,10,165,80,75-2);                         // 枠線
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        	DrawText3(g,Item[ImList[sel]].Comment,15,165);
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        }


	        // HP表示
	        for(i=0;i<chmax;i++) {
		          d.drawScaledImage(g,lpWindow2,(i-chmax+1)*60+180,180,55,51,0,160,55,51);
	            	d.drawString(g,""+ctsu[i].Name,(i-chmax+1)*60+185,180+4);
	            	d.drawString(g,"HP "+ctsu[i].Hp,(i-chmax+1)*60+185,194+4);
	            	d.drawString(g,"MP "+ctsu[i].Mp,(i-chmax+1)*60+185,208+4);
		    }

		  if( startflg==0 ) { // 初回は画面の反映を行わない
              startflg=1;
          }else{
              Flip(1);
          }
          l.sleep(23L);
        }

        // 表示を戻す
        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

        // 選択されたアイテムナンバーを取得
        if( sel>=0 ) {
            plm[0]=ImList[sel];
        }else{
            plm[0]=0;
        }
        
        return(sel);
    }

	int Menu22_1(Image lpWindow,
		Image lpBBuffer,
		String[] text, int Num, int type,
		CSTATE[] st, int chnum, int chsel, int res2,
		int res3, ItemState[] Item)
	{
		int fheight = 12;
		int i;
		int startflg = 0;
		int sel2 = 0;
		int sub;

		String[] Set;
		Set = new String[4];
		Set[0] = "使用";
		Set[1] = "丢弃";
		Set[2] = "转手";
		Set[3] = "";
		int Setlen = 3;

		int sel = res3;
		sel2 = 1;

		Image lpBack2 = l.CreateImage(
			240,
			240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.setFont(0);

		int[] ImList = new int[20]; // キャラが保持しているアイテムのリスト
		for (i = 0; i < 20; i++)
		{ImList[i] = -1;}

		int ImNum = 0;
		for (i = 0; i < 8; i++)
		{
			if (st[chsel].Item[i] < (char) 0) {continue;}
			if (st[chsel].Item[i] >= '\u0080') {continue;}

			ImList[ImNum] = st[chsel].Item[i];
			ImNum++;
		}
		if (sel > ImNum - 1) {sel = ImNum - 1;}

		if (sel >= 0)
		{
			for (;;)
			{
				d.setFont(0);

				GetKeyData(); // キーデータを取得

				if (Gmode != 1) {break;}

				if (ny > 0 && ny != ny2)
				{
					if (sel2 == 0)
					{
						sel++;
						if (sel >= Setlen)
						{
							sel = Setlen - 1;
						}
					}
					sel2 = 1;
				}
				else if (ny < 0 && ny != ny2)
				{
					if (sel2 == 0)
					{
						sel--;
						if (sel < 0) {sel = 0;}
					}
					sel2 = 1;
				}
				else if (bt == 2 && bt2 == 0)
				{
					if (sel2==0) {sel = -1;  break;}
					sel2 = 2;
				}
				else
				{
					sel2 = 0;
				}

				if (bt == 1 && bt2==0)
				{
					if((sel==0 && Item[ImList[res2]].MapUse==0)   ||
					(sel==1 && Item[ImList[res2]].away==0)||
					(sel==2 && chnum<=1)					  )
					{}
					else {break;}
				}

				d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

				if (text != null)
				{
					fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
					d.setColor(d.getColorOfRGB(255, 255, 255));
					d.drawRect(g, 10, 15, 80, Num * 18 + 10);

					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 11, type * 18 + 20 + 5, 78, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);

					d.setColor(d.getColorOfRGB(255, 255, 255));
					for (i = 0; i < Num; i++)
					{
						d.drawString(g, text[i], 20, i * 18 + 20 + 5);
					}
				}

				fillRect2(g, 100, 10, 90, 160, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 100, 10, 90, 160);

				// 道具
				if (ImNum > 0)
				{
					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 101, res2 * 18 + 20, 88, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 101, res2 * 18 + 20, 88, fheight);
				}

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0, sub = (sel / 8) * 8; i < ImNum; i++, sub++)
				{
					if (i < 0 || i >= 8) {continue;}

					if (Item[ImList[sub]].MapUse!=0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else {d.setColor(d.getColorOfRGB(0, 0, 0));}

					d.drawString(g, Item[ImList[sub]].Name, 105, i * 18 + 20 + 8 - 8);
				}

				fillRect2(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);

				// 人名
				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(g, st[i].Name, 15, Num * 18 + 20 + 10 + i * 18 + 5);
				}

				// 道具説明
				fillRect2(g, 10, 165, 80, 73, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, 165, 80, 73);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				DrawText3(g, Item[ImList[res2]].Comment, 15 , 165);

				// 功能
				d.setColor(d.getColorOfRGB(255, 255, 255));
				fillRect2(g, 175, 20, 60, 59, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 20, 60, 59);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 176, sel * 18 + 25, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, sel * 18 + 25, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < Setlen; i++)
				{
					if ((i == 0 && Item[ImList[res2]].MapUse == 0)
					|| (i == 1 && Item[ImList[res2]].away == 0)
					|| (i == 2 && chnum <= 1))
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					else
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					d.drawString(g, Set[i], 180, i * 18 + 20 + 5);
				}

				// ステータス
				for (i = 0; i < chnum; i++)
				{
					d.drawScaledImage(g, lpWindow, (i - chnum + 1) * 60 + 180, 180, 55, 51, 0, 160, 55, 51);
					d.drawString(g, "" + st[i].Name, (i - chnum + 1) * 60 + 185, 180 + 4);
					d.drawString(g, "HP " + st[i].Hp, (i - chnum + 1) * 60 + 185, 180 + 4 + 14);
					d.drawString(g, "MP " + st[i].Mp, (i - chnum + 1) * 60 + 185, 180 + 4 + 28);
				}

				if (startflg == 0)
				{
					startflg = 1;
				}
				else
				{
					Flip(1);
				}
				l.sleep(23);
			}

			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
			return sel;
		}

		return -1;
	}


	int Menu22(Image lpWindow,
		Image lpBBuffer,
		String[] text, int Num, int type,
		CSTATE[] st, int chnum, int chsel, int res2,
		int res3, ItemState[] Item, int mode)
	{
		int fheight = 12;
		int i;
		int startflg = 0;
		String[] Set;
		Set = new String[4];
		Set[0] = "使用";
		Set[1] = "丢弃";
		Set[2] = "转手";
		Set[3] = "";
		int Setlen = 3;
		int sel = res3;
		int sel2 = 1;
		int sub;

		Image lpBack2 = l.CreateImage(
			240,
			240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);

		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.setFont(0);

		//キャラが保持しているアイテムのリスト
		int[] ImList = new int[20];
		for (i = 0; i < 20; i++)
		{ImList[i] = -1;}

		int ImNum = 0;
		for (i = 0; i < 8; i++)
		{
			if (st[chsel].Item[i] < (char) 0) {continue;}
			if (st[chsel].Item[i] >= '\u0080') {continue;}

			ImList[ImNum] = st[chsel].Item[i];
			ImNum++;
		}
		if (sel > ImNum - 1) {sel = ImNum - 1;}

		if (sel >= 0)
		{
			for (; ; )
			{
				d.setFont(0);

				GetKeyData(); // キーデータを取得

				if (Gmode != 1) {break;}

				if (ny > 0 && ny != ny2)
				{
					if (sel2 == 0)
					{
						sel++;
						if (sel >= chnum)
						{sel = chnum - 1;}
					}
					sel2 = 1;
				}
				else if (ny < 0 && ny != ny2)
				{
					if (sel2 == 0)
					{sel--;
					if (sel < 0) {sel = 0;}}
					sel2 = 1;
				}
				else if (bt == 2 && bt2 == 0)
				{
					if (sel2 == 0) {sel = -1;  break;}
					sel2 = 2;
				}
				else
				{
					sel2 = 0;
				}

				if (bt == 1 && bt2 == 0) {break;}

				d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

				if (text != null)
				{
					fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
					d.setColor(d.getColorOfRGB(255, 255, 255));
					d.drawRect(g, 10, 15, 80, Num * 18 + 10);

					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g,11, type * 18 + 20 + 5, 78, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);

					d.setColor(d.getColorOfRGB(255, 255, 255));
					for (i = 0; i < Num; i++)
					{
						d.drawString(g, text[i], 20, i * 18 + 20 + 5);
					}
				}

				fillRect2(g, 100, 10, 90, 160, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 100, 10, 90, 160);

				//道具
				if (ImNum > 0)
				{
					d.setColor(d.getColorOfRGB(149, 149, 204));
					d.fillRect(g, 101, res2 * 18 + 20, 88, fheight);
					d.setColor(d.getColorOfRGB(153, 153, 255));
					d.drawRect(g, 101, res2 * 18 + 20, 88, fheight);
				}

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0, sub = (sel / 8) * 8; i < ImNum; i++, sub++)
				{
					if (i < 0 || i >= 8) {continue;}

					if (Item[ImList[sub]].MapUse != 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}

					d.drawString(g, Item[ImList[sub]].Name, 105, i * 18 + 20 + 8 - 8);
				}

				fillRect2(
					g,
					10, Num * 18 + 20 + 10, 60,
					chnum * 18 + 5, 69, 72, 116, 69, 72, 116);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect( g,11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect( g,11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(
						g, st[i].Name, 15 ,
						Num * 18 + 20 + 10 + i * 18 + 5);
				}

				//道具説明
				fillRect2(g, 10, 165, 80, 73, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 10, 165, 80, 73);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				DrawText3(g, Item[ImList[res2]].Comment, 15, 165);

				//功能
				d.setColor(d.getColorOfRGB(255, 255, 255));
				fillRect2(g, 175, 20, 60, 59, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 20, 60, 59);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(g, 176, mode * 18 + 25, 58,fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, mode * 18 + 25, 58,fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < Setlen; i++)
				{
					if ((i == 0 && Item[ImList[res2]].MapUse == 0)
					|| (i == 1 && Item[ImList[res2]].away == 0))
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					else
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					d.drawString( g, Set[i], 180, i * 18 + 20 + 5);
				}

				//人名
				fillRect2(g, 175, 100, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
				d.setColor(d.getColorOfRGB(255, 255, 255));
				d.drawRect(g, 175, 100, 60, chnum * 18 + 5);

				d.setColor(d.getColorOfRGB(149, 149, 204));
				d.fillRect(	g, 176, sel * 18 + 25 + 80, 58, fheight);
				d.setColor(d.getColorOfRGB(153, 153, 255));
				d.drawRect(g, 176, sel * 18 + 25 + 80, 58, fheight);

				d.setColor(d.getColorOfRGB(255, 255, 255));
				for (i = 0; i < chnum; i++)
				{
					if (st[i].Hp > 0)
					{
						d.setColor(d.getColorOfRGB(255, 255, 255));
					}
					else
					{
						d.setColor(d.getColorOfRGB(0, 0, 0));
					}
					d.drawString(
						g , st[i].Name, 180,
						i * 18 + 20 + 5 + 80);
				}

				//ステータス
				for (i = 0; i < chnum; i++)
				{
					d.drawScaledImage(
						g, lpWindow, (i - chnum + 1) * 60 + 180, 180, 55, 51, 0, 160, 55, 51);
					d.drawString(g, "" + st[i].Name, (i - chnum + 1) * 60 + 185, 180 + 4);
					d.drawString(g, "HP " + st[i].Hp, (i - chnum + 1) * 60 + 185, 180 + 4 + 14);
					d.drawString(g, "MP " + st[i].Mp, (i - chnum + 1) * 60 + 185, 180 + 4 + 28);
				}

				if (startflg == 0)
				{
					startflg = 1;
				}
				else
				{
					Flip(1);
				}
				l.sleep(23);
			}

			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);

			return sel;
		}
		return -1;
	}

	// 道具使用
	int UseItem(Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st,
	int chnum, int ussel, ItemState[] Item, int chsel, int imsel,
	int imtype)
	{
		int i;

		//Item[imsel]を使用
		for (i = imsel; i < 8; i++)
		{
			st[ussel].Item[i] = st[ussel].Item[i + 1];
		}
		st[ussel].Item[7] = '\uffff';

		if (Item[imtype].Poison != 0) {st[chsel].poisonflg = 0;}
		if (Item[imtype].Life != 0 && st[chsel].Hp <= 0) {st[chsel].Hp = 1;}
		if (st[chsel].Hp > 0) {st[chsel].Hp += Item[imtype].Hp;}
		if (st[chsel].Hp > st[chsel].HpMax) {st[chsel].Hp = st[chsel].HpMax;}
		if (st[chsel].Hp > 0) {st[chsel].Mp += Item[imtype].Mp;}
		if (st[chsel].Mp > st[chsel].MpMax) {st[chsel].Mp = st[chsel].MpMax;}

		return -1;
	}

    int Menu30(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum, int chsel, ItemState[] Item) {
        int i;
        int fheight = 12;
        int startflg = 0;
        int sel = chsel;
        // sel2 is 0 only after the input was released, so a held input acts once
        int sel2 = 1;
        int selflg = 0;
        Image lpBack2 = this.l.CreateImage(240, 240);
        Canvas g = new Canvas(lpBBuffer.bmp);
        Canvas g2 = new Canvas(lpBack2.bmp);
        this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
        this.d.fillRect(g2, 0, 0, 240, 240);
        this.d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);
        this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
        this.d.setFont(0);
        int[] ImList = new int[20];
        while (true) {
            this.d.setFont(0);
            GetKeyData();
            if (this.Gmode != 1) {
                break;
            }
            if (selflg == 0) {
                for (i = 0; i < 20; i++) {
                    ImList[i] = -1;
                }
                i = 0;
                int ImNum = 0;
                while (i < 8) {
                    if (st[sel].Item[i] >= 0) {
                        ImList[ImNum] = st[sel].Item[i];
                        ImNum++;
                    }
                    i++;
                }
                selflg = 1;
            }
            if (this.ny > 0 && this.ny != this.ny2) {
                if (sel2 == 0) {
                    selflg = 0;
                    sel++;
                    if (sel >= chnum) {
                        sel = chnum - 1;
                    }
                }
                sel2 = 1;
            } else if (this.ny < 0 && this.ny != this.ny2) {
                if (sel2 == 0) {
                    selflg = 0;
                    sel--;
                    if (sel < 0) {
                        sel = 0;
                    }
                }
                sel2 = 1;
            } else if (this.bt == 2 && this.bt2 == 0) {
                if (sel2 == 0) {
                    sel = -1;
                    break;
                }
                sel2 = 2;
            } else {
                sel2 = 0;
            }
            if (this.bt == 1 && this.bt2 == 0) {
                break;
            }
            this.d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
            fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 10, 15, 80, Num * 18 + 10);
            this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
            this.d.fillRect(g, 11, type * 18 + 20 + 5, 78, fheight);
            this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
            this.d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < Num; i++) {
                this.d.drawString(g, text[i], 20, i * 18 + 20 + 5);
            }
            fillRect2(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);
            this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
            this.d.fillRect(g, 11, Num * 18 + 25 + 10 + sel * 18, 58, fheight);
            this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
            this.d.drawRect(g, 11, Num * 18 + 25 + 10 + sel * 18, 58, fheight);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < chnum; i++) {
                if (st[i].Hp > 0) {
                    this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                } else {
                    this.d.setColor(this.d.getColorOfRGB(0, 0, 0));
                }
                this.d.drawString(g, st[i].Name, 15, Num * 18 + 20 + 10 + i * 18 + 5);
            }
            for (i = 0; i < chnum; i++) {
                this.d.drawScaledImage(g, lpWindow, (i - chnum + 1) * 60 + 180, 180, 55, 51, 0, 160, 55, 51);
                this.d.drawString(g, "" + st[i].Name, (i - chnum + 1) * 60 + 185, 184);
                this.d.drawString(g, "HP " + st[i].Hp, (i - chnum + 1) * 60 + 185, 198);
                this.d.drawString(g, "MP " + st[i].Mp, (i - chnum + 1) * 60 + 185, 212);
            }
            fillRect2(g, 90, 5, 70, 63, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 90, 5, 70, 63);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < 3; i++) {
                this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                if (st[sel].Have[i] < 0 || 127 < st[sel].Have[i]) {
                    this.d.drawString(g, "无", 95, i * 16 + 23 - 8);
                } else {
                    this.d.drawString(g, Item[st[sel].Have[i]].Name, 95, i * 16 + 23 - 8);
                }
            }
            if (startflg == 0) {
                startflg = 1;
            } else {
                Flip(1);
            }
            this.l.sleep(23);
        }
        this.d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
        return sel;
    }

    int DecorationList(ItemState[] Item, int ImNum, int[] ImList, int sel, int[] retlist) {
        int i;
        for (i = 0; i < 20; i++) {
            retlist[i] = -1;
        }
        // entry 0 stays -1 and stands for "nothing equipped"
        int j = 0 + 1;
        for (i = 0; i < ImNum; i++) {
            if (Item[ImList[i]].Decoration == sel + 1) {
                retlist[j] = ImList[i];
                j++;
            }
        }
        return j;
    }

    int Menu31(Image lpWindow, Image lpBBuffer, String[] text, int Num, int type, CSTATE[] st, int chnum, int chsel, ItemState[] Item) {
        int i;
        int fheight = 12;
        int startflg = 0;
        int sel = 0;
        int sel2 = 1;
        int com1 = 0;
        int comflg = 0;
        int[] list = new int[20];
        int listsize = 0;
        Image lpBack2 = this.l.CreateImage(240, 240);
        Canvas g = new Canvas(lpBBuffer.bmp);
        Canvas g2 = new Canvas(lpBack2.bmp);
        this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
        this.d.fillRect(g2, 0, 0, 240, 240);
        this.d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);
        this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
        this.d.setFont(0);
        int[] ImList = new int[20];
        for (i = 0; i < 20; i++) {
            ImList[i] = -1;
        }
        i = 0;
        int ImNum = 0;
        while (i < 8) {
            if (st[chsel].Item[i] >= 0 && st[chsel].Item[i] < 128) {
                ImList[ImNum] = st[chsel].Item[i];
                ImNum++;
            }
            i++;
        }
        while (true) {
            this.d.setFont(0);
            if (comflg == 0) {
                comflg = 1;
                listsize = DecorationList(Item, ImNum, ImList, com1, list);
                sel = 0;
                for (i = 0; i < listsize; i++) {
                    if (st[chsel].Have[com1] == list[i]) {
                        sel = i;
                        break;
                    }
                }
            }
            GetKeyData();
            if (this.Gmode != 1) {
                break;
            } else if (this.ny > 0 && this.ny != this.ny2) {
                if (sel2 == 0) {
                    sel++;
                    if (sel >= listsize) {
                        sel = listsize - 1;
                    }
                }
                sel2 = 1;
            } else if (this.ny < 0 && this.ny != this.ny2) {
                if (sel2 == 0) {
                    sel--;
                    if (sel < 0) {
                        sel = 0;
                    }
                }
                sel2 = 1;
            } else if (this.bt == 2 && this.bt2 == 0) {
                if (sel2 == 0) {
                    com1--;
                    comflg = 0;
                    if (com1 < 0) {
                        sel = -1;
                        break;
                    }
                }
                sel2 = 2;
                continue;
            } else {
                sel2 = 0;
            }
            if (this.bt == 1 && this.bt2 == 0) {
                st[chsel].Have[com1] = (char) list[sel];
                com1++;
                comflg = 0;
                if (com1 >= 3) {
                    break;
                }
                continue;
            }
            this.d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
            fillRect2(g, 10, 15, 80, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 10, 15, 80, Num * 18 + 10);
            this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
            this.d.fillRect(g, 11, type * 18 + 20 + 5, 78, fheight);
            this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
            this.d.drawRect(g, 11, type * 18 + 20 + 5, 78, fheight);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < Num; i++) {
                this.d.drawString(g, text[i], 20, i * 18 + 20 + 5);
            }
            fillRect2(g, 90, 5, 70, 63, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 90, 5, 70, 63);
            if (listsize > 0) {
                this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
                this.d.fillRect(g, 91, com1 * 16 + 15, 68, fheight);
                this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
                this.d.drawRect(g, 91, com1 * 16 + 15, 68, fheight);
            }
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < 3; i++) {
                this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                if (st[chsel].Have[i] < 0 || 127 < st[chsel].Have[i]) {
                    this.d.drawString(g, "无", 95, i * 16 + 23 - 8);
                } else {
                    this.d.drawString(g, Item[st[chsel].Have[i]].Name, 95, i * 16 + 23 - 8);
                }
            }
            fillRect2(g, 160, 5, 70, listsize * 16 + 15, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 160, 5, 70, listsize * 16 + 15);
            if (listsize > 0) {
                this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
                this.d.fillRect(g, 161, sel * 16 + 15, 68, fheight);
                this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
                this.d.drawRect(g, 161, sel * 16 + 15, 68, fheight);
            }
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < listsize; i++) {
                this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                if (list[i] < 0) {
                    this.d.drawString(g, "没有装备", 165, i * 16 + 23 - 8);
                } else {
                    this.d.drawString(g, Item[list[i]].Name, 165, i * 16 + 23 - 8);
                }
            }
            fillRect2(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            this.d.drawRect(g, 10, Num * 18 + 20 + 10, 60, chnum * 18 + 5);
            this.d.setColor(this.d.getColorOfRGB(149, 149, 204));
            this.d.fillRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
            this.d.setColor(this.d.getColorOfRGB(153, 153, 255));
            this.d.drawRect(g, 11, Num * 18 + 25 + 10 + chsel * 18, 58, fheight);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            for (i = 0; i < chnum; i++) {
                this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                this.d.drawString(g, st[i].Name, 15, Num * 18 + 20 + 10 + i * 18 + 5);
            }
            this.d.drawScaledImage(g, lpWindow, 80, 164, 160, 76, 75, 0, 160, 76);
            this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
            if (com1 == 0) {
                this.d.drawString(g, "武器", 84, 167);
            } else if (com1 == 1) {
                this.d.drawString(g, "铠甲", 84, 167);
            } else if (com1 == 2) {
                this.d.drawString(g, "盾", 84, 167);
            }
            int At = st[chsel].At;
            int Df = st[chsel].Df;
            int Sp = st[chsel].Sp;
            for (i = 0; i < 3; i++) {
                if (com1 != i && st[chsel].Have[i] >= 0 && st[chsel].Have[i] < 128) {
                    At += Item[st[chsel].Have[i]].At;
                    Df += Item[st[chsel].Have[i]].Df;
                    Sp += Item[st[chsel].Have[i]].Sp;
                }
            }
            if (st[chsel].Have[com1] < 0 || 127 < st[chsel].Have[com1]) {
                this.d.drawString(g, "无", 84, 183);
                this.d.drawString(g, "  攻击力" + At, 84, 197);
                this.d.drawString(g, "  防御力 " + Df, 84, 211);
                this.d.drawString(g, "  速度 " + Sp, 84, 225);
            } else {
                this.d.drawString(g, Item[st[chsel].Have[com1]].Name, 84, 183);
                this.d.drawString(g, "  攻击力" + (Item[st[chsel].Have[com1]].At + At), 84, 197);
                this.d.drawString(g, "  防御力 " + (Item[st[chsel].Have[com1]].Df + Df), 84, 211);
                this.d.drawString(g, "  速度 " + (Item[st[chsel].Have[com1]].Sp + Sp), 84, 225);
            }
            this.d.drawString(g, "→", 144, 183);
            if (list[sel] < 0) {
                this.d.drawString(g, "无", 164, 183);
                this.d.drawString(g, "  攻击力" + At, 164, 197);
                this.d.drawString(g, "  防御力 " + Df, 164, 211);
                this.d.drawString(g, "  速度 " + Sp, 164, 225);
            } else {
                this.d.drawString(g, Item[list[sel]].Name, 164, 183);
                this.d.drawString(g, "  攻击力" + (Item[list[sel]].At + At), 164, 197);
                this.d.drawString(g, "  防御力 " + (Item[list[sel]].Df + Df), 164, 211);
                this.d.drawString(g, "  速度 " + (Item[list[sel]].Sp + Sp), 164, 225);
            }
            if (startflg == 0) {
                startflg = 1;
            } else {
                Flip(1);
            }
            this.l.sleep(23);
        }
        this.d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
        return sel;
    }

    void MenuDrawDoubleSideString(Canvas g2, String Moji1, String Moji2, int xx, int yy, int ww, Font ft) {
        this.d.setFont(0);
        this.d.drawString(g2, Moji1, xx, yy);
        this.d.drawString(g2, Moji2, (xx + ww) - (((int) ft.Font.measureText(Moji2)) / 2), yy);
    }

	void DrawVkey(int type) {
		// sprite row of each button per key type
		int[] lb = {
				1, 0, 0, 0, 0, 0, 0, 0
		};//CircleButtonL
		int[] rb = {
				1, 2, 0, 2, 0, 0, 0, 0
		};//CircleButtonR
		int x1, x2;
		x1 = 0;
		x2 = 0;
		x1 -= d.width;
		x2 -= d.width;
		if (lpBackBuffer != null && lpBackBuffer.bmp != null) {
			Canvas g = new Canvas(lpBackBuffer.bmp);
			d.setColor(d.getColorOfRGB(0, 0, 0));
			d.fillRect(g, 0, 240, 240, 160);
			if (ny < 0) {
				d.drawImageOfRoll(g, lpVkey1, x1 + 93, 500, 80 * 1, 80 * 0, 80, 80);
			} else {
				d.drawImageOfRoll(g, lpVkey1, x1 + 93, 500, 80 * 0, 80 * 0, 80, 80);
			}
			if (ny > 0) {
				d.drawImageOfRoll(g, lpVkey1, x1 + 93, 648, 80 * 1, 80 * 1, 80, 80);
			} else {
				d.drawImageOfRoll(g, lpVkey1, x1 + 93, 648, 80 * 0, 80 * 1, 80, 80);
			}
			if (nx < 0) {
				d.drawImageOfRoll(g, lpVkey1, x1 + 17, 575, 80 * 1, 80 * 2, 80, 80);
			} else {
				d.drawImageOfRoll(g, lpVkey1, x1 + 17, 575, 80 * 0, 80 * 2, 80, 80);
			}
			if (nx > 0) {
				d.drawImageOfRoll(g, lpVkey1, x1 + 168, 575, 80 * 1, 80 * 3, 80, 80);
			} else {
				d.drawImageOfRoll(g, lpVkey1, x1 + 168, 575, 80 * 0, 80 * 3, 80, 80);
			}
			if (bt == 1) {
				d.drawImageOfRoll(
						g,
						lpVkey2,
						x2 + 356,
						537,
						105 * 1,
						105 * lb[type],
						105,
						105
				);
			} else {
				d.drawImageOfRoll(
						g,
						lpVkey2,
						x2 + 356,
						537,
						105 * 0,
						105 * lb[type],
						105,
						105
				);
			}
			if (bt == 2) {
				d.drawImageOfRoll(g, lpVkey2, x2 + 273, 643, 105 * 1, 105 * rb[type] + 105 * 2, 105, 105);
			} else {
				d.drawImageOfRoll(g, lpVkey2, x2 + 273, 643, 105 * 0, 105 * rb[type] + 105 * 2, 105, 105);
			}
		}
	}

	void Flip(int flg) {
		if (lpBackBuffer != null) {
			SurfaceHolder hold = getHolder();
			Canvas canvas = hold.lockCanvas();
			if (canvas != null) {
				d.setClip(canvas, 0, 0, GameWidth, GameHeight);
				if (flg >= 0) {
					DrawVkey(flg);
				}
				if (lpBackBuffer != null) {
					canvas.drawBitmap(lpBackBuffer.bmp, 0, 0, null);
				}
				hold.unlockCanvasAndPost(canvas);
			}
		}
	}

	void DrawFps(Canvas g) {
	}

	int Menu40(Image lpWindow, Image lpBBuffer, String text[], int Num, int type, CSTATE statechar[], int chnum, ItemState Item[]) {
		int fheight = 12;
		int startflg = 0;
		int sy = 20;
		int sx = 10;

		int chsel = 0, sel2 = 1, selflg = 1;
		Image lpBack2 = l.CreateImage(240, 240);
		Canvas g = new Canvas(lpBBuffer.bmp);
		Canvas g2 = new Canvas(lpBack2.bmp);
		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.fillRect(g2, 0, 0, 240, 240);
		d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);
		d.setColor(d.getColorOfRGB(255, 255, 255));
		Font font = d.setFont(0);
		int i;

		int At = 0;
		int Df = 0;
		int Sp = 0;
		loop:
		while (true) {
			d.setFont(0);
			// recompute the stats with the equipped items of the selected character
			if (selflg == 1) {
				At = statechar[chsel].At;
				Df = statechar[chsel].Df;
				Sp = statechar[chsel].Sp;

				for (i = 0; i < 3; i++) {
					if (statechar[chsel].Have[i] >= 0 && statechar[chsel].Have[i] < 128) {
						At += Item[statechar[chsel].Have[i]].At;
						Df += Item[statechar[chsel].Have[i]].Df;
						Sp += Item[statechar[chsel].Have[i]].Sp;
					}
				}
				selflg = 0;
			}

			GetKeyData();
			if (Gmode != 1) {
				break loop;
			}

			if (ny > 0 && ny != ny2) {
				if (sel2 == 0) {
					chsel++;
					if (chsel >= chnum) {
						chsel = chnum - 1;
					} else {
						selflg = 1;
					}
				}
				sel2 = 1;
			} else if (ny < 0 && ny != ny2) {
				if (sel2 == 0) {
					chsel--;
					if (chsel < 0) {
						chsel = 0;
					} else {
						selflg = 1;
					}
				}
				sel2 = 1;
			} else if (bt == 2 && bt2 == 0) {
				if (sel2 == 0) {
					chsel = -1;
					break loop;
				}
				sel2 = 2;
				continue loop;
			} else {
				sel2 = 0;
			}

			d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
			d.setColor(d.getColorOfRGB(69, 72, 116));

			fillRect2(g, sx, sy - 5, 60 + 20, Num * 18 + 10, 69, 72, 116, 69, 72, 116);
			d.setColor(d.getColorOfRGB(255, 255, 255));
			d.drawRect(g, sx, sy - 5, 60 + 20, Num * 18 + 10);

			d.setColor(d.getColorOfRGB(149, 149, 204));
			d.fillRect(g, sx + 1, type * 18 + sy + 5, 60 + 18, fheight);
			d.setColor(d.getColorOfRGB(153, 153, 255));
			d.drawRect(g, sx + 1, type * 18 + sy + 5, 60 + 18, fheight);

			d.setColor(d.getColorOfRGB(255, 255, 255));
			for (i = 0; i < Num; i++) {
				d.drawString(g, text[i], sx + 10, i * 18 + sy + 5);
			}

			fillRect2(g, 100, 5, 120, 231, 69, 72, 116, 69, 72, 116);
			d.setColor(d.getColorOfRGB(255, 255, 255));
			d.drawRect(g, 100, 5, 120, 231);

			d.setColor(d.getColorOfRGB(255, 255, 255));
			d.setColor(d.getColorOfRGB(255, 255, 255));
			d.drawString(g, "名字：" + statechar[chsel].Name, 105, 15);
			d.drawString(g, "等级" + statechar[chsel].Lv, 105, 33);
			MenuDrawDoubleSideString(g, "ＨＰ", statechar[chsel].Hp + "/" + statechar[chsel].HpMax, 105, 51, 110, font);
			MenuDrawDoubleSideString(g, "ＭＰ", statechar[chsel].Mp + "/" + statechar[chsel].MpMax, 105, 69, 110, font);
			MenuDrawDoubleSideString(g, "攻击力", At + "", 105, 87, 110, font);
			MenuDrawDoubleSideString(g, "防御力", Df + "", 105, 105, 110, font);
			MenuDrawDoubleSideString(g, "速度", Sp + "", 105, 123, 110, font);
			MenuDrawDoubleSideString(g, "幸运", statechar[chsel].Lk + "", 105, 141, 110, font);
			MenuDrawDoubleSideString(g, "体力  ", statechar[chsel].Py + "", 105, 159, 110, font);
			MenuDrawDoubleSideString(g, "魔力  ", statechar[chsel].Mg + "", 105, 177, 110, font);
			MenuDrawDoubleSideString(g, "经验值", statechar[chsel].Ex + "", 105, 213, 110, font);

			d.setColor(d.getColorOfRGB(69, 72, 116));
			fillRect2(g, sx, sy + 18 * Num + 10, 60, chnum * 18 + 5, 69, 72, 116, 69, 72, 116);

			d.setColor(d.getColorOfRGB(255, 255, 255));

			d.drawRect(g, sx, sy + 18 * Num + 10, 60, chnum * 18 + 5);
			d.setColor(d.getColorOfRGB(149, 149, 204));
			d.fillRect(g, sx + 1, sy + 18 * Num + 5 + 10 + chsel * 18, 58, fheight);

			d.setColor(d.getColorOfRGB(153, 153, 255));
			d.drawRect(g, sx + 1, sy + 18 * Num + 5 + 10 + chsel * 18, 58, fheight);
			d.setColor(d.getColorOfRGB(255, 255, 255));
			for (i = 0; i < chnum; i++) {
				d.setColor(d.getColorOfRGB(255, 255, 255));

				d.drawString(g, statechar[i].Name, sx + 5, sy + 18 * Num + 10 + i * 18 + 5);
			}
			if (startflg == 0) {
				startflg = 1;
			} else {

				Flip(1);
			}
			l.sleep(23);

		}

		d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
		l.ReleaseImage(lpBack2);
		return (chsel);
	}

	String formatNum2(int num, int len) {
		String retm = num + "";
		while (retm.length() < len) {
			retm = "0" + retm;
		}
		return retm;
	}

	void DrawGameCountWindow(Canvas g, int x, int y, int cont) {
		Font font = d.setFont(0);
		int Min = 0;
		int Sec = 0;
		fillRect2(g, x, y, 140, 20, 69, 72, 116, 69, 72, 116);
		d.setColor(d.getColorOfRGB(255, 255, 255));
		d.drawRect(g, x, y, 140, 20);
		d.setColor(d.getColorOfRGB(255, 255, 255));
		// remaining count, shown as mm:ss; negative once it is used up
		int max = 60 * 60;
		int buf = max - cont;
		int minus = 1;
		if (buf < 0) {
			minus = -1;
			d.setColor(d.getColorOfRGB(255, 128, 128));
		}
		Min = Math.abs(buf) / 60;
		Sec = Math.abs(buf) % 60;
		if (minus > 0) {
			MenuDrawDoubleSideString(g, "距魔王复活还有", formatNum2(Min, 2) + ":" + formatNum2(Sec, 2), x + 5, y + 5 - 2, 130, font);
		} else {
			MenuDrawDoubleSideString(g, "距魔王复活还有", "-" + formatNum2(Min, 2) + ":" + formatNum2(Sec, 2), x + 5, y + 5 - 2, 130, font);
		}
		d.setColor(d.getColorOfRGB(255, 255, 255));
	}

	public void run() {
		while (true) {
			if (lpBackBuffer != null) {
				break;
			}
			if (Gmode == -1) {
				break;
			}
			l.sleep(10);

		}
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(new Runnable() {
			public void run() {
				run2();
			}
		}, 1, TimeUnit.MILLISECONDS);
	}

	public void run2() {
		while (true) {
			System.gc();
			if (Gmode == 0) {
				Gmode = Titel();
			} else if (Gmode == 1) {
				Gmode = MapMover();
			} else if (Gmode == 2) {
				roll rl = new roll(this);
				rl.ScrMode(0, 0, 0, 0);
			} else if (Gmode == 3) {
				Gmode = 0;
				if ((LocaleFlg == 0 && Dia.Show2("确定", "前往「Example Studio」主页\r\n查看游戏提示吗？") == 0) ||
						(LocaleFlg == 1 && Dia.Show2("confirmation", "go to \"EXAMPLE STUDIO\"?") == 0)) {
					roll rl = new roll(this);
					rl.GoSite(0 + 3);
					break;
				}
			} else if (Gmode == 4) {
				Gmode = 0;
				if ((LocaleFlg == 0 && Dia.Show2("确定", "前往「Example Studio」主页吗？") == 0) ||
						(LocaleFlg == 1 && Dia.Show2("confirmation", "go to \"EXAMPLE STUDIO\"?") == 0)) {
					roll rl = new roll(this);
					rl.GoSite(0);
					break;
				}
			} else {
				Gmode = -1;

				break;
			}
		}
		l.sleep(1);
		if (executor != null) executor.shutdown();
		executor = null;
		System.gc();
		((GameMainActivity) activity).exit();
		System.exit(0);
	}
}
