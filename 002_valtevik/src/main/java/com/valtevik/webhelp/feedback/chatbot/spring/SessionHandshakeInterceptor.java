/*
 * Copies every HTTP session attribute into the WebSocket session attributes at handshake time, so
 * STOMP message handlers can read values set during ordinary HTTP requests.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.Map;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

public class SessionHandshakeInterceptor implements HandshakeInterceptor {

  @Override
  public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
      WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {

    // Copy the HTTP session attributes into the WebSocket session attributes
    if (request instanceof ServletServerHttpRequest) {
      ServletServerHttpRequest servletRequest = (ServletServerHttpRequest) request;
      // getSession() with no argument returns the existing servlet session or starts a new one;
      // values are copied only once, so attributes set on the HTTP session afterwards are not seen
      // by the WebSocket session.
      HttpSession session = servletRequest.getServletRequest().getSession();

      if (session != null) {
        for (Enumeration<String> attrName = session.getAttributeNames(); attrName.hasMoreElements();) {
          String name = (String) attrName.nextElement();
          attributes.put(name, session.getAttribute(name));
        }
      }
    }

    // The handshake is never refused here; requests that are not servlet requests go ahead without
    // any copied attributes.
    return true;
  }

  @Override
  public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
      WebSocketHandler wsHandler, Exception exception) {
  }

}
