/*
 * Holds a service's id, name and four t_ values as strings, all starting empty, plus a public list
 * of TimePriceModel entries.
 */
package com.bravonor.learnme.commons.model;

import java.util.ArrayList;

public class ServiceModel {
    /**
     * The list is public and created empty, so callers add to it directly without a setter. It is
     * not null unless a caller assigns null to it.
     */
    public ArrayList<TimePriceModel> timePriceModels = new ArrayList<>();

    private String id = "";
    private String name = "";
    private String t_15 = "";
    private String t_30 = "";
    private String t_45 = "";
    private String t_60 = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getT_15() {
        return t_15;
    }

    public void setT_15(String t_15) {
        this.t_15 = t_15;
    }

    public String getT_30() {
        return t_30;
    }

    public void setT_30(String t_30) {
        this.t_30 = t_30;
    }

    public String getT_45() {
        return t_45;
    }

    public void setT_45(String t_45) {
        this.t_45 = t_45;
    }

    public String getT_60() {
        return t_60;
    }

    public void setT_60(String t_60) {
        this.t_60 = t_60;
    }
}
