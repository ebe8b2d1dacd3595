package com.telrozo.rpg;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {
	Paint Font;
	int LocaleFlg; //0=chinese 1=english
	Activity activity;
	Loader l = null;
	Draw d = null;
	Dialogs Dia = null;
	int bt = 0;
	int nx = 0;
	int ny = 0;
	int bt2 = 0;
	int ny2 = 0;
	int GameWidth, GameHeight;
	Image lpBackBuffer;
	Image lpVkey1;
	Image lpVkey2;
	int Gmode;
	ItemState[] Item;

	/**
	 * Redraws the on-screen keys into the back buffer. Each arrow uses sprite column 80 when held
	 * and 0 when idle, with rows 0 to 3 for up, down, left and right. type must lie in 0..7 to
	 * index lb and rb.
	 */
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
				// Right-button sprites sit two rows below the left-button ones, so rb[type]=2
				// reads row 4, at y=420.
				d.drawImageOfRoll(g, lpVkey2, x2 + 273, 643, 105 * 1, 105 * rb[type] + 105 * 2, 105, 105);
			} else {
				d.drawImageOfRoll(g, lpVkey2, x2 + 273, 643, 105 * 0, 105 * rb[type] + 105 * 2, 105, 105);
			}
		}
	}

	void Flip(int flg) {
		if (lpBackBuffer != null) {
			SurfaceHolder hold = getHolder();
			// lockCanvas can return null while the surface is not ready; that frame is then
			// dropped.
			Canvas canvas = hold.lockCanvas();
			if (canvas != null) {
				d.setClip(canvas, 0, 0, GameWidth, GameHeight);
				// A negative flg posts the back buffer without redrawing the keys.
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

	/**
	 * Status screen for picking a character. Returns the chosen index, or -1 when cancelled.
	 * lpBack2 keeps a copy of the screen under the menu so each frame and the exit can draw it
	 * back.
	 */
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
					// Only slots 0..127 are added; other values count as an empty slot.
					if (statechar[chsel].Have[i] >= 0 && statechar[chsel].Have[i] < 128) {
						At += Item[statechar[chsel].Have[i]].At;
						Df += Item[statechar[chsel].Have[i]].Df;
						Sp += Item[statechar[chsel].Have[i]].Sp;
					}
				}
				selflg = 0;
			}

			GetKeyData();
			// Leaving mode 1 closes the menu and returns the current chsel.
			if (Gmode != 1) {
				break loop;
			}

			// A move needs a new press (ny differs from ny2) and a frame with no input before it,
			// since sel2 only returns to 0 in the final branch.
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
				// Cancel also needs an idle frame first. Otherwise sel2 becomes 2 and drawing is
				// skipped for this frame.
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
			// The character list starts below the menu box. With Num=4 the box is 82 high and the
			// list begins at y=102.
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
			// The first frame is drawn but not posted; each later frame is flipped.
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

	/**
	 * Pads num with leading zeros to len characters, so (5,2) gives "05". Longer values are left
	 * as they are.
	 */
	String formatNum2(int num, int len) {
		String retm = num + "";
		while (retm.length() < len) {
			retm = "0" + retm;
		}
		return retm;
	}

	void DrawGameCountWindow(Canvas g, int x, int y, int cont) {
		Font font = d.setFont(0);
		int TYear = 0;
		int TMonth = 0;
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
		TYear = (int) (Math.abs(buf) / 60);
		TMonth = (int) (Math.abs(buf) % 60);
		if (minus > 0) {
			MenuDrawDoubleSideString(g, "距魔王复活还有", formatNum2(TYear, 2) + ":" + formatNum2(TMonth, 2), x + 5, y + 5 - 2, 130, font);
		} else {
			MenuDrawDoubleSideString(g, "距魔王复活还有", "-" + formatNum2(TYear, 2) + ":" + formatNum2(TMonth, 2), x + 5, y + 5 - 2, 130, font);
		}
		d.setColor(d.getColorOfRGB(255, 255, 255));
	}

	public void run() {
		// Polls every 10 ms until the back buffer exists or the game is shutting down.
		while (true) {
			if (lpBackBuffer != null) {
				break;
			}
			if (Gmode == -1) {
				break;
			}
			l.sleep(10);

		}
		// The main loop runs on its own single-thread executor, so run returns once the loop is
		// scheduled.
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(new Runnable() {
			public void run() {
				run2();
			}
		}, 1, TimeUnit.MILLISECONDS);
	}

	ScheduledExecutorService executor;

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
				// Mode is reset to title first, so declining the dialog goes back to the title
				// screen.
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
				// Any unknown mode ends the loop and exits the process.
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
