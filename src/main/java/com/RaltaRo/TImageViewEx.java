/*
 * An ImageView that draws a bitmap turned and offset, shades everything outside an adjustable crop
 * rectangle rectFrame, and lets a single finger drag any of its four edges. onTouchEvent picks the
 * edge on ACTION_DOWN, moves it on ACTION_MOVE and lets go on ACTION_UP; each edge change calls
 * ReflashRects, which places four small handles at the edge midpoints, and draw cuts the frame and
 * handles out of the shade. Taps in the bottom corners of a square of side iSCREENWIDTH change
 * m_iRotate, which draw applies about the bitmap centre; outside code sets iSCREENWIDTH, which
 * starts at 0.
 */
package com.RaltaRo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TImageViewEx extends ImageView {

	public int iSCREENWIDTH = 0;
	public int iSCREENHEIGHT = 0;

	public RectF rectFrame = new RectF(20, 20, 280, 280);

	public RectF rectImg = new RectF(0, 0, 480, 480);

	public int iImageW = 0;
	public int iImageH = 0;

	final int MOVELEFT = 0;
	final int MOVERIGHT = 1;
	final int MOVETOP = 2;
	final int MOVEBOTTOM = 3;

	/**
	 * A touch must lie strictly less than 30 px from an edge line to grab it.
	 */
	final int IRANG = 30;

	/**
	 * -1 means no edge is held; otherwise one of the MOVE constants, set on ACTION_DOWN and
	 * cleared on ACTION_UP.
	 */
	int iMoveLine = -1;

	/**
	 * m_iRotate is in degrees; iRotateX and iRotateY offset the bitmap in draw.
	 */
	public int m_iRotate = 0;
	public float iRotateX = 0;
	public float iRotateY = 0;
	protected Bitmap m_bmpBitmap;
	public int m_iRotateDir = -1;

	/**
	 * Sets a white 8 px stroke for outlines and grey at alpha 200 for the shade; the handles keep
	 * their all-zero initial rects until ReflashRects runs.
	 */
	public TImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setAlpha(150);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(8.0f);

		paintFill.setColor(Color.GRAY);
		paintFill.setAlpha(200);

	}

	public TImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setAlpha(150);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(8.0f);

		paintFill.setColor(Color.GRAY);
		paintFill.setAlpha(200);

	}

	/**
	 * Unlike the other two, this constructor places the handles around the frame at once; with
	 * those they stay empty rects until ReflashRects runs.
	 */
	public TImageViewEx(Context context) {
		super(context);

		paint.setAlpha(150);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(8.0f);

		paintFill.setColor(Color.GRAY);
		paintFill.setAlpha(200);

		rectMovePoints = new RectF[4];

		rectMovePoints[0] = new RectF(0, 0, 0, 0);

		rectMovePoints[1] = new RectF(0, 0, 0, 0);

		rectMovePoints[2] = new RectF(0, 0, 0, 0);

		rectMovePoints[3] = new RectF(0, 0, 0, 0);

		this.ReflashRects();
	}

	/**
	 * Keeps the bitmap for draw without passing it to ImageView, and resets the handles to
	 * zero-size rects, so they vanish until an edge is dragged or ReflashRects is called.
	 */
	public void setImageBitmapEx(Bitmap bmp) {

		m_bmpBitmap = bmp;

		rectMovePoints = new RectF[4];

		rectMovePoints[0] = new RectF(0, 0, 0, 0);

		rectMovePoints[1] = new RectF(0, 0, 0, 0);

		rectMovePoints[2] = new RectF(0, 0, 0, 0);

		rectMovePoints[3] = new RectF(0, 0, 0, 0);

	}

	/**
	 * Returns a new bitmap turned about its centre and recycles the input when a new one was made,
	 * so callers must use only the return value; for 0 degrees, a null bitmap or an
	 * OutOfMemoryError, the input is returned unchanged.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {

		if (degrees != 0 && b != null) {

			Matrix m = new Matrix();
			m.postScale(1, 1);

			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);

			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);

				Log.v("b.width", "b.height:" + b.getWidth() + "	b.height:"
						+ b.getHeight());
				Log.v("b2.width", "b2.height:" + b2.getWidth() + "	b2.height:"
						+ b2.getHeight());

				// Bitmap.createBitmap can hand back the same object; recycling it then would
				// destroy the result.
				if (b != b2) {

					b.recycle();

					b = b2;
				}

			}

			catch (OutOfMemoryError ex) {

			}

		}
		return b;
	}

	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);

		if (m_bmpBitmap != null && !m_bmpBitmap.isRecycled()) {

			// The turn about the bitmap centre applies first, then the offset; drawing after
			// super.draw puts it above ImageView's own content.
			Matrix transform = new Matrix();

			transform.setTranslate(iRotateX, iRotateY);

			transform.preRotate(m_iRotate, m_bmpBitmap.getWidth() / 2,
					m_bmpBitmap.getHeight() / 2);

			canvas.drawBitmap(m_bmpBitmap, transform, null);

		}

		// shade everything outside the crop frame and its handles
		Path pPath = new Path();

		// With inverse even-odd filling, a point is shaded only when it lies inside an even number
		// of the rects, so the frame interior and each handle stay clear.
		pPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

		pPath.addRect(this.rectFrame, Path.Direction.CW);

		pPath.addRect(this.rectMovePoints[0], Path.Direction.CW);

		pPath.addRect(this.rectMovePoints[1], Path.Direction.CW);

		pPath.addRect(this.rectMovePoints[2], Path.Direction.CW);

		pPath.addRect(this.rectMovePoints[3], Path.Direction.CW);

		canvas.drawPath(pPath, paintFill);

		// outline the rects themselves: stroked with the inverse fill type, all but the outline
		// would be painted over the photo
		pPath.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(pPath, paint);

	}

	/**
	 * Shared by draw for every pass: paint outlines the rects, paintFill shades the outside.
	 */
	Paint paint = new Paint();

	Paint paintFill = new Paint();

	// there for draw and ReflashRects whichever constructor ran
	private RectF[] rectMovePoints = { new RectF(0, 0, 0, 0), new RectF(0, 0, 0, 0), new RectF(0, 0, 0, 0), new RectF(0, 0, 0, 0) };

	/**
	 * Centres an 8x8 handle on the outside of each edge: for the default frame (20,20,280,280)
	 * handle 0 is (12,146,20,154), the left edge at midpoint 150 plus or minus 4. It must run
	 * after every change to rectFrame, or the handles stay at their old places.
	 */
	public void ReflashRects() {

		rectMovePoints[0].left = rectFrame.left - 8f;

		rectMovePoints[0].right = rectFrame.left;

		rectMovePoints[0].top = rectFrame.top + (rectFrame.bottom - rectFrame.top)
				/ 2f - 4f;

		rectMovePoints[0].bottom = rectFrame.top + (rectFrame.bottom - rectFrame.top)
				/ 2f + 4f;

		rectMovePoints[1].left = rectFrame.right;

		rectMovePoints[1].right = rectFrame.right + 8f;

		rectMovePoints[1].top = rectFrame.top + (rectFrame.bottom - rectFrame.top)
				/ 2f - 4f;

		rectMovePoints[1].bottom = rectFrame.top + (rectFrame.bottom - rectFrame.top)
				/ 2f + 4f;

		rectMovePoints[2].left = rectFrame.left + (rectFrame.right - rectFrame.left)
				/ 2f - 4f;

		rectMovePoints[2].right = rectFrame.left + (rectFrame.right - rectFrame.left)
				/ 2f + 4f;

		rectMovePoints[2].top = rectFrame.top - 8f;

		rectMovePoints[2].bottom = rectFrame.top;

		rectMovePoints[3].left = rectFrame.left + (rectFrame.right - rectFrame.left)
				/ 2f - 4f;

		rectMovePoints[3].right = rectFrame.left + (rectFrame.right - rectFrame.left)
				/ 2f + 4f;

		rectMovePoints[3].top = rectFrame.bottom;

		rectMovePoints[3].bottom = rectFrame.bottom + 8f;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only exactly two pointers are skipped; one or three or more run the logic below, which
		// reads the first pointer's coordinates.
		int iPointCount = event.getPointerCount();

		if (iPointCount == 2) {
			// a two-finger touch moves nothing
		}

		else {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Edges are tried left, right, top, bottom and the first within IRANG wins: with
				// frame (20,20,280,280) a touch at (40,100) grabs the left edge since 20 < 30. The
				// other coordinate must lie within the frame's span, so a touch outside a corner
				// grabs nothing.
				if (Math.abs(rectFrame.left - event.getX()) < IRANG
						&& event.getY() >= rectFrame.top
						&& event.getY() <= rectFrame.bottom) {
					iMoveLine = MOVELEFT;
				}

				else if (Math.abs(rectFrame.right - event.getX()) < IRANG
						&& event.getY() >= rectFrame.top
						&& event.getY() <= rectFrame.bottom) {
					iMoveLine = MOVERIGHT;
				}

				else if (Math.abs(rectFrame.top - event.getY()) < IRANG
						&& event.getX() >= rectFrame.left
						&& event.getX() <= rectFrame.right) {
					iMoveLine = MOVETOP;
				}

				else if (Math.abs(rectFrame.bottom - event.getY()) < IRANG
						&& event.getX() >= rectFrame.left
						&& event.getX() <= rectFrame.right) {
					iMoveLine = MOVEBOTTOM;
				}

				float ptX = event.getX();
				float ptY = event.getY();

				// touching the bottom-left or bottom-right corner turns the image
				if (ptX > 0 && ptX < 64 && ptY > iSCREENWIDTH - 64
						&& ptY < iSCREENWIDTH) {

					m_iRotate++;

					m_iRotate++;

				}

				if (ptX > iSCREENWIDTH - 64 && ptX < iSCREENWIDTH
						&& ptY > iSCREENWIDTH - 64 && ptY < iSCREENWIDTH) {

					m_iRotate--;

					m_iRotate--;

				}

			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				iMoveLine = -1;
				m_iRotateDir = -1;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				switch (iMoveLine) {
				case MOVELEFT:
					// Moves that would bring left and right within 8 px, or top and bottom within
					// 30 px, are ignored rather than clamped: with right at 280, a left edge
					// dragged to 275 stays put, as 275 is not below 272.
					if (event.getX() < rectFrame.right - 8f) {
						rectFrame.left = event.getX();
						ReflashRects();
					}

					break;
				case MOVERIGHT:

					if (event.getX() > rectFrame.left + 8f) {
						rectFrame.right = event.getX();
						ReflashRects();
					}

					break;
				case MOVETOP:

					if (event.getY() < rectFrame.bottom - 30f) {
						rectFrame.top = event.getY();
						ReflashRects();
					}

					break;
				case MOVEBOTTOM:

					if (event.getY() > rectFrame.top + 30f) {
						rectFrame.bottom = event.getY();
						ReflashRects();
					}

					break;
				}

			}
		}

		// Redraws after every event; returning true keeps the move and up events of the gesture
		// coming.
		this.invalidate();

		return true;
	}
}
