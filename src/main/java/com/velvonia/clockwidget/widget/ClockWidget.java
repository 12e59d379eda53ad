/*
 * Renders an animated clock from bitmap parts and sends each frame to a home-screen app widget, or
 * to a preview view in demo mode. The constructor has the subclass load its parts and set its size
 * through initResources. startClock then runs an UpdateThread that, at getFPS frames per second,
 * calls prepareUi, drawUi and updateWidget while the home launcher is showing and only a few
 * frames are pending. In widget mode updateWidget wraps each frame in a thread queued in
 * _drawQueue. Queued threads run one at a time, oldest first, and each starts the next when it
 * finishes, while _drawQueueSize, shared with the update loop, throttles drawing.
 */
package com.velvonia.clockwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;
import com.velvonia.clockwidget.util.WidgetUtil;
import com.velvonia.clockwidget.view.ClockPreviewView;
import com.velvonia.clockwidget.wallpaper.WallpaperAdapter;

import java.util.Stack;

public abstract class ClockWidget implements ClockModel,WallpaperAdapter
{
	private int _clockWidth;

	private int _clockHeight;
	
	private Context _contxt;

	private int _widgetId;

	private AppWidgetManager _widgetMgr;

	protected Bitmap _imgToUpdate;

	protected Canvas _canvas;

	private Paint _paint;
	
	/**
	 * Refreshed by UpdateThread every 15 seconds from WidgetUtil.isHomeLauncher; while it is
	 * false, no frames are drawn.
	 */
	private boolean _isWidgetVisible = true;
	
	/**
	 * Set once by setDemoPreview; it switches updateWidget from the app widget to _previewView.
	 */
	private boolean _isDemoPreview;
	
	private ClockPreviewView _previewView;
	
	private boolean _isUpdating;
	
	protected ClockPart _partTop;
	
	protected ClockPart _partBottom;
	
	protected ClockPart _partDial;
	
	protected ClockPart _partHourHand;

	protected ClockPart _partMinHand;
	
	protected ClockPart _partCenter;
	
	protected ClockPart _partPendulum;
	
	/**
	 * Pivot for both hands, in clock-bitmap pixels; subclasses set it in initResources.
	 */
	protected float _dialCenterX;
	
	protected float _dialCenterY;
	
	/**
	 * Swing phase in degrees, advanced and wrapped by subclasses on each frame.
	 */
	protected int _angle;
	
	/**
	 * Pending frame threads in push order; index 0 is the oldest and the only one that is running.
	 */
	private Stack<Thread> _drawQueue;
	
	private Stack<Bitmap> _renderQueue = new Stack<Bitmap>();
	
	/**
	 * Read by UpdateThread without a lock, hence volatile; only the synchronized queue methods
	 * write it.
	 */
	volatile int _drawQueueSize;
	
	private boolean isLollipop;
	
	public final int DEFAULT_FPS = 120;
	
	public final int LOLLIPOP_FPS = 20;
	
	public final int ROT_ANGLE = 10;
	
	/**
	 * Offset that centres the clock on a larger canvas; subclasses set it before drawing.
	 */
	public float _transX;
	
	public float _transY;
	
	private RenderThread _renderThrd;
	
	private Object sync = new Object();
	
	/**
	 * One bitmap layer of the clock, with its top-left position and a Matrix that places it;
	 * callers may post-rotate the matrix after setXY and before draw.
	 */
	public class ClockPart
	{
		private Bitmap _imgPart;

		private int _width;

		private int _height;

		private float _x;

		private float _y;
		
		private Matrix _matrix;

		public ClockPart(Context contxt, int id)
		{
			_imgPart = BitmapFactory.decodeResource(contxt.getResources(), id);
			_width = _imgPart.getWidth();
			_height = _imgPart.getHeight();
			_matrix = new Matrix();
		}
		
		public ClockPart(Context contxt, Bitmap img)
		{
			_imgPart = img;
			_width = _imgPart.getWidth();
			_height = _imgPart.getHeight();
			_matrix = new Matrix();
		}
		
		public int getWidth()
		{
			return _width;
		}
		
		public int getHeight()
		{
			return _height;
		}
		
		public Bitmap getImage()
		{
			return _imgPart;
		}

		public void setXY(float x, float y)
		{
			_x = x;
			_y = y;
			// Replaces any earlier rotation, leaving a pure translation.
			_matrix.setTranslate(_x, _y);
		}

		public float getX()
		{
			return _x;
		}

		public float getY()
		{
			return _y;
		}
		
		public Matrix getMatrix()
		{
			return _matrix;
		}

		public void draw(Canvas canvas, Paint paint)
		{
			canvas.drawBitmap(_imgPart, _matrix, paint);
		}

		public float getCenterX()
		{
			// Uses integer division: a part 45 pixels wide at x 10 gives 10 + 22 = 32.
			return _x + _width / 2;
		}

		public float getCenterY()
		{
			return _y + _height / 2;
		}
	}

	/**
	 * A part whose text is centred over its image in the paint's current text size; setText must
	 * be called before draw, since _text starts null and its length is read.
	 */
	public class ClockPartText extends ClockPart
	{
		private String _text;

