/*
 * Runs a WebSocket server where portlet instances register their SOAP server addresses. The port
 * comes from the "poart" init parameter, or 8887 if that is missing. It keeps a ServerHash from
 * portlet name to address list and broadcasts it to every connection whenever a registration or
 * close changes it. connections holds each accepted socket, mapped to {portletName, serverAddress}
 * once registered and to null before that. Heartbeats are echoed back unchanged, and the stop flag
 * keeps shutdown from reopening or rebroadcasting.
 */
package com.pelmevia.common.servlet.service;

import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.util.JsonUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WsSoapConfigServlet implements Servlet {
	
	/**
	 * Message type codes shared with SoapServerRegisterServlet's client.
	 */
	public static final int TYPE_SERVER_HASH = 1;
	public static final int TYPE_CONNECT = 10;
	public static final int TYPE_HEART_BEAT = 100;
	/**
	 * Iteration copies the key set to an array first (see broadcast and stop), so the loops do not
	 * walk the live synchronized map.
	 */
	private static final Map<WebSocket,String[]> connections = Collections.synchronizedMap(new HashMap<WebSocket,String[]>());
	public static ServerHash serverHash = new ServerHash();
	/**
	 * Returns 0 when the server has not been created.
	 */
	public static int getServerPort(){
		if(serv!=null){
			return serv.getPort();
		}
		return 0;
	}
	
	public static class SocketServer extends WebSocketServer {
		private AtomicBoolean stop=new AtomicBoolean(false);
		public SocketServer(int port) throws UnknownHostException {
			super(new InetSocketAddress(port));
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			if(stop.get())return;
			String[] v = connections.get(conn);
			removeConf(conn);
			connections.remove(conn);
			System.out.println("WsSoapConfigServlet client[" + (v!=null?v[0]:null)
					+ ",code:" + code
					+ "] close, after connections.size:" + connections.size()
					+ ",serverHash:" + serverHash);
			pushConfig();
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			// Sockets opened on any other path are never added in onOpen, so their messages are
			// ignored here.
			if(!connections.containsKey(conn))return;
			if(message==null || "".equals(message))return;
			// 得到json串
			HashMap hash = JsonUtil.toObject(message, HashMap.class);
			if(hash==null || hash.size()==0)return;
			if(hash.containsKey("type")){
				int type = Integer.parseInt(hash.get("type").toString());
				if(TYPE_CONNECT == type){
					System.out.println("WsSoapConfigServlet.onMessage:" + message);
					// a portlet registers its own address only: the host must be the one the message came from
					if(!hash.get("serverAddress").toString().split(":")[0].equals(conn.getRemoteSocketAddress().getAddress().getHostAddress())){
						System.out.println("WsSoapConfigServlet refused the address of another host, from " + conn.getRemoteSocketAddress());
						return;
					}
					// A second registration on the same socket first withdraws the address it
					// registered before.
					removeConf(conn);
					String portletName = hash.get("portletName").toString();
					String serverAddress = hash.get("serverAddress").toString();
					connections.put(conn, new String[]{portletName,serverAddress});
					if(!serverHash.containsKey(portletName))serverHash.put(portletName, new ArrayList());
					// Each address appears once per name, so if two sockets register the same
					// pair, the first of them to close removes it.
					if(!serverHash.get(portletName).contains(serverAddress))serverHash.get(portletName).add(serverAddress);
					System.out.println("WsSoapConfigServlet.register[" + portletName
							+ "," + serverAddress + "],serverHash:" + serverHash);
					pushConfig();
				}
				if(TYPE_HEART_BEAT == type){
					conn.send(message);
				}
			}
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if(stop.get()){
				conn.close();
				return;
			}
			//连接之后第一步拿到所有结构，然后开始接收小心跳
			if("/yxxs-soap-serv-portlet/soapConfig".equals(handshake.getResourceDescriptor())){
				// A null value marks a socket that is connected but not yet registered; it still
				// receives every broadcast.
				connections.put(conn, null);
				conn.send(JsonUtil.toJsonString(getServHashBody()));
			}
		}

		@Override
		public void onStart() {
			System.out.println("SocketServer started on port: " + getPort());
		}
		
		private void broadcast(String msg) {
			for (WebSocket client : connections.keySet().toArray(new WebSocket[0])) {
				// Locking each socket keeps a broadcast send and a close from stop from running on
				// it at the same time.
				synchronized (client) {
					client.send(msg);
				}
			}
		}

		@Override
		public void stop() throws IOException, InterruptedException {
			// Set first, so closes caused below skip onClose's cleanup and rebroadcast, and new
			// handshakes are closed in onOpen.
			stop.set(true);
			System.out.println("WsSoapConfigServlet to stop clients:" + connections.size());
			for (WebSocket client : connections.keySet().toArray(new WebSocket[connections.size()])) {
				synchronized (client) {
					client.close();
				}
			}
			connections.clear();
			serverHash.clear();
			super.stop();
		}
		private static void removeConf(WebSocket conn){
			if(connections.get(conn)!=null){
	    		String portletName = connections.get(conn)[0];
	    		String serverAddress = connections.get(conn)[1];
				// A missing name gets an empty list, so names stay in the hash with empty lists
				// after their last address goes.
				if(!serverHash.containsKey(portletName))serverHash.put(portletName, new ArrayList());
				if(serverHash.get(portletName).contains(serverAddress))serverHash.get(portletName).remove(serverAddress);
				// The socket stays in the map with a null value, so it keeps receiving broadcasts.
				connections.put(conn, null);
			}
		}

		private static HashMap getServHashBody(){
			HashMap hash = new HashMap();
			hash.put("type", TYPE_SERVER_HASH);
			// The clone is shallow: the key table is copied but the address lists are shared. The
			// map is sent as a JSON string nested inside the message.
			hash.put("hash", JsonUtil.toJsonString(WsSoapConfigServlet.serverHash.clone()));
			return hash;
		}
		private void pushConfig(){
			broadcast(JsonUtil.toJsonString(getServHashBody()));
		}

	}

	/**
	 * 维护以portlet名称为key，以soapServer列表为value的大hash
	 */
	public static class ServerHash extends Hashtable<String,List<String>>{
		/**
		 * Copies the name-to-list entries into a plain HashMap through a shallow clone, so the
		 * lists themselves are shared.
		 */
		public HashMap toHash(){
			Hashtable<String,List<String>> hash = (Hashtable<String,List<String>>) clone();
			HashMap rhash = new HashMap();
			for(String k : hash.keySet()){
				rhash.put(k, hash.get(k));
			}
			return rhash;
		}
	}

	private static SocketServer serv = null;
	private static final int SERV_PORT = 8887;//如果要改默认端口，从init进来，这里不要写
	
	@Override
	public void destroy() {
		System.out.println("************************destroy soap config ws service");
		if(serv!=null){
			try {
				serv.stop();
			} catch (IOException e) {
				CommonErrorHandler.printException(e);
			} catch (InterruptedException e) {
				CommonErrorHandler.printException(e);
			}
		}
		serv = null;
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
	public void init(ServletConfig conf) throws ServletException {
		int port = 0;
		try{
			// A missing or unparsable value leaves port at 0, and init then uses SERV_PORT.
			port = Integer.parseInt(conf.getInitParameter("poart"));
		}catch(Exception e){}
		System.out.println("************************init soap config ws service at port[" + port + "]");
		init(port==0?SERV_PORT:port);
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException,
			IOException {
	}
	
	private void init(int port){
		WebSocketImpl.DEBUG = false;
		try{
			// If construction throws, serv keeps its earlier value and the server is not started
			// from this call.
			serv = new SocketServer(port);
		}catch(UnknownHostException e){}
		if(serv!=null)serv.start();
	}

}
