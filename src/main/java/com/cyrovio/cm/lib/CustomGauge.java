package com.cyrovio.cm.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyrovio.cm.R;

/**
 * Arc gauge view. ratio and the divider geometry are computed only in the attribute constructor,
 * so later angle or value setters do not update them.
 */
public class CustomGauge extends View {

    /** The current value. (Between the start and end value). */
    private int value;

    /** The start angle. */
    private int startAngle;

    /** The sweep angle. */
    private int sweepAngle;

    /** The current angle. */
    private int currentAngle;

    /** The start value. */
    private int startValue;

    /** The end value. */
    private int endValue;

    /** The stroke color. */
    private int strokeColor;

    /** The stroke width. */
    private float strokeWidth;

    /** The stroke cap. Values: BUTT and ROUND */
    private String strokeCap;

    /** The dashed line width. In Degrees. */
    private int dividerSweep;

    /** The dividers number. */
    private int dividerCount;

    /** The dashed line color. */
    private int dividerColor;

    /** The point size. In Degrees. */
    private int pointSize;

    /** The start color of the point. */
    private int pointStartColor;

    /** The end color of the point. */
    private int pointEndColor;

    /** The rect. */
    private RectF rect;

    /** The paint that is used to draw the arcs. */
    private Paint paint;

    /** The ratio. */
    private double ratio;

    /** The divider angle */
    private int dividerStepAngle;

    private boolean dividerDrawFirst, dividerDrawLast;

    /**
     * Instantiates a new gauge.
     *
     * @param context
     *            The context.
     */
    public CustomGauge(Context context) {
        // Without attributes every field stays zero, including ratio, so setValue leaves the angle
        // at startAngle.
        super(context);
        initPaint();
    }

