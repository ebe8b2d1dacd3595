/*
 * Exchanges raw bytes with an HTTP server through HttpURLConnection. writeByte POSTs a request
 * body and reports 1 or 0, discarding the response; readByte GETs a URL and returns the whole body
 * or null. Both close their streams and disconnect on success and on failure, swallowing errors
 * from that cleanup. The game reference is only stored.
 */
package com.telrozo.rpg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Net
{
	GameMain game = null;

	Net(GameMain game)
	{
		this.game = game;
	}

	int writeByte(String name, byte[] data, int len)
	{
		URL url;
		HttpURLConnection ht = null;
		ByteArrayOutputStream out = null;
		InputStream in = null;
		OutputStream os = null;
		byte[] read = new byte[10240];
	
		// Sends only the first len bytes of data; this copy runs before the try block, so a len
		// beyond data.length throws to the caller.
		byte[] w = new byte[len];
		for (int i = 0; i < len; ++i)
		{
			w[i] = data[i];
		}
	
		try
		{
			url = new URL(name);
			ht = (HttpURLConnection) url.openConnection();
	
			ht.setRequestMethod("POST");
	
			ht.setDoOutput(true);
			ht.setDoInput(true);
			ht.setUseCaches(false);
	
			os = ht.getOutputStream();
			os.write(w);
			os.flush();
			os.close();
	
			in = ht.getInputStream();
	
			// The response is read to its end but not kept.
			out = new ByteArrayOutputStream();
			for (;;)
			{
				int size = in.read(read);
				if (size <= 0)
				{
					break;
				}
				out.write(read, 0, size);
			}
			out.close();
			in.close();
			ht.disconnect();
		}
		catch (Exception e)
		{
			try
			{
				// 念のため
				if (ht != null)
				{
					ht.disconnect();
				}
				if (os != null)
				{
					os.close();
				}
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
			return 0;
		}
		return 1;
	}

	// バイナリデータを読み込む
	byte[] readByte(String name, int len)
	{
		// len only sizes the read buffer; with a len of 0 the first read returns 0, so an empty
		// array comes back.
		byte[] w = new byte[len];
		HttpURLConnection ht = null;
		ByteArrayOutputStream out = null;
		InputStream in = null;
	
		try
		{
			URL url = new URL(name);
			ht = (HttpURLConnection) url.openConnection();
	
			ht.setRequestMethod("GET");
			ht.connect();
	
			in = ht.getInputStream();
	
			out = new ByteArrayOutputStream();
			for (;;)
			{
				int size = in.read(w);
	
				if (size <= 0)
				{
					break;
				}
	
				out.write(w, 0, size);
			}
			out.close();
			in.close();
			ht.disconnect();
	
			w = null;
			return out.toByteArray();
	
		}
		catch (Exception e)
		{
			try
			{
				// 念のため
				if (ht != null)
				{
					ht.disconnect();
				}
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
		}
	
		w = null;
		return null;
	}

}
