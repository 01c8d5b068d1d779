/*
 * Plain holder of a single int relation type, with a getter and setter.
 */
package com.jalnerix.health_manager.bean;

public class NimUserInfoExtension {
    private int relationType;

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }
}
