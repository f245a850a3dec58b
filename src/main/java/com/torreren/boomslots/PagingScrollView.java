/*
 * Horizontal scroller that turns pages by swipe or by an optional timer, all positions being
 * multiples of the page width set through SetWidth. In normal mode a long swipe right returns to
 * the start and a long swipe left advances one width; in channel-carousel mode every swipe moves
 * the shared index one page, clamped to 0..indexLimit. The timer advances the same index every 8
 * seconds, wrapping to 0, until a drag clears timerRunning. In chat mode touches are also
 * forwarded to the chat web view.
 */
package com.torreren.boomslots;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.torreren.boombingolib.ChatController;

import java.util.Timer;
import java.util.TimerTask;

public class PagingScrollView extends HorizontalScrollView
{
	float startX = 0;
	float stopX = 0;
	int index = 0;
	/**
	 * Index of the last page; index stays between 0 and this value.
	 */
	int indexLimit;
	int width;
	private Timer myTimer;
	private TimerTask myTimerTask;
	public boolean isChat;
	public boolean isChannelCarousel;
	/**
	 * Gates timer page turns; a drag clears it, and PlayNGoGameView sets it true again on its
	 * featured scroller when a game closes.
	 */
	boolean timerRunning;
	PagingScrollView instance = this;
	public PagingScrollView(Context context,Boolean timed)
	{
		super(context);
		this.setSmoothScrollingEnabled(true);
		if(timed)
		{
			timerRunning = true;
			startTimer();
		}
		this.setOnTouchListener(new View.OnTouchListener()
		{
			

			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean isConsumed = false;
				
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Any drag stops automatic paging.
					timerRunning = false;
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Log.i("Socket","down");
					startX = event.getRawX();
					if(isChat)
					{
						ChatController.getInstance().chatWebView.onTouchEvent(event);
					}
					// Returning true on down and up skips HorizontalScrollView's own handling of
					// those events.
					isConsumed = true;
		        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
		        {
					// A startX of 0 means no down event was recorded, so the first move event
					// supplies the start point instead.
					if(startX == 0)
					{
						startX = event.getRawX();
						isConsumed =  true;
					}else
					{
						// Later move events return false, so the scroll view drags itself as
						// usual.
						if(isChat)
							ChatController.getInstance().chatWebView.onTouchEvent(event);
					}
		        } else if (event.getAction() == MotionEvent.ACTION_UP)
		        {
					stopX = event.getRawX();
					if(isChat)
						ChatController.getInstance().chatWebView.onTouchEvent(event);
					isConsumed =  true;
					Log.i("Socket","old x "+startX +" new x "+stopX);
					// Positive means the finger moved right.
					float diffX = stopX - startX;
					if(!isChannelCarousel)
					{
						if(diffX>50) // user swipe right
						{
							Log.i("Socket","left");
							instance.smoothScrollTo(0, 0);
							
						}else if (diffX<-50)
						{
							Log.i("Socket","right");
							instance.smoothScrollBy(width, 0);
						}
					}else
					{
						// With width 300, index 1 and indexLimit 2, a leftward swipe raises index
						// to 2 and scrolls to 600; a rightward swipe at index 0 stays at 0.
						if(diffX>0) // user swipe right
						{
							Log.i("Socket","left");
							if(index>0)
							--index;
							instance.smoothScrollTo(width*index, 0);
							
						}else if(diffX<0)
						{
							Log.i("Socket","right");
							if(index<indexLimit)
								++index;
							instance.smoothScrollTo(width*index, 0);
							
						}
					}
					// Cleared so the next gesture records a fresh start point.
					startX=0;
		        }
				
				return isConsumed;
			}
		});
	}

	public PagingScrollView(Context context)
	{
		this(context,false);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
	}
	
	public void startTimer()
	{
		// The null check prevents a second timer from running alongside the first.
		if(myTimer==null)
		{
			myTimer = new Timer();
			myTimerTask = new TimerTask()
			{
				
				@Override
				public void run()
				{
					instance.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(timerRunning == true)
								ScrollRight();
						}
					});
				}
			};
			// The task runs on the Timer's own thread, first immediately and then every 8000 ms;
			// it posts the page turn to the UI thread.
			myTimer.schedule(myTimerTask, 0, 8000);//8 seconds
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A timed scroller whose timer was cancelled when it left the window starts it again.
		if(myTimerTask != null)
			startTimer();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(myTimer != null)
		{
			// A cancelled Timer cannot schedule again, so it is dropped and startTimer builds a
			// new one.
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	public void ScrollRight()
	{
		// At the last page the next turn wraps to page 0.
		if(index<indexLimit)
		{
			++index;
		}else
			index = 0;
		
		instance.smoothScrollTo(width*index, 0);
	}
	
	
	public void SetWidth(int w)
	{
		// Zero until set, in which case every page scrolls to position 0.
		width = w;
	}
}
