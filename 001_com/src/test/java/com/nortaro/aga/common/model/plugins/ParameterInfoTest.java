/*
 * Checks ParameterInfo's rule strings: a letter naming the value type, optionally followed by ':'
 * and an interval, a list or a pattern. checkValue returns null for an accepted value or else a
 * message; getRuleDescription, getMin and getMax read the interval; getDefault and
 * getDefaultGottaHaveIt resolve defaults, including reverse Polish expressions computed against a
 * Params map.
 */
package com.nortaro.aga.common.model.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.utils.Params;

import org.junit.jupiter.api.Test;

class ParameterInfoTest {

    /**
     * Builds a parameter named P with key p, an empty default and the given rule.
     */
    static ParameterInfo rule(String rule) {
        return new ParameterInfo("P", "p", "", rule, "");
    }

    @Test
    void valuesAreCheckedAgainstTheirRule() {
        assertNull(rule("i:[1,10)").checkValue("1"));
        // The interval is closed at 1 and open at 10, so 10 is refused, though the message names
        // 10 as a bound.
        assertEquals("P (p): The value '10' must be an integer between 1 and 10", rule("i:[1,10)").checkValue("10"));
        assertEquals("P (p): The value 'x' must be an integer between 1 and 10", rule("i:[1,10)").checkValue("x"));
        // The value is beyond the int range and is still accepted by the l rule.
        assertNull(rule("l:[0,)").checkValue("9000000000"));
        assertEquals("P (p): The value '-1' must be a long integer greater than or equal to 0", rule("l:[0,)").checkValue("-1"));
        // An empty lower bound leaves the interval open below, and 0.5 sits on the closed upper
        // bound.
        assertNull(rule("f:(,0.5]").checkValue("0.5"));
        assertEquals("P (p): The value '0.6' must be a number less than or equal to 0.5", rule("f:(,0.5]").checkValue("0.6"));
        assertNull(rule("f").checkValue("-3e9"));
        assertNull(rule("b").checkValue("true"));
        assertEquals("P (p): the value 'yes' must be a boolean (false or 0 or true or 1)", rule("b").checkValue("yes"));
        // Lower-case u is accepted as a nucleotide.
        assertNull(rule("n").checkValue("u"));
        assertEquals("P the value AC must be a single nucleotide, ACGTU", rule("n").checkValue("AC"));
        assertNull(rule("s:[a-z]+").checkValue("abc"));
        assertTrue(rule("s:[a-z]+").checkValue("ABC").contains("text matching the regular expression"));
        // Spaces around the list items and around the value are ignored.
        assertNull(rule("S:a, b").checkValue(" b"));
        assertEquals("P (p): the value 'c' must be one of  'a,b'", rule("S:a,b").checkValue("c"));
        assertNull(rule("M:a,b,c").checkValue("a,c"));
        // Each comma-separated item is checked, and the message names the first one not in the
        // list, d.
        assertEquals("P (p): the value 'd' must be from amongst  'a,b,c'", rule("M:a,b,c").checkValue("a,d"));
        assertNull(rule("w:bam,sam").checkValue("x/y.bam"));
        assertTrue(rule("w:bam,sam").checkValue("y.txt").contains("extension from amongst 'bam,sam'"));
        // An asterisk accepts any extension.
        assertNull(rule("w:*").checkValue("y.txt"));
        assertNull(rule("z").checkValue("anything"));
        assertEquals("P rule q must begin with w, z, b, f, i, l, n, s, S or M", rule("q").checkValue("1"));
        assertEquals("P (p) : rule 'i:[a,b]' has an invalid format.", rule("i:[a,b]").checkValue("1"));
        // With a null default, a null value is reported as missing.
        assertEquals("A value is required for P", new ParameterInfo("P", "p", null, "i", "").checkValue(null));
    }

    @Test
    void rulesAreDescribedAndBoundedThroughTheirInterval() {
        assertEquals("an integer between 1 and 10", rule("i:[1,10)").getRuleDescription());
        assertEquals("an integer", rule("i").getRuleDescription());
        assertEquals("a number greater than 0.25", rule("f:(0.25,]").getRuleDescription());
        assertEquals("a long integer", rule("l").getRuleDescription());
        assertEquals("a boolean (false or 0 or true or 1)", rule("b").getRuleDescription());
        assertEquals("have file extension bam,sam", rule("w:bam,sam").getRuleDescription());
        assertEquals("one of a|b", ParameterInfo.getRuleSimpleDefinition("S:a,b"));
        assertEquals("any text", rule("s").getRuleDescription());
        // Min and max come from the bounds whatever their brackets; a missing bound gives NaN, and
        // spaces around it are allowed.
        assertEquals(1.0, rule("i:[1,10)").getMin());
        assertEquals(10.0, rule("i:[1,10)").getMax());
        assertTrue(rule("f:( , 5]").getMin().isNaN());
    }

    @Test
    void defaultsCopyOtherKeysOrComputeReversePolishExpressions() {
        Params params = new Params();
        params.put("reads", "50");
        params.put("name", "run1");
        assertEquals("run1", new ParameterInfo("C", "c", "= name", "s", "").getDefault(params));
        ParameterInfo computed = new ParameterInfo("H", "h", "= reads 2 / 5 +", "i", "");
        // Read in reverse Polish order, 50 / 2 = 25, plus 5 gives 30.
        assertEquals("30", computed.getDefault(params));
        params.put("reads", "10");
        // The value is still 30 after reads becomes 10, where recomputing would give 10, so the
        // first result is kept.
        assertEquals("30", computed.getDefault(params));
        assertEquals("0.5", new ParameterInfo("F", "f", "= 1 2 /", "f", "").getDefault(null));
        // An arithmetic expression under an s rule throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new ParameterInfo("S", "s", "= 1 2 +", "s", "").getDefault(null));
        // Two operands and no operator leave the expression unfinished, which also throws.
        assertThrows(RuntimeException.class, () -> new ParameterInfo("S", "s", "= 1 2", "i", "").getDefault(null));

        // getDefaultGottaHaveIt takes no params, and the reference it cannot resolve under the i
        // rule gives 0.
        assertEquals("0", new ParameterInfo("A", "a", "= other", "i", "").getDefaultGottaHaveIt());
        // With no default, the first choice of an S or M list is used.
        assertEquals("x", new ParameterInfo("A", "a", null, "S:x,y", "").getDefaultGottaHaveIt());
        assertEquals("7", new ParameterInfo("A", "a", "7", "i", "").getDefaultGottaHaveIt());
        assertEquals("", new ParameterInfo("A", "a", null, "w:x", "").getDefaultGottaHaveIt());
        assertEquals("y", new ParameterInfo("A", "a", null, "M:y,z", "").getDefaultGottaHaveIt());
        assertThrows(IllegalArgumentException.class, () -> new ParameterInfo("A", "a", null, "q", "").getDefaultGottaHaveIt());
    }
}
