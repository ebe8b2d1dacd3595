package com.telrozo.rpg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback { 

	Context contexter  	=  null;
	Loader	l		=  null;
	Draw    d     	=  null;
	int		LoopingFlg	;
	
	SoundData lpSound     [];
	
	Dialogs  Dia = null;
		
	int		bt		= 0;
	int		nx		= 0;
	int		ny		= 0;

	int bt2		= 0;
	int nx2		= 0;
	int ny2		= 0;

	int btbak	= 0;
	int nxbak	= 0;
	int nybak	= 0;
	
	int	  TouchEventPosition[][];
	
	int		TouchEventCount;
	
	int		ViewWidth		;
	int		ViewHeight		;
	
	int		GameWidth		;
	int		GameHeight		;
	
	Image lpBackBuffer;
	
	int		ExitBtn			;
	int		MenuBtn			;
	int		SelectBtn		;
	
	int		Gmode			;
	int		LocaleFlg		;
	
	int debugX;
	int debugY;
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        boolean result = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) 
        {
            switch (event.getKeyCode()) 
            {
                // BACK-down is consumed here and never reaches super. ExitBtn is set only from 0,
                // so a pending 99 is not downgraded to 1.
                case KeyEvent.KEYCODE_BACK:
                {
                    if(ExitBtn == 0) ExitBtn = 1;
                    return result;
                }
                case KeyEvent.KEYCODE_MENU: 
                {
                    MenuBtn = 99;
                }break;
            }
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if(ExitBtn == 0) ExitBtn = 1;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_UP) 		ny = -1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 		ny = 1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 		nx = -1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 	nx = 1;
    	if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
    		keyCode == KeyEvent.KEYCODE_ENTER)			bt = 1;
    		                     
    	return super.onKeyDown(keyCode, msg);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {	
    	// A direction is cleared only if it is still the active one. Releasing an old key after
    	// pressing the opposite one does not cancel the newer press.
    	if(keyCode == KeyEvent.KEYCODE_DPAD_UP && ny == -1) 	ny = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && ny == 1) 	ny = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && nx == -1)	nx = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && nx == 1)	nx = 0;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
    		keyCode == KeyEvent.KEYCODE_ENTER)			bt = 0;
    	
    	return super.onKeyUp(keyCode, msg);
    }

    
   @Override
   public boolean onTouchEvent(MotionEvent event) 
   {   
	   // Touch state per pointer: TouchEventPosition[p][5] records which control pointer p holds
	   // (0 none, 1 d-pad, 2 button bit 1, 3 button bit 2), and [4] mirrors it. A finger keeps its
	   // control until it lifts, so sliding off the d-pad onto a button does not press the button.
	   int jtx = 0;
	   int jty = 0;
	   int jbx = 0;
	   int jby = 0;
	   int jlx = 0;
	   int jly = 0;
	   int jrx = 0;
	   int jry = 0;
	   
	   int bb1x = 0;
	   int bb1y = 0;
	   int bb2x = 0;
	   int bb2y = 0;
	   
	   {
		   int glx = 0 - d.width;
		   int gly = 480;
		   
		   jtx = glx + 93; jty = gly + 9 * 2;
		   jbx = glx + 93; jby = gly + 83 * 2;
		   jlx = glx + 17; jly = gly + 95;
		   jrx = glx + 165; jry = gly + 95;
		   
		   bb1x = 0 + 178 * 2 - d.width; bb1y = gly + 57;
		   bb2x = glx + 273; bb2y = gly + 163;   
	   }
	   
	   int jx[] = new int[6];
	   jx[0] = jtx; jx[1] = jbx; jx[2] = jlx; jx[3] = jrx; jx[4] = bb1x; jx[5] = bb2x;
       int jy[] = new int[6];
       jy[0] = jty; jy[1] = jby; jy[2] = jly; jy[3] = jry; jy[4] = bb1y; jy[5] = bb2y;
       
       int pointcount;
       int i;
       try{pointcount = event.getPointerCount();}
       catch(Exception ex)
       {
           debugX = -999;
           debugY = -999;            
       	return true;
       }
       TouchEventCount = pointcount;

       if (TouchEventCount > 0)
       {
           int[] keyaction = new int[30+1];

           keyaction[0] = -1;
           keyaction[1] = -1;
           keyaction[2] = -1;
           keyaction[3] = -1;
           keyaction[4] = -1;
           keyaction[5] = -1;
           keyaction[6] = -1;
           keyaction[7] = -1;
           keyaction[8] = -1;
           keyaction[9] = -1;
           keyaction[10]= -1;
           keyaction[11] = -1;
           keyaction[12] = -1;
           keyaction[13] = -1;
           keyaction[14] = -1;
           keyaction[15] = -1;
           keyaction[16]= -1;
           keyaction[17] = -1;
           keyaction[18] = -1;
           keyaction[19] = -1;
           keyaction[20] = -1;
           keyaction[21] = -1;
           keyaction[22]= -1;
           keyaction[23] = -1;
           keyaction[24] = -1;
           keyaction[25] = -1;
           keyaction[26]= -1;
           keyaction[27] = -1;
           keyaction[28] = -1;
           keyaction[29] = -1;
           keyaction[30] = -1;
           
           int eAction = 0;
           try{eAction = event.getAction();}catch(Exception ex) { }
           
           try
           {
               // keyaction codes: 0 is down, 1 is up, 2 is move. CANCEL is treated as up so held
               // directions and buttons are released.
               if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
               {
                   keyaction[0] = 0;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
               {
                   keyaction[0] = 1;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
               {
                   keyaction[0] = 2;
               }
               else if((eAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
               {
                   keyaction[0] = 1;
               }
               else if (eAction == MotionEvent.ACTION_POINTER_UP)
               {
            	   keyaction[0] = 1;
               }
               else if (eAction == MotionEvent.ACTION_POINTER_DOWN)
               {
            	   keyaction[0] = 0;
               }
               else
               {
            	   keyaction[0] = 2;
               }

               // Pointers 1 and 2 get down (0) or up (1) only when the action carries their index
               // in bits 8 and up (0x100 or 0x200). Any other event counts as a move (2) for them.
               // For such an event, pointer 0 falls through to the final else and is also treated
               // as a move.
               if(pointcount > 1)
               {
                   if (eAction == (0x100 | MotionEvent.ACTION_POINTER_DOWN))
                   {
                	   keyaction[1] = 0;
                   }
                   else if(eAction == (0x100 | MotionEvent.ACTION_POINTER_UP))
                   {
                       keyaction[1] = 1;
                   }
                   else
                	   keyaction[1] = 2;
               }
               if(pointcount > 2)
               {
                   if (eAction == (0x200 | MotionEvent.ACTION_POINTER_DOWN))
                   {
                	   keyaction[2] = 0;
                   }
                   else if(eAction == (0x200 | MotionEvent.ACTION_POINTER_UP))
                   {
                       keyaction[2] = 1;
                   }
                   else
                	   keyaction[2] = 2; 
               }
           }
           catch(Exception ex) { }

           // Only the first three pointers are handled. res is kept below 4, so rows 0 to 3 of
           // TouchEventPosition are the only ones written.
           for(i = 0; i < 3; i++)
           {
               if(keyaction[i] >= 0)
               {
               	   int tx = (int)event.getX(i);
               	   int ty = (int)event.getY(i);
               	   int res = i;
               	   if(res < 0 || res >= 4) continue;
                   TouchEventPosition[res][0] = tx;
                   TouchEventPosition[res][1] = ty;

                   if(i == 0)
                   {
                	   // Converts view pixels to game units, for example GameWidth 240, ViewWidth
                	   // 480, tx 300 gives 150. The value -999 means no touch.
                	   debugX = GameWidth * tx / ViewWidth;
                	   debugY = GameHeight * ty / ViewHeight;
                	   if(keyaction[0] == 1) {debugX = -999;debugY=-999;}
                   }

                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 1)
                   {
                       int px;
                       int py;

                       for(int n = 0; n < 4; n++)
                       {
                           // Hit centre is the control's game position plus 40, scaled to view
                           // pixels. The radius is 50 game units scaled by the width ratio only,
                           // so the hit area stays round even when the two axes scale differently.
                           // For example, ViewWidth 480 and GameWidth 240 give a 100 px radius.
                           px = (jx[n] + 32 + 8) * ViewWidth / GameWidth;
                           py = (jy[n] + 32 + 8) * ViewHeight / GameHeight;
                           float fx = tx - px;
                           float fy = ty - py;
                           float f = fx + fy;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           // Every direction within range is checked, and the last one that
                           // matches in the order up, down, left, right sets nx/ny.
                           if(ff < ViewWidth * 50 / GameWidth && keyaction[i] == 0 || ff < ViewWidth * 50 / GameWidth && keyaction[i] == 2)
                           {
                               if(n == 0) {nx = 0; ny = -1;}
                               if(n == 1) {nx = 0; ny = +1;}
                               if(n == 2) {nx = -1; ny = 0;}
                               if(n == 3) {nx = +1; ny = 0;}

                               TouchEventPosition[res][5] = 1;
                               TouchEventPosition[res][4] = 1;
                           }
                       }
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 1)
                       {
                           nx = 0; ny = 0;

                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }

                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 2)
                   {
                       int px;
                       int py;
                       if(keyaction[i] == 2 || keyaction[i] == 0)
                       {
                           px = (jx[4] + 32 + 8)* ViewWidth / GameWidth;
                           py = (jy[4]   + 32 + 8) * ViewHeight / GameHeight;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           if(ff < ViewWidth * 50 / GameWidth)
                           {
                               bt|= 1;
                               TouchEventPosition[res][5] = 2;
                               TouchEventPosition[res][4] = 2;
                           }
                           else
                           {
                        	   // Subtracting the masked bit clears bit 1 and leaves bit 2 (the
                        	   // other button) as it is, the same as bt &= ~1.
                        	   bt-= (bt & 1);
                               TouchEventPosition[res][5] = 0;
                               TouchEventPosition[res][4] = 0;
                           }
                       }
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 2)
                       {
                           bt-= (bt & 1);
                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }

                   if(TouchEventPosition[res][5] == 0 || TouchEventPosition[res][5] == 3)
                   {
                       int px;
                       int py;
                       if(keyaction[i] == 2 || keyaction[i] == 0)
                       {
                           px = (jx[5] + 32 + 8) * ViewWidth / GameWidth;                          
                           py = (jy[5] + 32 + 8) * ViewHeight / GameHeight;
                           float ff =  (float)java.lang.Math.sqrt((tx - px) * (tx - px) + (ty - py) * (ty - py));
                           if(ff < ViewWidth * 50 / GameWidth)
                           {
                               // Button two owns bit 2 of bt, so both buttons can be held at once
                               // by different fingers.
                               bt|= 2;
                               TouchEventPosition[res][5] = 3;
                               TouchEventPosition[res][4] = 3;
                           }
                           else
                           {
                        	   bt-= (bt & 2);
                               TouchEventPosition[res][5] = 0;
                               TouchEventPosition[res][4] = 0;
                           }
                       }
                       
                       if(keyaction[i] == 1 && TouchEventPosition[res][5] == 3)
                       {
                           bt-= (bt & 2);
                           TouchEventPosition[res][5] = 0;
                           TouchEventPosition[res][4] = 0;
                       }
                   }
               }
           }
       }
       else
       {
           debugX = -999;
           debugY = -999;
       }

    	return true;
    }    
    
	     
    
    /**
     * Called once per frame. Afterwards the *bak fields hold this frame's input and the *2 fields
     * the previous frame's. Comparing the two detects a fresh press.
     */
    void GetKeyData()
    {
    	nx2 = nxbak;
    	ny2 = nybak;
    	bt2 = btbak;
    	
    	nxbak = nx;
    	nybak = ny;
    	btbak = bt;

    	if(SelectBtn == 2)
        {
        	SelectBtn = 0;
        	MenuBtn = 0;
        	roll rl = new roll(this);
        	rl.GoSite(2);
        }
        
        if(SelectBtn == 3)
        {
        	SelectBtn = 0;
        	MenuBtn = 0;
        	roll rl = new roll(this);
        	rl.GoSite(1);
        }
    	
        // ExitBtn 99 always asks to quit. ExitBtn 1 asks to quit only in Gmode 0 and otherwise
        // asks to return to the title. Gmode -1 means quit.
        if(ExitBtn == 1 || ExitBtn == 99)
        {

            if(Gmode == 0 || ExitBtn == 99)
            {
                if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "退出游戏？");
                else 			  Dia.Show((Activity)contexter, "confirmation", "quit game?");

                // Blocks this thread, polling every 10 ms, until the dialog sets Dia.ret to 0 or
                // more. A result of 0 is taken as confirmation.
                while(Dia.ret < 0)
                {
                    l.sleep(10);
                }

                if(Dia.ret == 0)
                {
                    Gmode = -1;
                }

                ExitBtn = 0;

            }
            else if(ExitBtn == 1)
            {
                if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "返回标题页面？");
                else 			  Dia.Show((Activity)contexter, "confirmation", "return to title?");

                while(Dia.ret < 0)
                {
                    l.sleep(10);
                }

                if(Dia.ret == 0)
                {
                    Gmode = 0;
                }
                ExitBtn = 0;
            }
            
            
        }

        if(MenuBtn == 1)
        {
            if(LocaleFlg == 0)Dia.Show((Activity)contexter, "确定", "返回标题页面？");
            else 			  Dia.Show((Activity)contexter, "confirmation", "return to title?");

            while(Dia.ret < 0)
            {
                l.sleep(10);
            }

            if(Dia.ret == 0)
            {
                Gmode = 0;
            }
            MenuBtn = 0;            
        }
    	
        // Holds the loop while the surface is gone. surfaceChanged sets the flag to 1 and
        // surfaceDestroyed clears it.
        while(LoopingFlg == 0)
        {
        	l.sleep(2);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
		// Only track 0 is resumed, while surfaceDestroyed pauses both tracks.
		if(lpSound[0] != null) lpSound[0].play();
    	LoopingFlg = 1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)  {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)  
    {
    	if(lpSound[0] != null) lpSound[0].pause();
    	if(lpSound[1] != null) lpSound[1].pause();
    	LoopingFlg = 0;
    }
    
    /**
     * Each step draws a semi-transparent fill over the previous frame, so the fill builds up.
     * Alpha goes 0, 25, 51 and so on up to 229, for example k=5 gives 127.
     */
    void BlackOrWhiteOut(int flg)
    {
    	Canvas g = new Canvas(lpBackBuffer.bmp);
        for(int k = 0; k < 10; k++)
        {
        	int v;
        	if(flg == 1) v = d.getColorOfARGB(255 * (k + 0) / 10,255,255,255);
        	else         v = d.getColorOfARGB(255 * (k + 0) / 10,0,0,0);
        	d.setColor(v);
        	d.fillRect(g, 0, 0, 240, 400);
    		Flip(-1);
    		l.sleep(24);
        }
        // Resets the draw colour so later drawing is not tinted by the fade.
        d.setColor(0);                 			
    }
    
    /**
     * The starting frame is copied and redrawn before each fill, so fills do not build up. Alpha
     * goes from 255 down to 0 over 11 steps, and the copy is released afterwards.
     */
    void BlackOrWhiteIn(int flg)
    {
    	Canvas g = new Canvas(lpBackBuffer.bmp);
    	Image lpBack2 = l.CreateImage(240, 400);
    	Canvas g2 = new Canvas(lpBack2.bmp);
    	g2.drawBitmap(lpBackBuffer.bmp, 0, 0, null);
        for(int k = 10; k >= 0; k--)
        {
        	g.drawBitmap(lpBack2.bmp, 0, 0, null);
        	if(flg == 1) d.setColor(d.getColorOfARGB(255 * (k + 0) / 10,255,255,255));
        	else         d.setColor(d.getColorOfARGB(255 * (k + 0) / 10,0,0,0));
        	d.fillRect(g, 0, 0, 240, 400);
    		Flip(-1);
    		l.sleep(24);
        }
        l.ReleaseImage(lpBack2);
        d.setColor(0);
    }
    
   	/**
   	 * Integer power by repeated multiplication. p of 0 or less gives 1, and overflow wraps
   	 * silently.
   	 */
   	int lpow(int s, int p)
	{
		int A = 1;
		int i;
		for(i = 0; i < p; i++) A *= s;
		return A;
	}
    
   	/**
   	 * Pads with leading zeros and never truncates. A negative number is padded in front of its
   	 * sign, for example (-5, 3) gives "0-5".
   	 */
   	String formatNum(int num, int len)
	{
    	String Moji = ""+num;
	    while(Moji.length() < len) Moji = "0" + Moji;

	    return Moji;
    }
	
	void DrawBold(Canvas g, String Moji, int x, int y, int col0, int col1)
	{
		d.drawStringC(g, Moji, x + 120,y + 0);
	}
	
    /**
     * Num counts bytes in the platform default charset, not characters. Shorter input is padded
     * with spaces and longer input is cut to Num bytes.
     */
    String formatString(String st, int Num)
    {
    	byte[] by = st.getBytes();
    	
    	int k = by.length;
    	
    	if(Num > k)
    	{
    		String stb = new String(by, 0, k);
    		for(int i = k; i < Num; i++)
    			stb += " ";
    		
    		return stb;
    	}
    	else
    	{
    		String stb = new String(by, 0, Num);
    		return stb;
    	}
    }
    

    /**
     * Reads at most 16 characters from s and stops at the first character that is neither a digit
     * nor '-'. Any '-' in the run makes the result negative. No digits, or s past the end, gives
     * 0, and overflow wraps.
     */
    int atoi(String moji, int s)
    {
    	int i;
    	int suu = 0;
    	int n;
    	int vec = 1;
    	int len = moji.length();
    	
    	for(i = s; i < s + 16; i ++)
    	{
    		if(i >= len) break;
    		
    		n = moji.charAt(i);
    		
    		if ( n == '-' ) vec = -1;
    		else
    		{
    			if ( n < '0' || n > '9' ) break;
    		
    			suu *= 10;
    			suu += n - '0';
    		}
    	}
    	
    	return suu*vec;
    }
    
    int atoi(byte[] moji, int s)
    {

    	int i;
    	int suu = 0;
    	int n;
    	int vec = 1;
    	int len = moji.length;
    	
    	for(i = s; i < s + 16; i ++)
    	{
    		if(i >= len) break;
    		
    		n = (char)moji[i];
    		if ( n == '-' ) vec = -1;
    		else
    		{
    			if ( n < '0' || n > '9' ) break;
    		
    			suu *= 10;
    			suu += n - '0';
    		}
    	}
    	
    	return suu*vec;
    }

    /**
     * Each run of digits and '-' (45) becomes one number. The byte cast keeps only the low 8 bits,
     * for example 300 becomes 44. At most 10240 numbers fit, and Nums[0] receives the count.
     */
    byte[] GetSuuList(byte[] data, int []Nums)
    {
    	int i, j;
    	int n;

        byte[] List = new byte[10240];

    	j = 0;
    	for(i = 0; i < data.length; i++)
    	{
    		if(45 == data[i] || ('0' <= data[i] && data[i] <= '9'))
    		{
    			n = atoi(data, i);
    			List[j] = (byte)n;
    			j++;
    			
    			// Moves i onto the separator, and the outer i++ then steps past it, so each run is
    			// parsed once.
    			while(i < data.length)
    			{
    				if(45 != data[i] && !('0' <= data[i] && data[i] <= '9')) break;
    				else
    				    i++;
    			}
            }
        }



        byte[] ret = new byte[j];

        for (i = 0; i < j; i++)
        {
            ret[i] = List[i];
        }

        List = null;
        
        Nums[0] = j;
        return ret;
    	
    }
	
    /**
     * Same as GetSuuList but keeps full int values. Null data returns null and leaves Nums
     * unchanged.
     */
    int[] GetSuuList2(byte[] data, int []Nums)
    {
    	int ret[] = null;

        if(data == null) return ret;

    	int i, j;
    	int n;

        int[] List = new int[10240];

    	j = 0;
    	for(i = 0; i < data.length; i++)
    	{
    		if(45 == data[i] || ('0' <= data[i] && data[i] <= '9'))
    		{
    			n = atoi(data, i);
    			List[j] = n;
    			j++;
    			
    			while(i < data.length)
    			{
    				if(45 != data[i] && !('0' <= data[i] && data[i] <= '9')) break;
    				else
    				    i++;
    			}
            }
        }



        ret = new int[j];

        for (i = 0; i < j; i++)
        {
            ret[i] = List[i];
        }

        List = null;
        
        Nums[0] = j;
        return ret;
    	
    }
	
    
}
