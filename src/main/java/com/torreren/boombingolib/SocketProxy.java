/*
 * Puts two socket.io clients behind one interface: the IOSocket client for version 0.9 and
 * io.socket's Socket for 1.x, with cType choosing which one each call goes to. The sockets are
 * static and come from the setters, so the one matching the current version must be set before
 * connect, emit or the state checks run. setVersion or swapVersion sends later calls to the other
 * client.
 */
package com.torreren.boombingolib;

import clwillingham.socket.io.AckCallback;
import clwillingham.socket.io.IOSocket;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketProxy {

	/**
	 * Static, so these are shared by every SocketProxy instance, and a setter on any instance
	 * replaces them for all.
	 */
	public static Socket socket;
	public static IOSocket ioSocket;
	
	ConnectionType cType = ConnectionType.v1_x;
	
	
	public String getVersion()
	{
		String v = "";
		
		switch(cType)
		{
		case v0_9:
			v = "0.9";
			break;
		case v1_x:
			v = "1.x";
			break;
		default:
			break;
			
		}
		
		return v;
	
	}
	
	public void setSocket(Socket s){
		socket = s;
	}
	
	public void setIOSocket(IOSocket s){
		ioSocket = s;
	}
	
	public void setVersion(ConnectionType version){
		cType = version;
	}
	
	public void swapVersion(){
		if(cType == ConnectionType.v0_9)
		{
			cType = ConnectionType.v1_x;
		}
		else if(cType == ConnectionType.v1_x)
		{
			cType = ConnectionType.v0_9;
		}
	};

	
	public void connect() throws IOException
	{
		switch(cType)
		{
		case v0_9:
			ioSocket.connect();
			break;
		case v1_x:
			socket.connect();
			break;
		default:
			break;
			
		}
	}
	
	
	public void disconnect()
	{
		switch(cType)
		{
		case v0_9:
			ioSocket.disconnect();
			break;
		case v1_x:
			// With no 1.x socket set, disconnect does nothing here.
			if(socket != null)
			{
				socket.disconnect();
			}
			break;
		default:
			break;
			
		}
	}
	
	public void connect(String cookie) throws IOException
	{
		switch(cType)
		{
		case v0_9:
			ioSocket.connect(cookie);
			break;
		case v1_x:
			{
				// The 1.x path does not hand the cookie to the socket; it stores it on the
				// SocketController singleton and then connects.
				SocketController.getInstance().cookie = cookie;
				socket.connect();
			}
			break;
		default:
			break;
			
		}
	}
	
	public void emit(String event, JSONObject params, final AckCallback cb) throws IOException
	{
		switch(cType)
		{
		case v0_9:
			ioSocket.emit(event, params, cb);
			break;
		case v1_x:
			{
				// The ack arguments are copied into a JSONArray in their original order. A null cb
				// is skipped, and a JSONException is printed rather than rethrown.
				socket.emit(event, params, new Ack() {
					public void call(Object... args) {
						try{
						
							JSONArray arr = new JSONArray();
							for(int i =0; i < args.length; i++)
							{
								arr.put(args[i]);
							}
							
							if(cb != null)
								cb.callback(arr);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			break;
		default:
			break;
			
		}
	}
	
	public boolean isConnected()
	{
		boolean b = false;
		switch(cType)
		{
		case v0_9:
			b = ioSocket.isConnected();
			break;
		case v1_x:
			if(socket != null)
				b = socket.connected();
			break;
		default:
			break;
			
		}
		
		return b;
	}
	
	public boolean isConnecting()
	{
		boolean b = false;
		switch(cType)
		{
		case v0_9:
			b = ioSocket.isConnecting();
			break;
		case v1_x:
			// Any 1.x socket that is set but not connected counts as connecting, whatever the
			// reason.
			if(socket != null && socket.connected() == false)
				b = true;
			break;
		default:
			break;
			
		}
		
		return b;
	}
	
	
}
