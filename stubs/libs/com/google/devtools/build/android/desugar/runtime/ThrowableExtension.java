// Stand-in for the desugar runtime's ThrowableExtension: prints the stack trace as Throwable does.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintStream;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintStream stream) {
        throwable.printStackTrace(stream);
    }
}
