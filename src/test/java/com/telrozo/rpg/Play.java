/*
 * Runs the steps file named by the play system property against a started Host, one line per step.
 * Blank lines and lines starting with # are skipped, and the first word picks the action. The loop
 * stops as soon as Host.exited is set.
 */
package com.telrozo.rpg;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android does and plays the steps file named by -Dplay=FILE (see README).
 * Run by name: mvn -B test -Dtest=Play -Dplay=play/title.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Host h = new Host().start();
		h.say("started");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			// The limit of 2 keeps everything after the first word as one string, so type gets its
			// text with inner spaces kept: "type a b" types "a b", while the other steps split it
			// again into a.
			String[] w = line.trim().split("\\s+", 2);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
			switch (w[0]) {
				case "wait": h.waitFor(Long.parseLong(a[0])); break;
				case "touch": h.touch(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Long.parseLong(a[2])); break;
				case "key": h.key(a[0], Long.parseLong(a[1])); break;
				case "dialog": h.answer(Integer.parseInt(a[0])); break;
				case "menu": h.menu(Integer.parseInt(a[0])); break;
				case "type": h.type(w[1]); break;
				case "shot": h.shot(a[0]); h.say("shot " + a[0]); break;
				default: throw new IllegalArgumentException("unknown step: " + line);
			}
			if (Host.exited) break;
		}
		h.waitFor(100);
	}
}
