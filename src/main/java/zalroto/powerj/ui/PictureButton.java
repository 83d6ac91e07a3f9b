package zalroto.powerj.ui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.net.URL;

/**
 * The PictureButton class provides an image button with an optional text label
 * placed on top or bottom of the image.<br>
 * Separate images can be set for the raised, sunken, armed (mouse over) and
 * disabled states. The border is drawn by a ButtonPainter, which can be
 * replaced by a custom implementation. If the button is disabled and no
 * disabled image is set, a dull version of the normal image is produced and
 * shown instead.
 *
 * @see java.awt.Canvas
 */
public class PictureButton extends Canvas {

    static final long serialVersionUID = 5755272429374447062L;
    /**
     * Points to a constant representing the raised inner button state.
     */
    public static final int RAISED = 1;
    /**
     * Points to a constant representing the sunken or pressed inner button
     * state.
     */
    public static final int SUNKEN = 2;
    /**
     * Points to a constant representing the button label or text at the top
     * part of the button.
     */
    public static final int LABEL_TOP = 1;
    /**
     * Points to a constant representing the button label or text at the bottom
     * part of the button.
     */
    public static final int LABEL_BOTTOM = 2;
    /**
     * No button border, only the image will be drawn.
     */
    public static final int NO_BORDER = 0;
    /**
     * Draw the button border constantly, regardless of the button state.
     */
    public static final int NORMAL_BORDER = 1;
    /**
     * Draw the button border only if the mouse is over the button.
     */
    public static final int ARMED_BORDER = 2;
    /**
     * The button label text.
     */
    protected String _label = null;
    /**
     * The position of the button label text.
     */
    protected int _labelPosition = LABEL_BOTTOM;
    /**
     * The image displayed on the button when the potBtn state is set to RAISED.
     */
    protected Image _image = null;
    /**
     * The image displayed on the button when the mouse cursor is over the
     * button (highlight).
     */
    protected Image _armedImage = null;
    /**
     * The image displayed on the button when the potBtn state is set to SUNKEN.
     */
    protected Image _sunkenImage = null;
    /**
     * The image displayed on the button when the potBtn is sunken and the mouse
     * cursor is over the button.
     */
    protected Image _sunkenArmedImage = null;
    /**
     * The image displayed on the button when the potBtn is disabled.
     */
    protected Image _disabledImage = null;
    /**
     * The shadow image drawn offset behind the disabled image when shadow
     * drawing is enabled.
     */
    protected transient Image _disabledOffsetImage = null;
    /**
     * True if the disabled image was built from the normal image.
     */
    private transient boolean _disabledAuto;
    /**
     * The current inner button state.
     */
    protected int _state = RAISED;
    /**
     * Specifies if the button content is drawn double buffered.
     */
    protected boolean _doubleBuffered = true;
    /**
     * Holds the mouse button state (pressed or not).
     */
    protected transient boolean _mouseDown;
    /**
     * The mouse pointer is over the potBtn?
     */
    protected transient boolean _mouseOver;
    /**
     * Holds the border drawing style.
     */
    protected int _borderStyle = NORMAL_BORDER;
    /**
     * Draw a shadow behind the disabled image?
     *
     * @see #setDrawShadow
     * @see #getDrawShadow
     */
    protected boolean _drawShadow;
    /**
     * The color of the shadow drawn behind the disabled image.
     */
    protected Color _shadowColor = Color.white;
    /**
     * The filter object used for producing the shadow image.
     */
    protected transient ColorMapperImageFilter _offsetFilter = null;
    /**
     * The object holding the inner frame size.
     */
    protected Insets _insets = new Insets(5, 5, 5, 5);
    /**
     * Does the button has focus ?
     */
    protected boolean _hasFocus;
    /**
     * Specifies whether a focus rectangle should be drawn or not.
     */
    protected boolean _showFocus = true;
    /**
     * The object that paints the potBtn.
     */
    protected ButtonPainter _buttonPainter = new DefaultButtonPainter();
    /**
     * The action command sent with an action event.
     */
    protected String actionCommand;
    /**
     * The list of action listeners associated with the button.
     */
    protected transient ActionListener actionListener = null;
    /**
     * Can this button traverse focus.
     */
    protected boolean _focusTraversable = true;

