/*
 * Gives a Moleculer service shared helpers for logging through Trace, timing through Timer and
 * per-call tracking. log writes one info line describing the invoking Context and, unless
 * ALWAYS_DB_TRACKING is set to false, builds a TrackingInfo for the action and hands it to track,
 * which does nothing here and is the point a subclass can extend.
 */
package com.fs.api;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.Timer;
import com.fs.interfaces.RelatableInterface;
import com.fs.spi.TrackingInfo;

import services.moleculer.context.Context;
import services.moleculer.service.Service;

public class BaseStore extends Service implements RelatableInterface {

    public BaseStore() {
        this("store");
    }

    public BaseStore(String name) {
        super(name);
    }

    protected boolean isAlwaysTracking() {
        // Tracking is on by default: only the value false, in any case, turns it off, while unset
        // or any other value keeps it on.
        Object value = GlobalVariable.getVariable("ALWAYS_DB_TRACKING");
        if (value != null && "false".equalsIgnoreCase(value.toString())) {
            return false;
        }
        return true;
    }

    protected void track(Context context, TrackingInfo info) {
    }

    public void debug(String text) {
        Trace.debug(this, text);
    }

    public void error(String text) {
        Trace.error(this, text);
    }

    public void error(Throwable exception) {
        Trace.error(this, Trace.serializeThrowable(exception));
    }

    public String getRelatable() {
        return this.getClass().getSimpleName();
    }

    public Service getService() {
        return this;
    }

    public void info(String text) {
        Trace.info(this, text);
    }

    public void log(Context context, String action) {

        if (context == null) {
            return;
        }
        Trace.info(this, "invoke " + getClass().getName() + " : " + context.id + "/"
                + context.name + " : " + context.requestID + " -> " + context.nodeID);

        if (isAlwaysTracking()) {
            track(context, trackingInfo(action));
        }

    }

    public void time(String label) {
        // Labels are prefixed with the simple class name, so time and timeEnd must be called on
        // the same class with the same label to pair up.
        Timer.time(this.getClass().getSimpleName() + "@" + label);
    }

    public void timeEnd(String label) {
        Timer.timeEnd(this.getClass().getSimpleName() + "@" + label);
    }

    public TrackingInfo trackingInfo(String action) {
        return trackingInfo(action, null, null);
    }

    public TrackingInfo trackingInfo(String action, String model, String tracker) {

        // A blank tracker falls back to the service name and a blank model to the simple class
        // name, so trackingInfo(action) on a plain BaseStore yields (action, BaseStore, store).
        if (tracker == null || tracker.trim().length() == 0) {
            tracker = getName();
        }
        if (model == null || model.trim().length() <= 0) {
            model = this.getClass().getSimpleName();
        }
        return new TrackingInfo(action, model, tracker);
    }

    public void warn(String text) {
        Trace.warning(this, text);
    }

    public void warning(String text) {
        warn(text);
    }

}
