/*
 * Copies every attribute of the HTTP session into the WebSocket session attributes during the
 * handshake, so the WebSocket handler can read them later, and it never blocks a handshake.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import java.util.Enumeration;
import java.util.Map;

import jakarta.servlet.http.HttpSession;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

public class SessionAttributeHandshakeInterceptor implements HandshakeInterceptor{

  @Override
  public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler,
      Map<String, Object> attributes) throws Exception {
    
      // Requests that are not servlet requests pass through with nothing copied.
      if (request instanceof ServletServerHttpRequest) {
          ServletServerHttpRequest servletRequest = (ServletServerHttpRequest) request;
         
          // getSession() with no argument creates an HTTP session when the request has none.
          HttpSession session = servletRequest.getServletRequest().getSession();
          if (session != null) {
              
              
              Enumeration<String> attributeNames = session.getAttributeNames();
              while (attributeNames.hasMoreElements()) {
                  String attributeName = attributeNames.nextElement();
                  // The map holds the values as they were at handshake time, so a later
                  // setAttribute on the HTTP session does not change this map.
                  attributes.put(attributeName, session.getAttribute(attributeName));

              }
          }
      }
      return true;
  }

  @Override
  public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler,
      Exception exception) {
    
  }

   
}
