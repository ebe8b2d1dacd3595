/*
 * Starts the game through Host and checks the title screen only through back-buffer pixels: its
 * background, five unlit rows 51 px apart from y 452, a touched row lighting up, and the continue
 * row staying unlit when nothing is saved.
 */
package com.telrozo.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void stop() {
		Host.stopAll();
	}
	static final int TITLE_BG = 0xff141e50, ROW = 0xff3c468c, ROW_LIT = 0xfff0c828;

	@Test
	public void androidStartReachesTitleAndTouchHighlightsARow() {
		Host h = new Host().start();
		assertTrue(h.idle(10000, () -> h.pixel(10, 10) == TITLE_BG));
		h.idle(10000, () -> h.pixel(60, 605) == ROW);
		for (int i = 0; i < 5; i++) assertEquals("row " + i, ROW, h.pixel(60, 452 + 51 * i));
		// y 565 falls in the third row, sampled at 452 + 2 × 51 = 554, so that row lights while
		// the first stays ROW.
		h.finger(MotionEvent.ACTION_DOWN, 240, 565);
		assertTrue(h.idle(10000, () -> h.pixel(60, 554) == ROW_LIT));
		assertEquals(ROW, h.pixel(60, 452));
	}

	@Test
	public void continueRowIsNotSelectableWithoutASave() {
		Host h = new Host().start();
		assertTrue(h.idle(10000, () -> h.pixel(60, 452) == ROW));
		h.finger(MotionEvent.ACTION_DOWN, 240, 515);
		h.waitFor(500);
		assertEquals(ROW, h.pixel(60, 503));
	}
}
