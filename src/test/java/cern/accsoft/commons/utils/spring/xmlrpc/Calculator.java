package cern.accsoft.commons.utils.spring.xmlrpc;

/**
 * A caller's handler class, served by the tests as "calc".
 */
public class Calculator {

    /**
     * @return the sum of both numbers
     */
    public int add(int a, int b) {
        return a + b;
    }
}
