/*
 * Registers this web application with a remote SOAP config server over a WebSocket and keeps a
 * static copy of that server's hash of portlet names to server addresses. init(ServletConfig)
 * reads contextName and starts a thread that polls the local server over HTTP, sets
 * TOMCAT_STARTED, and calls the static init(). That method fetches the socket address over HTTP
 * and connects a MessageClient, which sends its registration on open. run is a watchdog that sends
 * a heartbeat every second and, after three heartbeats go unanswered, drops the client and calls
 * init() again. All of this state is static and shared by every instance.
 */
package com.pelmevia.common.servlet;

import com.pelmevia.common.servlet.service.WsSoapConfigServlet;
import com.pelmevia.common.util.BasePropsConfig;
import com.pelmevia.common.util.HttpUtil;
import com.pelmevia.common.util.JsonUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 外部portlet通过Servlet接入soap注册功能
 */
public class SoapServerRegisterServlet implements Servlet,Runnable {
	
	/**
	 * SOAP远程PORTLET地址
	 */
	private static String SOAP_SERVER_HOST = BasePropsConfig.SOAP_SERVER_HOST;

	static class MessageClient extends WebSocketClient {
		public MessageClient(URI serverUri) {
			super(serverUri);
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			registerInfo();
		}

		@Override
		public void onMessage(String message) {
			HashMap hash = JsonUtil.toObject(message, HashMap.class);
			if(hash==null)return;
			if(hash.containsKey("type")){
				int type = Integer.parseInt(hash.get("type").toString());
				if(WsSoapConfigServlet.TYPE_SERVER_HASH == type){
					// The map arrives as a JSON string inside the JSON message, so it is parsed a
					// second time. The field is replaced, not merged, so code still holding the
					// earlier reference keeps the old map.
					serverHash = JsonUtil.toObject(hash.get("hash").toString(),WsSoapConfigServlet.ServerHash.class);
				}
				if(WsSoapConfigServlet.TYPE_HEART_BEAT == type){
					// The server echoes each heartbeat, and the echo resets the watchdog's count
					// of unanswered beats.
					HEART_BEAT_CNT = 0;
				}
			}
		}
		
		@Override
		public void onFragment(Framedata fragment) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			System.out.println("[" + portletName + "] SoapServerRegisterServlet.MessageClient.onClose[code:"
					+ code + ",remote:" + remote + "]");
			// Empties the map while disconnected, so readers find no servers until the next push.
			serverHash.clear();
		}

		@Override
		public void onError(Exception ex) {
			System.out.println("[" + portletName + "] SoapServerRegisterServlet.MessageClient.onError:" + ex.toString());
		}
		
