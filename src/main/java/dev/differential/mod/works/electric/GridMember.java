package dev.differential.mod.works.electric;

/**
 * An electrically-wrapped machine that participates in the power grid; the grid moves joules
 * between members.
 *
 * <p>The ledger boundary is {@link PowerStore}. A member owns its store and moves joules only
 * through it.
 */
public interface GridMember {

    /** The joule store of this member. */
    PowerStore power();

    /** The member's declared role in the power balance. */
    Role gridRole();

    /** A grid member's declared role. */
    enum Role {
        /** Feeds energy into the grid. */
        SOURCE,
        /** Consumes energy from the grid. */
        SINK,
        /** Absorbs and releases energy over time. */
        STORE
    }
}
