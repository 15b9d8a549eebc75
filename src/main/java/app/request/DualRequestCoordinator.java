/*
 * Glide coordinator that runs a primary and a secondary request under one shared lock and presents
 * both to a parent as one request. begin starts the primary unless the secondary already
 * succeeded, then the secondary; the secondary's success notifies the parent and clears an
 * unfinished primary, and only the secondary's failure reaches the parent. The primary may set an
 * image until the secondary succeeds, and status and clear notices pass only for the secondary.
 */
package app.request;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;
import com.bumptech.glide.request.RequestCoordinator.RequestState;

/* Runs a primary and a secondary request together; its own state follows the secondary request. */
public final class DualRequestCoordinator implements RequestCoordinator, Request{
    public final Object requestLock;
    @Nullable public final RequestCoordinator parent;
    @GuardedBy("requestLock")
    public RequestState primaryState, secondaryState;
    @GuardedBy("requestLock")
    public boolean beginning;
    /**
     * Set before begin, clear, pause or isAnyResourceSet, which call both without null checks.
     */
    public volatile Request secondaryRequest, primaryRequest;

    {
        // Both start CLEARED, so isCleared is true before the first begin.
        primaryState=secondaryState=RequestState.CLEARED;
    }

    public DualRequestCoordinator(Object  requestLock,@Nullable RequestCoordinator parent){
        this.requestLock=requestLock;
        this.parent=parent;
    }

    @Override
    public boolean isAnyResourceSet(){
        synchronized(requestLock){
        // Busy if either request reports isAnyResourceSet(), not only the secondary.
        return primaryRequest.isAnyResourceSet()||secondaryRequest.isAnyResourceSet();
        }
    }

    @Override
    public void onRequestSuccess(Request request) {
        synchronized(requestLock){
                // A primary success is only recorded; the parent is not told.
                if(request.equals(primaryRequest)){
                primaryState=RequestState.SUCCESS;
                }else{
                secondaryState=RequestState.SUCCESS;
                if(parent!=null){
                parent.onRequestSuccess(this);
                }
                // After the secondary succeeds, a primary not yet complete is cleared, since
                // canSetImage would refuse its image anyway.
                if(!primaryState.isComplete()){
                primaryRequest.clear();
                }
                }
                }
    }

    @Override
    public void begin() {
        synchronized(requestLock){
                beginning=true;
                try{
                // The primary is skipped if the secondary already succeeded or the primary is
                // running; e.g. begin after the secondary succeeded starts only the secondary
                // again.
                if(secondaryState!=RequestState.SUCCESS&&primaryState!=RequestState.RUNNING){
                primaryState=RequestState.RUNNING;
                primaryRequest.begin();
                }
                // A clear reached from inside primaryRequest.begin, which the reentrant lock
                // allows, sets beginning false so the secondary is not started.
                if(beginning&&secondaryState!=RequestState.RUNNING){
                secondaryState=RequestState.RUNNING;
                secondaryRequest.begin();
                }
                }finally{
                // Reset in finally so an exception from either begin leaves the flag false.
                beginning=false;
                }
                }
    }

    @Override
    public boolean isEquivalentTo(Request request) {
        if(request instanceof DualRequestCoordinator){
            DualRequestCoordinator
                    that=(DualRequestCoordinator)request;
            // Equivalent only to another coordinator whose requests are pairwise equivalent, with
            // null matching only null.
            return((secondaryRequest==null?that.secondaryRequest==null:secondaryRequest.isEquivalentTo(that.secondaryRequest))
                    && (primaryRequest==null?that.primaryRequest==null:primaryRequest.isEquivalentTo(that.primaryRequest)));
        }
        return false;
    }

    @Override
    public void clear() {
        synchronized(requestLock){
                beginning=false;
                primaryState=secondaryState=RequestState.CLEARED;
                primaryRequest.clear();
                secondaryRequest.clear();
                }
    }

    @Override
    public RequestCoordinator getRoot() {
        synchronized(requestLock){
        // Walks up the parents; without a parent this coordinator is the root.
        return((parent!=null?parent.getRoot():this));
        }
    }

    @Override
    public void onRequestFailed(Request request) {
        synchronized(requestLock){
                // Any request other than the secondary is taken as the primary.
                if(!request.equals(secondaryRequest)){
                primaryState=RequestState.FAILED;
                }else{
                secondaryState=RequestState.FAILED;
                if(parent!=null){
                parent.onRequestFailed(this);
                }
                }
                }
    }

    @Override
    public boolean canNotifyStatusChanged(Request request) {
        synchronized(requestLock){
        // Only the secondary qualifies, and only while neither request reports isAnyResourceSet().
        return
                (parent==null||parent.canNotifyStatusChanged(this))
                        &&request.equals(secondaryRequest)&&!isAnyResourceSet();
        }
    }

    @Override
    public boolean canSetImage(Request request) {
        synchronized(requestLock){
        // The secondary may set its image whenever the parent allows; the primary only while the
        // secondary has not succeeded.
        return
                (parent==null||parent.canSetImage(this))
                        &&(request.equals(secondaryRequest)||secondaryState!=RequestState.SUCCESS);
        }
    }

    @Override
    public boolean isCleared() {
        synchronized(requestLock){
        // Cleared, running and complete read the secondary's state only, so a finished primary
        // alone never makes this coordinator complete.
        return secondaryState==RequestState.CLEARED;
        }
    }

    @Override
    public boolean canNotifyCleared(Request request) {
        synchronized(requestLock){
        // Only the secondary may notify clearing, and not while paused.
        return
                (parent==null||parent.canNotifyCleared(this))
                        &&request.equals(secondaryRequest)&&secondaryState!=RequestState.PAUSED;
        }
    }

    @Override
    public boolean isRunning() {
        synchronized(requestLock){
                return secondaryState==RequestState.RUNNING;
                }
    }

    @Override
    public boolean isComplete() {
        synchronized(requestLock){
                return secondaryState==RequestState.SUCCESS;
                }
    }

    @Override
    public void pause() {
        synchronized(requestLock){
                // Requests whose state counts as complete are left alone; the others are paused
                // and marked PAUSED.
                if(!primaryState.isComplete()){
                primaryState=RequestState.PAUSED;
                primaryRequest.pause();
                }
                if(!secondaryState.isComplete()){
                secondaryState=RequestState.PAUSED;
                secondaryRequest.pause();
                }
                }
    }
}
