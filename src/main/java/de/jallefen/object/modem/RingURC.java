package de.jallefen.object.modem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents the URC for receiving a call.
 */
class RingURC extends URC
{

	
	private static final int POLL_PERIOD = 250;		// in msec
	
	private boolean ringing;
	private final Timer timer;
	private PollTask task;
	private boolean data;
	private String number;
	
	
	
	/**
	 * Creates the URC for incoming calls bound to <code>modem</code>.
	 * @param modem modem
	 */
	public RingURC(GSMModem modem)
	{
		super(modem);
		timer = new Timer(true);		// daemon
		ringing = false;
		data = false;
		number = "";
	}
	
	
	@Override
	public void check(String line)
	{
		if (line.indexOf("+CRING: ") != -1)		// call type of the ring
		{
			boolean d;
			if (line.indexOf("VOICE") != -1)
			{
				d = false;
			}
			else if (line.indexOf("REL ASYNC") != -1)
			{
				d = true;
			}
			else
			{
				return;
			}
			
			if (ringing)
			{
				if (d != data)		// new call type, previous ring is over
				{
					endRing();
				}
			}
			
			data = d;
			return;
		}
		
		if (line.indexOf("+CLIP: ") == -1) return;
		
		String n = "";										// number
		int b = line.indexOf("+CLIP: \"");
		if (b != -1)
		{
			b += "+CLIP: \"".length();
			int e = line.indexOf("\"", b);
			if (e != -1) 
			{
				n = line.substring(b, e);
			}
		}
		
		if (ringing)
		{
			if (n.equals(number))		// same call
			{
				return;
			}
			endRing();
		}

		number = n;
		newRing();
	}

	
	
	private void endRing()
	{
		if (task.cancel())		// cancel may fail if task has already been canceled
		{
			if ((modem.getCallStatus() & 0x10) == 0)
			{
				if (data)
				{
					modem.dataRingEnded();
				}
				else
				{
					modem.voiceRingEnded();
				}
			}
			data = false;
			number = "";
			ringing = false;
		}
	}
	
	
	
	private void newRing()
	{
		ringing = true;
		task = new PollTask();
		timer.schedule(task, POLL_PERIOD, POLL_PERIOD);
		
		if (data)
		{
			modem.setCallStatus(6);
			modem.dataRing(number);
		}
		else
		{
			modem.setCallStatus(5);
			modem.voiceRing(number);
		}
	}
	
	
	
	private class PollTask extends TimerTask
	{
		private boolean goOn = true;
		
		PollTask()
		{
		}
		
		@Override
		public synchronized boolean cancel()
		{
			goOn = false;
			return super.cancel();
		}
		
		@Override
		public synchronized void run()
		{
			if (!goOn) return;		// if URC was received between canceling and run
			
			int s = modem.getCallStatus();		// already received status indicator?
			if (s == 17 || s == 18)
			{
				endRing();
				return;
			}
			
			int cpas = modem.checkCPAS();		// actively check status
			if (cpas == -1) return;
			if (cpas != 3)						// not ringing anymore
			{
				modem.setCallStatus(0);
				endRing();
			}
		}
	}
	
	
}
