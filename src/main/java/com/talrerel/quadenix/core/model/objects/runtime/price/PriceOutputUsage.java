package com.talrerel.quadenix.core.model.objects.runtime.price;

/** Where a price text is shown; the totals are written differently from a single item's price. */
public enum PriceOutputUsage {
    DETAIL_POPUP(false),
    RECAP_TOTAL(true),
    DATASHEET_PRICE(false),
    DATASHEET_ECOTAX(false),
    MAIL_CONFIGURATION(false),
    MAIL_TOTAL(true),
    CART_CONFIGURATION(false),
    CART_TOTAL(true);

    public final boolean isForTotal;

    PriceOutputUsage(final boolean isForTotal) {
        this.isForTotal = isForTotal;
    }
}
