/*
 * Sets a view's background colour either at once or after a delay. In the delayed case a worker
 * thread sleeps and then posts the view through a Handler, so the colour is applied on the thread
 * that called the method.
 */
package com.qc.bar.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class GridViewUtil
{
	public static void changeCellBackgroundColor(final View cell, int color)
	{
		changeCellBackgroundColor(cell, color, 0);
	}

	public static void changeCellBackgroundColor(final View view, final int color, int time)
	{

		// Negative times clamp to a zero delay here but still take the thread path below, since
		// only an exact zero is applied at once.
		final long delay = time <= 0 ? 0 : time;

		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, normally the UI thread.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				View view = (View) msg.obj;
				view.setBackgroundColor(color);
			}
		};

		if (time == 0)
		{
			view.setBackgroundColor(color);
		}
		else
		{
			// set the cell to the color after the delay
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{

					try
					{
						Thread.sleep(delay);
					}
					catch (InterruptedException e)
					{
						// An interrupted sleep still sends the message, so the colour is applied
						// early rather than skipped.
						e.printStackTrace();
					}
					Message message = new Message();
					message.obj = view;
					handler.sendMessage(message);

				}
			}).start();

		}
	}
}
