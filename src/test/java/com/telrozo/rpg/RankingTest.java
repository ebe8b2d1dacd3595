package com.telrozo.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	static final String LOCAL = "勇者    000001234";
	Process server;

	@After
	public void stop() {
		Host.stopAll();
		if (server != null) server.destroy();
		System.clearProperty("rpg.webtop");
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// the local ranking with one record, reached from title row 2
	static Host ranking(int port) {
		System.setProperty("rpg.webtop", "http://127.0.0.1:" + port + "/");
		Host h = new Host().start();
		h.title(-9);
		h.game.s.text1 = LOCAL;
		h.game.s.Save();
		h.title(2);
		assertTrue(h.idle(10000, () -> h.game.Gmode == 2 && h.pixel(10, 10) == 0xff0a143c));
		h.waitFor(500);
		return h;
	}

	// send, then the choice n of the three
	static void send(Host h, int n) {
		h.touch(240, 630, 150);
		assertTrue(h.waitDialog(10000));
		h.answer(n);
		assertTrue(h.waitDialog(10000));
		h.answer(0);
	}

	@Test
	public void localRankingShowsAndBackReturnsToTitle() throws Exception {
		Host h = ranking(freePort());
		h.touch(240, 530, 150);
		h.title(-9);
		assertEquals(0, h.game.Gmode);
		assertEquals(LOCAL, h.game.s.text1.substring(0, 15));
	}

	@Test
	public void sendThenReceiveAgainstTheStandIn() throws Exception {
		int port = freePort();
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"stubs/RankServer.java", "" + port).redirectErrorStream(true).start();
		server.getInputStream().read();		// it is up once it speaks
		Host h = ranking(port);
		send(h, 1);							// send the top record
		assertTrue(h.idle(10000, () -> h.lastField != null));
		h.type("勇者");
		// the net table shows the record the server keeps now
		assertTrue(h.idle(20000, () -> h.game.s.text5.length() == 10 && h.game.s.text1.length() == 165));
		assertTrue(h.game.s.text1.startsWith(LOCAL));
		assertTrue(h.game.s.text5.endsWith("00001"));	// the server's first id
		byte[] kept = new Net(h.game).readByte("http://127.0.0.1:" + port + "/app/rpg/data.txt", 300);
		assertEquals(LOCAL + h.game.s.text5, new String(kept, "GBK"));
		h.waitFor(500);
		h.touch(240, 575, 150);				// back from the net table
		assertTrue(h.idle(20000, () -> h.game.s.text2.equals("01")));	// sent
		assertEquals("勇者", h.game.s.text4);
		h.title(2);
		assertTrue(h.idle(10000, () -> h.game.Gmode == 2));
		h.waitFor(500);
		send(h, 0);							// receive the net top 10
		assertTrue(h.idle(20000, () -> h.game.s.text1.length() == 165));
		h.waitFor(500);
		h.touch(240, 575, 150);
		h.title(-9);
		assertEquals(LOCAL, h.game.s.text1);	// the local table is put back
	}

	@Test
	public void failedConnectionShowsAMessageAndKeepsTheLocalTable() throws Exception {
		Host h = ranking(freePort());		// nothing listens there
		send(h, 0);
		assertTrue(h.waitDialog(20000));
		assertTrue(h.seen.contains("dialog: 确定 | 联网失败"));
		h.answer(0);
		h.waitFor(500);
		assertEquals(2, h.game.Gmode);
		assertEquals(LOCAL, h.game.s.text1.substring(0, 15));
	}

	@Test
	public void webPagesOpenInTheBrowser() throws Exception {
		System.setProperty("rpg.webtop", "http://127.0.0.1:9/");
		Host h = new Host().start();
		h.title(-9);
		h.menu(2);							// options menu: the help page, at once
		assertTrue(h.idle(5000, () -> h.seen.contains("activity started: android.intent.action.VIEW http://127.0.0.1:9/app/rpg_ex.php")));
		h.title(3);							// hints: confirm, then the page
		assertTrue(h.waitDialog(5000));
		h.answer(0);
		assertTrue(h.idle(5000, () -> h.seen.contains("activity started: android.intent.action.VIEW http://127.0.0.1:9/app/rpg_hint.php")));
	}
}
