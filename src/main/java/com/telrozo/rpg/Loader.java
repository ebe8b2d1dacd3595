/*
 * Loads app resources and paces the game loop. Sounds, drawable images and raw bytes are fetched
 * by resource id or by file name, whose extension GetNameOnly strips before
 * Resources.getIdentifier resolves it; an id of 0 means no match, and the name-based loaders then
 * return null. GetSuuList turns a raw text resource into integers through atoi. sleep keeps
 * SleepTime between calls, so each call waits out the rest of a frame measured from the end of the
 * previous call.
 */
package com.telrozo.rpg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Loader extends SurfaceView
{
	int BgmVol;
	Context contexts = null;
	/**
	 * Set at construction, so the first sleep call measures its frame from when this view was
	 * created.
	 */
	long SleepTime = System.currentTimeMillis();

	public Loader(Context context)
	{
		super(context);
		contexts = context;
	}

	// 拡張子が付いているなら伸張子をはずす
	String GetNameOnly(String m)
	{
		// Copies characters up to the first dot: "map.txt" gives "map", "a.b.png" gives "a", and a
		// name without a dot comes back whole.
		String ret = "";
		int len = m.length();
		for (int i = 0; i < len; ++i)
		{
			if (m.charAt(i) == '.')
			{
				break;
			}
			ret += m.charAt(i);
		}
		return ret;
	}

	// サウンド読み込み
	SoundData LoadSound(int id, int i)
	{
		SoundData lpSound = new SoundData();
		lpSound.sound = MediaPlayer.create(contexts, id);
		return lpSound;
	}

	// サウンド読み込み
	SoundData LoadSound(String name, int i)
	{
		SoundData lpSound = new SoundData();
		Resources res = this.getContext().getResources();
		int id = res.getIdentifier(GetNameOnly(name), "raw", this.getContext().getPackageName());

		// A name with no matching raw resource yields null rather than an empty SoundData.
		if( id == 0 )
		{
			lpSound = null;
			return lpSound;
		}

		lpSound.sound = MediaPlayer.create(contexts, id);
		return lpSound;
	}

	// サウンドのループ設定
	void SetSoundLoop(SoundData p)
	{
		if (p != null)
		{
			p.setloop(true);
		}
	}

	// サウンド音設定（何もしない）
	void SetSoundVolum(SoundData p, int i)
	{
	}

	// サウンド開放
	void ReleaseSound(SoundData p)
	{
		if (p != null)
		{
			// Looping is switched off and playback stopped before release, and the field is
			// cleared, so later play, stop and pause calls on this SoundData do nothing.
			if (p.sound != null)
			{
				p.sound.setLooping(false);
				p.stop();
				p.sound.release();
				p.sound = null;
			}
			p.sound = null;
		}
	}

	// 画像読み込み
	Image LoadImage(int id)
	{
		Resources res = this.getContext().getResources();
		Bitmap bitmapMascot = BitmapFactory.decodeResource(res, id);
		Image img = new Image();
		img.bmp = bitmapMascot;
		return img;
	}

	// 画像読み込み
	Image LoadImage(String name)
	{
		Resources res = this.getContext().getResources();
		int id = res.getIdentifier(GetNameOnly(name), "drawable", this.getContext().getPackageName());

		if( id == 0 )
		{
			return null;
		}

		Bitmap bitmapMascot = BitmapFactory.decodeResource(res, id);
		Image img = new Image();
		img.bmp = bitmapMascot;
		return img;
	}

	// 画像作成
	Image CreateImage(int w, int h)
	{
		// Each side is doubled: CreateImage(100, 50) gives a 200 by 100 ARGB_8888 bitmap.
		Bitmap bitmapMascot = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
		Image img = new Image();
		img.bmp = bitmapMascot;
		return img;
	}

	// 画像開放
	void ReleaseImage(Image lpCh)
	{
		if (lpCh != null)
		{
			lpCh.bmp = null;
		}
	}

	// テキスト読み込み
	byte[] LoadText(int id)
	{
		Resources res = this.getContext().getResources();
		InputStream in = null;
		ByteArrayOutputStream out = null;
		// Reads the whole resource in 1 MiB chunks until read reports no more bytes; any exception
		// closes both streams and gives null, while an empty resource gives a zero-length array.
		byte[] w = new byte[1024 * 1024];

		try
		{
			// リソースファイルを読み込みオープン
			in = res.openRawResource(id);

			//ＢＹＴＥ配列出力変数
			out = new ByteArrayOutputStream();
			for (; ; )
			{
				int size = in.read(w);
				//サイズが ０以下ならばループを抜ける
				if (size <= 0)
				{
					break;
				}
				//ＢＹＴＥ配列出力を書き込む
				out.write(w, 0, size);
			}
			//ＯＵＴ閉じる
			out.close();
			//ＩＮ閉じる
			in.close();
		}
		catch (Exception e)
		{
			try
			{
				// 念のため
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception e1)
			{
			}
			return null;
		}
		return out.toByteArray();
	}
	
	// テキスト読み込み
	int LoadText(String name, byte[] retbyte)
	{
		Resources res = this.getContext().getResources();
		int id = res.getIdentifier(GetNameOnly(name), "raw", this.getContext().getPackageName());

		// The result is copied into retbyte, which must be at least as long as the resource; the
		// return is the byte count, or 0 when loading fails.
		byte[] w = LoadText(id);
		if( w == null )
		{
			w = null;
			return 0;
		}
		
		int len = w.length;
		for( int i = 0; i < len; ++i )
		{
			retbyte[i] = w[i];
		}
		return len;
	}

	// テキスト読み込み
	byte[] LoadText(String name)
	{
		Resources res = this.getContext().getResources();
		int id = res.getIdentifier(GetNameOnly(name), "raw", this.getContext().getPackageName());

		if( id == 0 )
		{
			return null;
		}

		byte[] w = LoadText(id);
		if( w == null )
		{
			w = null;
			return null;
		}
		int len = w.length;
		if( len <= 0 )
		{
			return null;
		}
		
		return w;
	}

	/**
	 * Parses one integer starting at s, looking at no more than 16 bytes and stopping at the first
	 * byte that is neither a digit nor '-'. A '-' anywhere in the run makes the result negative:
	 * "-12," gives -12 and "3-4" gives -34.
	 */
	int atoi(byte[] moji, int s)
	{
		int suu = 0;
		int vec = 1;
		int len = moji.length;
		for (int i = s; i < (s + 8*2); ++i)
		{
			if( i >= len )
			{
				break;
			}
			
			char n = (char)moji[i];
			if (n == '-')
			{
				vec = -1;
			}
			else
			{
				if ('0' <= n && n <= '9')
				{
					suu *= 10;
					suu += (n - '0');
				}
				else
				{
					// 数字ではないので終了
					break;
				}
			}
		}
		return suu * vec;
	}

	// 数字を取得する
	// data		データ
	// ret		結果をセットするバッファ
	// return	取得した整数の個数
	int GetSuuList(byte[] data, int[] ret)
	{
		// Each run starting with '-' or a digit becomes one value; after atoi the index moves to
		// the next other byte, which the loop's ++i then passes over. "10,-3 7" gives 10, -3 and 7
		// and returns 3, and a lone '-' gives 0. ret must have room for every value found.
		int[] List = new int[data.length];

		int j = 0;
		for (int i = 0; i < data.length; ++i)
		{
			// 数字を数える。
			if ('-' == data[i] || ('0' <= data[i] && data[i] <= '9'))
			{
				// 数字を取得する
				int n = atoi(data, i);
				
				// 数字が見つかった所を設定
				List[j] = n;
				++j;
				
				// 数字以外まで飛ばす	
				while (i < data.length)
				{
					if ('-' != data[i] && ('0' > data[i] || data[i] > '9'))
					{
						break;
					}
					++i;
				}
			}
		}
		
		// 値の設定
		for (int i = 0; i < j; ++i)
		{
			ret[i] = List[i];
		}
		List = null;
		return j;
	}
	
	// 数字を取得する
	// FileName	ファイル名
	// ret		結果をセットするバッファ
	// return	取得した整数の個数
	int GetSuuList(String FileName, int[] ret)
	{
		byte[] data = LoadText(FileName);
		if (data != null)
		{
			return GetSuuList(data, ret);
		}
		return 0;
	}
	
	// 前回からの間隔が 1000/t msec になるまで待つ
	void sleep(long t)
	{
		// t is frames per second: the wait is 1000/t ms less the time since the last call, at
		// least 1 ms. With t = 30 and 10 ms gone, 1000/30 = 33 and it sleeps 23 ms. No timed wait
		// happens when t is 0 or less, when the clock reads earlier than SleepTime, when 10 s or
		// more have passed, or when the frame time is already used up.
		int flg = 0;
		
		long FpsTimer = System.currentTimeMillis();

		if (FpsTimer < 0)
		{
			FpsTimer = 0;
		}

		if (t < 0)
		{
			t = 0;
		}
		int tim = 0;
		if (t != 0)
		{
			if (FpsTimer >= 0 && FpsTimer >= SleepTime && FpsTimer < (SleepTime + (1000 * 10)))
			{
				if (FpsTimer - SleepTime < (1000 / t))
				{
					tim = (int) (1000 / t);
					tim -= (int) (FpsTimer - SleepTime);
					if (tim < 1)
					{
						tim = 1;
					}
	
					++flg;
					try
					{
						Thread.sleep(tim);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		// 必ずウェイト発生させる
		if (flg == 0)
		{
			try
			{
				Thread.sleep(0);
			}
			catch (Exception e)
			{
			}
		}
		
		// 時間設定
		SleepTime = System.currentTimeMillis();
	}

}
