/*
 * Checks that parseReferrer returns its input unchanged when it is not a Base64 string of
 * key=value pairs with valid percent escapes. This covers a single Base64 token, a bad "%zz"
 * escape, and plain text.
 */
package app.logic;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerLogicTest {

    @Test
    public void parseReferrerKeepsInputThatIsNotPairs() {
        String single = b64("h5single");
        assertEquals(single, ReferrerLogic.parseReferrer(single));
        String badEscape = b64("type=a&value=%zz");
        assertEquals(badEscape, ReferrerLogic.parseReferrer(badEscape));
        assertEquals("camp-01", ReferrerLogic.parseReferrer("camp-01"));
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoding on one line with no trailing newline.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
