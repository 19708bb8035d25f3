/*
 * Holds a label's id, name and owning account; toString returns only the name.
 */
package com.veldaren.rocketl.customcontent.email;

public class RMLabel {
    public String id;
    public String name;
    public String account;

    @Override
    public String toString() {
        return name;
    }
}
