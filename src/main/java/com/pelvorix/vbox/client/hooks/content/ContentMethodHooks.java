/*
 * Groups three hooks for the content service calls registerContentObserver,
 * unregisterContentObserver and notifyChange, each enabled only when
 * MethodReplacement.isAppProcess is true. Each hook hands the call's arguments to the matching
 * ContentObservers method, which records or removes the observer and rewrites the URI. The
 * possibly rewritten arguments are then forwarded through super.replace. When the adjust step
 * returns null, the call is dropped and null is returned without reaching the service.
 */
package com.pelvorix.vbox.client.hooks.content;

import com.pelvorix.vbox.client.hooks.base.MethodReplacement;

import java.lang.reflect.Method;

class ContentMethodHooks {

    static class NotifyChangeHook extends MethodReplacement {
        @Override
        public Object replace(Object who, Method method, Object... args) throws Throwable {
            Object[] newArgs = ContentObservers.adjustNotifyChangeArgs(args);
            // A null array means ContentObservers found no stub id for the package, so the real
            // notifyChange is skipped.
            if (newArgs == null) {
                return null;
            }
            return super.replace(who, method, newArgs);
        }

        @Override
        public boolean isEnabled() {
            return MethodReplacement.isAppProcess();
        }

        @Override
        public String getMethodName() {
            return "notifyChange";
        }
    }

    static class UnregisterObserverHook extends MethodReplacement {
        @Override
        public boolean isEnabled() {
            return MethodReplacement.isAppProcess();
        }

        @Override
        public Object replace(Object who, Method method, Object... args) throws Throwable {
            // The arguments are edited in place and always forwarded, since
            // adjustUnregisterObserverArgs has no result that could stop the call.
            ContentObservers.adjustUnregisterObserverArgs(args);
            return super.replace(who, method, args);
        }

        @Override
        public String getMethodName() {
            return "unregisterContentObserver";
        }
    }

    static class RegisterObserverHook extends MethodReplacement {
        @Override
        public boolean isEnabled() {
            return MethodReplacement.isAppProcess();
        }

        @Override
        public Object replace(Object who, Method method, Object... args) throws Throwable {
            Object[] newArgs = ContentObservers.adjustRegisterObserverArgs(args);
            // As with notifyChange, a null from the adjust step means no stub id was found, and
            // the registration is not sent to the service.
            if (newArgs == null) {
                return null;
            }
            return super.replace(who, method, newArgs);
        }

        @Override
        public String getMethodName() {
            return "registerContentObserver";
        }
    }
}
