/*
 * Produces chooser sections, one per zone, when an Observable built on it is subscribed. subscribe
 * sorts the zones, then for each zone builds a PartInstance whose targets come from the per-zone
 * map in SHADE mode or from the zone's material ids otherwise, wraps it in a ChooserSection and
 * emits it. Disposal is checked before each zone and before completing; any exception goes to
 * tryOnError.
 */
package app.configurator3;

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.util.List;
import java.util.Map;

import touch.ObjectTouchHandler;

import util.AppUtils;

import kotlin.collections.CollectionsKt;


import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class PartInstanceEmitter implements ObservableOnSubscribe {

    @Override
    public void subscribe(ObservableEmitter emitter) {
        List list = this.zones;
        PartChooser.PartLoadingInfo info = this.info;
        Map map = this.partTargetsByZoneId;
        long configurationId = this.configurationId;
        Configuration cfg = this.configuration;
        AppUtils.<List>checkNotNullParam(list, "$zones");
        AppUtils.<PartChooser.PartLoadingInfo>checkNotNullParam(info, "$info");
        AppUtils.<Map>checkNotNullParam(map, "$partTargetsByZoneId");
        AppUtils.<Configuration>checkNotNullParam(cfg, "$configuration");
        try {
            // Sorts the captured list in place, so the caller's list is reordered too; a failure
            // here, like any in the loop, goes to tryOnError.
            CollectionsKt.sort(list);
            // Section indexes follow the sorted order and grow only after onNext, so zones sorted
            // as A, B, C get indexes 0, 1, 2 with no gaps.
            long index = 0L;
            for (Object item : list) {
                Zone zone = (Zone) item;
                if (emitter.isDisposed()) {
                    break;
                }
                // In SHADE mode the map is looked up with the zone id boxed as a Long; every other
                // mode derives the targets from the zone's material ids.
                List targets = info.mode == ObjectTouchHandler.TouchAction.SHADE ? (List) map.get(Long.valueOf(zone.id())) : PartInstance.PartTarget.from(zone.materialIds());
                PartInstance partInstance = PartInstance.from(null, new PartInstance.PartLocation(info.lastUpdate, info.revision, targets), new PartInstance.PartCompatibility(configurationId, zone.id()));
                PartChooser.ChooserSection.Companion factory = PartChooser.ChooserSection.Companion;
                AppUtils.<PartInstance>checkNotNull(partInstance, "partInstance");
                // The last argument is true only when info holds more than one section.
                PartChooser.ChooserSection section = factory.createSection(index, partInstance, cfg, zone, info.sections.size() > 1);
                emitter.onNext(section);
                index++;
            }
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }

        catch (Exception e) {
            emitter.tryOnError(e);
        }

        return;
    }

    public PartInstanceEmitter(List zones, PartChooser.PartLoadingInfo info, Map partTargetsByZoneId, long configurationId, Configuration configuration) {
    	this.zones = zones;
        this.info = info;
        this.partTargetsByZoneId = partTargetsByZoneId;
        this.configurationId = configurationId;
        this.configuration = configuration;
	}

    
    public final List zones;
    public final PartChooser.PartLoadingInfo info;
    public final Map partTargetsByZoneId;
    public final long configurationId;
    public final Configuration configuration;
}
