/*
 * Groups the ModelCombi and ModelAc parts of a subscription, each a separate nested model that may
 * be null; ModelEndpoint holds one through getModelSubscription.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelSubscription implements Serializable {

    private ModelCombi modelCombi;
    private ModelAc modelAc;

    public ModelCombi getModelCombi() {
        return modelCombi;
    }

    public void setModelCombi(ModelCombi modelCombi) {
        this.modelCombi = modelCombi;
    }

    public ModelAc getModelAc() {
        return modelAc;
    }

    public void setModelAc(ModelAc modelAc) {
        this.modelAc = modelAc;
    }
}
