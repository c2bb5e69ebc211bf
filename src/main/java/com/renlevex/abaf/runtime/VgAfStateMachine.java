package com.renlevex.abaf.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renlevex.abaf.api.AbstractComponent;
import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.exceptions.VgAfException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches signals to subscribed handlers on the main looper, then applies the state transition
 * for that signal.
 */
public class VgAfStateMachine {

    final VgAfComponentFactory mComponentFactory;
    // the application context to which this runtime belongs
    private Context mContext;
    // maps all component names in the machine descriptor to component instances
    private HashMap<String, AbstractComponent> mComponents;
    // the actual message handler that loops through the listener list when broadcasting
    private final Handler mHandler;
    // maps all state identifiers in the machine descriptor to expected state objects
    private HashMap<String, Serializable> mStateRepository;
    // maps all signal identifiers int the machine descriptor to signal classes
    private HashMap<String, Class<? extends AbstractSignal>> mSignalRepository;
    // maps signal classes to the list of handler instances that are subscribed to them
    private HashMap<Class, List<VgAfSignalHandler>> mListeners;
    // maps all states to the transitions applicable in that state
    private HashMap<Object, HashMap<Class<? extends AbstractSignal>, Serializable>> mTransitions;
    // reference to the object instance representing the current state
    private Serializable mCurrentState;

    /**
     * @param context             The android context
     * @param componentRepository A repository of available component classes
     * @param signalRepository    A repository of available signal classes
     * @param stateRepository     A repository of available states
     * @param stateMachineClass   not used
     * @param machineJson         json content that describes all components as well as the state machine configuration
     * @throws RuntimeException Errors with the json content
     */
    public VgAfStateMachine(Context context, HashMap<String, Class<? extends AbstractComponent>> componentRepository, HashMap<String, Class<? extends AbstractSignal>> signalRepository, HashMap<String, Serializable> stateRepository, Class stateMachineClass, JSONObject machineJson) throws RuntimeException {

        mComponents = new HashMap<>();
        mTransitions = new HashMap<>();
        mListeners = new HashMap<>();
        mContext = context;

        // Created before components are built, because component constructors create their
        // children through this factory.
        mComponentFactory = new VgAfComponentFactory(componentRepository, signalRepository);

        // Set before components are built, because their constructors resolve signals through
        // getSignalRepository and call registerReceiver.
        mSignalRepository = signalRepository;
        mStateRepository = stateRepository;

        // All dispatch and state changes run on the main thread; other threads only enqueue.
        mHandler = new Handler(mContext.getMainLooper(), new HandlerCallback());

        JSONArray components = machineJson.optJSONArray("components");
        if (components != null) {
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.optJSONObject(i);
                if (component != null) {
                    AbstractComponent abstractComponent = mComponentFactory.createComponent(this, component);

                    mComponents.put(component.optString("id"), abstractComponent);
                }
            }
        }

