package com.seldevel.ecx.vadp.common.domain.security.api;

/**
 * The basic API token generator implementation that generates random tokens.
 * 
 */
public class RandomizedApiTokenGenerator implements ApiTokenGenerator {
	/**
	 * Each call delegates to ApiToken.generateRandom; the class holds no state between tokens.
	 */
	@Override
	public ApiToken generate() {
		return ApiToken.generateRandom();
	}
}
