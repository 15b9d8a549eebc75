package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.enums.prices.ConfigurableType;
import com.talrerel.quadenix.core.model.enums.prices.Variable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.PriceConfiguration;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/** An item whose price the catalog's price configurations can change (ignore it, or a percentage). */
public interface PriceConfigurable {
    /** The kind, id and parent the item's price configurations are listed under. */
    PriceConfigurableInfo priceConfigurableInfo();

    boolean hasPriceConfigurations();

    /** A hash of where the item sits, so that items at the same place share their rules. */
    int locationHashcode();

    /** The item's price configurations, filled by the data layer. */
    List<PriceConfiguration> priceConfigurations();

    /** The configuration the item is in; null outside one. */
    Configuration configuration();

    /** The value a price configuration with the given variable applies to. */
    BigDecimal mainValueFor(Variable variable);

    /** Kind and id of a price configurable, and the id of the part it sits on. */
    final class PriceConfigurableInfo implements Serializable {
        private final ConfigurableType type;
        private final long id;
        private final long parentId;

        public PriceConfigurableInfo(final ConfigurableType type, final long id, final long parentId) {
            this.type = type;
            this.id = id;
            this.parentId = parentId;
        }

        public ConfigurableType type() { return type; }

        public long id() { return id; }

        public long parentId() { return parentId; }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof PriceConfigurableInfo)) {
                return false;
            }
            final PriceConfigurableInfo other = (PriceConfigurableInfo) o;
            return type == other.type && id == other.id && parentId == other.parentId;
        }

        @Override
        public int hashCode() { return Objects.hash(type, id, parentId); }
    }
}
