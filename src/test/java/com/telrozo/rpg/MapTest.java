/*
 * Plays the map part of the game through Host, one scenario per test: walking into walls, several
 * fingers on the screen buttons, field magic, item use, equipment, saving, quitting, the back key
 * and the options menu. Tests that need a prepared party go through continued, which edits the
 * live state at the title, stores it with the game's own save and continues it, so the map starts
 * from exactly that state. EventTest uses continued and menuRow as well. Each check reads game
 * fields, stored text or back-buffer pixels.
 */
package com.telrozo.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@After
	public void stop() {
		Host.stopAll();
	}

	// a game stored through the game's own save, then continued from the title
	static Host continued(Consumer<GameMain> setup) {
		Host h = new Host().start();
		// The touch lands at y 460 − 9 × 51 = 1, above the title rows.
		h.title(-9);	// waits for the title only
		setup.accept(h.game);
		// The save has to follow setup, since continuing loads the stored state; only what is
		// saved here reaches the map.
		h.game.GameSave();
		h.title(1);
		assertTrue(h.onMap());
		return h;
	}

	static void menuRow(Host h, int row) {
		// button2 opens the menu, and each DPAD_DOWN moves one row: the tests use row 0 for magic,
		// 1 items, 2 equip, 4 save and 5 quit.
		h.button2();
		for (int i = 0; i < row; i++) h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
	}

	@Test
	public void newGameWalksUntilWallsAndThingsStopIt() {
		Host h = new Host().start();
		h.title(0);
		assertTrue(h.onMap());
		assertEquals(0, h.game.GameState.Map);
		assertEquals(10, h.game.GameState.xx);
		assertEquals(8, h.game.GameState.yy);
		h.key("DPAD_UP", 2500);				// the closed door at 10,3 stops it
		assertTrue(h.idle(3000, () -> h.game.GameState.yy == 4));
		h.waitFor(300);
		assertEquals(4, h.game.GameState.yy);
		assertEquals(4 * 3, h.game.a.Flg[5]);	// each step uses 3 seconds of the countdown
		h.touch(57, 615, 3000);					// the left key on screen; the wall at x 0 stops it
		assertTrue(h.idle(3000, () -> h.game.GameState.xx == 1));
		assertEquals(4, h.game.GameState.yy);
		assertEquals(0xffe63c28, h.pixel(236, 240));	// the view keeps the player in the middle
	}

	// the fingers at x,y pairs, pointer i with id i
	static void fingers(Host h, int action, int... xy) {
		// xy holds x,y pairs, so n is the pointer count; for ACTION_POINTER_DOWN the caller puts
		// the new pointer's index in bits 8 and up, as Android's pointer index shift expects.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		h.game.onTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void eachFingerHoldsItsOwnButtonWhileAnotherTouchesTheMap() {
		Host h = new Host().start();
		h.title(0);
		assertTrue(h.onMap());
		fingers(h, MotionEvent.ACTION_DOWN, 396, 577);			// OK
		fingers(h, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 396, 577, 313, 683);	// and menu
		assertEquals(3, h.game.bt);
		fingers(h, MotionEvent.ACTION_POINTER_DOWN | 2 << 8, 396, 577, 313, 683, 240, 100);
		fingers(h, MotionEvent.ACTION_MOVE, 396, 577, 313, 683, 250, 120);
		// A third finger landing on the map and then moving leaves bt at 3, so the buttons already
		// held are kept.
		assertEquals(3, h.game.bt);
	}

	@Test
	public void magicHealsTheHeroAndRefusesWithoutEnoughMp() {
		Host h = continued(g -> {
			g.GameState.Ch[0].Hp = 100;
			g.GameState.Ch[0].Mp = 20;
		});
		CSTATE hero = h.game.GameState.Ch[0];
		menuRow(h, 0);						// magic
		for (int i = 0; i < 5; i++) h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");				// 治疗++, then the target
		h.press("DPAD_CENTER");
		// One cast costs 20 − 12 = 8 MP and lifts Hp from 100 to 832.
		assertTrue(h.idle(5000, () -> hero.Mp == 12));
		assertEquals(832, hero.Hp);
		h.waitFor(500);
		h.press("DPAD_CENTER");				// once more: 4 MP left, too little for another
		assertTrue(h.idle(5000, () -> hero.Mp == 4));
		h.waitFor(500);
		h.press("DPAD_CENTER");				// refused
		h.waitFor(500);
		assertEquals(4, hero.Mp);
	}

	@Test
	public void itemsAreUsedThrownAndGiven() {
		Host h = continued(g -> {
			g.GameState.ChNum = 2;
			g.GameState.Ch[0].Hp = 100;
			g.GameState.Ch[0].Item[0] = 7;	// 草药
			g.GameState.Ch[0].Item[1] = 3;	// 木棍
			g.GameState.Ch[0].Item[2] = 8;	// 解毒药
		});
		CSTATE hero = h.game.GameState.Ch[0], princess = h.game.GameState.Ch[1];
		menuRow(h, 1);						// items, then the hero
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");				// 草药: use, on the hero
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");
		// The herb heals 30 (100 to 130) and the bag closes up, so the 木棍 moves into slot 0.
		assertTrue(h.idle(5000, () -> hero.Hp == 130));
		assertEquals(3, hero.Item[0]);
		h.waitFor(500);
		h.press("DPAD_CENTER");				// 木棍: throw away
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		assertTrue(h.idle(5000, () -> hero.Item[0] == 8));
		h.waitFor(300);
		h.press("DPAD_CENTER");				// 解毒药: give to the princess
		h.press("DPAD_DOWN");
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		assertTrue(h.idle(5000, () -> princess.Item[0] == 8));
		assertEquals('\uffff', hero.Item[0]);
	}

	@Test
	public void equipSaveAndQuit() {
		Host h = continued(g -> {
			g.GameState.Ch[0].Item[0] = 0;	// 传说中的剑
			g.GameState.Ch[0].Item[1] = 1;	// 传说中的铠甲
		});
		CSTATE hero = h.game.GameState.Ch[0];
		menuRow(h, 2);						// equip: weapon, armour, shield
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");
		// Have holds item ids per equipment slot: the sword (id 0) as weapon, the armour (id 1) as
		// armour, and no shield.
		assertTrue(h.idle(5000, () -> hero.Have[1] == 1));
		assertEquals(0, hero.Have[0]);
		assertEquals('\uffff', hero.Have[2]);
		h.waitFor(300);
		h.button2();
		// Cleared so the idle below can only pass on text3 written by this save.
		h.game.s.text3 = "";
		menuRow(h, 4);						// save, confirmed
		assertTrue(h.waitDialog(5000));
		assertTrue(h.seen.contains("dialog: 确定 | 保存存档吗？"));
		h.answer(0);
		assertTrue(h.idle(5000, () -> h.game.s.text3.startsWith("0,10,8;1;勇者,")));
		Scratch stored = new Scratch(h.activity);
		stored.Load();
		assertTrue(stored.text3.contains(",0,1,65535,"));
		h.waitFor(1000);
		menuRow(h, 5);						// quit without saving
		assertTrue(h.waitDialog(5000));
		assertTrue(h.seen.contains("dialog: 确定 | 不保存存档直接退出吗？"));
		h.answer(0);
		// Host sets exited when System.exit is called from the game thread, so the test sees the
		// exit instead of the JVM ending.
		assertTrue(h.idle(10000, () -> Host.exited));
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void backKeyReturnsToTitleAndContinueLoadsTheSave() {
		Host h = new Host().start();
		h.title(0);
		assertTrue(h.onMap());
		h.key("DPAD_UP", 200);
		assertTrue(h.idle(3000, () -> h.game.GameState.yy < 8));
		h.waitFor(500);
		int y = h.game.GameState.yy, used = h.game.a.Flg[5];
		// Set after the walk and before saving, so a flag changed in play has to survive the save
		// and the continue.
		h.game.a.Flg[300] = 7;
		menuRow(h, 4);
		assertTrue(h.waitDialog(5000));
		h.answer(0);
		// On the map the back key asks before leaving; yes goes to the title, and row 1 then
		// continues from the save.
		h.key("BACK", 100);
		assertTrue(h.waitDialog(5000));
		assertTrue(h.seen.contains("dialog: 确定 | 返回标题页面？"));
		h.answer(0);
		h.title(1);
		assertTrue(h.onMap());
		assertEquals(y, h.game.GameState.yy);
		assertEquals(10, h.game.GameState.xx);
		assertEquals(7, h.game.a.Flg[300]);
		assertEquals(used, h.game.a.Flg[5]);
	}

	@Test
	public void backKeyOnTitleAndOptionsMenu() {
		Host h = new Host().start();
		h.title(-9);
		h.key("BACK", 100);
		assertTrue(h.waitDialog(5000));
		assertTrue(h.seen.contains("dialog: 确定 | 退出游戏？"));
		h.answer(1);
		h.menu(4);							// BGM off, kept in text2
		assertEquals(0, h.game.BgmVol);
		assertTrue(h.game.s.text2.startsWith("5"));
		h.title(0);
		assertTrue(h.onMap());
		// With BGM off the playing tune sits at left volume 0.01, not 0; turning it on again
		// restores 1.
		assertEquals(0.01f, shadowOf(h.game.lpSound[0].sound).getLeftVolume(), 1e-6);
		h.menu(4);							// on again
		assertEquals(1f, shadowOf(h.game.lpSound[0].sound).getLeftVolume(), 1e-6);
		// Turned off once more so the stored setting is off when the game restarts at the end.
		h.menu(4);
		h.menu(0);							// back to the title
		assertTrue(h.waitDialog(5000));
		h.answer(0);
		h.title(-9);
		h.menu(1);							// exit
		assertTrue(h.waitDialog(5000));
		h.answer(0);
		assertTrue(h.idle(10000, () -> Host.exited));
		assertEquals(0, new Host().start().game.BgmVol);	// the setting survives a restart
	}
}
