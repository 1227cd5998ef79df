/*
 * A Runnable that hands its PlayLayer to PlayLayer.loadLevel, so loading can run on whatever
 * thread the task is given to.
 */
package com.velbedor.PandaTravel;

/**
 * Loads the PlayLayer's level and prints any exception, so a failure never propagates out of run.
 */
final class LoadLevelTask implements Runnable
{
	final PlayLayer m_playLayer;
	
	LoadLevelTask(PlayLayer playLayer)
	{
		m_playLayer = playLayer;
	}
	
	@Override
	public final void run()
	{
		try
		{
			PlayLayer.loadLevel(m_playLayer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
