/*
 * Checks single game pieces under Robolectric through a started Host: Draw scaling between game
 * space and pixel space, the end of an Adv flash and script, CSTATE copying, Dialogs answers, and
 * Polygon positions through a parent. stop() calls Host.stopAll after each test.
 */
package com.telrozo.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@After
	public void stop() {
		Host.stopAll();
	}

	@Test
	public void drawDoublesGameSpaceAndTakesPixelSpaceAsIs() {
		Host h = new Host().start();
		Draw d = h.game.d;
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(b);
		d.setColor(d.getColorOfRGB(255, 0, 0));
		d.fillRect(g, 10, 10, 5, 5);			// game space: pixels 20..29
		assertEquals(0xffff0000, b.getPixel(20, 20));
		assertEquals(0xffff0000, b.getPixel(29, 29));
		assertEquals(0, b.getPixel(30, 30));
		Image img = h.game.l.CreateImage(5, 5);	// 10x10 pixels
		img.bmp.eraseColor(0xff00ff00);
		d.drawImageOfRoll(g, img, 50, 50, 0, 0, 4, 4);	// pixel space: 50..53
		assertEquals(0xff00ff00, b.getPixel(53, 53));
		assertEquals(0, b.getPixel(54, 54));
		d.drawScaledImage(g, img, 30, 0, 2, 2, 0, 0, 2, 2);	// game 30,0 size 2: pixels 60..63
		assertEquals(0xff00ff00, b.getPixel(63, 3));
		assertEquals(0, b.getPixel(64, 3));
		d.drawImage(g, null, 0, 0);				// a missing picture is skipped
		// setFont(0) is expected to give a paint text size of 20.
		assertEquals(20, (int) d.setFont(0).Font.getTextSize());
	}

	@Test
	public void scriptFlashPutsThePictureBackAndALastLineBreakEndsTheText() {
		Host h = new Host().start();
		Adv adv = new Adv(h.game, h.game.l);
		Image pic = h.game.l.CreateImage(240, 400);
		pic.bmp.eraseColor(0xff00ff00);
		adv.Flash(null, pic, 2);				// a red flash
		assertEquals(0xff00ff00, pic.bmp.getPixel(100, 100));
		String text = "[WT0]\r\n勇者\r\n";
		// Script is given the full length and should return 0 when the text ends just after a
		// final line break.
		assertEquals(0, adv.Script(null, pic, pic, text, text.length()));
	}

	@Test
	public void copyTakesEveryFieldAndArraysByValue() {
		CSTATE a = new CSTATE();
		assertEquals('\uffff', a.Item[0]);
		assertEquals('\uffff', a.Have[4]);
		a.Name = "勇者"; a.Hp = 5; a.parent = 3; a.target = 1000; a.Df3 = 7;
		a.Mgic[1] = 2; a.Item[3] = 7; a.Have[0] = 0;
		CSTATE b = new CSTATE();
		b.copy(a);
		assertEquals("勇者", b.Name);
		assertEquals(5, b.Hp);
		assertEquals(3, b.parent);
		assertEquals(1000, b.target);
		assertEquals(7, b.Df3);
		assertArrayEquals(a.Item, b.Item);
		assertNotSame(a.Item, b.Item);
		// Changing the source after the copy must leave b as it was, which shows that copy gave b
		// its own arrays rather than sharing a's.
		a.Item[3] = 8; a.Mgic[1] = 0; a.Have[0] = 1;
		assertEquals(7, b.Item[3]);
		assertEquals(2, b.Mgic[1]);
		assertEquals(0, b.Have[0]);
	}

	@Test
	public void dialogsAnswerYesNoAndListIndex() throws Exception {
		Host h = new Host().start();
		Dialogs dia = new Dialogs(h.game);
		int[] got = {-9, -9, -9};
		// Show2 and Show6 block until they are answered, so they run on a separate thread while
		// the test thread answers each dialog in turn with 0, 1, then 2.
		Thread t = new Thread(() -> {
			got[0] = dia.Show2("确定", "保存存档吗？");
			got[1] = dia.Show2("确定", "保存存档吗？");
			got[2] = dia.Show6("确定", "", new String[] {"a", "b", "c"}, 3);
		});
		t.start();
		for (int n : new int[] {0, 1, 2}) {
			assertTrue(h.waitDialog(10000));
			h.answer(n);
		}
		t.join(10000);
		assertArrayEquals(new int[] {0, 1, 2}, got);
		// Show returns at once, unlike Show2: ret stays -1 until the dialog is answered, then
		// holds the chosen index.
		dia.Show(h.activity, "确定", "退出游戏？");
		assertEquals(-1, dia.ret);
		assertTrue(h.waitDialog(10000));
		h.answer(1);
		assertEquals(1, dia.ret);
	}

	@Test
	public void polygonPositionsThroughParentMatrices() {
		Polygon parent = new Polygon();
		parent.AddRotate(null, 2, 90);			// parent turned a quarter about z
		parent.setPos(null, 10, 20, 0);
		Polygon child = new Polygon();
		child.lpParent = parent;
		child.setPos(null, 3, 4, 5);			// screen position, whatever the parent's turn
		float[] pos = new float[3];
		child.getPos(null, pos);
		assertEquals(3, pos[0], 1e-4);
		assertEquals(4, pos[1], 1e-4);
		assertEquals(5, pos[2], 1e-4);
		// seen from the parent, the offset (-7,-16) is turned back by a quarter
		child.getPos(parent, pos);
		// Turning (-7,-16) back by a quarter about z, (x,y) to (y,-x), gives (-16,7).
		assertEquals(-16, pos[0], 1e-4);
		assertEquals(7, pos[1], 1e-4);
	}
}
