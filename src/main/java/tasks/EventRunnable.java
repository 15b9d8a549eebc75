/*
 * Carries four Object arguments and a variant code so that one Runnable class can stand in for
 * several deferred static calls. run casts the fields back to the types its branch expects and
 * passes them, in constructor order, to one static method. The targets are a flooring mask
 * renderer update, two media source event dispatcher members, and a transport scheduler member.
 * Because the fields are untyped, a variant paired with the wrong arguments fails as a
 * ClassCastException only when run executes, not when the object is built.
 */
package tasks;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import app.tracking.ChangeType;
import app.tracking.Trackable;

import app.visualization.flooring.FlooringMaskRenderer;

public final class EventRunnable
    implements
        Runnable
{
    /**
     * Fixed at construction, so an instance takes the same branch every time it runs.
     */
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public EventRunnable(final Object o, final Object o2, final Object o3, final Object o4, final int variant) {
        this.variant = variant;
        this.first = o;
        this.second = o2;
        this.third = o3;
        this.fourth = o4;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            // Reached by any variant other than 0, 1 or 2; the renderer, tracked object, change
            // type and iterable are forwarded in that order.
            default: {
                final FlooringMaskRenderer flooringMaskRenderer = (FlooringMaskRenderer) this.first;
                final Trackable trackedObject = (Trackable) this.second;
                final ChangeType changeType = (ChangeType) this.third;
                final Iterable iterable = (Iterable) this.fourth;
                FlooringMaskRenderer.dispatchUpdate$lambda$11$lambda$10$lambda$9$lambda$8(flooringMaskRenderer, trackedObject, changeType, iterable);
                break;
            }
            // Variants 1 and 2 share their first two fields, the dispatcher and the listener, and
            // differ in the third: a media period id here and load event info in case 1.
            case 2: {
                final MediaSourceEventListener.EventDispatcher eventDispatcher = (MediaSourceEventListener.EventDispatcher) this.first;
                final MediaSourceEventListener mediaSourceEventListener = (MediaSourceEventListener) this.second;
                final MediaSource.MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.third;
                final MediaLoadData mediaLoadData = (MediaLoadData) this.fourth;
                MediaSourceEventListener.EventDispatcher.a(eventDispatcher, mediaSourceEventListener, mediaPeriodId, mediaLoadData);
                break;
            }
            case 1: {
                final MediaSourceEventListener.EventDispatcher eventDispatcher2 = (MediaSourceEventListener.EventDispatcher) this.first;
                final MediaSourceEventListener mediaSourceEventListener2 = (MediaSourceEventListener) this.second;
                final LoadEventInfo loadEventInfo = (LoadEventInfo) this.third;
                final MediaLoadData mediaLoadData2 = (MediaLoadData) this.fourth;
                MediaSourceEventListener.EventDispatcher.c(eventDispatcher2, mediaSourceEventListener2, loadEventInfo, mediaLoadData2);
                break;
            }
            case 0: {
                final DefaultScheduler defaultScheduler = (DefaultScheduler) this.first;
                final TransportContext transportContext = (TransportContext) this.second;
                final TransportScheduleCallback transportScheduleCallback = (TransportScheduleCallback) this.third;
                final EventInternal eventInternal = (EventInternal) this.fourth;
                // This branch has no break, but as the last case it just ends the switch.
                DefaultScheduler.b(defaultScheduler, transportContext, transportScheduleCallback, eventInternal);
            }
        }
    }
}