    /** 
     * Initializes the button. Enables the low level focus, mouse and key
     * events handled by the button.
     */
    protected void init() {
        super.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        super.enableEvents(AWTEvent.KEY_EVENT_MASK);
        super.enableEvents(AWTEvent.FOCUS_EVENT_MASK);
    }

    /** 
     * Constructs a PictureButton with no label and no images.
     */
    public PictureButton() {
        this(null);
    }

    /** 
     * Constructs a potBtn with an image.
     *
     * @param image the image to display
     */
    public PictureButton(Image image) {
        // init must run before the images are set, so events are enabled whatever the setters do.
        init();
        setImage(image);
    }

    /** 
     * Constructs a potBtn with an image and a label.
     *
     * @param image the image to display
     * @param label the label to display along with the image
     */
    public PictureButton(Image image, String label) {
        init();
        setImage(image);
        setLabel(label);
    }

    /** 
     * Constructs a potBtn with a lot of initialized fields set at once.
     *
     * @param armedImage the armed (highlighted) image
     * @param disabledImage the disabled potBtn image
     * @param image the raised button image
     * @param sunkenArmedImage the sunken and armed button image
     * @param sunkenImage the sunken button image
     * @param label potBtn label text
     * @param borderStyle the potBtn border style
     */
    public PictureButton(Image image, Image armedImage, Image sunkenImage, Image sunkenArmedImage, Image disabledImage, String label, int borderStyle) {
        init();
        setImage(image);
        setArmedImage(armedImage);
        setSunkenImage(sunkenImage);
        setSunkenArmedImage(sunkenArmedImage);
        setDisabledImage(disabledImage);
        setLabel(label);
        setBorderStyle(borderStyle);
    }

    /** 
     * Adds the specified action listener to receive action events from this
     * button.
     */
    public synchronized void addActionListener(ActionListener listener) {
        // The events are enabled again here, so adding a listener also works for subclasses that
        // override init without calling it.
        actionListener = AWTEventMulticaster.add(actionListener, listener);
        super.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        super.enableEvents(AWTEvent.KEY_EVENT_MASK);
        super.enableEvents(AWTEvent.FOCUS_EVENT_MASK);
    }

    /** 
     * Removes the specified action listener so that it no longer receives
     * action events from this button.
     */
    public synchronized void removeActionListener(ActionListener listener) {
        actionListener = AWTEventMulticaster.remove(actionListener, listener);
    }

    /** 
     * Processes focus event.
     *
     * @param fev the focus event in the AWT queue
     */
    public void processFocusEvent(FocusEvent fev) {
        switch (fev.getID()) {
            case FocusEvent.FOCUS_GAINED:
                _hasFocus = true;
                break;
            case FocusEvent.FOCUS_LOST:
                _hasFocus = false;
                break;
        }
        repaint();
        super.processFocusEvent(fev);
    }

