package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.BaseTheme;
import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The theme a configuration is dressed with, for one kind of targets (zones for dressing themes,
 * locations for assembly themes): the theme's item on each target, as the theme binds it and as the
 * user changes it. A theme being loaded becomes fully loaded once its parts are in.
 */
public abstract class BaseThemeInstance<T extends BaseTheme<?>> implements Serializable {
    /** An item a theme puts on a target. */
    public static final class ThemeItem implements Serializable {
        private final long id;
        private final String family;
        private final List<String> categories;
        private final String rawReference;

        public ThemeItem(final long id, final String family, final List<String> categories, final String rawReference) {
            this.id = id;
            this.family = family == null ? "" : family;
            this.categories = categories == null ? Collections.<String>emptyList() : categories;
            this.rawReference = rawReference;
        }

        public long id() { return id; }

        /** Empty when the item has no family. */
        public String family() { return family; }

        public List<String> categories() { return categories; }

        public String rawReference() { return rawReference; }

        static ThemeItem of(final BaseThemeLinks link) {
            return new ThemeItem(link.itemId(), link.itemFamily(), link.itemCategories(), link.itemReference());
        }
    }

    protected final Configuration configuration;
    private final Modifiable.ModifiableType modifiableType;
    private T theme;
    private T lastLoadedTheme;
    private T lastFullyLoadedTheme;
    /** The item on each target the user changed since the theme was loaded, by target id. */
    private final Map<Long, Long> changedItems = new HashMap<>();

    protected BaseThemeInstance(final Configuration configuration, final Modifiable.ModifiableType modifiableType) {
        this.configuration = configuration;
        this.modifiableType = modifiableType;
    }

    /** Whether the theme has a price of its own. */
    public abstract boolean hasThemeWithPrice();

    /** A copy of a theme, kept by the instance. */
    public abstract T copyOf(T object);

    public Modifiable.ModifiableType modifiableType() { return modifiableType; }

    /** The theme in force; null when none is, or after the user changed one of its items. */
    public T theme() { return theme; }

    /** The last theme loaded, even if the user changed its items since. */
    public T lastLoadedTheme() { return lastLoadedTheme; }

    /** The last theme whose parts were all put in. */
    public T lastFullyLoadedTheme() { return lastFullyLoadedTheme; }

    /** Starts loading a theme: it is in force, and its parts are being put in. */
    public void loadFrom(final T newTheme) {
        theme = copyOf(newTheme);
        lastLoadedTheme = theme;
        changedItems.clear();
        if (theme != null) {
            theme.linkTo(configuration);
        }
    }

    /** The parts of the theme are in. */
    public void endLoadingFor(final T loadedTheme) {
        if (loadedTheme != null && theme != null && loadedTheme.id() == theme.id()) {
            lastFullyLoadedTheme = theme;
        }
    }

    /** Sets the theme a stored configuration was saved with, its parts being in already. */
    public void loadAtInitialization(final T savedTheme) {
        loadFrom(savedTheme);
        lastFullyLoadedTheme = theme;
    }

    /** Drops the theme; with forgetHistory, the themes loaded before are forgotten too. */
    public void reset(final boolean forgetHistory) {
        theme = null;
        changedItems.clear();
        if (forgetHistory) {
            lastLoadedTheme = null;
            lastFullyLoadedTheme = null;
        }
    }

    /** The theme's items on each of the targets it binds. */
    public Map<Long, ThemeItem> themeItems() {
        final Map<Long, ThemeItem> items = new HashMap<>();
        if (theme != null) {
            for (final BaseThemeLinks link : theme.links()) {
                items.put(link.targetId(), ThemeItem.of(link));
            }
        }
        return items;
    }

    /** The id of the item on the target: the user's, else the theme's; null when neither binds one. */
    public Long itemIdOnTarget(final BaseTarget target, final long parentId) {
        final Long changed = changedItems.get(target.id());
        if (changed != null) {
            return changed;
        }
        if (lastLoadedTheme == null) {
            return null;
        }
        for (final BaseThemeLinks link : lastLoadedTheme.links()) {
            if (link.targetId() == target.id()) {
                return link.itemId();
            }
        }
        return null;
    }

    /**
     * The user puts a part on a target. When the theme binds that target, the part replaces the
     * theme's item there (and the theme is no longer in force unless it is the same item).
     *
     * @return true when the target is one of the theme's.
     */
    public boolean applyPart(final BasePart<?, ?> part) {
        if (lastLoadedTheme == null || part.modifiableType() != modifiableType) {
            return false;
        }
        final long targetId = part.relationship().compatibility().targetId;
        for (final BaseThemeLinks link : lastLoadedTheme.links()) {
            if (link.targetId() == targetId) {
                changedItems.put(targetId, part.id());
                if (link.itemId() != part.id()) {
                    theme = null;
                }
                return true;
            }
        }
        return false;
    }

    /** Forgets the user's item on the target of the instance. */
    public void clearTarget(final Modifiable.ModifiableType type, final PartInstance instance) {
        if (type == modifiableType) {
            changedItems.remove(instance.compatibility().targetId);
        }
    }

    /** Copies the state of another instance into this one, the themes copied too. */
    public void copyIn(final BaseThemeInstance<T> other) {
        theme = copyOf(other.theme);
        lastLoadedTheme = other.lastLoadedTheme == other.theme ? theme : copyOf(other.lastLoadedTheme);
        lastFullyLoadedTheme = other.lastFullyLoadedTheme == other.theme ? theme : copyOf(other.lastFullyLoadedTheme);
        changedItems.clear();
        changedItems.putAll(other.changedItems);
        for (final T copied : new ArrayList<>(java.util.Arrays.asList(theme, lastLoadedTheme, lastFullyLoadedTheme))) {
            if (copied != null) {
                copied.linkTo(configuration);
            }
        }
    }
}
