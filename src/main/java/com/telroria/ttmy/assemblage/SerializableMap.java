package com.telroria.ttmy.assemblage;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries the side menu's entries (title to icon resource) through a Bundle to fragment.LeftMenuFragment.
 */
public class SerializableMap implements Serializable {
    private Map<String, Integer> map;

    public Map<String, Integer> getMap() {
        return map;
    }

    public void setMap(Map<String, Integer> map) {
        this.map = map;
    }
}
