package com.telrozo.rpg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback {
    Paint Font;
    Loader l = null;
    Draw d = null;
    int bt = 0;
    int ny = 0;
    int bt2 = 0;
    int ny2 = 0;
    int Gmode;
    ItemState[] Item;

    /**
     * Character picker starting on chsel. Returns the chosen index, -1 on cancel, or the current
     * index if Gmode stops being 1.
     */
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
        // lpBack2 keeps the screen as it was on entry. Every frame redraws from it, and the final
        // copy restores it on exit.
        this.d.drawScaledImage(g2, lpBBuffer, 0, 0, 240, 240, 0, 0, 240, 240);
        this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
        this.d.setFont(0);
        int[] ImList = new int[20];
        while (true) {
            this.d.setFont(0);
            GetKeyData();
            // Any mode other than 1 ends the menu at once.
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
            // ny != ny2 only reacts to a changed direction. sel2 then also demands a neutral frame
            // in between, so a held key moves the cursor only once.
            if (this.ny > 0 && this.ny != this.ny2) {
                if (sel2 == 0) {
                    selflg = 0;
                    sel++;
                    // The cursor is clamped, not wrapped, at both ends of the party list.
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
                // Cancel only counts after input was released; the confirm check below has no such
                // gate.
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
            // Command box height grows 18 per entry; the highlighted row for type sits at y = 25 +
            // 18 * type.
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
                // Characters with Hp of 0 or less are named in black.
                if (st[i].Hp > 0) {
                    this.d.setColor(this.d.getColorOfRGB(255, 255, 255));
                } else {
                    this.d.setColor(this.d.getColorOfRGB(0, 0, 0));
                }
                this.d.drawString(g, st[i].Name, 15, Num * 18 + 20 + 10 + i * 18 + 5);
            }
            for (i = 0; i < chnum; i++) {
                // The status windows are aligned right: the last character sits at x = 180 and
                // each earlier one 60 further left. With chnum 3 they sit at 60, 120 and 180.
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
                // Any slot value outside 0..127 is shown as "无" instead of being used as an Item
                // index.
                if (st[sel].Have[i] < 0 || 127 < st[sel].Have[i]) {
                    this.d.drawString(g, "无", 95, i * 16 + 23 - 8);
                } else {
                    this.d.drawString(g, Item[st[sel].Have[i]].Name, 95, i * 16 + 23 - 8);
                }
            }
            // The first frame is drawn without Flip.
            if (startflg == 0) {
                startflg = 1;
            } else {
                Flip(1);
            }
            // About 23 ms per frame.
            this.l.sleep(23);
        }
        this.d.drawScaledImage(g, lpBack2, 0, 0, 240, 240, 0, 0, 240, 240);
        return sel;
    }

    /**
     * Builds the candidates for equipment slot sel: entry 0 plus every listed item whose
     * Decoration is sel + 1, so slot 0 takes Decoration 1. Returns the count including entry 0, so
     * it is at least 1. retlist needs 20 entries and ImNum may be at most 19.
     */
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

    /**
     * Equipment menu for character chsel. It walks the weapon, armor and shield slots in order and
     * writes each confirmed choice straight into Have.
     */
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
            // Only item ids 0..127 become candidates, the same range the Have slots treat as a
            // real item.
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
                // Puts the cursor on the entry equal to the slot's current item. If none matches,
                // it stays on entry 0, the "nothing equipped" row.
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
            // Leaving because Gmode changed returns the current cursor index, not -1.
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
                    // Cancel steps back one slot and rebuilds its list. On the weapon slot it
                    // leaves with -1, but the slots already confirmed keep their new items.
                    com1--;
                    comflg = 0;
                    if (com1 < 0) {
                        sel = -1;
                        break;
                    }
                }
                sel2 = 2;
                // Skips this frame's confirm check and drawing, so one frame can never both cancel
                // and confirm.
                continue;
            } else {
                sel2 = 0;
            }
            if (this.bt == 1 && this.bt2 == 0) {
                // The cast stores the "none" entry -1 as 65535. That is above 127, so the slot
                // then draws as "无" and adds no stats.
                st[chsel].Have[com1] = (char) list[sel];
                // Moving to the next slot also rebuilds the candidate list. After the shield (slot
                // 2) the menu ends and returns the cursor index of that last list.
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
                // The slot highlight uses the same 16-pixel pitch as the slot names below, at y =
                // 15 + 16 * slot.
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
            // The preview starts from base stats plus the two slots not being edited. For example,
            // At 10 with +3 from armor and +5 from the current weapon shows 18 on the left, and a
            // candidate weapon of +8 shows 21 on the right.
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

    /**
     * Draws Moji1 at xx and centres Moji2 on xx + ww. With ww = 100 and a measured width of 30,
     * Moji2 starts at xx + 85.
     */
    void MenuDrawDoubleSideString(Canvas g2, String Moji1, String Moji2, int xx, int yy, int ww, Font ft) {
        this.d.setFont(0);
        this.d.drawString(g2, Moji1, xx, yy);
        this.d.drawString(g2, Moji2, (xx + ww) - (((int) ft.Font.measureText(Moji2)) / 2), yy);
    }
}
