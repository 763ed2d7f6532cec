/*
 * Draws a speedometer-style gauge: a grey arc with ticks and labels, a blue pointer triangle with
 * a hub circle, and a blue arc filled up to the current value. onMeasure fixes the padding,
 * radius, centre and arc rectangle, and onDraw reads all of them, so a layout pass must happen
 * before the first draw. setVelocity stores a value inside [mMin, mMax] and calls postInvalidate,
 * and onDraw then maps that value linearly onto the sweep. A single Paint is shared by every
 * drawing step, so each step sets its own style, width and colour first.
 */
package com.seltalia.gnews.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import java.util.Locale

private val TAG = LightDashboradView::class.java.simpleName

class LightDashboradView : View {

    /**
     * 提示语
     */
    private var mHeaderText = ""
    /**
     * 最大值
     */
    private var mMax: Int = 100

    private var mStrokeWidth: Float = 0.toFloat()  //刻度画笔的宽度
    private var mLength1: Int = 0  //长刻度的相对圆弧的长度
    private var mLength2: Int = 0  //刻度值的相对圆弧的长度
    /**
     * 绘制的起始角度
     **/
    private var mStartAngle = 150f

    /**
     * 刻度的个数
     */
    private var mSection = 8

    private var mPortion = 4

    /**
     * 圆弧扫过的角度
     */
    private var mSweepAngle = 240f
    /**
     * 当前最新显示的数字
     */
    private var mVelocity: Int = 0
    private var mSpeed = 0f
    private var mReadSpeedStr = "KB/s"
    private var mReadSpeed = 0f

    /**
     * mMin and mMax bound the values setVelocity accepts, and they are the ends of the linear
     * value-to-angle mapping in onDraw.
     */
    private var mMin: Int = 0

    private var mPadding: Int = 0
    private var mRadius: Int = 0  //整个圆弧的半径
    private var mPSRadius: Int = 0  //圆弧内侧的小半径
    private var mPLRadius: Int = 0  //圆弧内侧的大半径
    private var mCenterX: Float = 0.0f  //圆心x坐标
    private var mCenterY: Float = 0.0f //圆心y坐标

    private lateinit var mRectFArc: RectF  //最外侧圆弧所在矩形
    private lateinit var mRectFInnerArc: RectF  //圆弧内侧的圆弧所在矩形
    private lateinit var mRectText: Rect //刻度文本的矩形
    private lateinit var mPath: Path  //绘制指针的三角形路径
    private lateinit var mPaint: Paint
    private var mTexts: Array<String>? = null
    private lateinit var mContext: Context

