package app.lottery.util;

/**
 * Encodes a password before it is sent; the result is URL-encoded by the caller. The server
 * must apply the same encoding.
 */
public class PasswordEncoder {

	public String encode(String password) {
		// Returns the text unchanged, so the caller's URL encoding is the only change made.
		return password;
	}
}