		private Rect _txtBounds;

		private int _txtY;

		private int _txtX;

		
		public ClockPartText(Context contxt, int id)
		{
			super(contxt,id);
			_txtBounds = new Rect();
		}
		
		public ClockPartText(Context contxt, Bitmap img)
		{
			super(contxt,img);
			_txtBounds = new Rect();
		}
		
		public void setText(String txt)
		{
			_text = txt;
		}

		
		public void draw(Canvas canvas, Paint paint)
		{
			super.draw(canvas, paint);
			paint.getTextBounds(_text, 0, _text.length(), _txtBounds);
			// The baseline lies the text height plus half the spare height below the top: a
			// 40-pixel part with 10-pixel-high text puts it at y + 10 + 15 = y + 25.
			canvas.drawText(_text,
					getX() + (getWidth() - _txtBounds.width()) / 2, getY()+_txtBounds.height()+
							(getHeight() - _txtBounds.height()) / 2,paint);
		}
	}
	
	public ClockWidget(Context contxt,int id)
	{
		_contxt = contxt;
		_widgetId = id;
		_widgetMgr = AppWidgetManager.getInstance(_contxt);
		// Bitmap filtering smooths the rotated hands and pendulums.
		_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		_paint.setTextSize(ImageUtil.pixelResToDensity(contxt,12.0F));
		_paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Runs subclass code before this constructor ends, so _drawQueue and isLollipop are still
		// unset there, and subclass fields that have initializers are assigned after it returns,
		// replacing anything initResources stored in them.
		initResources(contxt);
		_drawQueue = new Stack<Thread>();
		isLollipop = WidgetUtil.isLollipop();
	}
	
	protected abstract void initResources(Context contxt);
	
	protected int getWidgetID()
	{
		return _widgetId;
	}
	
	protected void setSize(int width,int height)
	{
		_clockWidth = width;
		_clockHeight = height;
	}
	
	public int getWidth()
	{
		return _clockWidth;
	}
	
	public int getHeight()
	{
		return _clockHeight;
	}
	
	public boolean isRunningOnLollipop()
	{
		return isLollipop;
	}
	
	protected int getFPS()
	{
		return DEFAULT_FPS;
	}
	
	protected int getUpdateAngle()
	{
		return isLollipop?6:9;
	}
	
	/**
	 * After this call updateWidget no longer touches the app widget.
	 */
	public void setDemoPreview(ClockPreviewView view)
	{
		_previewView = view;
		_isDemoPreview = true;
	}
	
	public void drawUi()
	{
		
	}
	
	public Paint getPaint()
	{
		return _paint;
	}
	
	
	/**
	 * Queues a frame thread when newFrame is given, or, when newFrame is null, retires oldFrame
	 * and starts the next; synchronized so the update loop and finishing threads see one queue. A
	 * thread pushed onto an empty queue starts at once; otherwise it waits for the threads ahead
	 * of it.
	 */
	private synchronized void pushNextFrame(Thread newFrame,Thread oldFrame)
	{
		if(newFrame != null)
		{
			// Stores the size before the push, so the count lags the real queue by one until a
			// frame finishes: after three pushes it reads 2.
			_drawQueueSize = _drawQueue.size();
			_drawQueue.push(newFrame);
			if(_drawQueueSize == 0)
			{
				newFrame.start();
			}
		}
		else
		{
			if(oldFrame != null)
			{
				_drawQueue.remove(oldFrame);
			}
			_drawQueueSize = _drawQueue.size();
			if(_drawQueueSize>0)
			{
				// The oldest waiting frame, since push appends at the end.
				Thread frameTBRun = _drawQueue.get(0);
				frameTBRun.start();
			}
		}
	}
	
	private synchronized void pushNextFrame(Bitmap frame)
	{
		_renderQueue.push(frame);
		_drawQueueSize = _renderQueue.size();
	}
	
	private synchronized void skipFrame()
	{
		if(_drawQueueSize>0)
		{
			_renderQueue.remove(0);
			_drawQueueSize--;
			notifyFrameUpdate();
		}
	}
	
	private synchronized Bitmap getNextFrame()
	{
		Bitmap frame = null;
		if(_drawQueueSize>0)
		{
			frame = _renderQueue.get(0);
			_renderQueue.remove(0);
			_drawQueueSize--;
			notifyFrameUpdate();
		}
		return frame;
	}
	
	private Object key = new Object();
	
	private void notifyFrameUpdate()
	{
		synchronized(key)
		{
			key.notify();
		}
	}
	
	public abstract void prepareUi();

	/**
	 * Hands the bitmap last built by prepareUi to the widget queue or, in demo mode, to the
	 * preview view.
	 */
	public void updateWidget()
	{
		if(!_isDemoPreview)
		{
			// Captures the current bitmap reference now, since the next prepareUi call may replace
			// _imgToUpdate.
			Thread current = new Thread(new FrameRenderThread(_imgToUpdate));
			pushNextFrame(current,null);
		}
		else
		{
			if(_imgToUpdate!=null)
			{
				if(_previewView!=null)
				{
					_previewView.updateImage(_imgToUpdate);
				}
				// Blocks the calling loop until the preview reports the frame shown, so the view
				// paces demo frames.
				while(!_previewView.isUpdated())
				{
					
				}
			}
		}
	}

