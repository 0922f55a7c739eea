/*
 * Holds one building card's values, all strings, set once in the constructor and read through
 * getters.
 */
package com.sellaza.sskenarc.pojo;

/**
 * One building of the logged-in user, as a card of the project list.
 */
public class ProjectPojo {

    /**
     * srno is the card's position counted from 1, given by the caller, not an id from the server.
     */
    String building, project, company, buildingId, srno;

    public ProjectPojo(String building, String project, String company, String buildingId, String srno) {
        this.building = building;
        this.project = project;
        this.company = company;
        this.buildingId = buildingId;
        this.srno = srno;
    }

    public String getBuilding() {
        return building;
    }

    public String getProject() {
        return project;
    }

    public String getCompany() {
        return company;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getSrno() {
        return srno;
    }
}
