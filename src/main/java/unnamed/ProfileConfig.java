/*
 * A plain holder that gains its id only when ProfileStore saves it. From outside the package,
 * everything but the id can be set, and only the id and the host can be read back.
 */
package unnamed;

/**
 * A tunnel profile: the server (host, port, cipher, password, place) and which apps go through
 * it (per-app packages, newline-separated, when perAppProxy; bypass inverts the list).
 */
public class ProfileConfig {
    /**
     * 0 means not yet saved, and ProfileStore.save then assigns the next free id.
     */
    private long id;
    private boolean bypass;
    private boolean perAppProxy;
    /**
     * Starts as an empty string rather than null, so an unset list reads as no packages.
     */
    private String perAppPackages = "";
    private String host;
    private int port;
    private String encryptMethod;
    private String password;
    private String city;
    private String country;

    public long getId() {
        return id;
    }

    /**
     * Package-private so that, of the code shown, only ProfileStore assigns ids.
     */
    void setId(long id) {
        this.id = id;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public void setPerAppProxy(boolean perAppProxy) {
        this.perAppProxy = perAppProxy;
    }

    public void setPerAppPackages(String perAppPackages) {
        this.perAppPackages = perAppPackages;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setEncryptMethod(String encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
