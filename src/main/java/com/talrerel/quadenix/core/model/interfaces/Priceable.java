package com.talrerel.quadenix.core.model.interfaces;

import app.functional.Function;

import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

import java.math.BigDecimal;

/** An item with a price, in its catalog's currency. */
public interface Priceable {
    Catalog catalog();

    BigDecimal price();

    String priceAsString();

    /** The price before the promotional price and user coefficients, optionally with the promotion. */
    BigDecimal rawPrice(boolean withPromoPrice);

    BigDecimal startingPrice();

    BigDecimal startingPromoPrice();

    BigDecimal startingEcotax();

    BigDecimal startingEcomobilier();

    BigDecimal costPrice();

    BigDecimal crossedOutPrice();

    boolean hasPromoPrice();

    boolean hasCrossedOutPrice();

    BigDecimal ecotax();

    String ecotaxAsString();

    BigDecimal ecomobilier();

    String ecomobilierCode();

    /** Runs {@code priceableConsumer} with the given display modes in force, and gives its result. */
    <RETURN> RETURN withPriceDisplayMode(
            TaxMode taxMode,
            PriceDisplayMode ecotaxMode,
            PriceDisplayMode ecomobilierMode,
            UserPriceChoice userPriceChoice,
            PromoPriceEnabling promoPriceEnabling,
            Function<Priceable, RETURN> priceableConsumer);
}
