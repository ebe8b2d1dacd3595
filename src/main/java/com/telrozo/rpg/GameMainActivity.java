/*
 * Hosts the game as a full-screen Activity whose content is a GameMain view, and turns
 * options-menu taps into values written into that view's fields (MenuBtn, ExitBtn, SelectBtn,
 * BgmVol) rather than acting on them here. Only the BGM item also changes its own icon and
 * rewrites a stored text.
 */
package com.telrozo.rpg;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class GameMainActivity extends Activity {
    /**
     * The menu items are kept in fields so the BGM toggle can swap item4's icon later.
     */
    MenuItem item0;
    MenuItem item1;
    MenuItem item2;
    MenuItem item3;
    MenuItem item4;
	GameMain base	= null;				// ゲームのメイン
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so both window calls come
        // before the view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//タイトル非表示...
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	//ステータスバーを非表示にする
        getWindow().setFormat(PixelFormat.RGBA_8888);
        base = new GameMain(this);			//GameMainを生成
        setContentView(base);		//ＭＡＩＮ表示
        //画面がスリープにならないようにする
        base.setKeepScreenOn(true);         
        base.run();
    }
    /** 終了 */
    public void exit() {
    	finish();
    }

	@Override
	public void finish() {
		super.finish();
	}

    // メニュが最初に呼び出される
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        item0 = menu.add(0, 0, 0, "标题画面");
        item0.setIcon(android.R.drawable.ic_menu_rotate);

        item1 = menu.add(0, 1, 0, "退出");
        item1.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        item2 = menu.add(0, 2, 0, "说明");
        item2.setIcon(android.R.drawable.ic_menu_help);

        item3 = menu.add(0, 3, 0, "查看排名");
        item3.setIcon(android.R.drawable.ic_menu_view);
        
        item4 = menu.add(0, 4, 0, "BGM");
        item4.setIcon(android.R.drawable.ic_lock_silent_mode_off);
        
        return true;
        }

    @Override
    // メニューが閉じられた
    public void onOptionsMenuClosed(Menu menu) {
    	super.onOptionsMenuClosed(menu);
        // Closing the menu clears MenuBtn unless the title-screen item set it to 1, so that choice
        // survives the close.
        if(base.MenuBtn != 1) {
        	base.MenuBtn = 0;
        }
    	
    }

    @Override
    // メニュー選択中
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case 0:
        	base.MenuBtn = 1;
            break;
        case 1:
        	base.ExitBtn = 99;
            break;
        case 2:
        	base.SelectBtn = 2;
            break;
        case 3:
        	base.SelectBtn = 3;
            break;
        case 4:
			// BgmVol toggles between 5 and 0, and the icon follows the new state.
			if(base.BgmVol == 0) {
				base.BgmVol = 5;
		        item4.setIcon(android.R.drawable.ic_lock_silent_mode_off);
			} else {
				base.BgmVol = 0;
		        item4.setIcon(android.R.drawable.ic_lock_silent_mode);
			}
			// The first character of s.text2 becomes the digit 5 - BgmVol, giving "0" when BGM is
			// on and "5" when it is off. text2 must be non-empty, or substring(1) throws.
			base.s.text2 = (5-base.BgmVol) + base.s.text2.substring(1);
			base.s.Save();
			if(base.lpSound[0] != null) {
				// The value passed is BgmVol scaled by 20, so 100 or 0. The call is skipped when
				// slot 0 is null.
				base.lpSound[0].SetSoundVolum(base.BgmVol*20);
			}
			break;
        }

        return true;
    }
}
