package dev.differential.core.fluid;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fluid network of vessels, reservoirs and junctions joined by links. Junction heads are
 * solved each substep against a cached dense Cholesky factorisation; water and its enthalpy
 * are then advected upwind, split so that no node sends out more than its volume per split
 * (at most {@value #MAX_ADVECTION_SPLITS} splits).
 * <p>
 * Public API volumes are SI cubic metres, temperatures kelvin and energies joules.
 */
public final class FluidNetwork {

    /** Water density, kg/m³. */
    public static final double RHO = 1000.0;
    /**
     * Gravitational acceleration, m/s².
     */
    public static final double GRAVITY = 9.81;

    /** Hard cap on the advection splits per substep. */
    static final int MAX_ADVECTION_SPLITS = 64;

    /**
     * Running totals of flows, heat and losses across all steps.
     */
    public static final class Ledger {
        /** Net water volume drawn from reservoirs into the network. */
        public double reservoirIn;
        /** Water volume spilled out of vessels. */
        public double spilled;
        /** Enthalpy carried by {@link #reservoirIn}. */
        public double enthalpyIn;
        /** Enthalpy carried by {@link #spilled}. */
        public double enthalpySpilled;
        /** Heat from the thermal network through exchangers, + toward the fluid. */
        public double heatFromThermal;
        /** Enthalpy removed when water temperatures are clamped to the liquid band. */
        public double boilLoss;
        /** Work input from pumps. */
        public double pumpWorkIn;
        /** Work output from turbines. */
        public double turbineWorkOut;
        /** Turbine work dissipated as heat. */
        public double turbineDissipated;
        /** Water volume added (positive) or drained (negative) through {@link #addExternal}. */
        public double externalIn;
        /** Enthalpy carried by signed {@link #externalIn}. */
        public double externalEnthalpyIn;
    }

    private final List<FluidNode> nodes = new ArrayList<>();
    private final Map<FluidNode, Integer> index = new HashMap<>();
    private final List<FluidLink> links = new ArrayList<>();
    private final List<FluidMachine> machines = new ArrayList<>();
    private final List<HeatExchanger> exchangers = new ArrayList<>();
    private final Ledger ledger = new Ledger();
    private final DiagnosticSink diagnostics = new DiagnosticSink();
    /**
     * At least one, so step always runs at least one substep.
     */
    private final int maxSubsteps;

    /**
     * Set by any structural change; rebuild() only redoes the solver cache while this is set.
     */
    private boolean dirty = true;
    /**
     * Node index to matrix row; -1 for vessels, reservoirs and a grounded junction.
     */
    private int[] row = new int[0];
    private int rows;
    private double[] factor = new double[0];
    private boolean[] pinned = new boolean[0];
    private int[] component = new int[0];
    private int components;
    private double stableDt = Double.POSITIVE_INFINITY;

    /**
     * Scratch per-node volume and enthalpy deltas, resized only in rebuild().
     */
    private double[] dVol = new double[0];
    private double[] dH = new double[0];
    /**
     * Per vessel: [0] net pending volume, [1] enthalpy carried by the fills.
     */
    private final Map<FluidNode, double[]> pendingExternal = new HashMap<>();

    public FluidNetwork(int maxSubsteps) {
        this.maxSubsteps = Math.max(1, maxSubsteps);
    }

    /**
     * Adding a node twice is a no-op, so link() and exchanger() can call this freely.
     */
    public FluidNode add(FluidNode n) {
        if (index.containsKey(n)) {
            return n;
        }
        index.put(n, nodes.size());
        nodes.add(n);
        dirty = true;
        return n;
    }

    /**
     * A self-link is rejected; both ends are added to the network implicitly.
     */
    public FluidLink link(FluidNode a, FluidNode b, double conductance) {
        if (a == b) {
            throw new IllegalArgumentException("a link needs two different nodes");
        }
        add(a);
        add(b);
        FluidLink l = new FluidLink(a, b, conductance);
        links.add(l);
        dirty = true;
        return l;
    }

    public FluidMachine machine(FluidMachine.Kind kind, FluidNode a, FluidNode b,
                                double conductance, double ratedHead, double efficiency) {
        FluidMachine m = new FluidMachine(kind, link(a, b, conductance), ratedHead, efficiency);
        machines.add(m);
        return m;
    }

    /**
     * Bind an exchanger between junction water and a thermal block with conductance
     * {@code ua}.
     */
    public HeatExchanger exchanger(FluidNode water, ThermalNetwork thermal, ThermalNode block,
                                   double ua) {
        if (water.kind() != FluidNode.Kind.JUNCTION) {
            throw new IllegalArgumentException("jackets hold junction water");
        }
        add(water);
        HeatExchanger x = new HeatExchanger(water, thermal, block, ua);
        exchangers.add(x);
        return x;
    }

    /**
     * Add or drain water on a vessel. Deferred to the next {@link #step}.
     */
    public void addExternal(FluidNode vessel, double volume, double temperature) {
        // Non-vessels, non-finite and zero volumes are dropped silently.
        if (vessel.kind() != FluidNode.Kind.VESSEL || !Double.isFinite(volume) || volume == 0.0) {
            return;
        }
        add(vessel);
        double[] p = pendingExternal.computeIfAbsent(vessel, k -> new double[2]);
        // A drain scales down the pending fill enthalpy in proportion: 2 m³ pending, drain 0.5 m³,
        // enthalpy ×0.75. Draining all of it zeroes the enthalpy.
        if (volume < 0 && p[0] > 0) {
            p[1] *= Math.max(0.0, p[0] + volume) / p[0];
        }
        p[0] += volume;
        if (volume > 0) {
            // The fill temperature is clamped to the liquid band before it is turned into
            // enthalpy.
            p[1] += FluidNode.RHO_C * volume
                    * Math.max(FluidNode.MIN_T, Math.min(FluidNode.MAX_T, temperature));
        }
    }

    /** Net external volume waiting for the next {@link #step} (negative while draining). */
    public double pendingExternal(FluidNode vessel) {
        double[] p = pendingExternal.get(vessel);
        return p == null ? 0.0 : p[0];
    }

    /**
     * Apply pending external volume. Draining is clipped to the stored volume and carries the
     * stored temperature; filling carries the supplied temperature. Overflow is spilled and
     * recorded in the ledger.
     */
    public void flushPending() {
        for (var e : pendingExternal.entrySet()) {
            FluidNode n = e.getKey();
            double v = e.getValue()[0];
            double h = e.getValue()[1];
            // A net drain ignores the pending enthalpy. It is clipped to the stored volume and
            // leaves at the vessel's temperature.
            if (v < 0) {
                v = -Math.min(-v, n.volume());
                h = FluidNode.RHO_C * v * n.temperature();
            } else if (v > 0 && h == 0) {
                h = FluidNode.RHO_C * v * n.temperature();
            }
            ledger.externalIn += v;
            ledger.externalEnthalpyIn += h;
            // apply() returns the enthalpy lost to the temperature clamp.
            ledger.boilLoss += n.apply(v, h);
            double spilt = n.spill();
            if (spilt > 0) {
                ledger.spilled += spilt;
                // Spilled water leaves at the temperature after mixing.
                ledger.enthalpySpilled += FluidNode.RHO_C * spilt * n.temperature();
            }
        }
        pendingExternal.clear();
    }

    private void rebuild() {
        if (!dirty) {
            return;
        }
        // Rebuilds node ordering, components, the factorised Laplacian and the stable timestep.
        int n = nodes.size();
        dVol = new double[n];
        dH = new double[n];
        // Each connected component needs a boundary (a vessel or reservoir); otherwise one of
        // its junctions is grounded at its elevation so the Laplacian block is not singular.
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
        for (FluidLink l : links) {
            union(parent, index.get(l.a), index.get(l.b));
        }
        component = new int[n];
        java.util.Map<Integer, Integer> ids = new java.util.HashMap<>();
        for (int i = 0; i < n; i++) {
            // Component ids are dense, 0..components-1, in order of first node.
            component[i] = ids.computeIfAbsent(find(parent, i), k -> ids.size());
        }
        components = ids.size();
        boolean[] hasBoundary = new boolean[components];
        for (int i = 0; i < n; i++) {
            if (nodes.get(i).kind() != FluidNode.Kind.JUNCTION) {
                hasBoundary[component[i]] = true;
            }
        }
        boolean[] grounded = new boolean[components];
        row = new int[n];
        rows = 0;
        for (int i = 0; i < n; i++) {
            FluidNode node = nodes.get(i);
            row[i] = -1;
            if (node.kind() != FluidNode.Kind.JUNCTION) {
                continue;
            }
            int c = component[i];
            if (!hasBoundary[c] && !grounded[c]) {
                grounded[c] = true;
                // The grounded junction keeps its elevation as head and gets no matrix row.
                node.head = node.elevation();
            } else {
                row[i] = rows++;
            }
        }
        // Junction-to-boundary links add only to the diagonal; the boundary head enters the
        // right-hand side in solveHeads.
        double[] a = new double[rows * rows];
        for (FluidLink l : links) {
            int ra = row[index.get(l.a)];
            int rb = row[index.get(l.b)];
            double g = l.conductance();
            if (ra >= 0) {
                a[ra * rows + ra] += g;
            }
            if (rb >= 0) {
                a[rb * rows + rb] += g;
            }
            if (ra >= 0 && rb >= 0) {
                a[ra * rows + rb] -= g;
                a[rb * rows + ra] -= g;
            }
        }
        pinned = new boolean[rows];
        for (int r = 0; r < rows; r++) {
            // The row is replaced by head = elevation; solveHeads writes the elevation into its
            // right-hand side.
            if (a[r * rows + r] <= 0) {
                // A junction whose every incident link reaches it through zero conductance.
                pinned[r] = true;
                a[r * rows + r] = 1;
            }
        }
        // The factor is reused every substep until the next structural change.
        factor = cholesky(a, rows);
        // Advective CFL limit: dt ≤ A/(Σg) per vessel keeps one link's flow from taking more
        // than the whole cell in a step.
        double[] gSum = new double[n];
        for (FluidLink l : links) {
            gSum[index.get(l.a)] += l.conductance();
            gSum[index.get(l.b)] += l.conductance();
        }
        // With no linked vessel the limit stays infinite and step uses one substep. Example: area
        // 2 m², Σg 0.5 → 4 s.
        stableDt = Double.POSITIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            FluidNode node = nodes.get(i);
            if (node.kind() == FluidNode.Kind.VESSEL && gSum[i] > 0) {
                stableDt = Math.min(stableDt, node.area() / gSum[i]);
            }
        }
        dirty = false;
    }

    private static int find(int[] p, int i) {
        // Path halving; parents are rewritten in place.
        while (p[i] != i) {
            p[i] = p[p[i]];
            i = p[i];
        }
        return i;
    }

    private static void union(int[] p, int a, int b) {
        p[find(p, a)] = find(p, b);
    }

    /** Dense row-major lower Cholesky factor. */
    private static double[] cholesky(double[] a, int n) {
        double[] l = new double[n * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {
                double s = a[i * n + j];
                for (int k = 0; k < j; k++) {
                    s -= l[i * n + k] * l[j * n + k];
                }
                if (i == j) {
                    // The pivot is floored so a singular block yields huge heads rather than NaN
                    // from sqrt or a zero division.
                    l[i * n + i] = Math.sqrt(Math.max(s, 1.0e-300));
                } else {
                    l[i * n + j] = s / l[j * n + j];
                }
            }
        }
        return l;
    }

    /** Solve the Laplacian system for junction heads against the current boundary heads. */
    private void solveHeads() {
        if (rows == 0) {
            return;
        }
        double[] b = new double[rows];
        // Each junction row says net flow out is zero. With flow = g·(ha − hb + sourceHead),
        // sourceHead moves to the right-hand side with opposite signs at the two ends, and a
        // boundary end's head moves there as +g·head.
        for (FluidLink l : links) {
            int ia = index.get(l.a);
            int ib = index.get(l.b);
            int ra = row[ia];
            int rb = row[ib];
            double g = l.conductance();
            double gh = g * l.sourceHead;
            if (ra >= 0) {
                b[ra] -= gh;
                if (rb < 0) {
                    b[ra] += g * l.b.head();
                }
            }
            if (rb >= 0) {
                b[rb] += gh;
                if (ra < 0) {
                    b[rb] += g * l.a.head();
                }
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (row[i] >= 0 && pinned[row[i]]) {
                b[row[i]] = nodes.get(i).elevation();
            }
        }
        // Forward/back substitution against L·Lᵀ.
        double[] y = new double[rows];
        for (int i = 0; i < rows; i++) {
            double s = b[i];
            for (int k = 0; k < i; k++) {
                s -= factor[i * rows + k] * y[k];
            }
            y[i] = s / factor[i * rows + i];
        }
        double[] x = new double[rows];
        for (int i = rows - 1; i >= 0; i--) {
            double s = y[i];
            for (int k = i + 1; k < rows; k++) {
                s -= factor[k * rows + i] * x[k];
            }
            x[i] = s / factor[i * rows + i];
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (row[i] >= 0) {
                nodes.get(i).head = x[row[i]];
            }
        }
    }

    /**
     * Advance the network by {@code dt}. Internal substeps bound the hydraulic CFL; beyond
     * the substep cap, conductances are scaled down and a clamp is reported.
     */
    public void step(double dt) {
        if (dt <= 0 || !Double.isFinite(dt)) {
            return;
        }
        rebuild();
        // Diagnostics describe only the latest step.
        diagnostics.clear();
        // Pending water is applied before the first head solve, so vessel heads see it.
        flushPending();
        for (FluidMachine m : machines) {
            m.beginStep();
        }
        for (HeatExchanger x : exchangers) {
            x.beginStep();
        }
        // Example: dt 10 s, stableDt 4 s → 3 substeps of 3.33 s.
        int sub = Double.isInfinite(stableDt) ? 1 : (int) Math.ceil(dt / stableDt);
        double gScale = 1.0;
        if (sub > maxSubsteps) {
            // Example: cap 2, stableDt 4 s, dt 20 s → gScale 0.4, two substeps of 10 s. Each link
            // then moves 0.4·g·10 = g·4, matching the stable limit.
            gScale = maxSubsteps * stableDt / dt;
            sub = maxSubsteps;
            diagnostics.report(DiagnosticCode.NUMERIC_CLAMP, gScale);
        }
        double h = dt / sub;
        for (int s = 0; s < sub; s++) {
            // Vessel heads change every substep, so junction heads are re-solved each time.
            solveHeads();
            for (FluidLink l : links) {
                // The solve uses unscaled conductances. A uniform gScale keeps each junction's
                // flows balanced.
                l.flow = gScale * l.conductance() * (l.a.head() - l.b.head() + l.sourceHead);
            }
            limit(h);
            for (FluidMachine m : machines) {
                m.substep(h, ledger);
            }
            advect(h);
        }
        for (FluidMachine m : machines) {
            m.endStep(dt);
        }
        for (HeatExchanger x : exchangers) {
            x.endStep(dt);
        }
    }

    /** Scale each component's link flows so no vessel drains more than it holds in the step. */
    private void limit(double h) {
        // dVol here is the net volume each node would change by in h.
        Arrays.fill(dVol, 0.0);
        for (FluidLink l : links) {
            dVol[index.get(l.a)] -= l.flow * h;
            dVol[index.get(l.b)] += l.flow * h;
        }
        double[] scale = new double[components];
        Arrays.fill(scale, 1.0);
        for (int i = 0; i < nodes.size(); i++) {
            FluidNode node = nodes.get(i);
            if (node.kind() == FluidNode.Kind.VESSEL && dVol[i] < 0) {
                double out = -dVol[i];
                if (out > node.volume()) {
                    // One factor per component keeps junction balance. Example: a vessel holding 1
                    // m³ that would lose 4 m³ scales its whole component's flows by 0.25.
                    scale[component[i]] = Math.min(scale[component[i]], node.volume() / out);
                }
            }
        }
        for (FluidLink l : links) {
            // Both ends of a link share a component, so looking up end a is enough.
            l.flow *= scale[component[index.get(l.a)]];
        }
    }

    /**
     * First-order upwind advection in CFL-safe splits, heat along every volume flow, thermal
     * exchange, then boiling and spill.
     */
    private void advect(double h) {
        double[] out = new double[nodes.size()];
        for (FluidLink l : links) {
            if (l.flow > 0) {
                out[index.get(l.a)] += l.flow * h;
            } else {
                out[index.get(l.b)] -= l.flow * h;
            }
        }
        double ratio = 0;
        for (int i = 0; i < nodes.size(); i++) {
            FluidNode node = nodes.get(i);
            // Reservoirs and near-empty nodes do not set the split count.
            if (node.kind() != FluidNode.Kind.RESERVOIR && node.volume() > 1.0e-9) {
                ratio = Math.max(ratio, out[i] / node.volume());
            }
        }
        // Example: a node of 1 m³ sending 3 m³ → 3 splits. Above 64 the count is capped, and one
        // split may then move more than a node's volume.
        int splits = Math.max(1, Math.min(MAX_ADVECTION_SPLITS, (int) Math.ceil(ratio)));
        double hk = h / splits;
        boolean boiling = false;
        boolean spilling = false;
        for (int k = 0; k < splits; k++) {
            Arrays.fill(dVol, 0.0);
            Arrays.fill(dH, 0.0);
            for (FluidLink l : links) {
                if (l.flow == 0) {
                    continue;
                }
                FluidNode up = l.flow > 0 ? l.a : l.b;
                FluidNode down = l.flow > 0 ? l.b : l.a;
                double v = Math.abs(l.flow) * hk;
                // The upstream temperature is read at the start of the split, before any of its
                // deltas apply.
                double e = FluidNode.RHO_C * v * up.temperature();
                int iu = index.get(up);
                int id = index.get(down);
                dVol[iu] -= v;
                dH[iu] -= e;
                dVol[id] += v;
                dH[id] += e;
                // Reservoir inflow is counted positive and outflow negative, so reservoirIn is a
                // net total.
                if (up.kind() == FluidNode.Kind.RESERVOIR) {
                    ledger.reservoirIn += v;
                    ledger.enthalpyIn += e;
                }
                if (down.kind() == FluidNode.Kind.RESERVOIR) {
                    ledger.reservoirIn -= v;
                    ledger.enthalpyIn -= e;
                }
            }
            // q goes to the water here and, negated, to the block at once, so the pair conserves
            // energy.
            for (HeatExchanger x : exchangers) {
                double q = x.exchange(hk);
                dH[index.get(x.water)] += q;
                x.thermal.exchangeHeat(x.block, -q);
                ledger.heatFromThermal += q;
            }
            for (int i = 0; i < nodes.size(); i++) {
                FluidNode node = nodes.get(i);
                double lost = node.apply(dVol[i], dH[i]);
                ledger.boilLoss += lost;
                // Every loss is added to the ledger, but only a loss above 1 J in one split raises
                // the boiling flag.
                if (lost > 1.0) {
                    boiling = true;
                }
                double spilt = node.spill();
                if (spilt > 0) {
                    ledger.spilled += spilt;
                    ledger.enthalpySpilled += FluidNode.RHO_C * spilt * node.temperature();
                    spilling = true;
                }
            }
        }
        if (boiling) {
            // The reported values are running ledger totals, not this step's amounts.
            diagnostics.report(DiagnosticCode.COOLANT_BOILING, ledger.boilLoss);
        }
        if (spilling) {
            diagnostics.report(DiagnosticCode.VESSEL_SPILLING, ledger.spilled);
        }
    }

    /** Total stored water volume, m³ (reservoirs excluded). */
    public double storedVolume() {
        double v = 0;
        for (FluidNode n : nodes) {
            if (n.kind() != FluidNode.Kind.RESERVOIR) {
                v += n.volume();
            }
        }
        return v;
    }

    /** Total stored enthalpy, J: the sum of {@code C·V·T} over all nodes. */
    public double storedEnthalpy() {
        double e = 0;
        for (FluidNode n : nodes) {
            // Reservoirs contribute zero; junction water counts.
            e += n.enthalpy();
        }
        return e;
    }

    /** Potential energy of vessel water relative to elevation zero, J. */
    public double vesselPotentialEnergy() {
        double e = 0;
        for (FluidNode n : nodes) {
            if (n.kind() == FluidNode.Kind.VESSEL) {
                // ρg times the column's volume-weighted height: V·floor + V²/(2A). Example: V 2
                // m³, A 1 m², floor 0 → ρg·2.
                e += RHO * GRAVITY * (n.volume() * n.elevation()
                        + n.volume() * n.volume() / (2.0 * n.area()));
            }
        }
        return e;
    }

    /**
     * The live ledger; callers see and can change running totals.
     */
    public Ledger ledger() {
        return ledger;
    }

    public DiagnosticSink diagnostics() {
        return diagnostics;
    }

    public List<FluidNode> nodes() {
        return Collections.unmodifiableList(nodes);
    }

    public List<FluidMachine> machines() {
        return Collections.unmodifiableList(machines);
    }

    public List<HeatExchanger> exchangers() {
        return Collections.unmodifiableList(exchangers);
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }
}
