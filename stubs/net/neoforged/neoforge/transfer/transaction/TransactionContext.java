// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.TransactionContext (not the real interface):
// the open transaction a transfer operation takes part in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