    /**
     * Converts using the system display metrics rather than the view's context, and truncates the
     * result to Int.
     */
    private fun dp2px(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    private fun sp2px(sp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * 根据半径和刻度坐标获取坐标点
     *
     * @param radius 半径
     * @param angle  刻度所处坐标
     * @return 返回的坐标点的x和y坐标
     */
    fun getCoordinatePoint(radius: Int, angle: Float): Array<Float?> {
        val point = arrayOfNulls<Float>(2)
        var angle = angle
        val a1: Double
        if (angle < 90) {
            a1 = (angle * Math.PI / 180)
            point[0] = (mCenterX + radius * Math.cos(a1)).toFloat()
            point[1] = (mCenterY + radius * Math.sin(a1)).toFloat()
        } else if (angle == 90f) {
            point[0] = mCenterX
            point[1] = mCenterY + radius
        } else if (angle > 90 && angle < 180) {
            angle = 180 - angle
            a1 = (angle * Math.PI / 180)
            point[0] = (mCenterX - radius * Math.cos(a1)).toFloat()
            point[1] = (mCenterY + radius * Math.sin(a1)).toFloat()
        } else if (angle == 180f) {
            point[0] = mCenterX - radius
            point[1] = mCenterY
        } else if (angle > 180 && angle < 270) {
            angle = angle - 180
            a1 = (angle * Math.PI / 180)
            point[0] = (mCenterX - radius * Math.cos(a1)).toFloat()
            point[1] = (mCenterY - radius * Math.sin(a1)).toFloat()
        } else if (angle == 270f) {
            point[0] = mCenterX
            point[1] = mCenterY - radius
        } else {
            angle = 360 - angle
            a1 = (angle * Math.PI / 180)
            point[0] = (mCenterX + radius * Math.cos(a1)).toFloat()
            point[1] = (mCenterY - radius * Math.sin(a1)).toFloat()
        }
        return point
    }

    fun getVelocity() = mVelocity

    fun getmMax() = mMax

    fun getmPortion() = mPortion

    fun getmSection() = mSection

    /**
     * Both shorter constructors delegate to the three-argument one, which does all the setup.
     */
    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        mContext = context
        mStrokeWidth = dp2px(3).toFloat() //刻度画笔的宽度
        // Tick length inward from the radius, and the label radius offset one line below it;
        // onDraw and onMeasure both measure these from mRadius.
        mLength1 = (mStrokeWidth + dp2px(15)).toInt()  //长刻度的相对圆弧的长度
        mLength2 = (mLength1 + dp2px(8))  //刻度值的相对圆弧的长度
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mRectFArc = RectF()
        mPath = Path()
        mRectFInnerArc = RectF()
        mRectText = Rect()
        // Nine labels, one per tick; onDraw indexes them with 0..mSection.
        mTexts = arrayOf("0", "1", "2", "5", "10", "20", "50", "80", "100")
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mPaint.style = Paint.Style.STROKE
        // The background arc is four stroke widths wide and is drawn first, so the blue value arc
        // drawn at the end covers it.
        mPaint.strokeWidth = mStrokeWidth * 4f
        mPaint.color = Color.parseColor("#E2E2E2")
        // 画刻度盘的外弧及短刻度盘
        canvas.drawArc(mRectFArc, mStartAngle, mSweepAngle, false, mPaint)
        // The start and end points of the first tick, at angle mStartAngle, on a circle centred at
        // padding + stroke + radius, which equals the width / 2 used for mCenterX. The tick runs
        // from the full radius inward by mLength1. Using mStartAngle - 180 = -30 gives startY = c
        // + R * 0.5, the lower-left end of the arc.
        val startX = (mPadding + mStrokeWidth
                + mRadius
                * (1 - Math.cos(Math.toRadians((mStartAngle - 180).toDouble())))).toFloat()
        val startY = (mPadding + mStrokeWidth
                + mRadius
                * (1 - Math.sin(Math.toRadians((mStartAngle - 180).toDouble())))).toFloat()

        val endX = (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * Math.cos(Math.toRadians(
            (mStartAngle - 180).toDouble()))).toFloat()
        val endY = (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * Math.sin(Math.toRadians(
            (mStartAngle - 180).toDouble()))).toFloat()
        // Each pass rotates the canvas one section further around the centre and redraws the same
        // tick, adding mSection ticks after the first one. restore undoes all the rotations before
        // the labels are drawn.
        canvas.save()
        mPaint.strokeWidth = mStrokeWidth
        mPaint.color = Color.parseColor("#E2E2E2")
        canvas.drawLine(startX, startY, endX, endY, mPaint)
        // 画刻度线
        val angle = mSweepAngle * 1.0f / mSection // 将圆弧分成等分，求取每一等份的角度
        for (i in 0 until mSection) {
            canvas.rotate(angle, mCenterX, mCenterY)
            canvas.drawLine(startX, startY, endX, endY, mPaint)
        }
        canvas.restore()

        mPaint.textSize = sp2px(14).toFloat()
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.parseColor("#E2E2E2")
        val averageAngle = mSweepAngle * 1.0f / mSection // 将圆弧分成等分，求取每一等份的角度
        // The labels sit at radius mRadius - mLength2, inside the ticks. Alignment depends on the
        // angle modulo 360: 150, 180 and 210 align LEFT; 330, 360 (which becomes 0) and 390 (which
        // becomes 30) align RIGHT; 240, 270 and 300 align CENTER.
        for (i in 0..mSection) {
            val currentAngle = mStartAngle + i * averageAngle
            val point = getCoordinatePoint(mRadius - mLength2, currentAngle)
            // 将具体刻度的角度转化到0---359之间
            val a = currentAngle % 360
            if (a > 135 && a < 225) {
                mPaint.textAlign = Paint.Align.LEFT
            } else if (a >= 0 && a < 45 || a > 315 && a <= 360) {
                mPaint.textAlign = Paint.Align.RIGHT
            } else {
                mPaint.textAlign = Paint.Align.CENTER
            }
            // When the header text is empty, mRectText keeps the bounds of "0" measured in
            // onMeasure, and that height is used for the offsets below.
            if (!TextUtils.isEmpty(mHeaderText)) {
                mPaint.getTextBounds(mHeaderText, 0, mTexts!![i].length, mRectText)
            }
            val height = mRectText.height()
            // The vertical and horizontal offsets are in integer pixels, because height is an Int
            // and height / 2 truncates. Labels 3 and mSection - 3 (angles 240 and 300) are also
            // shifted sideways by half a height.
            if (i <= 1 || i >= mSection - 1) {
                canvas.drawText(mTexts!![i], point[0]!!, point[1]!! + height / 2, mPaint)
            } else if (i == 3) {  //第4个刻度值的字体
                canvas.drawText(mTexts!![i], point[0]!! + height / 2, point[1]!! + height, mPaint)
            } else if (i == mSection - 3) { //倒数第4个刻度值的字体
                canvas.drawText(mTexts!![i], point[0]!! - height / 2, point[1]!! + height, mPaint)
            } else {  //其它刻度值
                canvas.drawText(mTexts!![i], point[0]!!, point[1]!! + height, mPaint)
            }
        }

        // 当前值对应的角度
        mPaint.color = Color.parseColor("#E2E2E2")
        mPaint.style = Paint.Style.FILL
        // Linear mapping from value to angle: a value of 50 on 0..100 gives 150 + 240 * 50 / 100 =
        // 270, straight up.
        var currentAngle = mStartAngle + mSweepAngle * (mVelocity - mMin) / (mMax - mMin)

        // 画指示三角形
        val l = dp2px(18)
        mPath.reset()
        // The triangle's tip lies on the pointer radius mPLRadius. Its two base corners lie 18dp
        // from the centre, at right angles to the pointer on either side, so the base passes
        // through the centre, where the hub circle then covers it.
        var point = getCoordinatePoint(mPLRadius, currentAngle)
        mPath.moveTo(point[0]!!, point[1]!!)
        point = getCoordinatePoint(l, currentAngle - 90)
        mPath.lineTo(point[0]!!, point[1]!!)
        point = getCoordinatePoint(l, currentAngle + 90)
        mPath.lineTo(point[0]!!, point[1]!!)
        mPath.close()
        mPaint.color = Color.parseColor("#0097F7")
        canvas.drawPath(mPath, mPaint)
        // 画中间的圆
        mPaint.color = Color.parseColor("#0097F7")
        canvas.drawCircle(mCenterX, mCenterY, dp2px(24).toFloat(), mPaint)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStrokeWidth * 4f

        //当前值对应的圆弧
        mPaint.color = Color.parseColor("#0097F7")
        // Uses the same linear fraction as the pointer, so the blue arc ends at the triangle's
        // direction.
        canvas.drawArc(mRectFArc, mStartAngle, mSweepAngle * (mVelocity - mMin) / (mMax - mMin), false, mPaint)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 取四个方向上的padding最大值，避免用户只设置其中几个方向上的padding却导致padding不相等
        // 不足之处在于无法单独地设置四个方向上的padding
        mPadding = Math.max(
                Math.max(paddingLeft, paddingTop), Math.max(paddingRight, paddingBottom))
        setPadding(mPadding, mPadding, mPadding, mPadding)
        val measureWidth = View.resolveSize(dp2px(230), widthMeasureSpec)
        // Example at density 1 with no padding: a width of 230 and a stroke of 3 give R = (230 -
        // 6) / 2 = 112 and a centre of (115, 115).
        mRadius = (((measureWidth - 2 * mPadding) - mStrokeWidth * 2) / 2).toInt()

        mCenterX = measureWidth / 2.0f
        // The centre sits half the width down as well, so the circle stays round and its bottom is
        // cut off by the measured height. It is set first: the height below is measured from it.
        mCenterY = measureWidth / 2.0f
        // The height stops just below the arc's lower ends: in the example, 115 + 112 * sin 30 =
        // 171, plus 6 and 20, gives 197.
        setMeasuredDimension(measureWidth,
            ((getCoordinatePoint(mRadius, mStartAngle)[1])!!
                    + 2 * mStrokeWidth + 20).toInt())
        // A square rectangle inset by three stroke widths: 9..221 in the example, a radius of 106.
        // With its 12px stroke the arc band spans radius 100 to 112, so the ticks start at its
        // outer edge.
        mRectFArc.set(
                paddingLeft + 3 * mStrokeWidth, paddingTop + 3 * mStrokeWidth,
                measuredWidth.toFloat() - paddingRight - 3 * mStrokeWidth,
                measuredWidth.toFloat() - paddingBottom - 3 * mStrokeWidth)
        mPaint.textSize = sp2px(14).toFloat()
        // Measures the height of a single digit at the label size; onDraw reuses it for the label
        // offsets.
        mPaint.getTextBounds(0.toString(), 0, 1, mRectText)
        mRectFInnerArc.set(
                (paddingLeft + mLength2 + mRectText.height() + dp2px(30)).toFloat(),
                (paddingTop + mLength2 + mRectText.height() + dp2px(30)).toFloat(),
                (measuredWidth - paddingRight - mLength2 - mRectText.height() - dp2px(30)).toFloat(),
                (measuredWidth - paddingBottom - mLength2 - mRectText.height() - dp2px(30)).toFloat()
        )
        // The pointer tip reaches 40dp short of the outer radius.
        mPLRadius = mRadius - dp2px(40)
        mPSRadius = dp2px(23)
    }

    /**
     * The rate is divided by 1024 and rounded to two decimals through a Locale.US string, so the
     * decimal point is always '.' when it is parsed back. For example, 2048 stores 2.00 with
     * "Mb/s", while 512 stays at 512 with "Kb/s".
     */
    fun setVelocity(mVelocity: Int, mReadSpeed: Float) {
        var speed = mReadSpeed / 1024
        speed = String.format(Locale.US, "%.2f", speed).toFloat()
        mSpeed = speed
        if (mReadSpeed > 1024) {
            this.mReadSpeed = speed
            mReadSpeedStr = "Mb/s"
        } else {
            this.mReadSpeed = mReadSpeed
            mReadSpeedStr = "Kb/s"
        }
        // An unchanged value causes no redraw. A value outside [mMin, mMax] is ignored and the
        // previous one stays. postInvalidate allows calls from threads other than the UI thread.
        if (this.mVelocity != mVelocity) {
            if (mVelocity >= mMin && mVelocity <= mMax) {
                this.mVelocity = mVelocity
                postInvalidate()
            }
        }

    }

}
