// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers (not the real class): a merchant's trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }
}
