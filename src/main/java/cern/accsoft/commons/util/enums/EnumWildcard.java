package cern.accsoft.commons.util.enums;

/**
 * Quick list of names that might be useful as enumerations.
 */
public enum EnumWildcard {
    /**
     * When listed in a property read by EnumUtility.checkPropertyValue, this matches any value.
     */
    ALL;
}
