package com.sellaza.sskenarc.pojo;

import org.json.JSONArray;

/**
 * One material of the stock list with its sub materials (each with its quantity in stock).
 */
public class StockPojo {

    /**
     * materialId holds the serial number StockActivity gives each card, not a server id.
     */
    String materialId, material, uom;
    /**
     * Null when the server sent no SubMaterial array.
     */
    JSONArray submaterial;

    public StockPojo(String materialId, String material, JSONArray submaterial, String uom) {
        this.materialId = materialId;
        this.material = material;
        this.submaterial = submaterial;
        this.uom = uom;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterial() {
        return material;
    }

    public JSONArray getSubmaterial() {
        return submaterial;
    }

    public String getUom() {
        return uom;
    }
}
