package com.calridor.cosa.models;

import java.util.ArrayList;

/**
 * The voucher's "discounts" object and "products" array are parsed by hand, so the fields
 * holding them are not named like those keys.
 */
public class ModelCampaign {

    private String code;
    private String userDiscount;
    private ModelDiscount modelDiscount;
    private ArrayList<ModelProduct> modelProducts;

    public String getCode() {
        return code;
    }

    public String getUserDiscount() {
        return userDiscount;
    }

    public ModelDiscount getModelDiscount() {
        return modelDiscount;
    }

    public void setModelDiscount(ModelDiscount modelDiscount) {
        this.modelDiscount = modelDiscount;
    }

    public void setModelProducts(ArrayList<ModelProduct> modelProducts) {
        this.modelProducts = modelProducts;
    }
}
