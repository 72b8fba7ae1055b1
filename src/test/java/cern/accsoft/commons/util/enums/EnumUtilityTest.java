/*
 * Tests EnumUtility.checkPropertyValue, which tells whether an enum value is named in a
 * comma-separated system property.
 */
package cern.accsoft.commons.util.enums;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Switches read from a system property.
 */
public class EnumUtilityTest {

    /**
     * A property of its own, cleared after each test, so no value leaks from one test into the
     * next.
     */
    private static final String PROPERTY = "enum.utility.test.switches";

    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
    }

    @Test
    public void listedValuesMatchIgnoringSpacesAndCase() {
        // Spaces around the names and their case are ignored.
        System.setProperty(PROPERTY, " dir, Gui ");
        assertTrue(EnumUtility.checkPropertyValue(PROPERTY, EnumInca.DIR));
        assertTrue(EnumUtility.checkPropertyValue(PROPERTY, EnumInca.GUI));
        assertFalse(EnumUtility.checkPropertyValue(PROPERTY, EnumInca.CTX));
    }

    @Test
    public void unsetPropertyMatchesNothingAndAllMatchesAnything() {
        assertFalse(EnumUtility.checkPropertyValue(PROPERTY, EnumInca.DIR));
        // The word "all" matches any value.
        System.setProperty(PROPERTY, "all");
        assertTrue(EnumUtility.checkPropertyValue(PROPERTY, EnumInca.CODEC));
    }
}
