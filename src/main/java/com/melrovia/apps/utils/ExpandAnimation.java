package com.melrovia.apps.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Toggles a panel open or closed by animating its bottom margin. A visible view collapses (bottom
 * margin from its current value to minus its height) and ends GONE; a GONE or INVISIBLE view is
 * made VISIBLE at once with a bottom margin of minus its height and expands to a margin of 0.
 * The view's layout params must be MarginLayoutParams (for example LinearLayout.LayoutParams).
 */
public class ExpandAnimation extends Animation {

	private View mAnimatedView;
	private ViewGroup.MarginLayoutParams mViewLayoutParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mIsClosing;
	private boolean mEndApplied = false;

	public ExpandAnimation(View _view, int _durationMs) {
		setDuration(_durationMs);
		mAnimatedView = _view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();

		int height = _view.getHeight();
		if (height == 0) {
			// Never laid out yet (it starts GONE), so measure it
			_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = _view.getMeasuredHeight();
		}

		mIsClosing = (_view.getVisibility() == View.VISIBLE);
		if (mIsClosing) {
			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = -height;
		}
		else {
			mMarginStart = -height;
			mMarginEnd = 0;
			mViewLayoutParams.bottomMargin = mMarginStart;
			_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		}
		else if (!mEndApplied) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			if (mIsClosing)
				mAnimatedView.setVisibility(View.GONE);
			mAnimatedView.requestLayout();
			mEndApplied = true;
		}
	}
}
