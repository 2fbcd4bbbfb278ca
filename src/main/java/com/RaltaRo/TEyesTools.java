/*
 * Static helpers for photo files: a timestamp string with a random suffix, an in-place rescale,
 * rotate and rewrite of an image file, and reading a whole file into a Base64 string through
 * TBase64.
 */
package com.RaltaRo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TEyesTools {

	/**
	 * Builds a four-digit year, then two-digit month, day, 24-hour hour, minute and second, then
	 * four random digits, 18 characters in all; Date.getYear counts from 1900 and getMonth from 0,
	 * hence the +1900 and +1.
	 */
	public static String GetTimeStamp() {

		Date now = new Date();

		double dRand = Math.random() * 10000;
		// Math.random is below 1, so dRand is below 10000; the modulo keeps iRand in 0..9999, and
		// %04d pads, for example, 42 to "0042".
		int iRand = ((int) dRand) % 10000;
		String strRand = String.format("%04d", iRand);

		String strTimeStamp =

		Integer.toString(now.getYear() + 1900) +

		((now.getMonth() + 1) < 10 ? "0" : "") +

		Integer.toString(now.getMonth() + 1) +

		(now.getDate() < 10 ? "0" : "") +

		Integer.toString(now.getDate()) +

		(now.getHours() < 10 ? "0" : "") +

		Integer.toString(now.getHours()) +

		(now.getMinutes() < 10 ? "0" : "") +

		Integer.toString(now.getMinutes()) +

		(now.getSeconds() < 10 ? "0" : "") +

		Integer.toString(now.getSeconds())

		+ strRand;

		return strTimeStamp;
	}

	public static void CompressSourceImageFile(String strImageFileName)
			throws IOException {

		Bitmap bmpSource = BitmapFactory.decodeFile(strImageFileName);
		if (bmpSource == null) {
			// not an image: the file stays as it is
			throw new IOException("cannot decode " + strImageFileName);
		}

		// The source file is deleted once its pixels are in memory, and the scaled copy is then
		// written under the same name; if opening the output fails, the caller gets the exception
		// and no file remains.
		File file = new File(strImageFileName);
		file.delete();

		int iSize = 0;

		if (bmpSource.getHeight() > bmpSource.getWidth()) {
			iSize = bmpSource.getHeight();
		} else {
			iSize = bmpSource.getWidth();
		}

		// Fits the longer side to the screen width and never enlarges: a 2000x1500 photo with
		// width 480 gives 0.24, so 480x360, while a 300x200 photo keeps 1.0.
		float fRate = (float) TDeviceInfo.SCREENWIDTH / (float) iSize;

		if (fRate > 1.0f) {
			fRate = 1.0f;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(fRate, fRate);
		// The rotation follows the scale and turns the result 90 degrees, so width and height
		// swap: 480x360 comes out 360x480.
		matrix.postRotate(90);

		Bitmap bmpDest = Bitmap.createBitmap(bmpSource, 0, 0,
				bmpSource.getWidth(), bmpSource.getHeight(), matrix, true);

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

		// Always writes JPEG at quality 100, whatever the input format; errors from flush and
		// close are only printed.
		bmpDest.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes one byte array from File.length and encodes it with TBase64; a missing file yields an
	 * empty string instead of an exception.
	 */
	public static String GetBase64StringFromFile(String strFileName)
			throws IOException {

		String strBase64 = "";

		File file = new File(strFileName);
		if (!file.exists()) {
			return strBase64;
		}

		long iSourceFileLen = file.length();

		FileInputStream fis = new FileInputStream(file);
		byte[] pBytes = new byte[(int) iSourceFileLen];
		fis.read(pBytes);
		fis.close();
		strBase64 = TBase64.encode(pBytes, 0, (int) iSourceFileLen);

		return strBase64;
	}

}