	public Context getContext()
	{
		return _contxt;
	}
	
	public int getLayoutId()
	{
		return R.layout.clockwidget_layout;
	}
	
	/**
	 * Starts a new update loop only when none exists or the last one was told to stop;
	 * synchronized with stopClock.
	 */
	public synchronized void startClock()
	{
		if(_updateThrd == null || !_updateThrd._isRunning)
		{
			_updateThrd = new UpdateThread();
			_updateThrd.setRunning(true);
			_updateThrd.start();
		}
	}
	
	public synchronized void stopClock()
	{
		if(_updateThrd!=null)
		{
			// The loop sees this only after its current sleep, up to one frame period or 15
			// seconds, because it is not interrupted.
			_updateThrd.setRunning(false);
			_updateThrd = null;
		}
	}
	
	/**
	 * Sends one frame bitmap to the app widget, then retires itself from _drawQueue and starts the
	 * next queued frame.
	 */
	private class FrameRenderThread implements Runnable
	{
		public Bitmap _imgFrame;
		
		private FrameRenderThread(Bitmap currentFrame)
		{
			_imgFrame = currentFrame;
		}
		
		public void run()
		{
			_isUpdating = true;
			
            RemoteViews rViews = new RemoteViews(_contxt.getPackageName(),R.layout.pendulamclock);
			
			rViews.setImageViewBitmap(R.id.ClockCanvasView,_imgFrame);
			
			_widgetMgr.updateAppWidget(_widgetId, rViews);
			
			_imgFrame = null;
			
			_isUpdating = false;
			
			// Thread.currentThread() is the Thread that updateWidget queued around this runnable,
			// so the removal finds it.
			pushNextFrame(null,Thread.currentThread());
		}
	}
	
	private UpdateThread _updateThrd;
	
	private class RenderThread extends Thread
	{
		public boolean _isRunning;
		
		private int RENDER_FPS = DEFAULT_FPS;
		
		public void setRunning(boolean value)
		{
			_isRunning = value;
		}
		
		public void run()
		{
			long elapsedTime;
			
			float deltaTime;
			
			long remain;
			
			RemoteViews rViews;
			
			Bitmap frame;
			
			float framePeriod = 1f/RENDER_FPS;
			
			while(_isRunning)
			{
				elapsedTime = System.currentTimeMillis();
				
				frame = getNextFrame();
				
				if(frame!=null)
				{
					rViews = new RemoteViews(_contxt.getPackageName(),R.layout.pendulamclock);
					
					rViews.setImageViewBitmap(R.id.ClockCanvasView,frame);
				
					_widgetMgr.updateAppWidget(_widgetId, rViews);
				}
				
				deltaTime = (System.currentTimeMillis() - elapsedTime)/1000f;
				
				if(framePeriod - deltaTime > 0)
				{
					remain = (long)((framePeriod - deltaTime) * 1000f);
					
					try
					{
						sleep(remain);
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
	}
	
	/**
	 * Drives the clock: it paces passes to getFPS and allows drawing only when the launcher is
	 * visible and the queue is short.
	 */
	private class UpdateThread extends Thread
	{
		public volatile boolean _isRunning;
		
		public void setRunning(boolean value)
		{
			_isRunning = value;
		}
		
		
		public void run()
		{
			long elapsedTime = 0;
			
			long btime;
			
			long remain;
			
			// Integer milliseconds: the default 120 fps gives 1000 / 120 = 8 ms per frame.
			long framePeriod = 1000/getFPS();
			
			// Allows up to three pending frames, or one when running at 1 fps.
			int minFrameSize = getFPS()==1?1:3;
			
			while(_isRunning)
			{
				btime = System.currentTimeMillis();
				
				// re-check every 15 seconds whether the home launcher is showing
				if(btime - elapsedTime > 15000)
				{
					// elapsedTime starts at 0, so the first pass checks at once.
					_isWidgetVisible = WidgetUtil.isHomeLauncher(_contxt);
					elapsedTime = btime;
					if(!_isWidgetVisible)
					{
						try
						{
							// While hidden, the loop sleeps 15 seconds per pass and draws nothing.
							sleep(15000);
						}
						catch (InterruptedException e)
						{
							
						}
					}
				}
				
				// With minFrameSize 3 and the lagging count, drawing continues while the recorded
				// count is 0, 1 or 2.
				if(_isWidgetVisible&&_drawQueueSize<minFrameSize)
				{
					prepareUi();
				
					drawUi();
				
					updateWidget();
				}
				
				// Time left in this frame after drawing; when drawing overran the period, the next
				// pass starts at once.
				remain = framePeriod - (System.currentTimeMillis() - btime);
				
				if(remain>0)
				{
					try
					{
						sleep(remain);
					}
					catch (InterruptedException e)
					{
						
					}
				}
			}
		}
	}
}
