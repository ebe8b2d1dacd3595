/*
 * Persists five strings in the app-private file named by FileName. Save writes a header of ten
 * 4-byte big-endian lengths followed by ten blocks, the last five always empty; Load reads the
 * header, then each block, and assigns blocks 0 to 4 to text1 to text5. Both use the platform
 * default charset and swallow any exception after closing the stream.
 */
package com.telrozo.rpg;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

// テキスト5件をファイルに保存・読み込みする
public class Scratch
{
	String text1;
	String text2;
	String text3;
	String text4;
	String text5;
	Context context = null;
	String FileName = "data.txt";
	
	// コンストラクタ
	Scratch(Context cont)
	{
		context = cont;
		text1 = "";
		text2 = "";
		text3 = "";
		text4 = "";
		text5 = "";
	}

	// savedata 保存
	void Save()
	{
		OutputStream out = null;
		try
		{
			out = context.openFileOutput(FileName, Context.MODE_PRIVATE);
			
			int[] size = {0,0,0,0,0,0,0,0,0,0};
			// データサイズを書き込む
			for( int i = 0; i < 10; ++i )
			{
				size[i] = 0;
				if( i == 0 )
				{
					size[i] = text1.getBytes().length;
				}
				else if( i == 1 )
				{
					size[i] = text2.getBytes().length;
				}
				else if( i == 2 )
				{
					size[i] = text3.getBytes().length;
				}
				else if( i == 3 )
				{
					size[i] = text4.getBytes().length;
				}
				else if( i == 4 )
				{
					size[i] = text5.getBytes().length;
				}
				
				// Highest byte first: a length of 300 is written as 0, 0, 1, 44.
				out.write( ((size[i] >> 24) & 0x000000ff) );
				out.write( ((size[i] >> 16) & 0x000000ff) );
				out.write( ((size[i] >> 8) & 0x000000ff) );
				out.write( (size[i] & 0x000000ff) );
			}

			for( int i = 0; i < 10; ++i )
			{
				byte[] data = null;
				if( i == 0 )
				{
					data = text1.getBytes();
				}
				else if( i == 1 )
				{
					data = text2.getBytes();
				}
				else if( i == 2 )
				{
					data = text3.getBytes();
				}
				else if( i == 3 )
				{
					data = text4.getBytes();
				}
				else if( i == 4 )
				{
					data = text5.getBytes();
				}
				else
				{
					data = "".getBytes();
				}
				
				out.write(data, 0, data.length);
			}
			out.close();
		}
		catch (Exception e)
		{
			// 念のため
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e1)
				{
				}
			}
		}
	}

	// savedata 取得
	void Load()
	{
		// パラメータを読み込む
		int[] size = new int[10];
		InputStream in = null;

		try
		{
			in = context.openFileInput(FileName);

			for (int i = 0; i < 10; ++i)
			{
				// At end of file read() returns -1, which turns the whole length into -1; the
				// negative array size that follows throws and ends loading.
				size[i]  = (in.read() << 24);
				size[i] |= (in.read() << 16);
				size[i] |= (in.read() << 8);
				size[i] |=  in.read();
			}

			for( int i = 0; i < 10; ++i )
			{
				// A missing file or an error in any block leaves the remaining fields unchanged,
				// while fields already assigned keep their new text.
				byte[] w = new byte[size[i]];
				for( int j = 0; j < size[i]; ++j )
				{
					int c = in.read();
					// A block cut short ends loading like any other error.
					if( c < 0 ) throw new java.io.EOFException();
					w[j] = (byte)c;
				}
				
				if( i == 0 )
				{
					this.text1 = new String(w);
				}
				else if( i == 1 )
				{
					this.text2 = new String(w);
				}
				else if( i == 2 )
				{
					this.text3 = new String(w);
				}
				else if( i == 3 )
				{
					this.text4 = new String(w);
				}
				else if( i == 4 )
				{
					this.text5 = new String(w);
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			// 念のため
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e1)
				{
				}
			}
		}
	}
}
