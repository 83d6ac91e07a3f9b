package zalroto.powerj.ui.grid;

import java.awt.Event;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The one-line cell editor. ENTER commits the edit.
 */
class GTextField extends TextField implements KeyListener, ActionListener
{
GTextField()
{
	addKeyListener(this);
	addActionListener(this);
}

/**
 * Hands a typed key to Text.keyDown as a 1.0 event. Only the 1.1 key event can drop or change the
 * key, so NOPASS and CONTAINER consume it and a key that keyDown rewrote is set back into it.
 */
static void keyTyped(TextComponent text, KeyEvent e)
{
	char ch = e.getKeyChar();
	// The 1.0 event carries only the key and modifiers; its position is 0, 0.
	Event ev = new Event(text, e.getWhen(), Event.KEY_PRESS, 0, 0, ch, e.getModifiers());

	switch (Text.keyDown(text, ev, ch)) {
	case Text.NOPASS: case Text.CONTAINER:
		// Consuming the key keeps the component from inserting it.
		e.consume();
		break;
	default:
		// ev.key holds what keyDown left; only a changed key is written back.
		if (ev.key != ch) e.setKeyChar((char) ev.key);
		break;
	}
}

public void keyTyped(KeyEvent e)
{
	keyTyped(this, e);
}

public void keyPressed(KeyEvent e)
{
}

public void keyReleased(KeyEvent e)
{
}

public void actionPerformed(ActionEvent e)
{
	// ENTER fires this action; the field must sit in a Clip whose grid is a Grid, or the casts
	// fail.
	Edit.commit((Grid) ((Clip) getParent()).grid, true);
}

}