    /**
     * Instantiates a new gauge.
     *
     * @param context
     *            The context.
     * @param attributeSet
     *            The attribute set.
     */
    public CustomGauge(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The second argument of each call is the default.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.CustomGauge, 0, 0);
        setStrokeWidth(typedArray.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth, 10.0f));
        setStrokeColor(typedArray.getColor(R.styleable.CustomGauge_gaugeStrokeColor, ContextCompat.getColor(context, android.R.color.darker_gray)));
        setStrokeCap(typedArray.getString(R.styleable.CustomGauge_gaugeStrokeCap));
        setStartAngle(typedArray.getInt(R.styleable.CustomGauge_gaugeStartAngle, 0));
        setSweepAngle(typedArray.getInt(R.styleable.CustomGauge_gaugeSweepAngle, 360));
        setStartValue(typedArray.getInt(R.styleable.CustomGauge_gaugeStartValue, 0));
        setEndValue(typedArray.getInt(R.styleable.CustomGauge_gaugeEndValue, 1000));
        setPointSize(typedArray.getInt(R.styleable.CustomGauge_gaugePointSize, 0));
        setPointStartColor(typedArray.getColor(R.styleable.CustomGauge_gaugePointStartColor, ContextCompat.getColor(context, android.R.color.white)));
        setPointEndColor(typedArray.getColor(R.styleable.CustomGauge_gaugePointEndColor, ContextCompat.getColor(context, android.R.color.white)));

        int divider = typedArray.getInt(R.styleable.CustomGauge_gaugeDividerSize, 0);
        setDividerColor(typedArray.getColor(R.styleable.CustomGauge_gaugeDividerColor, ContextCompat.getColor(context, android.R.color.white)));
        int dividerStep = typedArray.getInt(R.styleable.CustomGauge_gaugeDividerStep, 0);
        setDividerDrawFirst(typedArray.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawFirst, true));
        setDividerDrawLast(typedArray.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawLast, true));

        // ratio is degrees per value unit, so a sweep of 360 over 0..1000 gives 0.36. A reversed
        // range makes it negative, and equal start and end values give an infinite ratio.
        double absSweep = Math.abs(sweepAngle);
        int absVal = Math.abs(endValue - startValue);
        ratio = absSweep / (endValue - startValue);
        // All of this is integer arithmetic. A range of 1000 with divider 10 gives marks 360/100 =
        // 3 degrees wide. dividerStep 10 gives 100/10 = 10 steps of 36 degrees. dividerStep must
        // be nonzero and divider no larger than the range, or the division throws.
        if(divider > 0){
            dividerSweep = (int) (sweepAngle / Math.abs(absVal / divider));
            dividerCount = 100 / dividerStep;
            dividerStepAngle = sweepAngle / dividerCount;
        }
        typedArray.recycle();
        initPaint();
    }

    /**
     * Init the paint.
     */
    private void initPaint() {
        // Width and cap are fixed into the paint here, so later setStrokeWidth or setStrokeCap
        // calls do not reach it. Colors are reapplied in onDraw.
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // A cap other than BUTT or ROUND keeps the Paint default.
        if (TextUtils.isEmpty(strokeCap) || strokeCap.equals("BUTT")) {
            paint.setStrokeCap(Paint.Cap.BUTT);
        } else if (strokeCap.equals("ROUND")) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setStyle(Paint.Style.STROKE);
        rect = new RectF();

        // This runs after the attributes are set, so the gauge starts at startValue with no
        // progress.
        value = startValue;
        currentAngle = startAngle;
    }

    /**
     * Gets the divider color.
     *
     * @return The divider color.
     */
    public int getDividerColor(){
        return dividerColor;
    }

    /**
     * Gets the end value.
     *
     * @return The end value.
     */
    public int getEndValue(){
        return endValue;
    }

    /**
     * Gets the point end color.
     *
     * @return The point end color.
     */
    public int getPointEndColor(){
        return pointEndColor;
    }

    /**
     * Gets the point size.
     *
     * @return The point size.
     */
    public int getPointSize(){
        return pointSize;
    }

    /**
     * Gets the point start color.
     *
     * @return The point start color.
     */
    public int getPointStartColor(){
        return pointStartColor;
    }

    /**
     * Gets the start angle.
     *
     * @return The start angle.
     */
    public int getStartAngle(){
        return startAngle;
    }

    /**
     * Gets the start value.
     *
     * @return The start value.
     */
    public int getStartValue(){
        return startValue;
    }

    /**
     * Gets the stroke cap.
     *
     * @return The stroke cap.
     */
    public String getStrokeCap(){
        return strokeCap;
    }

    /**
     * Gets the stroke color.
     *
     * @return The stroke color.
     */
    public int getStrokeColor(){
        return strokeColor;
    }

    /**
     * Gets the stroke width.
     *
     * @return The stroke width.
     */
    public float getStrokeWidth(){
        return strokeWidth;
    }

    /**
     * Gets the sweep angle.
     *
     * @return The sweep angle.
     */
    public int getSweepAngle(){
        return sweepAngle;
    }

    /**
     * Gets the value.
     *
     * @return The value.
     */
    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pl = getPaddingLeft();
        float pr = getPaddingRight();
        float pt = getPaddingTop();
        float pb = getPaddingBottom();
        float w = getWidth() - (pr + pl);
        float h = getHeight() - (pb + pt);
        float r;
        float l, t, rr, b;

        // The bounds use the padded content size. For a 200 by 200 area, r is 100 and the rect is
        // exactly that area.
        if (w > h)
            r = w / 2;
        else
            r = h / 2;

        l = (w / 2 - r) + pl;
        t = (h / 2 - r) + pt;
        rr = l + w;
        b = t + h;
        rect.set(l, t, rr, b);

        paint.setColor(strokeColor);
        // The paint is shared, so the shader left by the foreground must be cleared before a
        // plain-color arc is drawn.
        paint.setShader(null);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

        /** Draws the foreground. */
        paint.setColor(pointStartColor);
        // The gradient runs from pointEndColor at the bottom-right corner to pointStartColor at
        // the top-left.
        paint.setShader(new LinearGradient(getWidth(), getHeight(), 0, 0, pointEndColor, pointStartColor,
                Shader.TileMode.CLAMP));
        if(pointSize > 0){
            // A point of pointSize degrees is centered on currentAngle. Within half a point of the
            // start it begins at currentAngle instead: with start 135 and size 10, angle 138 draws
            // 138 to 148.
            if (currentAngle > startAngle + pointSize / 2)
                canvas.drawArc(rect, currentAngle - pointSize / 2, pointSize, false, paint);
            else
                canvas.drawArc(rect, currentAngle, pointSize, false, paint);
        }
        else{
            // At startValue a 1 degree sliver keeps the empty gauge visible.
            if (value == startValue)
                canvas.drawArc(rect, startAngle, 1, false, paint);
            else
                canvas.drawArc(rect, startAngle, currentAngle - startAngle, false, paint);
        }

        if (dividerSweep > 0) {
            paint.setColor(dividerColor);
            paint.setShader(null);
            // Marks sit at startAngle + i * dividerStepAngle. With 10 steps and both flags on, 11
            // marks span 0 to 360 degrees from the start.
            int first = dividerDrawFirst ? 0 : 1;
            int last = dividerDrawLast ? dividerCount + 1: dividerCount;
            for (int i = first; i < last; i++)
                canvas.drawArc(rect, startAngle + dividerStepAngle * i, dividerSweep, false, paint);
        }

    }

    /**
     * Sets the divider color.
     *
     * @param color
     *            The divider color.
     */
    public void setDividerColor(int color){
        this.dividerColor = color;
    }

    /**
     * Set the divider first drawn status
     * Default is true
     *
     * @param firstDrawn draw the first divider or not
     */
    public void setDividerDrawFirst(boolean firstDrawn)
    {
        this.dividerDrawFirst = firstDrawn;
    }

    /**
     * Set the divider last drawn status
     * Default is true
     *
     * @param lastDrawn draw the last divider or not
     */
    public void setDividerDrawLast(boolean lastDrawn)
    {
        this.dividerDrawLast=lastDrawn;
    }

    /**
     * Sets the end value.
     *
     * @param endValue
     *            The end value.
     */
    public void setEndValue(int endValue){
        this.endValue = endValue;
    }

    /**
     * Sets the point end color
     *
     * @param color
     *            The point color
     */
    public void setPointEndColor(int color){
        this.pointEndColor = color;
    }

    /**
     * Sets the point size (Dash angle).
     *
     * @param pointSize
     *            The point size.
     */
    public void setPointSize(int pointSize){
        this.pointSize = pointSize;
    }

    /**
     * Sets the point color.
     *
     * @param color
     *            The point color.
     */
    public void setPointStartColor(int color){
        this.pointStartColor = color;
    }

    /**
     * Sets the start angle.
     *
     * @param startAngle
     *            The start angle.
     */
    public void setStartAngle(int startAngle){
        this.startAngle = startAngle;
    }

    /**
     * Sets the start value.
     *
     * @param startValue
     *            The start value.
     */
    public void setStartValue(int startValue){
        this.startValue = startValue;
    }

    /**
     * Sets the stroke cap.
     *
     * @param strokeCap
     *            The stroke cap.
     */
    public void setStrokeCap(String strokeCap){
        this.strokeCap = strokeCap;
    }

    /**
     * Sets the stroke color.
     *
     * @param strokeColor
     *            The stroke color.
     */
    public void setStrokeColor(int strokeColor){
        this.strokeColor = strokeColor;
    }

    /**
     * Sets the stroke width.
     *
     * @param strokeWidth
     *            The stroke width.
     */
    public void setStrokeWidth(float strokeWidth){
        this.strokeWidth = strokeWidth;
    }

    /**
     * Sets the sweep angle.
     *
     * @param sweepAngle
     *            The sweep angle.
     */
    public void setSweepAngle(int sweepAngle){
        this.sweepAngle = sweepAngle;
    }

    /**
     * Sets the value.
     *
     * @param value
     *            The value.
     */
    public void setValue(final int value) {
        this.value = value;
        // The angle is truncated to int: start 135, ratio 0.36 and value 500 give 135 + 180 = 315.
        // invalidate redraws with the new angle.
        currentAngle = (int) (startAngle + (this.value - startValue) * ratio);
        invalidate();
    }
}
