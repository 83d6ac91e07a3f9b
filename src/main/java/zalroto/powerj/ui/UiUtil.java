package zalroto.powerj.ui;

import java.awt.Image;

/**
 * State shared by the controls of this package.
 */
class UiUtil {

    /**
     * Off-screen image that double-buffered controls draw into before copying to the screen. A
     * control replaces it with a larger one when it does not fit.
     */
    static Image _offscreenBuffer;
}
