package dev.differential.core.thermal;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lumped thermal network of nodes, conductive links and gradient engines, integrated with explicit Euler.
 * An energy ledger accounts around {@link #step} (sources, injections, exchanges, work); together with the
 * nodes' reservoir gain and clamp loss it closes the energy balance. When the substep cap is reached the
 * conductances are scaled down and a {@link DiagnosticCode#NUMERIC_CLAMP} is reported in the query sink.
 * NaN/Inf/non-positive time steps and heat injections are rejected at the boundary.
 */
public final class ThermalNetwork {

    /** Accounting buckets for the energy balance. */
    public static final class Ledger {
        public double sourceIn;    // node heat inputs integrated over the steps
        public double injectedIn;  // heat delivered via injectHeat
        public double workOut;     // engine usable work accepted by a sink
        public double exchangedIn; // signed heat delivered via exchangeHeat
    }

    private final List<ThermalNode> nodes = new ArrayList<>();
    private final Map<ThermalNode, Integer> index = new HashMap<>();
    private final List<ThermalLink> links = new ArrayList<>();
    private final List<GradientEngine> engines = new ArrayList<>();
    private final Ledger ledger = new Ledger();
    private final DiagnosticSink diagnostics = new DiagnosticSink();
    private final int maxSubsteps;

    private boolean topologyDirty = true;
    private double stableDt = Double.POSITIVE_INFINITY;
    private double[] dQ = new double[0];
    private double pendingInjection;
    private double pendingExchange;
    private double[] pendingInjectionPerNode = new double[0];

    public ThermalNetwork(int maxSubsteps) { this.maxSubsteps = Math.max(1, maxSubsteps); }

    public ThermalNode add(ThermalNode n) {
        if (index.containsKey(n)) return n;
        index.put(n, nodes.size());
        nodes.add(n);
        topologyDirty = true;
        return n;
    }

    public ThermalLink link(ThermalNode a, ThermalNode b, double conductance) {
        add(a);
        add(b);
        ThermalLink l = new ThermalLink(a, b, conductance);
        links.add(l);
        topologyDirty = true;
        return l;
    }

    public void setConductance(ThermalLink l, double g) { l.setConductanceUnchecked(g); topologyDirty = true; }
    public boolean unlink(ThermalLink l) { topologyDirty = true; return links.remove(l); }

    /** Adds a gradient engine between hot and cold; the endpoints are added if needed. */
    public GradientEngine engine(ThermalNode hot, ThermalNode cold, double g, double carnotFraction, double ratedMaxHot) {
        add(hot);
        add(cold);
        GradientEngine e = new GradientEngine(hot, cold, g, carnotFraction, ratedMaxHot);
        engines.add(e);
        topologyDirty = true;
        return e;
    }

    /**
     * Injected heat. Pending until the next {@link #step}; NaN/Inf/non-positive is a declared boundary
     * rejection (never alters state), and an unknown node is ignored rather than crashing a tick. Un-stepped pending
     * heat is not yet in node temperature.
     */
    public void injectHeat(ThermalNode n, double joules) {
        Integer i = index.get(n);
        if (i == null || !Double.isFinite(joules) || joules <= 0) return;
        ensureArrays();
        pendingInjectionPerNode[i] += joules;
        pendingInjection += joules;
    }

    /** Applies all pending injected and exchanged heat to the nodes now and books it in the ledger. */
    public void flushPendingInjection() {
        ensureArrays();
        for (int i = 0; i < nodes.size(); i++) {
            if (pendingInjectionPerNode[i] != 0) { nodes.get(i).addHeat(pendingInjectionPerNode[i]); pendingInjectionPerNode[i] = 0; }
        }
        ledger.injectedIn += pendingInjection;
        pendingInjection = 0;
        ledger.exchangedIn += pendingExchange;
        pendingExchange = 0;
    }

    /**
     * Signed boundary exchange. It enters like injected heat; its signed total uses its own ledger bucket.
     * Non-finite or zero is rejected, and an unknown node is ignored.
     */
    public void exchangeHeat(ThermalNode n, double joules) {
        Integer i = index.get(n);
        if (i == null || !Double.isFinite(joules) || joules == 0) return;
        ensureArrays();
        pendingInjectionPerNode[i] += joules;
        pendingExchange += joules;
    }

    private void ensureArrays() {
        if (dQ.length != nodes.size()) dQ = new double[nodes.size()];
        if (pendingInjectionPerNode.length != nodes.size()) {
            double[] grown = new double[nodes.size()];
            System.arraycopy(pendingInjectionPerNode, 0, grown, 0, Math.min(grown.length, pendingInjectionPerNode.length));
            pendingInjectionPerNode = grown;
        }
    }

    private void rebuildIfDirty() {
        if (!topologyDirty) return;
        ensureArrays();
        // stability cap from the ORIGINAL max conductances: dt <= min(C/G), unscaled by clamps
        double[] gSum = new double[nodes.size()];
        for (ThermalLink l : links) {
            gSum[index.get(l.a)] += l.conductance();
            gSum[index.get(l.b)] += l.conductance();
        }
        for (GradientEngine e : engines) {
            gSum[index.get(e.hot)] += e.maxConductance();
            gSum[index.get(e.cold)] += e.maxConductance();
        }
        double s = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            ThermalNode n = nodes.get(i);
            if (n.isReservoir() || !(gSum[i] > 0)) continue;
            s = Math.min(s, n.heatCapacity() / gSum[i]);
        }
        stableDt = s;
        topologyDirty = false;
    }

    public void step(double dt) {
        if (!(dt > 0) || !Double.isFinite(dt)) return;
        rebuildIfDirty();
        ensureArrays();
        diagnostics.clear();
        int sub = Double.isInfinite(stableDt) ? 1 : (int) Math.ceil(dt / stableDt);
        double gScale = 1.0;
        if (sub > maxSubsteps) {
            gScale = maxSubsteps * stableDt / dt;
            sub = maxSubsteps;
            diagnostics.report(DiagnosticCode.NUMERIC_CLAMP, gScale);
        }
        double h = dt / sub;
        // pending injection lands exactly once, before the substeps of this step
        for (int i = 0; i < nodes.size(); i++) {
            if (pendingInjectionPerNode[i] != 0) { nodes.get(i).addHeat(pendingInjectionPerNode[i]); pendingInjectionPerNode[i] = 0; }
        }
        ledger.injectedIn += pendingInjection;
        pendingInjection = 0;
        ledger.exchangedIn += pendingExchange;
        pendingExchange = 0;
        for (GradientEngine e : engines) e.beginStep();

        for (int s = 0; s < sub; s++) {
            Arrays.fill(dQ, 0.0);
            // local incoming heat (reservoirs route theirs into the gain bucket when applied)
            for (int i = 0; i < nodes.size(); i++) {
                ThermalNode n = nodes.get(i);
                if (n.heatInput() > 0) {
                    double q = n.heatInput() * h;
                    dQ[i] += q;
                    ledger.sourceIn += q;
                }
            }
            // conduction: conductance times temperature difference, signed transfer
            for (ThermalLink l : links) {
                double q = l.conductance() * gScale * (l.a.temperature() - l.b.temperature()) * h;
                dQ[index.get(l.a)] -= q;
                dQ[index.get(l.b)] += q;
            }
            // gradient engines
            for (GradientEngine e : engines)
                e.substep(h, gScale, dQ, index.get(e.hot), index.get(e.cold), ledger);
            // apply (addHeat routes reservoirs to the gain bucket and clamps to runtime bounds)
            for (int i = 0; i < nodes.size(); i++) nodes.get(i).addHeat(dQ[i]);
        }
        for (GradientEngine e : engines) e.endStep(sub);
    }

    public double storedEnergy() {
        double s = 0;
        for (ThermalNode n : nodes) s += n.storedEnergy();
        return s;
    }

    public double reservoirGain() {
        double s = 0;
        for (ThermalNode n : nodes) s += n.reservoirGain();
        return s;
    }

    public double clampLoss() {
        double s = 0;
        for (ThermalNode n : nodes) s += n.clampLoss();
        return s;
    }

    public Ledger ledger() { return ledger; }
    public double pendingInjection() { return pendingInjection + pendingExchange; }
    public DiagnosticSink diagnostics() { return diagnostics; }
    public List<ThermalNode> nodes() { return Collections.unmodifiableList(nodes); }
    public List<GradientEngine> engines() { return Collections.unmodifiableList(engines); }

    /** Max stable substep at the current topology (diagnostic; rebuilds the topology if it changed). */
    public double stableSubstep() { rebuildIfDirty(); return stableDt; }
}
