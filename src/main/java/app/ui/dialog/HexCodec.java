/*
 * Converts bytes to lowercase hexadecimal text, two characters per byte with the high nibble
 * first, so the output is twice the input length.
 */
package app.ui.dialog;

public class HexCodec {

	public static HexEncoder encoder = new HexEncoder();

	public static class HexEncoder {
		public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

		public static String toHex(byte[] data) {
			char[] chars = new char[data.length * 2];
			for (int i = 0; i < data.length; ++i) {
				byte b = data[i];
				// Masking with 0xFF before the shift keeps negative bytes in range; for example,
				// -1 becomes 255, which gives index 15 ('f').
				chars[i * 2] = HexEncoder.HEX_DIGITS[(b & 0xFF) >>> 4];
				chars[(i * 2) + 1] = HexEncoder.HEX_DIGITS[b & 0x0F];
			}
			return new String(chars);
		}

	}

}
