package cern.accsoft.commons.utils.spring.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.After;
import org.junit.Test;

/**
 * The XML-RPC server set up as Spring sets up the factory, on a free port, called on loopback.
 */
public class XmlRpcServerBeanFactoryTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh factory.
     */
    private final XmlRpcServerBeanFactory factory = new XmlRpcServerBeanFactory();

    private int port;

    @After
    public void destroyFactory() throws Exception {
        // The first test calls destroy itself, so this second call must not fail for that test to
        // pass.
        factory.destroy();
    }

    private void startFactory(String className) throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the factory can
        // bind that port.
        try (ServerSocket freePort = new ServerSocket(0)) {
            port = freePort.getLocalPort();
        }
        factory.setPort(port);
        factory.setHandlers(Collections.singletonMap("calc", className));
        factory.afterPropertiesSet();
    }

    private Object callAdd() throws Exception {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://127.0.0.1:" + port + "/"));
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        // The method name is the handler name, a dot, and the method; 2 + 3 comes back as the
        // Integer 5.
        return client.execute("calc.add", new Object[] { 2, 3 });
    }

    private static ArrayList<String> loopback() {
        return new ArrayList<String>(Collections.singletonList("127.0.0.1"));
    }

    @Test
    public void servesHandlerMethodsUntilDestroyed() throws Exception {
        startFactory(Calculator.class.getName());
        assertEquals(5, callAdd());

        factory.destroy();
        // A port may keep answering for a while after destroy, so this retries every 200 ms for up
        // to 15 s; a ConnectException means it is closed and the test passes.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                assertTrue("port still answers after destroy", System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            } catch (ConnectException expected) {
                return;
            }
        }
    }

    @Test
    public void trimsClassNameAndFailsOnUnknownClass() throws Exception {
        // Spaces around the class name must be trimmed, or the class would not be found.
        startFactory("  " + Calculator.class.getName() + " ");
        assertEquals(5, callAdd());

        XmlRpcServerBeanFactory unknown = new XmlRpcServerBeanFactory();
        unknown.setHandlers(Collections.singletonMap("calc", "no.such.Handler"));
        try {
            // The unknown class must make afterPropertiesSet throw ClassNotFoundException.
            unknown.afterPropertiesSet();
            fail("an unknown class must fail initialisation");
        } catch (ClassNotFoundException expected) {
            // the server was not started
        }
    }

    @Test
    public void filterServesAcceptedClient() throws Exception {
        // With filtering on, a client whose address is in the accepted list is served.
        factory.setFilterConnections(true);
        factory.setAcceptClient(loopback());
        startFactory(Calculator.class.getName());
        assertEquals(5, callAdd());
    }

    @Test(expected = XmlRpcException.class)
    public void filterRefusesDeniedClient() throws Exception {
        factory.setFilterConnections(true);
        // denied wins over accepted
        factory.setAcceptClient(loopback());
        // The same address is in both lists, so the call is refused and the client sees an
        // XmlRpcException.
        factory.setDenyClient(loopback());
        startFactory(Calculator.class.getName());
        callAdd();
    }
}
