/*
 * Unit tests of the IntegerTextValidator range check and of RegexTextValidator whole-text
 * matching.
 */
package com.norteren.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextValidatorTest {

    @Test
    public void integerValidatorTakesNumbersWithinItsInclusiveBounds() {
        // Both bounds are accepted; one past either bound, a decimal, empty text and null are not.
        TextValidator v = new IntegerTextValidator(-5, 10);
        assertTrue(v.isTextValid("-5"));
        assertTrue(v.isTextValid("10"));
        assertFalse(v.isTextValid("11"));
        assertFalse(v.isTextValid("-6"));
        assertFalse(v.isTextValid("7.5"));
        assertFalse(v.isTextValid(""));
        assertFalse(v.isTextValid(null));
        // With no bounds the whole int range passes, and 2147483648, one past Integer.MAX_VALUE,
        // fails.
        assertTrue(new IntegerTextValidator().isTextValid(String.valueOf(Integer.MIN_VALUE)));
        assertFalse(new IntegerTextValidator().isTextValid("2147483648"));
    }

    @Test
    public void regexValidatorNeedsTheWholeTextToMatch() {
        // Extra text on either side of a match fails.
        TextValidator v = new RegexTextValidator("LM[0-9]+");
        assertTrue(v.isTextValid("LM358"));
        assertFalse(v.isTextValid("LM358N"));
        assertFalse(v.isTextValid("XLM358"));
    }
}
