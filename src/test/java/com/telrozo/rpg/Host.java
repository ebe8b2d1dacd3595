package com.telrozo.rpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part, as a device does it: starts GameMainActivity, fires the surface callbacks,
 * lets MediaPlayer play, runs the main looper while the game thread runs, and passes on touches,
 * keys, dialog answers, menu items and typed text. It prints what a person would see happen.
 */
class Host {
	static volatile boolean exited = false;
	static List<Host> started = new ArrayList<>();
	GameMainActivity activity;
	GameMain game;
	List<String> seen = new ArrayList<>();
	AlertDialog lastDialog = null, answered = null;
	EditText lastField = null;
	boolean finishedSaid = false, stoppedSaid = false;
	Set<Thread> before;
	Thread loop;
	long ran = System.currentTimeMillis();	// when the main looper last ran

	static {
		// System.exit from the game thread ends the run with a line instead of the JVM
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) {}
			@Override public void checkPermission(Permission p, Object c) {}
			@Override public void checkExit(int status) {
				if (gameThread(Thread.currentThread())) {
					exited = true;
					throw new SecurityException("process exit " + status);
				}
			}
		});
	}

	static boolean gameThread(Thread t) {
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getMethodName().equals("run2") && e.getClassName().endsWith("GameMain")) return true;
		}
		return false;
	}

	Host start() {
		exited = false;
		started.add(this);
		before = gameThreads();
		// a tune lasts ten minutes, so none ends within a test
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		game = activity.base;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(game).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(1, 480, 800);
		long end = System.currentTimeMillis() + 5000;
		while (!loopRunning() && System.currentTimeMillis() < end) Thread.yield();
		return this;
	}

	// the surface goes, as when a device leaves the app: the game loop waits in GetKeyData
	static void stopAll() {
		for (Host h : started) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(h.game).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceDestroyed(holder);
		}
		started.clear();
	}

	void say(String s) {
		seen.add(s);
		System.out.println(s);
	}

	static Set<Thread> gameThreads() {
		Set<Thread> s = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) if (gameThread(t)) s.add(t);
		return s;
	}

	// this game's loop: the game thread that was not there before start
	boolean loopRunning() {
		if (loop == null) for (Thread t : gameThreads()) if (!before.contains(t)) loop = t;
		return loop != null && gameThread(loop);
	}

	// runs the main looper, its clock moved on as far as real time has (as on a device, where a
	// delayed post then runs), and reports what shows, until cond holds or ms pass
	boolean idle(long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
			ran = now;
			report();
			if (cond != null && cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(10); } catch (InterruptedException e) { /* keeps waiting */ }
		}
	}

	void waitFor(long ms) {
		idle(ms, null);
	}

	void report() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d != lastDialog && d.isShowing()) {
			lastDialog = d;
			ShadowAlertDialog s = shadowOf(d);
			StringBuilder b = new StringBuilder("dialog: " + s.getTitle() + " | " + s.getMessage());
			if (d.getListView() != null) for (CharSequence c : s.getItems()) b.append(" [").append(c).append("]");
			say(b.toString().replace("\r\n", " "));
		}
		Intent i;
		while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
			say("activity started: " + i.getAction() + " " + i.getDataString());
		}
		EditText f = find(activity.getWindow().getDecorView(), EditText.class);
		if (f != null && f != lastField) {
			lastField = f;
			say("text field: " + f.getText());
		}
		if (activity.isFinishing() && !finishedSaid) {
			finishedSaid = true;
			say("activity finished");
		}
		if (exited && !seen.contains("process exited")) say("process exited");
		if (!exited && !activity.isFinishing() && !stoppedSaid && !loopRunning()) {
			stoppedSaid = true;
			say("game loop no longer running");
		}
	}

	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v) && v.getVisibility() == View.VISIBLE) return c.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				T t = find(g.getChildAt(k), c);
				if (t != null) return t;
			}
		}
		return null;
	}

	void touch(int x, int y, long ms) {
		finger(MotionEvent.ACTION_DOWN, x, y);
		waitFor(ms);
		finger(MotionEvent.ACTION_UP, x, y);
		waitFor(60);
	}

	void finger(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		game.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void key(int code, long ms) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitFor(ms);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFor(60);
	}

	void key(String name, long ms) {
		key(KeyEvent.keyCodeFromString("KEYCODE_" + name), ms);
	}

	// a short press with neutral frames after it, as the menus need
	void press(String name) {
		key(name, 150);
		waitFor(250);
	}

	// presses the key again and again until cond holds
	boolean pressUntil(String name, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			press(name);
		}
		return true;
	}

	void button2() {
		touch(313, 683, 150);
		waitFor(400);
	}

	// title row i, once the title shows
	void title(int row) {
		idle(15000, () -> game.Gmode == 0 && pixel(10, 10) == 0xff141e50);
		waitFor(300);
		touch(240, 460 + 51 * row, 150);
	}

	// on the map, past its fade-in
	boolean onMap() {
		boolean on = idle(15000, () -> game.Gmode == 1 && game.mapdata != null);
		waitFor(800);
		return on;
	}

	// holds the key until the step onto tile `to` (x across, y up and down) has begun, so that
	// no further step follows however late the release comes within that step
	boolean walk(String name, int to) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		boolean across = name.endsWith("LEFT") || name.endsWith("RIGHT");
		boolean back = name.endsWith("UP") || name.endsWith("LEFT");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		boolean ok = idle(8000, () -> {
			int p = across ? game.xx : game.yy;
			return (back ? p / 32 : (p + 31) / 32) == to;
		});
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFor(400);
		return ok;
	}

	AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	// a dialog showing that was not answered yet
	boolean waitDialog(long ms) {
		return idle(ms, () -> dialog() != null && dialog() != answered);
	}

	// button n (0 positive, 1 negative) or list item n
	void answer(int n) {
		AlertDialog d = dialog();
		answered = d;
		waitFor(100);
		if (d.getListView() != null) shadowOf(d).clickOnItem(n);
		else d.getButton(n == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(60);
	}

	void menu(int n) {
		RoboMenu m = new RoboMenu(activity);
		activity.onCreateOptionsMenu(m);
		activity.onOptionsItemSelected(m.findItem(n));
		activity.onOptionsMenuClosed(m);
		waitFor(60);
	}

	void type(String text) {
		EditText f = find(activity.getWindow().getDecorView(), EditText.class);
		f.setText(text);
		find((LinearLayout) f.getParent(), Button.class).performClick();
		waitFor(60);
	}

	void shot(String file) throws Exception {
		try (FileOutputStream o = new FileOutputStream(file)) {
			game.lpBackBuffer.bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	int pixel(int x, int y) {
		return game.lpBackBuffer.bmp.getPixel(x, y);
	}
}
