package com.pelvorix.vbox.client;

/**
 * Engine stand-in: the engine's client inside a virtual process, which knows the clone it runs.
 * The stand-in runs no clone's code in the app's processes, so there is no current package and no
 * package is visible to one.
 */
public class VirtualClient {
    private static final VirtualClient sClient = new VirtualClient();
    private final VisiblePackages visiblePackages = new VisiblePackages();

    public static VirtualClient get() {
        return sClient;
    }

    public static String getCurrentPackage() {
        return null;
    }

    public VisiblePackages getVisiblePackages() {
        return visiblePackages;
    }

    /**
     * The packages the current clone may see besides itself.
     */
    public static class VisiblePackages {
        public boolean isVisible(String packageName) {
            return packageName != null && packageName.equals(getCurrentPackage());
        }

        public boolean isAnyVisible(String[] packageNames) {
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    if (isVisible(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
