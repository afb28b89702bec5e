/*
 * Turns Base64 text back into a string, optionally undoing a repeating-key XOR. It returns null
 * when the content or the key is empty.
 */
package app.core;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class TextDecoder {
	public static String decodeBase64(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		// The content is passed through StringTransforms.prepare first, and the decoded bytes are
		// read with the platform default charset.
		byte[] bytes = Base64.decode(StringTransforms.prepare(content), Base64.DEFAULT);
		return new String(bytes);
	}

	/**
	 * Decodes the Base64 content and XORs every byte with the repeating key.
	 */
	public static String decodeXor(String content, String key) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
			return null;
		}

		byte[] conData = Base64.decode(StringTransforms.prepare(content), Base64.DEFAULT);

		int keyLen = key.length();
		int conLen = conData.length;

		StringBuilder result = new StringBuilder();
		int keyIndex = 0;
		for (int i = 0; i < conLen; i++) {
			// Wraps the key position: with a 3-character key, bytes 0, 1, 2 and 3 use key
			// characters 0, 1, 2 and 0.
			if (keyIndex >= keyLen) {
				keyIndex %= keyLen;
			}

			int con = conData[i] ^ key.charAt(keyIndex);
			keyIndex++;

			// Each XOR result becomes one char, so the output has exactly one char per decoded
			// byte.
			result.append((char) con);
		}
		return result.toString();
	}

	public static String decodeXorFromJson(@NonNull JSONObject json, String fieldName, String key) {
		// A missing field yields optString's empty string, which decodeXor turns into null.
		return decodeXor(json.optString(fieldName), key);
	}
}
