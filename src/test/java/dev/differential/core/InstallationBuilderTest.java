/*
 * Checks that members whose positions touch through a neighbour function form one installation,
 * whose boundary is their untouched neighbours, and that stepping it leaves other installations
 * alone.
 */
package dev.differential.core;

import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.InstallationBuilder;
import dev.differential.core.topology.Member;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Touching members group into one installation; the rest of their neighbours is its boundary. */
class InstallationBuilderTest {

    record Plate(long position, ThermalNode node, double contactConductance) implements Member {
        /**
         * Each plate gets a thermal mass of 100 at temperature t and a contact conductance of 4.
         */
        Plate(long position, double t) { this(position, ThermalNode.mass((int) position, 100, t), 4); }
    }

    /** Positions on a line: each touches the one before and after. */
    static long[] line(long p) { return new long[]{p - 1, p + 1}; }

    @Test
    void touchingMembersGroupAndConduct() {
        Plate a = new Plate(1, 500), b = new Plate(2, 300), c = new Plate(10, 300);
        List<InstallationBuilder.Built> built = InstallationBuilder.build(List.of(a, b, c), InstallationBuilderTest::line, 8);
        assertEquals(2, built.size());
        InstallationBuilder.Built first = built.get(0);
        assertEquals(List.of(a, b), first.members());
        // Cloned before sorting so the built result's own array is not reordered.
        long[] boundary = first.boundary().clone();
        Arrays.sort(boundary);
        assertArrayEquals(new long[]{0, 3}, boundary);
        first.installation().step(1);
        // One unit of time moves 4 × (500 − 300) = 800 out of a, whose mass of 100 drops it by 8
        // K.
        assertEquals(500 - 4 * 200 / 100.0, a.node().temperature(), 1e-9);
        assertEquals(1, first.installation().steps());
        assertEquals(300, c.node().temperature(), "a separate installation is not stepped");
    }
}
