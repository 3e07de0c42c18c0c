package unnamed;

/**
 * Holds the key that SignUtil signs the API requests with.
 */
public class ConfigStore {
    static volatile String secret = "";

    public ConfigStore(String secret) {
        ConfigStore.secret = secret;
    }
}
