/*
 * Stand-in for the StandOut library's window (wei.mark.standout.ui.Window), which no package
 * registry serves here: the frame of one floating window, with the id body. A drag that no child
 * takes moves the window; a drag that starts in its bottom-right corner resizes it.
 */
package wei.mark.standout.ui;

import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.R;
import wei.mark.standout.StandOutWindow;

public class Window extends FrameLayout {

	final StandOutWindow service;
	final int id;
	boolean resizing;
	float downX, downY;
	int startX, startY, startWidth, startHeight;

	public Window(StandOutWindow service, int id) {
		super(service);
		this.service = service;
		this.id = id;
		setId(R.id.body);
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		return (WindowManager.LayoutParams) super.getLayoutParams();
	}

	boolean inCorner(MotionEvent event) {
		float corner = 32 * getResources().getDisplayMetrics().density;
		return event.getX() > getWidth() - corner && event.getY() > getHeight() - corner;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN && inCorner(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = getLayoutParams();
		if (params == null) return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resizing = inCorner(event);
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			startWidth = getWidth();
			startHeight = getHeight();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			if (resizing) {
				params.width = Math.max(1, startWidth + dx);
				params.height = Math.max(1, startHeight + dy);
			} else {
				params.x = startX + dx;
				params.y = startY + dy;
			}
			((WindowManager) service.getSystemService(android.content.Context.WINDOW_SERVICE)).updateViewLayout(this, params);
		}
		if (resizing) service.onResize(id, this, this, event);
		else service.onMove(id, this, this, event);
		return true;
	}
}
