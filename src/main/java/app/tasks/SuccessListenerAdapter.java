package app.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

import ng.l_2;

/**
 * Passes each successful task result straight to the callback, unchanged.
 */
public final class SuccessListenerAdapter implements OnSuccessListener{
    public final l_2 callback;

    public SuccessListenerAdapter(l_2 callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        callback.invoke(result);
    }
}
