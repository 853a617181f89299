/*
 * Renders text as a QR code bitmap. ZXing's QRCodeWriter builds a BitMatrix at the requested size,
 * and each matrix cell is copied as a black or white pixel. An encoding failure yields null.
 */
package com.weldato.hourglasstime

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object QREncoder {
    fun encodeToQrCode(text: String, width: Int, height: Int): Bitmap? {
        val bitMatrix: BitMatrix = try {
            QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        } catch (e: WriterException) {
            // Only WriterException becomes null; other exception types reach the caller.
            return null
        }
        // RGB_565 stores two bytes per pixel, and pure black and white need no alpha.
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).apply {
            for (x in 0 until bitMatrix.width)
                for (y in 0 until bitMatrix.height)
                    setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }
}
