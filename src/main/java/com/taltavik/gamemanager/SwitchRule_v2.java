/*
 * Plain holder for one rule. Every field is public, and each getter and setter reads or writes its
 * field directly, without checks or copies.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a Switch_v2: the attribute it sets on an actor entity when the switch activates or
 * deactivates, as a number or, when the number is -999, as text.
 */
public class SwitchRule_v2 {
    /**
     * The actor's name and its entity are separate fields; setting one leaves the other as it was.
     */
    public String actorName;
    public Entity entity;
    public String attribute;
    /**
     * Kept exactly as given, so the -999 test is an exact float comparison.
     */
    public float activationValue;
    public float deactivationValue;
    /**
     * The text pair is read instead of the numbers in the -999 case, and both fields are null
     * until set.
     */
    public String activationString;
    public String deactivationString;

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getActivationValue() {
        return activationValue;
    }

    public void setActivationValue(float value) {
        activationValue = value;
    }

    public float getDeactivationValue() {
        return deactivationValue;
    }

    public void setDeactivationValue(float value) {
        deactivationValue = value;
    }

    public String getActivationString() {
        return activationString;
    }

    public void setActivationString(String value) {
        activationString = value;
    }

    public String getDeactivationString() {
        return deactivationString;
    }

    public void setDeactivationString(String value) {
        deactivationString = value;
    }
}
