package com.renlevex.abaf.api;

import java.util.Arrays;
import java.util.HashMap;

public abstract class AbstractComponent {

    /**
     * The sub components of this component, by their id in the machine descriptor
     */
    protected HashMap<String, AbstractComponent> mComponents;

    public AbstractComponent() {
        mComponents = new HashMap<>();
    }

    /**
     * Finds a sub component by path, that is by looking sequentially into sub components
     *
     * @param path The component path, relative to this component
     * @return The component that corresponds to the full path or null
     */
    public AbstractComponent getComponent(String[] path) {
        if (path.length > 0) {
            AbstractComponent component = mComponents.get(path[0]);

            if (path.length == 1 || component == null) {
                return component;
            }

            return component.getComponent(Arrays.copyOfRange(path, 1, path.length));
        }

        return null;
    }

    /**
     * Releases the resources held by this component
     */
    public void dispose() {
    }
}
