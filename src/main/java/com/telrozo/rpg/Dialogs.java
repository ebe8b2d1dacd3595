package com.telrozo.rpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no, message and list dialogs for the game thread. The dialogs are built on the UI thread
 * through GameMain's handler; ret is -1 until one is answered, then 0 for yes (or the list index)
 * and 1 for no.
 */
class Dialogs {
	GameMain game;
	volatile int ret = -1;

	Dialogs(GameMain g) {
		game = g;
	}

	// opens a yes/no dialog and returns at once
	void Show(final Activity act, final String title, final String msg) {
		ret = -1;
		game.handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(act).setTitle(title).setMessage(msg).setCancelable(false)
					.setPositiveButton("是", answer(0))
					.setNegativeButton("否", answer(1)).show();
			}
		});
	}

	int Show2(String title, String msg) {
		Show(game.activity, title, msg);
		return Wait();
	}

	// a message with one button
	void Show4(final String title, final String msg) {
		ret = -1;
		game.handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(game.activity).setTitle(title).setMessage(msg).setCancelable(false)
					.setPositiveButton("确定", answer(0)).show();
			}
		});
		Wait();
	}

	// a list of n choices; returns the index chosen
	int Show6(final String title, final String msg, String[] items, int n) {
		final String[] list = java.util.Arrays.copyOf(items, n);
		ret = -1;
		game.handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(game.activity).setTitle(title).setCancelable(false);
				if (msg.length() > 0) b.setMessage(msg);
				b.setItems(list, answer(-1)).show();
			}
		});
		return Wait();
	}

	// value -1 takes the clicked list index
	DialogInterface.OnClickListener answer(final int value) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ret = value < 0 ? which : value;
			}
		};
	}

	int Wait() {
		while (ret < 0) {
			game.l.sleep(10);
		}
		return ret;
	}
}
