// Stand-in for Minecraft's net.minecraft.util.ProblemReporter (not the real interface): collects problems met while
// saving or loading, by path; the scoped collector logs them when closed.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;

public interface ProblemReporter {
    /** Records a problem. */
    void report(String problem);

    /** One step of a path, e.g. a field name. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final String path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement root, Logger logger) {
            this.path = root.get();
            this.logger = logger;
        }

        @Override public void report(String problem) {
            problems.add(path + ": " + problem);
        }

        @Override public void close() {
            if (!problems.isEmpty()) logger.warn("Problems: {}", String.join(", ", problems));
        }
    }
}