		private void registerInfo(){
			// Without a contextName init parameter, the client connects but never registers.
			if(portletName==null)return;
			HashMap hash = new HashMap();
			
			hash.put("type", WsSoapConfigServlet.TYPE_CONNECT);
			hash.put("portletName", portletName);
			// WsSoapConfigServlet refuses this registration unless the host part matches the IP
			// the socket comes from.
			hash.put("serverAddress", BasePropsConfig.SOAP_CURRENT_IP + ":" + BasePropsConfig.SOAP_CURRENT_PORT);
			System.out.println("SoapServerRegisterServlet reportSoapServer info:" + hash);
			client.send(JsonUtil.toJsonString(hash));
		}
	}
	
	private volatile boolean stopRequested = false;
	private static MessageClient client = null;
	public static WsSoapConfigServlet.ServerHash serverHash = new WsSoapConfigServlet.ServerHash();
	public static String portletName = null;
	private static Thread thread = null;
	private static int HEART_BEAT_CNT = 0;
	/**
	 * The heartbeat message is serialized once and then reused for every beat.
	 */
	private static String HEART_BEAT_STR = JsonUtil.toJsonString(new HashMap(){{
		put("type", WsSoapConfigServlet.TYPE_HEART_BEAT);
    }});

	@Override
	public void run() {
		boolean initStatus = false;
		while(stopRequested == false){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the loop ends only through stopRequested,
				// which destroy sets before interrupting.
				Thread.currentThread().interrupt();
			}
			// Beats are sent while the count is 0, 1 or 2. After the third unanswered beat the
			// count is 3, so the next tick takes the reconnect branch.
			if(client!=null && client.isOpen() && HEART_BEAT_CNT <= 2){
				try{
					client.send(HEART_BEAT_STR);
					HEART_BEAT_CNT++;
				}catch (Exception e){}
			}else synchronized(SoapServerRegisterServlet.class){
				// a connection still on its way is left to open; one that stopped answering is closed
				if(client!=null && !client.isOpen() && !client.isClosed())continue;
				// This lock is the same one the static synchronized init() uses. The call below
				// therefore re-enters it instead of blocking, and no other init() runs meanwhile.
				HEART_BEAT_CNT = 0;
				if(client!=null)client.close();
				client = null;
				// initStatus keeps a reconnect from starting while one is running. Reconnects wait
				// for TOMCAT_STARTED, which the startup thread sets.
				if(initStatus || stopRequested)continue;
				if(TOMCAT_STARTED){
					System.out.println("[" + portletName + "] SoapServerRegisterServlet protect task run, restart init function");
					initStatus = true;
					init();
					initStatus = false;
				}
			}
		}
	}

    @Override
    public void destroy() {
		System.out.println("************************destroy soap register [" + portletName + "] start");
		if(thread!=null){
			stopRequested = true;
			thread.interrupt();
		}
		thread = null;
    	if(client!=null){
    		try{
    			client.close();
    		}catch (Exception e){
    		}finally{
    			client = null;
    		}
    	}
		serverHash.clear();
    }

    @Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}

    @Override
    public void init(final ServletConfig conf) throws ServletException {
		portletName = conf.getInitParameter("contextName");

		// waits until the local server answers, then registers
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
					String rt = HttpUtil.sendGet("http://localhost:" + BasePropsConfig.SOAP_CURRENT_PORT + "/html/common/null.html");
					// Polls every 100 ms and leaves the loop once the GET returns an empty string.
					if (rt.length()==0) {
						break;
					}
				}
				SoapServerRegisterServlet.TOMCAT_STARTED=true;
				System.out.println("************************init soap register [" + portletName + "] start");
				init();
			}
		}).start();
		// The watchdog thread is created only when none exists; destroy sets it to null so a later
		// init creates a new one.
		if(thread==null){
			thread = new Thread(this);
		}
		stopRequested = false;
		thread.start();
    }

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException,
			IOException {
	}
	
	/**
	 * Not set until the startup thread finishes polling; until then the watchdog only drops dead
	 * clients and does not reconnect.
	 */
	private static boolean TOMCAT_STARTED = false;
	
    /**
     * Does nothing while a client exists. It also returns without connecting if the reply is
     * unreadable or has an "error" key, and the watchdog then retries a second later. connect()
     * returns before the handshake ends; registration happens later in onOpen.
     */
    public static synchronized void init(){
    	WebSocketImpl.DEBUG = false;
    	if(client!=null)return;
		System.out.println("[" + portletName + "] run SoapServerRegisterServlet.init");
		String rt = HttpUtil.sendGet("http://" + SOAP_SERVER_HOST + "/yxxs-soap-serv-portlet/api/wsServerInfo");
		HashMap shash = JsonUtil.toObject(rt, HashMap.class);
		if(shash==null || shash.containsKey("error"))return;
		if(client==null){
			client = new MessageClient(URI.create("ws://" + shash.get("address") + ":" + shash.get("port")
					+ "/yxxs-soap-serv-portlet/soapConfig"));
		}
		try{
			client.connect();
		}catch(IllegalStateException ex){
			// Dropping the client on IllegalStateException lets the watchdog build a new one on a
			// later tick.
			client = null;
		}
    }
    
    public static void main(String[] args) {
    	// A standalone connection to the configured host. portletName is unset here, so the direct
    	// onOpen call sends no registration.
    	MessageClient client = new MessageClient(URI.create("ws://" + BasePropsConfig.getPortalExtProp("config.soap.ws.host") + "/yxxs-soap-serv-portlet/soapConfig"));
    	try{
    		client.connect();
    		client.onOpen(null);
    	}catch(IllegalStateException ex){
    		client = null;
    	}
	}
}
