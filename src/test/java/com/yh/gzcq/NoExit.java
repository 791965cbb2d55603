package com.yh.gzcq;

import static org.junit.Assert.assertThrows;

import org.junit.function.ThrowingRunnable;

import java.security.Permission;

/** Stops System.exit in the app while a call runs: it throws {@link Stopped} instead of ending the test process. */
public final class NoExit {
    public static final class Stopped extends SecurityException {
        public Stopped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /** runs the call, which must reach System.exit */
    public static void expect(ThrowingRunnable call) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Stopped(status);
            }
        });
        try {
            assertThrows(Stopped.class, call);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