        try {
            JSONObject machine = machineJson.optJSONObject("machine");
            if (machine != null) {
                // An unknown initial state leaves mCurrentState null.
                mCurrentState = mStateRepository.get(machine.optString("initialState"));
                // Once "machine" exists, "transitions" is required; a missing one becomes the
                // RuntimeException below.
                JSONObject transitions = machine.getJSONObject("transitions");

                if (transitions != null) {
                    //noinspection unchecked
                    Iterator<String> keys = transitions.keys();
                    while (keys.hasNext()) {
                        String state = keys.next();
                        // An unknown state name resolves to null and is stored under the null key.
                        readStateDefinition(mStateRepository.get(state), transitions.getJSONArray(state));
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException("Error in state machine definition", e);
        }
    }

    /**
     * @param state       The state for which we define potential transitions
     * @param definitions The json definitions for all potential transitions
     */
    private void readStateDefinition(Object state, JSONArray definitions) {
        // Only the first definition for a state object is kept, including several unknown names
        // that all resolve to null.
        HashMap<Class<? extends AbstractSignal>, Serializable> availableTransitions = mTransitions.get(state);
        if (availableTransitions != null) {
            return;
        }

        availableTransitions = new HashMap<>();
        for (int i = 0; i < definitions.length(); i++) {
            // A malformed entry is skipped without affecting the others.
            try {
                JSONObject transition = definitions.getJSONObject(i);
                if (transition != null) {
                    String signalName = transition.getString("signal");
                    Class<? extends AbstractSignal> signalClass = mSignalRepository.get(signalName);
                    Serializable newState = mStateRepository.get(transition.getString("newState"));

                    // Entries naming an unknown signal or target state are dropped.
                    if (signalClass != null && newState != null) {
                        // A repeated signal within one state keeps the last target.
                        availableTransitions.put(signalClass, newState);
                    }
                }
            } catch (Exception e) {
            }
        }

        mTransitions.put(state, availableTransitions);
    }

    /**
     * Subscribes a handler to the given signal class
     *
     * @param signalHandler the handler to subscribe
     * @param signalClass   the signal class it handles
     * @throws VgAfException
     */
    public void registerReceiver(VgAfSignalHandler signalHandler, Class<? extends AbstractSignal> signalClass) throws VgAfException {
        // Keyed by exact class. Dispatch uses signal.getClass(), so a handler registered for a
        // superclass never receives subclass signals.
        List receivers = mListeners.get(signalClass);
        if (receivers == null) {
            receivers = new LinkedList<>();
            mListeners.put(signalClass, receivers);
        }

        // Registering the same handler twice delivers each signal to it twice.
        receivers.add(signalHandler);
    }

    /**
     * Unsubscribes a handler from the signal class named in its SignalHandler annotation
     *
     * @param signalHandler the handler to unsubscribe
     * @throws VgAfException
     */
    public void unregisterReceiver(VgAfSignalHandler signalHandler) throws VgAfException {
        // The list is chosen from the handler's own annotation, so this only undoes a registration
        // made under that annotated signal class.
        SignalHandler annotation = signalHandler.getClass().getAnnotation(SignalHandler.class);
        Class<? extends AbstractSignal> signalClass = annotation.signal();

        List receivers = mListeners.get(signalClass);
        if (receivers != null) {
            // Removes only the first occurrence.
            receivers.remove(signalHandler);
        }
    }

    /**
     * Finds a component by path, that is by looking sequentially into sub components
     *
     * @param path The component path to convert to an object
     * @return The first object that corresponds to the full path or null
     */
    public AbstractComponent getComponent(String path) {
        // "a.b.c" looks up "a" here, then asks that component for "b.c".
        return getComponent(path.split("\\."));
    }

    private AbstractComponent getComponent(String[] path) {
        if (path.length > 0) {
            AbstractComponent component = mComponents.get(path[0]);

            if (path.length == 1) {
                return component;
            }

            return component.getComponent(Arrays.copyOfRange(path, 1, path.length));
        }

        return null;
    }

    /**
     * disposes all components of this machine
     */
    public void dispose() {
        for (Map.Entry<String, AbstractComponent> next : mComponents.entrySet()) {
            if (next.getValue() != null) {
                next.getValue().dispose();
            }
        }
        mComponents.clear();
    }

    /**
     * Returns the android context that this runtime belongs to
     *
     * @return the context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @param signal to place in the message queue
     */
    public void sendBroadcast(AbstractSignal signal) {
        // Always asynchronous, even on the main thread; signals are handled in send order.
        Message msg = mHandler.obtainMessage();
        msg.obj = signal;
        mHandler.sendMessage(msg);
    }

    /**
     * @param code to execute on the message thread
     */
    public void post(Runnable code) {
        mHandler.post(code);
    }

    /**
     * @return The signal repository used for the creation of this stateMachine
     */
    public HashMap<String, Class<? extends AbstractSignal>> getSignalRepository() {
        return mSignalRepository;
    }

    /**
     * Broadcasts the initial state signal to start working
     */
    public void startMachine() {
        // The previous state is null for the initial signal.
        sendBroadcast(new VgAfStateSignal(null, mCurrentState));
    }

    /**
     * The signal message handler callback class
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj != null && obj instanceof AbstractSignal) {
                AbstractSignal signal = (AbstractSignal) obj;
                Class signalClass = signal.getClass();

                // While a signal is being delivered, handlers must not register or unregister for
                // its class, because the list iterator is fail-fast.
                List receivers = mListeners.get(signalClass);

                if (receivers != null) {
                    for (VgAfSignalHandler handler : (List<VgAfSignalHandler>) receivers) {
                        handler.handleSignal((AbstractSignal) signalClass.cast(obj));
                    }
                }

                // Handlers run first; the transition is then looked up from the state current
                // before this signal.
                HashMap<? extends Class<? extends AbstractSignal>, Serializable> transitions = mTransitions.get(mCurrentState);
                if (transitions != null) {
                    Serializable newState = transitions.get(signalClass);
                    if (newState != null) {
                        // Send broadcast for changing state
                        sendBroadcast(new VgAfStateSignal(mCurrentState, newState));
                        mCurrentState = newState;
                    }
                }

                // Called only after all handlers and the transition check are done.
                signal.dispose();
            }
            return true;
        }
    }

}
