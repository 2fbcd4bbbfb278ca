/*
 * A white-backed image view set up by one of two calls: SetAsProductBitmap sizes the image to a
 * third of (screen width - 30) with a grey outline, while SetAsProductDetailBitmap sizes it to
 * half and stores the text that draw prints beside it. draw reads the public fields on every pass
 * and, in detail mode, writes m_buttonLocationLeft and m_buttonLocationTop for outside code to
 * place a button below the text. GetHashCode stands apart: an upper-case hex MD5 of a string.
 */
package com.RaltaRo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Draws a bitmap stretched into m_pRect, with an optional frame. When m_iImageType is 1, it also
 * draws the title, source and (unless m_iDisplayPrice is 0) price to the right of the image.
 */
public class TImageViewProductDetail extends ImageView {
	private String namespace = "http://shadow.com";

	/**
	 * Destination of the whole bitmap in view coordinates; the bitmap is stretched to fill it
	 * whatever its aspect ratio.
	 */
	public RectF m_pRect = new RectF(0.0f, 0.0f, 480.0f, 480.0f);

	public float m_fRadiusX = 10.0f;

	public float m_fRadiusY = 10.0f;

	public float m_fFrameSize = 8.0f;

	public boolean m_bDrawFrame = false;

	public Bitmap m_pBitmap = null;

	/**
	 * Bounds the text column and picks the font: 14 px at 320 or below, 20 px above.
	 */
	public int SCREENWIDTH = 480;

	public int m_iFrameColor = Color.WHITE;

	public String m_strProductTitle = null;
	public String m_strProductSrc = null;

	public String m_strProductPrice = null;
	
	public String m_strProductWebURL = null;
	
	public String m_strProductSrcName = null;
	public String m_strProductListPrice = null;

	public String m_strProductRecordCount = null;

	public int m_iImageType = 0;
	public int m_iDisplayPrice = 1;

	public TImageViewProductDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When false, draw paints nothing, not even ImageView's content, and only sets a white
	 * background.
	 */
	public boolean m_bDrawable = true;
	
	public int m_buttonLocationLeft = 0;
	public int m_buttonLocationTop = 0;

	@Override
	public void draw(Canvas canvas) {

		if (m_bDrawable) {

			Paint paint = new Paint();

			super.draw(canvas);

			if (m_pBitmap != null) {

				canvas.drawBitmap(m_pBitmap, new Rect(0, 0,
						m_pBitmap.getWidth(), m_pBitmap.getHeight()), m_pRect,
						paint);

				// remove white border of the image
				paint.setColor(m_iFrameColor);
				paint.setStrokeWidth(m_fFrameSize);
				paint.setStyle(Paint.Style.STROKE);

				canvas.drawRect(m_pRect, paint);
			}

			// Draws a second, rounded outline on the same rect; both setup calls set the radii to
			// 0, so it comes out square.
			if (m_bDrawFrame) {
				paint.setColor(m_iFrameColor);
				paint.setStrokeWidth(m_fFrameSize);
				paint.setStyle(Paint.Style.STROKE);

				canvas.drawRoundRect(m_pRect, m_fRadiusX, m_fRadiusY, paint);

			}

			if (m_iImageType == 1) {

				Paint paintText = new Paint();

				paintText.setARGB(255, 220, 78, 18);
				if (SCREENWIDTH <= 320)
					paintText.setTextSize(14);
				else
					paintText.setTextSize(20);
				paintText.setTypeface(Typeface.DEFAULT_BOLD);
				paintText.setAntiAlias(true);
				// Detail mode needs a non-null title, source and price, and the price must parse
				// as an int, or draw throws.
				int iTextTotalLength = m_strProductTitle.length();

				// With SCREENWIDTH 480 the image ends at 225, so text starts at 240, 30 px below
				// the image top, and wraps at 225 px.
				float fTextDrawLeft = m_pRect.right + 15;
				float fTextDrawTop = m_pRect.top + 30;
				float fTextMaxWidth = SCREENWIDTH - fTextDrawLeft - 15;
				int iTextLine = 0;
				int iStartLinePos = 0;

				// wrap the title into lines that fit beside the image
				int i = 0;
				// Measures the title from the line start up to but not including i; once that is
				// too wide, it draws the part before i-1, which fitted on the previous pass, and
				// starts the next line there. Lines sit 20 px apart whatever the font size.
				for (i = 0; i < m_strProductTitle.length(); i++) {

					String strLineText = m_strProductTitle.substring(
							iStartLinePos, i);
					float iSubStringWidth = paintText.measureText(strLineText);
					if (iSubStringWidth > fTextMaxWidth) {
						strLineText = m_strProductTitle.substring(
								iStartLinePos, i - 1);
						iStartLinePos = i - 1;
						canvas.drawText(strLineText, fTextDrawLeft, fTextDrawTop
								+ iTextLine * 20, paintText);
						iTextLine++;
					}
				}

				// After the loop i equals the title length, so this draws the rest; an empty title
				// draws no line.
				if (iStartLinePos < i) {
					String strLineText = m_strProductTitle.substring(
							iStartLinePos, i);
					canvas.drawText(strLineText, fTextDrawLeft, fTextDrawTop
							+ iTextLine * 20, paintText);

					iTextLine++;

				}		

				// Leaves a blank line before the source; the two increments after the source leave
				// one before the price.
				iTextLine++;

				String strProductSource = m_strProductSrc;

				paintText.setARGB(255, 220, 78, 18);
				if (SCREENWIDTH <= 320)
					paintText.setTextSize(14);
				else
					paintText.setTextSize(20);
				canvas.drawText(strProductSource, fTextDrawLeft, fTextDrawTop
						+ iTextLine * 20, paintText);

				iTextLine++;
				iTextLine++;

				// Treats the price as an integer count of hundredths and drops the remainder:
				// "12345" becomes 123 and then "123.00".
				String strProductPrice = Integer.toString(Integer
						.parseInt(m_strProductPrice) / 100)
						+ ".00";

				paintText.setARGB(255, 220, 78, 18);
				if (SCREENWIDTH <= 320)
					paintText.setTextSize(14);
				else
					paintText.setTextSize(20);
				// the service's price_dispaly flag: 0 hides the price
				if (m_iDisplayPrice != 0)
					canvas.drawText(strProductPrice, fTextDrawLeft, fTextDrawTop
							+ iTextLine * 20, paintText);	
				
				// Computed even when the price is hidden, so the button keeps the same place below
				// the price line.
				m_buttonLocationLeft =(int)(fTextDrawLeft);
				m_buttonLocationTop = (int)(fTextDrawTop + iTextLine * 20 + paintText.getTextSize());

				return;

			}

		} else {
			this.setBackgroundColor(Color.WHITE);
		}

	}

