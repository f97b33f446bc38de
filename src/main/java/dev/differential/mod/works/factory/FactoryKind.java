package dev.differential.mod.works.factory;

import java.util.Locale;

/**
 * The factory machine kinds. Each entry sets the slot counts, energy
 * capacity, base power, water use and screen layout of one machine.
 *
 * <p>Every kind takes upgrades in its two trailing slots: SPEED raises the
 * intake rate, EFFICIENCY lowers the energy per operation.
 */
public enum FactoryKind {
    /**
     * Arguments: inputs, outputs, energy capacity, power per second, water use, layout.
     */
    INDUCTION_FURNACE(1, 1, 20_000, 1_280, false, Layout.SINGLE),
    ELECTROLYZER(1, 2, 40_000, 2_000, false, Layout.SINGLE_TWO_OUT),
    PULVERIZER(1, 2, 20_000, 1_000, false, Layout.SINGLE_TWO_OUT),
    METAL_PRESS(1, 1, 16_000, 800, false, Layout.SINGLE),
    WIRE_MILL(1, 1, 12_000, 600, false, Layout.SINGLE),
    ORE_WASHER(1, 2, 16_000, 800, true, Layout.SINGLE_TWO_OUT),
    CENTRIFUGE(1, 2, 30_000, 1_500, false, Layout.SINGLE_TWO_OUT),
    ASSEMBLER(3, 1, 30_000, 1_200, false, Layout.TRIPLE);

    public final int inputs;
    public final int outputs;
    public final int capacity;
    /** Intake rate per second before upgrades. */
    public final double power;
    /** Consumes buffered water per operation. */
    public final boolean water;
    public final Layout layout;
    /** Screen positions of the upgrade slots, top to bottom. */
    public static final int[][] UPGRADE_SLOTS = {{152, 26}, {152, 44}};

    public static final int ARROW_X = 76;
    public static final int ARROW_Y = 35;

    /** Input and output slot positions for the screen. */
    public enum Layout {
        /**
         * Each layout's array lengths equal the input and output counts of the kinds that use it.
         */
        SINGLE(new int[][] {{50, 35}}, new int[][] {{110, 35}}),
        SINGLE_TWO_OUT(new int[][] {{50, 35}}, new int[][] {{110, 35}, {128, 35}}),
        TRIPLE(new int[][] {{32, 26}, {50, 26}, {41, 44}}, new int[][] {{110, 35}});

        public final int[][] in;
        public final int[][] out;

        Layout(int[][] in, int[][] out) {
            this.in = in;
            this.out = out;
        }
    }

    FactoryKind(int inputs, int outputs, int capacity, double power, boolean water,
            Layout layout) {
        this.inputs = inputs;
        this.outputs = outputs;
        this.capacity = capacity;
        this.power = power;
        this.water = water;
        this.layout = layout;
    }

    public String id() {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Input slots, then outputs, then the two upgrade slots. */
    public int slotCount() {
        // ASSEMBLER: 3 + 1 + 2 = 6 slots, with inputs 0 to 2, output 3 and upgrades 4 and 5.
        return inputs + outputs + 2;
    }

    public int firstOutput() {
        return inputs;
    }

    public int firstUpgrade() {
        return inputs + outputs;
    }
}
