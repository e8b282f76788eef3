package b;

/** The client's configuration: the version it reports to the servers. */
public final class AppConfig {
	/**
	 * Created when the class loads; getInstance always returns this one instance.
	 */
	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	public String getClientVersion() {
		return "1.7.1";
	}
}
