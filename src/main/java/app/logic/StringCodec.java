/*
 * Shifts each character code up by 7 and writes it as uppercase hex; decode subtracts 7 from each
 * hex pair, so "A" (65) encodes to "48" and decodes back.
 */
package app.logic;

public class StringCodec
{
	private static final int shift = 7;

	public static String decode(String s)
	{
		StringBuffer result = new StringBuffer();
		for (int index = 0; index < s.length(); index += 2)
		{
			// Reads exactly two hex digits per character, so an odd-length input throws
			// StringIndexOutOfBoundsException.
			result.append(Character
					.toString((char) (Integer.parseInt(
							s.substring(index, index + 2), 16) - shift)));
		}
		return result.toString();

	}

	public static String encode(String s)
	{
		StringBuffer result = new StringBuffer();
		for (int index = 0; index < s.length(); index++)
		{
			result.append(Integer.toHexString(s.charAt(index) + shift)
					.toUpperCase());
		}
		return result.toString();
	}
}
