/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRouteRequestParameters: a route request: origin, destinations and their order, request type, exclusions.
 */
package com.renlevex.libVisioMove;

public class VgIRouteRequestParameters {
    final VgIRoutingNodeRefPtr mOrigin = new VgIRoutingNodeRefPtr(null);
    final VgIRoutingNodeRefPtrVector mDestinations = new VgIRoutingNodeRefPtrVector();
    VgIRouteDestinationsOrder mDestinationsOrder = VgIRouteDestinationsOrder.eRouteDestinationsOrderInOrder;
    VgIRouteRequestType mRequestType = VgIRouteRequestType.eRouteRequestTypeShortest;
    final VgStringSet mExcludedAttributes = new VgStringSet();
    final VgStringSet mExcludedModalities = new VgStringSet();

    public VgIRouteRequestParameters() {
    }

    public VgIRoutingNodeRefPtr getMOrigin() {
        return mOrigin;
    }

    public void setMOrigin(VgIRoutingNodeRefPtr pOrigin) {
        mOrigin.set(pOrigin == null ? null : pOrigin.mPtr);
    }

    public VgIRoutingNodeRefPtrVector getMDestinations() {
        return mDestinations;
    }

    public void setMDestinations(VgIRoutingNodeRefPtrVector pDestinations) {
        mDestinations.clear();
        for (VgIRoutingNodeRefPtr iDestination : pDestinations.mItems) {
            mDestinations.add(new VgIRoutingNodeRefPtr(iDestination == null ? null : iDestination.mPtr));
        }
    }

    public void setMDestinationsOrder(VgIRouteDestinationsOrder pOrder) {
        mDestinationsOrder = pOrder;
    }

    public void setMRequestType(VgIRouteRequestType pType) {
        mRequestType = pType;
    }

    public VgStringSet getMExcludedAttributes() {
        return mExcludedAttributes;
    }

    public VgStringSet getMExcludedModalities() {
        return mExcludedModalities;
    }
}
