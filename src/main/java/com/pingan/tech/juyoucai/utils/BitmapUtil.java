/*
 * Converts between bitmaps and encoded bytes: encoding always writes PNG, where the quality of 100
 * has no effect because PNG is lossless, and decoding accepts any format BitmapFactory reads.
 */
package com.pingan.tech.juyoucai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Bitmap转PNG字节数组
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节数组转Bitmap
     */
    public static Bitmap getBitmapFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Null bytes throw a NullPointerException, and data that cannot be decoded gives null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }
}
