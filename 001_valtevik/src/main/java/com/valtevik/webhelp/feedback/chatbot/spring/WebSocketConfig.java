/*
 * Sets up STOMP over WebSocket for the chat: an in-memory broker delivers messages on /topic
 * destinations, client messages prefixed with /app go to handler methods, and two SockJS endpoints
 * accept connections only from the configured server host URL.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {
  @Autowired
  private FeedbackSettings appConfig;
  private static final Logger LOG = LoggerFactory.getLogger(WebSocketConfig.class.getName());
  
  @Override
  public void configureMessageBroker(MessageBrokerRegistry config) {
    // Topic destinations such as /topic/chat/{conversationId} are delivered by this broker.
    config.enableSimpleBroker("/topic");
    // Messages between UI and server must start with this prefix.
    config.setApplicationDestinationPrefixes("/app");
    // Keeps each session's messages in publish order, so streamed chunks reach the client in the
    // sequence sent.
    config.setPreservePublishOrder(true);
  }

  @Override
  public void registerStompEndpoints(StompEndpointRegistry registry) {
    String allowedOrigin = appConfig.getServerHostUrl();
    // Both endpoints use the same handshake interceptor and origin check and differ only in path.
    registry
      .addEndpoint("/chat-websocket")
      .setAllowedOrigins(allowedOrigin)
      .addInterceptors(new SessionAttributeHandshakeInterceptor())
      .withSockJS();
    registry
      .addEndpoint("/search-summary-websocket")
      .setAllowedOrigins(allowedOrigin)
      .addInterceptors(new SessionAttributeHandshakeInterceptor())
      .withSockJS();;
    LOG.info("Registered Stomp endpoints.");
  }
}
