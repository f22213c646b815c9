/*
 * Draws a ring-shaped progress indicator: a full background circle, plus an arc that starts at the
 * top and sweeps clockwise by the percentage held in mProgress. The constructor reads stroke
 * widths, colors, an optional two-color gradient and the starting progress from XML attributes.
 * onMeasure must run before onDraw, because it builds the square drawing bounds and the gradient
 * shader from the measured size. Progress is either set directly or animated from 0 to 100 with an
 * overshoot, and a listener hears once when the animation nears its end.
 */
package com.soltenia.topik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.soltenia.topik.R;

public class CircularProgressView extends View {
    /**
     * 圆形进度条画笔
     */
    private Paint mBackPaint, mProgPaint,progressPaint;

    /**
     * Square bounds of the ring, inset by padding and by the thicker stroke; null until onMeasure
     * runs.
     */
    private RectF mRectF;
    /**
     * 当前进度
     */
    private int mProgress;

    /**
     * 渐变色数组
     */
    private int[] mColorArray;

    /**
     * Center and a radius eight pixels inside half the smaller side, all recomputed in onMeasure.
     */
    private int centerX;
    private int centerY;
    private int circleRadius;
    public CircularProgressView(Context context) {
        this(context, null);
    }

    /**
     * Optional listener, told once per animated setProgress call; may be null.
     */
    private OnAnimatedResult onAnimatedResult;

    public void setOnAnimatedResult(OnAnimatedResult onAnimatedResult) {
        this.onAnimatedResult = onAnimatedResult;
    }

    public CircularProgressView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute must be read before ta.recycle() at the end of the constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
//初始化圆的paint
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(false);
        // Both strokes default to 10 px; the background defaults to opaque white and the progress
        // to opaque blue.
        mBackPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressView_backWidth,10));
        mBackPaint.setColor(ta.getColor(R.styleable.CircularProgressView_backColor,0xFFFFFFFF));
//进度的paint
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(false);
        mProgPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressView_progWidth,10));
        mProgPaint.setColor(ta.getColor(R.styleable.CircularProgressView_progColor,0xFF0000FF));

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(false);
        progressPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressView_progWidth,10));
        progressPaint.setColor(getResources().getColor(R.color.mainColor));
