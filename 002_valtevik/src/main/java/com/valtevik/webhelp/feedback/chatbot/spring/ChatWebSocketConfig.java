package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * Registers the STOMP endpoints and the in-memory broker used by the chat and search summary
 * clients.
 */
@Configuration
@EnableWebSocketMessageBroker
public class ChatWebSocketConfig implements WebSocketMessageBrokerConfigurer {

  @Autowired
  private FeedbackSettings webhelpConfig;
  @Autowired
  @Qualifier("webSocketTaskScheduler")
  private ThreadPoolTaskScheduler taskScheduler;

  /**
   * The application logger
   */
  private static final Logger logger = LoggerFactory.getLogger(ChatWebSocketConfig.class.getName());

  @Override
  public void configureMessageBroker(MessageBrokerRegistry config) {
    // use embedded message broker to handle the subscriptions, broadcasting to
    // subscribed clients and other application destination
    // in our case, "/topic" handles subscriptions
    // and application destination "/app" broadcasts to subscribed clients
    config.enableSimpleBroker("/topic")
      .setTaskScheduler(this.taskScheduler)
      .setHeartbeatValue(new long[]{ 25000, 25000 });

    // messages whose destination starts with "/app" are routed to message-handling
    // methods
    config.setApplicationDestinationPrefixes("/app");
    /*
     * Make sure messages are send in the same order, regardless to their size.
     */
    config.setPreservePublishOrder(true);
  }

  @Override
  public void registerStompEndpoints(StompEndpointRegistry registry) {
    // Both endpoints accept only this origin, copy the HTTP session attributes into the WebSocket
    // session and fall back to SockJS when WebSockets are unavailable.
    String allowedOrigin = webhelpConfig.getAllowedOrigin();
    // "/chat-websocket" is the endpoint our websocket client will connect with
    registry.addEndpoint("/chat-websocket").setAllowedOrigins(allowedOrigin).addInterceptors(new SessionHandshakeInterceptor()).withSockJS();
    registry.addEndpoint("/search-summary-websocket").setAllowedOrigins(allowedOrigin).addInterceptors(new SessionHandshakeInterceptor()).withSockJS();

    logger.info("Registered Stomp endpoints.");
  }

}