	public void SetAsProductBitmap(int iScreenWidth) {

		SCREENWIDTH = iScreenWidth;
		this.setBackgroundColor(Color.WHITE);

		// Integer division: width 480 gives (480-30)/3 = 150, so the rect is (2,0,150,150).
		m_pRect = new RectF(2.0f, 0.0f, (float) ((SCREENWIDTH - 30) / 3),
				(float) ((SCREENWIDTH - 30) / 3));

		m_fRadiusX = 0.0f;

		m_fRadiusY = 0.0f;

		m_fFrameSize = 2.0f;

		m_iFrameColor = Color.GRAY;

		m_bDrawFrame = true;
	}

	public void SetAsProductDetailBitmap(int iScreenWidth,
			String ProductTitle, String ProductListPrice,
			String ProductPrice, String ProductRecordCount,
			String ProductSrc, int iDisplayPrice) {

		m_strProductTitle = ProductTitle;
		m_strProductSrc = ProductSrc;

		m_strProductPrice = ProductPrice;
		m_strProductListPrice = ProductListPrice;
		m_strProductRecordCount = ProductRecordCount;

		SCREENWIDTH = iScreenWidth;

		// Width 480 gives (2,0)... rather (10,10,225,225); m_bDrawFrame is left as it was, so only
		// the straight outline after the bitmap is drawn unless set elsewhere.
		m_pRect = new RectF(10.0f, 10.0f, (float) ((SCREENWIDTH - 30) / 2),
				(float) ((SCREENWIDTH - 30) / 2));

		m_fRadiusX = 0.0f;

		m_fRadiusY = 0.0f;

		m_fFrameSize = 2.0f;

		m_iFrameColor = Color.GRAY;

		m_iImageType = 1;

		m_iDisplayPrice = iDisplayPrice;
	}

	private int color = Color.GRAY;

	/**
	 * Hashes the UTF-8 bytes of strSource with MD5 and returns 32 upper-case hex digits, two per
	 * digest byte.
	 */
	public String GetHashCode(String strSource) {

		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(strSource.getBytes("UTF-8"));
		}

		catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		}

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// A byte below 16 gives one hex digit, so a zero is added: 0x0a becomes "0a", later
			// "0A".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			}

			else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString().toUpperCase();
	}
}