//进度条颜色渐变
        int startGradientColor = ta.getColor(R.styleable.CircularProgressView_startGradientColor, -1);
        int endGradientColor = ta.getColor(R.styleable.CircularProgressView_endGradientColor, -1);
        // -1 marks a missing attribute, but it equals opaque white 0xFFFFFFFF, so a white endpoint
        // also disables the gradient.
        if (startGradientColor != -1 && endGradientColor != -1) {
            mColorArray = new int[2];
            mColorArray[0] = startGradientColor;
            mColorArray[1] = endGradientColor;
        } else {
            mColorArray = null;
        }

        // Percent value, not clamped, so anything outside 0..100 is drawn as given.
        mProgress = ta.getInteger(R.styleable.CircularProgressView_progress, 0);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getMeasuredWidth() - paddingLeft - paddingRight;
        int height = getMeasuredHeight() - paddingTop - paddingBottom;

        // Example: 200x150 with no padding and strokes 10 and 20 gives size 150-20=130,
        // pl=(200-130)/2=35, pt=10, so the rect spans 35,10 to 165,140.
        int size = (width > height ? height : width);
        Paint paint;
        // Strokes are centered on the arc, so the thicker width is subtracted to keep both rings
        // inside the view.
        paint = mBackPaint.getStrokeWidth() > mProgPaint.getStrokeWidth() ? mBackPaint : mProgPaint;
        int strokeWidth = (int) paint.getStrokeWidth();
        size -= strokeWidth;
        int pl = getPaddingLeft() + (width - size) / 2;
        int pt = getPaddingTop() + (height - size) / 2;

        mRectF = new RectF(pl, pt, pl + size, pt + size);

        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        circleRadius = Math.min(getMeasuredWidth(),getMeasuredHeight()) / 2;
        circleRadius = circleRadius - 8;
        if (null != mColorArray && mColorArray.length > 1) {
            // Vertical gradient from y=0 to y=measured width, mirrored beyond that;
            // setProgColor(String) keeps mColorArray, so a later measure pass puts the gradient
            // back.
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sweep uses integer math: progress 37 gives 13320/100 = 133 degrees, and start angle
        // 270 is twelve o'clock.
        super.onDraw(canvas);
        //绘制外圆
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
//绘制进度
        canvas.drawArc(mRectF, 270, 360 * mProgress / 100, false, mProgPaint);

        progressPaint.setStrokeWidth(6);
        progressPaint.setStyle(Paint.Style.FILL);

        Log.d("=================",(float) (360 * mProgress / 100)+"    mProgress");
        // The /2, /180 and *2 reduce to (sweep-90)*π/180, the arc's end angle in radians from
        // three o'clock; progress 50 gives 90 degrees, π/2.
        float angle = (float) ((360 * mProgress / 100-90.0f)/2 / 180.0f*2* Math.PI);
        float cx = (float) (Math.cos(angle));
        float cy = (float) (Math.sin(angle));
    }

    public int getProgress(){
        return mProgress;
    }

    /**
     * Does not stop a running animation, whose next frame overwrites this value.
     */
    public void setProgress(int progress){
        this.mProgress = progress;
        invalidate();
    }

    /**
     * Always animates from 0 to 100 over time milliseconds; a time of zero or less jumps straight
     * to 100.
     */
    public void setProgress(final int progress, long time){
        if(time <= 0){
            this.setProgress(100);
            return;
        }
        Log.i("TOPIK","mProgress:"+mProgress);
        // Each call makes its own animator, so overlapping calls both write mProgress.
        final ValueAnimator ani = ValueAnimator.ofInt(0, 100);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Belongs to this listener only, so each call can fire endAnimated once.
            private boolean ended;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (int) animation.getAnimatedValue();
                // With the overshoot interpolator the value passes 100 before settling, so the
                // first value above 98 counts as done and the callback fires once; every frame,
                // the final 100 included, is redrawn.
                if(mProgress > 98 && !ended){
                    ended = true;
                    if (onAnimatedResult != null) {
                        onAnimatedResult.endAnimated();
                    }
                }
                invalidate();
            }
        });
        // The overshoot makes the sweep pass 360 for a while, which still draws a full ring.
        ani.setInterpolator(new OvershootInterpolator());
        ani.setDuration(time);
        ani.start();
    }

    public interface OnAnimatedResult{
        void endAnimated();
    }

    /**
     * 设置内圆圈的宽度
     *
     * @param width
     */
    public void setBackWidth(int width) {
        // Only redraws; mRectF keeps its old inset until the next measure, so a much thicker
        // stroke can be clipped.
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置内圆圈的颜色
     *
     * @param color
     */
    public void setBackColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        mBackPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * 设置进度条的宽度
     *
     * @param width
     */
    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置进度条的单色颜色
     *
     * @param color
     */
    public void setProgColor(String color) {
        mProgPaint.setColor(Color.parseColor(color));
        // A shader overrides the paint color, so it is cleared for the solid color to show.
        mProgPaint.setShader(null);
        invalidate();
    }

    /**
     * 设置进度条的渐变色颜色
     */
    public void setProgColor(@ColorRes int startGradientColorRes, @ColorRes int endGradientColorRes) {
        mColorArray = new int[]{ContextCompat.getColor(getContext(), startGradientColorRes)
                , ContextCompat.getColor(getContext(), endGradientColorRes)};
        // Before the first measure the width is 0; onMeasure later rebuilds the shader from
        // mColorArray.
        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    /**
     * 设置进度条的渐变色颜色
     */
    public void setProgColor(@ColorRes int[] colorRes) {
        // A null array or one with fewer than two entries changes nothing; null positions space
        // the colors evenly.
        if (null != colorRes && colorRes.length >= 2) {
            mColorArray = new int[colorRes.length];
            for (int i = 0; i < colorRes.length; i++) {
                mColorArray[i] = ContextCompat.getColor(getContext(), colorRes[i]);
            }
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(),
                    mColorArray, null, Shader.TileMode.MIRROR));
            invalidate();
        }
    }
}
