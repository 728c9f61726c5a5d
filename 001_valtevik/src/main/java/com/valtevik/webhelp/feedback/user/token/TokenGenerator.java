package com.valtevik.webhelp.feedback.user.token;

import java.security.SecureRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Generates a secure random token
 */
@Service
public class TokenGenerator {
	
	@Autowired
	private PasswordEncoder passwordEncoder;
	/**
	 * Generates a token
	 * @return secure token
	 */
	public String generateToken() {
		SecureRandom random = new SecureRandom();
		// Draws from 0 to Integer.MAX_VALUE - 1. The token is the encoder's output for that
		// number's decimal string, so its format follows the configured PasswordEncoder.
		int randomInt = random.nextInt(Integer.MAX_VALUE);
		//encode token and return it
		return passwordEncoder.encode(String.valueOf(randomInt));
	}
	
}
