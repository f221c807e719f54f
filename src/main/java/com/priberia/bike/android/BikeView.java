package com.priberia.bike.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priberia.bike.BSuperManager;
import com.priberia.graphics.Painter;

public class BikeView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	private Context context;

	/**
	 * 30 ms gives about 33 frames per second.
	 */
	private int period = 30; // period between drawing in _ms

	// the frame rate is 1000/period
	// Maximum number of updates done without rendering when the
	// loop falls behind.
	private int MAX_FRAME_SKIPS = 5;
	// While this value is true, the main thread keeps running;
	// when it is false, the main thread ends
	private volatile boolean running = false;

	private BSuperManager manager = null;

	private boolean canvasSet = false;
	private Painter p;

	// the SurfaceView holder
	private SurfaceHolder holder;
	private Thread animator;

	// Constructor used when this view is inflated from a layout
	public BikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = this.getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.requestFocus();
	}

	// KEYBOARD - KEYCODE_BACK and KEYCODE_MENU

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (manager != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return manager.backEvent();
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return manager.menuEvent();
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	// touch events
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (manager != null) {
			if (actionCode == MotionEvent.ACTION_DOWN
					|| actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				// The pointer index comes from the action bits; MOVE below reports every pointer,
				// since one move event covers all of them.
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pid = event.getPointerId(pointerIndex);
				float x = event.getX(event.findPointerIndex(pid));
				float y = event.getY(event.findPointerIndex(pid));
				manager.pressEvent(pid,(int)x, (int)y);
			} else if (actionCode == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					int pid = event.getPointerId(i);
					float x = event.getX(event.findPointerIndex(pid));
					float y = event.getY(event.findPointerIndex(pid));
					manager.moveEvent(pid,(int)x, (int)y);
				}
			} else if (actionCode == MotionEvent.ACTION_UP
					|| actionCode == MotionEvent.ACTION_POINTER_UP) {
				int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int pid = event.getPointerId(pointerIndex);
				float x = event.getX(event.findPointerIndex(pid));
				float y = event.getY(event.findPointerIndex(pid));
				manager.releaseEvent(pid,(int)x, (int)y);
			}

		}

		// Returning true for every event is what keeps later MOVE and UP events for a gesture
		// coming to this view.
		return true;
	}

	private Canvas c = null;

	private void gamePaint() {
		try {
			c = holder.lockCanvas(null);
			if (c != null) {
				// The painter is handed a canvas only on the first successful lock.
				if (!canvasSet) {
					((AndroidPainter) this.p).setCanvas(c);
					canvasSet = true;
				}
				if (manager != null) {
					manager.render(p);
				}
			} else {
				System.out.println("Canvas null, cannot paint");
			}
		} finally {
			// Important!
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Relies on surfaceCreated, which sets the manager, coming before any surfaceChanged.
		manager.setSize(width, height);
        ((BikeActivity)context).addAds();
		// Size changes while running reuse the running thread.
		if (!running) {
			running = true;
			animator = new Thread(this);
			animator.start();
		}
		requestFocus();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		manager = ((BikeActivity) context).getManager();

		p = ((BikeApplication) context.getApplicationContext()).getPainter();
		if (p == null) {
			p = new AndroidPainter();
		}
		requestFocus();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		endAnimatorThread();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			endAnimatorThread();
		} else if (!running && holder.getSurface().isValid()) {
			// Focus back on a surface that stayed: no surfaceChanged follows to restart the loop.
			running = true;
			animator = new Thread(this);
			animator.start();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	private void endAnimatorThread() {
		boolean retry = true;
		running = false;
		// the animator thread may not have been started yet
		while (retry && animator != null) {
			try {
				animator.join();
				retry = false;
			} catch (Exception e) {
			}
		}
		((BikeApplication) context.getApplicationContext()).getManager()
				.viewDestroyed();
		((BikeApplication) context.getApplicationContext()).getResourceReader()
				.releaseImmediateResources();
		((BikeApplication) context.getApplicationContext())
				.savePainter((AndroidPainter) p);
	}

	// Main game loop 
	// The frames of the animation are drawn inside the while loop.
	@Override
	public void run() {
		// Fixed-step loop: each pass does two updates and one render, then sleeps for what is left
		// of the period.
		long beforeTime = System.currentTimeMillis();
		long afterTime, timeDiff, sleepTime;
		int overSleepTime = 0;
		int excess = 0;

		while (running) {
			if (manager != null) {
				manager.gameUpdate();
				manager.gameUpdate();
			}

			gamePaint();

			afterTime = System.currentTimeMillis();
			timeDiff = afterTime - beforeTime;
			// Oversleep from the previous pass is subtracted: asking for 10 ms and sleeping 12 ms
			// shortens the next sleep by 2 ms.
			sleepTime = (period - timeDiff) - overSleepTime;
			if (sleepTime > 0) { // some time left in this cycle
				try {
					Thread.sleep(sleepTime); // already in ms
				} catch (InterruptedException ex) {
				}

				overSleepTime = (int) ((System.currentTimeMillis() - afterTime)
						- sleepTime);
			} else { // sleepTime <= 0; the frame took longer than the period
				// A 45 ms frame gives sleepTime -15, adding 15 to excess; once excess exceeds 30,
				// extra updates run below.
				excess -= sleepTime; // store excess time value
				overSleepTime = 0;

				// If the game is taking too long, update the game state
				// without rendering it, to get the updates/sec nearer to
				// the required FPS.
			}

			beforeTime = System.currentTimeMillis();

			int skips = 0; // number of frames being skipped
			// Each extra update without rendering takes one period off excess, at most 5 per pass.
			while ((excess > period) && (skips < MAX_FRAME_SKIPS)) {
				excess -= period;
				if (manager != null) {
					manager.gameUpdate();
				}
				skips++;
			}
		}
	}

}
