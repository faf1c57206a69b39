// Stand-in for the phone's JSR-120 API, only to compile against; the device supplies the real one.
package javax.wireless.messaging;

/**
 * Lacks getAddress and getTimestamp, which the JSR-120 Message declares.
 */
public interface Message {

	void setAddress(String addr);
}
