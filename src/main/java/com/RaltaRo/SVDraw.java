/*
 * Shows an image on a transparent surface layered above other views, with red guide lines.
 * surfaceChanged records the surface size into width and height, which every draw method uses to
 * place its lines, so drawing before the first size change places them as if the surface had zero
 * size. setImgPath loads the bitmap that doDraw paints; each draw method locks the canvas, clears
 * it to transparent, draws, and posts it.
 */
package com.RaltaRo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//显示图片
public class SVDraw extends SurfaceView implements SurfaceHolder.Callback {

	private String imgPath = "";

	protected SurfaceHolder sh;

	private Bitmap bmp;

	private int width, height;

	public SVDraw(Context context, AttributeSet attrs) {
		super(context, attrs);

		sh = getHolder();
		sh.addCallback(this);
		sh.setFormat(PixelFormat.TRANSPARENT);
		// Transparent pixel format plus top z-order let the views beneath show through wherever
		// nothing is drawn.
		setZOrderOnTop(true);

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	void clearDraw() {

		Canvas c = sh.lockCanvas();
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		sh.unlockCanvasAndPost(c);

	}

	public void doDraw() {

		// Without a decoded bitmap nothing is drawn and the previous frame stays on screen.
		if (bmp != null) {

			Canvas c = sh.lockCanvas();
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);

			c.drawBitmap(bmp, 0, 0, p);
			// Vertical lines sit 100 pixels either side of the centre; for a width of 720 they
			// fall at x = 260 and x = 460.
			c.drawLine(width / 2 - 100, 0, width / 2 - 100, height, p);
			c.drawLine(width / 2 + 100, 0, width / 2 + 100, height, p);

			Rect rec = c.getClipBounds();
			// Shrinking the clip bounds by one pixel keeps the right and bottom edges of the
			// border inside the canvas.
			rec.bottom--;
			rec.right--;
			p.setColor(Color.GRAY);
			p.setStrokeWidth(5);
			c.drawRect(rec, p);

			sh.unlockCanvasAndPost(c);

		}
	}

	public void drawLine() {
		Canvas c = sh.lockCanvas();
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.STROKE);

		c.drawLine(width / 2 - 100, 0, width / 2 - 100, height, p);
		c.drawLine(width / 2 + 100, 0, width / 2 + 100, height, p);

		sh.unlockCanvasAndPost(c);
	}

	public void drawRec() {
		Canvas c = sh.lockCanvas();
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.STROKE);

		// Frame spans 12.5% to 87.5% of the width and 20% to 80% of the height; on an 800×600
		// surface that is x 100–700 and y 120–480.
		c.drawLine((float) (0.125 * width), (float) (0.2 * height),
				(float) (0.875 * width), (float) (0.2 * height), p);
		c.drawLine((float) (0.875 * width), (float) (0.2 * height),
				(float) (0.875 * width), (float) (0.8 * height), p);
		c.drawLine((float) (0.125 * width), (float) (0.2 * height),
				(float) (0.125 * width), (float) (0.8 * height), p);
		c.drawLine((float) (0.125 * width), (float) (0.8 * height),
				(float) (0.875 * width), (float) (0.8 * height), p);

		sh.unlockCanvasAndPost(c);
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
		// Decoded at once; if the file can't be decoded bmp becomes null and doDraw draws nothing.
		bmp = BitmapFactory.decodeFile(imgPath);
	}

}