    /** 
     * Processes key event. If the spacebar or the enter button is pressed or
     * released, the potBtn state is updated and the potBtn is repainted. Event
     * passed last to super class.
     *
     * @param kev the keyboard event in the AWT queue
     */
    public void processKeyEvent(KeyEvent kev) {
        char keyChar = kev.getKeyChar();
        // Key characters are compared against the VK codes for space and enter. Each key press
        // sinks the button and each release raises it and fires the action, with no check that a
        // press came first.
        if (keyChar == KeyEvent.VK_SPACE || keyChar == KeyEvent.VK_ENTER) {
            switch (kev.getID()) {
                case KeyEvent.KEY_PRESSED:
                    if (SUNKEN != _state) {
                        _state = SUNKEN;
                        repaint();
                    }
                    break;
                case KeyEvent.KEY_RELEASED:
                    if (RAISED != _state) {
                        _state = RAISED;
                        repaint();
                    }
                    if (actionListener != null) {
                        actionListener.actionPerformed(new ActionEvent(
                                this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
                    }
                    break;

            }
            // Pressing space or enter requests focus if the button lacks it, unless focus
            // traversal is turned off.
            if (!_hasFocus && _focusTraversable) {
                requestFocus();
            }
        }
        super.processKeyEvent(kev);
    }

    /** 
     * Processes mouse event. Clicks, presses, releases, enter and exit events
     * update the potBtn state and the potBtn is repainted if needed. Event
     * passed last to super class.
     *
     * @param mev the mouse event in the AWT queue
     */
    public void processMouseEvent(MouseEvent mev) {
        boolean forceRepaint = false;
        boolean requestFocus_ = false;
        int newState = _state;

        switch (mev.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                // A click after a release only brings the state back to RAISED and asks for focus.
                // The action is already fired on release, so it is not fired twice.
                if ((mev.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                    if (!_hasFocus) {
                        requestFocus_ = true;
                    }
                    if (RAISED != _state) {
                        newState = RAISED;
                    }
                }
                break;
            case MouseEvent.MOUSE_PRESSED:
                // Check if it's the leftDown button (it's not RIGHT or MIDDLE down)
                if (!(((mev.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
                        || ((mev.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK))) {
                    _mouseDown = true;
                    if (SUNKEN != _state) {
                        newState = SUNKEN;
                    }
                    if (!_hasFocus) {
                        requestFocus_ = true;
                    }
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if ((mev.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                    _mouseDown = false;
                    if (RAISED != _state) {
                        newState = RAISED;
                    }
                    if (!_hasFocus) {
                        requestFocus_ = true;
                    }
                    // The action fires only if a press sank the button and the pointer did not
                    // leave. MOUSE_EXITED resets the state to RAISED, so releasing outside the
                    // button fires nothing. _state is still the old value here, since newState is
                    // applied after the switch.
                    if (actionListener != null && _state == SUNKEN) {
                        actionListener.actionPerformed(new ActionEvent(
                                this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
                    }
                }
                break;
            case MouseEvent.MOUSE_ENTERED:
                // Coming back in while still holding the button shows it sunken again, so a later
                // release inside it still fires the action.
                if (_mouseDown) {
                    newState = SUNKEN;
                } else {
                    newState = RAISED;
                }
                // Entering or leaving changes _mouseOver, and so the armed image and the
                // ARMED_BORDER border, even when the state stays the same.
                forceRepaint = true;
                _mouseOver = true;
                break;
            case MouseEvent.MOUSE_EXITED:
                newState = RAISED;
                forceRepaint = true;
                _mouseOver = false;
                break;
        }

        if (newState != _state || forceRepaint) {
            _state = newState;
            repaint();
        }

        // Focus is requested after the repaint, and only for focus traversable buttons.
        if (requestFocus_ && _focusTraversable) {
            requestFocus();
        }

        super.processMouseEvent(mev);
    }

    /** 
     * Gets the drawShadow property value.
     */
    public boolean getDrawShadow() {
        return _drawShadow;
    }

    /** 
     * Sets the drawShadow property value.
     */
    public void setDrawShadow(boolean d) {
        if (d != _drawShadow) {
            _drawShadow = d;
            // The filter is dropped so the next disabled paint builds a new one. The shadow image
            // already made from the old filter is kept and still drawn.
            _offsetFilter = null;
            // The shadow only shows on disabled buttons, so an enabled button needs no repaint.
            if (!isEnabled()) {
                repaint();
            }
        }
    }

    /** 
     * Gets the shadowColor property value.
     */
    public Color getShadowColor() {
        return _shadowColor;
    }

    /** 
     * Sets the shadowColor property value. A null value resets it to white.
     */
    public void setShadowColor(Color c) {
        _shadowColor = c;
        _offsetFilter = null;
        // A null color falls back to white, so the filter construction in paintContents never sees
        // null.
        if (_shadowColor == null) _shadowColor = Color.white;
        if (!isEnabled()) {
            repaint();
        }
    }

    /** 
     * Gets the borderStyle property value.
     */
    public int getBorderStyle() {
        return _borderStyle;
    }

    /** 
     * Sets the given borderStyle property value. Use the border style
     * constants NO_BORDER, NORMAL_BORDER, and ARMED_BORDER. If no standard
     * border style is designed suiting your needs, create a new class
     * overriding the ButtonPainter class methods.
     *
     * @see ButtonPainter
     */
    public void setBorderStyle(int b) {
        if (b != _borderStyle) {
            _borderStyle = b;
            repaint();
        }
    }

    /** 
     * Gets the doubleBuffered property value.
     */
    public boolean isDoubleBuffered() {
        return _doubleBuffered;
    }

    /** 
     * Sets the doubleBuffered property value. Enables or disables double
     * buffering. The offscreen image buffer itself is shared among all the
     * components using it.
     */
    public void setDoubleBuffered(boolean d) {
        _doubleBuffered = d;
    }

    /** 
     * Sets the button action command sent with each ActionEvent coming from
     * this potBtn.
     */
    public void setActionCommand(String value) {
        actionCommand = value;
    }

    /**
     * Gets the action command for the fired event. If none is set, the label
     * is returned.
     */
    public String getActionCommand() {
        if (actionCommand == null) {
            // With no action command set, the label is returned, and it may also be null.
            return _label;
        }
        return actionCommand;
    }

    public Image getImage() {
        return _image;
    }

    /** 
     * Sets the button normal image. This is the image displayed when the potBtn
     * enter state is RAISED. Waits until the image is loaded.
     */
    public synchronized void setImage(Image image) {
        // Images are compared by reference, so setting the same Image object again does not reload
        // or repaint it.
        if (_image != image) {
            _image = image;
            if (_disabledAuto) {
                _disabledImage = null;
                _disabledOffsetImage = null;
                _disabledAuto = false;
            }
            loadImage(image);
            repaint();
        }
    }

    /** 
     * Sets the button normal image. This is the image displayed when the potBtn
     * enter state is RAISED.
     */
    public void setImage(String imageName) {
        // The Toolkit image loads lazily; setImage then waits for it through loadImage.
        setImage(getToolkit().getImage(imageName));
    }

    /** 
     * Sets the button normal image. This is the image displayed when the potBtn
     * enter state is RAISED.
     */
    public void setImage(URL imageURL) {
        setImage(getToolkit().getImage(imageURL));
    }

    /** 
     * Gets the button inner frame insets.
     */
    public Insets getInsets() {
        return _insets;
    }

    /** 
     * Sets the button internal frame insets. The default insets are top &#61;
     * 5, left &#61; 5, bottom &#61; 5, right &#61; 5. A null value sets all
     * insets to 0.
     */
    public synchronized void setInsets(Insets insets) {
        if (insets == null) {
            _insets = new Insets(0, 0, 0, 0);
        } else {
            // The passed Insets object is kept as is and returned by getInsets, so changes made to
            // it by the caller show up on the next paint.
            _insets = insets;
        }
        repaint();
    }

    /** 
     * Gets the button showFocus property value.
     */
    public boolean getShowFocus() {
        return _showFocus;
    }

    /** 
     * Sets the button focus drawing property. If the showFocus property is set
     * to true, when a potBtn has focus, a rectangle is also drawn around the
     * potBtn. The default value is true.
     */
    public synchronized void setShowFocus(boolean newValue) {
        if (_showFocus != newValue) {
            _showFocus = newValue;
            repaint();
        }
    }

    /** 
     * Gets the button enter state.
     */
    public int getState() {
        return _state;
    }

    /** 
     * Sets the button inner enter state. The button enter state can be RAISED &#61;
     * 1 or SUNKEN &#61; 2
     */
    public synchronized void setState(int newValue) {
        if (newValue != _state) {
            _state = newValue;
            repaint();
        }
    }

    /** 
     * Gets the button sunken inner state image
     */
    public Image getSunkenImage() {
        return _sunkenImage;
    }

    /** 
     * Sets the button sunken inner state image. This is the image displayed
     * when the enter state is set to SUNKEN. If this image is not intended to
     * be used, leave it null.
     *
     * @see #setState
     */
    public void setSunkenImage(Image anImage) {
        if (_sunkenImage != anImage) {
            _sunkenImage = anImage;
            loadImage(anImage);
            repaint();
        }
    }

    /** 
     * Gets the button armed inner state image.
     */
    public Image getArmedImage() {
        return _armedImage;
    }

    /** 
     * Sets the button image in armed state.
     */
    public void setArmedImage(Image anImage) {
        if (_armedImage != anImage) {
            _armedImage = anImage;
            loadImage(anImage);
            repaint();
        }
    }

    /** 
     * Gets the button armed and sunken inner state image.
     */
    public Image getSunkenArmedImage() {
        return _sunkenArmedImage;
    }

    /** 
     * Sets the button sunken and armed inner state image.
     *
     * @see #setSunkenImage
     */
    public void setSunkenArmedImage(Image anImage) {
        if (_sunkenArmedImage != anImage) {
            _sunkenArmedImage = anImage;
            loadImage(anImage);
            repaint();
        }
    }

    /** 
     * Gets the text label
     */
    public String getLabel() {
        return (_label);
    }

    /** 
     * Sets the button text label. The labels are drawn in the top and bottom
     * part of the button only.
     *
     * @see #setLabelPosition
     */
    public synchronized void setLabel(String label) {
        _label = label;
        repaint();
    }

    /** 
     * Gets the text label position
     */
    public int getLabelPosition() {
        return (_labelPosition);
    }

    /** 
     * Sets the button text label position. Options are LABEL_TOP &#61;1 and
     * LABEL_BOTTOM &#61; 2
     *
     * @see #setLabel
     */
    public synchronized void setLabelPosition(int newPosition) {
        if ((newPosition != _labelPosition)) {
            _labelPosition = newPosition;
            repaint();
        }
    }

    /** 
     * Can the potBtn traverse the focus cycle
     */
    public boolean isFocusTraversable() {
        return _focusTraversable;
    }

    /** 
     * Sets the potBtn focus traversable property to the passed value. If set to
     * false the potBtn does not request focus on its own and gives away the
     * focus if it has it. The default value is true.
     */
    public void setFocusTraversable(boolean focusTraversable) {
        _focusTraversable = focusTraversable;
        if (!focusTraversable && _hasFocus) {
            // Focus is handed on at once when traversal is turned off while this button holds it.
            transferFocus();
        }
    }

    /** 
     * Calls paint without clearing the background first.
     */
    public void update(Graphics g) {
        // Skipping the background clear avoids flicker; paint fills the whole area itself.
        paint(g);
    }

    /** 
     * Enables/disables the potBtn
     */
    public void setEnabled(boolean flag) {
        if (isEnabled() != flag) {
            super.setEnabled(flag);
            repaint();
        }
    }

    /** 
     * Paints the potBtn. This method is usually called by the system when the
     * potBtn needs repainting and all the new constraints (bounding rectangle,
     * images, flags, etc.) are already set. Otherwise, call repaint.
     */
    public synchronized void paint(Graphics canvas) {
        Image drawImage = null;
        Graphics drawTarget = canvas;
        Dimension size = getSize();

        if (_doubleBuffered) {
            // use static buffer among all the components
            // first draw on the double buffered image
            // create it if necessary
            int w = size.width;
            int h = size.height;
            int biw = w;
            Component c = this;
            // The offscreen buffer is static and shared by every button. It is replaced only when
            // it is smaller than this button in either direction, so it only ever grows. A 40x30
            // buffer meeting a 50x20 button is replaced by a 50x20 one, and a later 40x30 button
            // then replaces it again.
            if (UiUtil._offscreenBuffer != null &&
                    (UiUtil._offscreenBuffer.getWidth(null) < biw || UiUtil._offscreenBuffer.getHeight(null) < h)) {
                // buffer too small, drop it
                if (UiUtil._offscreenBuffer != null) UiUtil._offscreenBuffer = null;
            }

            if (UiUtil._offscreenBuffer == null) {
                // create the offscreen buffer
                UiUtil._offscreenBuffer = c.createImage(biw, h);
            }

            // paint is synchronized on this button only, while the buffer is shared. Two buttons
            // painting on different threads would draw into the same image.
            drawImage = UiUtil._offscreenBuffer;
        }

        if (drawImage != null) {
            drawTarget = drawImage.getGraphics();
            // clip the global buffer to use only the needed area
            drawTarget.clipRect(0, 0, size.width, size.height);
        }

        drawTarget.setFont(getFont());
        // fill the view window with the original background color
        drawTarget.setColor(getBackground());
        drawTarget.fillRect(0, 0, size.width, size.height);
        drawTarget.setColor(getForeground());

        // Draw the content
        paintContents(drawTarget, size);

        // Draw the border
        if (_borderStyle == NORMAL_BORDER ||
                (_borderStyle == ARMED_BORDER && _mouseOver)) {
            if (_state == SUNKEN) {
                _buttonPainter.paintSunken(this, drawTarget, 0, 0, size.width, size.height,
                        (_showFocus) ? _hasFocus : false);
            } else {
                _buttonPainter.paintRaised(this, drawTarget, 0, 0, size.width, size.height,
                        (_showFocus) ? _hasFocus : false);
            }
        }

        // display on the screen
        if (drawImage != null && drawTarget != canvas) {
            canvas.drawImage(drawImage, 0, 0, this);
        }

        // release all the system resources not needed anymore
        if (drawTarget != canvas) {
            drawTarget.dispose();
        }
    }

    /** 
     * Gets the button painter object assigned to the potBtn.
     */
    protected ButtonPainter getButtonPainter() {
        return _buttonPainter;
    }

    /** 
     * Sets the ButtonPainter object. This is used to paint the potBtn if needed
     * in a special way. Null values are ignored.
     *
     * @see ButtonPainter
     */
    protected synchronized void setButtonPainter(ButtonPainter newValue) {
        if (newValue != null) {
            _buttonPainter = newValue;
        }
    }

    /** 
     * Gets the image to be displayed when the potBtn is disabled. If none is
     * set, it is produced automatically from the normal image.
     */
    protected Image getDisabledImage() {
        return _disabledImage;
    }

    /** 
     * Sets the disabled potBtn image to the passed image and waits until it
     * is loaded.
     */
    protected void setDisabledImage(Image newValue) {
        // No repaint happens here, unlike the other image setters, and a null value lets
        // paintContents build a dull image again on the next disabled paint. The cached shadow
        // image is not reset, so an old shadow may stay.
        _disabledImage = newValue;
        _disabledAuto = false;
        loadImage(_disabledImage);
    }

    /**
     * Waits until the given image is loaded, so that its size is known.
     */
    private void loadImage(Image image) {
        if (image == null) {
            return;
        }
        MediaTracker tracker = new MediaTracker(this);
        try {
            try {
                tracker.addImage(image, 0);
                tracker.waitForID(0);
            } catch (InterruptedException e) {
                // An interrupt while waiting skips the size polling as well, so the image may
                // still report -1 for its size when painted.
                return;
            }
        } catch (Throwable e) {
            try {
                tracker.removeImage(image);
            } catch (Exception e1) {
            }
            // Rethrowing keeps the original failure visible to the caller; the tracker entry is
            // dropped first so a half-registered image does not stay in it.
            throw e;
        }
        try {
            tracker.removeImage(image);
        } catch (Exception e) {
        }
        // give the image size some more time to become available
        for (int i = 0; i < 45 && (image.getWidth(this) == -1 || image.getHeight(this) == -1); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /** 
     * Paints the potBtn contents.
     */
    protected void paintContents(Graphics drawTarget, Dimension size) {
        // Content width and height can go negative if the insets exceed the button size; the
        // centering maths then places content partly outside the insets.
        int w = size.width - _insets.left - _insets.right;
        int h = size.height - _insets.top - _insets.bottom;
        boolean enabled = isEnabled();
        Image drawImg = null;
        FontMetrics fm;
        Font font;
        int offx = 0, offy = 0;
        int fontHeight = 0;
        int x, y;

        // Sunken content is shifted by the painter's offset so it looks pressed in.
        if (_state == SUNKEN && _buttonPainter != null) {
            Point offPoint = _buttonPainter.getSunkenContentsOffset();
            offx = offPoint.x;
            offy = offPoint.y;
        }

        if (_label != null && (font = getFont()) != null) {
            fm = getFontMetrics(font);
            fontHeight = fm.getHeight();
            // Worked example for the label: a width of 80 with left inset 5 and text 30 wide gives
            // x = 40 - 15 + 5 = 30.
            x = (w / 2) - (fm.stringWidth(_label) / 2) + _insets.left;
            y = (fm.getAscent() / 2) - fm.getLeading() + _insets.top;

            if (_image != null) {
                if (_labelPosition == LABEL_TOP) {
                    // adjust through font height
                    y += (fontHeight / 2);
                } else {
                    // adjust through font height
                    y += h - (fontHeight / 2);
                }
            } else {
                // center text in button
                y += h / 2;
            }

            if (enabled) {
                drawTarget.drawString(_label, x + offx, y + offy);
            } else {
                // draw 3D disabled text
                Color color = drawTarget.getColor();
                Color background = getBackground();
                drawTarget.setColor(background.brighter());
                drawTarget.drawString(_label, x + offx + 1, y + offy + 1);
                drawTarget.setColor(background.darker());
                drawTarget.drawString(_label, x + offx, y + offy);
                drawTarget.setColor(color);
            }
        }

        if (enabled) {
            // Draw enabled potBtn's state image
            if (_mouseOver) {
                // sunken and armed button image
                drawImg = (_state == SUNKEN) ?
                        ((_sunkenArmedImage != null) ? _sunkenArmedImage : _sunkenImage) :
                        null;

                // if here and the image to draw is null then draw the armedImage instead
                if (drawImg == null) {
                    drawImg = (_armedImage != null) ? _armedImage : _image;
                }

            } else {
                // raised or sunken image
                drawImg = (_state == SUNKEN) ? _sunkenImage : _image;
            }
        } else {
            // Draw disabled potBtn's state image

            // create the disabled image the first time it is needed
            if (_disabledImage == null && _image != null) {
                // The dull image is built once and cached in _disabledImage. A later setImage drops
                // it so it is rebuilt.
                DullImageFilter filter = new DullImageFilter();
                _disabledImage = createImage(new FilteredImageSource(_image.getSource(), filter));
                _disabledAuto = true;
            }

            if (_drawShadow && _disabledImage != null) {
                // create the shadow image
                // only needed if shadow image has to be drawn
                if (_offsetFilter == null) {
                    // The filter is built lazily from the current shadow color. Setting the color
                    // or the shadow flag drops the filter so it is rebuilt here.
                    _offsetFilter = new ColorMapperImageFilter(_shadowColor.getRGB());
                }
                // The shadow image is cached and is only built once, even when the filter is
                // rebuilt.
                if (_disabledOffsetImage == null) {
                    _disabledOffsetImage = createImage(new FilteredImageSource(_disabledImage.getSource(), _offsetFilter));
                }
            }
            drawImg = _disabledImage;
        }

        if (drawImg != null) {
            // A width or height of -1, meaning the size is not yet known, shifts the image half a
            // pixel at most instead of failing.
            x = (w / 2) - (drawImg.getWidth(this) / 2) + _insets.left;
            y = (h / 2) - (drawImg.getHeight(this) / 2) + _insets.top;

            if (_label != null) {
                if (_labelPosition == LABEL_TOP) {
                    // adjust through font height
                    y += (fontHeight / 2);
                } else {
                    // adjust through font height
                    y -= (fontHeight / 2);
                }
            }

            // is a disabled shadow to be drawn ?
            if (_drawShadow &&
                    drawImg == _disabledImage &&
                    _disabledOffsetImage != null) {
                // draw shadow image
                drawTarget.drawImage(_disabledOffsetImage, x + offx + 1, y + offy + 1, this);
            }

            drawTarget.drawImage(drawImg, x + offx, y + offy, this);
        }
    }
} // End PictureButton
