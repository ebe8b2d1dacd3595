/*
 * Shows an input panel over the game screen, either a six-character name field or a number
 * spinner, and blocks the calling thread until the player confirms or the game leaves its current
 * mode. GetName and Number each post a Runnable that builds the views on the Handler's thread,
 * then loop checking inputflg, c.Gmode and c.ExitBtn. The OK listener and the what==0 message both
 * tear the panel down and set inputflg to 1, and str carries the result back. Because r, layout,
 * str and inputflg are single fields, only one panel may be open at a time.
 */
package com.telrozo.rpg;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class InputName {
	GameMain c = null;	// 本体
	Handler handler = null;	
	/**
	 * It is 0 while a panel is open and is set to 1 by the OK listener or the teardown message,
	 * which ends the wait loops.
	 */
	int inputflg = 0;	// 入力完了か？

    LinearLayout layout = null;
    Button btnRead = null;
    EditText editText = null;
    TextView text1 = null;
    TextView text2 = null;
    Spinner spinner = null;
    /**
     * This is the pending layout-building Runnable, kept in a field so the wait loop can remove it
     * from the handler afterwards.
     */
    Runnable r;
    /**
     * The fields sel000 through unit000 copy Number's arguments so the Runnable, which runs later
     * on the handler's thread, reads them from fields.
     */
    int sel000;	// 表示する数字
    int start000;	// スピナー開始値
    int end000;	// スピナー終点値
    String mess000 = "";	// 最初の表示
    String unit000 = "";	// スピナーの単語
	
    InputName(GameMain cc) {
		this.c = cc;
		// Handler() with no Looper argument binds to the constructing thread's Looper, so
		// InputName must be created on a thread that has one. The panel is built and removed on
		// that thread.
		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				// Message 0 is the forced teardown sent by the wait loops. It clears the panel,
				// hides the soft keyboard and sets inputflg so a loop still waiting stops. Unlike
				// the OK path it leaves str untouched, so the caller gets back its original ss.
				if(msg.what == 0) {
		    		if(layout != null) {
	    		    	layout.setEnabled(false);
		    			layout.removeAllViews();
		    			layout.removeCallbacks(r);
		    			layout.setVisibility(LinearLayout.INVISIBLE);
	    		    	layout.destroyDrawingCache();
		    		}
					inputflg = 1;
					if(editText != null) {
						InputMethodManager imm = (InputMethodManager)c.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					btnRead = null;
					editText = null;
					text1 = null;
					text2 = null;
					spinner = null;
		    		layout = null;
	    			System.gc();
				}
				super.handleMessage(msg);
			}
		};
	}

	// ネーム入力処理
	String GetName(String ss) {
	
		// This snapshots the game mode at entry; if c.Gmode changes while the panel is open, the
		// loop below treats it as an abort.
		final int GmodeBack = c.Gmode;
		
		// 掲示を表示
		str = ss;
		inputflg = 0;
        // The views are built in a Runnable on the handler's thread, while GetName itself blocks
        // in the loop below.
        r = new Runnable() {
			public void run() {
		        // ここからレイアウトの生成と設定

				 layout = new LinearLayout(c.activity);
				 layout.setBackgroundColor(Color.rgb(0, 0, 0));
		         layout.setOrientation(LinearLayout.VERTICAL);
		         layout.setGravity(Gravity.CENTER_HORIZONTAL);
		         // addContentView layers the full-screen black panel on top of the existing game
		         // view instead of replacing it.
		         c.activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				 // ラベルを生成
	        	text1 = new TextView(c.activity);
		        if(c.LocaleFlg == 0) {
		        	text1.setText("请输入名字\r\n（最多６文字）");
		        } else {
		        	text1.setText("your name\r\n(max is 6 character)");
		        }
		        text1.setTextSize(24);
		        text1.setTextColor(Color.rgb(255, 255, 255));
		    	text1.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
		        layout.addView(text1);
		        	
		        // エディットテキストを生成
		        editText = new EditText(c.activity);
		        // The initial text is set before the length filter is installed, so an ss longer
		        // than six characters shows untrimmed; the substring before returning handles that
		        // case.
		        editText.setText(str, TextView.BufferType.NORMAL);
	            editText.setOnKeyListener(new View.OnKeyListener() {
	                public boolean onKey(View v, int keyCode, KeyEvent event) {
	                    boolean ret = false;
	                    // Returning true on Enter consumes the key, so the name never gets a line
	                    // break.
	                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	                        // 改行が入力された場合
	                        ret = true;
	                    }
	                    // Back returns focus to the game view and sets ExitBtn to 1. The wait loop
	                    // then sends the teardown message and moves ExitBtn to 2.
	                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
	                       	c.setFocusableInTouchMode(true);
	                       	c.setClickable(true);
	                       	c.requestFocus();
	        		        c.ExitBtn = 1;
	                        ret = true;
	                    }
	                    return ret;
	                }
	            });

	            // The soft keyboard is shown whenever the field gains focus and hidden when focus
	            // leaves, so the requestFocus at the end of the Runnable opens it.
	            editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		  				@Override
		  					public void onFocusChange(View v, boolean hasFocus){
		  					if(hasFocus){
		  							InputMethodManager imm = (InputMethodManager)c.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		  							imm.showSoftInput(editText, 0);
		  					}else{
		  							InputMethodManager imm = (InputMethodManager)c.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		  							imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		  					}
		  				}
		  			});
	            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 6 ) });
	            editText.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
		        layout.addView(editText);

				// 空行
				text2 = new TextView(c.activity);
				// A full-width space at a large text size serves as vertical spacing. text2 is
				// reassigned for a second spacer below, so only the later one stays referenced.
				text2.setText("　");
	            text2.setTextSize(64);
	            text2.setTextColor(Color.rgb(255, 255, 255));
		    	text2.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
				layout.addView(text2);
				
		        btnRead = new Button(c.activity);
		        if(c.LocaleFlg == 0) {
		        	btnRead.setText(" 决定 ");
		        } else {
		        	btnRead.setText(" ok ");
		        }
		        btnRead.setTextSize(24);
		        btnRead.setOnClickListener(new View.OnClickListener() {
			  		@Override
			  		public void onClick(View v) {
		  
			  			if (v == btnRead) {
			  						// 決定ボタンが押された場合
			  				try {
			  					// If reading the text throws, str keeps its earlier value, which
			  					// is ss.
			  					str = editText.getText().toString();
			  				} catch (Exception e){	}
			  	    		// This is the same teardown as message 0, but it keeps the typed text
			  	    		// in str. Setting inputflg to 1 is what releases the wait loop.
			  	    		if(layout != null) {
    		    	    		layout.setEnabled(false);
	  	    					layout.removeAllViews();
	  	    					layout.removeCallbacks(r);
	  	    					layout.setVisibility(LinearLayout.INVISIBLE);	  	    					
	  	    			    	layout.destroyDrawingCache();
	  	    				}
  			  				inputflg = 1;
	  		        		btnRead = null;
				    		editText = null;
	  		        		text1 = null;
	  		        		text2 = null;
				    		spinner = null;
				    		layout = null;
				    		System.gc();
			  			}
			  		}
			    } );
					
		        btnRead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        layout.addView(btnRead);
		        
				// 空行
				text2 = new TextView(c.activity);
				text2.setText("　");
	            text2.setTextSize(78);
	            text2.setTextColor(Color.rgb(255, 255, 255));
		    	text2.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
				layout.addView(text2);
		        
	            // フォーカスを変更、キーボードを表示
	            editText.requestFocus();
	            // 使用可能にする
	            editText.setEnabled(true);
			}
		};
    	// The 1 ms delay only queues the build on the handler's thread; GetName goes straight on
    	// to its wait loop.
    	handler.postDelayed(r, 1);
    	
    	// 終了を待つ
        while(true){
   	        c.GetKeyData();
        	c.l.sleep(20L);
        	if(c.Gmode != GmodeBack) {		// 他から異常終了なら終了させる
        		handler.sendEmptyMessage(0);
        		break;
        	}
        	if(c.ExitBtn == 1) {			// 強制終了？
	    		handler.sendEmptyMessage(0);
        		c.ExitBtn = 2;
        		break;
        	}
        	if(inputflg == 1) {
        		break;
        	}
        }

        // This drops the build Runnable if it is still queued, for instance when the loop ended
        // before it ran, so no panel is built after GetName has returned.
        handler.removeCallbacks(r);
        r = null;
	    System.gc();
        c.l.sleep(5L);
    	
        // 必ずポインタを戻す！
       	c.setFocusableInTouchMode(true);
       	c.setClickable(true);
       	c.requestFocus();
       	c.requestFocusFromTouch();
    	c.l.sleep(5L);
    	// For example, an eight-character ss confirmed without edits is cut to its first six
    	// characters.
    	if(str.length() > 6) {
    		str = str.substring(0, 6);
    	}
		return str;
	}

	/**
	 * This is the shared result slot. Each call sets it to the caller's initial text, and only the
	 * OK listener overwrites it.
	 */
	String str;

	// 数字入力処理
	// messは最初の表示、selは表示する数字、start、endはスピナーの開始、終点値、unitはスピナーの単語
	String Number(String ss, String mess, final int sel, String unit, int start, int end) {
	
		// GmodeBack is not final here because the loop below updates it after a mode change.
		int GmodeBack = c.Gmode;
		
		// 掲示を表示
		str = ss;
		inputflg = 0;
    	sel000	=	sel; 
        start000 = start; 
        end000 = end;
        mess000 = mess;
        unit000 = unit;
        r = new Runnable() {
			public void run() {
		        // ここからレイアウトの生成と設定

				 layout = new LinearLayout(c.activity);
				 layout.setBackgroundColor(Color.rgb(0, 0, 0));
		         layout.setOrientation(LinearLayout.VERTICAL);
		         layout.setGravity(Gravity.CENTER_HORIZONTAL);
		         c.activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	        	text1 = new TextView(c.activity);
		        text1.setText(mess000);
		        text1.setTextSize(22);
		        text1.setTextColor(Color.rgb(255, 255, 255));
		    	text1.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
		        layout.addView(text1);

		        // The list holds one entry per integer from start to end inclusive, each followed
		        // by unit. For start 1, end 10 and unit "x" it runs "1x" through "10x"; if end is
		        // below start the list is empty.
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(c.activity, android.R.layout.simple_spinner_item);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        int ii;
		    	for(ii=start000; ii<=end000; ii++) {
		    		adapter.add(ii + unit000);
		    	}

		        spinner = new Spinner(c.activity);
		        layout.addView(spinner, new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
		    	spinner.setAdapter(adapter);
		    	spinner.computeScroll();
		    	// Positions count from start, so sel 3 with start 1 selects position 2.
		    	spinner.setSelection(sel000-start000);

				// 空行
				text2 = new TextView(c.activity);
				text2.setText("　");
	            text2.setTextSize(64);
	            text2.setTextColor(Color.rgb(255, 255, 255));
		    	text2.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
				layout.addView(text2);
				
		        btnRead = new Button(c.activity);
		        if(c.LocaleFlg == 0) {
		        	btnRead.setText(" 决定 ");
		        } else {
		        	btnRead.setText(" ok ");
		        }
		        btnRead.setTextSize(24);
		        btnRead.setOnClickListener(new View.OnClickListener() {
			  		@Override
			  		public void onClick(View v) {
		  
			  			if (v == btnRead) {
			  						// 決定ボタンが押された場合
			  				try {
			  	    			// ArrayAdapter's item id equals its position, so adding start000
			  	    			// maps back to the number. Position 2 with start 1 gives "3",
			  	    			// without the unit. If this throws, str stays ss.
			  	    			str = "" + (spinner.getSelectedItemId() + start000);
			  				} catch (Exception e){	}
			  	    		if(layout != null) {
	  	    					layout.setEnabled(false);
	  	    					layout.removeAllViews();
	  	    					layout.removeCallbacks(r);
	  	    					layout.setVisibility(LinearLayout.INVISIBLE);
	  	    					layout.destroyDrawingCache();
		    				    System.gc();
	  		    			}
		  					inputflg = 1;
		  					
	  	    				btnRead = null;
				    		editText = null;
	  		        		text1 = null;
	  		        		text2 = null;
				    		spinner = null;
				    		layout = null;
			  		    				
			  			}
			  		}
			    } );
		        btnRead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        layout.addView(btnRead);
		        
				// 空行
				text2 = new TextView(c.activity);
				text2.setText("　");
	            text2.setTextSize(78);
	            text2.setTextColor(Color.rgb(255, 255, 255));
		    	text2.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
				layout.addView(text2);
		        
			}

		};
    	handler.postDelayed(r, 1);
    	 
        // 終了を待つ
    	c.l.sleep(5L);
        // Unlike GetName, a mode change does not break at once. It sends the teardown, whose
        // handler sets inputflg to 1, and updates GmodeBack so the message is sent only once. A
        // later pass then leaves through the inputflg check.
        while(true){
   	        c.GetKeyData();
        	c.l.sleep(20L);
        	if(c.Gmode != GmodeBack) {		// 他から異常終了なら終了させる
        		handler.sendEmptyMessage(0);
        		GmodeBack = c.Gmode;
        	}
        	// On this exit str still holds ss, and ExitBtn moves to 2 so the request is handled
        	// once.
        	if(c.ExitBtn == 1) {			// 強制終了？
	    		handler.sendEmptyMessage(0);
        		c.ExitBtn = 2;
        		break;
        	}
        	if(inputflg == 1) {
        		break;
        	}
        }
        
        // This removes the build Runnable if it never ran, so no panel appears after Number
        // returns.
        handler.removeCallbacks(r);
        r = null;
	    System.gc();
	                   	
       	// Focus goes back to the game view so it receives touch and key events again.
       	c.setFocusableInTouchMode(true);
       	c.setClickable(true);
       	c.requestFocus();
        c.l.sleep(5L);

		return str;
		
	}
}
