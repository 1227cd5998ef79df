package com.velbedor.PandaTravel;

/**
 * Runs the PlayLayer action and prints any exception, so a failure never propagates out of run.
 */
final class ActionRunnable implements Runnable
{
	final PlayLayer m_playLayer;
	
	ActionRunnable(PlayLayer playLayer)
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
