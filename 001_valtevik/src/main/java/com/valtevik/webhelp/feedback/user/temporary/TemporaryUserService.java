package com.valtevik.webhelp.feedback.user.temporary;

import com.valtevik.feedback.database.entities.TemporaryUser;
import com.valtevik.feedback.database.repository.TemporaryUserRepository;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.user.token.TokenGenerator;

import java.sql.Timestamp;

import jakarta.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates temporary users and returns them as stored, identified by a freshly generated token.
 */
@Service
public class TemporaryUserService {
	/**
	 * Temporary user repository
	 */
	@Autowired
	private TemporaryUserRepository temporaryUserRepository;
	/**
	 * Token generator
	 */
	@Autowired
	private TokenGenerator tokenGenerator;
	
	/**
	 * Utility to get dates
	 */
	@Autowired
	private DateUtils clock;
	
	/**
	 * Create temporary user
	 * @param name new user name
	 * @param email new user email
	 * @return new mapped user
	 */
	@Transactional
	public TemporaryUser createTemporaryUser(String name, String email, OAuthProvider provider) {
		String token = tokenGenerator.generateToken();
		// Throws NullPointerException if provider is null. The provider is stored by its enum
		// name, and the timestamp comes from clock.nowPlusHourAgo().
		this.temporaryUserRepository.saveWithCustomQuery(name, email, provider.name(), token, new Timestamp(clock.nowPlusHourAgo()));
		// Reads the row back by the token just written, inside the same transaction. This relies
		// on no other temporary user holding the same token.
		return this.temporaryUserRepository.findByToken(token);
	}
}
