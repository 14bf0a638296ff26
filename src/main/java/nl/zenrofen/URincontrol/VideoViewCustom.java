/*
 * Ignores the parent's measure specs and reports the size that UrgencyActivity last passed to
 * setDimensions, so it can switch between the inline and full-screen sizes.
 */
package nl.zenrofen.URincontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose measured size is forced to the dimensions set via setDimensions.
 */
public class VideoViewCustom extends VideoView {

	public VideoViewCustom(Context context) {
		super(context);
	}

	private int mForceHeight = 0;
	private int mForceWidth = 0;

	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoViewCustom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setDimensions is called, both fields are zero, so the view measures 0 by 0.
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
	
}
