/*
 * Builds, configures and starts an Apache XML-RPC web server as a Spring singleton bean. Spring
 * first calls the setters, then afterPropertiesSet, which creates the server on the port, applies
 * the connection-filter flag and client lists, and registers each handler class under its name.
 * getObject returns that instance, and destroy shuts it down.
 */
package cern.accsoft.commons.utils.spring.xmlrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.apache.xmlrpc.webserver.WebServer;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Bean factory for the construction of XML-RPC Servers
 */
public class XmlRpcServerBeanFactory implements FactoryBean, InitializingBean, DisposableBean {
	private WebServer webServer;

	private int port = 8080;
	private boolean filterConnections = false;
	private ArrayList<String> acceptClient = new ArrayList<String>();
	private ArrayList<String> denyClient = new ArrayList<String>();
	private Map<String, String> handlers = new HashMap<String, String>();

	public Object getObject() throws Exception {
		return webServer;
	}

	public Class getObjectType() {
		// Before afterPropertiesSet runs, the field is null, so the generic WebServer type is
		// reported instead.
		return webServer != null ? webServer.getClass() : WebServer.class;
	}

	public boolean isSingleton() {
		return true;
	}

	public void afterPropertiesSet() throws Exception {
		webServer = new WebServer(port);

		webServer.setParanoid(filterConnections);
		for (String client : denyClient) {
			webServer.denyClient(client);
		}
		for (String client : acceptClient) {
			webServer.acceptClient(client);
		}


		final XmlRpcStreamServer xmlRpcServer = webServer.getXmlRpcServer();
		PropertyHandlerMapping phm = new PropertyHandlerMapping();
		for (Map.Entry<String, String> entry : handlers.entrySet()) {
			// Trimming keeps surrounding whitespace, such as from line-broken XML values, out of
			// the class name.
			String className = entry.getValue().trim();
			// An unknown class name throws here, aborting startup before the server is started.
			Class< ? > clazz = Class.forName(className);
			Assert.notNull(clazz);
			phm.addHandler(entry.getKey(), clazz);
		}
		xmlRpcServer.setHandlerMapping(phm);
		// Starting last ensures that requests are only accepted once the handler mapping is in
		// place.
		webServer.start();
	}

	public void destroy() throws Exception {
		// The server is null if it was never created, for example if its constructor failed.
		if (webServer != null) {
			webServer.shutdown();
		}
	}

	public void setAcceptClient(ArrayList<String> acceptClient) {
		this.acceptClient = acceptClient;
	}

	public void setDenyClient(ArrayList<String> denyClient) {
		this.denyClient = denyClient;
	}


	public void setHandlers( Map<String, String> handlers) {
		this.handlers = handlers;
	}

	public void setFilterConnections(boolean filterConnections) {
		this.filterConnections = filterConnections;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
