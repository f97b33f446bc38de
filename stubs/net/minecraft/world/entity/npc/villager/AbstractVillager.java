// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.AbstractVillager (not the real class): a mob that
// trades: its offers are made by updateTrades on first use, and one player at a time trades with it.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public abstract class AbstractVillager extends AgeableMob {
    private @Nullable Player tradingPlayer;
    private @Nullable MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    protected abstract void updateTrades(ServerLevel level);

    protected abstract void rewardTradeXp(MerchantOffer offer);

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel server) updateTrades(server);
        }
        return offers;
    }

    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    public @Nullable Player getTradingPlayer() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** Shows the offers to the player: here the trading player is kept; no trading screen is drawn. */
    public void openTradingScreen(Player player, Component name, int level) {
        setTradingPlayer(player);
    }

    public boolean showProgressBar() {
        return true;
    }

    protected SoundEvent getTradeUpdatedSound(boolean valid) {
        return null;
    }

    public SoundEvent getNotifyTradeSound() {
        return null;
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        setTradingPlayer(null);
    }
}
