package sms;

/** How often and how far apart a failed SMS is sent again. */
public final class RetryConfig {
	private final Integer maxAttempts;
	/**
	 * Milliseconds between sends; zero and negative values are not rejected here.
	 */
	private final long delay;

	public RetryConfig(int maxAttempts, long delayMillis) {
		this.maxAttempts = Integer.valueOf(maxAttempts);
		this.delay = delayMillis;
	}

	public Integer getMaxAttempts() {
		return maxAttempts;
	}

	public long getDelay() {
		return delay;
	}
}
