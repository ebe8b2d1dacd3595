package com.telrozo.rpg;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback  {

	//----------------------------------------
	// メンバ変数
	//----------------------------------------
	Loader l = null;
	Draw d = null;


	int bt = 0;		// 現在のボタン
	int ny = 0;		// 現在のスティック縦方向

	int bt2 = 0;	// 前回のボタン
	int ny2 = 0;	// 前回のスティック縦方向

	int Gmode;
	
	MagicState Magic[];
	ItemState Item[];

	//----------------------------------------
	// 魔法を使う ( 実際に使う部分 )
	//----------------------------------------
	int UseMagic(Image lpBBuffer2,
			String str[], int strmax, int type,
			CSTATE ctsu[], int chnum, int ussel,
			MagicState Magic[], int chsel, int res2) {

		// 魔法の消費MPを減らす
		ctsu[ussel].Mp -= Magic[res2].Consumption;
		// MP is paid before any effect is applied, and it never goes below 0.
		if( ctsu[ussel].Mp < 0 ) ctsu[ussel].Mp=0;

		// 使った魔法がなにかで、処理を変える
		for( int i=0; i<chnum; i++ ) {
			// 選択範囲外のキャラクターは飛ばす
			if( chsel>=0 && chsel!=i ) continue;

			// 毒を解毒
			if( Magic[res2].Poison!=0 ) {
				// Only character chsel is affected; a negative chsel affects all chnum characters.
				ctsu[i].poisonflg=0;
			}

			// 復活
			if( Magic[res2].Life!=0 && ctsu[i].Hp<=0 ) {
				// A revive sets HP to 1 before the heal below, so a spell with both Life and Hp
				// gives 1+Hp, capped at HpMax.
				ctsu[i].Hp=1;
			}

			// HPの加算
			if( ctsu[i].Hp>0 ) {
				// Dead characters are not healed unless they were revived above.
				ctsu[i].Hp += Magic[res2].Hp;
			}
			if( ctsu[i].Hp > ctsu[i].HpMax ) {
				ctsu[i].Hp = ctsu[i].HpMax;
			}

		}

		// This checks the MP left after payment against one more cast, and the effects are applied
		// whichever value is returned. With Mp 10 and cost 6, 4 is left, so it returns -1.
		if( ctsu[ussel].Mp-Magic[res2].Consumption < 0 ) return -1; // 足りない
		return 0;
	}
	
	
    //----------------------------------------
    // キャラクター選択 ( 所持アイテム表示付き )
    //----------------------------------------
    int Menu20( Image lpWindow2,Image lpBBuffer2, String str[], int strmax, int chsel,
            CSTATE ctsu[],int chnum, int ussel, ItemState Item[] ) {

         // This is a snapshot of the screen under the menu. Each frame is redrawn from it so old
         // cursors do not remain, and it is put back on exit.
         Image lpBack2 =l.CreateImage(240,240);
         Canvas g2 = new Canvas(lpBack2.bmp);
 
         int startflg=0;
         // sel2 starts at 1, so a stick or cancel input held on entry is ignored until a frame
         // with no such input.
         int sel=ussel,sel2=1,selflg=0;

         Canvas g=new Canvas(lpBBuffer2.bmp);
         
       	// 背景作成
         d.setColor(d.getColorOfRGB(255, 255, 255));
        d.fillRect( g2, 0,0, 240,240);
        d.drawScaledImage(g2,lpBBuffer2,0,0,240,240,0,0,240,240);
        

        //---------------------------
        // メインループ
        //---------------------------
        int i,j;
        int ImNum=0;
        int ImList[] = new int[20];
		d.setColor(d.getColorOfRGB(255, 255, 255));
        d.setFont(0);
        while(true) {

        	d.setFont(0);

			// 入力更新
			GetKeyData();
			// Leaving because Gmode changed returns the current sel, not -1.
			if( Gmode!=1 ) break;

	        // 選択中キャラクターのアイテムリストの取得と初期化
		  if( selflg!=0 ) {
	        }else{
	            // The list is rebuilt only when selflg is 0, which is on entry and after the
	            // cursor moves to another character. Only ids 0..127 are kept, and at most 8 of
	            // the 20 slots are filled.
	            for(i=0;i<20;i++) ImList[i]=-1;
	            ImNum=0;
	            for( j=0; j<8; j++ ) {
	                if( ctsu[sel].Item[j]>=0 && ctsu[sel].Item[j]<128 ) {
	                    ImList[ImNum] = ctsu[sel].Item[j];
	                    ImNum++;
	                }
	            }
	            selflg=1;
	        }

            // カーソル移動
            if( ny>0 && ny!=ny2 ) { if(sel2==0) { selflg=0; sel++; if(sel>=chnum) { sel=chnum-1; } } sel2=1; }
            else
            if( ny<0 && ny!=ny2 ) { if(sel2==0) { selflg=0; sel--; if(sel<0) { sel=0; } } sel2=1; }
            else
            if( bt==2 && bt2==0      ) { if(sel2==0) { sel = -1; break; } sel2=2; }
            else { sel2=0; }
            // Confirm is not gated by sel2, so a press on the very first frame is accepted.
            if( bt==1 && bt2==0      ) break;

			// リストボックスとキャラクター選択ツールを表示
	        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

	        // メインウィンドウ枠
	        if( str!=null ) {
	        fillRect2(g,10,15,80,strmax*18+10,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,15,80,strmax*18+10);          // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        // Rows are 18 px apart, with the first row at y 25.
	        d.fillRect( g,11,chsel*18+20+5,80-2,12 );  // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,chsel*18+20+5,80-2,12 );  // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<strmax; i++ ) {                               // 文字
	        	d.drawString(g,str[i],20,i*18+20+5);
	        }
	        }

	        // キャラクター枠
	        fillRect2(g,10,strmax*18+20+10,60,chnum*18+5,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        // The character frame starts 5 px below the main window. With strmax 4, the window
	        // spans y 15 to 97 and this frame starts at 102.
	        d.drawRect( g,10,strmax*18+20+10,60,chnum*18+5);           // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,strmax*18+25+10+sel*18,60-2,12 ); // カーソル 
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,strmax*18+25+10+sel*18,60-2,12 ); // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<chnum; i++ ) {                              // 文字
	            if( ctsu[i].Hp > 0 ) {
	            	d.setColor(d.getColorOfRGB(255, 255, 255));
	            } else {
	            	d.setColor(d.getColorOfRGB(0, 0, 0));
	            }
	            d.drawString(g,ctsu[i].Name,15,strmax*18+20+10+i*18+5);
	        }
	        
	        // HP表示
	        for(i=0;i<chnum;i++) {
		          // Status boxes are right-aligned, with the last character at x 180 and each
		          // earlier one 60 px further left. With chnum 3 they sit at x 60, 120 and 180.
		          d.drawScaledImage(g,lpWindow2,(i-chnum+1)*60+180,180,55,51,0,160,55,51);
	            	d.drawString(g,""+ctsu[i].Name,(i-chnum+1)*60+185,180+4);
	            	d.drawString(g,"HP "+ctsu[i].Hp,(i-chnum+1)*60+185,194+4);
	            	d.drawString(g,"MP "+ctsu[i].Mp,(i-chnum+1)*60+185,208+4);
	        }

	        // アイテム選択枠
	        fillRect2(g,100,10,90,160,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,100,10,90,160);                          // 枠線
	        for(i=0;i<ImNum;i++){                                   // 文字
	            if( ImList[i]>=0 && i>=0 && i<8 ) {
	                // Items whose MapUse is 0 are drawn in black.
	                if( Item[ImList[i]].MapUse > 0 ) {
	                	d.setColor(d.getColorOfRGB(255, 255, 255));
	                }else{
	                	d.setColor(d.getColorOfRGB(0, 0, 0));
	                }
	                d.drawString(g,Item[ImList[i]].Name,100+5,28+i*18-8);
	            }
	        }
	        
		  if( startflg==0 ) { // 初回は画面の反映を行わない
			  startflg=1;
	        }else{
	            Flip(1);
	        }
	        // Each frame waits 23 ms, so there are at most about 43 frames a second.
	        l.sleep(23L);
        }

        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);
        // Returns -1 on cancel, otherwise the index of the character under the cursor.
        return(sel);
    }
    
    //---------------------------------------------
    // アイテム選択
    //---------------------------------------------
     int Menu21( Image lpWindow2,
    		Image lpBBuffer2, String str[], int strmax, int type, CSTATE ctsu[], int chmax,
             int chsel, int res2, ItemState Item[], int[] plm ) {

         int fheight=12;
         Image lpBack2 =l.CreateImage(240,240);
         Canvas g2 = new Canvas(lpBack2.bmp);
         
       	// 背景作成
         d.setColor(d.getColorOfRGB(255, 255, 255));
        d.fillRect( g2, 0,0, 240,240);
        d.drawScaledImage(g2,lpBBuffer2,0,0,240,240,0,0,240,240);

        //---------------------------
		// データ	整理
		//---------------------------
        int i,j;

        // カーソル位置
         int startflg=0;
         // The cursor restarts at res2, clamped to the last item. With no items it becomes -1,
         // which turns off scrolling, confirm and the description box, so only cancel or a Gmode
         // change can exit.
         int sel=res2,sel2=1;

        // 整理
        Canvas g=new Canvas(lpBBuffer2.bmp);
        d.setColor(d.getColorOfRGB(255, 255, 255));
        d.setFont(0);

        // アイテムリストの取得
        int ImNum;
        int ImList[] = new int[20];
        for(i=0;i<20;i++) ImList[i]=-1;
        ImNum=0;
        for(j=0;j<8;j++) {
            if( ctsu[chsel].Item[j]>=0 && ctsu[chsel].Item[j]<128 ) {
                ImList[ImNum] = ctsu[chsel].Item[j];
                ImNum++;
            }
        }
		if( sel>ImNum-1 ) sel=ImNum-1;

        //---------------------------
        // メインループ
        //---------------------------
        while(true) {

			d.setFont(0);

			// 入力更新
			GetKeyData();
			if( Gmode!=1 ) break;


            // リストをスクロールする
		  if(sel>=0) {
                // sel2 is reset to 0 by the cancel check below on every frame without a new cancel
                // press. Because of this, only the first frame's scroll and cancel are ignored.
                if( ny>0 && ny!=ny2 ) { if(sel2==0) { sel++; if(sel>=ImNum) { sel=ImNum-1; } } sel2=1; }
                else
                if( ny<0 && ny!=ny2 ) { if(sel2==0) { sel--; if(sel<0)      { sel=0;      } } sel2=1; }
            }

            // ウィンドウを表示し、カーソル移動

            if( bt==2 && bt2==0 ) { if(sel2==0) { sel=-1; break; } sel2=2; } else { sel2=0; }
            if( sel>=0 && bt==1 && bt2==0   ) { if( ImNum>0 ) break; continue; }

			// リストボックスとキャラクター選択ツールを表示
	        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

	        // メインウィンドウ枠
	        if( str!=null ) {
	        fillRect2(g,10,15,80,strmax*18+10,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,15,80,strmax*18+10);          // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,type*18+20+5,80-2,fheight );  // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,type*18+20+5,80-2,fheight );  // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	            for( i=0; i<strmax; i++ ) {                               // 文字
	            	d.drawString(g,str[i],20,i*18+20+5);
	            }
	        }
	        
	        // アイテム選択枠
	        d.setColor(d.getColorOfRGB(69, 72, 116));
	        fillRect2(g,100,10,90,160,69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,100,10,90,160);             // 枠線

            // カーソル
	        if( sel>=0 && ImNum>0 ) {
	            d.setColor(d.getColorOfRGB(149, 149, 204));
	            d.fillRect( g,101,sel*18+20,90-2,fheight ); 
	            d.setColor(d.getColorOfRGB(153, 153, 255));
	            d.drawRect( g,101,sel*18+20,90-2,fheight ); 
	        }

	        // 文字
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for(i=0;i<ImNum;i++){                                   // 文字
	            if( ImList[i]>=0 && i>=0 && i<8 ) {
	                if( Item[ImList[i]].MapUse > 0 ) {
	                	d.setColor(d.getColorOfRGB(255, 255, 255));
	                }else{
	                	d.setColor(d.getColorOfRGB(0, 0, 0));
	                }
	                d.drawString(g,Item[ImList[i]].Name,100+5,28+i*18-8);
	            }
	        }

	        // キャラクター枠
	        fillRect2(g,10,strmax*18+20+10,60,chmax*18+5, 69,72,116,69,72,116); // 塗り潰し
	        d.setColor(d.getColorOfRGB(69, 72, 116));
	        d.fillRect( g,10,strmax*18+20+10,60,chmax*18+5);
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        d.drawRect( g,10,strmax*18+20+10,60,chmax*18+5);           // 枠線
	        d.setColor(d.getColorOfRGB(149, 149, 204));
	        d.fillRect( g,11,strmax*18+25+10+chsel*18,60-2,fheight ); // カーソル
	        d.setColor(d.getColorOfRGB(153, 153, 255));
	        d.drawRect( g,11,strmax*18+25+10+chsel*18,60-2,fheight ); // カーソル枠線
	        d.setColor(d.getColorOfRGB(255, 255, 255));
	        for( i=0; i<chmax; i++ ) {                              // 文字
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	            d.drawString(g,ctsu[i].Name,15,strmax*18+20+10+i*18+5);
	        }

	        // アイテム説明枠
	        if( sel>=0 ) {
	        	fillRect2(g,10,165,80,75-2,69,72,116,69,72,116); // 塗り潰し
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        	d.drawRect( g,10,165,80,75-2);                         // 枠線
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        	DrawText3(g,Item[ImList[sel]].Comment,15,165);
	        	d.setColor(d.getColorOfRGB(255, 255, 255));
	        }


	        // HP表示
	        for(i=0;i<chmax;i++) {
		          d.drawScaledImage(g,lpWindow2,(i-chmax+1)*60+180,180,55,51,0,160,55,51);
	            	d.drawString(g,""+ctsu[i].Name,(i-chmax+1)*60+185,180+4);
	            	d.drawString(g,"HP "+ctsu[i].Hp,(i-chmax+1)*60+185,194+4);
	            	d.drawString(g,"MP "+ctsu[i].Mp,(i-chmax+1)*60+185,208+4);
		    }

		  if( startflg==0 ) { // 初回は画面の反映を行わない
              startflg=1;
          }else{
              Flip(1);
          }
          l.sleep(23L);
        }

        // 表示を戻す
        d.drawScaledImage(g,lpBack2,0,0,240,240,0,0,240,240);

        // 選択されたアイテムナンバーを取得
        if( sel>=0 ) {
            // plm[0] gets the item id, while the return value is the list index. On cancel the
            // return is -1 and plm[0] is 0.
            plm[0]=ImList[sel];
        }else{
            plm[0]=0;
        }
        
        return(sel);
    }

    
}
