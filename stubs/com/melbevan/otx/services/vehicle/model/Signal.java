// Stand-in for the vehicle model's signal: named by its DID number, with its parameters.
package com.melbevan.otx.services.vehicle.model;

import java.util.Map;

public class Signal {

    private final Integer name;
    private final Map<String, String> parameters;

    public Signal(Integer name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public Integer getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
