/*
 * Builds one component from its JSON descriptor and wires it into the state machine. For each
 * "handles" entry, it resolves the signal name through the machine's signal repository and looks
 * for a member class declared directly on the concrete subclass that carries a matching
 * SignalHandler annotation. It then instantiates that class bound to this component, keeps it and
 * subscribes it with the machine. Next it builds any nested "components" through the machine's
 * factory. dispose undoes both steps. A bad entry is logged and skipped, so construction carries
 * on with the remaining entries.
 */
package com.renlevex.abaf.runtime;

import android.util.Log;

import com.renlevex.abaf.api.AbstractComponent;
import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.exceptions.VgAfException;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VgAfComponent extends AbstractComponent {

    protected UUID mId;
    protected VgAfStateMachine mStateMachine;
    private HashMap<Class<? extends AbstractSignal>, VgAfSignalHandler> mReceivers;

    /**
     * constructor approach (using a JSONOBject)
     */
    protected VgAfComponent(VgAfStateMachine stateMachine, JSONObject json) throws JSONException {
        super();
        // A fresh random identity for each instance, separate from the descriptor's "id".
        mId = UUID.randomUUID();
        mReceivers = new HashMap<>();

        mStateMachine = stateMachine;
        // getString throws JSONException when "id" is missing, which aborts the whole constructor
        // instead of being logged.
        String id = json.getString("id");

        JSONArray handles = json.optJSONArray("handles");
        if (handles != null) {
            for (int i = 0; i < handles.length(); i++) {
                try {
                    String signalName = handles.getJSONObject(i).optString("signal");
                    Class<? extends AbstractSignal> signal = stateMachine.getSignalRepository().get(signalName);
                    if (signal != null) {
                        boolean handlerFound = false;

                        // getDeclaredClasses returns only classes declared in the runtime class
                        // itself, so handlers declared in a superclass are not found.
                        for (Class<?> clazz : getClass().getDeclaredClasses()) {
                            SignalHandler annotation = clazz.getAnnotation(SignalHandler.class);
                            if (annotation != null && annotation.signal() == signal) {
                                handlerFound = true;
                                // An inner class's constructor takes its enclosing instance as the
                                // first parameter. A static nested handler therefore has no such
                                // constructor, and the NoSuchMethodException lands in the catch
                                // below.
                                Object instance = clazz.getDeclaredConstructor(getClass()).newInstance(this);
                                // If the annotated class is not a VgAfSignalHandler, the search
                                // continues, but handlerFound is already true, so no "no handler"
                                // error is logged.
                                if (instance instanceof VgAfSignalHandler) {
                                    mReceivers.put(signal, (VgAfSignalHandler) instance);
                                    stateMachine.registerReceiver((VgAfSignalHandler) instance, signal);
                                    break;
                                }
                            }
                        }

                        if (!handlerFound) {
                            Log.e("VgAfRuntime", "Could not register listener in component " + id + "\nNo handler for signal " + signalName + " found");
                        }
                    } else {
                        Log.e("VgAfRuntime", "Could not register listener in component " + id + "\nNo such signal " + signalName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VgAfRuntime", "Could not register listener in component " + id + "\n" + e.getMessage());
                }
            }
        }

        JSONArray components = json.optJSONArray("components");
        if (components != null) {
            for (int i = 0; i < components.length(); i++) {
                try {
                    JSONObject component = components.getJSONObject(i);
                    // createComponent returns null on failure, so a null child can be stored here,
                    // which is why dispose checks for null.
                    mComponents.put(component.getString("id"), mStateMachine.mComponentFactory.createComponent(stateMachine, component));
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("VgAfRuntime", "Could not register listener in component " + id + "\n" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Children are released first, and then this component's own subscriptions.
        for (AbstractComponent component : mComponents.values()) {
            if (component != null) {
                component.dispose();
            }
        }
        mComponents.clear();

        for (VgAfSignalHandler receiver : mReceivers.values()) {
            try {
                // unregisterReceiver finds the signal through the handler class's annotation, not
                // through the key used in mReceivers.
                mStateMachine.unregisterReceiver(receiver);
            } catch (VgAfException e) {
            }
        }
        mReceivers.clear();
    }

}
