package ir.velderex.editfilm.resources;

import mobi.alriro.lib.resource.WBRes;

/**
 * A resource naming the part class (a frame part or a touch animation part) that it starts.
 */
public class TouchAnimRes extends WBRes {

    private Class aClass;

    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }
}
