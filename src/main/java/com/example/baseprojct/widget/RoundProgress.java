/*
 * Draws a circular progress ring with an optional percentage label in its middle. Colors, text
 * size, ring width, max, label visibility and a stroke or fill style come from the
 * RoundProgressBar attributes, read once in the constructor. Each onDraw first lazily computes the
 * ring geometry from the view width, then draws the background circle, then the label (only in
 * STROKE style), then a progress arc swept from angle 0. The synchronized setters change the max
 * and the progress, and setNowProgress posts a redraw so it can be called off the UI thread.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.example.baseproject.R;

/**
 * 带百分比的圆形进度条
 * 
 */
public class RoundProgress extends View {
	/*
	 * 画笔对象
	 */
	private Paint mPaint = new Paint();

	// views
    /**
     * 中间进度百分比的字符串的颜色
     */
    private int mIntColorText;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float  mFltTextSize;

    /**
     * 圆形的颜色
     */
    private int mIntColorRound;

    /**
     * 圆形进度条颜色
     */
    private int mIntColorRoundProgress;

    /**
     * 最大进度
     */
    private int mIntMax;

    /**
     * 当前进度
     */
    private int mIntNowProgress;

    /**
     * 是否显示中间的进度
     */
    private boolean mBlnIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;
    /**
     * 圆形进度条线宽
     */
    private float mFltRoundWidth;
    
    /**
     * 圆心x坐标
     */
    private int mIntCent;
    /**
     * 半径
     */
    private int mIntRadius;
    /**
     * 进度文件y坐标
     */
    private float mFltTxtY;

    /**
     * 外部区域（指圆形进度条的外切正方形）
     */
    private RectF mRect;

    /**
     * These values are matched against the style attribute and in onDraw's switch; any other value
     * draws the background ring only.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /**
         * 获取自定义属性和默认值
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        mIntColorRound = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        mIntColorRoundProgress = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,
                Color.GREEN);
        mIntColorText = typedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        // These defaults are raw pixel values, not scaled dp or sp.
        mFltTextSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        mFltRoundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        mIntMax = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        mBlnIsDisplayable = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 初始化
         */
        init();
        //圆环颜色
        mPaint.setColor(mIntColorRound);
        // One Paint is shared by every drawing step, so each step sets the style, width and color
        // it needs before drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mFltRoundWidth);
        mPaint.setAntiAlias(true); //消除锯齿
        canvas.drawCircle(mIntCent, mIntCent, mIntRadius, mPaint); //画出圆环
        /**
         * 画进度百分比
         */
        if (mBlnIsDisplayable && style == STROKE) {
            // The paint style is still STROKE here, so the label is drawn as an outline with a
            // hairline width rather than the ring width.
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mIntColorText);
            mPaint.setTextSize(mFltTextSize);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体

            // For example, progress 37 of max 150 gives 100.0f*37/150 = 24.67, truncated to 24.
            int percent = (int) (100.0f * mIntNowProgress / mIntMax);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
            float textWidth = mPaint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            
            // The label is centered horizontally by subtracting half its measured width; the
            // baseline y was set in init as the center plus half the text size.
            canvas.drawText(percent + "%", mIntCent - textWidth / 2.0f , mFltTxtY, mPaint); 
        }
        /**
         * 画圆弧 ，画圆环的进度
         */
        mPaint.setStrokeWidth(mFltRoundWidth); //设置圆环的宽度
        mPaint.setColor(mIntColorRoundProgress);  //设置进度的颜色
       
        switch (style) {
            case STROKE: {
                mPaint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer math: progress 25 of max 100 gives 360*25/100 = 90
                // degrees, drawn clockwise from the 3 o'clock position.
                canvas.drawArc(mRect, 0, 360 * mIntNowProgress / mIntMax, false, mPaint);  //根据进度画圆弧
                break;
            }
            case FILL: {
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With useCenter true the arc is drawn as a filled wedge; zero progress draws
                // nothing.
                if(mIntNowProgress !=0)
                    canvas.drawArc(mRect, 0, 360 * mIntNowProgress / mIntMax, true, mPaint);
                break;
            }
        }
        
    }
    /**
     * 初始化
     */
    private void init() {
    	// Geometry is computed on the first draw and reused while mIntCent is nonzero. Both center
    	// coordinates use half the width: width 200 and ring width 10 give center 100, radius 95
    	// and a rect from 5 to 195, so the stroke's outer edge meets the view's edge.
    	if(mIntCent==0){
            mIntCent = getWidth() / 2; //获取圆心的x坐标
            mIntRadius = (int) (mIntCent - mFltRoundWidth / 2); //圆环的半径
            mFltTxtY = mIntCent + mFltTextSize/2;
            int intRadiusA=mIntCent-mIntRadius;
            int intRadiusB=mIntCent+mIntRadius;
            mRect=new RectF(intRadiusA, intRadiusA, intRadiusB, intRadiusB);
    	}
    }

    public  synchronized int getMax() {
        return mIntMax;
    }

    /**
     * 设置进度的最大值
     * @param max
     */
    public synchronized void setMax(int max) throws Exception {
    	// Zero is refused, since the draw divides by the max; the current progress is not
    	// re-clamped and no redraw is posted.
    	if(max<=0)
				throw new Exception("mIntMax 不允许小于等于0");
        this.mIntMax = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getNowProgress() {
        return mIntNowProgress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * @param progress
     */
    public synchronized void setNowProgress(int progress) {
        // Negative progress is rejected; values above the max are clamped to it, so 120 with max
        // 100 stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > mIntMax) {
            progress = mIntMax;
        }
        if (progress <= mIntMax) {
        	mIntNowProgress=progress ;
            // postInvalidate schedules the redraw on the UI thread, so callers may set progress
            // from a worker thread.
            postInvalidate();
        }
    }
}
