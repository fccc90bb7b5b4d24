/*
 * Stand-in for the device's full-screen Canvas (a Nokia UI class that no registry serves):
 * a MIDP 2 Canvas that switches itself to full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
