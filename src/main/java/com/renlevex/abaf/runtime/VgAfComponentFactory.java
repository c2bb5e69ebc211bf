/*
 * Instantiates components by name. The descriptor's "class" value is looked up in the component
 * repository, and that class's (VgAfStateMachine, JSONObject) constructor is called reflectively.
 * The call returns null instead of throwing when anything fails.
 */
package com.renlevex.abaf.runtime;

import android.util.Log;

import com.renlevex.abaf.api.AbstractComponent;
import com.renlevex.abaf.api.AbstractSignal;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONObject;

public class VgAfComponentFactory {

    private final HashMap<String, Class<? extends AbstractComponent>> mComponentRepository;
    private final HashMap<String, Class<? extends AbstractSignal>> mSignalRepository;

    public VgAfComponentFactory(HashMap<String, Class<? extends AbstractComponent>> componentRepository, HashMap<String, Class<? extends AbstractSignal>> signalRepository) {
        mComponentRepository = componentRepository;
        mSignalRepository = signalRepository;
    }

    public AbstractComponent createComponent(VgAfStateMachine stateMachine, JSONObject componentDescriptor) {
        AbstractComponent component = null;

        String className = componentDescriptor.optString("class");

        try {

            // An unregistered class name makes get return null, and the resulting
            // NullPointerException is caught below. getConstructor only finds public constructors
            // with exactly these parameter types.
            Constructor<? extends AbstractComponent> constructor = mComponentRepository.get(className).getConstructor(new Class[]{VgAfStateMachine.class, JSONObject.class});

            component = constructor.newInstance(stateMachine, componentDescriptor);

        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Could not load component class: " + className + "\n Exception: " + e.getMessage());
        }

        return component;
    }

}
