package sms;

/** One SMS to send, with the number of retries made so far. */
public final class SmsMessage {
	private final String phoneNumber;
	private final String body;
	private final String tag;
	/**
	 * Starts at 0; only incrementAttempts changes it, and nothing here bounds it.
	 */
	private int attempts;

	public SmsMessage(String phoneNumber, String body, String tag) {
		this.phoneNumber = phoneNumber;
		this.body = body;
		this.tag = tag;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getBody() {
		return body;
	}

	public String getTag() {
		return tag;
	}

	public Integer getAttempts() {
		return Integer.valueOf(attempts);
	}

	public void incrementAttempts() {
		attempts++;
	}
}
