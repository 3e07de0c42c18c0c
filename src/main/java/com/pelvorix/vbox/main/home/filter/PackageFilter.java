/*
 * Base for package filters: keeps the package names given at construction in a set and leaves the
 * match test to subclasses.
 */
package com.pelvorix.vbox.main.home.filter;

import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PackageFilter {
    private final Set<String> allowedPackages = new HashSet<>();

    public PackageFilter(String ... allowedPkgs) {
        Collections.addAll(allowedPackages, allowedPkgs);
    }

    public abstract boolean matches(PackageInfo pkgInfo);
}
