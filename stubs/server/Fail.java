// Backend stand-in: an application error, answered as success false with this message.
package server;

final class Fail extends RuntimeException {
	Fail(String message) {
		super(message);
	}
}
