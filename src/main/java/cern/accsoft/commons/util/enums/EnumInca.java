package cern.accsoft.commons.util.enums;

/**
 * Quick list of names that might be useful as enumerations for different inca 'diagonos'.
 */
public enum EnumInca {
    /** Used to indiciate the use of the dir directory. */
    DIR,
    /** Used to indiciate the use of the java codec context (ctx). */
    CTX,
    /** Used to indicate the use of the actual codec. */
    CODEC,
    /** Used to indicate the use of the gui. */
    GUI;
}
