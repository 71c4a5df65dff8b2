/*
 * Holds a single integer view resource id constant.
 */
package app.resources;

public final class ResourceIds {

    public final static int viewId = 2131362292;
}
