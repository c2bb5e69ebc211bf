package com.telmeno.naosdk.api.external;

import java.util.ArrayList;

public final class NaoAlert {
    public NaoAlert(
            int id,
            String name,
            String content,
            long startTime,
            long endTime,
            ArrayList<NAOAlertRule> rules) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rules = rules;
    }

    final int id;
    final String name;
    final String content;
    final long startTime;
    final long endTime;
    final ArrayList<NAOAlertRule> rules;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ArrayList<NAOAlertRule> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return "NaoAlert{"
                + "id=" + id + ","
                + "name=" + name + ","
                + "content=" + content + ","
                + "startTime=" + startTime + ","
                + "endTime=" + endTime + ","
                + "rules=" + rules
                + "}";
    }
}
