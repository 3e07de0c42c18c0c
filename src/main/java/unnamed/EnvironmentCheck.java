package unnamed;

public class EnvironmentCheck {

    /**
     * True until the SDK has been set up for an app (SdkBootstrap.init).
     */
    public static boolean isRestricted() {
        return SdkBootstrap.app == null;
    }
}
