/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgQuery: a query of the scene's geometries (those attached to a layer): conditions on "ID" or "class".
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VgQuery {
    public enum Operator {
        eEquals
    }

    private final List<String[]> mConditions = new ArrayList<>();

    public VgQuery() {
    }

    public VgQuery where(String pField, Operator pOperator, String pValue) {
        mConditions.add(new String[]{pField, pValue});
        return this;
    }

    boolean matches(VgIGeometry pGeometry) {
        for (String[] iCondition : mConditions) {
            String lValue;
            if ("ID".equals(iCondition[0])) {
                lValue = pGeometry.mID;
            } else if ("class".equals(iCondition[0])) {
                lValue = pGeometry.className();
            } else {
                return false;
            }
            if (!Objects.equals(lValue, iCondition[1])) {
                return false;
            }
        }
        return true;
    }
}
