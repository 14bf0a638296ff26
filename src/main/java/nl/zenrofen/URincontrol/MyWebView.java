/*
 * A WebView that watches for horizontal swipes starting near the left or right edge and, on one,
 * hides the LinearLayout held in box instead of handing the touch to the page. Touch events pass
 * through the gesture detector first. onFling sets flinged, and onTouchEvent reads and clears it
 * to decide whether the WebView itself sees the event. A scroll change sends a single log entry
 * while scrollLogged is false.
 */
package nl.zenrofen.URincontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MyWebView extends WebView {

	Context context;
	LinearLayout box;

	Boolean flinged = false;

	Boolean scrollLogged = true;
	String scrollName = null;

	private static final int SWIPE_MIN_DISTANCE = 320;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	GestureDetector gestureDetector;

    public MyWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyWebView(final Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
    }
    
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Only flings starting at x <= 80 or x >= 1200 pixels are handled. A start at x = 500
            // returns false and is ignored.
            if(e1.getX() < 1200 && e1.getX() > 80) {
                return false;
            }
            // Too much vertical drift means the gesture is not a horizontal swipe.
            if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // Either direction closes the box. For example, a swipe from x = 40 to x = 400 covers
            // 360 > 320 pixels, so with velocityX above 200 the box is hidden.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                closePopup();
                flinged = true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                closePopup();
                flinged = true;
            }
            return true;
        }
    };

	@Override 
	public boolean onTouchEvent(MotionEvent event){
		gestureDetector.onTouchEvent(event);
        // A detected fling consumes this event and resets the flag, so the WebView does not also
        // scroll or click on it.
        if(flinged) {
            flinged = false;
            return true;
        }
		return super.onTouchEvent(event);
	}

    public void closePopup() {
		if(box != null) {
			box.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    	super.onScrollChanged(x, y, oldX, oldY);
    	if(!scrollLogged) {
    		Client.sendLog("scroll information","scrollt in: " + scrollName );
    		scrollLogged = true;
    	}
	}
	

}
