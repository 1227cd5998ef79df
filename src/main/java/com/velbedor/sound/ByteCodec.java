/*
 * Two static helpers around Android's Base64 with the NO_WRAP flag; decode reverses encode.
 */
package com.velbedor.sound;

import android.util.Base64;

/**
 * Base64 on one line, no line breaks, for DesCrypto's keys and cipher text.
 */
public final class ByteCodec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
