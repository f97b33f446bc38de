/*
 * Severity levels a diagnostic code carries: INFO, WARNING and FAULT.
 */
package dev.differential.core.diag;

public enum Severity {
    INFO, WARNING, FAULT
}
