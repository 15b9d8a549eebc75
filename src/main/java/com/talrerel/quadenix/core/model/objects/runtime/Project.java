/*
 * Holds a project made of basic furniture configurations keyed by instance id, plus an optional 3D
 * room kept apart in the EnvironmentManager, tags, a name, a photo and save state. Configurations
 * enter through addConfiguration. It stores the result of configuration.copy(), picks a free
 * instance id and registers the project as that copy's listener, so accessory events are forwarded
 * to projectListener. Batch imports call prepareConfigurationsToAdd first to reserve ids, then add
 * each configuration, which releases its reservation. Price totals are summed over the basic
 * configurations, and compareTo orders projects by the mode from ItemSorting.projectSorting(),
 * then by several fallbacks.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.DirectoryType;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.Taggable;
import com.talrerel.quadenix.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.quadenix.core.model.interfaces.parts.ProjectListener;
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import app.accessories.PriceAccessor;
import app.accessories.PriceAccessorExtended;

import coroutines.ExceptionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util.DateUtils;
import app.util.Pair2;

import app.functional.Function;

import geometry.Transformations;

public class Project implements Taggable<LocalTag>, Comparable<Project>, ConfigurationListener, Priceable, java.io.Serializable
{
    public static final int PROJECT_NAME_MAX_LENGTH = 50;
    /**
     * Receives forwarded accessory events and configuration removals. It may be null, and every
     * forwarding call checks for that. Being transient, it is not serialized, and copyIn does not
     * set it on the target.
     */
    public transient ProjectListener projectListener;
    /**
     * -1 means unsaved. isSaved only counts ids above 0, and both clear(false) and removeAllIds
     * reset the id to -1.
     */
    private long id = -1;
    private String photo;
    private String name = "";
    private Date last_update = new Date();
    /**
     * Instance ids handed out by prepareConfigurationsToAdd but not yet claimed by
     * addConfiguration. isIdentifierAvailable treats them as taken, so no other configuration can
     * get them in the meantime.
     */
    private final Set<Long> incomingInstanceIds = Collections.newSetFromMap( new ConcurrentHashMap<>() );
    /**
     * Basic configurations keyed by their instance id. The room configuration lives in environment
     * and is never put here by addConfiguration. addConfiguration and copyIn make the owning
     * project the configurationListener of each value they store.
     */
    public final Map<Long, Configuration> configurations = new ConcurrentHashMap<>();
    private final EnvironmentManager environment = new EnvironmentManager();
    private boolean isUserSaved;
    private boolean isUserModified;
    /**
     * Tags of all categories. The category methods filter this set by comparing tag.category()
     * with the category's dbValue.
     */
    private final Collection<LocalTag> tags = new HashSet<>();

    /* Public methods */

    public long addConfiguration( Configuration configuration )
    {
        // From here on the method works on the copy. The instance id chosen below is set on that
        // copy, and the copy is what gets stored and listened to.
        configuration = configuration.copy();
        long instanceId = configuration.instanceId();
        // A negative id always gets a fresh one. A non-negative id is kept if it is free. If it is
        // taken, it is kept only when it was reserved. For example, reserved id 5 is kept and
        // leaves incomingInstanceIds, while id 3 already used by a stored configuration is
        // replaced by the lowest free id.
        boolean needsNewId = instanceId < 0;
        if ( !needsNewId && !isIdentifierAvailable( configuration.instanceId() ) )
        {
            // an id reserved by prepareConfigurationsToAdd is kept and released
            if ( incomingInstanceIds.contains( configuration.instanceId() ) )
            {
                incomingInstanceIds.remove( configuration.instanceId() );
            }
            else
            {
                needsNewId = true;
            }
        }
        if ( needsNewId )
        {
            configuration.setInstanceId( nextAvailableIdentifier() );
        }
        // A room goes to the environment and switches it to ROOM_3D. It is not put in
        // configurations and does not get this project as its listener, but its id is still
        // returned.
        if ( configuration.isRoom() )
        {
            environment.setType( EnvironmentType.ROOM_3D );
            environment.room().setConfiguration( configuration );
        }
        else
        {
            configurations.put( configuration.instanceId(), configuration );
            configuration.configurationListener = this;
        }
        return configuration.instanceId();
    }

    /**
     * Adds each configuration in iteration order and returns their final instance ids in the same
     * order. These may differ from the ids the configurations carried.
     */
    public List<Long> addConfigurations( Collection<Configuration> configurations )
    {
        List<Long> ids = new ArrayList<>();
        for ( Configuration configuration : configurations )
        {
            ids.add( addConfiguration( configuration ) );
        }
        return ids;
    }

    public boolean addTagOfCategory( LocalTag tag, LocalTag.ProjectTagCategory category )
    {
        // A tag of another category is rejected with an exception. An empty name, or a name
        // already present in the category, returns false and leaves tags unchanged.
        if ( !tag.category().equals( category.dbValue ) )
        {
            throw new IllegalArgumentException(
                    ModelHelpers.newBuilderFrom( "The given tag must be of the given category ! tag category : " )
                            .append( tag.category() ).append( " category : " ).append( category.dbValue )
                            .toString() );
        }
        if ( tag.name().isEmpty() ) return false;
        for ( LocalTag tag2 : tagsOfCategory( category ) )
        {
            if ( tag2.name().equals( tag.name() ) )
            {
                return false;
            }
        }
        tags.add( tag );
        return true;
    }

    /**
     * @return a free list of the configurations.
     */
    public List<Configuration> allConfigurations()
    {
        // Basic configurations come first, then the room only when it is visible. The returned
        // list is new, so changing it does not touch the project.
        List<Configuration> all = new ArrayList<>( basicConfigurations() );
        if ( environment.room().isVisible() )
        {
            all.add( environment.room().configuration() );
        }
        return all;
    }

    public void clear( boolean keepSavedProperties )
    {
        // With keepSavedProperties true, id, name, tags and photo survive. Configurations, the
        // environment and id reservations are cleared in both cases.
        if ( !keepSavedProperties )
        {
            id = -1;
            name = "";
            tags.clear();
            photo = null;
        }
        clearConfigurations();
        environment().clear();
        incomingInstanceIds.clear();
    }

    public void clearConfigurations()
    {
        // The listener is detached first so removed configurations stop forwarding accessory
        // events to this project. Unlike removeConfiguration, no onConfigurationRemoved is sent.
        for ( Configuration configurationToRemove : configurations.values() )
        {
            configurationToRemove.configurationListener = null;
        }
        configurations.clear();
    }

    public final Project copy()
    {
        Project copy = new Project();
        copyIn( copy );
        return copy;
    }

    public final void copyIn( Project target )
    {
        // Clearing the target first drops its old configurations, tags and reservations, so the
        // target ends up holding only what is copied here. The target keeps its own last_update.
        target.clear( false );
        target.setId( id );
        target.isUserSaved = isUserSaved;
        target.isUserModified = isUserModified;
        target.setName( name );
        environment().copyIn( target.environment );
        target.clearConfigurations();
        // Each configuration is copied under the same key and rewired to report to the target
        // instead of this project. The tags below are added as the same LocalTag objects, not
        // copies.
        for ( Map.Entry<Long, Configuration> entry : configurations.entrySet() )
        {
            Configuration configurationCopy = entry.getValue().copy();
            target.configurations.put( entry.getKey(), configurationCopy );
            configurationCopy.configurationListener = target;
        }
        target.setPhoto( photo );
        target.tags.addAll( tags );
    }

    public boolean displayPrice()
    {
        return displayPrice( null );
    }

    @Override
    public String ecomobilierCode()
    {
        // Only a project with exactly one basic configuration has a code, taken from that
        // configuration. Zero or several configurations give null, and the room is not considered.
        Collection<Configuration> basicConfigurations = basicConfigurations();
        if ( basicConfigurations.size() == 1 )
        {
            return basicConfigurations.iterator().next().ecomobilierCode();
        }
        return null;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        Project project = (Project) o;
        // Equality covers id, environment, name, tags, photo and configurations. last_update and
        // the user saved and modified flags are ignored, which matches the fields hashed in
        // hashCode.
        if ( id != project.id() )
        {
            return false;
        }
        if ( !environment.equals( project.environment ) )
        {
            return false;
        }
        if ( !DateUtils.equalsNullable( name, project.name ) )
        {
            return false;
        }
        if ( !DateUtils.equalsNullable( tags, project.tags ) )
        {
            return false;
        }
        if ( !DateUtils.equalsNullable( photo, project.photo ) )
        {
            return false;
        }
        return configurations.equals( project.configurations );
    }

    public LocalTag firstTagOfCategory( LocalTag.ProjectTagCategory category )
    {
        for ( LocalTag tag : tags )
        {
            if ( DateUtils.equalsNullable( tag.category(), category.dbValue ) )
            {
                return tag;
            }
        }
        return null;
    }

    /**
     * Looks in the basic configurations first. Only when that fails, looseLookup is true and the
     * environment is ROOM_3D does it ask the room, which returns its configuration if the id
     * matches.
     */
    public Configuration getConfiguration( long instanceId, boolean looseLookup )
    {
        Configuration configuration = configurations.get( instanceId );
        if ( configuration == null )
        {
            if ( looseLookup && environment.type() == EnvironmentType.ROOM_3D )
            {
                configuration = environment.room().configurationIfMatch( instanceId );
            }
        }
        return configuration;
    }

    /**
     * Searches by database id, not instance id, and only among basic configurations. It returns
     * the first match in map order, or null.
     */
    public Configuration getConfigurationByDBId( long roomID )
    {
        for ( Configuration config : configurations.values() )
        {
            if ( config.getId() == roomID )
            {
                return config;
            }
        }
        return null;
    }

    @Override
    public boolean hasCrossedOutPrice()
    {
        // Unlike price and the totalInternal sums, these checks include the room configuration
        // when it is visible.
        for ( Configuration configuration : allConfigurations() )
        {
            if ( configuration.hasCrossedOutPrice() )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPromoPrice()
    {
        for ( Configuration configuration : allConfigurations() )
        {
            if ( configuration.hasPromoPrice() )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so equal projects get equal hashes.
        int result = 0;
        result = DateUtils.combineHash( result, id );
        result = DateUtils.combineHash( result, environment.hashCode() );
        result = DateUtils.combineHash( result, name );
        result = DateUtils.combineHash( result, tags );
        result = DateUtils.combineHash( result, photo );
        result = DateUtils.combineHash( result, configurations );
        return result;
    }

    public final String mainPhoto()
    {
        String screenshotPath = null;
        // The project's own photo is used only when its file exists and resolves to a path.
        // Otherwise the method falls back to the environment photo, then to the first
        // configuration photo found in ConcurrentHashMap iteration order, which is not fixed.
        if ( Model.files().fileIfExist( photo ) != null )
        {
            screenshotPath = ExceptionUtils.resolvePath( photo );
        }
        if ( screenshotPath == null )
        {
            screenshotPath = environment.mainPhoto();
            if ( screenshotPath == null )
            {
                for ( Configuration configuration : configurations.values() )
                {
                    screenshotPath = configuration.mainPhoto();
                    if ( screenshotPath != null )
                    {
                        break;
                    }
                }
            }
        }
        return screenshotPath;
    }

    public Pair2<Configuration, Pair2<Accessory, Boolean>> moveAccessory(
            long configurationId, long accessoryId, Transformations transformations )
    {
        // Returns null when the configuration or its accessory is missing. Otherwise it returns
        // both, with a flag that is true only when the transformations differed and were applied;
        // equal transformations give false and skip setTransformations.
        Pair2<Configuration, Pair2<Accessory, Boolean>> result = null;
        Configuration configuration = configurations.get( configurationId );
        Accessory accessory = null;
        boolean updated = false;
        if ( configuration != null )
        {
            accessory = configuration.accessoryForInstanceId( accessoryId );
            if ( accessory != null && !accessory.transformations().equals( transformations ) )
            {
                accessory.setTransformations( transformations );
                updated = true;
            }
        }
        if ( accessory != null )
        {
            result = new Pair2<>( configuration, new Pair2<>( accessory, updated ) );
        }
        return result;
    }

    /**
     * Returns null for an unknown id. Otherwise it returns the configuration, with true only when
     * the new transformations differed and were applied. The room is not in configurations, so it
     * cannot be moved here.
     */
    public Pair2<Configuration, Boolean> moveConfiguration( long configurationId, Transformations transformations )
    {
        boolean positionUpdated = false;
        Configuration configuration = configurations.get( configurationId );
        if ( configuration != null && !configuration.transformations().equals( transformations ) )
        {
            configuration.setTransformations( transformations );
            positionUpdated = true;
        }
        if ( configuration != null )
        {
            return new Pair2<>( configuration, positionUpdated );
        }
        return null;
    }

    /* ConfigurationListener methods. */

    @Override
    public void onAccessoryAdded( Configuration configuration, Accessory accessory )
    {
        // Only forwards the event, which is dropped when no project listener is set.
        if ( projectListener != null )
        {
            projectListener.onAccessoryAdded( configuration, accessory );
        }
    }

    @Override
    public void onAccessoryRemoved( Configuration configuration, Accessory accessory, Accessory deletedChildAccessory )
    {
        if ( projectListener != null )
        {
            projectListener.onAccessoryRemoved( configuration, accessory, deletedChildAccessory );
        }
    }

    /**
     * Each id is added to incomingInstanceIds before the next search, so a batch gets distinct
     * ids. For example, with 1 and 2 in use, three configurations get 3, 4 and 5. These ids
     * overwrite whatever the configurations carried, and addConfiguration later keeps them.
     */
    public void prepareConfigurationsToAdd( Collection<Configuration> configurations )
    {
        // force set a new reserved id to all incoming configurations
        for ( Configuration configuration : configurations )
        {
            long instanceId = nextAvailableIdentifier();
            incomingInstanceIds.add( instanceId );
            configuration.setInstanceId( instanceId );
        }
    }

    public final void prepareForCreation(
            boolean copyEnvironment, boolean copyProjectPhoto, boolean dropPhoto )
    {
        // Ids are reset first, so the project and its parts count as new and unsaved.
        removeAllIds();
        // dropPhoto is applied before the copy step, so with both flags set no photo is copied and
        // photo stays null.
        if ( dropPhoto )
        {
            photo = null;
        }
        if ( copyProjectPhoto && photo != null )
        {
            // The photo file is duplicated under a newly generated name in the project screenshot
            // directory, and photo then points to that duplicate.
            String path = Model.files().fileFor( DirectoryType.PROJECT_SCREENSHOT, DateUtils.generateJpgName() );
            photo = Model.files().copyFile( photo, path );
        }
        environment.prepareForCreation( copyEnvironment );
    }

    @Override
    public BigDecimal price()
    {
        return price( null );
    }

    @Override
    public String priceAsString()
    {
        return priceAsString( null );
    }

    public void removeConfiguration( long instanceId )
    {
        // Handles both places a configuration can live. In the basic map, the configuration's
        // listener is detached and onConfigurationRemoved is sent. The room is cleared if its id
        // matches.
        Configuration configuration = configurations.remove( instanceId );
        if ( configuration != null )
        {
            configuration.configurationListener = null;
            if ( projectListener != null )
            {
                projectListener.onConfigurationRemoved( configuration );
            }
        }
        if ( environment.room().matches( instanceId ) )
        {
            environment.room().clear();
        }
    }

    public void replaceConfiguration( long instanceId, Configuration configuration )
    {
        // Removing first frees instanceId, so addConfiguration keeps that id for the stored copy.
        // Only a negative id leads to the lowest free id instead.
        removeConfiguration( instanceId );
        configuration.setInstanceId( instanceId );
        addConfiguration( configuration );
    }

    public void replaceUniqueTagOfCategory( LocalTag tag, LocalTag.ProjectTagCategory category )
    {
        // A null tag skips the category check and just removes every tag of the category.
        if ( tag != null && !tag.category().equals( category.dbValue ) )
        {
            throw new IllegalArgumentException(
                    ModelHelpers.newBuilderFrom( "The given tag must be of the given category ! tag category : " )
                            .append( tag.category() ).append( " category : " ).append( category.dbValue )
                            .toString() );
        }
        List<LocalTag> sameCategoryTags = tagsOfCategory( category );
        tags.removeAll( sameCategoryTags );
        if ( tag != null )
        {
            tags.add( tag );
        }
    }

    public void setName( String name )
    {
        // Null becomes an empty name, and names over 50 characters keep only their first 50; a
        // 60-character name keeps characters 0 to 49.
        if ( name == null )
        {
            name = "";
        }
        if ( name.length() > PROJECT_NAME_MAX_LENGTH )
        {
            name = name.substring( 0, PROJECT_NAME_MAX_LENGTH );
        }
        this.name = name;
    }

    public List<LocalTag> tagsOfCategory( LocalTag.ProjectTagCategory category )
    {
        List<LocalTag> tagsOfCategory = new ArrayList<>();
        for ( LocalTag tag : tags )
        {
            if ( DateUtils.equalsNullable( tag.category(), category.dbValue ) )
            {
                tagsOfCategory.add( tag );
            }
        }
        return tagsOfCategory;
    }

    @Override
    public <RETURN> RETURN withPriceDisplayMode(
            TaxMode taxMode,
            PriceDisplayMode priceDisplayMode,
            PriceDisplayMode promoDisplayMode,
            UserPriceChoice userPriceChoice,
            PromoPriceEnabling promoPriceEnabling,
            Function<Priceable, RETURN> function )
    {
        // Every configuration, including the room when it is visible, enters the given display
        // modes before function runs on this project. Each one leaves those modes after function
        // returns.
        for ( Configuration configuration : allConfigurations() )
        {
            configuration.prices().startPriceDisplayMode(
                    taxMode,
                    priceDisplayMode,
                    promoDisplayMode,
                    userPriceChoice,
                    promoPriceEnabling );
        }
        final RETURN result = function.call( this );
        for ( Configuration configuration : allConfigurations() )
        {
            configuration.prices().endPriceDisplayMode();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( Project project )
    {
        int result;
        boolean dateCompared = false;
        boolean nameCompared = false;
        // The main criterion comes from ItemSorting.projectSorting(). DATE passes the other
        // project's date first, which reverses the argument order used by the default branch.
        switch ( ItemSorting.projectSorting() )
        {
            case DATE :
                result = DateUtils.compareNullable( project.last_update, last_update );
                dateCompared = true;
                break;
            case NAME :
                result = DateUtils.compareStrings( name, project.name );
                nameCompared = true;
                break;
            case NAME_INVERSED :
                result = DateUtils.compareStrings( project.name, name );
                nameCompared = true;
                break;
            case PRICE :
                result = DateUtils.compareNullable( this.price(), project.price() );
                break;
            case PRICE_INVERSED :
                result = DateUtils.compareNullable( project.price(), this.price() );
                break;
            default :
                result = DateUtils.compareNullable( last_update, project.last_update );
                dateCompared = true;
                break;
        }
        // chain sorting so that first mode is main sorting.
        if ( result == 0 && !dateCompared )
        {
            result = DateUtils.compareNullable( project.last_update, last_update );
        }
        if ( result == 0 && !nameCompared )
        {
            result = DateUtils.compareStrings( name, project.name );
        }

        if ( result == 0 )
        {
            result = DateUtils.compareNullable( environment, project.environment );
        }
        if ( result == 0 )
        {
            result = DateUtils.compareNullable( id, project.id );
        }
        return result;
    }

    /**
     * @return True if the {@link #price(List)} is strictly greater than 0.
     */
    public boolean displayPrice( List<Long> instanceIds )
    {
        // Example: configurations priced 10 and 0, with ids selecting only the 0 one, give 0 and
        // so false.
        return price( instanceIds ).compareTo( BigDecimal.ZERO ) > 0;
    }

    public BigDecimal price( List<Long> instanceIds )
    {
        BigDecimal price = BigDecimal.ZERO;
        for ( Configuration configuration : configurations.values() )
        {
            // A null list selects all basic configurations, and the room is never summed. For
            // example, prices 10 (id 1) and 15 (id 2) give 15 with ids [2] and 25 with null.
            boolean shouldProcess = instanceIds == null || instanceIds.contains( configuration.instanceId() );
            if ( shouldProcess )
            {
                price = price.add( configuration.price() );
            }
        }
        return price;
    }

    public String priceAsString( List<Long> instanceIds )
    {
        return PriceUtils.priceAsString( mainCatalog(), price( instanceIds ) );
    }

    /**
     * An id counts as taken if it is reserved, used by a basic configuration or matched by the
     * room.
     */
    private boolean isIdentifierAvailable( long identifier )
    {
        return !incomingInstanceIds.contains( identifier )
                && !configurations.containsKey( identifier )
                && !environment.room().matches( identifier );
    }

    private long nextAvailableIdentifier()
    {
        // Scans upward from 1 for the lowest free id; with 1, 2 and 4 taken it returns 3. Ids
        // below 1 are never returned.
        long id = 1;
        while ( !isIdentifierAvailable( id ) )
        {
            id += 1;
        }
        return id;
    }

    /**
     * @return The configurations of the project, without the room.
     */
    public Collection<Configuration> basicConfigurations()
    {
        // The values view of the map, so later adds and removes show through it.
        return configurations.values();
    }

    @Override
    public Catalog catalog()
    {
        return mainCatalog();
    }

    @Override
    public BigDecimal costPrice()
    {
        // Like every totalInternal sum, this covers basic configurations only.
        return totalInternal( PriceAccessorExtended.selectorCostPrice );
    }

    @Override
    public BigDecimal crossedOutPrice()
    {
        // Computes the project price with promotions disabled by running selectorPriceA on this
        // project inside withPriceDisplayMode. The other display modes are passed as null.
        return (BigDecimal) withPriceDisplayMode(
                null,
                null,
                null,
                null,
                PromoPriceEnabling.DISABLED,
                PriceAccessor.selectorPriceA );
    }

    @Override
    public BigDecimal ecomobilier()
    {
        return totalInternal( PriceAccessorExtended.selectorEcomobilier );
    }

    @Override
    public BigDecimal ecotax()
    {
        return totalInternal( PriceAccessor.selectorEcotax );
    }

    @Override
    public String ecotaxAsString()
    {
        return PriceUtils.ecotaxIncludedAsString( mainCatalog(), ecotax() );
    }

    public EnvironmentManager environment()
    {
        return environment;
    }

    public Date getLastUpdateDate()
    {
        return last_update;
    }

    public final boolean hasHiddenRoomConfiguration()
    {
        // True when a room configuration exists but is not visible, which roomConfiguration(true)
        // still returns in a ROOM_3D environment.
        return !environment.room().isVisible() && !environment.room().isEmpty();
    }

    public void hideRoomConfiguration()
    {
        // Sets the room configuration's instance id to -1 and leaves the room in the environment.
        environment.room().configuration().setInstanceId( -1 );
    }

    @Override
    public long id()
    {
        return id;
    }

    /**
     * @return True if the project has been saved (see {@link #id()}).
     */
    public final boolean isSaved()
    {
        // The default -1 and removeAllIds make this false; any positive database id makes it true.
        return id > 0;
    }

    public final boolean isSavedForUser()
    {
        // Needs both setSavedForUser and a positive id. A project reset by removeAllIds is
        // therefore no longer saved for the user, even though isUserSaved stays true.
        return isUserSaved && isSaved();
    }

    public final boolean isUserModified()
    {
        return isUserModified;
    }

    public String name()
    {
        return name;
    }

    @Override
    public BigDecimal rawPrice( boolean userPrice )
    {
        return null;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public void setLastUpdateDate( Date lastUpdateDate )
    {
        last_update = lastUpdateDate;
    }

    public void setModified()
    {
        isUserModified = true;
    }

    public void setPhoto( String photo )
    {
        this.photo = photo;
    }

    @Override
    public BigDecimal startingEcomobilier()
    {
        return totalInternal( PriceAccessorExtended.selectorStartingEcomobilier );
    }

    @Override
    public BigDecimal startingEcotax()
    {
        return totalInternal( PriceAccessor.selectorStartingEcotax );
    }

    @Override
    public BigDecimal startingPrice()
    {
        return totalInternal( PriceAccessorExtended.selectorStartingPrice );
    }

    @Override
    public BigDecimal startingPromoPrice()
    {
        return totalInternal( PriceAccessor.selectorPromoPrice );
    }

    /* Taggable methods */

    @Override
    public Taggable.TaggableType taggableType()
    {
        return Taggable.TaggableType.PROJECT;
    }

    @Override
    public Collection<LocalTag> tags()
    {
        return tags;
    }

    public String photo()
    {
        return photo;
    }

    /**
     * @return The catalog of the first configuration that has one, else the main catalog.
     */
    private Catalog mainCatalog()
    {
        Catalog catalog = null;
        // Map iteration order decides which configuration counts as first, and the room is never
        // consulted.
        for ( Configuration configuration : configurations.values() )
        {
            catalog = configuration.catalog();
            if ( catalog != null )
            {
                break;
            }
        }
        if ( catalog == null )
        {
            catalog = Model.controller().mainCatalog();
        }
        return catalog;
    }

    private BigDecimal totalInternal( Function<Priceable, BigDecimal> selector )
    {
        // Starts at zero, so a project without basic configurations totals 0. The room is not
        // included.
        BigDecimal price = BigDecimal.ZERO;
        for ( Configuration configuration : configurations.values() )
        {
            price = price.add( selector.call( configuration ) );
        }
        return price;
    }

    public final void removeAllIds()
    {
        // Resets the project, environment, configuration and tag database ids to -1 and clears the
        // modified flag. isUserSaved and the configurations' instance ids are left as they are.
        id = -1;
        isUserModified = false;
        environment.removeAllIds();
        for ( Configuration configuration : basicConfigurations() )
        {
            configuration.setId( -1 );
        }
        for ( LocalTag tag : tags )
        {
            tag.setId( -1 );
        }
    }

    public final Configuration lastConfiguration()
    {
        Configuration lastConfig = null;
        for ( Configuration configuration : configurations.values() )
        {
            // The strict after() keeps the configuration seen first when creation dates are equal.
            // Returns null when there are no basic configurations.
            if ( lastConfig == null || configuration.getCreationDate().after( lastConfig.getCreationDate() ) )
            {
                lastConfig = configuration;
            }
        }
        return lastConfig;
    }

    /**
     * @param assimilateRoom True to return the room configuration even when it is hidden.
     * @return The configuration of the project’s 3D room, or null.
     */
    public final Configuration roomConfiguration( boolean assimilateRoom )
    {
        Configuration configuration = null;
        // Only a ROOM_3D environment with a non-empty room yields a configuration, and a hidden
        // room also needs assimilateRoom.
        if ( environment.type() == EnvironmentType.ROOM_3D )
        {
            if ( !environment.room().isEmpty() && ( assimilateRoom || environment.room().isVisible() ) )
            {
                configuration = environment.room().configuration();
            }
        }
        return configuration;
    }

    public final boolean hasConfigurationWithVariants()
    {
        for ( Configuration configuration : basicConfigurations() )
        {
            // Only basic configurations that have furniture are checked. The room is not.
            if ( configuration.hasFurniture() && configuration.furniture().hasMultipleVariants() )
            {
                return true;
            }
        }
        return false;
    }

    public final void setSavedForUser()
    {
        // Saving for the user also clears the modified flag, and setModified sets it again.
        isUserSaved = true;
        isUserModified = false;
    }
}
