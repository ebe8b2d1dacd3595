/*
 * Wraps a MediaPlayer so that every control call does nothing when no player is set and ignores
 * exceptions. setloop(true) turns on MediaPlayer looping and also registers this object to restart
 * playback from the start on completion while LoopFlg is set.
 */
package com.telrozo.rpg;

import android.media.MediaPlayer;

class SoundData implements MediaPlayer.OnCompletionListener
{
	MediaPlayer sound = null;
	int LoopFlg = 0;

	void play()
	{
		if( sound != null )
		{
			try
			{
				sound.start();
			}
			catch( Exception e )
			{
			}
		}
	}
	
	void stop()
	{
		if( sound != null )
		{
			try
			{
				sound.stop();
			}
			catch( Exception e )
			{
			}
		}
	}
	
	void pause()
	{
		if( sound != null )
		{
			try
			{
				sound.pause();
			}
			catch( Exception e )
			{
			}
		}
	}

	void setloop( boolean flag )
	{
		try
		{
			if( sound != null )
			{
				if( flag == true )
				{
					LoopFlg = 1;
					sound.setOnCompletionListener( this );
					sound.setLooping( true );
				}
				else
				{
					LoopFlg = 0;
					sound.setOnCompletionListener( null );
					sound.setLooping( false );
				}
			}
		}
		catch( Exception e )
		{
		}
	}

	void SetSoundVolum( int vol )
	{
		// vol is on a 0 to 100 scale: 50 gives 0.5, and anything under 1 is raised to 0.01.
		float v = vol / 100.0f;
		if( v < 0.01f )
		{
			v = 0.01f;
		}
		
		try
		{
			sound.setVolume(v, v);
		}
		catch( Exception e )
		{
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		if( LoopFlg != 0 )
		{
			try
			{
				sound.seekTo(0);
				sound.start();
			}
			catch( Exception e )
			{
			}
		}
	}
	
}
