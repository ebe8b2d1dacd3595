package com.telrozo.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
	@After
	public void stop() {
		Host.stopAll();
	}

	// a saved game on map m at x,y, continued from the title
	static Host at(int m, int x, int y, int chNum) {
		return MapTest.continued(g -> {
			g.GameState.Map = m;
			g.GameState.xx = x;
			g.GameState.yy = y;
			g.GameState.ChNum = chNum;
		});
	}

	// turns toward a blocking thing (the step is refused) and talks to it
	static void talk(Host h, String dir) {
		h.press(dir);
		h.waitFor(300);
		h.press("DPAD_CENTER");
	}

	@Test
	public void choiceAnswersLeadToDifferentTextAndTheDoorOpens() {
		Host h = at(0, 6, 7, 1);
		talk(h, "DPAD_UP");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 1));
		assertEquals("想离开", h.game.a.LabelText[0]);
		h.press("DPAD_DOWN");				// 不想
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 0 && h.game.a.count == 0));
		assertEquals(0, h.game.a.Flg[103]);
		h.waitFor(500);
		talk(h, "DPAD_UP");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 1));
		h.press("DPAD_UP");					// 想离开
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[103] == 100));
		h.waitFor(500);
		assertTrue(h.walk("DPAD_RIGHT", 10));
		assertTrue(h.walk("DPAD_UP", 1));				// through the open door
		assertTrue(h.idle(5000, () -> h.game.GameState.Map == 1));
		h.waitFor(500);
		assertEquals(2, h.game.GameState.xx);
		assertEquals(5, h.game.GameState.yy);
	}

	@Test
	public void chestGivesAnItemOnceAndItIsUsed() {
		Host h = MapTest.continued(g -> {
			g.GameState.xx = 4;
			g.GameState.yy = 8;
			g.GameState.Ch[0].Hp = 100;
		});
		CSTATE hero = h.game.GameState.Ch[0];
		talk(h, "DPAD_LEFT");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> hero.Item[0] == 7));
		assertEquals(51, h.game.a.Flg[102]);
		h.waitFor(500);
		talk(h, "DPAD_LEFT");				// open now: nothing more
		h.waitFor(1000);
		assertEquals('\uffff', hero.Item[1]);
		MapTest.menuRow(h, 1);				// use it on the hero
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");
		assertTrue(h.idle(5000, () -> hero.Hp == 130));
	}

	@Test
	public void princessJoinsAndFightsTheGuard() {
		Host h = at(1, 10, 4, 1);
		talk(h, "DPAD_UP");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.GameState.ChNum == 2));
		assertEquals(100, h.game.a.Flg[105]);
		h.waitFor(500);
		assertTrue(h.walk("DPAD_DOWN", 5));	// to 8,5 beside the guard
		assertTrue(h.walk("DPAD_LEFT", 8));
		h.press("DPAD_CENTER");
		int ex = h.game.GameState.Ch[0].Ex;
		assertTrue(h.pressUntil("DPAD_CENTER", 60000, () -> h.game.a.Flg[104] == 100 && h.game.a.Flg[20] == 0));
		assertEquals(30, h.game.Money);
		assertEquals(Math.min(99999999, ex + 970), h.game.GameState.Ch[0].Ex);
		assertEquals(970, h.game.GameState.Ch[1].Ex);
		assertEquals(1, h.game.Gmode);
	}

	@Test
	public void herbsUsedOnThePrincessLeaveTheHerosBagAndItCloses() {
		Host h = MapTest.continued(g -> {
			g.GameState.Map = 1;				// beside the guard
			g.GameState.xx = 9;
			g.GameState.yy = 5;
			g.GameState.ChNum = 2;
			g.GameState.Ch[1].Hp = g.GameState.Ch[1].HpMax = 800;
			g.GameState.Ch[0].Item[0] = 7;		// 草药, 草药, 木棍
			g.GameState.Ch[0].Item[1] = 7;
			g.GameState.Ch[0].Item[2] = 3;
		});
		CSTATE hero = h.game.GameState.Ch[0];
		assertTrue(h.walk("DPAD_LEFT", 8));
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[20] == 1));
		String[] herb = {"DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"};
		String[] attack = {"DPAD_CENTER", "DPAD_CENTER"};
		for (int ask = 0; ask < 4; ask++) {	// the hero, then the princess, for two rounds
			assertTrue(h.idle(15000, () -> asked(h)));
			for (String k : ask % 2 == 0 ? herb : attack) h.press(k);
		}
		assertTrue(h.pressUntil("DPAD_CENTER", 60000, () -> h.game.a.Flg[104] == 100 && h.game.a.Flg[20] == 0));
		h.press("DPAD_CENTER");				// past 看守倒下了
		assertTrue(h.idle(5000, () -> hero.Item[0] == 3));
		assertEquals('\uffff', hero.Item[1]);
	}

	// the battle asks for a command: its cursor on the first row
	static boolean asked(Host h) {
		return h.pixel(20, 335) == 0xff9595cc;
	}

	@Test
	public void starMedalBesideTheKingWeakensHimForALoneHero() {
		Host h = MapTest.continued(g -> {
			g.GameState.Map = 3;				// on the glint beside the king
			g.GameState.xx = 4;
			g.GameState.yy = 8;
			g.GameState.Ch[0].Have[0] = 0;		// 传说中的剑 in hand
		});
		CSTATE hero = h.game.GameState.Ch[0];
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> hero.Item[0] == 12));
		h.waitFor(500);
		assertTrue(h.walk("DPAD_UP", 5));
		assertTrue(h.walk("DPAD_RIGHT", 6));
		talk(h, "DPAD_RIGHT");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[20] == 7));
		// the medal, an attack, then a heal and two attacks in turn: after the medal's round the
		// king casts nothing and his two blows take at most 246 a round, so the hero stands
		// between heals (unweakened they take about 400 a round)
		String[] medal = {"DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER"};
		String[] attack = {"DPAD_CENTER", "DPAD_CENTER"};
		String[] heal = {"DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER"};
		for (int round = 0; h.idle(15000, () -> asked(h)); round++) {
			for (String k : round == 0 ? medal : round % 3 == 2 ? heal : attack) h.press(k);
			h.idle(5000, () -> !asked(h));
		}
		assertTrue(h.pressUntil("DPAD_CENTER", 20000, () -> h.game.a.Flg[115] == 100 && h.game.a.Flg[20] == 0));
		assertTrue(hero.Hp > 0);
		assertEquals(0, h.game.a.Flg[12]);		// no princess fell: none was in the fight
	}

	@Test
	public void wipedPartyEndsOnTheTitle() {
		Host h = MapTest.continued(g -> {
			g.GameState.Map = 2;
			g.GameState.xx = 6;
			g.GameState.yy = 5;
			g.GameState.Ch[0].Hp = 100;
		});
		talk(h, "DPAD_RIGHT");
		assertTrue(h.pressUntil("DPAD_CENTER", 60000, () -> h.game.Gmode == 0));
		assertEquals(0, h.game.GameState.Ch[0].Hp);
		h.title(-9);
	}

	@Test
	public void timeRunningOutShowsOnce() {
		Host h = MapTest.continued(g -> {
			g.a.Flg[5] = 3598;
			g.GameState.yy = 7;
		});
		h.key("DPAD_DOWN", 150);
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[6] == 1));
		assertEquals(0, h.game.GameState.Map);
	}

	@Test
	public void altarEndsTheGameIntoTheRanking() {
		Host h = at(4, 5, 3, 1);
		talk(h, "DPAD_UP");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[1] == 1));
		h.waitFor(1000);
		h.touch(240, 100, 3000);			// a touch runs the score roll through
		assertTrue(h.idle(10000, () -> h.game.s.text1.length() > 0));
		int score = Integer.parseInt(h.game.s.text1.substring(6, 15));
		assertTrue(score > 0);
		h.waitFor(1000);
		h.touch(240, 530, 150);				// back
		h.title(-9);
		assertEquals(0, h.game.Gmode);
	}

	@Test
	public void fallingRocksFellThePrincessAndSub00Runs() {
		Host h = at(1, 4, 7, 2);
		CSTATE princess = h.game.GameState.Ch[1];
		assertTrue(h.walk("DPAD_DOWN", 8));
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[11] == 2));	// sub00, for member 2
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.Flg[11] == 0));
		assertEquals(0, princess.Hp);
		assertEquals(812, h.game.GameState.Ch[0].Hp);
		assertTrue(h.idle(3000, () -> h.game.a.Flg[12] == 1));
		assertEquals(51, h.game.a.Flg[506]);
	}

	@Test
	public void fullBagsAskToThrowSomethingAwayOrLeaveTheFind() {
		Host h = MapTest.continued(g -> {
			g.GameState.xx = 4;
			g.GameState.yy = 8;
			for (int i = 0; i < 8; i++) g.GameState.Ch[0].Item[i] = 3;	// eight 木棍
		});
		char[] bag = h.game.GameState.Ch[0].Item;
		talk(h, "DPAD_LEFT");				// the chest: leave its 草药
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 1 && h.game.a.LabelText[1].equals("不要了")));
		h.press("DPAD_DOWN");
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 0 && h.game.a.Flg[102] == 51 && h.game.a.count == 0));
		h.waitFor(500);
		for (int i = 0; i < 8; i++) assertEquals(3, bag[i]);
		assertTrue(h.walk("DPAD_DOWN", 9));	// the glint at 5,9: throw a 木棍 for its 骨头
		assertTrue(h.walk("DPAD_RIGHT", 5));
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 1 && h.game.a.LabelText[1].equals("不要了")));
		h.press("DPAD_UP");					// 丢掉
		h.press("DPAD_CENTER");
		h.waitFor(1000);
		h.press("DPAD_CENTER");				// the first 木棍, 丢弃
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		h.waitFor(500);
		h.button2();						// done throwing
		assertTrue(h.idle(5000, () -> bag[7] == 13));
		assertEquals(3, bag[6]);
	}

	@Test
	public void aThrowFromThePrincesssBagMakesRoomForTheFind() {
		Host h = MapTest.continued(g -> {
			g.GameState.xx = 5;					// on the glint
			g.GameState.yy = 9;
			g.GameState.ChNum = 2;
			for (int i = 0; i < 8; i++) g.GameState.Ch[0].Item[i] = g.GameState.Ch[1].Item[i] = 3;
		});
		char[] bag = h.game.GameState.Ch[1].Item;
		assertTrue(h.pressUntil("DPAD_CENTER", 10000, () -> h.game.a.StopFlg == 1 && h.game.a.LabelText[1].equals("不要了")));
		h.press("DPAD_UP");					// 丢掉
		h.press("DPAD_CENTER");
		h.waitFor(1000);
		h.press("DPAD_DOWN");				// the princess's first 木棍, 丢弃
		h.press("DPAD_CENTER");
		h.press("DPAD_CENTER");
		h.press("DPAD_DOWN");
		h.press("DPAD_CENTER");
		h.waitFor(500);
		h.button2();						// done throwing, and with the members
		h.button2();
		assertTrue(h.idle(5000, () -> bag[7] == 13));
		for (int i = 0; i < 8; i++) assertEquals(3, h.game.GameState.Ch[0].Item[i]);
	}
}
