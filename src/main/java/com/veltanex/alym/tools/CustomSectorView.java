/*
 * Draws a square progress ring: a background bitmap inset by 5 dp and, over it, a gradient-stroked
 * arc that starts at the top and grows 5 degrees per draw until it spans percent of a full circle.
 * Paint, arc bounds and the scaled bitmap are built on the first onDraw. Each draw then paints,
 * advances and clamps mSweep, and calls invalidate to request the next frame.
 */
package com.veltanex.alym.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.veltanex.alym.R;

/**
 * Draws a gradient arc over a scaled background bitmap, growing from the top until it covers
 * the given percentage of the full circle.
 */
public class CustomSectorView extends View {

	private static final float SWEEP_INC = 5;// 每次绘制圆弧的弧度
	/**
	 * drawArc measures angles clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock.
	 */
	private static final float START_INC = 270;// 绘制初始位置

	private float mSweep;// 当前圆弧转动的角度
	private RectF mOvals;// 外围大圆形
	private boolean mUseCenters;// 是否显示中心的圆形
	private Paint mPaints;// 画笔
	int offset;// 绘制位置偏移
	Bitmap bg;// 背景

	float percent = 80;// 百分比

	Context context;

	public CustomSectorView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 简单的说这个方法就是用来决定宽高的，EXACTLY一般是设置了明确的值或者是MATCH_PARENT,
		// AT_MOST表示子布局限制在一个最大值内，一般为WRAP_CONTENT。UNSPECIFIED表示子布局想要多大就多大,一般不会使用。
		int width = widthMeasureSpec;

		int height = heightMeasureSpec;

		// Both dimensions take the spec with the smaller size, so the view is square; e.g. width
		// 1080 and height 1500 both become the 1080 spec.
		if (MeasureSpec.getSize(width) > MeasureSpec.getSize(height)) {
			width = height;
		} else {
			height = width;
		}

		// 设置该view宽高相等
		super.onMeasure(width, height);

	}

	private void init(Context context) {

		int mPantWidth = context.getResources().getDimensionPixelSize(R.dimen.manager_strokewidt);// 圆弧笔的宽度
		mPaints = new Paint();// 实例化mPaint
		mPaints.setAntiAlias(true);// 设置是否使用抗锯齿功能
		// 实例画笔风格
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(mPantWidth);// 设置画笔宽度
		// 以视图中心为圆心的扫描渐变色，按位置设置色彩变换
		mPaints.setShader(new SweepGradient(getWidth() / 2, getHeight() / 2, new int[] { 0xFF69CF9C, 0xFFE6DE5B,
				0xFFFE8665, 0xFFFE695F, 0xFF50C7AC, 0xFF69CF9C }, new float[] { 0.10f, 0.2f, 0.6f,
				0.748f, 0.748f, 0.80f }));
		mOvals = new RectF(mPantWidth / 2, mPantWidth / 2, getWidth() - mPantWidth / 2, getWidth() - mPantWidth / 2);

		Bitmap bg_ = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_manage_yuan)).getBitmap();
		offset = dip2px(getContext(), 5);
		final int bitmapwidth = getWidth() - offset * 2;
		bg = Bitmap.createScaledBitmap(bg_, bitmapwidth, bitmapwidth, true);
	}

	public CustomSectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/** 绘制简单圆弧（可改变初始位置，渐变位置） */
	private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
		canvas.drawArc(oval, START_INC, mSweep, useCenter, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPaints == null) {
			// Built here rather than in a constructor because the sizes read during init are 0
			// before layout.
			init(context);
		}

		canvas.drawBitmap(bg, offset, offset, null);

		drawArcs(canvas, mOvals, mUseCenters, mPaints);// 绘制从上面开始转动的圆弧
		mSweep += SWEEP_INC;// 转动角度
		// With percent 80 the sweep is capped at 288 degrees, reached on the 58th step since 58
		// times 5 is 290.
		if (mSweep > 3.6f * percent) {
			mSweep = 3.6f * percent;
		}
		invalidate();
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 +
		// 0.5 = 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

}
