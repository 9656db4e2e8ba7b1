/*
 * Viewer component whose setZoom only stores the given value.
 */
package com.valnomex.esigna.viewer.gui;

public final class Pdf417Generator extends ViewerBaseComponent {

    @Override
    public final void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
