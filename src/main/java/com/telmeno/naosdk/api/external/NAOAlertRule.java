package com.telmeno.naosdk.api.external;

public final class NAOAlertRule {
    public NAOAlertRule(
            int id,
            int regionId,
            TALERTRULE type) {
        this.id = id;
        this.regionId = regionId;
        this.type = type;
    }

    final int id;
    final int regionId;
    final TALERTRULE type;

    public int getId() {
        return id;
    }

    public int getRegionId() {
        return regionId;
    }

    public TALERTRULE getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NAOAlertRule{"
                + "id=" + id + ","
                + "regionId=" + regionId + ","
                + "type=" + type
                + "}";
    }
}
